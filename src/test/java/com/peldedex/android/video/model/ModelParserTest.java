/*
 * Checks ModelParser against small XML feeds built in memory and against date strings, and checks
 * WidgetParser.getAttribute against pipe-separated lines. Each feed is wrapped in a
 * CustomInputStream and passed to parse, and the Content list is then read from getItems. The
 * constructor's first argument is the item element's name: "entry" for the feed and "finance" for
 * the quote records. Dates are compared as whole seconds computed in GMT, so the machine's own
 * time zone does not change the expected values.
 */
package com.peldedex.android.video.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.peldedex.android.video.util.CustomInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ModelParserTest {

	/**
	 * Builds one feed entry from an id, title, duration and view count. The values are inserted
	 * unescaped, so callers pass text that is already escaped or wrapped in CDATA. The two
	 * thumbnails let the test check which one becomes the image.
	 */
	private static String entry(String id, String title, String seconds, String views) {
		return "<entry><id>tag:youtube.com,2008:video:" + id + "</id><published>2013-05-01T10:00:00.000Z</published>"
				+ "<title>" + title + "</title>"
				+ "<media:group><media:category label='Music'>Music</media:category>"
				+ "<media:credit role='uploader'>someone</media:credit>"
				+ "<media:description type='plain'>About " + id + "</media:description>"
				+ "<media:thumbnail url='http://i.ytimg.com/vi/" + id + "/default.jpg' height='90' width='120'/>"
				+ "<media:thumbnail url='http://i.ytimg.com/vi/" + id + "/mqdefault.jpg' height='180' width='320'/>"
				+ "<yt:duration seconds='" + seconds + "'/><yt:videoid>" + id + "</yt:videoid></media:group>"
				+ "<yt:statistics favoriteCount='5' viewCount='" + views + "'/></entry>";
	}

	/**
	 * Months are 1-based here and shifted to Calendar's 0-based month. clear() drops the
	 * milliseconds and other fields left over from getInstance, so the division gives exact whole
	 * seconds.
	 */
	private static long utc(int year, int month, int day, int hour, int minute, int second) {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		cal.clear();
		cal.set(year, month - 1, day, hour, minute, second);
		return cal.getTimeInMillis() / 1000;
	}

	/**
	 * Truncates to seconds the same way utc does, so the two values can be compared directly.
	 */
	private static long seconds(String date) {
		return ModelParser.parseDate(date).getTime() / 1000;
	}

	@Test
	public void readsEveryVideoOfAGDataFeed() throws Exception {
		String feed = "<?xml version='1.0' encoding='UTF-8'?><feed xmlns='http://www.w3.org/2005/Atom'"
				+ " xmlns:media='http://search.yahoo.com/mrss/' xmlns:yt='http://gdata.youtube.com/schemas/2007'>"
				+ "<title>Most Popular</title>" + entry("abc", "Tom &amp; Jerry", "215", "0001234")
				+ entry("def", "<![CDATA[Second <one>]]>", "3725", "7") + entry("ghi", "Unwatched", "60", "") + "</feed>";
		ModelParser parser = new ModelParser("entry", false);
		parser.parse(new CustomInputStream(new ByteArrayInputStream(feed.getBytes("UTF-8"))));
		List<Content> videos = parser.getItems();

		assertEquals(3, videos.size());
		Content first = videos.get(0);
		// The whole id text becomes the ID, while the link comes from the short videoid element.
		assertEquals("tag:youtube.com,2008:video:abc", first.getID());
		// The &amp; entity must come out decoded.
		assertEquals("Tom & Jerry", first.getTitle());
		assertEquals("abc", first.getLink());
		assertEquals("About abc", first.getDescription());
		assertEquals("someone", first.getAttribute2());
		// Of the two thumbnails, the second and larger one is expected as the image.
		assertEquals("http://i.ytimg.com/vi/abc/mqdefault.jpg", first.getImage());
		assertEquals("215", first.getAttribute1());
		// The view count goes to other with its leading zeros dropped, so 0001234 gives 1234.
		assertEquals("1234", first.getOther());
		assertEquals(utc(2013, 5, 1, 10, 0, 0), first.getDate().getTime() / 1000);
		// CDATA text comes through as written, angle brackets included.
		assertEquals("Second <one>", videos.get(1).getTitle());
		assertEquals("3725", videos.get(1).getAttribute1());
		// An empty viewCount stays an empty string, not 0 or null.
		assertEquals("", videos.get(2).getOther());
	}

	@Test
	public void otherRecordsKeepTheLastOneAndItsLatitude() throws Exception {
		ModelParser parser = new ModelParser("finance", false);
		String quotes = "<r><finance><title>A</title><la>45.1</la></finance><finance><title>B</title></finance></r>";
		parser.parse(new CustomInputStream(new ByteArrayInputStream(quotes.getBytes("UTF-8"))));
		assertEquals(2, parser.getItems().size());
		// Only the first record has an la element, and its link is expected to be a pipe followed
		// by that value.
		assertEquals("|45.1", parser.getItems().get(0).getLink());
	}

	@Test
	public void parseDateReadsTheFormsItNamesAndNullOtherwise() {
		assertEquals(utc(2013, 5, 1, 10, 0, 0), seconds("2013-05-01T10:00:00.000Z"));
		assertEquals(utc(2008, 11, 7, 12, 35, 44), seconds("07 Nov 2008 12:35:44 +0000"));
		assertEquals(utc(2008, 11, 7, 12, 35, 44), seconds("Fri Nov 07 12:35:44 +0000 2008"));
		assertEquals(utc(2008, 11, 7, 12, 35, 44), seconds("Fri, 07 Nov 2008 12:35:44 +0000"));
		assertEquals(utc(2008, 11, 7, 12, 35, 44), seconds("Fri, 07 Nov 08 12:35:44 +0000"));
		// -0500 is five hours behind GMT, so 12:35:44 there is 17:35:44 in GMT.
		assertEquals(utc(2008, 11, 7, 17, 35, 44), seconds("Fri, 07 Nov 2008 12:35:44 -0500"));

		// Forms without a zone are checked only by calendar fields, not by an exact instant.
		Calendar july = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		july.setTime(ModelParser.parseDate("Jul 24, 2009"));
		assertEquals(24, july.get(Calendar.DAY_OF_MONTH));
		assertEquals(Calendar.JULY, july.get(Calendar.MONTH));
		assertEquals(2009, july.get(Calendar.YEAR));
		Calendar may = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		// Slash forms are read month first, so 5/1 gives month MAY and day 1.
		may.setTime(ModelParser.parseDate("5/1/2013"));
		assertEquals(1, may.get(Calendar.DAY_OF_MONTH));
		assertEquals(Calendar.MAY, may.get(Calendar.MONTH));

		// A bare time is expected on today's date. A pm suffix adds twelve hours (9.30pm gives
		// hour 21), and with no suffix the hour stays as written.
		Calendar now = Calendar.getInstance();
		Calendar evening = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		evening.setTime(ModelParser.parseDate("9.30pm"));
		assertEquals(now.get(Calendar.YEAR), evening.get(Calendar.YEAR));
		assertEquals(now.get(Calendar.DAY_OF_YEAR), evening.get(Calendar.DAY_OF_YEAR));
		assertEquals(21, evening.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, evening.get(Calendar.MINUTE));
		evening.setTime(ModelParser.parseDate("9.30"));
		assertEquals(9, evening.get(Calendar.HOUR_OF_DAY));

		// Null, empty and unparsable text all give null rather than an exception.
		assertNull(ModelParser.parseDate(null));
		assertNull(ModelParser.parseDate(""));
		assertNull(ModelParser.parseDate("not a date at all"));
		assertNull(ModelParser.parseDate("2013-xx-01T10:00:00"));
	}

	@Test
	public void widgetAttributeIsTheTextAfterTheMatchingId() {
		// Lines have the form id|value. A line with no pipe, or an id that never appears, gives an
		// empty string.
		String data = "name|Video\ncount|25\n\nempty";
		assertEquals("25", WidgetParser.getAttribute("count", data));
		assertEquals("Video", WidgetParser.getAttribute("name", data));
		assertEquals("", WidgetParser.getAttribute("empty", data));
		assertEquals("", WidgetParser.getAttribute("missing", data));
	}
}
