/*
 * Shows home-screen entries from a database cursor as item_home rows and turns a tap into
 * navigation. getItem rebuilds a Content from a cursor row by column name. bindView fills each
 * row, records the touched position for the context menu, and on click passes the title to the
 * host PlayHomeFragment when it holds a copy. It then shows a video grid or a playlist fragment
 * tagged with the entry's title. CursorAdapter calls newView and then bindView for each fresh row.
 */
package com.peldedex.android.video.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.CursorAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldedex.android.video.R;
import com.peldedex.android.video.fragments.PlayHomeFragment;
import com.peldedex.android.video.fragments.PlayListFragment;
import com.peldedex.android.video.fragments.VideoGridFragment;
import com.peldedex.android.video.model.Content;
import com.peldedex.android.video.model.ModelParser;
import com.peldedex.android.video.util.ImageLoader;
import com.peldedex.android.video.util.StringUtil;

public class HomeCursorAdapter extends CursorAdapter {

	private Fragment context;
	private ImageLoader imageLoader;
	/**
	 * Loaded once from assets and applied to every row title in newView.
	 */
	private Typeface playlistface;
	
	public HomeCursorAdapter(Fragment context, Cursor c) {
		super(context.getActivity(), c, true);
		this.context = context;				
		this.imageLoader = new ImageLoader(context.getActivity());				
		this.playlistface = Typeface.createFromAsset(context.getActivity().getAssets(), "res/fonts/Sansation/Sansation_Regular.ttf");
	}
		
	/**
	 * Index of the last row touched, read by getSelectedItem when a context menu opens; 0 until a
	 * row is touched.
	 */
	private int selectedPosition = 0;	

	public void setPosition(int position) {
        selectedPosition = position;
    }
	
	@Override
	public Object getItem(int position) {	    	   
		// Repositions the adapter's own cursor as a side effect; every column is read by name, so
		// the query must supply all nine.
		Cursor cursor = getCursor();
		cursor.moveToPosition(position);					
		Content c = new Content();
		c.setTitle(cursor.getString(cursor.getColumnIndex("title")));		
		c.setDescription(cursor.getString(cursor.getColumnIndex("description")));
		c.setLink(cursor.getString(cursor.getColumnIndex("link")));
		c.setImage(cursor.getString(cursor.getColumnIndex("image")));
		c.setCategory(cursor.getString(cursor.getColumnIndex("category")));
		c.setOther(cursor.getString(cursor.getColumnIndex("other")));
		c.setAttribute1(cursor.getString(cursor.getColumnIndex("attribute1")));
		c.setAttribute2(cursor.getString(cursor.getColumnIndex("attribute2")));
		c.setDate(ModelParser.parseDate(cursor.getString(cursor.getColumnIndex("date"))));
		
		return c;
	}
	
	public Object getSelectedItem() {
        return getItem(selectedPosition);
    }				
	
	@Override
	public void bindView(View convertView, Context iContext, Cursor cursor) {
		ImageView imgView = (ImageView) convertView.findViewById(R.id.icon);
		imgView.setImageBitmap(null);
		String image = cursor.getString(cursor.getColumnIndex("image"));
		// A failed image load is ignored so the row still gets its title and handlers.
		try {
			imageLoader.DisplayImage(image, imgView);
		} catch (Exception e) {
			
		}
		TextView title = (TextView) convertView.findViewById(R.id.title);        	
		title.setText(cursor.getString(cursor.getColumnIndex("title")));
		
		// Copied into a final local because the listeners run later, after the cursor has moved
		// on.
		final int pos = cursor.getPosition();		
		
		convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setPosition(pos);                
                // Returning false leaves the touch unconsumed, so the click and the long-press
                // context menu still fire after the position is saved.
                return false;
            }
        });
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {								
				Content content = (Content)getItem(pos);
				
				// The host fragment must be a PlayHomeFragment; any other host makes this cast
				// throw on the first click.
				PlayHomeFragment home = (PlayHomeFragment) context;
				// When the home fragment holds a copy, the tapped title is passed to
				// saveCopiedVideo before any navigation.
				if (home.hasCopy()) {
					home.saveCopiedVideo(content.getTitle());
				}
				
				FragmentManager fm = context.getActivity().getSupportFragmentManager();
				String id = content.getCategory();
				// The title serves as both fragment tag and back-stack entry name, so entries with
				// equal titles lead to the same destination.
				String tag = content.getTitle();
				String link = content.getLink();
				
				// Feed links open a video grid, other entries open a playlist
				if (link.startsWith("http://gdata")) {
					// popBackStackImmediate with flags 0 returns to an existing entry of this name
					// and leaves it on top; a new fragment is added only when nothing was popped
					// and no fragment already carries the tag.
					if (!fm.popBackStackImmediate(tag, 0)
								&& fm.findFragmentByTag(tag) == null) {
						
						// The category string becomes the grid's id, and the whole Content is
						// passed along.
						fm.beginTransaction()
							.replace(R.id.content, new VideoGridFragment(id, content), tag)
							.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
							.addToBackStack(tag)
							.commit();	
					} 
					
				} else {
					Fragment f = fm.findFragmentByTag(tag);
					if (!fm.popBackStackImmediate(tag, 0)
										&& f == null) {

						fm.beginTransaction()
								.replace(R.id.content, PlayListFragment.newInstance(tag), tag)
								.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
								.addToBackStack(tag).commit();
					}				
				}				
			}
		});
	}	

	@Override
	public View newView(Context iContext, Cursor cursor, ViewGroup parent) {
		
		Content c = new Content();
		c.setTitle(cursor.getString(cursor.getColumnIndex("title")));		
		c.setDescription(StringUtil.removeHtml(cursor.getString(cursor.getColumnIndex("description"))));
		c.setLink(cursor.getString(cursor.getColumnIndex("link")));
		c.setImage(cursor.getString(cursor.getColumnIndex("image")));
		c.setCategory(StringUtil.removeHtml(cursor.getString(cursor.getColumnIndex("category"))));
		c.setOther(cursor.getString(cursor.getColumnIndex("other")));
		c.setOther(cursor.getString(cursor.getColumnIndex("attribute1")));
		c.setOther(cursor.getString(cursor.getColumnIndex("attribute2")));
		c.setDate(ModelParser.parseDate(cursor.getString(cursor.getColumnIndex("date"))));		
						
		// Inflated without a parent; registering it lets a long-press on the row open the
		// fragment's context menu.
		LinearLayout layout = (LinearLayout) context.getActivity().getLayoutInflater().inflate(R.layout.item_home, null);
		context.registerForContextMenu(layout);						
		
		TextView title = (TextView) layout.findViewById(R.id.title);        	
		title.setText(cursor.getString(cursor.getColumnIndex("title")));
		// Set only here; recycled rows keep the typeface because bindView never changes it.
		title.setTypeface(playlistface);
		
		ImageView imgView = (ImageView) layout.findViewById(R.id.icon);  
        imgView.setImageBitmap(null);
		String image = cursor.getString(cursor.getColumnIndex("image"));
		try {
			imageLoader.DisplayImage(image, imgView);
		} catch (Exception e) {
			
		}				
		
		final int pos = cursor.getPosition();		
		
		layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setPosition(pos);                
                return false;
            }
        });
		
		// This handler matches bindView's; since CursorAdapter calls bindView right after newView,
		// bindView's listeners replace these on every row.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {								
				Content content = (Content)getItem(pos);
				
				PlayHomeFragment home = (PlayHomeFragment) context;
				if (home.hasCopy()) {
					home.saveCopiedVideo(content.getTitle());
				}
																				
				FragmentManager fm = context.getActivity().getSupportFragmentManager();
				String id = content.getCategory();
				String tag = content.getTitle();
				String link = content.getLink();
				
				if (link.startsWith("http://gdata")) {
					if (!fm.popBackStackImmediate(tag, 0)
								&& fm.findFragmentByTag(tag) == null) {
						
						fm.beginTransaction()
							.replace(R.id.content, new VideoGridFragment(id, content), tag)
							.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
							.addToBackStack(tag)
							.commit();	
					}
					
				} else {
					Fragment f = fm.findFragmentByTag(tag);
					if (!fm.popBackStackImmediate(tag, 0)
										&& f == null) {

						fm.beginTransaction()
								.replace(R.id.content, PlayListFragment.newInstance(tag), tag)
								.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
								.addToBackStack(tag).commit();
					}				
				}								 				
			}
		});
		
		return layout;
	}
}
