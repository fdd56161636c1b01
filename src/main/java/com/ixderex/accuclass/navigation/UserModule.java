/*
 * Builds the user menu section, titled with the logged user's full name, holding the profile, sync
 * and logout actions in that order.
 */
package com.ixderex.accuclass.navigation;

import com.ixderex.accuclass.navigation.base.NavigationAction;
import com.ixderex.accuclass.navigation.base.NavigationModule;
import com.ixderex.accuclass.session.UserSession;

public class UserModule extends NavigationModule<UserModule.UserAction> {

	public UserModule() {
		super(UserSession.getDefault().getLoggedUser().getFullName());
		addAction(new ProfileAction());
		addAction(new SyncAction());
		addAction(new LogoutAction());
	}

	/**
	 * Base type that restricts this module's actions to the user section.
	 */
	public static abstract class UserAction extends NavigationAction {

		public UserAction(int titleResId, int iconResId) {
			super(titleResId, iconResId);
		}
	}
}
