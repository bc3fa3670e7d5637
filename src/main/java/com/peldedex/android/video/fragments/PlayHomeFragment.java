/*
 * Home screen that lists the playlists stored in the "playlist_categories" database in a
 * pull-to-refresh grid through HomeCursorAdapter. onCreate opens the database. onActivityCreated
 * and onResume bind a fresh cursor and adapter. refresh requeries on the UI thread, and onDetach
 * closes the database. Context menu items delete, open, sync to YouTube or rename the selected
 * playlist, and options menu items play, remove or refresh. A pending copied video, held in
 * hasCopy and copyContent, is written into a named playlist by saveCopiedVideo.
 */
package com.peldedex.android.video.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.peldedex.android.video.R;
import com.peldedex.android.video.adapter.HomeCursorAdapter;
import com.peldedex.android.video.model.Content;
import com.peldedex.android.video.provider.MyDatabase;
import com.peldedex.android.video.ui.MainActivity;
import com.peldedex.android.video.util.AsyncLoader;
import com.peldedex.android.video.util.VideoUtil;
import com.peldedex.android.video.util.YouTubeUtil;

import java.io.IOException;
import java.util.List;

public class PlayHomeFragment extends ErrorGridFragment implements LoaderManager.LoaderCallbacks<List<Content>>, AdapterView.OnItemSelectedListener, ActionBarSherlock.OnMenuItemSelectedListener{
	/**
	 * Also read by ErrorGridFragment as the home database name; the same string is reused as the
	 * argument key in createArgs.
	 */
	public static String DBNAME = "playlist_categories";
	ViewGroup layout;
	private HomeCursorAdapter adapter;
	private String tag;
	boolean hasCopy;
	/**
	 * Cleared by saveCopiedVideo once it has been written to a playlist.
	 */
	Content copyContent;
	private MyDatabase db;

	public static PlayHomeFragment newInstance(String tag){
		PlayHomeFragment f = new PlayHomeFragment();
		f.setArguments(createArgs(tag));
		return f;
	}

	public static Bundle createArgs(String tag) {
		Bundle b = new Bundle();
		b.putString("playlist_categories", tag);
		return b;
	}
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Bundle.EMPTY avoids a null check, leaving tag null, which onStart treats as the plain
		// recent page.
		Bundle args = getArguments() != null ? getArguments() : Bundle.EMPTY;
		tag = args.getString("playlist_categories");
		// Opened once per fragment on the application context; onDetach closes it and onResume
		// reopens it.
		db = new MyDatabase(getActivity().getApplicationContext(),DBNAME).open();
        setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_grid_home, container, false);
		// Assigns the static grid shared through ErrorGridFragment.
		grid = (PullToRefreshGridView) view.findViewById(R.id.videos);
		// Both pull directions only requery the local cursor through refresh; nothing is fetched
		// remotely.
		grid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
							refresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
							refresh();
			}
			
		});

		layout = (ViewGroup) view;
		return view;
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A view made again on the way back replaces the adapter of the one before, whose cursor
		// is closed.
		if (adapter != null) adapter.getCursor().close();
		Cursor cursor = db.fetchAllItems();
        adapter = new HomeCursorAdapter(this,cursor);
 
		grid.getRefreshableView().setAdapter(adapter);
	}
	public void removeInfo(){
		Cursor cursor = db.fetchAllItems();
        adapter = new HomeCursorAdapter(this,cursor);
 
		grid.getRefreshableView().setAdapter(adapter);

	}
	

	@Override
	public void onStart() {
		super.onStart();
		Activity activity = getActivity();
		activity.setTitle(R.string.page_recent);
		// Only an untagged instance marks the recent page as selected in MainActivity.
		if (tag == null && activity instanceof MainActivity) ((MainActivity) getActivity()).setSelectedPage(R.id.page_recent);
	}
	@Override
	public void onResume() {
		super.onResume();
		getActivity().setTitle(R.string.page_recent);
		// Runs only after onActivityCreated has built an adapter with a cursor. Reopens db in case
		// onDetach closed it, then binds a new cursor and adapter in place of the old, closed one.
		if(adapter != null && adapter.getCursor() != null){
			adapter.getCursor().close();
			db.open();
			Cursor cursor = db.fetchAllItems();
	        adapter = new HomeCursorAdapter(this,cursor);
	 
			grid.getRefreshableView().setAdapter(adapter);

		}
	}
	 
	@Override
	public void onDetach() {
		super.onDetach();
		if(db.isOpen()){
			db.close();
		}
	}

	  
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	    ContextMenu.ContextMenuInfo menuInfo) {
		getActivity().getMenuInflater().inflate(R.menu.context_home, menu);
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    // Items are matched by their displayed titles, so renaming an entry in context_home
	    // changes which branch runs; "Sync" matches by prefix.
	    if (item.getTitle().equals("Delete")) {
	    	// This local connection shadows the field but targets the same home database.
	    	MyDatabase db = new MyDatabase(getActivity(),DBNAME);
			db.open();
			//Remove from local db
			Content content = (Content)adapter.getSelectedItem();
			db.deleteItem(content.getTitle());
			db.close();
			refresh();
			Log.w("MENU","Deleted playlist: "+content.getTitle());
			
			//Sync with external playlist
	    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			// Remote deletion happens only when the "sync_all" preference is on; it defaults to
			// off.
			boolean doSync = prefs.getBoolean("sync_all", false);
			if(doSync){
				YouTubeUtil.deletePlaylist(getActivity(),content.getTitle(),MainActivity.TOKEN);
			}

			Toast.makeText(getActivity(), "Removed Playlist", Toast.LENGTH_SHORT).show();
	    }
	    if (item.getTitle().equals("Open")) {
	    	Content content = (Content)adapter.getSelectedItem();
	 
	    	//clear previous backstack
		    FragmentManager fm = getActivity().getSupportFragmentManager();
		    String backStackName = content.getTitle();
		    Fragment fragment = fm.findFragmentByTag(backStackName);
		    //Get original fragment in backstack
		    boolean fragmentPopped = fm.popBackStackImmediate (backStackName, 0);
		    if (!fragmentPopped && fragment == null) { //fragment not in back stack, create it.
		    	PlayListFragment f = PlayListFragment.newInstance(content.getTitle());
		      fm.beginTransaction()
		              .replace(R.id.content, f, content.getTitle())
		      			 .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE) 
		                .addToBackStack(content.getTitle())
		              .commit();
		    } 
		    
	    }

	    if (item.getTitle().toString().startsWith("Sync")) {
	    	Content content = (Content)adapter.getSelectedItem();
			try {
				// An empty token means sign-in has not finished, so the user is asked to retry.
				if(!MainActivity.TOKEN.equals("")){
					// The remote playlist is created first, then each stored link from the
					// playlist's own database is added, then the remote state is synced back into
					// the database.
					YouTubeUtil.createPlaylist(getActivity(),content.getTitle(),content.getDescription(),false,MainActivity.TOKEN);
					MyDatabase db = new MyDatabase(getActivity(),content.getTitle()).open();
					Cursor cursor = db.fetchAllItems();
					for(int i = 0 ; i < cursor.getCount(); i++){
						//set loading
						((SherlockFragmentActivity) getActivity()).setProgressBarIndeterminateVisibility(true);
	
						// Move to the i'th position (rows start at 0)
						cursor.moveToPosition(i);
						String playlist = content.getTitle();
						String sessionToken = MainActivity.TOKEN;
						String url = cursor.getString(cursor.getColumnIndex("link"));
						YouTubeUtil.addToPlaylist(getActivity(),playlist,url,sessionToken);
					}
					cursor.close();
					db.close();
					YouTubeUtil.syncPlaylistToDatabase(getActivity(),content.getTitle(),MainActivity.TOKEN);
					((SherlockFragmentActivity) getActivity()).setProgressBarIndeterminateVisibility(false);

				}else{

					Toast.makeText(getActivity(), "Loading. Please try again later..", Toast.LENGTH_LONG).show();
				}
			} catch (IOException e) {
				// Any IOException from the YouTubeUtil calls above ends up here.
				e.printStackTrace();
				Toast.makeText(getActivity(), "Sync failed. Please try again later..", Toast.LENGTH_LONG).show();
			}

	    }

	    if (item.getTitle().equals("Rename")) {
	    	Content content = (Content)adapter.getSelectedItem();
	    	this.renamePlaylist(content);

	    }
	    return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, com.actionbarsherlock.view.MenuItem item) {
	    // Handled ids return true; unknown ids return false so other handlers can take the item.
	    boolean consumed = true;

	    switch (item.getItemId()) {
	    case R.id.play:
	    	Content c = (Content)adapter.getSelectedItem();
			VideoUtil.play(getActivity(),c.getLink());
	      return consumed;
	    case R.id.remove:
			MyDatabase database = new MyDatabase(getActivity(),DBNAME);
			database.open();
			//Remove from local db
			c = (Content)adapter.getSelectedItem();
			database.deleteItem(c.getTitle());
			database.close();
			refresh();
			Log.w("MENU","Deleted in db: "+c.getTitle());
	    	
			Toast.makeText(getActivity(), "Removed Playlist", Toast.LENGTH_SHORT).show();
	    	return consumed;

		case R.id.menu_refresh:
			// Only redraws the adapter; unlike refresh() it does not requery the cursor.
			adapter.notifyDataSetChanged();
			return consumed;
	    
	    case R.id.share:
	    	return consumed;
	    	
	    default:
	      consumed = false;
	    }
	    return consumed;
	}
	
	public boolean hasCopy(){
		return hasCopy;
	}

	/**
	 * Opens the target playlist database. If a copy is pending, it refreshes the playlist avatar
	 * first, from the first row as it stood before this insert. It then adds the video only when
	 * its title is absent and clears the copy state.
	 */
	public void saveCopiedVideo(String playlist){
		MyDatabase db = new MyDatabase(getActivity(),playlist);
		db.open();
		Content copied = this.copyContent;
		if(copied != null){
			updatePlaylistAvatar(playlist);
			if(!db.hasItem(copied.getTitle())){

				db.createItem(copied.getTitle(), copied.getLink(),copied.getDescription(), copied.getImage(), copied.getCategory(), copied.getOther(), copied.getAttribute1(),copied.getAttribute2(),(copied.getDate() == null ? "" : copied.getDate().toString()));
			}
			hasCopy = false;
			this.copyContent = null;
			Log.w("MENU","Created in db: "+copied.getTitle());
			Toast.makeText(getActivity(), "Added Video", Toast.LENGTH_SHORT).show(); 
		}
		db.close();

	}

	@Override
	public Loader<List<Content>> onCreateLoader(int id, Bundle args) {
		// The url is empty; loadInBackground returns null, which onLoadFinished handles.
		return new PlayListLoader(getActivity(),"");
	}
	@Override
	public void onLoadFinished(Loader<List<Content>> loader,List<Content> items) {
		// Destroying loader 1 makes the next onRetry create a new loader instead of reusing this
		// one.
		if (items == null) {
			showLoadingError();
		}
	}

	@Override
	public void onLoaderReset(Loader<List<Content>> loader) {

	}
	@Override
	protected void onRetry() {
		// initLoader reuses loader 1 if it still exists, otherwise builds one through
		// onCreateLoader.
		getLoaderManager().initLoader(1, null, this);
	}

	private static class PlayListLoader extends AsyncLoader<List<Content>> {
		Context context;
		public PlayListLoader(Context context, String url) {
			super(context, url);
			this.context = context;
		}
		@Override
		public List<Content> loadInBackground() {
			return null;
		}

	}
	private void showLoadingError() {
		getLoaderManager().destroyLoader(1); //destroy the previous loader
	}
	public void refresh(){
		// Posted to the grid so it runs on the UI thread after pending events. requery reruns the
		// cursor's query, and onRefreshComplete hides the pull indicator.
		grid.post(new Runnable(){
			@Override
			public void run() {
				if(adapter != null){
				 
					adapter.notifyDataSetChanged();
					adapter.getCursor().requery();

					grid.onRefreshComplete();

				}
			}
		});
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	public void renamePlaylist(final Content content){
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

		alert.setTitle("Playlist");
		alert.setMessage("Enter Name:");
		 

		// Set an EditText view to get user input 
		final EditText input = new EditText(getActivity());
		alert.setView(input);
		 

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		  String value = input.getText().toString();
		  // The home row is renamed before the playlist database. If the database rename fails,
		  // the toast shows the error, but the home row keeps the new name.
		  db.updateItem(value, content);

		  MyDatabase playlistdb = new MyDatabase(getActivity(),content.getTitle());
		  playlistdb.open();
		  try {
			playlistdb.rename(value);
		  } catch (Exception e) {
			  Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
		  }
		  playlistdb.close();
		  refresh();
  
		  //Rename on external playlist

	    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			boolean doSync = prefs.getBoolean("sync_all", false);
			if(doSync){
				// The old title, still held in content, identifies the remote playlist, and value
				// is its new name.
				YouTubeUtil.updatePlaylist(getActivity(),content.getTitle(),value,"",MainActivity.TOKEN);
			}
		  }
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
		    // Canceled.
		  }
		});

		alert.show();
	}
	/**
	 * Delegates to the PlayListFragment registered under the selected title by the Open branch; it
	 * does nothing if no such fragment exists.
	 */
	public void play() {
		if(adapter != null){
			Content content = (Content)adapter.getSelectedItem();

			if (content != null) {
				FragmentManager fm = getActivity().getSupportFragmentManager();
				Fragment fragment = fm.findFragmentByTag(content.getTitle());
				if(fragment instanceof PlayListFragment){
					((PlayListFragment)fragment).play();
				}
			}

     
		}

		
	}

}
