/*
 * Implements the AsyncTaskLoader lifecycle for subclasses: deliverResult stores every result,
 * onStartLoading replays the stored one and loads only when needed, onStopLoading cancels, and
 * onReset clears the stored result. The append flag is only kept here for subclasses and callers
 * to read.
 */
package com.peldedex.android.video.util;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * A loader for one url. The result is kept, so a restarted screen gets it again without a new
 * load; forceLoad fetches the url anew. Subclasses read url in loadInBackground.
 */
public abstract class AsyncLoader<T> extends AsyncTaskLoader<T> {
	protected String url;
	private boolean append;
	private T data;

	public AsyncLoader(Context context, String url) {
		super(context);
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isAppend() {
		return append;
	}

	public void setAppend(boolean append) {
		this.append = append;
	}

	@Override
	public void deliverResult(T data) {
		// A reset loader must not deliver, so the result is dropped and not stored.
		if (isReset()) {
			return;
		}
		this.data = data;
		// While stopped, the result is only stored; onStartLoading hands it over later.
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStartLoading() {
		if (data != null) {
			deliverResult(data);
		}
		// takeContentChanged is true after onContentChanged, which forces a reload even when a
		// stored result was just delivered.
		if (takeContentChanged() || data == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		data = null;
	}
}
