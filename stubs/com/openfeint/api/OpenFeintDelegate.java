// Stand-in for the OpenFeint sign-in service's callback (no registry serves it).
package com.openfeint.api;

import com.openfeint.api.resource.CurrentUser;

public abstract class OpenFeintDelegate {

	public void userLoggedIn(CurrentUser user) {
	}
}
