/*
 * Carries the login server's answer as a plain mutable bean: a JSON mapper fills it through the
 * setters and callers read it through the getters, with nothing checked or converted in between.
 * Both times are whole seconds, so they must be multiplied by 1000 before any comparison with a
 * millisecond clock such as System.currentTimeMillis.
 */
package com.selnolin.cloud.auth.generator;

/**
 * The answer of the login server, read with a plain ObjectMapper: its JSON names are those of the
 * getters (code, license, validity, registerDate, otherAccount, userId, token, deviceToken).
 */
public class LoginResponse {

	/** 0 is a refusal; the other codes are handled by ApplicationService. */
	private int code;
	/** The licence mode. */
	private int license;
	/** The end of the licence, in seconds since the epoch. */
	private long validity;
	/** When this computer was registered, in seconds since the epoch. */
	private long registerDate;
	/** The account this computer is registered to, when it is not the one logging in. */
	private String otherAccount;
	/**
	 * The account's id. When the answer leaves it out, no setter is called and it stays 0, the int
	 * default.
	 */
	private int userId;
	/** The token of the sync server. */
	private String token;
	/** The token issued to this computer, null when none is issued. */
	private String deviceToken;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getLicense() {
		return license;
	}

	public void setLicense(int license) {
		this.license = license;
	}

	public long getValidity() {
		return validity;
	}

	/**
	 * Any long is kept as given; a validity of 0 is simply the epoch itself, with no special
	 * meaning here.
	 */
	public void setValidity(long validity) {
		this.validity = validity;
	}

	public long getRegisterDate() {
		return registerDate;
	}

	public void setRegisterDate(long registerDate) {
		this.registerDate = registerDate;
	}

	public String getOtherAccount() {
		return otherAccount;
	}

	public void setOtherAccount(String otherAccount) {
		this.otherAccount = otherAccount;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}
}
