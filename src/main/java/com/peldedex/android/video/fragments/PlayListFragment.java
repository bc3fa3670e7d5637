/*
 * Shows one playlist's items in a pull-to-refresh grid, fed by a cursor from a local database
 * opened for the playlist name passed in the arguments. onCreate must run before
 * onActivityCreated, because it opens that database and the first cursor is read from it; the
 * database stays open until onDetach. Choosing a sort order in the spinner swaps in a freshly
 * sorted cursor and adapter, and refresh requeries whichever cursor is current. Context and action
 * menu items act on the adapter's selected item, and they reach the fragment registered as
 * "play_list" to update its avatar or hand it a copy.
 */
package com.peldedex.android.video.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.peldedex.android.video.R;
import com.peldedex.android.video.adapter.ListCursorAdapter;
import com.peldedex.android.video.model.Content;
import com.peldedex.android.video.provider.MyDatabase;
import com.peldedex.android.video.ui.MainActivity;
import com.peldedex.android.video.util.AsyncLoader;
import com.peldedex.android.video.util.VideoUtil;
import com.peldedex.android.video.util.YouTubeUtil;

import java.util.List;

public class PlayListFragment extends ErrorGridFragment implements
		LoaderManager.LoaderCallbacks<List<Content>>,
		AdapterView.OnItemSelectedListener, MenuItem.OnMenuItemClickListener {
	public static boolean INTERRUPTED = true;
	/**
	 * Serves every grid cursor for this fragment; removal opens a separate short-lived instance
	 * instead of this one.
	 */
	private MyDatabase db;
	/**
	 * Null when no "playlist" argument was given, which onStart treats as the recent page.
	 */
	private String tag;
	/**
	 * Replaced on every spinner selection, so code that runs later (such as the posted refresh)
	 * must read the field at that moment rather than keep a reference.
	 */
	private ListCursorAdapter adapter;
	private Spinner catspinner;

	/**
	 * loadInBackground returns null, so any load started by onRetry reaches onLoadFinished with
	 * null items and the loader is then destroyed.
	 */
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

	public static PlayListFragment newInstance(String tag) {
		PlayListFragment f = new PlayListFragment();
		f.setArguments(createArgs(tag));
		return f;
	}

	/**
	 * The "playlist" key must match the one read in onCreate.
	 */
	public static Bundle createArgs(String tag) {
		Bundle args = new Bundle();
		args.putString("playlist", tag);
		return args;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Bundle.EMPTY lets getString return null instead of failing when no arguments were set.
		Bundle args = getArguments() != null ? getArguments() : Bundle.EMPTY;
		tag = args.getString("playlist");
		db = new MyDatabase(getActivity(), tag).open();
		setHasOptionsMenu(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_grid_playlist, container,
				false);
		catspinner = (Spinner) v.findViewById(R.id.category_spinner);
		ArrayAdapter<CharSequence> catadapter = ArrayAdapter
				.createFromResource(getActivity(),
						R.array.playlistcategories, R.layout.spinner_layout);
		catadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		catspinner.setAdapter(catadapter);
		catspinner.setOnItemSelectedListener(this);
		grid = (PullToRefreshGridView) v.findViewById(R.id.videos);
		grid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				refresh();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				refresh();
			}
		});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This first cursor uses the database's default order until a spinner selection replaces
		// it.
		Cursor c = db.fetchAllItems();

		adapter = new ListCursorAdapter(this, c);
		grid.setAdapter(adapter);
	}

	public void onStart() {
		super.onStart();

		Activity activity = getActivity();

		if (tag != null)
			activity.setTitle(getString(R.string.page_tag, tag));
		else
			activity.setTitle(R.string.page_recent);

		// Marks the recent page as selected in the host only for the untagged case.
		if (tag == null && activity instanceof MainActivity)
			((MainActivity) getActivity()).setSelectedPage(R.id.page_recent);
	}

	@Override
	public void onDetach() {
		// Puts the title back to the recent page so the host does not keep showing this playlist's
		// name.
		getActivity().setTitle(R.string.page_recent);
		super.onDetach();
		// The isOpen check keeps the close from running on a database that is already closed.
		if (db.isOpen())
			db.close();
	}

	@Override
	public void onPause() {
		// Stores the adapter position in the arguments bundle, and so depends on the arguments
		// having been set, as newInstance does.
		getArguments().putInt("position", adapter.getPosition());
		super.onPause();
	}

	public void onResume() {
		super.onResume();
	}

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		MenuInflater inflater = getActivity().getMenuInflater();
		inflater.inflate(R.menu.context_video, menu);
	}

	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {
		// Matches either the resource id or the literal title, so a refresh item without that id
		// still works.
		if (item.getItemId() == R.id.menu_refresh
				|| item.getTitle().equals("Refresh")) {
			refresh();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Items are dispatched by their title text, so the titles in the context menu resource
		// must match these literals exactly; the method returns true for every item.
		if (item.getTitle().equals("Remove")) {
			// This local instance shadows the field and is closed right after the delete, while
			// the field's database stays open for the grid.
			MyDatabase db = new MyDatabase(getActivity(), tag);
			db.open();
			Content content = (Content) adapter.getSelectedItem();
			db.deleteItem(content.getTitle());
			db.close();
			refresh();
			Log.w("MENU", "Deleted in db: " + content.getTitle());
			Toast.makeText(getActivity(), "Removed Video", Toast.LENGTH_SHORT)
					.show();
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(getActivity());
			// When the "sync_all" preference is on (it defaults to off), the removal is also sent
			// to the remote playlist using the token held on MainActivity.
			boolean sync = settings.getBoolean("sync_all", false);
			if (sync)
				YouTubeUtil.deleteFromPlaylist(getActivity(), tag,
						content.getCategory(), MainActivity.TOKEN);
			Fragment f = getFragmentManager().findFragmentByTag(
					"play_list");

			// The cast assumes the "play_list" tag always names a PlayHomeFragment.
			if (f != null)
				((PlayHomeFragment) f).updatePlaylistAvatar(tag);
		}
		if (item.getTitle().equals("Play")) {

			Content content = (Content) adapter.getSelectedItem();
			VideoUtil.play(getActivity(), content.getLink());
		}
		if (item.getTitle().equals("Share")) {
			// The provider is only configured; the share itself happens through the chooser
			// started below.
			ShareActionProvider actionProvider = new ShareActionProvider(
					getActivity());
			actionProvider.setShareHistoryFileName("share_history.xml");
			Intent shareIntent = createShareIntent();

			actionProvider.setShareIntent(shareIntent);
			startActivity(Intent.createChooser(shareIntent, "Share"));
		}
		if (item.getTitle().equals("Copy")) {
			// Home saves the copy into the playlist tapped next there.
			PlayHomeFragment home = (PlayHomeFragment) getFragmentManager().findFragmentByTag("play_list");
			home.copyContent = (Content) adapter.getSelectedItem();
			home.hasCopy = true;
			// Popping the back stack returns to the home fragment, where the stored copy waits.
			getFragmentManager().popBackStack();
		}
		return true;
	}

	@Override
	public boolean onMenuItemClick(com.actionbarsherlock.view.MenuItem item) {

		// Unknown ids return false so other handlers can take them; share does nothing here, and
		// refresh only notifies the adapter without requerying.
		switch (item.getItemId()) {
		case R.id.remove:
			MyDatabase db = new MyDatabase(getActivity(), tag);
			db.open();
			Content content = (Content) adapter.getSelectedItem();
			db.deleteItem(content.getTitle());
			db.close();
			refresh();
			Log.w("MENU", "Deleted in db: " + content.getTitle());
			Toast.makeText(getActivity(), "Removed Video", Toast.LENGTH_SHORT)
					.show();
			Fragment f = getFragmentManager().findFragmentByTag(
					"play_list");
			if (f != null)
				((PlayHomeFragment) f).updatePlaylistAvatar(tag);
			break;
		case R.id.play:
			Content content2 = (Content) adapter.getSelectedItem();
			VideoUtil.play(getActivity(), content2.getLink());
			break;
		case R.id.share:
			break;
		case R.id.menu_refresh:
			adapter.notifyDataSetChanged();
			break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * On selection of a spinner item.
	 */
	public void onItemSelected(AdapterView<?> parent,
			View selectedItemView, int position,
			long id) {
		// Maps the spinner position to an ORDER BY clause; for example, position 1 sorts titles
		// case-insensitively and 2 sorts newest first. Adding 0 makes SQLite compare other and
		// attribute1 as numbers, and any position other than 0 to 4 leaves orderBy null.
		if (parent.getId() == R.id.category_spinner) {
			String orderBy = null;
			switch (position) {
			case 0:
				orderBy = "_id";
				break;
			case 1:
				orderBy = "title COLLATE NOCASE";
				break;
			case 2:
				orderBy = "_id desc";
				break;
			case 3:
				orderBy = ("0+other desc");
				break;
			case 4:
				orderBy = "0+attribute1";

			}
			// Each selection builds a fresh cursor and adapter that replace the ones the grid had,
			// and closes the replaced cursor.
			Cursor c = db.fetchAllItems(orderBy);
			adapter.getCursor().close();
			adapter = new ListCursorAdapter(this, c);
			grid.setAdapter(adapter);
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {
		// Do nothing.
	}

	private Intent createShareIntent() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/*");
		// getLink is appended as the watch parameter of the shared address, sent as plain text.
		Uri uri = Uri.parse("http://youtube.com/watch?v="
				+ ((Content) adapter.getSelectedItem()).getLink());
		shareIntent.putExtra(Intent.EXTRA_TEXT, uri.toString());

		return shareIntent;
	}

	@Override
	public Loader<List<Content>> onCreateLoader(int id, Bundle args) {
		// The id argument is ignored, and the loader gets an empty url.
		return new PlayListLoader(getActivity(), "");
	}

	@Override
	public void onLoadFinished(Loader<List<Content>> loader,
			List<Content> items) {
		if (items == null)
			showLoadingError();
	}

	@Override
	public void onLoaderReset(Loader<List<Content>> loader) {

	}

	@Override
	protected void onRetry() {
		// Loader id 4 is the same one showLoadingError destroys.
		getLoaderManager().initLoader(4, null, this);
	}

	private void showLoadingError() {
		getLoaderManager().destroyLoader(4);
	}

	public void refresh() {
		// Posting runs the update on the grid's UI thread after pending events: it notifies the
		// adapter, requeries the current cursor so removed rows disappear, and then ends the pull
		// animation.
		grid.post(new Runnable() {

			@Override
			public void run() {
				adapter.notifyDataSetChanged();
				adapter.getCursor().requery();
				grid.onRefreshComplete();
			}

		});
	}

	/**
	 * Plays the adapter's selected item by handing its link to VideoUtil.
	 */
	public void play() {
		VideoUtil.play(getActivity(),
				((Content) adapter.getSelectedItem()).getLink());
	}
}
