// Stand-in for the OpenFeint social gaming sign-in service (gone, no registry serves it): keeps
// the settings and delegate it is initialised with; nobody is signed in.
package com.openfeint.api;

import android.content.Context;

public class OpenFeint {

	public static OpenFeintSettings settings;
	public static OpenFeintDelegate delegate;

	public static void initialize(Context context, OpenFeintSettings settings, OpenFeintDelegate delegate) {
		OpenFeint.settings = settings;
		OpenFeint.delegate = delegate;
	}
}
