/*
 * Shows a video feed as a pull-to-refresh grid, loading pages of entries from a feed URL on a
 * background loader and letting the user re-sort, filter by time range and add items to local
 * playlists. The feed title and URL come from the fragment arguments and are rebuilt into a
 * Content in onCreateView. Paging and spinner choices rewrite the URL and keep it in cacheUrl;
 * reloadLoader pushes it into the existing loader, while restartLoader builds a fresh VideoLoader
 * from content's link. onLoadFinished either appends results to the adapter or replaces it.
 * Playlists are MyDatabase stores named after the playlist, listed in the home database.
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

/**
 * Grid screen for one feed; it is its own loader callback and the item listener for both filter
 * spinners.
 */
public class VideoGridFragment extends ErrorGridFragment implements LoaderManager.LoaderCallbacks<List<Content>>,
        AdapterView.OnItemSelectedListener {

    private GridAdapter adapter;
    private Spinner catspinner;
    private Spinner durspinner;

    /**
     * Loader id used for every LoaderManager call here; stays 99 when the constructor gets an
     * empty id string.
     */
    int id = 99;
    /**
     * Last URL built by paging or a spinner; when empty, the feed link in content is used instead.
     */
    String cacheUrl = "";
    /**
     * Feed being shown; its title picks special cases and its link is the URL a new loader starts
     * from.
     */
    Content content;

    public VideoGridFragment() {
        super();
    }

    /**
     * A non-empty ids string must parse as an int or parseInt throws; for example "" keeps id 99
     * and "7" makes it 7.
     */
    public VideoGridFragment(String ids, Content content) {
        this();
        if (!ids.equals(""))
            this.id = Integer.parseInt(ids);

        this.content = content;
        setArguments(createArgs(id, content));
    }
    
    /**
     * Packs the loader id, title and link into the Bundle that onCreateView reads back, so a
     * fragment the framework recreates through the no-argument constructor still knows its feed.
     */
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

        // Content is rebuilt from the arguments, so only title and link survive here, not other
        // fields passed to the constructor.
        Bundle args = getArguments();
        this.id = args.getInt("id");
        content = new Content();
        content.setTitle(args.getString("title"));
        content.setLink(args.getString("url"));

        View v = inflater.inflate(R.layout.fragment_grid_videos, container, false);
        catspinner = (Spinner) v.findViewById(R.id.category_spinner);
        ArrayAdapter<CharSequence> catadapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.categories, R.layout.spinner_layout);
        catadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        catspinner.setAdapter(catadapter);
        // The three fixed chart feeds hide the category spinner; onLoadFinished also treats them
        // specially.
        if (content.getTitle().equals("Popular") || content.getTitle().equals("Top Rated") || content.getTitle().equals("Recent")) {
            catspinner.setVisibility(View.GONE);
        }

        durspinner = (Spinner) v.findViewById(R.id.duration_spinner);
        ArrayAdapter<CharSequence> duradapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.duration, R.layout.spinner_layout);
        duradapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        durspinner.setAdapter(duradapter);

        grid = (PullToRefreshGridView) v.findViewById(R.id.videos);
        // Reaching the bottom of the grid fetches the next page and appends it. With no
        // start-index in the URL it adds start-index=26, using "&" if a query already exists; with
        // start-index=26 it asks StringUtil.replace to put 51 in place of 26.
        grid.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Load the next page by advancing start-index by 25
                String url = "";
                if (cacheUrl != null && cacheUrl.length() > 0) {
                    url = cacheUrl;
                } else {
                    url = content.getLink();
                }
                Uri uri = Uri.parse(url);
                String param = uri.getQueryParameter("start-index");
                if (param == null || param.length() == 0) {
                    url += url.contains("?") ? "&" : "?";
                    url += "start-index=26";
                } else {
                    int start = Integer.parseInt(param);
                    start += 25;
                    url = StringUtil.replace(url, param, start+"");
                }
                cacheUrl = url;
                // The true flag makes onLoadFinished add the items to the current adapter instead
                // of replacing it.
                reloadLoader(id, url, true);
            }
        });
        grid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Restarting runs onCreateLoader, which clears cacheUrl, so a pull-down reloads
                // from the feed link and drops paging.
                getLoaderManager().restartLoader(id, null, VideoGridFragment.this);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                Toast.makeText(getActivity(), "Pull Up!", Toast.LENGTH_SHORT).show();
            }
        });

        infoView = v.findViewById(R.id.error_container);
        Button retryButton = (Button) v.findViewById(R.id.button_retry);
        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                retry();
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((SherlockFragmentActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
        // initLoader reuses a loader already registered under this id, so a recreated view does
        // not fetch again if results exist.
        getLoaderManager().initLoader(this.id, null, this);
        // Spinner listeners are attached only after the loader exists, so onItemSelected can look
        // it up with getLoader.
        catspinner.setOnItemSelectedListener(this);
        durspinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getActivity() instanceof MainActivity) {
            MainActivity main = (MainActivity) getActivity();
            if (content != null) {
                main.setTitle(content.getTitle());
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_refresh, menu);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The first entry always starts a new playlist; onContextItemSelected recognises it by its
        // "New Playlist" prefix.
        menu.setHeaderTitle("Add to Playlist:");
        menu.add("New Playlist..");

        MyDatabase db = new MyDatabase(getActivity().getApplicationContext(), PlayHomeFragment.DBNAME).open();
        Cursor c = db.fetchAllItems();
        for (int i = 0; i < c.getCount(); i++) {
            c.moveToPosition(i);
            String title = c.getString(c.getColumnIndex("title"));
            // Feeds (rows with a GData link) are listed in the home database but are not offered as
            // playlist targets.
            if (!c.getString(c.getColumnIndex("link")).startsWith("http://gdata"))
                menu.add(title);
        }
        c.close();
        db.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // The refresh item is matched by id or by its title, so either form of the menu item
        // triggers a reload.
        if (item.getItemId() == R.id.menu_refresh || item.getTitle().equals("Refresh")) {
            Log.d("VideoGridFragment", "Refreshing tags");
            refresh();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Any other title is treated as the name of a playlist database.
        if (item.getTitle().toString().startsWith("New Playlist")) {
            createPlaylist();
        } else {
            MyDatabase db;
            db = new MyDatabase(getActivity(), item.getTitle().toString());
            db.open();
            // Stores the grid item the adapter reports as selected; the date is written as its
            // toString text, or empty when null.
            Content content = adapter.getSelectedItem();
            db.createItem(content.getTitle(), content.getLink(), content.getDescription(),
                    content.getImage(), content.getCategory(), content.getOther(),
                    content.getAttribute1(), content.getAttribute2(), 
                    content.getDate() == null ? "" : content.getDate().toString());
            db.close();
            Log.w("MENU", "Added to playlist: " + item.getTitle().toString());
            Toast.makeText(getActivity(), "Added Video to '" + item.getTitle().toString() + "'",
                    Toast.LENGTH_SHORT).show();

            // With the sync_all preference on, the same link is also sent to the YouTube playlist
            // of that name using MainActivity.TOKEN.
            if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("sync_all",
                    false)) {
                YouTubeUtil.addToPlaylist(getActivity(), item.getTitle().toString(),
                        content.getLink(), MainActivity.TOKEN);
            }

            updatePlaylistAvatar(item.getTitle().toString());
        }
        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> view, View selectedView, int pos, long id) {
        String url = "";

        // Starts from the URL already changed by paging or earlier spinner picks so the other
        // spinner's choice is kept; with neither a cached URL nor content, nothing happens.
        if (cacheUrl != null && cacheUrl.length() > 0) {
            url = cacheUrl;
        } else if (content == null) {
            url = null;
        } else {
            url = content.getLink();
        }
        if (url == null)
            return;
        Uri uri = Uri.parse(url);
        AsyncLoader loader = (AsyncLoader)getLoaderManager().getLoader(this.id);

        // For search feeds the orderby parameter is set or replaced, for example position 1 gives
        // orderby=viewCount. Other feeds get their last path segment swapped, so position 1 on a
        // feed titled "Music" gives most_popular_Music.
        if (view.getId() == R.id.category_spinner) {
            String searchreplace, replace;
            String seg = uri.getLastPathSegment();
            searchreplace = replace = "";
            switch (pos) {
                case 0: replace = "most_recent"; searchreplace = "published"; break;
                case 1: replace = "most_popular"; searchreplace = "viewCount"; break;
                case 2: replace = "top_rated"; searchreplace = "rating"; break;
            }
            if (content.getTitle().startsWith("Search")) {
                String para = uri.getQueryParameter("orderby");
                if (url.indexOf("orderby") == -1)
                    url += "&orderby=" + searchreplace;
                else
                    url = StringUtil.replace(url, para, searchreplace);
            } else {
                url = StringUtil.replace(url, seg, replace+"_"+content.getTitle());
            }
        }
        // Position 0, 1 or 2 maps to this_week, this_month or all_time; search feeds skip the time
        // parameter.
        if (view.getId() == R.id.duration_spinner) {
            String para = uri.getQueryParameter("time");
            String replace = "";
            switch (pos) {
                case 0: replace = "this_week"; break;
                case 1: replace = "this_month"; break;
                case 2: replace = "all_time"; break;
            }
            if (!content.getTitle().startsWith("Search")) {
                if (para == null || para.length() == 0) {
                    url += "&time=" + replace;
                } else {
                    url = StringUtil.replace(url, para, replace);
                }
            }
        }
        // Any start-index goes back to 1 so the new sort or range begins at the first page.
        String param = uri.getQueryParameter("start-index");
        if (param != null && param.length() > 0)
            url = StringUtil.replace(url, param, "1");

        cacheUrl = url;
        // Nothing is reloaded when the rebuilt URL equals the one the loader already holds.
        if (loader == null) 
            loader = (AsyncLoader)getLoaderManager().initLoader(this.id, null, this);
        if (!loader.getUrl().equals(url)) {
            // The link is updated before restartLoader because onCreateLoader builds the new
            // VideoLoader from content's link.
            content.setLink(url);
            ((SherlockFragmentActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
            loader.setUrl(url);
            getLoaderManager().restartLoader(this.id, null, this);
        }
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Points the loader for this id at url and forces a fetch. The append flag decides whether
     * onLoadFinished extends or replaces the grid.
     */
    public void reloadLoader(int id, String url, boolean append) {
        AsyncLoader loader = (AsyncLoader) getLoaderManager().getLoader(id);
        if (loader == null) {
            ((SherlockFragmentActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
            loader = (AsyncLoader) getLoaderManager().initLoader(id, null, this);
        }
        if (loader != null) {
            ((SherlockFragmentActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
            loader.setUrl(url);
            loader.setAppend(append);
            loader.forceLoad();
        }
    }

    @Override
    public Loader<List<Content>> onCreateLoader(int id, Bundle args) {
        // With no content the loader gets an empty URL. A new loader starts at the first page,
        // so paging starts over from the feed link.
        cacheUrl = "";
        return new VideoLoader(getActivity(), content == null ? "" : content.getLink());
    }

    @Override
    public void onLoadFinished(final Loader<List<Content>> loader, List<Content> items) {
        try {
            ((SherlockFragmentActivity) getActivity())
            .setProgressBarIndeterminateVisibility(true);
        } catch (Exception e) {
        }
        // Ends the pull-to-refresh animation whatever the outcome.
        grid.onRefreshComplete();

        // A null list is how VideoLoader reports a failed fetch, and it leads to the error view.
        if (items != null) {
            try {

                // Appends only for paging loads with an adapter already in place; otherwise a new
                // adapter replaces the grid's contents.
                if (((AsyncLoader) loader).isAppend() && adapter != null) {
                    adapter.addItems(items);
                } else {
                    adapter = new GridAdapter(this, items);
                    grid.getRefreshableView().setAdapter(adapter);
                }

                // For the fixed chart feeds the first item's image is used as the feed's avatar;
                // an empty list or any other exception in this block is caught and left unhandled.
                if (content.getTitle().equals("Popular") || content.getTitle().equals("Top Rated") || content.getTitle().equals("Recent")) {
                    updatePlaylistAvatar(content.getTitle(), items.get(0).getImage());
                }
            } catch (Exception e) {
            }
        } else {
            showLoadingError();
        }
        try {
            ((SherlockFragmentActivity) getActivity())
            .setSupportProgressBarIndeterminateVisibility(false);
        } catch (Exception e) {
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Content>> loader) {
        if (grid != null) {
            grid.onRefreshComplete();
        }
        if (adapter != null) {
            adapter.clear();
        }
    }

    @Override
    protected void onRetry() {
        getLoaderManager().initLoader(id, null, this);
    }

    /**
     * Destroying the loader first lets a later initLoader from retry start a fresh load instead of
     * reusing the failed one.
     */
    private void showLoadingError() {
        getLoaderManager().destroyLoader(id);
        showError();
    }

    /**
     * Fetches one page from the URL held by AsyncLoader and parses it into Content items.
     */
    private static class VideoLoader extends AsyncLoader<List<Content>> {

        Context context;

        public VideoLoader(Context context, String url) {
            super(context, url);
            this.context = context;
        }

        @Override
        public List<Content> loadInBackground() {
            try {
                Log.w("VideoGridFragment", new Date().toString() + ": Loading videos: " + url);
                // GData URLs are parsed by "entry" elements, any other URL by "item" elements.
                ModelParser parser = new ModelParser(url.startsWith("http://gdata") ? "entry" : "item", false);
                new HttpUtil(context).doGet(url, parser);
                try {
                    // The parser is closed in finally, after its items have been taken.
                    return parser.getItems();
                } finally {
                    parser.close();
                }
            } catch (FileNotFoundException e) {
                Log.e("VideoGridFragment", new Date().toString() + ": Failed to fetch videos", e);
                return null;
            } catch (Exception e) {
                Log.e("VideoGridFragment", new Date().toString() + ": Failed to fetch videos", e);
                return null;
            }
        }

    }

    /**
     * Restarts the loader under the same id, so results come again from the feed link with paging
     * reset.
     */
    public void refresh() {
        grid.onRefreshComplete();
        ((SherlockFragmentActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
        getLoaderManager().restartLoader(id, null, this);
    }

    /**
     * Plays the link of whichever item the adapter reports as selected.
     */
    public void play() {
        VideoUtil.play(getActivity(), adapter.getSelectedItem().getLink());
    }

    /**
     * Asks for a playlist name, records it in the home database and saves the selected grid item
     * into a new database named after it.
     */
    public void createPlaylist() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("Playlist");
        alert.setMessage("Enter Name:");

        final EditText input = new EditText(getActivity());
        alert.setView(input);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                MyDatabase homedb = new MyDatabase(getActivity(), PlayHomeFragment.DBNAME).open();
                String value = input.getText().toString();
                Content content = new Content();
                content.setTitle(value);
                homedb.createItem(content);
                homedb.close();
                MyDatabase db = new MyDatabase(getActivity(), value).open();
                // content now refers to the selected item, so the sync step below uses the video's
                // link, not the playlist row.
                content = adapter.getSelectedItem();
                db.createItem(content.getTitle(), content.getLink(), content.getDescription(),
                        content.getImage(), content.getCategory(), content.getOther(),
                        content.getAttribute1(), content.getAttribute2(), 
                        content.getDate() == null ? "" : content.getDate().toString());
                db.close();
                Toast.makeText(getActivity(), "Added Video to '" + value + "'", Toast.LENGTH_SHORT)
                .show();
                // With sync_all on, the playlist is created on YouTube first and the video added
                // to it; an IOException from either call is printed and the local copy is kept.
                if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(
                        "sync_all", false)) {
                    try {
                        YouTubeUtil.createPlaylist(getActivity(), value, "", false,
                                MainActivity.TOKEN);
                        YouTubeUtil.addToPlaylist(getActivity(), value, content.getLink(),
                                MainActivity.TOKEN);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The avatar is updated for the new playlist after its first item is stored.
                updatePlaylistAvatar(value);
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        alert.show();
    }
}
