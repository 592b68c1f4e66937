/*
 * Round-trips SyncMessage through a plain Jackson ObjectMapper. A request written to JSON keeps
 * its id, action and data fields, and each new message gets its own id. A reply read back carries
 * the request's id, and its data is a JSON string that a second read turns into SyncOutput.
 */
package com.selnolin.x3.server.cloud.sync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.selnolin.x3.server.cloud.sync.common.SyncOutput;

import org.junit.jupiter.api.Test;

/**
 * The messages of the sync WebSocket, written and read with the plain ObjectMapper SyncClient and
 * SyncService use.
 */
class SyncMessageTest {

	private final ObjectMapper mapper = new ObjectMapper();

	@Test
	void aReplyIsMatchedByTheIdOfItsRequestAndCarriesTheUrls() throws Exception {
		SyncMessage request = new SyncMessage("sync/folder", "https://upload.example/folder");
		JsonNode sent = mapper.readTree(mapper.writeValueAsString(request));
		assertEquals(request.getId(), sent.get("id").asText());
		assertEquals("sync/folder", sent.get("action").asText());
		assertEquals("https://upload.example/folder", sent.get("data").asText());
		// A second message with the same action gets a different id, so only the id ties a reply
		// to its request.
		assertNotEquals(request.getId(), new SyncMessage("sync/folder").getId());

		// The server answers with the same id and its output as the data text.
		SyncMessage reply = mapper.readValue("{\"id\":\"" + request.getId() + "\",\"action\":\"sync/folder\","
				+ "\"data\":\"{\\\"downloadUrl\\\":\\\"https://download.example/z\\\",\\\"uploadUrl\\\":null}\"}", SyncMessage.class);
		assertEquals(request.getId(), reply.getId());
		// The data is JSON text inside a string, so it is parsed a second time, and the null
		// uploadUrl stays null.
		SyncOutput output = mapper.readValue(reply.getData(), SyncOutput.class);
		assertEquals("https://download.example/z", output.getDownloadUrl());
		assertNull(output.getUploadUrl());
	}
}
