/*
 * Synchronises hand-history files with a cloud server and keeps the local processed folder and its
 * path records up to date. An auth token held here is sent in HTTP headers to a backup server for
 * listing, uploading and downloading backups through presigned URLs. The same token opens a
 * websocket SyncClient, which is replaced on each reconnect and retried with jittered exponential
 * backoff. startSynchro walks the processed folder tree, exchanges each folder's listing with the
 * server, zips and uploads requested files and imports the ones it downloads. Game files are
 * copied into the processed folder through ProcessedStore, recorded in FILE_PATHS and queued for a
 * timed live upload.
 */
package com.selnolin.x3.server.cloud.sync;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.io.BaseEncoding;
import com.google.common.io.Files;
import com.selnolin.gui.SplashScreen;
import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.application.common.Cancelable;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.gui.sync.SyncPanel;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.cloud.common.ServerErrorException;
import com.selnolin.x3.server.cloud.sync.common.BackupKeys;
import com.selnolin.x3.server.cloud.sync.common.SyncFile;
import com.selnolin.x3.server.cloud.sync.common.SyncFolder;
import com.selnolin.x3.server.cloud.sync.common.SyncOutput;
import com.selnolin.x3.server.cloud.sync.common.SyncResponse;
import com.selnolin.x3.server.cloud.sync.common.SyncVariables;
import com.selnolin.x3.server.cloud.sync.common.SelnolinBackup;
import com.selnolin.x3.server.cloud.xsync.XSyncEngine;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.game.GameService;
import com.selnolin.x3.server.game.common.ImportFile;
import com.selnolin.x3.server.game.common.ImportVariables;
import com.selnolin.x3.server.parameter.ParameterService;
import com.selnolin.x3.server.room.common.Room;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.utils.IOUtils;
import com.selnolin.x3.server.utils.ProcessedStore;
import com.selnolin.x3.server.utils.SelnolinUtils;
import com.selnolin.x3.server.utils.ZipUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

import org.apache.commons.dbutils.DbUtils;
import org.codehaus.jettison.json.JSONObject;
import org.hsqldb.lib.StringInputStream;
import org.java_websocket.handshake.ServerHandshake;

/**
 * The three variable interfaces supply constants and nested types, such as SyncState, that are
 * used here without qualification.
 */
public class SyncService implements GlobalVariables, ImportVariables, SyncVariables {

	/**
	 * Starts true and is overwritten by the static initializer thread with the result of
	 * checkSecurity, but only when SelnolinUtils.initAllSystem is set.
	 */
	public static boolean SECURIY_UPDATED = true;

	/**
	 * Set in init when the install/mysql/data/selnolin folder exists; while true and version data
	 * is not being synchronised, every copied destination path is appended to reimportV1.txt.
	 */
	private boolean hasOldVersion = false;
	/**
	 * While true, each processed origin path is removed from reimportX2.txt and nothing is
	 * appended to reimportV1.txt.
	 */
	private boolean synchronizingVersionsData = false;

	/**
	 * True from the moment startSynchro is called until its thread's finally block; stopSynchro
	 * clears it, and the import loop checks it before each file and returns.
	 */
	private boolean synchronizing = false;
	/**
	 * Set by stopSynchro or skipSynchro; it stops the folder loop, new-folder scanning and
	 * progress updates, and the sync thread resets it to false when it ends.
	 */
	private boolean skipped = false;
	/**
	 * Mirrors the synchro.playing property; processLiveQueue drains the live queue only while it
	 * is true.
	 */
	private boolean synchronizingWhilePlaying = false;

	private final SyncPanel syncPanel;

	public static int AUTH_TTL = 300;

	/**
	 * Files newly copied into the processed folder wait here for the live-upload timer; a
	 * concurrent queue is used because move threads offer files while the timer thread polls them.
	 */
	private Queue<File> liveQueue = new ConcurrentLinkedQueue<File>();

	/**
	 * One SyncPanel is created per service; setSyncState and the sync thread write the connection
	 * state, text and progress into it.
	 */
	public SyncService() {
		this.syncPanel = new SyncPanel();
		SelnolinUtils.info(this.getClass().getName() + " created");
	}

	public void init() {
		SelnolinUtils.getProcessedFolder();
		// check if old version exists to import data
		File dataFolder = new File(SelnolinUtils.getInstallFolder(), "mysql");
		// Builds install/mysql/data/selnolin step by step; if that folder exists, an older
		// installation is assumed.
		dataFolder = new File(dataFolder, "data");
		dataFolder = new File(dataFolder, "selnolin");
		// An existing install/mysql/data/selnolin folder marks an old version, and its files are
		// then listed for reimport.
		this.setOldVersion(dataFolder.exists());
		// create processed if not exists
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		try {
			// The `processed` table is created only when SHOW TABLES finds no table of that name,
			// so repeated starts leave existing rows in place.
			conn = SelnolinApplication.getDataRepository().getConnection("processed");
			pstmt = conn.prepareStatement("SHOW TABLES LIKE 'processed'");
			res = pstmt.executeQuery();
			boolean exists = res.next();
			res.close();
			pstmt.close();
			if (!exists) {
				String sql = "CREATE TABLE `processed` (`id` bigint AUTO_INCREMENT NOT NULL, `path` varchar(512) NOT NULL, `import_date`  timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY (`id`)) ENGINE = MyISAM;";
				pstmt = conn.prepareStatement(sql);
				pstmt.execute();
				pstmt.close();
			}
			//filepaths
			pstmt = conn.prepareStatement("DELETE FROM FILE_PATHS WHERE TID=0");
			// Rows with TID 0 are purged at start-up; recordFilePaths never writes sessions with
			// TID 0, so any such rows are cleared here.
			pstmt.execute();
			pstmt.close();
		} catch (Exception e) {
			// Database failures are only logged; the parameter reset and splash creation below
			// still run.
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}

		// reset values
		ParameterService.updateParamsProperties("synchro.start", false);
		// Clears the start, wait and import flags at every start; because synchro.import ends up
		// false, startSynchro imports downloaded files only after something sets it again. The
		// setter below also persists synchro.playing as false.
		ParameterService.updateParamsProperties("synchro.start.wait", false);
		ParameterService.updateParamsProperties("synchro.import", false);
		SelnolinApplication.getSyncService().setSynchronizingWhilePlaying(false);

		// The splash screen is created last, after the database and parameter work.
		SelnolinWindow.getWindow().splash = new SplashScreen();
	}

	public void shutdown() {
		SelnolinUtils.info("Shutting down CloudService");

		// delete cloud token
		try {
			JSONObject deletion = this.deleteAuthToken();
			SelnolinUtils.info("Auth token deleted : " + deletion.toString());
		} catch (Exception e) {
			SelnolinUtils.error("Error deleting auth token", e);
		}
	}

	/**
	 * Written by setToken and sent in three places: the SelnolinAuth header, the websocket
	 * credential built in initWSC and the body of the DELETE /auth request.
	 */
	private String token = null;
	/**
	 * Volatile because websocket close callbacks read it on their own thread to decide whether the
	 * token is older than TOKEN_MIN_AGE.
	 */
	private volatile long tokenDate = 0;
	/**
	 * 55 * 60 * 1000 = 3,300,000 ms, used as both the first delay and the period of the initAuth
	 * timer.
	 */
	private long REFRESH_DELAY = (55 * 60 * 1000);// 55 minutes (MS)

	/**
	 * Opens the first websocket at once, then every 55 minutes refreshes the token and opens a
	 * fresh client; when the window is exiting, the timer closes the current client instead.
	 */
	public void initAuth() {
		this.initWSC();
		Timer timer = new Timer("initAuth");
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (!SelnolinWindow.getWindow().isExiting()) {
					refreshAuth();
					// isReconnecting is false whenever the state is CONNECTED, so a healthy
					// connection is replaced each period; the new client closes the old one in its
					// own onOpen.
					if(!isReconnecting()) initWSC();
				} else {
					//if exiting then close XC 
					if (client!=null && client.isOpen()) client.close();
				} 
			}
		}, REFRESH_DELAY, REFRESH_DELAY);
	}

	public String getToken() {
		return token;
	}

	/**
	 * Stamping tokenDate here lets the reconnect path skip refreshAuth for tokens younger than 10
	 * minutes.
	 */
	public void setToken(String token) {
		this.token = token;
		this.tokenDate = System.currentTimeMillis();
	}

	/**
	 * Repeats login with the stored login and password through the application service; any
	 * failure is logged and swallowed, so callers carry on with the current token.
	 */
	public void refreshAuth() {
		try {
			SelnolinUtils.info("refreshing auth token");

			//fresh tokens
			SelnolinApplication.getApplicationService().checkAuthentication(getLogin(), getPassword(), false, false, "refreshAuth");
			
			SelnolinUtils.info("refreshed auth token");
		} catch (Exception e) {
			SelnolinUtils.error("Error while authenticating in the cloud", e);
		}
	}

	/**
	 * Sends DELETE to <backup server>/auth with login and token in a JSON body and no SelnolinAuth
	 * header; getResponseAsJSONObject throws for any status other than 200.
	 */
	private JSONObject deleteAuthToken() throws Exception {
		String login = this.getLogin();
		String query = getUserBackupServer() + "/auth";
		URL url = new URL(query);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		conn.setRequestProperty("User-Agent", "Selnolin");
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setRequestMethod("DELETE");

		JSONObject data = new JSONObject();
		data.put("login", login);
		data.put("token", token);

		OutputStream os = conn.getOutputStream();
		os.write(data.toString().getBytes("UTF-8"));
		os.close();

		JSONObject obj = this.getResponseAsJSONObject(conn);
		return obj;

	}

	/**
	 * Same request without a body, as used by getBackups.
	 */
	private HttpURLConnection getAuthConnection(String query, String method) throws Exception {
		return this.getAuthConnection(query, method, null);
	}
	
	/**
	 * The SelnolinAuth header is base64(login + fixed suffix) + "------" + token, the same
	 * credential initWSC gives the websocket, so both must change together. A body is written and
	 * the stream closed only when data is non-null.
	 */
	private HttpURLConnection getAuthConnection(String query, String method, JSONObject data) throws Exception {
		URL url = new URL(query);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		conn.setRequestProperty("User-Agent", "Selnolin");
		conn.setRequestProperty("SelnolinAuth", BaseEncoding.base64().encode((this.getLogin() + "-X-SELNOLIN_ENCODED-2025").getBytes()) + "------" + this.token);
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setRequestMethod(method);
		if (data != null) {
			OutputStream os = conn.getOutputStream();
			os.write(data.toString().getBytes("UTF-8"));
			os.close();
		}
		return conn;
	}

	/**
	 * POSTs to /backup/list, maps the response's "list" array to SelnolinBackup with Jackson,
	 * drops support keys and sorts newest first; on any error the stack trace is printed and the
	 * list built so far, usually empty, is returned.
	 */
	public TotalList<SelnolinBackup> getBackups() {
		TotalList<SelnolinBackup> backups = new TotalList<SelnolinBackup>();
		try {
			String query = getUserBackupServer() + "/backup/list";

			HttpURLConnection conn = this.getAuthConnection(query, "POST");

			JSONObject obj = this.getResponseAsJSONObject(conn);

			List<SelnolinBackup> myObjects = mapper.readValue(obj.getJSONArray("list").toString(), new TypeReference<List<SelnolinBackup>>() {
			});

			for (SelnolinBackup file : myObjects) {
				// ignore support backups
				if (BackupKeys.isSupportKey(file.getName())) {
					continue;
				}
				backups.add(file);
			}

			Collections.sort(backups, new Comparator<SelnolinBackup>() {
				@Override
				public int compare(SelnolinBackup o1, SelnolinBackup o2) {
					// Comparing o2 to o1 gives descending order, so a backup modified an hour ago
					// is placed before one modified yesterday.
					return o2.getModified().compareTo(o1.getModified());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return backups;
	}

	/**
	 * Asks the backup server to sign a URL for key fileName and method "put" or "get"; callers
	 * read the "url" field of the returned object.
	 */
	public JSONObject getPresignedBackupUrl(String fileName, String method) throws Exception {
		String query = getUserBackupServer() + "/backup";
		JSONObject data = new JSONObject();
		data.put("key", fileName);
		data.put("method", method);
		HttpURLConnection conn = this.getAuthConnection(query, "POST", data);
		JSONObject obj = this.getResponseAsJSONObject(conn);
		return obj;
	}

	/**
	 * Starts at epoch 0 and keeps the latest modification time among backups whose name equals the
	 * active key, ignoring case; with no matching backup the epoch calendar is returned.
	 */
	public Calendar getLastBackupDate() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(0);
		TotalList<SelnolinBackup> backups = getBackups();
		String activeKey = BackupKeys.getActiveKey();

		for (SelnolinBackup file : backups) {
			if (!file.getName().equalsIgnoreCase(activeKey))
				continue;
			Calendar cal2 = Calendar.getInstance();
			cal2.setTimeInMillis(file.getModified().getTime());
			if (cal2.after(cal)) {
				cal.setTimeInMillis(cal2.getTimeInMillis());
			}
		}
		return cal;

	}

	public void uploadBackup(File file, JProgressBar progressBar, Cancelable dialog) throws Exception {
		// Uploads under the active backup key.
		this.uploadBackup(file, BackupKeys.getActiveKey(), progressBar, dialog);
	}

	/**
	 * Streams the file to a presigned PUT URL in 4096-byte chunks; fixed-length streaming sends
	 * the body directly instead of buffering it first. Errors are logged and rethrown.
	 */
	public void uploadBackup(File file, String key, JProgressBar progressBar, Cancelable dialog) throws Exception {
		try {
			JSONObject urlResponse = getPresignedBackupUrl(key, "put");
			String requestURL = urlResponse.getString("url");
			SelnolinUtils.info("Url:" + requestURL);

			URL url = new URL(requestURL);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("PUT");
			connection.setConnectTimeout(99999999);
			connection.setReadTimeout(99999999);
			connection.setReadTimeout(99999999);
			connection.setFixedLengthStreamingMode(file.length());
			SelnolinUtils.info("Uploading file : " + file.getAbsolutePath());
			OutputStream out = connection.getOutputStream();
			FileInputStream inputStream = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int bytesRead = -1;

			long size = file.length();
			long total = 0;
			int lastPercentage = 0;
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				out.write(buffer, 0, bytesRead);
				out.flush();
				total += bytesRead;
				// Integer percentage of bytes sent, for example 2,048 of 8,192 bytes gives 25.
				int percentage = (int) (total * 100 / size);
				if (lastPercentage != percentage) {
					SelnolinUtils.info("Upload : " + percentage + "% [" + bytesRead + " bytes read]");
					lastPercentage = percentage;
				}

				// Maps upload progress onto 40..90 of the bar: 25% becomes 40 + 12.5 = 52.
				progressBar.setValue(40 + (int) (50 * percentage / 100F));

				// A cancelled upload closes both streams and returns normally without reading a
				// status or throwing.
				if (dialog.isCancelled()) {
					SelnolinUtils.info("Dialog cancelled");
					inputStream.close();
					out.close();
					return;
				}
			}
			SelnolinUtils.info("Upload : 100%");

			inputStream.close();
			out.close();

			SelnolinUtils.info("Sending file " + file.getAbsolutePath());
			int status = connection.getResponseCode();
			SelnolinUtils.info("Uploading file status:" + status);

			// Only status 200 counts as success; any other status becomes a ServerErrorException,
			// which the catch below logs and rethrows.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new ServerErrorException(status);//Error while uploading file
			}
		} catch (Exception e) {
			SelnolinUtils.error("Error uploading file " + file.getAbsolutePath(), e);
			throw e;
		}
	}

	/**
	 * Failure to obtain the presigned GET URL propagates to the caller; a failure during the
	 * download itself is printed and null is returned.
	 */
	public File downloadBackup(SelnolinBackup uploadedFile, JLabel progressLabel, Cancelable dialog) throws Exception {
		SelnolinUtils.info("downloading backup " + uploadedFile.getName());
		JSONObject urlResponse = getPresignedBackupUrl(uploadedFile.getName(), "get");
		String requestURL = urlResponse.getString("url");
		try {
			File file = SelnolinApplication.getApplicationService().downloadFile(requestURL, progressLabel);
			return file;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private final ObjectMapper mapper = new ObjectMapper();

	/**
	 * Starts DISCONNECTED and is changed only through setSyncState by the websocket callbacks.
	 */
	private SyncState syncState = SyncVariables.SyncState.DISCONNECTED;

	/**
	 * Holds the last client whose handshake succeeded; it stays null until the first onOpen.
	 */
	SyncClient client = null;
	/**
	 * Base delay for reconnect backoff; each retry doubles it up to MAX_BACKOFF_DELAY of 120,000
	 * ms.
	 */
	private static final int BACKOFF_DELAY = 1000; // 1 seconds
	private static final long MAX_BACKOFF_DELAY = 1000 * 60 * 2; // 2 mins

	/**
	 * A reconnect refreshes the token only when tokenDate is at least 600,000 ms old.
	 */
	private static final long TOKEN_MIN_AGE = 1000 * 60 * 10; // 10 min

	/**
	 * Reset to 0 when a connection opens and incremented after each abnormal close; it is the
	 * backoff exponent.
	 */
	int retries = 0;

	/**
	 * Volatile because timer and websocket threads stamp it at every connection attempt and read
	 * it in isReconnecting.
	 */
	private volatile long lastAttempt = 0;

	/**
	 * True while not connected and within 180,000 ms of the last attempt: for example CONNECTING
	 * with an attempt 90 seconds ago returns true, and CONNECTED always returns false.
	 */
	private boolean isReconnecting() {
		return syncState !=SyncState.CONNECTED && System.currentTimeMillis() - this.lastAttempt < 1000 * 60 * 3;
	} 
 
	/**
	 * Each call builds a new SyncClient for the server.sync URL with the same credential as the
	 * HTTP header. The previous client is captured and closed only after the new one opens, so the
	 * old connection stays usable during the handover.
	 */
	public void initWSC() { 
		this.lastAttempt = System.currentTimeMillis();
		final SyncClient lastClient = client; 
		
		// The new client is not stored here; it becomes the service's client only in onOpen.
		new SyncClient(ParameterService.getParamsPropertiesString("server.sync", "wss://sync.example"),
				BaseEncoding.base64().encode((this.getLogin() + "-X-SELNOLIN_ENCODED-2025").getBytes()) + "------" + token) {
			private Date started = new Date();
			// Distinguishes a client that opened and later closed from one whose connection
			// attempt failed.
			private volatile boolean opened;

			@Override
			protected void onOpen(ServerHandshake handshake) {
				super.onOpen(handshake);
				// Until this assignment, sends keep using the previous client, or null before the
				// first connection.
				SyncService.this.client = this;
				SyncService.this.setSyncState(SyncState.CONNECTED);
				retries = 0;
				started = new Date();
				opened = true;
				if (lastClient != null && lastClient.isOpen()) {
					lastClient.close();
				}
			}

			// Closures reported as forced, and any closure while the window is exiting, do not
			// reconnect; otherwise the state becomes DISCONNECTED and a new client is started
			// after a backoff sleep.
			@Override
			protected void onClose(int code, String reason, boolean remote) {
				super.onClose(code, reason, remote);

				if (!isForcedClosure() && !SelnolinWindow.getWindow().isExiting()) {
					// A previously opened client that closes while another attempt is under 3
					// minutes old returns here, so a second reconnect chain is not started.
					if (opened && isReconnecting()) {
						SelnolinUtils.info("WSC Connection closed while a reconnection is running");
						return;
					}
					SyncService.this.setSyncState(SyncState.DISCONNECTED);
					lastAttempt = System.currentTimeMillis();

					if (opened) {
						Date ended = new Date();
						SelnolinUtils.info("WSC Connection lasted " + ((ended.getTime() - started.getTime()) / 1000) + " seconds");
					}

					SelnolinUtils.info("WSC Connection will be restarted due to abonrmal termination");

					// delay = min(120000, 1000 << min(retries, 20)): retries 0 gives 1,000 ms, 3
					// gives 8,000 ms, and 7 gives 128,000 capped at 120,000. Capping the shift at
					// 20 keeps 1000 << 20 = 1,048,576,000 within int range.
					long delay = Math.min(MAX_BACKOFF_DELAY, BACKOFF_DELAY << Math.min(retries, 20));
					// Sleeps a random time between half and all of the delay, for example 4,000 to
					// 8,000 ms when the delay is 8,000; the sleep runs on the closing client's
					// callback thread.
					GuiUtils.doSleep(delay / 2 + (long) (Math.random() * delay / 2));
					lastAttempt = System.currentTimeMillis();
					retries++;
					if (System.currentTimeMillis() - tokenDate >= TOKEN_MIN_AGE)
						refreshAuth();
					// Recurses through a fresh client; if it fails to open, its own onClose
					// repeats this with retries one higher.
					initWSC();
				}
			}

			@Override
			protected void onConnecting() throws Exception {
				super.onConnecting();
				SyncService.this.setSyncState(SyncState.CONNECTING);
			}

			// Messages are passed to the chat window only once it is initialised, each on a new
			// thread so the websocket thread is not held; until then they are dropped.
			@Override
			protected void messageReceived(SyncMessage message) {
				// async chat message handling
				if (SelnolinWindow.getWindow().getChatWindow().isInited())
					new Thread("initWSC messageReceived") {
					@Override
					public void run() {
						SelnolinWindow.getWindow().getChatWindow().onMessage(message);
					}
				}.start();
			}
		};
	}

	public SyncState getSyncState() {
		return syncState;
	}

	/**
	 * Also updates the panel indicator, and it is called from websocket threads as well as the UI.
	 */
	public void setSyncState(SyncState state) {
		this.syncState = state;
		this.syncPanel.setConnected(state);
	}

	/**
	 * Sets synchronizing before starting the thread so isSynchronizing is already true when this
	 * returns. The work runs only when the websocket is CONNECTED; otherwise only the finally
	 * block runs.
	 */
	public Thread startSynchro() {
		synchronizing = true;
		Thread thread = new Thread("HH Syncro") {
			public void run() {
				try {
					// When the application is not yet initialised, progress is shown on the splash
					// screen only if synchro.start.wait is true.
					boolean commitWaiter = ParameterService.getParamsPropertiesBoolean("synchro.start.wait", false);
					SelnolinUtils.info("Synchronization start");

					if (getSyncState() == SyncState.CONNECTED) {
						// update progressbars
						if (!skipped)
							if (SelnolinApplication.getApplicationService().isInited()) {
								syncPanel.setText(I18NManager.getMessage("sync.counting"));
							} else if (commitWaiter) {
								SelnolinWindow.getWindow().getSplash()
										.getProgressLabel().setText("Synchronizing hand histories - Counting");
								SelnolinWindow.getWindow().getSplash().getProgress().setIndeterminate(true);
								SelnolinWindow.getWindow().getSplash().getProgress().setValue(0);
							}

						// synchronize
						// get sync information from cloud
						List<SyncFolder> folders = new ArrayList<SyncFolder>();
						// The list is filled depth-first with parents before children, and
						// addDownloadedFiles can append new folders during the loop, so an
						// index-based while loop is used instead of an iterator.
						manageProcessedFolder(SelnolinUtils.getProcessedFolder(), folders);
						int folderIndex = 0;
						while (!skipped && folderIndex < folders.size()) {
							SyncFolder syncFolder = folders.get(folderIndex++);
							SelnolinUtils.info("----------------------------");
							SelnolinUtils.info("Synchronizing folder " + folderIndex + "/" + folders.size() + " : " + syncFolder.getPath());

							if (SelnolinApplication.getApplicationService().isInited()) {
								syncPanel.setText(I18NManager.getMessage("sync.folder") + " " + folderIndex + "/" + folders.size());
							} else if (commitWaiter) {
								SelnolinWindow.getWindow().getSplash().getProgressLabel()
										.setText("Synchronizing folder " + folderIndex + "/" + folders.size());
							}

							ObjectMapper mapper = new ObjectMapper();
							// One websocket round asks for an upload URL, the folder listing is
							// PUT there as JSON, and a second round sends "sync/folder" with that
							// URL and returns a SyncOutput carrying download and upload URLs.
							try {
								// get upload URL from cloud
								String url = client.send(new SyncMessage("sync/url"), 30).getData();

								// upload folder info
								SelnolinUtils.info("Uploading sync folder");
								// The returned HTTP status is not checked before the server is
								// notified.
								uploadContent(mapper.writeValueAsString(syncFolder), url);

								SelnolinUtils.info("Notifiying sync folder upload completion");
								SyncMessage message = client.send(new SyncMessage("sync/folder", url), 60);
								SyncOutput syncListOutput = mapper.readValue(message.getData(), SyncOutput.class);

								// then process answer
								if (syncListOutput.getDownloadUrl() != null) {
									// manage new data
									SyncResponse response = getSyncResponse(syncListOutput.getDownloadUrl(), syncFolder.getPath(), folders);
									if (response.getToUpload().size() > 0) {
										SelnolinUtils.info("Uploading files");
										uploadProcessedFiles(response, syncFolder, syncListOutput.getUploadUrl());
									} else {
										SelnolinUtils.info("Nothing to upload");
									}
									if (response.getDownloaded().size() > 0) {
										// The property defaults to true when absent, but init has
										// already written it as false, so downloaded files are
										// only copied, not imported, unless it is set again.
										if (ParameterService.getParamsPropertiesBoolean("synchro.import", true)) {
											int nbImported = 0;
											int nbToImport = 0;
											// Directories are counted out first so the percentage
											// reflects files only.
											for (File file : response.getDownloaded()) {
												if (file.isDirectory())
													continue;
												nbToImport++;
											}
											for (File file : response.getDownloaded()) {
												if (file.isDirectory())
													continue;
												// stopSynchro clears synchronizing and ends the
												// import here; the outer finally still resets the
												// flags and the panel.
												if(!synchronizing){
													SelnolinUtils.info("Synchronization end");
													return;
												}
												
												try {
													SelnolinUtils.info("managing import of " + file.getAbsolutePath());
													// An import failure is logged and still counted, so
													// the counter always reaches nbToImport.
													importFile(file);
												} catch (Exception ie) {
													ie.printStackTrace();
													SelnolinUtils.error("Error while importing file " + file.getAbsolutePath());
												}
												nbImported++;
												if (!skipped) {
													if (SelnolinApplication.getApplicationService().isInited()) {
														syncPanel.setText(I18NManager.getMessage("sync.importing")
																+ " " + nbImported + "/" + nbToImport);
													} else {
														if (commitWaiter) {
															SelnolinWindow.getWindow().getSplash().getProgressLabel()
																	.setText("Synchronizing hand histories - Importing "
																			+ nbImported + "/" + nbToImport);
															// For example 3 of 12 files imported sets the splash
															// bar to 3 * 100 / 12 = 25.
															SelnolinWindow.getWindow().getSplash().getProgress().setValue(nbImported * 100 / nbToImport);
														}
													}
												}
												if (!skipped)
													syncPanel.setValue(nbImported * 100 / nbToImport);
											}
										}
									} else {
										SelnolinUtils.info("Nothing to import");
									}
								} else {
									SelnolinUtils.info("Nothing to synchronize");
								}
							} catch (Exception e) {
								// Any failure for one folder is logged and the loop continues with
								// the next folder.
								SelnolinUtils.error("Error while compressing folder info", e);
							}
						}
					}
				} catch (Exception e) {
					SelnolinUtils.error("Synchro error", e);
				} finally {
					// Resetting both flags here lets the next startSynchro run start clean
					// whatever way this one ended.
					synchronizing = false;
					skipped = false;
					syncPanel.setText("");
					SelnolinUtils.info("Synchronization end");
				}
			}

		};
		thread.start();
		return thread;

	}

	/**
	 * Records the folder before its contents; a subfolder is added as an entry of its parent and
	 * then scanned itself.
	 */
	private void manageProcessedFolder(File folder, List<SyncFolder> folders) {
		SyncFolder syncFolder = new SyncFolder(folder);
		folders.add(syncFolder);
		for (File file : folder.listFiles()) {
			if (file.isFile()) {
				ImportFile importFile = new ImportFile(file);
				// A file is listed only when it has the replayer extension and its detected room
				// is a real room; other files are left out of the listing.
				if (GameService.hasRequiredExtension(file, RoomVariables.RoomType.REPLAYER)) {
					Room room = GameService.findFileRoom(importFile);
					if (room != null && room.getRoomType().isReal()) {
						syncFolder.getFiles().add(new SyncFile(file));
					}
				}
			} else {
				syncFolder.getFiles().add(new SyncFile(file));
				manageProcessedFolder(file, folders);
			}
		}
	}

	private SyncResponse getSyncResponse(String url, String path, List<SyncFolder> folders) throws Exception {
		File content = SelnolinApplication.getApplicationService().downloadFile(url, null);

		// A random number names the temporary folder, so parallel or earlier extractions do not
		// share a directory.
		File tmpFolder = new File(SelnolinUtils.getTmpFolder(), "" + Math.random());
		tmpFolder.mkdir();
		ZipUtils.unzip(content, tmpFolder);

		// clean zip file
		content.delete();

		// The server zip carries to-upload.json, the files the server wants from this folder, next
		// to the files it sends down.
		File toUploadFile = new File(tmpFolder, "to-upload.json");
		SyncResponse response = new SyncResponse();

		List<SyncFile> toUpload = mapper.readValue(toUploadFile, new TypeReference<List<SyncFile>>() {
		});
		response.setToUpload(toUpload);

		// Copies the remaining entries into processed/<path> and collects the files actually
		// written into the response's downloaded list.
		addDownloadedFiles(tmpFolder, tmpFolder.getAbsolutePath(), path, folders, response.getDownloaded());

		toUploadFile.delete();
		File[] tmpFolderFiles = tmpFolder.listFiles();
		for (int i = tmpFolderFiles.length - 1; i > 0; i--) {
			tmpFolderFiles[i].delete();
		}
		// directory cannot be deleted in the loop because of order
		tmpFolder.delete();

		return response;
	}

	/**
	 * Only the top level of the extracted folder is walked; subfolders are created in the
	 * processed tree and queued for sync through manageProcessedFolder instead of being copied.
	 */
	private void addDownloadedFiles(File folder, String tmpPath, String folderPath, List<SyncFolder> folders, List<File> downloaded) {
		for (File file : folder.listFiles()) {
			if (!skipped && !file.getName().equals("to-upload.json")) {
				try {
					// The relative path comes from removing the temp prefix after converting
					// separators: C:\t\0.5\a.txt with temp path C:\t\0.5 gives a.txt, which lands
					// at processed/<folderPath>/a.txt.
					String path = file.getAbsolutePath().replace("\\", "/")
							.replace(tmpPath.replace("\\", "/") + "/", "");
					File processedFolder = SelnolinUtils.getProcessedFolder();
					File newFile = new File(processedFolder, folderPath);
					newFile = new File(newFile, path);

					// Targets whose canonical path falls outside the processed folder, for example
					// through "..", are not written.
					if (!isInsideFolder(processedFolder, newFile)) {
						SelnolinUtils.info("Skipping file outside processed folder : " + newFile.getAbsolutePath());
						continue;
					}

					// An existing local file of equal or larger size is kept: a local 5 KB copy
					// beats a 4 KB download, while a 6 KB download overwrites it and is added to
					// the import list.
					if (file.isFile()) {
						System.out.println("copying " + file.getAbsolutePath() + "to " + newFile.getAbsolutePath());
						// do not copy file if already exists and dest is bigger (new version) than source
						if (newFile.exists() && newFile.length() >= file.length()) {
							SelnolinUtils.info("Skipping file copy : " + newFile.getAbsolutePath());
						} else {
							Files.copy(file, newFile);
							downloaded.add(newFile);
						}
					} else 
					//only create folders if different from target
					if (!newFile.exists()) {
						// A folder is created only when missing; it is then scanned and appended
						// to the sync list so the running startSynchro loop reaches it later.
						SelnolinUtils.info("creating folder " + newFile.getAbsolutePath());
						newFile.mkdir();
						// add folder to sync folders files
						//if sync has not been skipped then scan it
						if (!skipped) {
							SelnolinUtils.info("managing new folder " + newFile.getAbsolutePath());
							manageProcessedFolder(newFile, folders);
						}
					} else {
						SelnolinUtils.info("Skipping folder creation : " + newFile.getAbsolutePath());
					}
				} catch (Exception e) {
					// A failure on one entry is logged and the loop continues with the next entry.
					SelnolinUtils.error("Error while copying downloaded file to processed", e);
				}
			}
		}
	}

	/**
	 * Compares canonical paths, which resolve "." and "..", and the appended separator keeps
	 * /data/processed2 from counting as inside /data/processed.
	 */
	private static boolean isInsideFolder(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.equals(basePath) || filePath.startsWith(prefix);
	}

	/**
	 * Zips each requested file from processed/<folder path> into a temporary zip with a random
	 * name and PUTs it to uploadUrl; errors are printed and logged but not thrown, so callers
	 * cannot tell a failed upload from a successful one.
	 */
	private void uploadProcessedFiles(SyncResponse response, SyncFolder folder, String uploadUrl) throws Exception {
		// zip files to upload

		FileOutputStream fos = null;
		ZipOutputStream zipOut = null;

		try {
			SelnolinUtils.info("to upload " + folder.getPath() + ", files : " + response.getToUpload().size());
			if (response.getToUpload().size() > 0) {
				File zippedFile = new File(SelnolinUtils.getTmpFolder(), Math.random() + ".zip");
				fos = new FileOutputStream(zippedFile);
				zipOut = new ZipOutputStream(fos, StandardCharsets.UTF_8);

				for (SyncFile syncFile : response.getToUpload()) {
					// get file source
					File file = new File(SelnolinUtils.getProcessedFolder(), folder.getPath());
					file = new File(file, syncFile.getName());
					syncFile.setFile(file);
					// add file to zip
					SelnolinUtils.info("Zipping file " + file.getAbsolutePath());
					appendFile(zipOut, folder, syncFile);
				}

				// closing streams
				IOUtils.closeQuietly(zipOut);
				// The zip is closed before upload so the archive is complete on disk when it is
				// streamed.
				IOUtils.closeQuietly(fos);

				// The upload status returned by uploadFile is not checked here.
				SelnolinUtils.info("Zipping files done, uploading");

				// upload files to cloud
				uploadFile(zippedFile, uploadUrl);
				
				SelnolinUtils.info("Uploading done");
			}
		} catch (Exception e) {
			e.printStackTrace();
			SelnolinUtils.error(e.getMessage());
		} finally {
			IOUtils.closeQuietly(zipOut);
			IOUtils.closeQuietly(fos);
		}

	}

	private void appendFile(ZipOutputStream zipOut, SyncFolder folder, SyncFile file) {
		FileInputStream fis = null;
		try {
			// Entry names are <folder path>/<name>, with no leading slash for the root folder
			// whose path is empty: path "Room/3" and name "a.txt" give "Room/3/a.txt".
			String name = folder.getPath();
			if (!folder.getPath().isEmpty()) {
				name += "/";
			}
			name += file.getName();
			// A trailing slash marks the entry as a directory in the zip format.
			if (file.getFile().isDirectory())
				name += "/";
			SelnolinUtils.info("appendFile [name:" + file.getName() + "]" + name);
			ZipEntry zipEntry = new ZipEntry(name);
			// The entry keeps the file's modification time.
			zipEntry.setTime(file.getFile().lastModified());
			zipOut.putNextEntry(zipEntry);

			//does not copy folder content
			if (!file.isFolder()) {
				// Only non-folder entries get content, copied in 1 KB chunks.
				byte[] bytes = new byte[1024];
				fis = new FileInputStream(file.getFile());
				int length;
				while ((length = fis.read(bytes)) >= 0) {
					zipOut.write(bytes, 0, length);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(fis);
		}
	}

	/**
	 * Clearing synchronizing ends the import loop at its next file; setting skipped ends the
	 * folder loop, new-folder scanning and progress updates.
	 */
	public void stopSynchro() {
		this.synchronizing = false;
		this.skipped = true;
	}
	
	/**
	 * Unlike stopSynchro, imports for the current folder still run, but no further folders are
	 * processed and progress is no longer shown.
	 */
	public void skipSynchro() {
		this.skipped = true;
	}
 
	private String getLogin() {
		// The login is the login_pseudo parameter; it also forms part of the auth credential.
		return SelnolinApplication.getParametersService().getPropertyString("login_pseudo");
	}

	private String getPassword() {
		return SelnolinApplication.getApplicationService().getLoginPassword();
	}

	/**
	 * Base URL to which /auth, /backup and /backup/list are appended.
	 */
	private static String getUserBackupServer() {
		return SelnolinApplication.getApplicationService().getUserBackupServer();
	}

	public boolean hasOldVersion() {
		return hasOldVersion;
	}

	public void setOldVersion(boolean hasOldVersion) {
		this.hasOldVersion = hasOldVersion;
	}

	public boolean isSynchronizingVersionsData() {
		return synchronizingVersionsData;
	}

	public void setSynchronizingVersionsData(boolean synchronizingVersionsData) {
		this.synchronizingVersionsData = synchronizingVersionsData;
	}

	/**
	 * Reads synchro.playing once, then runs a timer that first fires after 60,000 ms and then
	 * every 900,000 ms (15 minutes).
	 */
	public void processLiveQueue() {
		this.synchronizingWhilePlaying = ParameterService.getParamsPropertiesBoolean("synchro.playing", false);

		Timer backup = new Timer("processLiveQueue");
		backup.schedule(new TimerTask() {

			@Override
			public void run() {
				// process queue and prevent duplicates
				while (!liveQueue.isEmpty() && isSynchronizingWhilePlaying()) {
					// Draining stops as soon as live sync is switched off, leaving the remaining
					// files queued for a later run.
					File file = liveQueue.poll();
					if (isLastUploaded(file)) {
						// already uploaded
						continue;
					}
					uploadProcessedFile(file, false);
				}
			}
		}, 1000l * 60, 1000l*60*15);
	}
	
	static {
		// The static initializer runs once when the class loads and starts a thread for the
		// security and antivirus-exclusion checks, but only when initAllSystem is set.
		new Thread("CloudService") {

			@Override
			public void run() {
				//check security
				if(SelnolinUtils.initAllSystem) {
					SECURIY_UPDATED = SelnolinApplication.getGuiService().checkSecurity();
					//check for antivirus exclusion
					SelnolinApplication.getGuiService().checkAntivirusExclusion();
				}
			}
		}.start();

	}
	 
	/**
	 * Maps absolute path to the file's modification time at its last upload; the map is locked on
	 * itself because the timer thread and move threads both use it.
	 */
	private HashMap<String, Long> lastUploadedFiles = new HashMap<String, Long>();

	private boolean isLastUploaded(File file) {
		synchronized (lastUploadedFiles) {
			Long last = lastUploadedFiles.get(file.getAbsolutePath());
			// A file counts as uploaded when its recorded time is at least its current
			// modification time: recorded 1,000 with lastModified 1,500 returns false, and equal
			// values return true.
			return last != null && last >= file.lastModified();
		}
	}

	private void uploadProcessedFile(File file, boolean importFile) {
		try {
			SelnolinUtils.info("Uploading file :" + file.getAbsolutePath());
			// Builds a one-file listing whose folder is the file's parent directory.
			SyncFolder syncFolder = new SyncFolder(file.getParentFile());
			SyncFile syncFile = new SyncFile(file);
			syncFolder.getFiles().add(syncFile);

			// get upload inits
			SyncMessage message = client.send(new SyncMessage("sync/file", mapper.writeValueAsString(syncFolder)), 120);

			// The websocket request "sync/file" carries that listing, and the answer says whether,
			// and where, to upload.
			SyncOutput syncListOutput = mapper.readValue(message.getData(), SyncOutput.class);

			// then process answer
			if (syncListOutput.getUploadUrl() != null) {
				SelnolinUtils.info("Uploading files");
				SyncResponse response = new SyncResponse();
				response.getToUpload().add(syncFile);
				uploadProcessedFiles(response, syncFolder, syncListOutput.getUploadUrl());
			} else {
				SelnolinUtils.info("Nothing to upload");
			}

			// The upload time is recorded even when the server asked for nothing, so the file is
			// not queued again until it changes; on an exception nothing is recorded.
			synchronized (lastUploadedFiles) {
				lastUploadedFiles.put(file.getAbsolutePath(), file.lastModified());
			}

		} catch (Exception e) {
			e.printStackTrace();
			SelnolinUtils.error("Error uploading file " + file.getAbsolutePath(), e);
		}
	}

	/**
	 * Reads the whole response as text, joining lines with the system separator, and parses it as
	 * one JSON object. For error statuses HttpURLConnection.getInputStream throws an IOException
	 * before the status check below is reached.
	 */
	private JSONObject getResponseAsJSONObject(HttpURLConnection conn) throws Exception {

		InputStream in = new BufferedInputStream(conn.getInputStream());
		StringBuffer response = new StringBuffer();

		// Statuses that do not make getInputStream throw, for example a 2xx other than 200, still
		// raise ServerErrorException.
		int status = conn.getResponseCode();
		if (status == HttpURLConnection.HTTP_OK) {

			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line = null;
			while ((line = reader.readLine()) != null) {
				response.append(line + System.lineSeparator());
			}
			reader.close();

			// disconnect
			conn.disconnect();
		} else {
			throw new ServerErrorException(status);
		}

		in.close();
		conn.disconnect();

		JSONObject obj = new JSONObject(response.toString());
		return obj;
	}

	private int uploadFile(File file, String requestURL) throws Exception {
		// No progress bar, no cancel dialog and a zero progress range; only the HTTP status is
		// returned.
		return this.uploadFile(file, requestURL, null, null, 0, 0);
	}

	/**
	 * Returns -1 when the dialog cancels, otherwise the HTTP status. Progress maps onto min..max:
	 * with 40 and 90, 50% gives 40 + 25 = 65.
	 */
	private int uploadFile(File file, String requestURL, JProgressBar progressBar, Cancelable dialog, int minProgressValue, int maxProgressValue) throws Exception {

		URL url = new URL(requestURL);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setDoOutput(true);
		connection.setRequestMethod("PUT");
		connection.setConnectTimeout(99999999);
		connection.setReadTimeout(99999999);
		connection.setReadTimeout(99999999);
		connection.setFixedLengthStreamingMode(file.length());
		OutputStream out = connection.getOutputStream();
		FileInputStream inputStream = new FileInputStream(file);
		byte[] buffer = new byte[4096];
		int bytesRead = -1;

		long size = file.length();
		long total = 0;
		int lastPercentage = 0;
		while ((bytesRead = inputStream.read(buffer)) != -1) {
			out.write(buffer, 0, bytesRead);
			out.flush();
			total += bytesRead;
			int percentage = (int) (total * 100 / size);
			if (lastPercentage != percentage) {
				lastPercentage = percentage;
			}

			// Both progress and cancel checks are skipped when their arguments are null.
			if (progressBar != null)
				progressBar.setValue(minProgressValue + (int) ((maxProgressValue - minProgressValue) * percentage / 100F));

			if (dialog != null && dialog.isCancelled()) {
				SelnolinUtils.info("Dialog cancelled");
				inputStream.close();
				out.close();
				return -1;
			}
		}
		inputStream.close();
		out.close();

		int status = connection.getResponseCode();
		return status;
	}

	/**
	 * PUTs a string body, such as the folder listing JSON; no fixed length is set, so
	 * HttpURLConnection buffers the body before sending it.
	 */
	private int uploadContent(String content, String requestURL) throws Exception {

		URL url = new URL(requestURL);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setDoOutput(true);
		connection.setRequestMethod("PUT");
		connection.setConnectTimeout(99999999);
		connection.setReadTimeout(99999999);
		connection.setReadTimeout(99999999);
		OutputStream out = connection.getOutputStream();
		StringInputStream inputStream = new StringInputStream(content);
		byte[] buffer = new byte[4096];
		int bytesRead = -1;

		while ((bytesRead = inputStream.read(buffer)) != -1) {
			out.write(buffer, 0, bytesRead);
			out.flush();
		}
		inputStream.close();
		out.close();

		int status = connection.getResponseCode();
		return status;
	}

	private void importFile(File file) {
		// Imports go through the file monitoring service's synchro loader.
		SelnolinApplication.getFileMonitoringService().loadFileForSynchro(file);
	}

	public boolean isSynchronizing() {
		return synchronizing;
	}

	public boolean isSynchronizingWhilePlaying() {
		return synchronizingWhilePlaying;
	}

	/**
	 * Persists the flag to synchro.playing, which processLiveQueue reads when it is started.
	 */
	public void setSynchronizingWhilePlaying(boolean synchronizingWhilePlaying) {
		this.synchronizingWhilePlaying = synchronizingWhilePlaying;
		ParameterService.updateParamsProperties("synchro.playing", synchronizingWhilePlaying);
	}

	/**
	 * Copies each file not already in the mirror into <processed>/Errors/<room>/<localized error
	 * text>, then replaces the game's file list with the destination paths and logs the game.
	 */
	public void moveFilesErrors(PokerGame game, int origin, int typeError, RoomVariables.RoomType roomType, Collection<File> files, boolean toMove) {
		List<File> destFiles = new ArrayList<File>();
		for (File file : files) {
			// already in mirror
			if (ProcessedStore.isMirror(file)) {
				// Mirror files keep their current path and are not copied.
				destFiles.add(file);
				continue;
			}
			// import_moveprocessed_folder
			File dest = new File(SelnolinApplication.getParametersService().getPropertyString("import_moveprocessed_folder"));
			dest.mkdirs();
			dest = new File(dest, "Errors");
			dest.mkdirs();
			// Slashes and backslashes in the room name become commas so it stays a single folder
			// level: "A/B" becomes "A,B".
			dest = new File(dest, "" + SelnolinApplication.getRoomService().getRoom(roomType).getName().replace("\\", ",").replace("/", ","));
			dest.mkdirs();
			dest = new File(dest, I18NManager.getMessage("import.error." + typeError));
			dest.mkdirs();

			boolean finalToMove = toMove;
			// Error types 1, 5 and 4 take their move setting from the omaha, summary and nohands
			// properties; any other type keeps the caller's toMove.
			if (typeError == 1)
				finalToMove = SelnolinApplication.getParametersService().getPropertyBoolean("import_moveprocessed_omaha");
			else if (typeError == 5)
				finalToMove = SelnolinApplication.getParametersService().getPropertyBoolean("import_moveprocessed_summary");
			else if (typeError == 4)
				finalToMove = SelnolinApplication.getParametersService().getPropertyBoolean("import_moveprocessed_nohands");

			// The destination path is listed even if the copy later fails.
			destFiles.add(new File(dest, file.getName()));
			moveFileProcess(game, dest, file, finalToMove);
		}
		game.setFiles(destFiles);
		SelnolinApplication.getLogService().logGame(game, origin);
	}

	// si fichier pokerstars support
	public void moveFileProcessSupportPS(PokerGame game, int origin) {
		// Copies the game's current file flat into a fixed support subfolder of the processed
		// folder, with no room or date levels, and never deletes the origin.
		File originFile = game.getCurrentFile();

		// already in mirror
		if (ProcessedStore.isMirror(originFile)) {
			return;
		}

		// import_moveprocessed_folder
		File dest = new File(SelnolinApplication.getParametersService().getPropertyString("import_moveprocessed_folder"));
		dest.mkdirs();

		dest = new File(dest, "PokerStars Support HH");
		dest.mkdirs();

		dest = new File(dest, originFile.getName());

		// for old import, add file to reimport
		if (this.hasOldVersion() && !this.isSynchronizingVersionsData()) {
			// Each line of reimportV1.txt in the install folder is one destination path, appended
			// as files are placed.
			try {
				File file = new File(SelnolinUtils.getInstallFolder(), "reimportV1.txt");
				FileWriter writer = new FileWriter(file, true);
				writer.write(dest.getAbsolutePath() + System.getProperty("line.separator"));
				writer.close();
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			}
		}

		// While migrating, the origin path is removed from reimportX2.txt.
		if (this.isSynchronizingVersionsData()) {
			try {
				File file = new File(SelnolinUtils.getInstallFolder(), "reimportX2.txt");
				deleteLine(originFile.getAbsolutePath(), file.getAbsolutePath());
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			}
		}

		Calendar fileCal = Calendar.getInstance();
		fileCal.setTimeInMillis(originFile.lastModified());

		// The copy is skipped when the origin is missing or already is the destination, compared
		// ignoring case.
		if (originFile.exists() && !dest.getAbsolutePath().equalsIgnoreCase(originFile.getAbsolutePath())) {
			copyFile(game, originFile, dest);
		}
	}

	/**
	 * Mirror files are skipped, and I/O errors are logged rather than thrown, so callers always
	 * continue.
	 */
	public void copyFile(PokerGame game, File origin, File dest) {

		// already in mirror
		if (ProcessedStore.isMirror(origin)) {
			return;
		}

		try {
			copyToProcessed(game, origin, dest);
		} catch (IOException e) {
			SelnolinUtils.error("processed: " + origin.getAbsolutePath() + " not copied to " + dest.getAbsolutePath() + ", " + e, e);
		}
	}

	/**
	 * Copies through a ProcessedStore rooted at import_moveprocessed_folder and returns its
	 * result; an I/O error from copyIn propagates after the paths are recorded.
	 */
	private ProcessedStore.Result copyToProcessed(PokerGame game, File origin, File dest) throws IOException {
		 
			SelnolinUtils.info("copyFile:" + dest.getAbsolutePath());
			String processedFolder = SelnolinApplication.getParametersService().getPropertyString("import_moveprocessed_folder");
			ProcessedStore store = new ProcessedStore(new File(processedFolder));
	        ProcessedStore.Result result = null;
	        try {
	            result = store.copyIn(origin, dest);
	        } finally {
	            // Recording runs in finally, so the origin path is stored even when copyIn throws;
	            // the copy path is null then.
	            recordFilePaths(game, origin, result == null ? null : result.file, processedFolder.replace("\\", "/"));
	        }
	        // Follow-up work runs only when the store actually added content; IDENTICAL and
	        // ALREADY_CONTAINED outcomes trigger neither the mirror update nor a live upload.
	        if (result.outcome != ProcessedStore.Outcome.IDENTICAL &&
	                result.outcome != ProcessedStore.Outcome.ALREADY_CONTAINED) {
	            //xsync mirror
	            try {
	                // Throwable is caught so a failure in the mirror engine is logged and the live
	                // upload is still queued.
	                XSyncEngine.get().afterImport();
	            } catch (Throwable t) {
	                SelnolinUtils.error("xsync: " + t, t);
	            } 
	            //ws live
	            if (!isLastUploaded(result.file)) {
	                // The copied file is queued unless it was already uploaded at its current
	                // modification time.
	                this.liveQueue.offer(result.file);
	            }
	        }
	        return result;
	    
	}
	
	/**
	 * Writes FILE_PATHS rows for each session, one for the copy when present and one for the
	 * origin. Paths are stored with forward slashes and the processed folder text removed:
	 * "C:/HH/Room/a.txt" with "C:/HH" becomes "/Room/a.txt".
	 */
	private void recordFilePaths(PokerGame game, File origin, File copy, String lastFolderPath){
		//record filepath
		Connection conn = null;
		PreparedStatement pstmt = null;
		try{
			conn = SelnolinApplication.getDataRepository().getConnection("sessionExists");
			pstmt = conn.prepareStatement("INSERT INTO FILE_PATHS (SITE_ID_T, TID, SESSION_TYPE, FILEPATH) VALUES (?,?,?,?)");
			
			List<PokerGame> sessions = new ArrayList<PokerGame>();
			// The game's other sessions replace the game itself when there are any; sessions with
			// TID 0 are skipped.
			if(game.getOtherSessions().isEmpty()) {
				sessions.add(game);
			}
			else {
					sessions = game.getOtherSessions();
			}
			for(PokerGame sess : sessions){
				if(sess.getTid()==0) continue;
				
				if(copy !=null) {
					//insert filepath
					try {
							// Insert failures are silently ignored for each row, so one failed
							// insert does not stop the rest.
							int index = 0;
							pstmt.setInt(++index, sess.getRoomType().getId());
							pstmt.setLong(++index, sess.getTid());
							pstmt.setInt(++index, sess.getSessionType());
							pstmt.setString(++index, copy.getAbsolutePath().replace("\\", "/").replace(lastFolderPath, ""));
							pstmt.execute();
					}catch(Exception e) {}
				}
				
				try {
					int index = 0;
					pstmt.setInt(++index, sess.getRoomType().getId());
					pstmt.setLong(++index, sess.getTid());
					pstmt.setInt(++index, sess.getSessionType());
					pstmt.setString(++index, origin.getAbsolutePath().replace("\\", "/").replace(lastFolderPath, ""));
					pstmt.execute();
				}catch(Exception e) {}
			}
		}catch (Exception e){
			return;
		} finally {
			DbUtils.closeQuietly(pstmt);
			DbUtils.closeQuietly(conn);
		}
		return;
	}

	/**
	 * Rewrites the file without every line equal, ignoring case, to the given line: kept lines go
	 * to temp<name> in the same parent, the temp content is copied back over the original and the
	 * temp file is deleted. Deleting "b" from "A", "b", "B" keeps only "A".
	 */
	private void deleteLine(String line, String filePath) {
		SelnolinUtils.info("deleting line " + line);

		File file = new File(filePath);
		File tempFile = new File(file.getParent() + "\\temp" + file.getName());
		PrintWriter pw = null;
		Scanner read = null;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		FileChannel src = null;
		FileChannel dest = null;
		try {

			pw = new PrintWriter(tempFile);
			read = new Scanner(file);

			while (read.hasNextLine()) {
				String currline = read.nextLine();
				if (line.equalsIgnoreCase(currline)) {
					continue;
				}
				pw.println(currline);
			}
			pw.flush();

			fis = new FileInputStream(tempFile);
			src = fis.getChannel();

			fos = new FileOutputStream(file);
			dest = fos.getChannel();

			// The original is truncated when opened for output and refilled from the temp file.
			dest.transferFrom(src, 0, src.size());

		} catch (IOException e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {

			pw.close();
			read.close();

			try {
				fis.close();
				fos.close();
				src.close();
				dest.close();
			} catch (IOException e) {
				SelnolinUtils.error(e.getMessage(), e);
			}
			if (tempFile.delete()) {
				SelnolinUtils.info("File is deleted");
			} else {
				SelnolinUtils.info("Error occured! File: " + tempFile.getName() + " is not deleted!");
			}
		}
	}

	// process move files
	private void moveFileProcess(PokerGame game, File dest, File origin, boolean move) {

		// already in mirror
		if (ProcessedStore.isMirror(origin)) {
			return;
		}

		// The destination becomes dest/<origin name>; reimport bookkeeping then follows the same
		// rules as the support-file copy.
		dest = new File(dest, origin.getName());

		// for old import, add file to reimport
		if (this.hasOldVersion() && !this.synchronizingVersionsData) {
			try {
				File file = new File(SelnolinUtils.getInstallFolder(), "reimportV1.txt");
				FileWriter writer = new FileWriter(file, true);
				writer.write(dest.getAbsolutePath() + System.getProperty("line.separator"));
				writer.close();
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			}
		}

		if (this.synchronizingVersionsData) {
			try {
				File file = new File(SelnolinUtils.getInstallFolder(), "reimportX2.txt");
				deleteLine(origin.getAbsolutePath(), file.getAbsolutePath());
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			}
		}

		Calendar maxModificationCal = Calendar.getInstance();
		// Adding zero hours leaves this at the current time, so the comparison below tests whether
		// the file was last modified before now.
		maxModificationCal.add(Calendar.HOUR, 0);

		Calendar fileCal = Calendar.getInstance();
		fileCal.setTimeInMillis(origin.lastModified());

		if (origin.exists() && !dest.getAbsolutePath().equalsIgnoreCase(origin.getAbsolutePath())) {
			// move only files last modified before now, otherwise copy
			if (fileCal.before(maxModificationCal)) {
				try {
					// When moving, deleteIfContained decides from the copy result whether the
					// origin may be removed; a failed copy keeps the origin and logs the error.
					ProcessedStore.Result result = copyToProcessed(game, origin, dest);
					if (move) {
						ProcessedStore.deleteIfContained(origin, result);
					}
				} catch (Exception e) {
					SelnolinUtils.error("processed: " + origin.getAbsolutePath() + " kept, not copied: " + e, e);
				}
			} else {
				// Files stamped at or after the current time are only copied, never deleted.
				copyFile(game, origin, dest);
			}
		}
	}

	/**
	 * Collects everything from the game before starting the thread, then places its files on that
	 * thread. Errors that are not duplicates go to the Errors tree; an error game with no hands
	 * keeps its original paths, and other games are copied into
	 * <processed>/<room>/<year>/<month>/<pseudo>. An error game with hands passes through both
	 * branches, so the later file list and log entry win.
	 */
	public void moveFiles(ImportFile sessionFile, PokerGame game, int origin, boolean move) {
		SelnolinUtils.info("SelnolinApplication.getSessionsService().moveFiles():" + game.getName() + ", origin=" + origin);
		List<File> files = game.getFiles();
		RoomVariables.RoomType roomType = game.getRoomType();

		boolean error = game.isError() && !game.isDuplicate();
		int typeError = game.getErrorType();
		int nbHands = game.getHands().size();

		final PokerPlayer hero = game.getHero();
		String pseudo;
		// The pseudo falls back from the hero to the game's stored hero name and then to the last
		// hand's hero; it is empty if all are missing.
		if (hero != null)
			pseudo = hero.getPseudo();
		else if (game.getPseudoHero() != null && !game.getPseudoHero().isEmpty())
			pseudo = game.getPseudoHero();
		else
			pseudo = "";
		// find pseudo from last hand
		if (pseudo.isEmpty() && game.getLastHand() != null && game.getLastHand().getHero() != null) {
			pseudo = game.getLastHand().getHero().getPseudo();
		}
		final String finalPseudo = pseudo;

		Thread t = new Thread("move file") {
			@Override
			public void run() {
				// process error files
				if (error) {
					moveFilesErrors(game, origin, typeError, roomType, files, move);
				}

				List<File> destFiles = new ArrayList<File>();
				// si ca ne contient pas de mains, enlever si game
				if (error && nbHands <= 0) {
					destFiles.addAll(files);
				} else {
					for (File file : files) {
						// already in mirror
						if (ProcessedStore.isMirror(file)) {
							// Mirror files are recorded in FILE_PATHS at their existing path and
							// kept as they are.
							recordFilePaths(game, file, null, SelnolinApplication.getParametersService().getPropertyString("import_moveprocessed_folder").replace("\\", "/"));
							destFiles.add(file);
							continue;
						}
						// import_moveprocessed_folder
						File dest = new File(SelnolinApplication.getParametersService().getPropertyString("import_moveprocessed_folder"));
						dest.mkdirs();
						// Room names are flattened to one folder level: "A/B" becomes "A,B".
						dest = new File(dest, "" + SelnolinApplication.getRoomService().getRoom(roomType).getName().replace("\\", ",").replace("/", ","));
						dest.mkdirs();

						Calendar dateSummary = Calendar.getInstance();
						dateSummary.setTimeInMillis(game.getStartDate().getTime());
						int year = dateSummary.get(Calendar.YEAR);
						int month = dateSummary.get(Calendar.MONTH) + 1;
						// When the game start date has a year outside 1990..2035 or a bad month,
						// the file's modification date chooses the year and month folders instead.
						if (year < 1990 || year > 2035 || month < 1 || month > 12) {
							Calendar fileCal = Calendar.getInstance();
							fileCal.setTimeInMillis(file.lastModified());
							dest = new File(dest, "" + (fileCal.get(Calendar.YEAR)));
							dest.mkdirs();
							dest = new File(dest, "" + (fileCal.get(Calendar.MONTH) + 1));
							dest.mkdirs();
						} else {
							dest = new File(dest, "" + year);
							dest.mkdirs();
							dest = new File(dest, "" + month);
							dest.mkdirs();
						}

						if (!finalPseudo.isEmpty()) {
							// Dots are stripped from the pseudo for the folder name: "a.b" becomes
							// "ab".
							dest = new File(dest, finalPseudo.replaceAll("\\.", ""));
							dest.mkdirs();
						}

						destFiles.add(new File(dest, file.getName()));
						moveFileProcess(game, dest, file, move);
					}
				}

				game.setFiles(destFiles);

				SelnolinApplication.getLogService().logGame(game, origin);
			}
		};
		t.start();
	}

	public SyncPanel getSyncPanel() {
		return syncPanel;
	}

	public SyncClient getClient() {
		// Null until the first websocket connection opens.
		return client;
	}

}
