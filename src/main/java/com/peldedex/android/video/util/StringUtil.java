package com.peldedex.android.video.util;

import java.util.ArrayList;

/**
 * Static text helpers for feed data: literal substring replace and split with no regular
 * expressions, decoding of the few named entities feeds use plus numeric ones, and stripping of
 * tags.
 */
public class StringUtil {

	/**
	 * Replaces every occurrence of find in text. An empty find leaves text as it is.
	 */
	public static String replace(String text, String find, String replacement) {
		if (text == null || find == null || find.length() == 0) {
			return text;
		}
		StringBuffer result = new StringBuffer();
		int start = 0;
		int index;
		// The search resumes after each match, so a replacement that contains find is not
		// rescanned: replace("a", "a", "aa") gives "aa".
		while ((index = text.indexOf(find, start)) > -1) {
			result.append(text.substring(start, index)).append(replacement);
			start = index + find.length();
		}
		result.append(text.substring(start));
		return result.toString();
	}

	/**
	 * Splits on every occurrence of separator; empty pieces between two separators are kept.
	 */
	public static String[] split(String text, String separator) {
		ArrayList<String> pieces = new ArrayList<String>();
		int start = 0;
		int index;
		// Example: split("a,,b,", ",") gives "a", "", "b" and "", since a trailing separator
		// leaves an empty last piece.
		while ((index = text.indexOf(separator, start)) > -1) {
			pieces.add(text.substring(start, index));
			start = index + separator.length();
		}
		pieces.add(text.substring(start));
		return pieces.toArray(new String[pieces.size()]);
	}

	/**
	 * Decodes the named entities HTML feeds use and numeric ones such as &#39; or &#x27;. An
	 * unknown entity is left as written.
	 */
	public static String decodeEntities(String text) {
		if (text == null || text.indexOf('&') == -1) {
			return text;
		}
		StringBuffer result = new StringBuffer();
		int i = 0;
		while (i < text.length()) {
			char ch = text.charAt(i);
			// An ampersand with no later semicolon is copied as a plain character.
			int end = ch == '&' ? text.indexOf(';', i) : -1;
			// Everything between & and the next semicolon is tried as a name, so "a & b; c" tries
			// " b", gets null and keeps the & as text.
			String decoded = end > i ? entity(text.substring(i + 1, end)) : null;
			if (decoded != null) {
				result.append(decoded);
				i = end + 1;
			} else {
				result.append(ch);
				i++;
			}
		}
		return result.toString();
	}

	private static String entity(String name) {
		try {
			if (name.startsWith("#x") || name.startsWith("#X")) {
				// Hex form: "&#x41;" parses 41 in base 16 and gives "A"; "&#x;" throws
				// NumberFormatException and stays as written.
				return String.valueOf((char) Integer.parseInt(name.substring(2), 16));
			}
			if (name.startsWith("#")) {
				return String.valueOf((char) Integer.parseInt(name.substring(1)));
			}
		} catch (NumberFormatException e) {
			return null;
		}
		if (name.equals("amp")) return "&";
		if (name.equals("quot")) return "\"";
		if (name.equals("apos")) return "'";
		if (name.equals("lt")) return "<";
		if (name.equals("gt")) return ">";
		// nbsp becomes an ordinary space, not a no-break space.
		if (name.equals("nbsp")) return " ";
		return null;
	}

	/**
	 * Drops every tag, so "<b>Hi</b> there" gives "Hi there". Null gives "".
	 */
	public static String removeHtml(String text) {
		if (text == null) {
			return "";
		}
		return text.replaceAll("<[^>]*>", "");
	}
}
