/*
 * Writes a multipart/form-data body straight into the connection's output stream: each add method
 * writes one part that opens with the boundary line, and finish writes the closing boundary and
 * then reads the response. The constructor already opens the stream, so parts go out in the order
 * they are added, all before finish, and one instance serves one request.
 */
package com.selnolin.x3.server.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.UUID;

/**
 * Sends a multipart/form-data POST request: form fields and files are added in order, finish()
 * sends the request and returns the answer.
 */
public class MultipartUtility {

	private static final String LINE = "\r\n";

	/**
	 * A random boundary for each instance makes it unlikely that any part's content contains it.
	 */
	private final String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
	private final String charset;
	private final HttpURLConnection connection;
	private final OutputStream out;

	public MultipartUtility(String requestURL, String charset) throws IOException {
		this.charset = charset;
		connection = (HttpURLConnection) new URL(requestURL).openConnection();
		connection.setUseCaches(false);
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// Once the output stream is opened the connection is under way, so the request settings
		// above must come first.
		out = connection.getOutputStream();
	}

	public void addFormField(String name, String value) throws IOException {
		write("--" + boundary + LINE + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE
				+ "Content-Type: text/plain; charset=" + charset + LINE + LINE + value + LINE);
	}

	public void addFilePart(String fieldName, File file) throws IOException {
		writeFileHeader(fieldName, file.getName(), "application/octet-stream");
		// The file's bytes are copied as they are, and the CRLF after them ends the part before
		// the next boundary.
		Files.copy(file.toPath(), out);
		write(LINE);
	}

	public void addTextFilePart(String fieldName, String fileName, String content) throws IOException {
		writeFileHeader(fieldName, fileName, "text/plain; charset=" + charset);
		write(content + LINE);
	}

	/**
	 * Ends the request and reads the answer.
	 *
	 * @return the answer body
	 * @throws IOException when the server does not answer with a 2xx status
	 */
	public String finish() throws IOException {
		write("--" + boundary + "--" + LINE);
		// Closing the output ends the body; getResponseCode then completes the request and waits
		// for the status.
		out.close();
		int status = connection.getResponseCode();
		if (status < 200 || status >= 300) {
			connection.disconnect();
			throw new IOException("Server returned status: " + status);
		}
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			// The body is decoded with the same charset used for the request's text parts.
			return body.toString(charset);
		} finally {
			connection.disconnect();
		}
	}

	private void writeFileHeader(String fieldName, String fileName, String contentType) throws IOException {
		write("--" + boundary + LINE + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\""
				+ fileName + "\"" + LINE + "Content-Type: " + contentType + LINE + LINE);
	}

	private void write(String text) throws IOException {
		out.write(text.getBytes(charset));
	}
}
