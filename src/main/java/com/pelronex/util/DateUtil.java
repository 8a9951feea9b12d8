package com.pelronex.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A message date as the lists show it: the time for today, "昨天" for yesterday, else the day.
 */
@SuppressLint("SimpleDateFormat")
public class DateUtil {

	public static String checkDate(Date date) {
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		Calendar today = Calendar.getInstance();
		if (sameDay(day, today)) {
			return new SimpleDateFormat("HH:mm").format(date);
		}
		today.add(Calendar.DAY_OF_YEAR, -1);
		if (sameDay(day, today)) {
			return "昨天";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
