/*
 * Talks to the GData playlist API with the caller's bearer token and keeps local MyDatabase
 * tables, one per playlist title, in step with it. Each public call first lists the user's
 * playlists to turn a title into an id, then sends its own request through request, which throws
 * on a reply outside 2xx. Video feeds are parsed into Content items by ModelParser, and playlist
 * entry ids are stored locally so a video can later be removed.
 */
package com.peldedex.android.video.util;

import android.app.Activity;
import android.database.Cursor;

import com.peldedex.android.video.model.Content;
import com.peldedex.android.video.model.ModelParser;
import com.peldedex.android.video.provider.MyDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Mirrors the local playlists on the signed-in user's YouTube playlists through the GData API
 * (version 2). Remote playlists are found by their title, so a title is created once and a video
 * is added once. Only createPlaylist reports a failure; the other calls log it, so the local
 * change they follow stays as it is.
 */
public class YouTubeUtil {
	private static final String API = "http://gdata.youtube.com/feeds/api/";
	private static final String PLAYLISTS = API + "users/default/playlists";

	public static void createPlaylist(Activity activity, String title, String description,
			boolean markedPrivate, String token) throws IOException {
		// Lists the remote playlists first, so an existing title is not created again; a failure
		// in the list or the POST propagates as IOException.
		if (!playlistIds(activity, token).containsKey(title)) {
			request(activity, "POST", PLAYLISTS, playlistEntry(title, description, markedPrivate), token);
		}
	}

	/**
	 * Adds the video and writes the new playlist entry's id into the category column of the local
	 * row with that video, which is what deleteFromPlaylist later needs.
	 */
	public static void addToPlaylist(Activity activity, String playlistTitle, String videoId, String token) {
		try {
			String playlist = playlistUrl(activity, playlistTitle, token);
			String entryId = null;
			// Scans the remote playlist; if an entry whose parsed link equals videoId is already
			// there, its entry id is reused instead of posting a duplicate, the last match
			// winning.
			for (Content video : parseVideos(request(activity, "GET", playlist + "?v=2", null, token))) {
				if (video.getLink().equals(videoId)) {
					entryId = entryId(video.getID());
				}
			}
			if (entryId == null) {
				String reply = request(activity, "POST", playlist,
						"<entry xmlns='http://www.w3.org/2005/Atom'><id>" + escape(videoId) + "</id></entry>", token);
				// The POST reply is the created entry, and the last colon-separated part of its id
				// is the entry id; an empty reply makes get(0) throw, which the catch below logs.
				entryId = entryId(parseVideos(reply).get(0).getID());
			}

			MyDatabase db = new MyDatabase(activity, playlistTitle).open();
			Cursor c = db.fetchAllItems();
			// Every local row with this link is updated, so duplicates all get the entry id; the
			// other columns are copied back unchanged.
			for (int i = 0; i < c.getCount(); i++) {
				c.moveToPosition(i);
				if (videoId.equals(c.getString(c.getColumnIndex("link")))) {
					db.updateItem(c.getInt(c.getColumnIndex("_id")), c.getString(c.getColumnIndex("title")), videoId,
							c.getString(c.getColumnIndex("description")), c.getString(c.getColumnIndex("image")), entryId,
							c.getString(c.getColumnIndex("other")), c.getString(c.getColumnIndex("attribute1")),
							c.getString(c.getColumnIndex("attribute2")), c.getString(c.getColumnIndex("date")));
				}
			}
			c.close();
			db.close();
		} catch (Exception e) {
			// Catches every exception, so network, parse and database errors are only logged and
			// the local rows keep their previous category.
			Log.error("addToPlaylist " + playlistTitle + ": " + e);
		}
	}

	public static void updatePlaylist(Activity activity, String oldTitle, String newTitle, String description,
			String token) {
		try {
			// findPlaylistId throws IOException when oldTitle is not found remotely, and the catch
			// logs it, so nothing is sent.
			request(activity, "PUT", PLAYLISTS + "/" + findPlaylistId(activity, oldTitle, token),
					playlistEntry(newTitle, description, false), token);
		} catch (IOException e) {
			Log.error("updatePlaylist " + oldTitle + ": " + e);
		}
	}

	public static void deletePlaylist(Activity activity, String title, String token) {
		try {
			request(activity, "DELETE", PLAYLISTS + "/" + findPlaylistId(activity, title, token), null, token);
		} catch (IOException e) {
			Log.error("deletePlaylist " + title + ": " + e);
		}
	}

	public static void deleteFromPlaylist(Activity activity, String playlistTitle, String entryId, String token) {
		try {
			// entryId must be the id stored locally by addToPlaylist or syncPlaylistToDatabase;
			// playlistUrl resolves the title with an extra list request.
			request(activity, "DELETE", playlistUrl(activity, playlistTitle, token) + "/" + entryId, null, token);
		} catch (IOException e) {
			Log.error("deleteFromPlaylist " + playlistTitle + ": " + e);
		}
	}

	/**
	 * Reads the remote playlist's videos into the local table named by title, adding those whose
	 * link the table lacks, with the playlist entry id in the category column.
	 */
	public static void syncPlaylistToDatabase(Activity activity, String title, String token) {
		try {
			String feed = request(activity, "GET", playlistUrl(activity, title, token) + "?v=2", null, token);
			MyDatabase db = new MyDatabase(activity, title).open();
			for (Content video : parseVideos(feed)) {
				// Only missing links are added; local rows whose videos have left the remote
				// playlist stay, and existing rows keep their stored entry id.
				if (!db.hasItem(title, video.getLink())) {
					db.createItem(video.getTitle(), video.getLink(), video.getDescription(), video.getImage(),
							entryId(video.getID()), video.getOther(), video.getAttribute1(), video.getAttribute2(),
							video.getDate() == null ? "" : video.getDate().toString());
				}
			}
			db.close();
		} catch (Exception e) {
			Log.error("syncPlaylistToDatabase " + title + ": " + e);
		}
	}

	/** The address of the playlist titled title, which lists, takes and removes its videos. */
	private static String playlistUrl(Activity activity, String title, String token) throws IOException {
		return API + "playlists/" + findPlaylistId(activity, title, token);
	}

	private static String findPlaylistId(Activity activity, String title, String token) throws IOException {
		// The list is fetched anew on every call, so a playlist created moments ago is found.
		String id = playlistIds(activity, token).get(title);
		if (id == null) {
			throw new IOException("No playlist titled " + title);
		}
		return id;
	}

	/** The user's remote playlists: each title with the id of the first playlist so titled. */
	private static Map<String, String> playlistIds(Activity activity, String token) throws IOException {
		String feed = request(activity, "GET", PLAYLISTS + "?v=2", null, token);
		Map<String, String> ids = new HashMap<String, String>();
		try {
			XmlParser xml = new XmlParser(stream(feed), false);
			String entryTitle = null;
			while (xml.parse() != 0) {
				if (xml.getName().equals("entry")) {
					// Resetting at each entry keeps the feed's own title from being paired with a
					// playlist id.
					entryTitle = null;
				} else if (xml.getName().equals("title")) {
					entryTitle = StringUtil.decodeEntities(xml.getText());
				} else if (xml.getName().equals("yt:playlistId") && entryTitle != null && !ids.containsKey(entryTitle)) {
					ids.put(entryTitle, xml.getText());
				}
			}
		} catch (Exception e) {
			throw new IOException(e.toString());
		}
		return ids;
	}

	private static ArrayList<Content> parseVideos(String feed) throws Exception {
		ModelParser parser = new ModelParser("entry", false);
		parser.parse(stream(feed));
		return parser.getItems();
	}

	/** "tag:youtube.com,2008:playlist:PLAYLIST:ENTRY" gives "ENTRY". */
	private static String entryId(String id) {
		// An id without a colon is returned whole, since lastIndexOf gives -1 and the substring
		// starts at 0.
		return id.substring(id.lastIndexOf(':') + 1);
	}

	private static String playlistEntry(String title, String description, boolean markedPrivate) {
		return "<entry xmlns='http://www.w3.org/2005/Atom' xmlns:yt='http://gdata.youtube.com/schemas/2007'>"
				+ "<title>" + escape(title) + "</title><summary>" + escape(description) + "</summary>"
				+ (markedPrivate ? "<yt:private/>" : "") + "</entry>";
	}

	private static String escape(String text) {
		// The ampersand goes first; otherwise the "&lt;" made from "<" would turn into "&amp;lt;".
		// Null becomes "".
		text = StringUtil.replace(text == null ? "" : text, "&", "&amp;");
		text = StringUtil.replace(text, "<", "&lt;");
		text = StringUtil.replace(text, ">", "&gt;");
		return StringUtil.replace(text, "'", "&#39;");
	}

	private static CustomInputStream stream(String text) throws IOException {
		return new CustomInputStream(new ByteArrayInputStream(text.getBytes("UTF-8")));
	}

	/**
	 * Sends one authorised call and returns the reply's body; a reply other than 2xx throws.
	 */
	private static String request(Activity activity, String method, String url, String body, String token)
			throws IOException {
		HttpURLConnection hc = new HttpUtil(activity).getGDataUrlConnection(url);
		try {
			hc.setRequestMethod(method);
			// Every call carries the OAuth token as a bearer credential and asks for API version
			// 2.
			hc.setRequestProperty("Authorization", "Bearer " + token);
			hc.setRequestProperty("GData-Version", "2");
			if (body != null) {
				hc.setDoOutput(true);
				hc.setRequestProperty("Content-Type", "application/atom+xml");
				OutputStream os = hc.getOutputStream();
				os.write(body.getBytes("UTF-8"));
				os.close();
			}
			int rc = hc.getResponseCode();
			// Checked before reading, so an error status becomes an IOException naming the method,
			// url and code.
			if (rc < 200 || rc > 299) {
				throw new IOException(method + " " + url + ": HTTP " + rc);
			}
			InputStream is = hc.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = is.read(buffer)) != -1) {
				reply.write(buffer, 0, n);
			}
			is.close();
			return reply.toString("UTF-8");
		} finally {
			// disconnect runs in finally, so the connection is released even when writing, the
			// status check or reading throws.
			hc.disconnect();
		}
	}
}
