package com.fenrezo.vibrationsanalysis.lib;

public class Algebra {
	
	public static double round(double num, int decimalPlaces) {
		// Example: 2 places gives a factor of 100, so 1.23456 becomes 1.23.
		int factor = (int) Math.pow(10, decimalPlaces);
		return (double) Math.round(factor * num) / factor;
	}
	
}
