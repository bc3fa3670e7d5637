/*
 * Static credentials and session cookie, shared by all subclass HTTP requests.
 */
package com.peldedex.android.video.util;

public abstract class HttpAbstractUtil {
    protected static String username = "";
    protected static String password = "";
    protected static String cookie;
}
