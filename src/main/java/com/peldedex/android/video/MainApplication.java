/*
 * Sets the process-wide HTTP user agent at startup and loads one error drawable into a static
 * field shared through getErrorDrawable.
 */
package com.peldedex.android.video;

import android.app.Application;
import android.graphics.drawable.Drawable;

public class MainApplication extends Application {
    private static Drawable errorDrawable;

    @Override
    public void onCreate() {
        super.onCreate();

        System.setProperty("http.agent", "android-delicious/1.0");

        errorDrawable = getResources().getDrawable(R.drawable.ic_editext_error);
        errorDrawable.setBounds(0, 0, errorDrawable.getIntrinsicWidth(), errorDrawable.getIntrinsicHeight());
    }

    public static Drawable getErrorDrawable() {
        // Returns null if called before onCreate has run.
        return errorDrawable;
    }
}
