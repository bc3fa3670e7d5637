/*
 * Switches a screen between a grid and an info view for error and retry, and rewrites a playlist's
 * row in the shared home database with a new avatar image. Both updatePlaylistAvatar overloads
 * walk every row of the home table. Each row whose title equals the playlist name is rebuilt as a
 * Content, with HTML stripped from description and category and the date parsed, and written back
 * through updateItem with the chosen image. The one-argument form takes the image from the first
 * row of the playlist's own database; the other takes it from the caller.
 */
package com.peldedex.android.video.fragments;

import android.database.Cursor;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragment;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.peldedex.android.video.model.Content;
import com.peldedex.android.video.model.ModelParser;
import com.peldedex.android.video.provider.MyDatabase;
import com.peldedex.android.video.util.StringUtil;

public class ErrorGridFragment extends SherlockFragment {
	
	/**
	 * Static, so one grid is shared by every instance of this class and its subclasses, and the
	 * last view to assign it wins; retry and showError need it set first.
	 */
	protected static PullToRefreshGridView grid;
	protected View infoView;
	
	/**
	 * Subclasses override onRetry to reload; the grid is made visible before that hook runs so new
	 * results show at once.
	 */
	protected void retry() {
		 
		infoView.setVisibility(View.GONE);
		grid.setVisibility(View.VISIBLE);
		onRetry();
	}
	protected void onRetry() {
		//handle refreshes
	}
	protected void showError() {
	 
		infoView.setVisibility(View.VISIBLE);
		grid.setVisibility(View.GONE);
	}

	public void updatePlaylistAvatar(String playlistName) {
		// The playlist's own database is named by the playlist; the home database holds one row
		// per playlist, keyed by title.
		MyDatabase playlistdb = new MyDatabase(getActivity(),playlistName).open();
		//Gets the first playlist avatar
		MyDatabase homedb = new MyDatabase(getActivity(),PlayHomeFragment.DBNAME).open();

		Cursor c = homedb.fetchAllItems();
		Content content = new Content();
		// Every matching row is rewritten, so duplicate titles are each updated, all reusing one
		// Content object.
		for(int i = 0; i < c.getCount();i++){
			c.moveToPosition(i);
			String titleString = c.getString(c.getColumnIndex("title"));
			if(titleString.equals(playlistName)){
				content.setTitle(titleString);
				content.setDescription(StringUtil.removeHtml(c.getString(c.getColumnIndex("description"))));
				content.setLink(c.getString(c.getColumnIndex("link")));
				content.setCategory(StringUtil.removeHtml(c.getString(c.getColumnIndex("category"))));
				content.setOther(c.getString(c.getColumnIndex("other")));
				content.setAttribute1(c.getString(c.getColumnIndex("attribute1")));
				content.setAttribute2(c.getString(c.getColumnIndex("attribute2")));
				content.setDate(ModelParser.parseDate(c.getString(c.getColumnIndex("date"))));
				//Set the playlist avatar icon
				String image = "";
				Cursor subCursor = playlistdb.fetchAllItems();
				if(subCursor.getCount() > 0){
					//Get the first item in playlist and apply as avatar
					subCursor.moveToFirst();
					image = subCursor.getString(c.getColumnIndex("image"));
				}
				subCursor.close();
				// A date that failed to parse is stored as an empty string.
				homedb.updateItem(content.getTitle(), content.getLink(), content.getDescription(), image, content.getCategory(),content.getOther(),content.getAttribute1(),content.getAttribute2(),(content.getDate() == null ? "" : content.getDate().toString()));

			}
		}
		c.close();
		playlistdb.close();
		homedb.close();
	}
	/**
	 * Same row rewrite as above, but no playlist database is opened because the caller supplies
	 * the image.
	 */
	public void updatePlaylistAvatar(String playlistName,String imageUrl) {
		MyDatabase homedb = new MyDatabase(getActivity(),PlayHomeFragment.DBNAME).open();
		Cursor c = homedb.fetchAllItems();
		Content content = new Content();
		for(int i = 0; i < c.getCount();i++){
			c.moveToPosition(i);
			String titleString = c.getString(c.getColumnIndex("title"));
			if(titleString.equals(playlistName)){
				content.setTitle(titleString);
				content.setDescription(StringUtil.removeHtml(c.getString(c.getColumnIndex("description"))));
				content.setLink(c.getString(c.getColumnIndex("link")));
				content.setCategory(StringUtil.removeHtml(c.getString(c.getColumnIndex("category"))));
				content.setOther(c.getString(c.getColumnIndex("other")));
				content.setAttribute1(c.getString(c.getColumnIndex("attribute1")));
				content.setAttribute2(c.getString(c.getColumnIndex("attribute2")));
				content.setDate(ModelParser.parseDate(c.getString(c.getColumnIndex("date"))));
				homedb.updateItem(content.getTitle(), content.getLink(), content.getDescription(), imageUrl, content.getCategory(),content.getOther(),content.getAttribute1(),content.getAttribute2(),(content.getDate() == null ? "" : content.getDate().toString()));
			}
		}
		c.close();
		homedb.close();
	}

}
