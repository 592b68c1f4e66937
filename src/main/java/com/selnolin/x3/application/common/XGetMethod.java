/*
 * Builds one set of request parameters in two forms: appended to the uri as a query string, and
 * alone in a body. getUrl keeps the bare constructor argument.
 */
package com.selnolin.x3.application.common;

import com.selnolin.x3.server.utils.SelnolinUtils;

import java.net.URLEncoder;

/**
 * XGetMethod.java (Selnolin)
 * 
 * @note Builds the query string of a request, parameter by parameter.
 *
 */
public class XGetMethod {
	
	String uri;
	private final String url;

	private final StringBuilder body = new StringBuilder();

	public XGetMethod(String uri){
		
		this.uri = uri;
		this.url = uri;
	}

	public void addParameter(String name, Object value) {

		// '?' is added only once, and each pair leaves a trailing '&': "/a" with x=1 then y=2
		// gives "/a?x=1&y=2&", while the body gives "x=1&y=2".
		if (!uri.contains("?"))
			uri += "?";

		try {

			String encoded = URLEncoder.encode(value.toString(), "UTF-8");

			uri += name + "=" + encoded + "&";

			if (body.length() > 0)
				body.append("&");

			body.append(name).append("=").append(encoded);

		} catch ( Exception e ){
			
			// When encoding fails, the exception is logged and the pair is added to neither form.
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	public String getUri() {
		return uri;
	}

	/**
	 * The path without any query string. addParameter appends the parameters to
	 * uri, so this returns the constructor argument unchanged and tells them
	 * apart.
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * The same parameters alone, URL-encoded and joined with '&'
	 * (application/x-www-form-urlencoded).
	 */
	public String getBody() {
		return body.toString();
	}
}
