/*
 * A callback with a single method that receives a text reason for the failure.
 */
package com.selnolin.x3.application;

/**
 * Told when the login page cannot be shown.
 */
public interface ILoginBrowserListener {

	void onFailure(String reason);
}
