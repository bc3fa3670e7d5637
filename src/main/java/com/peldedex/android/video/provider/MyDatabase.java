/*
 * Keeps items (title, link, description, image, category, other text, two attributes and a date)
 * as rows of one named table inside a shared SQLite file reached through the inner
 * ItemDatabaseHelper. open() must run before any other call, because it sets database, makes sure
 * the table exists and builds the insert helper; close() releases them. Inserts and deletes run in
 * their own transactions, while updates and lookups match rows by title, link or _id. The fetch
 * methods return cursors that the caller must close.
 */
package com.peldedex.android.video.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.peldedex.android.video.model.Content;

/**
 * The SQLiteOpenHelper this class extends gets the table name as its file name but is never asked
 * for a database here; all reads and writes go through database, which comes from
 * ItemDatabaseHelper.
 */
public class MyDatabase extends SQLiteOpenHelper {
	
	private Context context;
	
	private String table;
	
	private SQLiteDatabase database;
	private ItemDatabaseHelper dbHelper;
	
	private DatabaseUtils.InsertHelper inHelper;
	
	public MyDatabase(Context context, String table) {
		super(context, table, null, 1);
		this.context = context;
		// sqlEscapeString wraps the name in single quotes and doubles any quote inside it, so
		// Favorites becomes 'Favorites' and it's becomes 'it''s'; table already carries these
		// quotes when it is concatenated into every statement below.
		this.table = DatabaseUtils.sqlEscapeString(table);		
	}
	
	public boolean isOpen(){
		return database.isOpen();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * The first call opens the file and runs onCreate by hand. SQLiteOpenHelper only runs onCreate
	 * when the file is new, and each MyDatabase needs its own table created in an existing file.
	 * Later calls reuse the open database and only rebuild the insert helper; after close they
	 * open it again.
	 */
	public MyDatabase open() throws SQLException {
		if(database == null || !database.isOpen()){
			dbHelper = new ItemDatabaseHelper(context);
			database = dbHelper.getWritableDatabase();
			dbHelper.onCreate(database);
			inHelper = new DatabaseUtils.InsertHelper(database, table);
		} else {
			inHelper = new DatabaseUtils.InsertHelper(database, table);
		}
		
        return this;
    }
	
	@Override
    public void close() {
        dbHelper.close();
        database.close();
    }
	
	public boolean hasItem(String title){
		
		boolean contains = true;
		
		// Reports true when at least one row has exactly this title; the title is bound as a
		// parameter while the table name is concatenated.
		String checkContents = "select * from " + table + " where title = ?";
		Cursor mCursor = database.rawQuery(
				checkContents , new String[] { title });
		if ((mCursor != null)) {
			if ((mCursor.getCount() == 0)) {
				contains = false;
			}
		}else {
			contains = false;
		}
		mCursor.close();
		return contains;
		
	}
	
	public boolean hasItem(String title, String link){
		
		boolean contains = true;
		
		// Matches on link alone; the title argument takes no part in the query.
		String checkContents = "select * from " + table + " where link = ?";
		Cursor mCursor = database.rawQuery(
				checkContents , new String[] { link });
		if ((mCursor != null)) {
			if ((mCursor.getCount() == 0)) {
				contains = false;
			}
		}else {
			contains = false;
		}
		mCursor.close();
		return contains;
		
	}

	/**
	 * bindString does not accept null, so every argument must be non-null except date, which is
	 * mapped to an empty string.
	 */
	public void createItem(String title, String link, String description, String image, String category, String other,
			String attribute1, String attribute2, String date) {

		SQLiteStatement sqlStatement;
		try{
			database.beginTransaction();
			String insert = "insert into " + table + " (title,link,description,image,category,other,attribute1,attribute2,date) " + 
					"values (?,?,?,?,?,?,?,?,?)";
			sqlStatement = database.compileStatement(insert);
			sqlStatement.bindString(1, title);
			sqlStatement.bindString(2, link);
			sqlStatement.bindString(3, description);
			sqlStatement.bindString(4, image);
			sqlStatement.bindString(5, category);
			sqlStatement.bindString(6, other);
			sqlStatement.bindString(7, attribute1);
			sqlStatement.bindString(8, attribute2);
			sqlStatement.bindString(9, date == null ? "" : date);
			sqlStatement.executeInsert();
			sqlStatement.clearBindings();
			sqlStatement.close();
			// Reached only if the insert succeeded; if any step above throws, endTransaction in
			// the finally block rolls the insert back.
			database.setTransactionSuccessful();
		}finally{
			inHelper.close();		
			database.endTransaction();
		}
	}
	
	public void createItem(final Content item) {	
		// A null date becomes an empty string; otherwise the date's toString() form is stored as
		// text.
		createItem(item.getTitle(), item.getLink(), item.getDescription(), item.getImage(), item.getCategory(), item.getOther(),
				item.getAttribute1(), item.getAttribute2(), item.getDate() == null ? "" : item.getDate().toString());
	
	}
	
	public boolean updateItem(int rowId, String title, String link, String description, String image, String category, String other,
					String attribute1, String attribute2, String date) {	
		ContentValues updateValues =createContentValues(title, link, description, image, category, other,
				attribute1, attribute2, date);		
		// Returns true when a row with this _id existed and was rewritten with all nine values.
		return database.update(table, updateValues, "_id=" + "'"  + rowId + "'", null) > 0;
	}
	
	public boolean updateItem(String title, String link, String description, String image, String category, String other,
			String attribute1, String attribute2, String date) {	
		ContentValues updateValues =createContentValues(title, link, description, image, category, other,
				attribute1, attribute2, date);		
		// The title is both the match key and one of the new values, so matching rows keep their
		// title and only the other eight columns change; every row with that title is updated.
		return database.update(table, updateValues, "title=?", new String[] { title }) > 0;
	}
	
	/**
	 * Finds the first row whose title equals source's title and rewrites it by _id, with
	 * sourceTitle as its new title. For example, a row titled Old with sourceTitle New becomes
	 * New. Returns false when nothing matches.
	 */
	public boolean updateItem(String sourceTitle, Content source) {	
		Cursor cursor = fetchAllItems();
		for(int i=0; i<cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			int rowId = cursor.getInt(
					cursor.getColumnIndex("_id"));
			String title = cursor.getString(
					cursor.getColumnIndex("title"));
			if(title.equals(source.getTitle())){
				cursor.close();
				return updateItem(rowId, sourceTitle, source.getLink(), source.getDescription(), source.getImage(), source.getCategory(), source.getOther(),
						source.getAttribute1(), source.getAttribute2(), source.getDate() == null ? "" : source.getDate().toString());
			}
		}
		cursor.close();
		return false;
	}
	
	public void deleteItem(String title) throws SQLiteException {
		
		SQLiteStatement sqlStatement;
		try{
			database.beginTransaction();
			// Deletes every row with this title; as in createItem, a failure before
			// setTransactionSuccessful rolls the delete back.
			String delete = "delete from " + table + " where title = ?";
			sqlStatement = database.compileStatement(delete);
			sqlStatement.bindString(1, title);
			sqlStatement.execute();
			sqlStatement.clearBindings();
			sqlStatement.close();
			database.setTransactionSuccessful();
		}finally{
			inHelper.close();		
			database.endTransaction();
		}
		
	}
	
	public void rename(String title) throws SQLiteException {
		// Renames the table in the file to the title, escaped and quoted the same way as in the
		// constructor.
		database.execSQL("ALTER TABLE " + table + " RENAME TO " + DatabaseUtils.sqlEscapeString(title));
	}
	
	public Cursor fetchAllItems() throws SQLException {
		return fetchAllItems(null);
	}
	
	public Cursor fetchAllItems(String orderby) throws SQLException {
		Cursor mCursor = null;
		// Returns null instead of a cursor when the database is closed, so callers must check. A
		// null orderby leaves the row order to SQLite.
		if(database.isOpen()){
			mCursor = database.query(table, new String[] {"_id", "title", "link", "description", 
					"image", "category", "other", "attribute1", "attribute2", "date"}, 
					null, null, null, null, orderby);
		}
		
		return mCursor;
	}
	
	public Cursor fetchItem(String title) throws SQLException {
		Cursor mCursor = database.query(true, table, new String[] {"_id", "title", "link", "description", 
				"image", "category", "other", "attribute1", "attribute2", "date"}, 
				"title"  + "=?", new String[] { title }, null, null, null, null);
		if (mCursor != null) {
			// moveToFirst puts the cursor on the first match, or returns false when no row has
			// this title, which callers must check before reading.
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	 private ContentValues createContentValues(String title, String link, String description, String image, String category, String other,
				String attribute1, String attribute2, String date) {
	        ContentValues values = new ContentValues();
	        values.put("title", title);
	        values.put("link", link);
	        values.put("description", description); 
	        values.put("image", image);    
	        values.put("category", category); 
	        values.put("other", other); 
	        values.put("attribute1", attribute1); 
	        values.put("attribute2", attribute2);
	        values.put("date", date);
	        return values;
	 }
	
	/**
	 * Opens the shared file applicationdata at version 1; its create and upgrade steps act on the
	 * enclosing instance's table, so one file holds a table for each MyDatabase name.
	 */
	class ItemDatabaseHelper extends SQLiteOpenHelper {

		public ItemDatabaseHelper(Context context) {
			super(context, "applicationdata", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase database) throws SQLException {
			// IF NOT EXISTS lets open() call this every time without failing when the table is
			// already there.
			final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS " + table + 
					" (_id integer primary key autoincrement, title text not null, link text not null, description text, image text, " +
							"category text, other text, attribute1 text, attribute2 text, date text);"; 

			database.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase database, int oldVersion,
				int newVersion) {
			Log.w(ItemDatabaseHelper.class.getName(),
					"Upgrading database from version " + oldVersion + " to "
							+ newVersion + ", which will destroy all old data");
			// Drops and recreates only this instance's table, losing its rows; other tables in the
			// file are untouched.
			database.execSQL("DROP TABLE IF EXISTS " + table);
			onCreate(database);
		}
	}
}
