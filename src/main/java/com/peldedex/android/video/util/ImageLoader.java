/*
 * The cache and thread pool are static, shared by all instances, while each instance tracks, per
 * view, the url last asked for. DisplayImage records that url first, then either serves the cache
 * or queues a fetch whose result is posted to the main thread and checked against the record.
 */
package com.peldedex.android.video.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images off the UI thread through Resource.getDrawable and keeps them in memory. A view
 * shows an image only while the last url asked for it is that image's url.
 */
public class ImageLoader {
	private static final Map<String, Drawable> cache = Collections.synchronizedMap(new HashMap<String, Drawable>());
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	/**
	 * Weak keys let a view be collected once nothing else references it.
	 */
	private final Map<ImageView, String> wanted = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Context context;

	public ImageLoader(Context context) {
		this.context = context.getApplicationContext();
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// Recorded before the cache check so that an older fetch for this view is ignored when it
		// finishes: a row asked for A, then B, shows B even if A arrives later.
		wanted.put(imageView, url == null ? "" : url);
		Drawable cached = url == null ? null : cache.get(url);
		if (cached != null) {
			imageView.setImageDrawable(cached);
			return;
		}
		// A null or empty url leaves whatever drawable the view already shows.
		if (url == null || url.length() == 0) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Drawable image = Resource.getDrawable(context, url, false);
				// A failed load is not cached, so a later request for the same url tries again.
				if (image == null) {
					return;
				}
				cache.put(url, image);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(wanted.get(imageView))) {
							imageView.setImageDrawable(image);
						}
					}
				});
			}
		});
	}
}
