/*
 * Wraps the first device account of one fixed type with its AccountManager and a Crypto built from
 * the class's key field; instances come only from the static get method.
 */
package com.peldedex.android.video;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.peldedex.android.video.util.Crypto;

public class MainAccount {
    private String ENCRYPTION_KEY = "ENCRYPTION_KEY_PLACEHOLDER";
    private AccountManager accountManager;
    private Account account;
    private Crypto crypto;

    private MainAccount(Context context, AccountManager accountManager, Account account) {
        this.accountManager = accountManager;
        this.account = account;

        crypto = new Crypto(ENCRYPTION_KEY);
    }

    public static MainAccount get(Context context) {
        AccountManager accountManager = AccountManager.get(context.getApplicationContext());

        Account[] accounts = accountManager.getAccountsByType("com.example.delicious");
        // Only the first matching account is used; when there is none, get returns null and
        // callers must check for it.
        if (accounts.length > 0) {
            return new MainAccount(context, accountManager, accounts[0]);
        } else {
            return null;
        }
    }

    }
