/* Stand-in for OpenFeint's dashboard: there is no dashboard to show, so it logs that it was asked to open. */
package com.openfeint.api.ui;

import android.util.Log;

public class Dashboard {
	public static void open() {
		Log.i("OpenFeint", "Dashboard.open: no OpenFeint dashboard in this build");
	}
}
