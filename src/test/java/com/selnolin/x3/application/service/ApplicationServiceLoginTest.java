/*
 * Overrides postDocument in an anonymous ApplicationService, so requestCloudLogin reads a fixed
 * text instead of a server's reply. The test checks every field of an accepted answer, and that
 * both a refusal and a non-JSON text give null. A BeforeAll gives the logger an install folder
 * when no other test has set one.
 */
package com.selnolin.x3.application.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.selnolin.cloud.auth.generator.LoginResponse;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The login server's answer, a JSON contract, as ApplicationService reads it.
 */
class ApplicationServiceLoginTest {

	@BeforeAll
	static void logs(@TempDir File folder) {
		// The logger needs an install folder; one set up by another test is kept.
		if (SelnolinUtils.getInstallFolder().isEmpty()) {
			boolean all = SelnolinUtils.initAllSystem;
			SelnolinUtils.initAllSystem = false;
			SelnolinUtils.setInstallFolder(folder.getPath());
			SelnolinUtils.initOutputs();
			SelnolinUtils.initAllSystem = all;
		}
	}

	/** The service with the login server's answer in place of the server. */
	private static ApplicationService answering(String answer) {
		// Only postDocument is overridden; every other method keeps ApplicationService's own code,
		// so the answer is parsed as in the program.
		return new ApplicationService() {
			@Override
			public String postDocument(String url, String body) {
				return answer;
			}
		};
	}

	@Test
	void cloudLoginReadsTheAnswerAndNeedsItsToken() {
		LoginResponse response = answering("{\"code\":1,\"license\":3,\"validity\":1767225600,\"registerDate\":1700000000,"
				+ "\"otherAccount\":\"other\",\"userId\":42,\"token\":\"sync-token\",\"deviceToken\":\"device-token\"}")
				.requestCloudLogin("pseudo", "password");
		assertEquals(1, response.getCode());
		assertEquals(3, response.getLicense());
		assertEquals(1767225600L, response.getValidity());
		assertEquals(1700000000L, response.getRegisterDate());
		assertEquals("other", response.getOtherAccount());
		assertEquals(42, response.getUserId());
		assertEquals("sync-token", response.getToken());
		assertEquals("device-token", response.getDeviceToken());

		// A refusal carries no token, and an unreadable answer is no answer.
		assertNull(answering("{\"code\":0,\"license\":0,\"validity\":0,\"registerDate\":0,\"otherAccount\":null,"
				+ "\"userId\":0,\"token\":null,\"deviceToken\":null}").requestCloudLogin("pseudo", "password"));
		assertNull(answering("<html>busy</html>").requestCloudLogin("pseudo", "password"));
	}
}
