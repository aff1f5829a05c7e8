package com.fenrezo.vibrationsanalysis.lib;

/**
 * Time-domain statistics of a packet. Variance, skewness and kurtosis are population moments:
 * m2, m3 / m2^1.5 and m4 / m2^2, where mk is the mean of the k-th power of the deviations.
 */
public class SignalProcessing {
	
	public static double min(double[] data) {
		double result = data[0];
		for (double value : data)
			result = Math.min(result, value);
		return result;
	}
	
	public static double max(double[] data) {
		double result = data[0];
		for (double value : data)
			result = Math.max(result, value);
		return result;
	}
	
	public static double avg(double[] data) {
		double sum = 0;
		for (double value : data)
			sum += value;
		return sum / data.length;
	}
	
	public static double rms(double[] data) {
		double sum = 0;
		for (double value : data)
			sum += value * value;
		return Math.sqrt(sum / data.length);
	}
	
	public static double variance(double[] data) {
		return centralMoment(data, 2);
	}
	
	// A constant packet has m2 = 0, so skewness and kurtosis are NaN; Algebra.round shows 0.0.
	public static double skewness(double[] data) {
		return centralMoment(data, 3) / Math.pow(centralMoment(data, 2), 1.5);
	}
	
	public static double kurtosis(double[] data) {
		return centralMoment(data, 4) / Math.pow(centralMoment(data, 2), 2);
	}
	
	private static double centralMoment(double[] data, int order) {
		double mean = avg(data);
		double sum = 0;
		for (double value : data)
			sum += Math.pow(value - mean, order);
		return sum / data.length;
	}
	
}
