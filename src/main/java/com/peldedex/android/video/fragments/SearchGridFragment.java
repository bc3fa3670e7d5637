/*
 * Shows video search results in a pull-to-refresh grid, filled by a background loader that fetches
 * and parses a feed URL taken from the fragment's arguments. The sort spinner rewrites the URL's
 * orderby parameter and restarts the loader. Scrolling to the last item raises start-index by 25
 * and reloads in append mode. cacheUrl holds the current sorted or paged URL and is cleared
 * whenever a new loader is created. The context menu lists playlists from the home database and
 * copies the selected video into the chosen playlist's own database, optionally syncing to
 * YouTube.
 */
package com.peldedex.android.video.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.peldedex.android.video.R;
import com.peldedex.android.video.adapter.GridAdapter;
import com.peldedex.android.video.model.Content;
import com.peldedex.android.video.model.ModelParser;
import com.peldedex.android.video.provider.MyDatabase;
import com.peldedex.android.video.ui.MainActivity;
import com.peldedex.android.video.util.AsyncLoader;
import com.peldedex.android.video.util.HttpUtil;
import com.peldedex.android.video.util.StringUtil;
import com.peldedex.android.video.util.VideoUtil;
import com.peldedex.android.video.util.YouTubeUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchGridFragment extends ErrorGridFragment
		implements
			LoaderManager.LoaderCallbacks<List<Content>>,
			AdapterView.OnItemSelectedListener,
			ActionBarSherlock.OnMenuItemSelectedListener {

	/**
	 * Loader id for this fragment; 9 unless the constructor parses another, and onCreateView
	 * overwrites it from the arguments (0 when there are none).
	 */
	int id = 9;
	Content content;
	private GridAdapter adapter;
	private Spinner catspinner;
	/**
	 * Last URL built by paging or sorting; while empty, the content's link is used instead.
	 */
	String cacheUrl="";

	public SearchGridFragment() {
		super();
	}

	/**
	 * An empty ids string keeps the default 9; any other non-numeric string makes parseInt throw
	 * NumberFormatException. Values go into the arguments Bundle so a fragment rebuilt by the
	 * system through the no-arg constructor gets them back.
	 */
	public SearchGridFragment(String ids, Content content) {
		this();
		if (!ids.equals("")) {
			id = Integer.parseInt(ids);
		}
		this.content = content;
		setArguments(createArgs(id, content));
	}

	public Bundle createArgs(int id, Content content) {
		Bundle args = new Bundle();
		args.putInt("id", id);
		args.putString("title", content.getTitle());
		args.putString("url", content.getLink());
		return args;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Bundle args;
		if (getArguments() != null) {
			args = getArguments();
		} else {
			args = Bundle.EMPTY;
		}
		// With Bundle.EMPTY, getInt gives 0 and title and url come back null.
		id = args.getInt("id");
		// content is rebuilt from the arguments, not kept from the constructor, so a recreated
		// fragment ends up in the same state.
		content = new Content();
		content.setTitle(args.getString("title"));
		content.setLink(args.getString("url"));

		View root = inflater.inflate(R.layout.fragment_grid_search, container,
				false);

		catspinner = (Spinner) root.findViewById(R.id.category_spinner);
		ArrayAdapter<CharSequence> catadapter = ArrayAdapter
				.createFromResource(getActivity(), R.array.searchcategories,
						R.layout.spinner_layout);
		catadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		catspinner.setAdapter(catadapter);
		catspinner.setOnItemSelectedListener(this);

		grid = (PullToRefreshGridView) root.findViewById(R.id.videos);
		grid.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				String url = null;
				// Paging continues from the last built URL so sort order and earlier pages are
				// kept.
				if(cacheUrl!=null&&cacheUrl.length()>0){
					url = cacheUrl;
				}else{
					url = content.getLink();
				}
				Uri uri = Uri.parse(url);
				String startIndex = uri.getQueryParameter("start-index");
				// With no start-index, the first page is taken as items 1 to 25, so the next
				// starts at 26: "...?q=cats" becomes "...?q=cats&start-index=26". Otherwise 25 is
				// added, e.g. 26 becomes 51, passing the old and new text to StringUtil.replace.
				if (startIndex == null || startIndex.length() == 0) {
						url = url+ (url.contains("?")?"&":"?") + "start-index="+26;
				}else{
					int startI = Integer.parseInt(startIndex);
					startI+=25;
					url = StringUtil.replace(url, startIndex, startI+"");
				}
				cacheUrl = url;
				// append is true so onLoadFinished adds the page to the existing adapter instead
				// of replacing it.
				reloadLoader(id, url, true);
			}
		});
		grid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// restartLoader goes through onCreateLoader, which clears cacheUrl, so a pull-down
				// returns to the first page of content's link.
				getLoaderManager().restartLoader(id, null, SearchGridFragment.this);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				Toast.makeText(getActivity(), "Pull Up!", Toast.LENGTH_SHORT).show();
			}
		});
		infoView = root.findViewById(R.id.error_container);
		Button retryButton = (Button) root.findViewById(R.id.button_retry);
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				retry();
			}
		});
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((SherlockFragmentActivity) getActivity())
				.setProgressBarIndeterminateVisibility(true);
		// Reuses a loader already registered under id, or creates one through onCreateLoader.
		getLoaderManager().initLoader(id, null, this);
		catspinner.setOnItemSelectedListener(this);

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Unmatched ids return false so other handlers can take the item; handled ones, share
		// included, return true.
		switch (item.getItemId()) {
		case R.id.play:
			Content content = adapter.getSelectedItem();
			VideoUtil.play(getActivity(), content.getLink());
			break;
		case R.id.share:
			break;
		case R.id.menu_refresh:
			refresh();
			break;
		case R.id.add:
			getActivity().openContextMenu(adapter.getSelectedView());
			break;
		default:
			return false;
		}
		return true;
	}

	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.menu_refresh, menu);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

		// onContextItemSelected recognises this entry by its title prefix, not by an id.
		menu.setHeaderTitle("Add to Playlist:");
		menu.add("New Playlist..");

		// Each playlist title in the home database is also the name of that playlist's own
		// database, which onContextItemSelected opens.
		MyDatabase db = new MyDatabase(getActivity().getApplicationContext(),
				PlayHomeFragment.DBNAME).open();
		Cursor c = db.fetchAllItems();
		for (int i = 0; i < c.getCount(); i++) {
			c.moveToPosition(i);
			String title = c.getString(c
					.getColumnIndex("title"));
			// The built-in feeds (rows with a GData link) are left out so videos can only be added
			// to user playlists.
			if (!c.getString(c.getColumnIndex("link")).startsWith("http://gdata")) {
				menu.add(title);
			}
		}
		c.close();
		db.close();

	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean r = false;
		// Matched by id or by the title "Refresh".
		if (item.getItemId() == R.id.menu_refresh || item.getTitle().equals("Refresh")) {
			Log.d("SearchGridFragment", "Refreshing tags");
			refresh();
			r = true;
		} else {
			r = super.onOptionsItemSelected(item);
		}

	    return r;
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Items are told apart only by title, so a playlist whose name starts with "New Playlist"
		// opens the create dialog instead.
		if (item.getTitle().toString().startsWith("New Playlist")) {
			createPlaylist();
		} else {
			// Opens the database named after the chosen playlist title.
			MyDatabase db = new MyDatabase(getActivity(), item.getTitle()
					.toString());
			db.open();
			Content content = adapter.getSelectedItem();
			db.createItem(content.getTitle(), content.getLink(),
					content.getDescription(), content.getImage(), content.getCategory(), content.getOther(), content.getAttribute1(), content.getAttribute2(), content
					.getDate() ==null?"":content.getDate().toString());
			db.close();
			Log.w("MENU", "Added to playlist: " + item.getTitle().toString());
			Toast.makeText(getActivity(),
					"Added Video to '" + item.getTitle().toString()+"'",
					Toast.LENGTH_SHORT).show();
			// Remote sync runs only when the "sync_all" preference is set; it defaults to false.
			if(PreferenceManager.getDefaultSharedPreferences(
					getActivity()).getBoolean("sync_all", false)){
				YouTubeUtil.addToPlaylist(getActivity(), item.getTitle().toString(),
						content.getLink(), MainActivity.TOKEN);
			}
			updatePlaylistAvatar(item.getTitle().toString());
		}

		return true;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View selectedView, int position,
			long rowId) {
		// URL source order: cacheUrl, then content's link, then the "url" argument.
		String url = null;
		if(cacheUrl!=null&&cacheUrl.length()>0){
			url = cacheUrl;
		}else{
			if (content == null) {
				url = null;
			} else {
				url = content.getLink();
			}
		}
		if (url == null) {
			url = getArguments().getString("url");
		}
		
		if (url != null) {
			// Parsed before the sort change, so startIndex below is read from the URL as it was.
			Uri uri = Uri.parse(url);
			Loader<List<Content>> loader = getLoaderManager().getLoader(
					id);
			if(parent.getId()==R.id.category_spinner){
				String searchreplace ="";
				// Positions 0 to 2 map to sort keys; any other position leaves an empty value.
				switch(position){
					case 0:
						searchreplace = "relevance";
						break;
					case 1:
						searchreplace = "published";
						break;
					case 2:
						searchreplace = "viewCount";
						break;
						
				}
				String para = uri.getQueryParameter("orderby");
				// With no orderby, "...?q=cats" at position 2 becomes
				// "...?q=cats&orderby=viewCount"; otherwise the old value, e.g. published, is
				// swapped for the new one.
				if(url.indexOf("orderby")==-1){
					url+="&orderby="+searchreplace;
				}else{
					url = StringUtil.replace(url, para, searchreplace);
				}
			}

			// A new sort restarts at the first page: start-index=51 becomes 1.
			String startIndex = uri.getQueryParameter("start-index");
			if(startIndex!=null&&startIndex.length()>0){
				url = StringUtil.replace(url, startIndex, "1");
			}
			cacheUrl = url;
			if (loader == null) {
				loader = getLoaderManager().initLoader(
						id, null, this);
			}
			// Reloads only when the URL changed. content's link is updated because restartLoader
			// builds the new loader from it in onCreateLoader, which also clears cacheUrl.
			if (!((AsyncLoader<List<Content>>) loader).getUrl().equals(
					url)) {
				content.setLink(url);
				((SherlockFragmentActivity) getActivity())
						.setProgressBarIndeterminateVisibility(true);
				((AsyncLoader<List<Content>>) loader).setUrl(url);
				getLoaderManager().restartLoader(id, null, this);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Unlike restartLoader, this keeps the existing loader and cacheUrl, setting its URL and
	 * append flag before forcing a load.
	 */
	public void reloadLoader(int id, String url, boolean append) {
		Loader<List<Content>> loader = getLoaderManager().getLoader(id);
		if (loader == null) {
			((SherlockFragmentActivity) getActivity())
					.setProgressBarIndeterminateVisibility(true);
			loader = getLoaderManager().initLoader(id,
					null, this);
		}
		if (loader != null) {
			((SherlockFragmentActivity) getActivity())
					.setProgressBarIndeterminateVisibility(true);
			((AsyncLoader<List<Content>>) loader).setUrl(url);
			((AsyncLoader<List<Content>>) loader).setAppend(append);
			loader.forceLoad();
		}
	}

	@Override
	public Loader<List<Content>> onCreateLoader(int id, Bundle args) {
		// With no content the loader gets an empty URL. A new loader starts at the first page,
		// so paging starts over from the search link.
		cacheUrl = "";
		// A null content gives the loader an empty URL.
		return new SearchLoader(getActivity(), this.content == null
				? ""
				: content.getLink());
	}

	@Override
	public void onLoadFinished(Loader<List<Content>> loader,
			List<Content> items) {
		// getActivity() may return null once the fragment is detached; the resulting exception is
		// ignored.
		try {
			((SherlockFragmentActivity) getActivity())
					.setProgressBarIndeterminateVisibility(false);
		} catch (Exception e) {
			
		}
		// Ends any pull gesture's spinner whether the load worked or not.
		grid.onRefreshComplete();
		
		if(items!=null){
			try {
				// Appends only when the loader is in append mode and an adapter exists; otherwise
				// a new adapter replaces the grid contents.
				if(((AsyncLoader<List<Content>>) loader).isAppend()&&adapter!=null){
					adapter.addItems(items);
				}else{
					adapter = new GridAdapter(this, items);
					grid.getRefreshableView().setAdapter(adapter);
				}
			} catch (Exception e) {
			}
		} else {
			// A null list means loadInBackground failed; the loader is destroyed so onRetry's
			// initLoader creates a fresh one.
			showLoadingError();
			try {
				((SherlockFragmentActivity) getActivity())
						.setProgressBarIndeterminateVisibility(false);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<List<Content>> loader) {
		// Null checks cover a reset that comes before the view or adapter exists.
		if(grid!=null)
			grid.onRefreshComplete();
		if(adapter!=null)
			adapter.clear();
	}

	/**
	 * Being static, the loader keeps only the Context and no reference to the fragment.
	 */
	private static class SearchLoader extends AsyncLoader<List<Content>> {

		Context context;

		public SearchLoader(Context context, String url) {
			super(context, url);
			this.context = context;
		}

		@Override
		public List<Content> loadInBackground() {

			// Stays null on any failure, which onLoadFinished treats as an error.
			List<Content> videos = null;
			try {
				Log.w("SearchGridFragment", new Date().toString() + ": Loading videos: " + url);
				ModelParser handler = new ModelParser(
						url.startsWith("http://gdata") ? "entry" : "item", false);
				HttpUtil httpUtil = new HttpUtil(context);
				httpUtil.doGet(url, handler);
				// The handler is closed even if getItems throws.
				try {
					videos = handler.getItems();
				} finally {
					handler.close();
				}
			} catch (FileNotFoundException e) {
				Log.e("SearchGridFragment", new Date().toString() + ": Failed to fetch videos", e);
			} catch (Exception e) {
				Log.e("SearchGridFragment", new Date().toString() + ": Failed to fetch videos", e);
			}
			return videos;
		}
	}

	@Override
	protected void onRetry() {
		// Works after showLoadingError because the destroyed loader is created again here.
		getLoaderManager().initLoader(id, null, this);
	}

	private void showLoadingError() {
		getLoaderManager().destroyLoader(id);
		showError();
	}

	public void refresh() {
		// Clears any pull-to-refresh state before restarting the load from the first page.
		grid.onRefreshComplete();
		((SherlockFragmentActivity) getActivity())
				.setProgressBarIndeterminateVisibility(true);
		getLoaderManager().restartLoader(id, null, this);
	}

	public void play() {
		Content content = adapter.getSelectedItem();
		VideoUtil.play(getActivity(), content.getLink());
	}

	/**
	 * On Ok, adds a row named after the entered text to the home database, then opens a database
	 * of that name and copies the selected video into it, the same way onContextItemSelected does.
	 */
	public void createPlaylist() {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

		alert.setTitle("Playlist");
		alert.setMessage("Enter Name:");

		// Set an EditText view to get user input
		final EditText input = new EditText(getActivity());
		alert.setView(input);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				MyDatabase homedb = new MyDatabase(getActivity(),
						PlayHomeFragment.DBNAME).open();
				String value = input.getText().toString();
				Content playlist = new Content();
				playlist.setTitle(value);
				homedb.createItem(playlist);
				homedb.close();

				MyDatabase db = new MyDatabase(getActivity(), value)
						.open();
				Content content = adapter.getSelectedItem();
				db.createItem(content.getTitle(), content.getLink(),
						content.getDescription(), content.getImage(), content.getCategory(), content.getOther(), content.getAttribute1(), content.getAttribute2(), content
						.getDate() ==null?"":content.getDate().toString());
				db.close();
				Toast.makeText(getActivity(),
						"Added Video to '" + value + "'",
						Toast.LENGTH_SHORT).show();
				if(PreferenceManager.getDefaultSharedPreferences(
						getActivity()).getBoolean("sync_all", false)){
					try {
						// Creates the remote playlist before adding the video; an IOException is
						// only printed, and the local copy stays.
						YouTubeUtil.createPlaylist(getActivity(), value, "",
								false, MainActivity.TOKEN);
						YouTubeUtil.addToPlaylist(getActivity(), value,
								content.getLink(), MainActivity.TOKEN);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				updatePlaylistAvatar(value);
			}
		});

		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				});

		alert.show();
	}

}
