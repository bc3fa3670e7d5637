/*
 * A ResultReceiver whose target can be swapped or cleared with setReceiver; results run on the
 * handler given to the constructor and go to whichever Receiver is set at that moment.
 */
package com.peldedex.android.video.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Passes results on to the receiver that is set, and drops them while none is.
 */
public class DetachableResultReceiver extends ResultReceiver {
	private Receiver receiver;

	public DetachableResultReceiver(Handler handler) {
		super(handler);
	}

	public void setReceiver(Receiver receiver) {
		this.receiver = receiver;
	}

	public interface Receiver {
		public void onReceiveResult(int resultCode, Bundle resultData);
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		// Results that arrive while no receiver is set are lost, not queued.
		if (receiver != null) {
			receiver.onReceiveResult(resultCode, resultData);
		}
	}
}
