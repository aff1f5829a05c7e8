package com.fenrezo.vibrationsanalysis.lib;

public class StringProcessing {
	
	/**
	 * Returns the parsed int, or 0 for empty or non-numeric text, e.g. "3" gives 3 and "abc" 0.
	 */
	public static int intOrZero(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	
	/**
	 * "true" gives true and "false" gives false; any other text gives defaultValue.
	 */
	public static boolean getBoolean(String text, boolean defaultValue) {
		if (text.equals("true"))
			return true;
		if (text.equals("false"))
			return false;
		return defaultValue;
	}
	
	/**
	 * Counts the zeros right after the decimal point, e.g. "0.0025" gives 2 and "12.5" gives 0.
	 */
	public static int countZerosToRight(String number) {
		int count = 0;
		int i = number.indexOf('.') + 1;
		if (i == 0)
			return 0;
		while (i < number.length() && number.charAt(i) == '0') {
			count++;
			i++;
		}
		return count;
	}
	
	/**
	 * Returns the index of the longest string, the first one on a tie.
	 */
	public static int longestStringIndex(String[] strings) {
		int index = 0;
		for (int i = 1; i < strings.length; i++) {
			if (strings[i].length() > strings[index].length())
				index = i;
		}
		return index;
	}
	
}
