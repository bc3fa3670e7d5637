/*
 * Turns an XML feed, read tag by tag through XmlParser, into a list of Content records, and parses
 * the varied date strings such feeds carry. parse walks the tags and remembers in feed which kind
 * of block it is inside. That block kind picks the rules that copy child-tag text into local
 * fields. When a block tag equal to name opens, the fields gathered so far become one Content and
 * are reset. items is cleared at the start of each parse and is the list getItems returns. close
 * runs when parse ends, whether it ends normally or by exception.
 */
package com.peldedex.android.video.model;

import com.peldedex.android.video.util.CustomInputStream;
import com.peldedex.android.video.util.Log;
import com.peldedex.android.video.util.ResultParser;
import com.peldedex.android.video.util.StringUtil;
import com.peldedex.android.video.util.TimeUtil;
import com.peldedex.android.video.util.XmlParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ModelParser implements ResultParser {

	/**
	 * Only set during parse; close releases it and nulls it, so a second close does nothing.
	 */
	XmlParser xml;
	/**
	 * Name of the last block tag seen, which selects the group of child-tag rules that applies;
	 * the author and media:group rules also switch it to name.
	 */
	private String feed;
	/**
	 * Block tag that separates one record from the next; its value also changes some rules, e.g.
	 * with status the text tag fills description, and link and category are read only when it is
	 * item.
	 */
	private String name;
	/**
	 * Handed unchanged to each XmlParser that parse creates.
	 */
	private boolean doGc;
	private ArrayList<Content> items = null;
	
	public ModelParser(String name, boolean doGc) {
		this.name = name;
		this.doGc = doGc;
		items = new ArrayList<Content>();
		feed="";
	}
	
	public ArrayList<Content> getItems() {
		return items;
	}
	
	/**
	 * Records are emitted one block late: the fields are packaged only when the next tag equal to
	 * name opens. The last record is therefore added after the loop.
	 */
	public void parse(CustomInputStream is) throws IOException, Exception {
		try {
			xml = new XmlParser(is, doGc);
			
			String id = "", title = "", description = "", other = "",
			attribute1 = "", attribute2 = "";
			int attribute3 = 0;
			String image = "", thumb = "", link = "", category = "";
			// Stays null until a date tag parses, and only the first date of a record is kept.
			Date date = null;
			
			items.clear();
			// A return of 0 ends the stream; every other pass handles the one tag named by
			// getName.
			while (xml.parse() != 0){
				String tag = xml.getName();
				if (tag.equals("item")||tag.equals("entry")||tag.equals("status")||tag.equals("content")||tag.equals("user")
							||tag.equals("company")||tag.equals("finance")||tag.equals("SECURITY")||tag.equals("SearchLyricResult")
							||tag.equals("GetLyricResult")||tag.equals("forecast_conditions")||tag.equals("current_conditions")
							||tag.equals("author")||tag.equals("media:group"))
				{
					feed = tag;
					// Other block tags only change feed, and a record boundary is a tag equal to
					// name. The first boundary flushes the empty starting values, which the check
					// below drops.
					if (tag.equals(name)) {
						Content row = new Content();
						row.setID(id);
						row.setTitle( title );
						row.setDescription(description);
						row.setLink(link);
						row.setOther(other);
						row.setImage(image);
						row.setCategory(category);
						row.setDate(date);
						row.setAttribute1(attribute1);
						row.setAttribute2(attribute2);
						// A record with no title, description or image is dropped, but its fields
						// are still reset below.
						if (title.length()>0||description.length()>0||image.length()>0) {
							items.add(row);
						}
						// Clear each item
							id = "";
						title = "";				description = "";	other = "";			attribute3 = 0;
						image = "";				thumb = "";			link = "";			category = "";					
						attribute1 = "";		attribute2 = "";
						date = null;
					}
				}
				// Shared rules for the generic block kinds; user, author and media:group have
				// their own branches further down.
				if ( feed.equals("item") 
						||feed.equals("entry")
						||feed.equals("status")
						||feed.equals("content")
						||feed.equals("company")
						||feed.equals("finance")
						||feed.equals("SECURITY")
						||feed.equals("SearchLyricResult")
						||feed.equals("GetLyricResult")
						||feed.equals("forecast_conditions")
						||feed.equals("current_conditions")
						||feed.equals("current_conditions")) {
					if (tag.equalsIgnoreCase("id")) {
						id = xml.getText();
					}
					// Any tag whose lowercased name contains title matches, so media:title counts
					// as well as title. A later match overwrites an earlier one.
					if (tag.toLowerCase().indexOf("title")>-1 || tag.toLowerCase().equals("ti")) {
						title = StringUtil.decodeEntities(xml.getText());
					}
					// For a status name only the text tag fills description. Otherwise any tag
					// containing description, plus definition, de and yt:description, does so
					// after entity decoding.
					if (name.equals("status") ? tag.equals("text")
							: tag.indexOf("description") > -1 || tag.equalsIgnoreCase("definition") || tag.equals("de")
								||tag.equals("yt:description")) {
						description = StringUtil.decodeEntities(xml.getText());
					} 
					if (name.equals("item") && tag.equals("link")) {
						link = xml.getText();
					} 
					// Comes after the description rule, so content:encoded replaces a plain
					// description already read, and its text is kept without entity decoding.
					if (tag.equals("content:encoded") || tag.equals("c:d")) {
						description = xml.getText();
					} 
					if ((name.equals("item") && tag.equals("category"))||tag.equals("media:category")) {
						category = xml.getText();
					} 
					if (tag.equals("other")||tag.equals("price")||tag.equals("pr")||
							tag.equals("yt:statistics")) {
						other = xml.getText();
						
						//try to get other element as an attribute
						if (other.equals("")) {
							try{
								other =xml.getAttributeValue(tag);
								if (other.lastIndexOf("=") > -1) {
									other = other.substring(other.lastIndexOf("=")+1, other.length());
									other = StringUtil.replace(other, "\"", "");
									other = StringUtil.replace(other, "'","");
								}
							}catch(Exception e){
								
							}	
						}
						if (tag.equals("yt:statistics")) {
							// Strips leading zeros, so "0042" becomes "42". A missing or non-numeric
							// count is left empty, so the record and the rest of the feed are kept.
							try {
								other = String.valueOf(Long.parseLong(other));
							} catch (NumberFormatException e) {
								other = "";
							}
						}
					}
					
					if (tag.equals("yt:playlistId")) {
					}
					if (tag.equals("attribute1")||tag.equals("a1")) {
						attribute1 = xml.getText();
					}
					if (tag.equals("attribute2")||tag.equals("a2")) {
						attribute2 = xml.getText();
					}
					if (tag.equals("image")) {
						image = xml.getText();
					} 
					if (tag.equals("enclosure")) {
						// The raw attribute string is searched for url=. When a double quote is
						// present, the value runs from five characters after url=, skipping the
						// key and its opening quote, up to the next quote.
						thumb = xml.getAttributeValue(tag);
						if (thumb.indexOf("url=") > -1) {
							if (thumb.indexOf("\"") > -1) {
								thumb = thumb.substring(thumb.indexOf("url=")+5);
								thumb = thumb.substring(0, thumb.indexOf("\""));
							} else {
								thumb.substring(4);
							}
						}
					}
					if (tag.equals("artist")) {
						description = xml.getText();
					} 
					if (tag.equals("slug")) {
						link = xml.getText();
					}
					if (tag.equals("source")) {
						// source, landline, address and district each append their text to
						// description on a new line.
						description += "\n" + xml.getText();
					}
					if (tag.equals("georss:point")) {
						// The point is appended to link after '|' with spaces turned to commas,
						// e.g. "45.1 7.6" adds |45.1,7.6.
						link += "|" + StringUtil.replace(xml.getText(), " ", ",");
					}
					
					if (tag.equals("location")) {
					}
					if (tag.equals("landline")) {
						description += "\n" + xml.getText();
					}
					if (tag.equals("address")) {
						description += "\n" + xml.getText();
					}
					if (tag.equals("district")) {
						description += "\n" + xml.getText();
					}
					if (tag.equals("province")) {
					}
					// Latitude opens with '|' and longitude adds ',', so latitude then longitude
					// gives "|lat,lon" at the end of link.
					if (tag.equals("longitude")||tag.equals("lo")) {
						link += "," + xml.getText();
					}
					if (tag.equals("latitude")||tag.equals("la")) {
						link += "|" + xml.getText();
					}
					if (tag.equals("date")||tag.equals("da")||tag.equals("created_at")||tag.equals("pubDate")
							|| tag.equals("dc:date") || tag.equals("published")) {
						String fetchDate = xml.getText();
						// Only the first date tag of a record is used; parseDate returns null
						// rather than throwing on bad input.
						if (date == null) {
							try {
								date = parseDate(fetchDate);
							} catch (Exception e) {
								Log.error(e.toString());
							}
						}
					}
				}
				// screen_name becomes the title, and any title read earlier moves into
				// description.
				if (feed.equals("user")) {
					if (tag.equals("screen_name")) {
						String head = xml.getText();
						if (!title.equals("")) description=title;
						title = head;
					}
					if (tag.equals("description")) {
						xml.getText();
					}
					if (tag.equals("profile_image_url")) {
						String userimage = xml.getText();
						if (thumb.endsWith("")) thumb=userimage;
					}
				}
				// After the author's name tag, feed is switched to name. Later tags of the record
				// then use the generic rules when name is one of those block kinds, but the name
				// tag itself is not read.
				if (feed.equals("author")) {
					if(tag.equals("name")){
						feed=name;
					}
				}
				if(feed.equals("media:group")){
					if (tag.equals("media:title")) {
					}
					if (tag.equals("media:description")) {
						description = xml.getText();
					}
					if (tag.equals("media:credit")) {
						attribute2 = xml.getText();
					}
					// Thumbnails whose attributes contain height='90' are skipped. Otherwise the
					// url= or src= value, quoted with " or ', becomes image. The +5 offset skips
					// the four-character key and the opening quote.
					if (tag.equals("media:thumbnail")){
						thumb = xml.getAttributeValue(tag);
						if (thumb.indexOf("height='90'")==-1 && 
								(thumb.indexOf("url=")>-1 || thumb.indexOf("src=")>-1)) {
							int i1 = 0;
							if (thumb.indexOf("\"") > -1) {
								if (thumb.indexOf("url=") > -1) {
									i1 = thumb.indexOf("url=");
								} else {
									i1 = thumb.indexOf("src=");
								}
								thumb = thumb.substring(i1+5);
								thumb = thumb.substring(0, thumb.indexOf("\""));
							} else if (thumb.indexOf("'") > -1) {
								if (thumb.indexOf("url=") > -1) {
									i1 = thumb.indexOf("url=");
								} else {
									i1 = thumb.indexOf("src=");
								}
								thumb = thumb.substring(i1+5);
								thumb = thumb.substring(0, thumb.indexOf("'"));
							} else {
								thumb.substring(4);
							}
							
							image = thumb;
						}
					}
					
					// Uses the same attribute fallback as yt:statistics, so seconds='215' gives
					// attribute1 215.
					if (tag.equals("yt:duration")) {
						attribute1 = xml.getText();
						if (attribute1.equals("")) {
							try {
								attribute1 = xml.getAttributeValue(tag);
								if (attribute1.lastIndexOf("=") > -1) {
									attribute1 = attribute1.substring(attribute1.lastIndexOf("=")+1, attribute1.length());
									attribute1 = StringUtil.replace(attribute1, "\"", "");
									attribute1 = StringUtil.replace(attribute1, "'","");
								}
							} catch (Exception e) {
								
							}
						}
					}
					// The video id becomes link, and feed goes back to name so the following tags
					// of the entry use the generic rules.
					if (tag.equals("yt:videoid")) {
						link = xml.getText();
						feed = name;
					}
				}
				
				
				
				
				if (feed.equals("media")) {
					if (tag.equals("link")) {
						image = xml.getText();
					}
					if (tag.equals("thumb")) {
						thumb = xml.getText();
					}
				}
				 
				
			}
			// The last record never meets a following boundary tag, so it is built here from what
			// is left. It is kept only for the listed names and only with a non-empty title.
			Content row = new Content(id, title, description, other, attribute3, attribute1, attribute2, link, category, image, date);
			if ((name.equals("item")||name.equals("entry")||name.equals("status")||
					name.equals("content")||name.equals("company")||name.equals("ConceptInfo")
					||name.equals("finance")||name.equals("SECURITY")||name.equals("SearchLyricResult")
					||name.equals("GetLyricResult")||name.equals("forecast_conditions")||name.equals("current_conditions"))
					&& title.length()>0){
				items.add(row);
			}
			
		} finally {
			// Runs even when parsing throws, so the stream is always released.
			close();
		}
	}

	public void close() throws IOException {
		if (xml != null) {
			xml.close();
			xml = null;
		}

	}
	
	
    /**
     * Picks a layout from the string's length and its number of space-separated tokens, fills the
     * date and time fields, and builds the result with getCal. The zone stays GMT+0 unless a zone
     * token is read. Null or empty input gives null, and any parse failure is logged and also
     * gives null.
     */
    public static Date parseDate(String srcDate) {
        Date date = null;
        if (srcDate == null || srcDate.length() == 0) {
            return date;
        }
        try {
            // These defaults fit the six-token layout; the five- and six-token branches set them
            // again before the shared token read below.
            int dayIndex = 2, monthIndex = 1, yearIndex = 5, timeIndex = 3, zoneIndex = 4;
            String[] tokens = StringUtil.split(srcDate, " ");
            int columns = tokens.length;
            String timeZone = "GMT+0";
            int day = 0, month = 0, year = 0,
                hour = 0, minute = 0, second = 0;

            // Short inputs are either M/d/yyyy or a time of day. TimeUtil.today() is read as
            // MM.dd.yy.
            if (srcDate.length() <= 10) {
                if (srcDate.indexOf("/") > -1) {
                    // month/day/year
                    day = Integer.parseInt(srcDate.substring(srcDate.indexOf("/")+1, srcDate.lastIndexOf('/')));
                    month = Integer.parseInt(srcDate.substring(0, srcDate.indexOf("/")));
                    year = Integer.parseInt(srcDate.substring(srcDate.lastIndexOf('/')+1, srcDate.length()));
                    // Two-digit years land in the 2000s, e.g. "7/24/09" gives day 24, month 7,
                    // year 2009.
                    if (year < 100) {
                        year = year + 2000;
                    }
                } else {
                    // Time of day only; the date is taken from today
                    String tod = TimeUtil.today();
                    day = Integer.parseInt(tod.substring(3, 5));
                    month = Integer.parseInt(tod.substring(0, 2));
                    year = 2000 + Integer.parseInt(tod.substring(6, 8));
                    if (srcDate.indexOf(".") > 0) {
                        hour = Integer.parseInt(srcDate.substring(0, srcDate.indexOf(".")));
                    } else {
                        hour = 0;
                    }
                    // An am or pm suffix is dropped. "9.30pm" gives hour 21 and minute 30, "12.05am"
                    // hour 0, and "9.30" hour 9.
                    String suffix = srcDate.endsWith("am") || srcDate.endsWith("pm") ? srcDate.substring(srcDate.length()-2) : "";
                    if (srcDate.indexOf(".") > 0 && srcDate.length() > 2) {
                        minute = Integer.parseInt(srcDate.substring(srcDate.indexOf(".")+1, srcDate.length()-suffix.length()));
                    } else {
                        minute = 0;
                    }
                    if (suffix.length() > 0) {
                        hour = hour % 12 + (suffix.equals("pm") ? 12 : 0);
                    }
                    second = 0;
                }
            } else {
                // Longer strings are split by token count. Three, five or six tokens carry a month
                // name, one or two tokens are numeric, and any other count is rejected.
                if (columns != 1 && columns != 2) {
                    if (columns == 3) {
                        // e.g. Jul 24, 2009
                        String[] months = new String[12];
                        months[0] = "Jan";	months[1] = "Feb";	months[2] = "Mar";	months[3] = "Apr";
                        months[4] = "May";	months[5] = "Jun";	months[6] = "Jul";	months[7] = "Aug";
                        months[8] = "Sep";	months[9] = "Oct";	months[10] = "Nov";	months[11] = "Dec";

                        // The day token ends in a comma, so its last character is dropped. "Jul
                        // 24, 2009" gives day 24, month 7, year 2009 at midnight GMT+0. The month
                        // is matched by prefix, so July also gives 7.
                        day = Integer.parseInt(tokens[1].substring(0, tokens[1].length() - 1));
                        for (int m = 0; m <= 11; m++) {
                            if (tokens[0].startsWith(months[m])) {
                                month = m + 1;
                            }
                        }
                        year = Integer.parseInt(tokens[2]);
                        hour = 0;
                        minute = 0;
                        second = 0;
                    } else if (columns == 5) {
                        // e.g. "07 Nov 2008 12:35:44 +0000", with the fields read in the shared
                        // block below.
                        dayIndex = 0; monthIndex = 1; yearIndex = 2; timeIndex = 3; zoneIndex = 4;
                    } else if (columns == 6) {
                        // e.g. Fri Nov 07 12:35:44 +0000 2008 or Fri, 07 Nov 2008 12:35:44 +0000
                        dayIndex = 2; monthIndex = 1; yearIndex = 5; timeIndex = 3; zoneIndex = 4;
                        // A comma marks a leading weekday such as "Fri,", so each field sits in
                        // the order of the second example.
                        if (srcDate.indexOf(",") > 0) {
                            dayIndex = 1; monthIndex = 2; yearIndex = 3; timeIndex = 4; zoneIndex = 5;
                        }
                    } else {
                        throw new Exception("Invalid date format: " + srcDate);
                    }
                } else if (srcDate.indexOf("/") > -1) {
                    // A slash date with one or two tokens is read as month/day/year, and the time
                    // stays at midnight.
                    day = Integer.parseInt(srcDate.substring(srcDate.indexOf("/")+1, srcDate.lastIndexOf('/')));
                    month = Integer.parseInt(srcDate.substring(0, srcDate.indexOf("/")));
                    year = Integer.parseInt(srcDate.substring(srcDate.lastIndexOf('/')+1, srcDate.length()));
                } else {
                    // yyyy-MM-ddTHH:mm:ss
                    day = Integer.parseInt(srcDate.substring(8, 10));
                    month = Integer.parseInt(srcDate.substring(5, 7));
                    year = Integer.parseInt(srcDate.substring(0, 4));
                    // Fixed character offsets mean anything after the seconds is ignored and the
                    // zone stays GMT+0. For example, 2009-07-24T10:20:30Z gives 10:20:30 GMT.
                    hour = Integer.parseInt(srcDate.substring(11, 13));
                    minute = Integer.parseInt(srcDate.substring(14, 16));
                    second = Integer.parseInt(srcDate.substring(17, 19));
                }

                String[] months = new String[12];
                months[0] = "Jan";	months[1] = "Feb";	months[2] = "Mar";	months[3] = "Apr";
                months[4] = "May";	months[5] = "Jun";	months[6] = "Jul";	months[7] = "Aug";
                months[8] = "Sep";	months[9] = "Oct";	months[10] = "Nov";	months[11] = "Dec";

                // Only the five- and six-token layouts reach this. The month name must match
                // exactly here, and the time token needs three colon-separated parts because all
                // three are parsed.
                if (tokens.length > 4) {
                    day = Integer.parseInt(tokens[dayIndex]);
                    String monthName = tokens[monthIndex];
                    for (int m = 0; m <= 11; m++) {
                        if (monthName.equals(months[m])) {
                            month = m + 1;
                        }
                    }
                    year = Integer.parseInt(tokens[yearIndex]);
                    String[] clock = StringUtil.split(tokens[timeIndex], ":");
                    hour = Integer.parseInt(clock[0]);
                    minute = Integer.parseInt(clock[1]);
                    second = Integer.parseInt(clock[2]);
                    // TimeZone.getTimeZone returns GMT for any ID it does not recognise, so a numeric
                    // offset such as -0500 is read as GMT-0500.
                    timeZone = tokens[zoneIndex];
                    if (timeZone.startsWith("+") || timeZone.startsWith("-")) {
                        timeZone = "GMT" + timeZone;
                    }
                }
                // Turns two-digit years from the token layouts into 2000s years, e.g. 08 becomes
                // 2008.
                if (year < 100) {
                    year = year + 2000;
                }
            }
            date = getCal(day, month, year, hour,
                    minute, second, timeZone);

        } catch (Exception e) {
         	Log.error("parseRssDate: " + srcDate + ","+e.toString());
         	date = null;
        } catch (Throwable e) {
        }
        
        return date;
    }

    /**
     * Builds a date from its fields in the given time zone; month is 1-based.
     */
    public static  Date getCal(int day,int month,int year,int hour,int minute,int second,String timeZone) throws Exception{
    	// Fields are set in the requested zone, so equal clock fields with +0000 and -0500 give
    	// instants five hours apart. month-1 converts to Calendar's zero-based month.
    	Calendar cal = Calendar.getInstance();
    	cal.setTimeZone(TimeZone.getTimeZone(timeZone));
    	cal.set(Calendar.DAY_OF_MONTH, day);
    	cal.set(Calendar.MONTH, month-1);
    	cal.set(Calendar.YEAR, year);
    	cal.set(Calendar.HOUR_OF_DAY, hour);
    	cal.set(Calendar.MINUTE, minute);
    	cal.set(Calendar.SECOND, second);
    	// getInstance starts from the current moment; without this line its milliseconds would
    	// carry into the result, so two parses of one string could differ.
    	cal.set(Calendar.MILLISECOND, 0);
    	return cal.getTime();
	}
	
}
