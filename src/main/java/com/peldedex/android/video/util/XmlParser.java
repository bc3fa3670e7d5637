/*
 * Reads the whole stream into one UTF-8 string, then walks it with a cursor. parse skips comments,
 * CDATA, declarations and end tags to stop at each start tag in document order, children included,
 * and getText reads from just after that tag; the tag's name, attributes and text are valid only
 * until the next parse, and close discards the document.
 */
package com.peldedex.android.video.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A small pull parser over the whole document. parse() moves to the next start tag; the name,
 * the attribute string and the text are given as written, so "media:group" keeps its prefix and
 * url='a.jpg' keeps its quotes. Text is not entity-decoded, except that CDATA is taken as it is.
 */
public class XmlParser {
	private String xml;
	private int pos = 0;
	private boolean doGc;

	private String name = "";
	private String attributes = "";
	private String text;
	private boolean empty;
	private int contentStart;

	public XmlParser(CustomInputStream is, boolean doGc) throws IOException, Exception {
		this.doGc = doGc;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int ch;
		// Collected byte by byte and decoded once at the end, so multi-byte UTF-8 characters are
		// never split.
		while ((ch = is.read()) != -1) {
			bytes.write(ch);
		}
		xml = bytes.toString("UTF-8");
	}

	/**
	 * Moves to the next start tag and returns 1, or 0 when there is none left.
	 */
	public int parse() {
		while (true) {
			int open = xml.indexOf('<', pos);
			if (open == -1 || open + 1 >= xml.length()) {
				pos = xml.length();
				return 0;
			}
			char next = xml.charAt(open + 1);
			// Checked before the general "<!" case because a comment or CDATA body can contain
			// ">", which would otherwise end the skip early.
			if (xml.startsWith("<!--", open)) {
				pos = skipPast(open, "-->");
			} else if (xml.startsWith("<![CDATA[", open)) {
				pos = skipPast(open, "]]>");
			} else if (next == '?' || next == '!' || next == '/') {
				pos = skipPast(open, ">");
			} else {
				int close = xml.indexOf('>', open);
				if (close == -1) {
					pos = xml.length();
					return 0;
				}
				String tag = xml.substring(open + 1, close).trim();
				// A self-closing tag such as <media:thumbnail url='a.jpg'/> gives name
				// "media:thumbnail", attributes "url='a.jpg'" and empty set, so getText returns
				// "".
				empty = tag.endsWith("/");
				if (empty) {
					tag = tag.substring(0, tag.length() - 1).trim();
				}
				int space = 0;
				while (space < tag.length() && !Character.isWhitespace(tag.charAt(space))) {
					space++;
				}
				name = tag.substring(0, space);
				attributes = tag.substring(space).trim();
				text = null;
				contentStart = close + 1;
				// The cursor moves to just after the start tag, not past the element, so the next
				// parse returns its first child.
				pos = contentStart;
				return 1;
			}
		}
	}

	private int skipPast(int from, String end) {
		int index = xml.indexOf(end, from);
		// An unterminated construct skips to the end, so the following parse returns 0.
		return index == -1 ? xml.length() : index + end.length();
	}

	public String getName() {
		return name;
	}

	public String getAttributeValue(String tag) {
		return attributes;
	}

	/**
	 * The text before the element's first child or end tag, trimmed; "" for an empty element.
	 */
	public String getText() {
		if (text == null) {
			StringBuffer buff = new StringBuffer();
			int i = contentStart;
			while (!empty && i < xml.length()) {
				if (xml.startsWith("<![CDATA[", i)) {
					int end = skipPast(i, "]]>");
					// Nine is the length of "<![CDATA[" and three that of "]]>"; the max keeps the
					// end from falling before the start when the CDATA is unterminated.
					buff.append(xml.substring(i + 9, Math.max(i + 9, end - 3)));
					i = end;
				} else if (xml.charAt(i) == '<') {
					break;
				} else {
					buff.append(xml.charAt(i++));
				}
			}
			text = buff.toString().trim();
		}
		return text;
	}

	public void close() {
		// After close, parse finds no tag and returns 0.
		xml = "";
		pos = 0;
		if (doGc) {
			System.gc();
		}
	}
}
