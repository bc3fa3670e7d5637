/*
 * Shows a form for a new playlist's title, notes, tags and private flag, and can be pre-filled
 * from a share intent. Saving checks that the title is present, shows a non-cancelable progress
 * dialog and stores the playlist as a row in the local table named by PlayHomeFragment.DBNAME,
 * unless that title already exists. When the sync_all preference is on it also creates the
 * playlist on YouTube, then returns result code 5 and finishes. A DetachableResultReceiver is
 * attached only while the activity is resumed, and its results either finish the activity or
 * dismiss the progress dialog.
 */
package com.peldedex.android.video.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.peldedex.android.video.MainApplication;
import com.peldedex.android.video.R;
import com.peldedex.android.video.fragments.PlayHomeFragment;
import com.peldedex.android.video.fragments.ProgressDialogFragment;
import com.peldedex.android.video.provider.MyDatabase;
import com.peldedex.android.video.util.DetachableResultReceiver;
import com.peldedex.android.video.util.YouTubeUtil;

import java.io.IOException;

public class AddPlaylistActivity extends SherlockFragmentActivity implements DetachableResultReceiver.Receiver {

	private EditText titleView;
	private EditText notesView;
	private MultiAutoCompleteTextView tagsView;
	private CheckBox privateView;
		
	private DetachableResultReceiver receiver;
	private Drawable errorDrawable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_add_playlist);
		
		this.setTitle(R.string.activity_add_playlist_title);
		
		getSupportActionBar().setHomeButtonEnabled(true);

		errorDrawable = MainApplication.getErrorDrawable();

		// The Handler makes results arrive on the main thread; the receiver has no target until
		// onResume attaches this activity.
		receiver = new DetachableResultReceiver(new Handler());

		titleView = (EditText) findViewById(R.id.title);
		notesView = (EditText) findViewById(R.id.notes);
		tagsView = (MultiAutoCompleteTextView) findViewById(R.id.tags);
		privateView = (CheckBox) findViewById(R.id.mark_private);
		
		// The Done key on the tags field, the last input, saves the same way the Save menu item
		// does.
		tagsView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					saveBookmark();
					return true;
				}
				return false;
			}
		});
		
		Intent intent = getIntent();
		if (Intent.ACTION_SEND.equals(intent.getAction())) {
			intent.getStringExtra(Intent.EXTRA_TEXT);
			
			String title = intent.getStringExtra(Intent.EXTRA_SUBJECT);
			titleView.setText(title);
			
			// With a shared subject the title is already filled, so focus moves on to tags;
			// otherwise the user starts at the title.
			if (TextUtils.isEmpty(title)) {
				titleView.requestFocus();
			} else {
				tagsView.requestFocus();
			}
		}
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		// Detaching while paused keeps results from reaching an activity that isn't in the
		// foreground.
		receiver.setReceiver(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		receiver.setReceiver(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getSupportMenuInflater().inflate(R.menu.menu_add_bookmark, menu);

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: // Respond to the action bar's Up/Home button
			// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward instead of
			// stacking a new one.
			startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
			finish();
		case R.id.menu_cancel:
			finish();

			break;
		case R.id.menu_save:
			saveBookmark();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	/**
	 * Verify the bookmark's title field is valid.
	 */
	private boolean isValidBookmark() {
		String title = titleView.getText().toString();

		boolean valid = true;
		// Only emptiness is checked; the error text names the title field and shows errorDrawable
		// beside it.
		if (TextUtils.isEmpty(title)) {
			valid = false;
			titleView.setError(getString(R.string.field_empty_error,
					getString(R.string.field_title)), errorDrawable);
		}

		return valid;
	}

	/**
	 * Save the current playlist.
	 */
	private void saveBookmark() {
		if (isValidBookmark()) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard before the dialog appears.
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			
			final FragmentManager fm = getSupportFragmentManager();
			final ProgressDialogFragment dialog = ProgressDialogFragment.newInstance(getString(R.string.dialog_saving_message));
			dialog.setCancelable(false);
			// The tag saving_link is how onReceiveResult finds this dialog later to dismiss it.
			dialog.show(fm, "saving_link");

			final String title = titleView.getText().toString().trim();
			final String notes = notesView.getText().toString().trim();
			final String tags = tagsView.getText().toString().trim();
			final boolean markedPrivate = privateView.isChecked();

			MyDatabase db = new MyDatabase(this, PlayHomeFragment.DBNAME).open();
			// A title already in the table is left as it is; notes go into description and tags
			// into category, and the other columns get empty strings.
			if(!db.hasItem(title)){
				db.createItem(title, "", notes, "", tags, "", "", "", "");
			}
			db.close();
			
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			if(prefs.getBoolean("sync_all", false)){
				try {
					YouTubeUtil.createPlaylist(this, title, notes, markedPrivate, MainActivity.TOKEN);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			setResult(5, getIntent());
			
			finish();
		}
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		// Result code 1 ends the activity; any other code only dismisses the saving dialog.
		if(resultCode == 1){
			finish();
		}
		else{
			ProgressDialogFragment dialog = (ProgressDialogFragment)this.getSupportFragmentManager().
					findFragmentByTag("saving_link");
			dialog.dismiss();
		}
	}

}
