/*
 * Helpers for naming output files: a search for the first unused numbered path and a formatted
 * string of the current local time.
 */
package com.fenrezo.vibrationsanalysis.lib;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DirectoryHandler {
	
	/**
	 * Tries start, start+1 and so on; with file0.csv and file1.csv present and start 0, it returns
	 * 2.
	 */
	public static int getNextFileNumber(String strBeforeNum, String strAfterNum, int start) { // example: /sdcard/file0.csv
		File file;
		int i = start;
		boolean found = true;
		
		while(found) {
			file = new File(strBeforeNum + i + strAfterNum);
			
			if(!file.exists())
				found = false;
			else
				i++;
		}
		
		return i;
	}
	
	public static String getTimeStamp() {
		DateFormat df = new SimpleDateFormat("yy.MM.dd - HH:mm:ss");
		return df.format(Calendar.getInstance().getTime());
	}
	
}
