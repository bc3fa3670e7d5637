/*
 * Loads a Drawable from a file under the app's files directory or over HTTP through
 * HttpUtil.getInputStream. It returns null for a null or empty path, when decoding yields nothing,
 * or when any exception is caught and logged.
 */
package com.peldedex.android.video.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Resource {

	public static Drawable getDrawable(Context context, String surl,
			boolean fCacheStmt) {
		Drawable img = null;
		String url = surl;

		if (surl == null) {
			return img;
		}

		if (surl.length() == 0) {
			return img;
		}

		InputStream is = null;

		try {
			File file = null;

			// Paths starting with "res/" are resolved under the files directory, e.g. "res/x.png"
			// becomes filesDir + "/res/x.png".
			if (surl.startsWith(context.getFilesDir().getPath())
					|| surl.startsWith("res/")) {
				if (surl.startsWith("res/")) {
					surl = context.getFilesDir() + "/" + surl;
				}
				url = surl;

				file = new File(surl);
				is = new FileInputStream(file);
				img = Drawable.createFromStream(is, surl);
			} else {
				// Only the query part is escaped, and '=' and '&' are left as they are. For
				// example "u=a/b:c-d" becomes "u=a%2Fb%3Ac%2Dd". replaceAll treats its pattern as
				// a regex, so the dot goes through StringUtil.replace instead.
				if (surl.contains("?")) {
					String token = surl.substring(surl.indexOf("?") + 1);

					token = token.replaceAll("/", "%2F");
					token = token.replaceAll(":", "%3A");
					token = token.replaceAll("-", "%2D");
					token = token.replaceAll("_", "%5F");
					token = StringUtil.replace(token, ".", "%2E");
					url = surl.substring(0, surl.indexOf("?") + 1) + token;
				} else {
					url = surl;
				}

				HttpUtil oHttpUtil;

				oHttpUtil = new HttpUtil(context);

				is = oHttpUtil.getInputStream(url);
				if (is != null) {
					img = Drawable.createFromStream(is, url);
				}
			}

			if (img == null) {
				android.util.Log.w("NULL", url);
			}

			if (is != null) {
				is.close();
			}
		} catch (IOException ioe) {
			android.util.Log.w("Resource: ", "Error getting image - " + url);
			ioe.printStackTrace();
		} catch (Exception ioe) {
			android.util.Log.e("Resource: ", "Error getting image - " + url);
			ioe.printStackTrace();
		}
		return img;
	}

}
