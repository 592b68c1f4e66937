/*
 * Wraps a JxBrowser engine and browser for use through IBrowserInstance. The constructor registers
 * the object with its manager, picks off-screen rendering when the manager is headless, builds the
 * engine and browser, and then wires the manager's hooks. Navigation and JavaScript calls act on
 * the browser's main frame. postDocument and downloadDocument make blocking HttpURLConnection
 * requests and return the body text, or null after logging any error. downloadFile streams a GET
 * through AsyncHttpClient into a temporary file and blocks the caller until the Downloader reports
 * the result.
 */
package com.selnolin.x3.application;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.engine.EngineOptions;
import com.teamdev.jxbrowser.engine.RenderingMode;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.js.JsFunction;
import com.teamdev.jxbrowser.js.JsObject;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFinished;
import com.teamdev.jxbrowser.net.Network;
import com.teamdev.jxbrowser.net.callback.VerifyCertificateCallback;
import com.teamdev.jxbrowser.view.swing.BrowserView;
import com.selnolin.x3.common.StringVariables;
import com.selnolin.x3.server.cloud.common.ServerErrorException;
import com.selnolin.x3.server.utils.SelnolinUtils;

import io.netty.handler.codec.http.HttpHeaders;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.asynchttpclient.AsyncCompletionHandler;
import org.asynchttpclient.AsyncHandler;
import org.asynchttpclient.AsyncHttpClient;
import org.asynchttpclient.Dsl;
import org.asynchttpclient.HttpResponseBodyPart;
import org.asynchttpclient.HttpResponseStatus;
import org.asynchttpclient.Response;

public class MacOSBrowserInstance implements IBrowserInstance, StringVariables {

	/**
	 * Stays null if engine creation fails in the constructor, so later calls would then throw
	 * NullPointerException.
	 */
	private Browser browser = null;

	private BrowserInstanceManager manager;

	private Engine engine = null;

	private static final String CONTENT_LENGTH = "Content-Length";

	public MacOSBrowserInstance(BrowserInstanceManager manager) {
		super();
		this.manager = manager;
		// Registered before the engine exists, so the manager holds this object even when creation
		// fails below.
		manager.setInstance(this);

		RenderingMode mode = RenderingMode.HARDWARE_ACCELERATED;
		if (manager.isHeadless()) {
			mode = RenderingMode.OFF_SCREEN;
		}

		try {
			// Creates a new instance of Engine with the chosen rendering mode.
			engine = Engine.newInstance(EngineOptions.newBuilder(mode).build());

			// Certificates are checked with the engine's default verification
			Network network = engine.network();
			network.set(VerifyCertificateCallback.class,
					(VerifyCertificateCallback) params -> VerifyCertificateCallback.Response.defaultAction());

			this.browser = engine.newBrowser();

			// Runs once the browser exists but before the frame-load listener is attached.
			manager.onInit();

			// Fires for each frame load that finishes, so the hook can run many times per page.
			this.browser.navigation()
					.on(FrameLoadFinished.class, (FrameLoadFinished event) -> manager.onFinishLoadingFrame());
		} catch (Exception e) {
			// Logged and swallowed: the constructor still returns, with a null engine or browser.
			SelnolinUtils.error("Error creating browser engine", e);
		}
	}

	private Browser getBrowser() {
		return browser;
	}

	@Override
	public void shutdown() {
		try {
			this.getBrowser().close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void browse(String url) {
		this.getBrowser().navigation().loadUrl(url);
	}

	@Override
	public JComponent getBrowserView() {
		// Each call builds a new Swing view over the same browser.
		return BrowserView.newInstance(this.getBrowser());
	}

	@Override
	public boolean setBrowserProperty(String name, Object value) {
		// With no main frame nothing is set, yet the method still returns true.
		this.browser.mainFrame().ifPresent(frame -> {
			SelnolinUtils.info("setProperty:" + name + ":" + value);

			// Fetches the page's global window object so that the property becomes visible to page
			// scripts as window[name].
			JsObject window = (JsObject) frame.executeJavaScript("window");
			window.putProperty(name, value);
		});
		return true;
	}

	@Override
	public void execute(String functionName, Object... params) {
		// Unlike the other frame methods, this one throws instead of silently doing nothing when
		// no page is loaded.
		Frame frame = this.browser.mainFrame()
				.orElseThrow(() -> new IllegalStateException("no page loaded to run " + functionName));

		JsObject window = (JsObject) frame.executeJavaScript("window");
		JsFunction fn = (window == null ? null : (JsFunction) frame.executeJavaScript("window." + functionName));
		if (fn == null)
			throw new IllegalStateException("no JavaScript function " + functionName + " in the page");
		// Invoked with window as its receiver, so the function runs as if called as
		// window.functionName(...).
		fn.invoke(window, params);
	}

	@Override
	public void executeJavaScript(String javaScript) {
		this.browser.mainFrame().ifPresent(frame -> frame.executeJavaScript(javaScript));
	}

	@Override
	public void loadURL(String url) {
		this.browser.navigation().loadUrl(url);
	}

	@SuppressWarnings("deprecation")
	@Override
	public String postDocument(String address, String body, boolean html) {
		HttpURLConnection conn = null;
		try {
			// instantiate the connection
			URL url = new URL(address);
			conn = (HttpURLConnection) url.openConnection();

			// Connection gives up after 5 s and reading after 60 s.
			conn.setConnectTimeout(5000); // set timeout to 5 seconds
			conn.setReadTimeout(60000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setRequestProperty("User-Agent", "Selnolin");

			conn.setDoOutput(true);
			conn.setDoInput(true);

			// The body is written before getResponseCode, which is what completes the request and
			// reads the status.
			OutputStream out = conn.getOutputStream();

			// Send request data
			byte[] outputInBytes = body.getBytes("UTF-8");
			out.write(outputInBytes);
			out.flush();
			out.close();

			int status = conn.getResponseCode();
			// Any status other than 200, including other 2xx codes, ends in the catch and a null
			// result.
			if (status != 200) {
				throw new ServerErrorException(status);
			}

			BufferedReader reader = new BufferedReader(new InputStreamReader((conn.getInputStream()), "UTF-8"));
			StringBuilder response = new StringBuilder();
			int c = -1;
			while ((c = reader.read()) != -1) {
				response.append((char) c);
			}
			reader.close();

			// Trimmed, so leading and trailing whitespace in the response body is dropped.
			return response.toString().trim();

		} catch (Exception e) {
			SelnolinUtils.error("Error posting document", e);
			// Every failure is logged and turned into null; finally still disconnects.
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}

	}

	@SuppressWarnings("deprecation")
	@Override
	public String downloadDocument(String address, boolean browse) {
		try {
			System.err.println("url:" + address);

			// instantiate the connection
			URL url = new URL(address);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.setConnectTimeout(5000); // set timeout to 5 seconds
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			conn.setRequestProperty("User-Agent", "Selnolin");

			conn.setDoOutput(true);
			conn.setDoInput(true);

			// For error statuses HttpURLConnection throws here, so the status check below only
			// sees non-error codes such as 204.
			InputStream in = new BufferedInputStream(conn.getInputStream());

			StringBuffer response = new StringBuffer();

			int status = conn.getResponseCode();
			if (status != 200) {
				throw new ServerErrorException(status);
			}

			// Decoded with the platform default charset, unlike postDocument's UTF-8, and the
			// result is not trimmed.
			BufferedReader reader = new BufferedReader(new InputStreamReader((conn.getInputStream())));

			int c = -1;
			while ((c = reader.read()) != -1) {
				response.append((char) c);
			}
			reader.close();
			conn.disconnect();

			in.close();
			conn.disconnect();

			System.err.println("response:" + response);
			return response.toString();
		} catch (Exception e) {
			SelnolinUtils.error("Error downloading file", e);
			return null;
		}
	}

	@Override
	public File downloadFile(String address, JLabel label) {

		// The file name is the last path segment with its query removed:
		// ".../files/report.pdf?v=2" gives "report.pdf".
		String[] splits = address.split("/");
		String name = splits[splits.length - 1];
		name = name.split("\\?")[0];
		// The random prefix gives names like "0.42...-report.pdf", so repeated downloads of one
		// name get separate files.
		File file = new File(SelnolinUtils.getTmpFolder(), Math.random() + "-" + name);
		Downloader downloader = new Downloader(address);

		SelnolinUtils.info("Writing file " + file.getAbsolutePath());

		AsyncHttpClient client = null;
		try {
			// The request timeout is 1,800,000 ms, that is 30 minutes.
			client = Dsl.asyncHttpClient(Dsl.config().setRequestTimeout(1800000));
			if (file.exists())
				file.delete();
			file.createNewFile();

			FileOutputStream stream = new FileOutputStream(file);

			client.prepareGet(address).execute(new AsyncCompletionHandler<FileOutputStream>() {

				private long contentLength = 0;
				private long total = 0;
				private int status = 0;
				// Captured once, so each progress update appends a percentage to the label's
				// original text instead of to the previous percentage.
				private final String startText = (label != null) ? label.getText() : "";

				@Override
				public AsyncHandler.State onStatusReceived(HttpResponseStatus responseStatus) throws Exception {
					status = responseStatus.getStatusCode();
					return super.onStatusReceived(responseStatus);
				}

				@Override
				public State onHeadersReceived(HttpHeaders headers) throws Exception {
					headers.entries().forEach((Map.Entry<String, String> entry) -> {
						// The header name must match "Content-Length" exactly; without a match
						// contentLength stays 0 and no progress is shown.
						if (entry.getKey().equals(CONTENT_LENGTH)) {
							contentLength = Long.parseLong(entry.getValue());
						}
					});
					return super.onHeadersReceived(headers);
				}

				public State onBodyPartReceived(HttpResponseBodyPart bodyPart) throws Exception {
					// The body of a non-200 response is consumed but not written to the file.
					if (status != 200)
						return State.CONTINUE;

					total += bodyPart.length();
					if (label != null && contentLength > 0) {
						// Example: 4,500,000 of 10,000,000 bytes gives 4,500,000 * 100 /
						// 10,000,000 = 45, so the label shows the original text followed by "45%".
						label.setText(startText + (int) (total * 100 / contentLength) + "%");
					}

					stream.getChannel().write(bodyPart.getBodyByteBuffer());
					return State.CONTINUE;
				}

				@Override
				public FileOutputStream onCompleted(Response response) throws Exception {
					stream.close();
					// Only a 200 response hands the file over; null makes the code after the wait
					// delete it.
					downloader.setFile((status == 200) ? file : null);
					return stream;
				}

				public void onThrowable(Throwable t) {
					SelnolinUtils.error("Error while downloading file", t);
					try {
						stream.close();
					} catch (Exception e) {

					}
					// Marks the download as failed so the waiting loop and the final null check
					// see it.
					downloader.setFile(null);
				}

			});

			// Waits until the download handler reports the file as loaded
			Thread t = new Thread("BrowserInstance1") {
				@Override
				public void run() {
					// Polls every 100 ms; join below blocks the caller until then, which makes
					// downloadFile synchronous.
					while (!downloader.isLoaded()) {
						try {
							Thread.sleep(100);
						} catch (Exception e) {
						}
					}
				}
			};
			t.start();
			try {
				t.join();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			SelnolinUtils.error("Error while downloading file", e);
		} finally {
			// The client is closed after the wait, on success and on error alike.
			if (client != null) {
				try {
					client.close();
				} catch (Exception e) {
					SelnolinUtils.error("Error closing download client", e);
				}
			}
		}
		// On failure the partial file is removed and null is returned.
		File downloaded = downloader.getFile();
		if (downloaded == null)
			file.delete();
		return downloaded;

	}

	@Override
	public BrowserInstanceManager getManager() {
		return manager;
	}

	@Override
	public void setManager(BrowserInstanceManager manager) {
		this.manager = manager;
	}

}
