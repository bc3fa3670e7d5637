/*
 * Binds a caller-supplied list of Content to item_video grid cells showing thumbnail, title,
 * author, relative time with a grouped count, and duration. Touching a cell or its menu view
 * stores that cell's position, so getSelectedItem can return the item a context menu was opened
 * for. A click plays the item's link through VideoUtil. addItems extends the same list the
 * ArrayAdapter superclass reads.
 */
package com.peldedex.android.video.adapter;

import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldedex.android.video.R;
import com.peldedex.android.video.model.Content;
import com.peldedex.android.video.util.ImageLoader;
import com.peldedex.android.video.util.TimeUtil;
import com.peldedex.android.video.util.VideoUtil;

import java.text.DecimalFormat;
import java.util.List;

public class GridAdapter extends ArrayAdapter<Content> {

	private Fragment context;
	private ImageLoader imageLoader;
	
	/**
	 * Same list object given to the superclass, so appending here changes what the adapter shows.
	 */
	private List<Content> apps;
	private View selectedView;

	public GridAdapter(Fragment context,List<Content> apps) {
		super(context.getActivity(), 0, apps);
		this.context = context;		
		this.apps = apps;		
		this.imageLoader = new ImageLoader(context.getActivity());		
	}
	
	public void setPosition(int position) {
        selectedPosition = position;
    }
	
	/**
	 * Appends only when some incoming item is missing; the whole batch is then added, including
	 * items already present, and an empty batch adds nothing.
	 */
	public void addItems(List<Content> apps) {
		if (!this.apps.containsAll(apps)) {
			this.apps.addAll(apps);						
			notifyDataSetChanged();			
		}			
    }
	
	@Override
	public Content getItem(int position) {	
		return apps.get(position);
	}
	
	public Content getSelectedItem() {
        return getItem(selectedPosition);
    }	
	
	/**
	 * With no rendered cell this creates a blank view registered for the context menu; after
	 * getView it returns the cell rendered last, not the one touched.
	 */
	public View getSelectedView() {
		if (selectedView == null) {
			selectedView = new View(context.getActivity());
			context.registerForContextMenu(selectedView);
        }
        return selectedView;		
    }                 
	
	private Rect mOldBounds = new Rect();
	private int selectedPosition = 0;
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {		
		Content info = apps.get(position);
		if (convertView == null) {
			LinearLayout layout = (LinearLayout) context.getActivity().getLayoutInflater().inflate(R.layout.item_video, null);
			context.registerForContextMenu(layout);
			convertView = layout;            
        }
		ImageView imgView = (ImageView) convertView.findViewById(R.id.icon);  
        // Clears a recycled cell's old thumbnail before the new image is requested.
        imgView.setImageBitmap(null);		        
		imageLoader.DisplayImage(info.getImage(), imgView);				
		
		TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setText(info.getTitle());
		
		TextView author = (TextView) convertView.findViewById(R.id.author);
        author.setText(info.getAttribute2());		
		
		TextView date = (TextView) convertView.findViewById(R.id.date);		
		String star = info.getOther();
		// An empty count is shown as 0; otherwise it must parse as a long, e.g. "1234567" prints
		// as 1,234,567 with the default locale's separator.
		if(star.equals("")) {
			star = "0";
		}
		DecimalFormat df = new DecimalFormat("###,###,###,###,###");
		long stars = Long.parseLong(star);
		star = df.format(stars);
		date.setText(TimeUtil.getTimeInterval(info.getDate()) + " | " + star);
		
        TextView duration = (TextView) convertView.findViewById(R.id.duration);        	        
        duration.setText(TimeUtil.getSecondsFormatted(info.getAttribute1()));                
		
 		View menu = convertView.findViewById(R.id.menu);		
		// Both touch listeners return false, so the event still reaches the click and long-press
		// handling after the position is stored.
		menu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {				
				setPosition(position);
                return false;
            }
        });		
 		
 		convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setPosition(position);
                return false;
            }
        });
				
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Content content = getItem(position);
				VideoUtil.play(context.getActivity(), content.getLink());
			}
		});

		selectedView = convertView;
		return convertView;
	}	
}
