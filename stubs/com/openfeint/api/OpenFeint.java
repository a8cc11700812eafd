/* Stand-in for the OpenFeint sign-in service, which can't be had: login() only marks the user logged in. */
package com.openfeint.api;

public class OpenFeint {
	private static boolean loggedIn;

	public static boolean isUserLoggedIn() {
		return loggedIn;
	}

	public static void login() {
		loggedIn = true;
	}
}
