/*
 * Orders maps by their "date" entry so that a sort puts the newest first.
 */
package com.pelronex.tasks;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

class ComparatorDate implements Comparator{

	@SuppressLint("SimpleDateFormat")
	@Override
	public int compare(Object object1, Object object2) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date1 = null;
        Date date2 = null;
        try {
            // Only the text before the last double space is parsed, in yyyy-MM-dd HH:mm:ss form,
            // and anything after it is ignored.
            date1 = df.parse(((HashMap<String, String>) object1).get("date").substring(0,((HashMap<String, String>) object1).get("date").lastIndexOf("  ")));
            date2 = df.parse(((HashMap<String, String>) object2).get("date").substring(0,((HashMap<String, String>) object2).get("date").lastIndexOf("  ")));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Returning -1 when the first date is later gives descending order; equal times give 0.
        if(date1.after(date2)){
            return -1;
        }else if(date2.after(date1)){
            return 1;
        }else{
            return 0;
        }
	}
}
