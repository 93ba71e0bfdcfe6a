/*
 * Formats the current device time as text for stored messages and sessions.
 */
package com.brimeza.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeRender {

	public static String getDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
