/*
 * A plain holder of one row's fields with getters and setters, filled by parsers or by hand (as
 * MainActivity does for a search) and read back field by field.
 */
package com.peldedex.android.video.model;

import java.util.Date;

/**
 * One row of a feed or a playlist. Text fields start as "", since MyDatabase binds them as they
 * are and the adapters read them without a null check.
 */
public class Content {
	private String id = "";
	private String title = "";
	private String description = "";
	private String link = "";
	private String other = "";
	private String image = "";
	private String category = "";
	private String attribute1 = "";
	private String attribute2 = "";
	/**
	 * attribute3 defaults to 0 and date to null, unlike the text fields; readers of getDate must
	 * allow null, as YouTubeUtil does when it stores one.
	 */
	private int attribute3;
	private Date date;

	public Content() {
	}

	/**
	 * The parameters follow their own order, not the fields': other and attribute3 come before
	 * attribute1, and link, category and image come near the end, so match arguments by position
	 * with care. Values are stored as given, so a null passed here replaces the "" default.
	 */
	public Content(String id, String title, String description, String other, int attribute3,
			String attribute1, String attribute2, String link, String category, String image, Date date) {
		this.id = id;
		this.title = title;
		this.description = description;
		this.other = other;
		this.attribute3 = attribute3;
		this.attribute1 = attribute1;
		this.attribute2 = attribute2;
		this.link = link;
		this.category = category;
		this.image = image;
		this.date = date;
	}

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getAttribute1() {
		return attribute1;
	}

	public void setAttribute1(String attribute1) {
		this.attribute1 = attribute1;
	}

	public String getAttribute2() {
		return attribute2;
	}

	public void setAttribute2(String attribute2) {
		this.attribute2 = attribute2;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
}
