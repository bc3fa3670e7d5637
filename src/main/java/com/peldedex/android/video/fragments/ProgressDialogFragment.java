/*
 * Shows an indeterminate progress dialog whose message comes from the fragment's arguments, so the
 * text survives when the system rebuilds the fragment.
 */
package com.peldedex.android.video.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A dialog with a spinner and a message.
 */
public class ProgressDialogFragment extends DialogFragment {

	/**
	 * Use this factory rather than a constructor: the message travels in the arguments bundle,
	 * which the framework restores when it recreates the fragment through its no-argument
	 * constructor.
	 */
	public static ProgressDialogFragment newInstance(String message) {
		ProgressDialogFragment f = new ProgressDialogFragment();
		Bundle args = new Bundle();
		args.putString("message", message);
		f.setArguments(args);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getArguments().getString("message"));
		dialog.setIndeterminate(true);
		return dialog;
	}
}
