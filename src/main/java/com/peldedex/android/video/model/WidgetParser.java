/*
 * Looks up a value in text whose lines are id|value records, returning the second field of the
 * first record whose first field equals id. It returns an empty string when nothing matches or on
 * error.
 */
package com.peldedex.android.video.model;

import java.util.StringTokenizer;

public class WidgetParser {
	public static String getAttribute(String id, CharSequence data){
		try{
			StringTokenizer item = new StringTokenizer(data.toString(),"\n\n");
			StringTokenizer detail;
			while(item.hasMoreElements()){
				detail = new StringTokenizer(item.nextToken(),"|");
				String d = detail.nextToken();
				if(d.equals(id) && detail.hasMoreElements()){	
					return detail.nextToken();
				}
				detail = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return "";
	}
}
