/*
 * Carries what the login flow knows about one user: the email address and the server's check
 * response, fixed at creation, plus college, domain and password, which are mutable.
 */
package com.ixderex.accuclass.login;

import com.ixderex.accuclass.services.CheckReadyToLogin;
import com.ixderex.accuclass.services.entities.College;

public class LoginData {
	public final String code;
	public final String email;
	public final CheckReadyToLogin.CheckReadyToLoginResponse extras;

	public College college;
	public String domain;
	public String password;

	/**
	 * Private, so throughEmail is the only way to build one from outside; code stays null on that
	 * path.
	 */
	private LoginData(String code, String email, CheckReadyToLogin.CheckReadyToLoginResponse extras) {
		this.code = code;
		this.email = email;
		this.extras = extras;
	}

	/**
	 * college, domain and password start null here; later steps must set them before anything
	 * reads them.
	 */
	public static LoginData throughEmail(String email, CheckReadyToLogin.CheckReadyToLoginResponse extras) {
		return new LoginData(null, email, extras);
	}
}
