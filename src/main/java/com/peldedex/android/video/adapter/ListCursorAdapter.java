/*
 * Lists videos from a database cursor as item_play rows, each showing title, thumbnail, a relative
 * time with a grouped count, author and duration. Touching a row or its menu view stores the row's
 * position, which getSelectedItem and getPosition report when a context menu opens. A click
 * rebuilds the row's Content through getItem and plays its link via VideoUtil. CursorAdapter calls
 * newView for a fresh row and bindView right after, so bindView's text and handlers are what each
 * row ends up with.
 */
package com.peldedex.android.video.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CursorAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldedex.android.video.R;
import com.peldedex.android.video.model.Content;
import com.peldedex.android.video.model.ModelParser;
import com.peldedex.android.video.util.ImageLoader;
import com.peldedex.android.video.util.StringUtil;
import com.peldedex.android.video.util.TimeUtil;
import com.peldedex.android.video.util.VideoUtil;

import java.text.DecimalFormat;

public class ListCursorAdapter extends CursorAdapter {

	private Fragment context;
	private ImageLoader imageLoader;	
	
	public ListCursorAdapter(Fragment context, Cursor c) {
		// Passing true makes CursorAdapter requery automatically when the cursor's content
		// changes.
		super(context.getActivity(), c, true);
		this.context = context;				
		this.imageLoader = new ImageLoader(context.getActivity());						
	}
		
	/**
	 * Last touched row index, 0 until a touch happens; shared by the getter, setter and
	 * getSelectedItem.
	 */
	private int selectedPosition = 0;	
	
	/**
	 * Exposes the stored index so callers can tell which row a context menu belongs to.
	 */
	public int getPosition() {
        return selectedPosition;
    }

	public void setPosition(int position) {
        selectedPosition = position;
    }
	
	@Override
	public Object getItem(int position) {	    	   
		// Moves the adapter's cursor as a side effect; all nine columns are read by name, so the
		// query must supply each of them.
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
	
	/**
	 * Builds a fresh Content for the last touched row on every call.
	 */
	public Object getSelectedItem() {
        return getItem(selectedPosition);
    }				
	
	@Override
	public void bindView(View convertView, Context iContext, Cursor cursor) {
		ImageView imgView = (ImageView) convertView.findViewById(R.id.icon);
		imgView.setImageBitmap(null);
		String image = cursor.getString(cursor.getColumnIndex("image"));
		// Image failures are swallowed so the rest of the row is still filled.
		try {
			imageLoader.DisplayImage(image, imgView);
		} catch (Exception e) {
			
		}
		TextView title = (TextView) convertView.findViewById(R.id.title);        	
		title.setText(cursor.getString(cursor.getColumnIndex("title")));				
		
		TextView date = (TextView) convertView.findViewById(R.id.date);		
		String star = cursor.getString(cursor.getColumnIndex("other"));
		// An empty count shows as 0; otherwise the column must hold a whole number that fits a
		// long, e.g. "25000" becomes 25,000 with the default locale's grouping.
		if(star.equals("")) {
			star = "0";
		}
		DecimalFormat df = new DecimalFormat("###,###,###,###,###");
		long stars = Long.parseLong(star);
		star = df.format(stars);
		// The stored date text goes through ModelParser before TimeUtil turns it into the interval
		// shown ahead of the count.
		date.setText(TimeUtil.getTimeInterval(ModelParser.parseDate(cursor.getString(cursor.getColumnIndex("date")))) + " | " + star);
		
		TextView author = (TextView) convertView.findViewById(R.id.author);        	
		// HTML is stripped from the author and duration columns before display, unlike the title,
		// which is shown as stored.
		author.setText(StringUtil.removeHtml(cursor.getString(cursor.getColumnIndex("attribute2"))) );
		
		TextView duration = (TextView) convertView.findViewById(R.id.duration);        	        
		duration.setText(TimeUtil.getSecondsFormatted( StringUtil.removeHtml(cursor.getString(cursor.getColumnIndex("attribute1"))) ));
								
		// Captured as a final local because the listeners fire later, when the cursor points
		// elsewhere.
		final int pos = cursor.getPosition();		
		
		View menu = convertView.findViewById(R.id.menu);		
		// Both touch listeners return false, so the event still reaches click and long-press
		// handling after the position is recorded.
		menu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {				
				setPosition(pos);
                return false;
            }
        });		
		
		convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setPosition(pos);                
                return false;
            }
        });
						
		// getItem re-reads the row at click time instead of using values read during binding.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {								
				Content content = (Content)getItem(pos);
				VideoUtil.play(context.getActivity(), content.getLink());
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
								
		// Registration for the fragment's context menu happens once per inflated view; later
		// rebinds reuse it.
		LinearLayout layout = (LinearLayout) context.getActivity().getLayoutInflater().inflate(R.layout.item_play, null);
		context.registerForContextMenu(layout);						
		
		TextView title = (TextView) layout.findViewById(R.id.title);        	
		title.setText(cursor.getString(cursor.getColumnIndex("title")));
		
		TextView date = (TextView) layout.findViewById(R.id.date);
		// Text, image and listeners set in this method are set again by bindView for the same row
		// straight after newView returns.
		String star = cursor.getString(cursor.getColumnIndex("other"));
		if(star.equals("")) {
			star = "0";
		}
		DecimalFormat df = new DecimalFormat("###,###,###,###,###");
		long stars = Long.parseLong(star);
		star = df.format(stars);

		date.setText(TimeUtil.getTimeInterval(ModelParser.parseDate(cursor.getString(cursor.getColumnIndex("date")))) + " | " + star);

		TextView author = (TextView) layout.findViewById(R.id.author);        	
		author.setText(StringUtil.removeHtml(cursor.getString(cursor.getColumnIndex("attribute2"))) );
		
		TextView duration = (TextView) layout.findViewById(R.id.duration);        	        
		duration.setText(TimeUtil.getSecondsFormatted( StringUtil.removeHtml(cursor.getString(cursor.getColumnIndex("attribute1"))) ));		
		
		ImageView imgView = (ImageView) layout.findViewById(R.id.icon);  
        imgView.setImageBitmap(null);
		String image = cursor.getString(cursor.getColumnIndex("image"));
		try {
			imageLoader.DisplayImage(image, imgView);
		} catch (Exception e) {
			
		}				
		
		final int pos = cursor.getPosition();
		
		View menu = layout.findViewById(R.id.menu);		
		menu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {				
				setPosition(pos);
                return false;
            }
        });		
		
		layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setPosition(pos);                
                return false;
            }
        });
										
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {								
				Content content = (Content)getItem(pos);				
				VideoUtil.play(context.getActivity(), content.getLink());
			}
		});
		
		return layout;
	}
}
