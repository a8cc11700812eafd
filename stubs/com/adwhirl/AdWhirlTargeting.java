/* Stand-in for the AdWhirl ad SDK's targeting settings: it keeps what it is given. */
package com.adwhirl;

public class AdWhirlTargeting {
	public static String keywords;
	public static boolean testMode;

	public static void setKeywords(String k) {
		keywords = k;
	}

	public static void setTestMode(boolean t) {
		testMode = t;
	}
}
