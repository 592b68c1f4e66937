/*
 * Shared constants of the application: a version label prefix, three base locations, server page
 * paths, the names of user info fields and integer mode codes. The page paths carry no host and
 * start with '/'.
 */
package com.selnolin.x3.application.common;

public interface ApplicationVariables {
	
	/** Version : */
	static final String VERSION_NAME = "SELNOLIN - V";
	
	/** Repository path : */
	static final String REPO_PATH =  "https://files.example/repo/";
	
	/** Update server link path : */
	static final String UPDATE_PATH = "https://files.example/update/";
	
	/** Security repository path : */
	static final String SECURITY_PATH = "https://files.example/security/";
	
	/** Server page paths : */
	static final String LOGIN_URL = "/common-login-token-test.php";
	static final String LOGOUT_URL = "/common-logout.php";
	static final String LICENSE_URL = "/common-license.php";
	static final String VALIDITY_URL = "/common-validity.php";
	static final String REGISTER_COMPUTER_URL = "/common-register-computer-token.php";
	static final String AUTHCODE_URL = "/common-authcode-test.php";
	static final String AUTOLOGIN_URL = "/autologin-test.php";
	
	/** User info flags : */
	static enum UserInfoCriteria { sid, type, seats, specialty, variant, limit, currency };
	
	/** Software modes : */
	static final int MODE_UNKNOWN = 0;
	static final int MODE_TRIAL_VALID = 1;
	static final int MODE_FREEROLL = 2;
	static final int MODE_LOW_GAMES = 3;
	static final int MODE_MIDDLE_GAMES = 4;
	static final int MODE_HIGH_GAMES = 5;
	static final int MODE_MICRO_GAMES = 6;
	
	/**
	 * The mode codes are plain ints rather than an enum. MODE_TITAN sits apart at 10, and
	 * OPEN_CHIPS_LICENCE has the same value 5 as MODE_HIGH_GAMES, so the two cannot be told apart
	 * by value alone.
	 */
	static final int MODE_TITAN = 10;
	static final int OPEN_CHIPS_LICENCE = 5;
}
