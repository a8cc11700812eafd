/* Stand-in for the AdWhirl ad SDK's network adapter settings: it keeps what it is given and shows no ad. */
package com.adwhirl.adapters;

public class AdWhirlAdapter {
	public static String googleAdSenseAppName, googleAdSenseChannel, googleAdSenseCompanyName, googleAdSenseExpandDirection;

	public static void setGoogleAdSenseAppName(String s) {
		googleAdSenseAppName = s;
	}

	public static void setGoogleAdSenseChannel(String s) {
		googleAdSenseChannel = s;
	}

	public static void setGoogleAdSenseCompanyName(String s) {
		googleAdSenseCompanyName = s;
	}

	public static void setGoogleAdSenseExpandDirection(String s) {
		googleAdSenseExpandDirection = s;
	}
}
