/*
 * Base for sliding-menu screens that registers for account changes on resume and drops the
 * registration on pause, turning each change into a call to accountChanged with the current
 * MainAccount.
 */
package com.peldedex.android.video.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;

import com.peldedex.android.video.MainAccount;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * A sliding-menu screen that hears of account changes while it is shown.
 */
public abstract class BaseActivity extends SlidingFragmentActivity implements OnAccountsUpdateListener {

	@Override
	protected void onResume() {
		super.onResume();
		// A null handler delivers updates on the main thread, and false means no call is made now
		// with the current accounts, so resuming alone never triggers accountChanged.
		AccountManager.get(this).addOnAccountsUpdatedListener(this, null, false);
	}

	@Override
	protected void onPause() {
		AccountManager.get(this).removeOnAccountsUpdatedListener(this);
		super.onPause();
	}

	@Override
	public void onAccountsUpdated(Account[] accounts) {
		accountChanged(MainAccount.get(this));
	}

	protected abstract void accountChanged(MainAccount account);
}
