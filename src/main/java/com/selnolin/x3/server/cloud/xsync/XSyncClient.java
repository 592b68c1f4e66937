package com.selnolin.x3.server.cloud.xsync;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.io.BaseEncoding;
import com.selnolin.x3.application.service.DeviceCredentials;
import com.selnolin.x3.server.parameter.ParameterService;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Client HTTP du site : les POST JSON vers le point d'entrée, avec les
 *  identifiants de l'appareil (X-Selnolin-Login en base64, X-Selnolin-Device,
 *  Authorization: Bearer), et le PUT / GET des blobs vers leurs URL de
 *  stockage.
 *
 *  Tout échec non-200 est remonté en XSyncException, le code du site
 *  intact (429 → retry_after). */
public class XSyncClient {

	/** Point d'entrée du site. La propriété système xsync.endpoint le
	 *  remplace, sinon la clé server.xsync de params.properties. */
	public static final String DEFAULT_ENDPOINT = "https://www.sync-site.example/sync.php";

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * Connect timeout is 15 s and read timeout is 90 s, for the site and storage calls alike.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 90000;

	/** Code de stockage relevé dans le corps d'un refus : le <Code> seul,
	 *  jamais le reste du corps. */
	private static final Pattern STORAGE_CODE =
		Pattern.compile("<Code>([A-Za-z0-9.]{1,64})</Code>");

	/** Tentatives d'un PUT ou d'un GET coupé par le réseau. Épuisées,
	 *  l'erreur remonte. */
	private static final int STORAGE_TRIES = 4;

	private final ObjectMapper mapper = new ObjectMapper();
	private final XSyncEnv env;

	public XSyncClient(final XSyncEnv env) {
		this.env = env;
	}

	/**
	 * The property is read on every call, so a change applies to the next request. An empty value
	 * counts as unset.
	 */
	static String endpoint() {
		final String forced = System.getProperty("xsync.endpoint");
		return (forced == null || forced.isEmpty()) ? ParameterService.getParamsPropertiesString("server.xsync", DEFAULT_ENDPOINT) : forced;
	}

	/* ---- les POST JSON ---------------------------------------------- */

	/** Corps minimal {"op": op} que les champs complètent. */
	public ObjectNode body(final String op) {
		final ObjectNode node = mapper.createObjectNode();
		node.put("op", op);
		return node;
	}

	public JsonNode consent(final String version, final String lang) throws IOException {
		final ObjectNode body = body("consent");
		body.put("version", version);
		body.put("lang", lang);
		return call(body);
	}

	public JsonNode hello(final String source, final String label) throws IOException {
		final ObjectNode body = body("hello");
		body.put("source", source);
		body.put("label", label);
		return call(body);
	}

	public JsonNode bind(final String source, final String label, final String mode)
		throws IOException {
		final ObjectNode body = body("bind");
		body.put("source", source);
		body.put("label", label);
		body.put("mode", mode);
		return call(body);
	}

	public JsonNode list(final String source, final String after, final int limit)
		throws IOException {
		final ObjectNode body = body("list");
		body.put("source", source);
		body.put("after", after);
		body.put("limit", limit);
		return call(body);
	}

	public JsonNode changes(final String source, final long after, final int limit)
		throws IOException {
		final ObjectNode body = body("changes");
		body.put("source", source);
		body.put("after", after);
		body.put("limit", limit);
		return call(body);
	}

	public JsonNode urls(final Collection<String> sha256s) throws IOException {
		final ObjectNode body = body("urls");
		final ArrayNode shas = body.putArray("shas");
		for (final String sha256 : sha256s)
			shas.add(sha256);
		return call(body);
	}

	/** Un POST JSON vers le site, avec les identifiants de l'appareil. Ne
	 *  sort que sur un 200 portant un objet JSON : tout le reste est une
	 *  XSyncException au code intact. */
	public JsonNode call(final ObjectNode body) throws IOException {
		// A missing identity fails as a 401 "token" before any connection is opened.
		final DeviceCredentials.Identity identity = env.identity();
		if (identity == null)
			throw new XSyncException(HttpURLConnection.HTTP_UNAUTHORIZED, "token", 0, "no device token");
		final byte[] payload = mapper.writeValueAsBytes(body);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection)new URL(endpoint()).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			// Aucune redirection suivie : elle est un échec comme un autre.
			conn.setInstanceFollowRedirects(false);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("User-Agent", "Selnolin");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			// The login is sent as base64 of its UTF-8 bytes, so non-ASCII characters survive in a
			// header.
			conn.setRequestProperty("X-Selnolin-Login",
				BaseEncoding.base64().encode(identity.pseudo.getBytes(UTF8)));
			conn.setRequestProperty("X-Selnolin-Device", identity.deviceId);
			conn.setRequestProperty("Authorization", "Bearer " + identity.token);
			// The length is the byte count of the serialized payload, not the character count.
			conn.setFixedLengthStreamingMode(payload.length);
			final OutputStream out = conn.getOutputStream();
			try {
				out.write(payload);
			}
			finally {
				out.close();
			}
			final int status = conn.getResponseCode();
			// From 400 upward getInputStream throws, so the body comes from the error stream. That
			// stream may be null, which gives an empty reply.
			final InputStream stream = (status >= HttpURLConnection.HTTP_BAD_REQUEST)
				? conn.getErrorStream() : conn.getInputStream();
			final byte[] reply = (stream == null) ? new byte[0] : readAll(stream);
			JsonNode json = null;
			try {
				// An unparseable body is treated like no body, and the status check below turns it
				// into an exception.
				json = (reply.length == 0) ? null : mapper.readTree(reply);
			}
			catch (IOException ignored) {
			}
			// The site's "error" wins. Otherwise the code is "server" for a 200 without a JSON
			// object, and "http" for any other status.
			if (status != HttpURLConnection.HTTP_OK || json == null || !json.isObject()) {
				final String code = (json != null && json.hasNonNull("error")) ? json.get("error").asText()
					: (status == HttpURLConnection.HTTP_OK ? "server" : "http");
				final String message = (json != null && json.hasNonNull("message"))
					? json.get("message").asText() : "";
				int retryAfter = (json != null && json.has("retry_after")) ? json.get("retry_after").asInt(0) : 0;
				// The Retry-After header is used only on a 429 whose JSON gave no retry_after. A
				// date-form header parses to 0.
				if (retryAfter == 0 && status == 429)
					retryAfter = parseInt(conn.getHeaderField("Retry-After"));
				throw new XSyncException(status, code, retryAfter, message);
			}
			return json;
		}
		catch (XSyncException failure) {
			throw failure;
		}
		catch (IOException failure) {
			// Status 0 marks "no response". put and get retry on that status only.
			if (conn != null)
				conn.disconnect();
			throw new XSyncException(0, "network", 0, failure.toString());
		}
	}

	/* ---- la réception des blobs ------------------------------------- */

	/** PUT du gzip vers son URL de dépôt. Fichier en entrée, donc une
	 *  Content-Length exacte et aucun tampon du fichier en mémoire. Les
	 *  en-têtes reçus sont rejoués tels quels. Une coupure réseau est
	 *  retentée, jusqu'à STORAGE_TRIES tentatives. */
	public void put(final String url, final JsonNode headers, final File gz) throws IOException {
		// Only status-0 failures are retried, so there are at most 4 attempts. Attempts 3 and 4
		// ask for a fresh connection. Any HTTP status is thrown at once.
		for (int tries = 1; ; tries++) {
			try {
				putOnce(url, headers, gz, tries > 2);
				return;
			}
			catch (XSyncException failure) {
				if (failure.status != 0 || tries >= STORAGE_TRIES) {
					throw failure;
				}
				SelnolinUtils.info("xsync: storage connection lost ("
					+ failure.getMessage() + "), sent again");
			}
		}
	}

	private void putOnce(final String url, final JsonNode headers, final File gz,
		final boolean fresh) throws IOException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection)new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(false);
			conn.setRequestMethod("PUT");
			conn.setDoOutput(true);
			// À partir de la troisième tentative, la connexion n'est pas
			// gardée pour être réutilisée.
			if (fresh)
				conn.setRequestProperty("Connection", "close");
			if (headers != null) {
				final Iterator<Map.Entry<String, JsonNode>> it = headers.fields();
				while (it.hasNext()) {
					final Map.Entry<String, JsonNode> header = it.next();
					// Every header value is sent as its asText(), so a non-text JSON value goes
					// out in its text form.
					conn.setRequestProperty(header.getKey(), header.getValue().asText());
				}
			}
			// Content-Length exacte : le fichier passe en flux.
			conn.setFixedLengthStreamingMode(gz.length());
			final OutputStream out = conn.getOutputStream();
			try {
				final InputStream in = new BufferedInputStream(Files.newInputStream(gz.toPath()));
				try {
					copy(in, out);
				}
				finally {
					in.close();
				}
			}
			finally {
				out.close();
			}
			final int status = conn.getResponseCode();
			final InputStream stream = (status >= HttpURLConnection.HTTP_BAD_REQUEST)
				? conn.getErrorStream() : conn.getInputStream();
			// The reply body is always read and closed, even on 200. On a refusal, the storage
			// code becomes part of the message.
			final String code = storageCode(stream);
			if (status != HttpURLConnection.HTTP_OK)
				throw new XSyncException(status, "storage", 0, "PUT refused" + code);
		}
		catch (XSyncException failure) {
			throw failure;
		}
		catch (IOException failure) {
			if (conn != null)
				conn.disconnect();
			// Only the exception's class name goes into the message, unlike call, which keeps
			// failure.toString().
			throw new XSyncException(0, "network", 0,
				"PUT failed, " + failure.getClass().getSimpleName());
		}
	}

	/** GET de l'URL vers un fichier, en flux. Une coupure réseau est
	 *  retentée, jusqu'à STORAGE_TRIES tentatives. */
	public void get(final String url, final File target) throws IOException {
		for (int tries = 1; ; tries++) {
			try {
				// Same retry rule as put: only status 0 is retried, up to 4 attempts, and the last
				// two ask for a fresh connection.
				getOnce(url, target, tries > 2);
				return;
			}
			catch (XSyncException failure) {
				if (failure.status != 0 || tries >= STORAGE_TRIES) {
					throw failure;
				}
				SelnolinUtils.info("xsync: storage connection lost ("
					+ failure.getMessage() + "), read again");
			}
		}
	}

	private void getOnce(final String url, final File target, final boolean fresh)
		throws IOException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection)new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(false);
			if (fresh)
				conn.setRequestProperty("Connection", "close");
			final int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				final String code = storageCode(conn.getErrorStream());
				throw new XSyncException(status, "storage", 0, "GET refused" + code);
			}
			final InputStream in = conn.getInputStream();
			try {
				// Each attempt truncates target and rewrites it from the start. A failed attempt
				// can leave a partial file behind.
				final OutputStream out = new FileOutputStream(target);
				try {
					copy(in, out);
				}
				finally {
					out.close();
				}
			}
			finally {
				in.close();
			}
		}
		catch (XSyncException failure) {
			throw failure;
		}
		catch (IOException failure) {
			if (conn != null)
				conn.disconnect();
			throw new XSyncException(0, "network", 0,
				"GET failed, " + failure.getClass().getSimpleName());
		}
	}

	/* ---- les petits outils ------------------------------------------ */

	private static int parseInt(final String s) {
		try {
			// Surrounding blanks are trimmed, so " 30 " gives 30. Null or non-numeric text gives
			// 0.
			return (s == null) ? 0 : Integer.parseInt(s.trim());
		}
		catch (NumberFormatException ignored) {
			return 0;
		}
	}

	private static byte[] readAll(final InputStream in) throws IOException {
		try {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			return out.toByteArray();
		}
		finally {
			in.close();
		}
	}

	/** Le code du refus de stockage, précédé de ", ", si le corps en porte
	 *  un ; sinon vide. */
	private static String storageCode(final InputStream stream) {
		if (stream == null)
			return "";
		try {
			final byte[] body = readAll(stream);
			final Matcher matcher = STORAGE_CODE.matcher(new String(body, UTF8));
			// A body holding <Code>AccessDenied</Code> gives ", AccessDenied", which makes "PUT
			// refused, AccessDenied".
			return matcher.find() ? ", " + matcher.group(1) : "";
		}
		catch (IOException ignored) {
			return "";
		}
	}

	/**
	 * This method flushes but closes neither stream; callers close them.
	 */
	static void copy(final InputStream in, final OutputStream out) throws IOException {
		final byte[] buffer = new byte[64 * 1024];
		for (int read; (read = in.read(buffer)) >= 0; )
			out.write(buffer, 0, read);
		out.flush();
	}

}
