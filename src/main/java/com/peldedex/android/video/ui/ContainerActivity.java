/*
 * Abstract base screen that puts the fragment from createFragment into R.id.content, with a
 * sliding menu behind it, and opens the add-playlist screen from the action bar. On first creation
 * it launches SplashActivity with request code 0 and shows the action bar when that returns.
 * Across a configuration change it retains a MyStateSaver whose showSplashScreen stays false, so
 * the splash is not shown again.
 */
package com.peldedex.android.video.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.peldedex.android.video.MainAccount;
import com.peldedex.android.video.R;
import com.slidingmenu.lib.SlidingMenu;

public abstract class ContainerActivity extends BaseActivity {

	protected MyStateSaver data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content is set.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(getContentResource());
		setBehindContentView(R.layout.layout_menu);
		getSlidingMenu().setSlidingEnabled(true);
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

		// Retrieve the data we saved if we need to
		data = (MyStateSaver) getLastCustomNonConfigurationInstance();
		if (data != null) {
			if (data.showSplashScreen) {
				showSplashScreen();
			}
		}else {
			// We only show the splash screen if this is the first time this
			// Activity has been created.
			showSplashScreen();
			setContentView(getContentResource());
		}
		// After recreation the fragment manager restores the play_list fragment itself, so it is
		// added only on a fresh start.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.content, createFragment(savedInstanceState), "play_list").commit();
		}
		
		SlidingMenu sm = getSlidingMenu();
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindScrollScale(0.25f);
        sm.setFadeDegree(0.25f);
		
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            Intent intent = new Intent(this, MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
            break;
        case R.id.menu_add:
        	startActivityForResult(new Intent(this, AddPlaylistActivity.class), 5);
            return true;
        }
        
        // Menu items titled Add also open the add screen, besides the one with id menu_add.
        if(item.getTitle().equals("Add")){
        	startActivityForResult(new Intent(this, AddPlaylistActivity.class), 5);
        	return true;
        }
        
        return super.onOptionsItemSelected(item);
    }
    
    
    @Override
    protected void accountChanged(MainAccount account) {
        // Swaps in a fresh fragment built with no saved state when the account changes.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, createFragment(null)).commit();
    }
	
	protected abstract Fragment createFragment(Bundle savedInstanceState);
	
	protected int getContentResource(){
		return R.layout.activity_container;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request code 0 is the splash screen; other results, including those for request code 5
		// from the add screen, are ignored here.
		if(requestCode == 0){
			getSupportActionBar().show();
		}
		
	}
	
	protected void showSplashScreen() {
		Intent myIntent = new Intent(this, SplashActivity.class);
		startActivityForResult(myIntent, 0);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		
		final MyStateSaver data = new MyStateSaver();
		// No need to save the showSplashScreen variable.
		return data;
	}
	
	private class MyStateSaver {

		public boolean showSplashScreen = false;

	}

}
