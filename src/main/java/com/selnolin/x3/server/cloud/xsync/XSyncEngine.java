/*
 * Runs a background two-way sync between the local processed folder and a cloud service, all on
 * one daemon scheduler thread. A scheduled run either does a full pass or first makes a cheap
 * check for news. A full pass checks the folder's source identity, pauses when many known files
 * are gone, stages and sends changed files, then pulls remote changes and feeds the received files
 * to the import. The current state is published as an immutable Status that carries a copy of a
 * mutable Progress, which is changed under statusLock. Listeners are told of changes on the Swing
 * thread, coalesced, and file work runs between enter and exit so that pauseForMove can wait for
 * it.
 */
package com.selnolin.x3.server.cloud.xsync;

import com.fasterxml.jackson.databind.JsonNode;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.game.GameLoadingThread;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class XSyncEngine {

	/**
	 * isEnabled treats sync as on only when this property is exactly "true".
	 */
	public static final String PROPERTY_ENABLED = "xsync_enabled";

	/**
	 * Holds the source id bound last; checkSource compares the folder marker against it and clears
	 * the tables when they differ.
	 */
	public static final String PROPERTY_SOURCE = "xsync_source";

	public static final String CONSENT_VERSION = "1";

	/**
	 * File name of the source marker, kept in the ".xsync" subfolder of the processed folder.
	 */
	public static final String MARKER = "source.id";

	static final long FIRST_DELAY = TimeUnit.MINUTES.toMillis(2);

	/**
	 * A full run happens at least this often. The same value caps the error backoff, sets the
	 * retry delay after a non-quota refusal, and sets how long a user stop of the import is
	 * honoured.
	 */
	static final long PERIOD = TimeUnit.HOURS.toMillis(6);

	static final long AFTER_IMPORT = TimeUnit.MINUTES.toMillis(1);

	static final long AFTER_ENABLE = TimeUnit.SECONDS.toMillis(15);

	/**
	 * Delay between runs while the user plays or is logged out; such runs are always full.
	 */
	static final long WHILE_PLAYING = TimeUnit.MINUTES.toMillis(5);

	static final long BACKOFF_MIN = TimeUnit.MINUTES.toMillis(1);

	/**
	 * Default delay between scheduled runs, also used after a quota refusal.
	 */
	static final long POLL = TimeUnit.MINUTES.toMillis(15);

	/**
	 * Unforced refreshCounts calls within this many ms of the last refresh are skipped.
	 */
	private static final long COUNTS_EVERY = 2000;

	/**
	 * Minimum ms between two deliveries to the listeners.
	 */
	private static final int MIN_INTERVAL = 250;

	/**
	 * Guard example with these two values: with 10000 known files, 600 gone pauses the run because
	 * 600 > 200 and 60000 > 50000, while 400 gone does not because 40000 <= 50000.
	 */
	static final int GUARD_MIN = 200;

	static final int GUARD_PERCENT = 5;

	/**
	 * An owed restore that keeps failing is given up on at the try that reaches this count.
	 */
	static final int RESTORE_TRIES = 5;

	/**
	 * The outbox is drained after every this many staged operations, so it does not grow through a
	 * large scan.
	 */
	private static final int STAGE_BATCH = 500;

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static final String CONDITION_UNKNOWN = "unknown";

	private static XSyncEngine instance;

	/**
	 * Synchronized, so concurrent first calls create only one engine.
	 */
	public static synchronized XSyncEngine get() {
		if (instance == null) {
			instance = new XSyncEngine(new XSyncAppEnv());
		}
		return instance;
	}

	public enum Wait {
		NONE,
		DISABLED,
		RUNNING,
		RESTORING,
		NOT_LOGGED_IN,
		PLAYING,
		GUARD,
		OTHER_DEVICE,
		MARKER_MISSING,
		CONSENT,
		QUOTA,
		ERROR
	}

	public enum Phase {
		NONE,
		CHECKING,
		SENDING,
		RECEIVING
	}

	/**
	 * Mutable counters that are changed only under statusLock and published only through copies;
	 * cloudFiles stays -1 until the first count.
	 */
	public static final class Progress {
		public Phase phase = Phase.NONE;
		public long done;
		public long total;
		public boolean importing;
		public long importDone;
		public long importTotal;
		public long cloudFiles = -1;
		public long received;
		public long imported;
		public long already;
		public long mirrored;
		public long refused;
		public long heroWaiting;
		public long waiting;
		public long failed;
		public boolean pullAvailable = true;
		public boolean waitingImport;
		public boolean importPaused;
		public long nextRun;

		/**
		 * Field-by-field snapshot, so a published Status does not change when the live Progress is
		 * updated later.
		 */
		Progress copy() {
			Progress p = new Progress();
			p.phase = this.phase;
			p.done = this.done;
			p.total = this.total;
			p.importing = this.importing;
			p.importDone = this.importDone;
			p.importTotal = this.importTotal;
			p.cloudFiles = this.cloudFiles;
			p.received = this.received;
			p.imported = this.imported;
			p.already = this.already;
			p.mirrored = this.mirrored;
			p.refused = this.refused;
			p.heroWaiting = this.heroWaiting;
			p.waiting = this.waiting;
			p.failed = this.failed;
			p.pullAvailable = this.pullAvailable;
			p.waitingImport = this.waitingImport;
			p.importPaused = this.importPaused;
			p.nextRun = this.nextRun;
			return p;
		}
	}

	/**
	 * Immutable snapshot; the engine replaces it as a whole and never changes it in place.
	 */
	public static final class Status {
		public final Wait wait;
		public final long lastSync;
		public final int sent;
		public final int missing;
		public final int damaged;
		public final Progress progress;

		Status(Wait wait, long lastSync, int sent, int missing, int damaged) {
			this(wait, lastSync, sent, missing, damaged, new Progress());
		}

		public Status(Wait wait, long lastSync, int sent, int missing, int damaged, Progress progress) {
			this.wait = wait;
			this.lastSync = lastSync;
			this.sent = sent;
			this.missing = missing;
			this.damaged = damaged;
			this.progress = progress;
		}

		/**
		 * These waits end only by a user choice: resolve for the source states, and restoreMissing
		 * or acceptMissing for the guard.
		 */
		public boolean needsDecision() {
			return this.wait == Wait.OTHER_DEVICE || this.wait == Wait.MARKER_MISSING || this.wait == Wait.GUARD;
		}

		@Override
		public String toString() {
			return this.wait + " lastSync=" + this.lastSync + " sent=" + this.sent + " missing=" + this.missing
					+ " damaged=" + this.damaged;
		}
	}

	public static final class Source {
		public final String id;
		public final String label;
		public final boolean thisDevice;
		public final long files;
		public final long bytes;
		public final long updated;

		Source(String id, String label, boolean thisDevice, long files, long bytes, long updated) {
			this.id = id;
			this.label = label;
			this.thisDevice = thisDevice;
			this.files = files;
			this.bytes = bytes;
			this.updated = updated;
		}
	}

	/**
	 * Thrown inside runEntered to unwind the staging loop when the stop predicate holds.
	 */
	private static final class Stopped extends Exception {
		private static final long serialVersionUID = 1L;
	}

	private final XSyncEnv env;
	private final XSyncClient client;
	private final XSyncTables tables;
	/**
	 * A single thread, so scheduled runs and executed tasks never overlap one another.
	 */
	private final ScheduledExecutorService executor;
	private final Random random = new Random();
	private final List<Runnable> listeners = new ArrayList<Runnable>();
	/**
	 * Volatile, so getStatus reads the latest snapshot without a lock.
	 */
	private volatile Status status = new Status(Wait.DISABLED, 0, 0, 0, 0);
	private final Object statusLock = new Object();
	private final Progress progress = new Progress();
	/**
	 * True while one delivery to the listeners is queued; fire uses it to coalesce notifications.
	 */
	private final AtomicBoolean posted = new AtomicBoolean();
	private volatile long lastPost;
	private final XSyncImporter importer;
	/**
	 * Last hello reply from checkSource; pull reads its sources list to find this device's sources
	 * and their labels.
	 */
	private volatile JsonNode lastHello;
	private volatile long lastFullRun;
	/**
	 * When true, the next scheduled run is full even if nothing new is seen; error, playing and
	 * every schedule(long) call set it.
	 */
	private volatile boolean fullWanted = true;
	private volatile boolean unknownOpLogged;
	/**
	 * Time of the last counts refresh; besides the throttle in refreshCounts, it also limits
	 * progress updates while receiving.
	 */
	private long countsAt;
	private volatile boolean pulledSomething;
	volatile XSyncPuller lastPuller;
	/**
	 * Pending run and its due time, both guarded by the engine's own monitor.
	 */
	private ScheduledFuture<?> pending;
	private long pendingAt;
	/**
	 * Last error delay in ms; 0 after a run that ends without an exception.
	 */
	private long backoff = 0;
	/**
	 * Uploader of the current run, reset at each run start, so nextBackoff can tell whether a
	 * failing run still moved data.
	 */
	private volatile XSyncUploader uploaderOfRun;
	/**
	 * User choice consumed once by checkSource: true adopts the known source, false starts a new
	 * one, null means no choice.
	 */
	private volatile Boolean adopt;
	/**
	 * Rows with result -12 are reopened at most once in the life of this engine.
	 */
	private boolean errorsReopened;
	volatile XSyncUploader lastUploader;

	public XSyncEngine(XSyncEnv env) {
		this(env, new XSyncTables(env));
	}

	public XSyncEngine(XSyncEnv env, XSyncTables tables) {
		this.env = env;
		this.client = new XSyncClient(env);
		this.tables = tables;
		this.importer = new XSyncImporter(this, env);
		// Daemon, so it does not keep the JVM alive, and at minimum priority.
		this.executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "xsync");
				t.setDaemon(true);
				t.setPriority(Thread.MIN_PRIORITY);
				return t;
			}
		});
	}

	public boolean isEnabled() {
		return "true".equals(this.env.getProperty(PROPERTY_ENABLED));
	}

	public XSyncClient getClient() {
		return this.client;
	}

	public Status getStatus() {
		return this.status;
	}

	public void addListener(Runnable listener) {
		synchronized (this.listeners) {
			this.listeners.add(listener);
		}
	}

	public void removeListener(Runnable listener) {
		synchronized (this.listeners) {
			this.listeners.remove(listener);
		}
	}

	/**
	 * The importer is registered as the import listener even when sync is off. When sync is on,
	 * the reset of failed rows and of rows with result -11 is queued before the first run, and the
	 * single thread runs it first.
	 */
	public void start() {
		GameLoadingThread.setImportListener(this.importer);
		if (isEnabled()) {
			setStatus(Wait.NONE);
			this.executor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						XSyncEngine.this.tables.retryFailedNow();
						XSyncEngine.this.tables.retryHeroUnknown(-11);
					} catch (Exception e) {
						SelnolinUtils.error("xsync: " + e);
					}
					refreshCounts(true);
				}
			});
			schedule(FIRST_DELAY);
		}
	}

	public void afterImport() {
		if (isEnabled()) {
			schedule(AFTER_IMPORT);
		}
	}

	/**
	 * Monitor for active and moving; exit notifies it so pauseForMove wakes up.
	 */
	private final Object activity = new Object();
	private int active;
	private volatile boolean moving;

	/**
	 * Sets moving first, so no new enter succeeds. It then waits until no entered work is running
	 * and no import batch runs, polling every 250 ms besides exit's notify. On timeout it returns
	 * false and moving stays true, so sync stays paused until resumeAfterMove.
	 */
	public boolean pauseForMove(long waitMillis) throws InterruptedException {
		long start = System.currentTimeMillis();
		synchronized (this.activity) {
			this.moving = true;
			while (this.active > 0 || this.importer.batchRunning()) {
				long left = start + waitMillis - System.currentTimeMillis();
				if (left <= 0) {
					return false;
				}
				this.activity.wait(Math.min(250, left));
			}
		}
		SelnolinUtils.info("xsync: paused, the processed folder moves (waited " + (System.currentTimeMillis() - start)
				+ " ms)");
		return true;
	}

	/**
	 * Clears the pause and asks for a full run 15 s later; the run skipped while moving is not
	 * replayed otherwise.
	 */
	public void resumeAfterMove() {
		this.moving = false;
		SelnolinUtils.info("xsync: the processed folder move is over, the sync goes on");
		if (isEnabled()) {
			schedule(AFTER_ENABLE);
		}
	}

	boolean isMoving() {
		return this.moving;
	}

	/**
	 * Fails while the folder moves; each successful call must be matched by exit, as runOnce and
	 * restoreNow do in finally.
	 */
	private boolean enter() {
		synchronized (this.activity) {
			if (this.moving) {
				return false;
			}
			this.active++;
			return true;
		}
	}

	private void exit() {
		synchronized (this.activity) {
			this.active--;
			this.activity.notifyAll();
		}
	}

	/**
	 * Reason shown after a stop: the stop predicate checks only enabled, moving and playing, so
	 * the case left over is PLAYING.
	 */
	private Wait stoppedWait() {
		return !isEnabled() ? Wait.DISABLED : this.moving ? Wait.RUNNING : Wait.PLAYING;
	}

	XSyncImporter importer() {
		return this.importer;
	}

	/**
	 * importDone is clamped to importTotal. Marking pulledSomething makes nextBackoff restart from
	 * the minimum.
	 */
	void importProgress(int files) {
		synchronized (this.statusLock) {
			this.progress.importDone = Math.min(this.progress.importTotal, this.progress.importDone + files);
			republish();
		}
		this.pulledSomething = true;
		fire();
	}

	/**
	 * Counts are refreshed on the sync thread. The view is reloaded only when the batch completed
	 * and no received rows still wait after that refresh.
	 */
	void batchFinished(boolean complete) {
		synchronized (this.statusLock) {
			this.progress.importing = false;
			republish();
		}
		fire();
		this.executor.execute(new Runnable() {
			@Override
			public void run() {
				refreshCounts(true);
				if (complete && XSyncEngine.this.progress.waiting == 0) {
					try {
						XSyncEngine.this.env.reloadView();
					} catch (Throwable t) {
						SelnolinUtils.error("xsync: " + t, t);
					}
				}
			}
		});
	}

	/**
	 * Looks up the localized label of an import error code; any failure in the lookup gives an
	 * empty string.
	 */
	String errorLabel(int code) {
		try {
			return I18NManager.getMessage("import.error." + code);
		} catch (Throwable t) {
			return "";
		}
	}

	/**
	 * Consent is sent first, so when that call throws, the enabled property is not changed. The
	 * backoff is cleared and a full run follows 15 s later.
	 */
	public void enable(String lang) throws IOException {
		this.client.consent(CONSENT_VERSION, lang);
		this.env.setProperty(PROPERTY_ENABLED, "true");
		SelnolinUtils.info("xsync: turned on, consent " + CONSENT_VERSION + " " + lang);
		backoff = 0;
		setStatus(Wait.NONE);
		schedule(AFTER_ENABLE);
	}

	/**
	 * Cancels the pending run without interrupting it. A run already under way sees isEnabled
	 * false at its next stop check, and runScheduled does not reschedule it.
	 */
	public void disable() {
		this.env.setProperty(PROPERTY_ENABLED, "false");
		synchronized (this) {
			if (pending != null) {
				pending.cancel(false);
				pending = null;
			}
		}
		setStatus(Wait.DISABLED);
		SelnolinUtils.info("xsync: turned off");
	}

	/**
	 * Stores the choice and asks for an immediate full run, where checkSource consumes it.
	 */
	public void resolve(boolean adoptSource) {
		this.adopt = adoptSource;
		schedule(0);
	}

	/**
	 * Stores the choice without scheduling; the next run that reaches checkSource uses it.
	 */
	void choose(Boolean adoptSource) {
		this.adopt = adoptSource;
	}

	/**
	 * On the sync thread, records a restore owed for the folder's source; the next full run
	 * fetches it before sending anything.
	 */
	public void restoreMissing() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String source = folderSource();
					if (source != null) {
						oweRestore(source);
					}
				} catch (Exception e) {
					SelnolinUtils.error("xsync: " + e, e);
				}
				schedule(0);
			}
		});
	}

	/**
	 * Forgets the known files that are no longer on disk, so the guard stops counting them, while
	 * their cloud copies stay. When the folder is absent, nothing is forgotten.
	 */
	public void acceptMissing() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				File processed = env.processedFolder();
				if (!processed.isDirectory()) {
					SelnolinUtils.error("xsync: " + processed.getAbsolutePath()
							+ " is not there, the files gone are not accepted");
					schedule(0);
					return;
				}
				try {
					forgetRestore();
					tables.hold();
					// Starts from every known path and removes the ones found on disk; what is
					// left is gone.
					final java.util.Set<String> gone = new java.util.HashSet<String>(tables.loadLocal().keySet());
					XSyncScanner.walk(processed, new XSyncScanner.Visitor() {
						@Override
						public void file(String path, long size, long mtime) {
							gone.remove(path);
						}
					});
					for (String path : gone) {
						tables.forgetLocal(path);
					}
					SelnolinUtils.info("xsync: " + gone.size() + " files gone accepted, the cloud keeps them");
				} catch (Exception e) {
					SelnolinUtils.error("xsync: " + e, e);
				} finally {
					tables.release();
				}
				schedule(0);
			}
		});
	}

	/**
	 * Lists the account's sources through hello. When the folder has no source yet, a random id is
	 * sent for this query alone. It throws a 401 XSyncException when logged out.
	 */
	public java.util.List<Source> sourcesNow() throws IOException {
		if (env.identity() == null) {
			throw new XSyncException(401, "token", 0, "not logged in");
		}
		String source = folderSource();
		JsonNode rep = client.hello(source != null ? source : java.util.UUID.randomUUID().toString(),
				env.label());
		java.util.List<Source> sources = new java.util.ArrayList<Source>();
		for (JsonNode s : rep.path("sources")) {
			sources.add(new Source(s.path("source").asText(), s.path("label").asText(""),
					s.path("this_device").asBoolean(false), s.path("files").asLong(), s.path("bytes").asLong(),
					s.path("updated").asLong()));
		}
		return sources;
	}

	/**
	 * Runs the restore on the caller's thread inside enter and exit, and refuses with an
	 * IOException while the folder moves.
	 */
	public XSyncRestore.Result restoreNow(String source) throws IOException {
		if (env.identity() == null) {
			throw new XSyncException(401, "token", 0, "not logged in");
		}
		if (!enter()) {
			throw new IOException("the processed folder is moving");
		}
		try {
			return restoreEntered(source);
		} finally {
			exit();
		}
	}

	/**
	 * The restore is told whether the source is the folder's own. It stops when sync is turned
	 * off, the user plays or the folder moves.
	 */
	private XSyncRestore.Result restoreEntered(String source) throws IOException {
		return new XSyncRestore(client, env.processedFolder(), source, source.equals(folderSource())).noting(tables)
				.run(new XSyncUploader.Stop() {
					@Override
					public boolean now() {
						return !isEnabled() || env.isPlaying() || moving;
					}
				});
	}

	/**
	 * Returns false only when the restore was stopped; otherwise the run goes on. A restore owed
	 * for another source is dropped. On failures the tries are counted: a stored "3" becomes 4, is
	 * saved and the restore stays owed, while a stored "4" becomes 5 and the restore is given up
	 * and forgotten.
	 */
	private boolean restoreOwed(String source) throws IOException, SQLException {
		String owed = tables.state("restore_source");
		if (owed == null) {
			return true;
		}
		if (!owed.equals(source)) {
			SelnolinUtils.error("xsync: restore of " + owed + " dropped, the folder is now " + source);
			forgetRestore();
			return true;
		}
		setStatus(Wait.RESTORING);
		XSyncRestore.Result result = restoreEntered(source);
		SelnolinUtils.info("xsync: restore of " + source + ", " + result);
		if (result.stopped) {
			return false;
		}
		if (result.failed > 0) {
			String tries = tables.state("restore_tries");
			int tried = (tries != null ? Integer.parseInt(tries) : 0) + 1;
			if (tried < RESTORE_TRIES) {
				tables.putState("restore_tries", Integer.toString(tried));
				SelnolinUtils.error("xsync: restore of " + source + ", " + result.failed
						+ " files not fetched, tried again at the next full run (" + tried + " of " + RESTORE_TRIES
						+ ")");
				setStatus(Wait.RUNNING);
				return true;
			}
			SelnolinUtils.error("xsync: restore of " + source + " given up after " + RESTORE_TRIES + " tries, "
					+ result.failed + " files not fetched");
		}
		forgetRestore();
		setStatus(Wait.RUNNING);
		return true;
	}

	/**
	 * A new owed restore starts with no tries counted.
	 */
	private void oweRestore(String source) throws SQLException {
		tables.putState("restore_source", source);
		tables.removeState("restore_tries");
	}

	private void forgetRestore() throws SQLException {
		tables.removeState("restore_source");
		tables.removeState("restore_tries");
	}

	/**
	 * Every requested run, as opposed to the periodic rescheduling, is full.
	 */
	private void schedule(long delay) {
		fullWanted = true;
		schedule(delay, true);
	}

	/**
	 * Keeps at most one pending run and lets the earlier request win. For example, a run pending
	 * in 6 h is cancelled and replaced when a run in 1 minute is asked for, while a request for 15
	 * minutes is dropped when one is due in 1 minute.
	 */
	private synchronized void schedule(long delay, boolean full) {
		long at = System.currentTimeMillis() + delay;
		// an earlier pending run already covers this request
		if (pending != null && !pending.isDone() && pendingAt <= at) {
			return;
		}
		if (pending != null) {
			pending.cancel(false);
		}
		pendingAt = at;
		pending = executor.schedule(new Runnable() {
			@Override
			public void run() {
				runScheduled();
			}
		}, delay, TimeUnit.MILLISECONDS);
	}

	/**
	 * pending is cleared first, so schedule calls made during this run can set a new one. While
	 * the folder moves nothing runs, and resumeAfterMove schedules the next run.
	 */
	private void runScheduled() {
		synchronized (this) {
			pending = null;
		}
		if (moving) {
			return;
		}
		if (!isEnabled()) {
			setStatus(Wait.DISABLED);
			return;
		}
		long next = POLL;
		// Full when asked for or when the last full run is at least PERIOD old; otherwise a run
		// happens only when somethingNew finds a reason.
		boolean full = fullWanted || System.currentTimeMillis() - lastFullRun >= PERIOD;
		fullWanted = false;
		uploaderOfRun = null;
		pulledSomething = false;
		try {
			// A skipped run keeps the current wait as its result.
			Wait wait = full || somethingNew() ? runOnce() : status.wait;
			backoff = 0;
			if (wait == Wait.PLAYING || wait == Wait.NOT_LOGGED_IN) {
				next = WHILE_PLAYING;
				fullWanted = true;
			}
		} catch (XSyncException e) {
			SelnolinUtils.error("xsync: " + e.getMessage());
			// A refusal is shown as the status and retried at POLL for quota, at PERIOD otherwise.
			// Other errors back off to at least the server's retryAfter seconds, plus up to 25
			// percent jitter: a 4 minute backoff with retryAfter 0 gives 4 to 5 minutes.
			Wait refusal = refusal(e);
			if (refusal != null) {
				setStatus(refusal);
				next = refusal == Wait.QUOTA ? POLL : PERIOD;
			} else {
				backoff = nextBackoff();
				next = Math.max(backoff, TimeUnit.SECONDS.toMillis(e.retryAfter));
				next += (long) (random.nextDouble() * next / 4);
				error(next);
			}
		} catch (Throwable t) {
			SelnolinUtils.error("xsync: " + t, t);
			backoff = nextBackoff();
			next = backoff + (long) (random.nextDouble() * backoff / 4);
			error(next);
		}
		// The isEnabled check keeps a run that finishes after disable from scheduling itself
		// again.
		if (isEnabled()) {
			schedule(next, false);
		}
	}

	/**
	 * nextRun is shown to the user; the next run is forced to be full.
	 */
	private void error(long next) {
		fullWanted = true;
		synchronized (statusLock) {
			progress.nextRun = System.currentTimeMillis() + next;
			progress.phase = Phase.NONE;
		}
		setStatus(Wait.ERROR);
	}

	/**
	 * Cheap check between full runs. The server's head_seq is compared with the stored pull_seq
	 * cursor: head 120 against cursor 100 means news, and a missing head reads -1, which is never
	 * news. Without a source it answers true, so a full run sets one up. Otherwise the import
	 * conditions or waiting rows count, unless the import is running, was stopped by an error, or
	 * was stopped by the user less than PERIOD ago.
	 */
	private boolean somethingNew() throws IOException, SQLException {
		if (env.identity() == null || env.isPlaying()) {
			return false;
		}
		String source = folderSource();
		if (source == null) {
			return true;
		}
		JsonNode hello = client.hello(source, env.label());
		long head = hello.path("head_seq").asLong(-1);
		String cursor = tables.state("pull_seq");
		if (head > (cursor != null ? Long.parseLong(cursor) : 0)) {
			return true;
		}
		if (importer.stoppedByError()) {
			return false;
		}
		long stoppedAt = importer.userStoppedAt();
		boolean mayFeed = !env.isImporting()
				&& (stoppedAt == 0 || System.currentTimeMillis() - stoppedAt >= PERIOD);
		if (conditionChanged() && mayFeed) {
			return true;
		}
		return progress.waiting > 0 && mayFeed;
	}

	/**
	 * Gives 1, 2, 4 ... minutes, capped at PERIOD: after 256 minutes comes 360, not 512.
	 */
	private long nextBackoff() {
		XSyncUploader run = this.uploaderOfRun;
		// the backoff doubles only while failing runs move nothing
		boolean moved = run != null && run.committed + run.puts > 0 || pulledSomething;
		if (backoff == 0 || moved) {
			return BACKOFF_MIN;
		}
		return Math.min(PERIOD, backoff * 2);
	}

	/**
	 * Maps a server error to a wait that needs no backoff; null marks a passing error. A "storage"
	 * code is never a refusal, whatever its status.
	 */
	static Wait refusal(XSyncException e) {
		if ("storage".equals(e.code)) {
			return null;
		}
		switch (e.status) {
			case 401:
				return Wait.NOT_LOGGED_IN;
			case 403:
				return "consent".equals(e.code) ? Wait.CONSENT : null;
			case 409:
				return Wait.OTHER_DEVICE;
			case 507:
				return Wait.QUOTA;
			default:
				return null;
		}
	}

	/**
	 * While the folder moves, it returns the current wait without running.
	 */
	public Wait runOnce() throws IOException, SQLException {
		if (!enter()) {
			return status.wait;
		}
		try {
			return runEntered();
		} finally {
			exit();
		}
	}

	/**
	 * Order of the checks: identity, playing, folder present, source, owed restore. The tables are
	 * held, and lastFullRun is set, only once all of them pass; then come the guard, the sending
	 * and the pull.
	 */
	private Wait runEntered() throws IOException, SQLException {
		if (env.identity() == null) {
			return setStatus(Wait.NOT_LOGGED_IN);
		}
		if (env.isPlaying()) {
			return setStatus(Wait.PLAYING);
		}
		setStatus(Wait.RUNNING);
		File processed = env.processedFolder();
		if (!processed.isDirectory()) {
			throw new IOException("the processed folder " + processed.getAbsolutePath() + " is not there");
		}
		String source = checkSource(processed);
		if (source == null) {
			return this.status.wait;
		}
		if (!restoreOwed(source)) {
			return setStatus(stoppedWait());
		}
		// Every hold is matched by the release in the finally block below.
		tables.hold();
		lastFullRun = System.currentTimeMillis();
		try {
			progress(Phase.CHECKING, 0, 0);
			Map<String, XSyncTables.Local> local = tables.loadLocal();
			// One-element array, so the scan's visitor can count the known files still on disk.
			int[] present = new int[1];
			List<XSyncScanner.Seen> changed = changed(processed, local, present);
			int missing = local.size() - present[0];
			// too many known files gone: pause until the user decides
			if (missing > GUARD_MIN && missing * 100L > (long) local.size() * GUARD_PERCENT) {
				SelnolinUtils.error("xsync: paused, " + missing + " of the " + local.size()
						+ " files known are gone from " + processed.getAbsolutePath());
				synchronized (statusLock) {
					progress.phase = Phase.NONE;
					status = new Status(Wait.GUARD, status.lastSync, status.sent, missing, status.damaged,
							progress.copy());
				}
				fire();
				return Wait.GUARD;
			}
			XSyncUploader uploader = new XSyncUploader(client, tables, XSyncScanner.stageFolder(processed), source);
			uploaderOfRun = uploader;
			this.lastUploader = uploader;
			XSyncUploader.Stop stop = new XSyncUploader.Stop() {
				@Override
				public boolean now() {
					return !isEnabled() || env.isPlaying() || moving;
				}
			};
			// Committed entries are purged before the outbox is counted for the progress total.
			tables.purgeCommitted();
			int damaged = 0;
			XSyncException kept = null;
			long toSend = changed.size();
			try {
				// The total is the changed files plus the operations left in the outbox by earlier
				// runs.
				progress(Phase.SENDING, 0, toSend + tables.loadOutbox(null).size());
				// The first drain sends leftovers; when anything was committed or matched, local
				// is reloaded so the skip test below sees the new entries.
				drain(uploader, stop);
				if (uploader.committed + uploader.dups + uploader.conflicts > 0) {
					local = tables.loadLocal();
				}
				// Paths still queued after the drain are skipped, so they are not staged twice.
				Set<String> waiting = new HashSet<String>();
				for (XSyncTables.Op op : tables.loadOutbox(null)) {
					waiting.add(op.path);
				}
				int staged = 0;
				int read = 0;
				for (XSyncScanner.Seen file : changed) {
					XSyncTables.Local cloud = local.get(file.path);
					// The && binds tighter than the ||: a file is skipped when its known entry
					// matches size and mtime, or when it is already queued.
					if (cloud != null && cloud.size == file.size && cloud.mtime == file.mtime
							|| waiting.contains(file.path)) {
						continue;
					}
					read++;
					// The stop predicate is checked on every 50th file read, to keep its cost low.
					if (read % 50 == 0 && stop.now()) {
						throw new Stopped();
					}
					XSyncScanner.Staged result;
					try {
						result = XSyncScanner.stage(processed, file, cloud);
					} catch (IOException e) {
						SelnolinUtils.info("xsync: " + file.path + " not read, " + e);
						continue;
					}
					// A null result is skipped; a damaged file is counted but not sent; a result
					// with no operation only updates the stored mtime.
					if (result == null) {
						continue;
					}
					if (result == XSyncScanner.Staged.DAMAGED) {
						damaged++;
						continue;
					}
					if (result.op == null) {
						tables.touchLocal(file.path, file.mtime);
						continue;
					}
					tables.addOutbox(result.op);
					staged++;
					// The progress shows files read, capped at toSend, since a read may outnumber
					// the changed list.
					if (staged % STAGE_BATCH == 0) {
						drain(uploader, stop);
						progress(Phase.SENDING, Math.min(read, toSend), toSend);
					}
				}
				drain(uploader, stop);
			} catch (Stopped e) {
				progress(Phase.NONE, 0, 0);
				return setStatus(stoppedWait());
			} catch (XSyncException e) {
				if (!receivesAfter(e)) {
					progress(Phase.NONE, 0, 0);
					throw e;
				}
				SelnolinUtils.error("xsync: sending stopped (" + e.getMessage() + "), receiving goes on");
				kept = e;
			}
			SelnolinUtils.info("xsync: run done, " + uploader.committed + " sent, " + uploader.dups
					+ " already there, " + uploader.puts + " blobs uploaded, " + uploader.have
					+ " the cloud had, " + damaged + " damaged not sent");
			// The pull gets a fresh load, because sending has changed the local table.
			local = null;
			try {
				pull(processed, source, tables.loadLocal());
			} catch (XSyncPuller.Stopped e) {
				progress(Phase.NONE, 0, 0);
				return setStatus(stoppedWait());
			}
			progress(Phase.NONE, 0, 0);
			if (kept != null) {
				throw kept;
			}
			// Only a run with no error left stores last_sync and shows NONE with the count sent.
			long now = System.currentTimeMillis();
			tables.putState("last_sync", Long.toString(now));
			synchronized (statusLock) {
				progress.nextRun = 0;
				status = new Status(Wait.NONE, now, uploader.committed, 0, damaged, progress.copy());
			}
			fire();
			return Wait.NONE;
		} finally {
			tables.release();
		}
	}

	/**
	 * Quota, storage, network (status 0) and server-side errors stop the sending but let the pull
	 * go on.
	 */
	static boolean receivesAfter(XSyncException e) {
		return e.status == 507 || "storage".equals(e.code) || e.status == 0 || e.status >= 500;
	}

	/**
	 * Own sources and labels come from the hello stored by checkSource. When the server has no
	 * changes list, it logs that once and returns. When an import batch runs, received rows wait
	 * for it. The estimate is waiting rows minus those fetched but not yet imported: with waiting
	 * 300, importTotal 500 and importDone 350, it is 150. Progress updates come at most every 500
	 * ms, and the total grows when done passes it.
	 */
	private void pull(File processed, String source, Map<String, XSyncTables.Local> local) throws IOException,
			SQLException, XSyncPuller.Stopped {
		XSyncUploader.Stop stop = new XSyncUploader.Stop() {
			@Override
			public boolean now() {
				return !isEnabled() || env.isPlaying() || moving;
			}
		};
		XSyncPuller.checkAccount(tables, env.identity().pseudo);
		java.util.Set<String> own = new java.util.HashSet<String>();
		java.util.Map<String, String> labels = new java.util.HashMap<String, String>();
		JsonNode hello = lastHello;
		if (hello != null) {
			for (JsonNode s : hello.path("sources")) {
				labels.put(s.path("source").asText(), s.path("label").asText(""));
				if (s.path("this_device").asBoolean(false)) {
					own.add(s.path("source").asText());
				}
			}
		}
		XSyncPuller puller = new XSyncPuller(env, client, tables, processed, source, own, labels, local, stop);
		this.lastPuller = puller;
		progress(Phase.CHECKING, 0, 0);
		boolean available = puller.page();
		synchronized (statusLock) {
			progress.pullAvailable = available;
		}
		if (!available) {
			if (!unknownOpLogged) {
				unknownOpLogged = true;
				SelnolinUtils.info("xsync: the site has no changes op yet, receiving off");
			}
			return;
		}
		refreshCounts(true);
		if (importer.batchRunning()) {
			SelnolinUtils.info("xsync: " + puller.read + " events read, the received files wait for the import running");
			return;
		}
		long[] toResolve = { progress.waiting - fetchedNow() };
		final long[] done = { 0 };
		progress(Phase.RECEIVING, 0, Math.max(0, toResolve[0]));
		puller.resolve(new XSyncPuller.Progress() {
			public void resolved(int rows) {
				done[0] += rows;
				long now = System.currentTimeMillis();
				if (now - countsAt >= 500) {
					progress(Phase.RECEIVING, done[0], Math.max(done[0], toResolve[0]));
				}
			}

			public void counts() {
				refreshCounts(false);
			}
		});
		if (puller.downloaded + puller.copied > 0) {
			this.pulledSomething = true;
		}
		addImportTotal(puller.fetchedNew);
		SelnolinUtils.info("xsync: pull, " + puller.read + " events read, " + puller.resolved + " resolved: "
				+ puller.downloaded + " downloaded, " + puller.copied + " copied here, " + puller.there
				+ " already here, " + puller.mirrored + " kept without import, " + puller.skipped
				+ " already in the base, " + puller.failed + " not received");
		refreshCounts(true);
		feed(puller);
	}

	/**
	 * Adds to the persisted import total; refreshCounts resets it to 0 once no fetched rows
	 * remain.
	 */
	private void addImportTotal(int rows) throws SQLException {
		if (rows <= 0) {
			return;
		}
		String total = tables.state("import_total");
		tables.putState("import_total", Long.toString((total != null ? Long.parseLong(total) : 0) + rows));
	}

	/**
	 * Any failure to start counts as not started.
	 */
	private boolean startImport(Map<String, File> files) {
		try {
			return env.startImport(new ArrayList<File>(files.values()));
		} catch (Throwable t) {
			SelnolinUtils.error("xsync: the import of the received files did not start, " + t, t);
			return false;
		}
	}

	private long fetchedNow() {
		synchronized (statusLock) {
			return progress.importTotal - progress.importDone;
		}
	}

	/**
	 * Keeps the rows whose result is not -12; the -12 rows are left out of the returned list.
	 */
	private static List<XSyncTables.Row> errorsLast(List<XSyncTables.Row> rows) {
		List<XSyncTables.Row> others = new ArrayList<XSyncTables.Row>();
		for (XSyncTables.Row row : rows) {
			if (row.result != -12) {
				others.add(row);
			}
		}
		return others;
	}

	/**
	 * Takes the file of the row with the fewest imports, the first such row on ties, and returns
	 * every row of that file; no rows gives an empty list.
	 */
	private static List<XSyncTables.Row> struck(List<XSyncTables.Row> rows) {
		XSyncTables.Row first = null;
		for (XSyncTables.Row row : rows) {
			if (first == null || row.imports < first.imports) {
				first = row;
			}
		}
		List<XSyncTables.Row> one = new ArrayList<XSyncTables.Row>();
		for (XSyncTables.Row row : rows) {
			if (row.file.equals(first.file)) {
				one.add(row);
			}
		}
		return one;
	}

	/**
	 * Runs once for the lifetime of the tables, marked by the summary_paths state.
	 */
	private void summariesWithoutPath() throws SQLException {
		if (tables.state("summary_paths") != null) {
			return;
		}
		int again = feedSummariesWithoutPath(tables);
		addImportTotal(again);
		tables.putState("summary_paths", Long.toString(System.currentTimeMillis()));
		SelnolinUtils.info("xsync: " + again
				+ " received summaries without their FILE_PATHS row fed again");
	}

	/**
	 * An imported summary file counts as recorded when "/" plus its path, lower-cased with
	 * Locale.ROOT, is among the mirror file paths. Each row of an unrecorded one goes back to
	 * fetched and its content result is deleted, so it is imported again; the number of rows reset
	 * is returned.
	 */
	static int feedSummariesWithoutPath(XSyncTables tables) throws SQLException {
		java.util.Set<String> recorded = tables.mirrorFilePaths();
		int again = 0;
		for (String file : tables.importedFiles()) {
			if (!GameLoadingThread.isSummaryFileName(file.substring(file.lastIndexOf('/') + 1))) {
				continue;
			}
			if (recorded.contains(("/" + file).toLowerCase(Locale.ROOT))) {
				continue;
			}
			for (XSyncTables.Row row : tables.importedOfFile(file)) {
				row.state = "fetched";
				tables.putRow(row);
				tables.deleteContent(row.sha);
				again++;
			}
		}
		return again;
	}

	/**
	 * For each condition code, the environment's current value is compared with the stored one. A
	 * null value is stored as "unknown", and a first value is only stored. A change such as "a" to
	 * "b" sends every row refused with that code back to fetched and clears its content result;
	 * when any row was reset, the retried-at-end rows are reset as well.
	 */
	private void retryWhenChanged() throws SQLException {
		for (int code : XSyncPuller.RETRIED_WHEN_CHANGED) {
			String now = env.importCondition(code);
			String known = tables.state("condition_" + code);
			if (now == null) {
				if (!CONDITION_UNKNOWN.equals(known)) {
					tables.putState("condition_" + code, CONDITION_UNKNOWN);
				}
				continue;
			}
			if (now.equals(known)) {
				continue;
			}
			if (known != null) {
				int again = 0;
				for (XSyncTables.Row row : tables.refused(new int[] { code }, Integer.MAX_VALUE)) {
					row.state = "fetched";
					tables.putRow(row);
					tables.deleteContent(row.sha);
					again++;
				}
				addImportTotal(again);
				SelnolinUtils.info("xsync: what refusal " + code + " depends on changed (" + known + " -> " + now
						+ "), " + again + " received files fed again");
				if (again > 0) {
					tables.retryAtEndAgain(XSyncPuller.RETRIED_AT_END);
				}
			}
			tables.putState("condition_" + code, now);
		}
	}

	/**
	 * Read-only variant: null on either side never counts as a change, but a stored "unknown"
	 * against a real value does.
	 */
	private boolean conditionChanged() throws SQLException {
		for (int code : XSyncPuller.RETRIED_WHEN_CHANGED) {
			String now = env.importCondition(code);
			String known = tables.state("condition_" + code);
			if (now != null && known != null && !now.equals(known)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Nothing is fed while the sync is off or blocked, after an import error, or within PERIOD of
	 * a user stop, which shows as paused. Up to 2000 fetched rows are taken. When none are left
	 * besides -12 rows, one row with a retried-at-end code is reopened with its import count
	 * raised, plus, once per engine, every -12 row.
	 */
	private void feed(XSyncPuller puller) throws SQLException, IOException {
		if (!isEnabled() || env.isPlaying() || importer.batchRunning() || moving) {
			return;
		}
		if (importer.stoppedByError()) {
			return;
		}
		long stoppedAt = importer.userStoppedAt();
		if (stoppedAt > 0 && System.currentTimeMillis() - stoppedAt < PERIOD) {
			setImportState(false, true);
			return;
		}
		importer.clearUserStop();
		retryWhenChanged();
		summariesWithoutPath();
		List<XSyncTables.Row> fetched = tables.fetched(2000);
		List<XSyncTables.Row> rows = errorsLast(fetched);
		if (rows.isEmpty()) {
			int again = 0;
			for (XSyncTables.Row row : tables.refused(XSyncPuller.RETRIED_AT_END, 1)) {
				row.state = "fetched";
				row.imports++;
				tables.putRow(row);
				tables.deleteContent(row.sha);
				again++;
			}
			if (!errorsReopened) {
				errorsReopened = true;
				for (XSyncTables.Row row : tables.refused(new int[] { -12 }, Integer.MAX_VALUE)) {
					row.state = "fetched";
					tables.putRow(row);
					again++;
				}
			}
			addImportTotal(again);
			fetched = tables.fetched(2000);
			rows = errorsLast(fetched);
		}
		Map<String, File> summaries = pendingSummaries();
		// With no other rows and no summaries, only the -12 rows are left, and struck takes the
		// one file imported the fewest times.
		if (rows.isEmpty() && summaries.isEmpty()) {
			rows = struck(fetched);
		}
		if (rows.isEmpty() && summaries.isEmpty()) {
			setImportState(false, false);
			return;
		}
		if (env.isImporting()) {
			setImportState(true, false);
			return;
		}
		// Summaries come first; the LinkedHashMap keeps that order and makes a file shared by
		// several rows appear once.
		Map<String, File> files = new LinkedHashMap<String, File>(summaries);
		for (XSyncTables.Row row : rows) {
			Integer result = tables.content(row.sha);
			// A row whose content already has a final result takes that state without being
			// imported.
			if (result != null && XSyncPuller.isFinal(result)) {
				row.state = XSyncPuller.isImportedResult(result)
						? "imported" : "refused";
				row.result = result;
				tables.putRow(row);
				continue;
			}
			File file = puller.file(row.file);
			// A file that no longer holds the expected sha and size sends its row back to listed
			// with no file.
			if (!XSyncFiles.holds(file, row.sha, row.size)) {
				row.state = "listed";
				row.file = null;
				tables.putRow(row);
				continue;
			}
			if (files.containsKey(row.file)) {
				continue;
			}
			if (files.size() == 500) {
				break;
			}
			files.put(row.file, file);
		}
		if (files.isEmpty()) {
			return;
		}
		// The importer learns the batch before the start, and is cancelled when the start fails,
		// leaving the rows waiting.
		importer.begin(files);
		env.checkpoint("import.feed");
		if (!startImport(files)) {
			importer.cancel();
			setImportState(true, false);
			return;
		}
		SelnolinUtils.info("xsync: import of " + files.size() + " received files started");
		synchronized (statusLock) {
			progress.importing = true;
			progress.waitingImport = false;
			progress.importPaused = false;
			republish();
		}
		fire();
	}

	/**
	 * For up to 500 pending tournaments, collects the summary files to import again: recorded file
	 * paths under the folder that match a refused summary path, plus the summaries received. Each
	 * existing file with no imported result and with content not yet seen is taken, and the
	 * retried-at-end refused rows of received ones return to fetched. The importer is told which
	 * tournament each file waits for.
	 */
	private Map<String, File> pendingSummaries() throws SQLException {
		Map<String, File> files = new LinkedHashMap<String, File>();
		Map<String, String> awaited = new HashMap<String, String>();
		Set<String> contents = new HashSet<String>();
		File processed = env.processedFolder();
		String root = processed.getAbsolutePath().replace('\\', '/');
		int again = 0;
		for (long[] tournament : tables.pending(500)) {
			if (files.size() >= 500) {
				break;
			}
			// A tournament is keyed by its two numbers joined by a space.
			String key = tournament[0] + " " + tournament[1];
			Set<String> received = new HashSet<String>(tables.summaries(tournament[0], tournament[1]));
			List<String> paths = new ArrayList<String>();
			for (String path : tables.filePaths((int) tournament[0], tournament[1], 1)) {
				String rel = path.replace('\\', '/');
				// Case-insensitive prefix strip: with root "C:/p", the path "c:\p\x\y.txt" becomes
				// "/x/y.txt" and then "x/y.txt".
				if (rel.regionMatches(true, 0, root, 0, root.length())) {
					rel = rel.substring(root.length());
				}
				if (rel.startsWith("/") && XSyncPuller.isRefusedSummaryPath(rel.substring(1))) {
					paths.add(rel.substring(1));
				}
			}
			paths.addAll(received);
			boolean kept = false;
			for (String rel : paths) {
				try {
					File file = new File(processed, rel.replace('/', File.separatorChar));
					if (files.containsKey(rel) || !file.isFile()) {
						continue;
					}
					String sha = XSyncImporter.sha256(file, file.length());
					Integer result = sha != null ? tables.content(sha) : null;
					// Skips files not hashed, content already imported, and content already taken
					// earlier in this call.
					if (sha == null || result != null && XSyncPuller.isImportedResult(result)
							|| !contents.add(sha)) {
						continue;
					}
					if (received.contains(rel)) {
						for (XSyncTables.Row row : tables.refusedOfFile(rel)) {
							if (XSyncPuller.isRetriedAtEnd(row.result)) {
								row.state = "fetched";
								tables.putRow(row);
								again++;
							}
						}
					}
					files.put(rel, file);
					awaited.put(rel, key);
				} catch (Exception e) {
					kept = true;
					SelnolinUtils.info("xsync: " + rel + " not read, skipped, " + e);
				}
			}
			// A pending tournament is removed only when nothing was taken from it and no file
			// failed to read; otherwise it is tried again later.
			if (!kept && !awaited.containsValue(key)) {
				tables.removePending(tournament[0], tournament[1]);
			}
		}
		addImportTotal(again);
		importer.await(awaited);
		if (!files.isEmpty()) {
			SelnolinUtils.info("xsync: " + files.size()
					+ " summaries refused for missing hands, their tournament has the other PCs' hands now: imported once more");
		}
		return files;
	}

	private void setImportState(boolean waitingImport, boolean paused) {
		synchronized (statusLock) {
			progress.waitingImport = waitingImport;
			progress.importPaused = paused;
			republish();
		}
		fire();
	}

	/**
	 * Each count row holds a state index into labels, a result, a how value and a count; how 1 or
	 * 2 counts as received. Listed and fetched rows both wait. Refused rows with result -11 are
	 * kept apart, and skipped rows count as already there only with results 2, 3 or 5.
	 */
	void refreshCounts(boolean force) {
		long now = System.currentTimeMillis();
		if (!force && now - countsAt < COUNTS_EVERY) {
			return;
		}
		this.countsAt = now;
		try {
			// The order of this array fixes the state indexes used by the switch below.
			final String[] labels = { "listed", "fetched", "imported", "refused", "mirror", "skipped", "failed" };
			Map<String, Integer> index = new HashMap<String, Integer>();
			for (int i = 0; i < labels.length; i++) {
				index.put(labels[i], i);
			}
			long received = 0, imported = 0, already = 0, mirrored = 0, refused = 0, heroWaiting = 0, waiting = 0, failed = 0, fetched = 0;
			for (long[] count : tables.inboxCounts(index)) {
				int state = (int) count[0], result = (int) count[1], how = (int) count[2];
				long n = count[3];
				if (how == 1 || how == 2) {
					received += n;
				}
				// state is the index in labels
				switch (state) {
					case 0: waiting += n; break;
					case 1: waiting += n; fetched += n; break;
					case 2: imported += n; break;
					case 3:
						if (result == -11) {
							heroWaiting += n;
						} else {
							refused += n;
						}
						break;
					case 4: mirrored += n; break;
					case 5:
						if (result == 2 || result == 3 || result == 5) {
							already += n;
						}
						break;
					case 6: failed += n; break;
				}
			}
			String total = tables.state("import_total");
			long importTotal = total != null ? Long.parseLong(total) : 0;
			// The import total never falls below the fetched count and resets to 0 when none
			// remain. With a total of 500 and 150 fetched, importDone is 350.
			if (fetched == 0) {
				if (importTotal != 0) {
					importTotal = 0;
					tables.putState("import_total", "0");
				}
			} else if (importTotal < fetched) {
				importTotal = fetched;
				tables.putState("import_total", Long.toString(importTotal));
			}
			long cloudFiles = tables.countLocal();
			String last = tables.state("last_sync");
			synchronized (statusLock) {
				progress.received = received;
				progress.imported = imported;
				progress.already = already;
				progress.mirrored = mirrored;
				progress.refused = refused;
				progress.heroWaiting = heroWaiting;
				progress.waiting = waiting;
				progress.failed = failed;
				progress.importTotal = importTotal;
				progress.importDone = importTotal - fetched;
				progress.cloudFiles = cloudFiles;
				Status s = status;
				// The stored last_sync is used only while the status has no time of its own, for
				// example after a restart.
				long lastSync = s.lastSync == 0 && last != null ? Long.parseLong(last) : s.lastSync;
				status = new Status(s.wait, lastSync, s.sent, s.missing, s.damaged, progress.copy());
			}
			fire();
		} catch (Exception e) {
			SelnolinUtils.error("xsync: counts not read, " + e);
		}
	}

	private void progress(Phase phase, long done, long total) {
		synchronized (statusLock) {
			progress.phase = phase;
			progress.done = done;
			progress.total = total;
			republish();
		}
		fire();
	}

	/**
	 * The caller must hold statusLock; this keeps the wait and swaps in a fresh copy of progress.
	 */
	private void republish() {
		Status s = status;
		status = new Status(s.wait, s.lastSync, s.sent, s.missing, s.damaged, progress.copy());
	}

	/**
	 * Files unknown, or differing in size or mtime from their known entry, are returned sorted by
	 * path, so staging goes in a stable order. present[0] counts the known files still on disk.
	 */
	private static List<XSyncScanner.Seen> changed(File processed, final Map<String, XSyncTables.Local> local, final int[] present) throws IOException {
		final List<XSyncScanner.Seen> changed = new ArrayList<XSyncScanner.Seen>();
		XSyncScanner.walk(processed, new XSyncScanner.Visitor() {
			public void file(String path, long size, long mtime) {
				XSyncTables.Local cloud = local.get(path);
				if (cloud != null) {
					present[0]++;
					if (cloud.size == size && cloud.mtime == mtime) {
						return;
					}
				}
				changed.add(new XSyncScanner.Seen(path, size, mtime));
			}
		});
		Collections.sort(changed, new Comparator<XSyncScanner.Seen>() {
			public int compare(XSyncScanner.Seen a, XSyncScanner.Seen b) {
				return a.path.compareTo(b.path);
			}
		});
		return changed;
	}

	/**
	 * The uploader returns false when its stop predicate held.
	 */
	private static void drain(XSyncUploader uploader, XSyncUploader.Stop stop) throws IOException, SQLException, Stopped {
		if (!uploader.drain(stop)) {
			throw new Stopped();
		}
	}

	/**
	 * With no marker, a known source and no choice pause the sync as MARKER_MISSING. Otherwise the
	 * marker is written with the known id when adopting, or with a new UUID. With a marker and a
	 * choice, false writes a new UUID and true adopts the marker's id. Adopting owes a restore; an
	 * explicit false drops one. The choice is consumed even when the run then pauses.
	 */
	private String checkSource(File processed) throws IOException, SQLException {
		File marker = new File(new File(processed, ".xsync"), MARKER);
		String known = this.env.getProperty(PROPERTY_SOURCE);
		known = known == null || known.isEmpty() ? null : known;
		String source = readMarker(processed);
		Boolean choice = this.adopt;
		this.adopt = null;
		boolean adopting = false;
		if (source == null) {
			if (known != null && choice == null) {
				SelnolinUtils.error("xsync: paused, no source marker in " + processed.getAbsolutePath()
						+ ", the base sent " + known);
				setStatus(Wait.MARKER_MISSING);
				return null;
			}
			adopting = known != null && choice;
			source = adopting ? known : UUID.randomUUID().toString();
			writeMarker(marker, source);
		} else if (choice != null) {
			adopting = choice;
			if (!choice) {
				source = UUID.randomUUID().toString();
				writeMarker(marker, source);
			}
		}
		if (adopting) {
			oweRestore(source);
		} else if (Boolean.FALSE.equals(choice)) {
			forgetRestore();
		}
		JsonNode hello = this.client.hello(source, this.env.label());
		this.lastHello = hello;
		// Without consent on the server, the run waits and returns no source.
		if (!hello.path("consent").asBoolean(false)) {
			setStatus(Wait.CONSENT);
			return null;
		}
		String state = hello.path("source_state").asText();
		// A new source is bound here; a source bound to another device is taken over only when
		// adopting, otherwise the run pauses.
		if ("new".equals(state)) {
			this.client.bind(source, this.env.label(), "new");
		} else if ("other_device".equals(state)) {
			if (!adopting) {
				SelnolinUtils.error("xsync: paused, the source of " + processed.getAbsolutePath()
						+ " is bound to another computer");
				setStatus(Wait.OTHER_DEVICE);
				return null;
			}
			this.client.bind(source, this.env.label(), "adopt");
		}
		// The tables are cleared before a different source is stored, so rows of the old source do
		// not stay.
		if (!source.equals(known)) {
			this.tables.clear();
			this.env.setProperty(PROPERTY_SOURCE, source);
		}
		return source;
	}

	/**
	 * Prefers the marker over the stored property; an empty value counts as none. The property is
	 * not format-checked.
	 */
	private String folderSource() {
		String source = readMarker(env.processedFolder());
		if (source == null) {
			source = env.getProperty(PROPERTY_SOURCE);
		}
		return source != null && !source.isEmpty() ? source : null;
	}

	/**
	 * Accepts only a lower-case UUID after trimming; anything else reads as no marker, as does a
	 * read error.
	 */
	public static String readMarker(File processed) {
		File marker = new File(new File(processed, ".xsync"), MARKER);
		try {
			if (!marker.isFile()) {
				return null;
			}
			String id = new String(Files.readAllBytes(marker.toPath()), UTF8).trim();
			return id.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}") ? id : null;
		} catch (IOException e) {
			SelnolinUtils.error("xsync: marker not read, " + e);
			return null;
		}
	}

	/**
	 * Creates the ".xsync" folder first when it is not there.
	 */
	private static void writeMarker(File marker, String source) throws IOException {
		Files.createDirectories(marker.getParentFile().toPath());
		Files.write(marker.toPath(), source.getBytes(UTF8));
	}

	/**
	 * The missing count is kept only for GUARD and zeroed for every other wait; returning the wait
	 * allows "return setStatus(...)".
	 */
	private Wait setStatus(Wait wait) {
		synchronized (statusLock) {
			Status s = this.status;
			status = new Status(wait, s.lastSync, s.sent, wait == Wait.GUARD ? s.missing : 0, s.damaged,
					progress.copy());
		}
		fire();
		return wait;
	}

	/**
	 * When no listeners are registered, nothing is posted. Only one delivery is queued at a time,
	 * and later calls while it waits are absorbed by it. If the last delivery was 100 ms ago, a
	 * one-shot Swing timer delivers 150 ms later; Swing timers fire on the event thread.
	 */
	private void fire() {
		synchronized (listeners) {
			if (listeners.isEmpty()) {
				return;
			}
		}
		if (!posted.compareAndSet(false, true)) {
			return;
		}
		// listeners are told at most once per MIN_INTERVAL, on the Swing thread
		long wait = Math.max(0, lastPost + MIN_INTERVAL - System.currentTimeMillis());
		if (wait == 0) {
			SwingUtilities.invokeLater(deliver);
		} else {
			Timer timer = new Timer((int) wait, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					deliver.run();
				}
			});
			timer.setRepeats(false);
			timer.start();
		}
	}

	/**
	 * posted is cleared before the listeners run, so a change made during them queues one more
	 * delivery. The snapshot lets listeners add or remove listeners while they run.
	 */
	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			posted.set(false);
			lastPost = System.currentTimeMillis();
			List<Runnable> snapshot;
			synchronized (listeners) {
				snapshot = new ArrayList<Runnable>(listeners);
			}
			for (Runnable listener : snapshot) {
				listener.run();
			}
		}
	};
}
