package com.selnolin.x3.server.data;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.gui.sync.SyncPanel;
import com.selnolin.x3.gui.sync.XSyncIndicator;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.SwingUtilities;

import org.apache.commons.dbutils.DbUtils;

/**
 * the EV background catch-up : replays the prepared consumers over the logs in a low priority daemon thread,
 * in short batches, pausing while the application is busy.<br/>
 * Once a full replay is done, the cover is pruned.
 */
public final class EvCatchUp {

	/** the rows replayed per batch */
	static final int BY_BATCH = 100;
	/** the pause between the batches */
	static final long PAUSE_MS = 50;
	/** the delay before the first run */
	static final long START_DELAY_MS = 30 * 1000;
	/** the delay between the checks while the application is busy */
	static final long WAIT_MS = 5 * 1000;
	/** how long the exit waits a started batch */
	public static final long EXIT_WAIT_MS = 10 * 1000;

	/** monitor guarding the state of the catch up */
	private static final Object LOCK = new Object();

	/**
	 * volatile because the loop and Host.isSkip read it outside LOCK; nothing here sets it back to
	 * false
	 */
	private static volatile boolean stopping = false;
	private static Job job;
	private static Thread thread;

	/** one catch up run */
	private static final class Job {
		final ImportCover.Cover cover;
		/** the upper bound of the replay */
		final long upTo;
		/** the other consumers of the cover, joined to the replayed ones for the prune */
		final HandReplayPass.Consumer[] others;
		/** the consumers replayed by the catch up */
		final HandReplayPass.Consumer[] consumers;

		Job(ImportCover.Cover cover, long upTo, HandReplayPass.Consumer[] others, HandReplayPass.Consumer[] consumers) {
			this.cover = cover;
			this.upTo = upTo;
			this.others = others;
			this.consumers = consumers;
		}
	}

	private EvCatchUp() {
	}

	/**
	 * the consumers of a catch up : a pair of vs hero EV replays, the second built on the first, plus a line EV replay.
	 */
	static HandReplayPass.Consumer[] consumers() {
		DataUpdater.VsHeroEvReplay ev = new DataUpdater.VsHeroEvReplay();
		return new HandReplayPass.Consumer[] {
				ev, new DataUpdater.VsHeroEvReplay(ev), new DataUpdater.LineEvReplay()
		};
	}

	/** turns a sql statement low priority --REPLACE &amp; DELETE only */
	static String lowPriority(String sql) {
		// only the first keyword, in upper case, is changed: "DELETE FROM x" becomes "DELETE
		// LOW_PRIORITY FROM x"
		return sql.replaceFirst("^(REPLACE|DELETE) ", "$1 LOW_PRIORITY ");
	}

	static HandReplayPass.Consumer[] join(HandReplayPass.Consumer[] a, HandReplayPass.Consumer[] b) {
		// the consumers of a come first, then those of b
		HandReplayPass.Consumer[] joined = new HandReplayPass.Consumer[a.length + b.length];
		System.arraycopy(a, 0, joined, 0, a.length);
		System.arraycopy(b, 0, joined, a.length, b.length);
		return joined;
	}

	/** the newest log hand id --0 when a base has none yet */
	static long lastLog(Connection conn) throws Exception {
		PreparedStatement pstmt = conn.prepareStatement("SELECT MAX(HAND_ID) FROM TOURNAMENTS_LOGS_V2");
		ResultSet res = null;
		try {
			res = pstmt.executeQuery();
			// MAX on an empty table is NULL, which getLong reads as 0
			return res.next() ? res.getLong(1) : 0;
		}
		finally {
			DbUtils.closeQuietly(res);
			DbUtils.closeQuietly(pstmt);
		}
	}

	/**
	 * sets the job of the next catch up.
	 * @param upTo the upper bound of the replay
	 * @param others the other consumers of the cover
	 * @param consumers the consumers replayed by the catch up
	 */
	static void prepare(ImportCover.Cover cover, long upTo, HandReplayPass.Consumer[] others,
			HandReplayPass.Consumer[] consumers) {
		synchronized (LOCK) {
			job = new Job(cover, upTo, others, consumers);
		}
	}

	/** starts the catch up thread, unless there is no job, it is already started or the exit was asked */
	public static void start() {
		synchronized (LOCK) {
			// once the exit was asked, start does nothing
			if (job == null || thread != null || stopping) return;
			// the job is captured here, so a later prepare does not change the job of a running
			// thread
			final Job started = job;
			thread = new Thread("EV CATCH-UP") {
				@Override
				public void run() {
					runJob(started);
				}
			};
			// a daemon thread does not keep the application from exiting
			thread.setDaemon(true);
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
		}
	}

	/**
	 * stops the catch up : a waiting thread ends at once, a started batch runs to its end.
	 * @param waitMs waits the end of a started batch this long
	 */
	public static void stop(long waitMs) {
		Thread running;
		synchronized (LOCK) {
			stopping = true;
			// wakes a thread waiting in pause so it ends at once
			LOCK.notifyAll();
			running = thread;
		}
		// the join is done outside LOCK, since the thread needs LOCK to enter pause
		if (running == null || !running.isAlive()) return;

		try {
			running.join(waitMs);
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		SelnolinUtils.info("EV CATCH-UP : " + (running.isAlive()
				? "still on its batch " + waitMs + " ms after the exit asked, that batch replayed at the next start"
				: "ended at the exit"));
	}

	/** true while games are loading or a hud is playing --and when the services can't be reached */
	static boolean busy() {
		try {
			// any failure, services not ready included, counts as busy, so nothing is replayed
			// without them
			return SelnolinApplication.getGameService().isLoading() || SelnolinApplication.getHudDisplayService().isPlaying();
		}
		catch (Throwable t) {
			// services not available yet or anymore
			return true;
		}
	}

	/** waits the given time unless stopping --false once the stop was asked */
	private static boolean pause(long ms) {
		synchronized (LOCK) {
			if (!stopping) {
				try {
					// wait may return early; only the stopping flag is checked after it
					LOCK.wait(ms);
				}
				catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					// an interrupt is taken as an exit request
					stopping = true;
				}
			}
			return !stopping;
		}
	}

	/**
	 * the catch up loop : waits the start delay, then replays while the application is idle ;
	 * a run interrupted by activity is started again, a full run prunes the cover and ends the loop.
	 */
	private static void runJob(Job job) {
		Host host = new Host();
		long started = System.currentTimeMillis();
		int runs = 0;
		boolean failed = false;
		try {
			// false when the exit was asked during the start delay
			if (!pause(START_DELAY_MS)) return;
			while (!stopping) {
				if (busy()) {
					// the result is ignored; the loop condition checks stopping
					pause(WAIT_MS);
					continue;
				}
				// each run starts with a clean host, its batch count deciding the pause before the
				// first batch
				host.interrupted = false;
				host.batches = 0;
				runs++;
				Connection conn = null;
				try {
					conn = SelnolinApplication.getDataRepository().getConnection("evCatchUp");
					HandReplayPass.run(conn, host, 5000, job.cover, job.upTo, BY_BATCH, job.consumers);
					// continue still closes the connection in finally, then the loop waits out the
					// activity before a new run
					if (host.interrupted) continue;
					// full replay done
					ImportCover.prune(conn, job.cover, join(job.others, job.consumers));
				}
				finally {
					DbUtils.closeQuietly(conn);
					host.reset();
				}
				// a full run ends the loop; an exception goes to the catch instead
				return;
			}
		}
		catch (Throwable t) {
			failed = true;
			SelnolinUtils.error("EV CATCH-UP : stopped, " + t, t);
		}
		finally {
			String end = failed ? "ended on an error, resumed at the next start" : stopping ? "stopped at the exit" : "over";
			SelnolinUtils.error("EV CATCH-UP : " + end + ", " + runs + " run(s) in "
					+ (System.currentTimeMillis() - started) / 1000 + " s");
		}
	}

	/**
	 * the replay host : markers kept in the parameters, stop on activity, progress shown on the sync panel.
	 */
	private static final class Host implements HandReplayPass.Host {
		boolean interrupted;
		int batches;
		String line;
		/** the last logged progress step, in 5% steps */
		int logged = -1;

		@Override
		public boolean hasMarker(String key) {
			return SelnolinApplication.getParametersService().updateExists(key);
		}

		@Override
		public void addMarker(String key) {
			SelnolinApplication.getParametersService().addUpdate(key, true);
		}

		@Override
		public void removeMarker(String key) {
			SelnolinApplication.getParametersService().deleteUpdate(key);
		}

		/**
		 * asked before each batch : pauses between the batches, and stops the run when stopping or busy.
		 */
		@Override
		public boolean isSkip() {
			// no pause before the first batch of a run, 50 ms before each next one, cut short by a
			// stop
			if (batches++ > 0) pause(PAUSE_MS);
			if (stopping || busy()) {
				interrupted = true;
				return true;
			}
			return false;
		}

		@Override
		public void show(int managedLogsCount, int logsCount) {
			progress(managedLogsCount, logsCount);
		}

		@Override
		public void progress(int managedLogsCount, int logsCount) {
			setLine(I18NManager.getMessage("sync.ev_catch_up").replace("[MANAGED]", XSyncIndicator.n(managedLogsCount)).replace("[TOTAL]", XSyncIndicator.n(logsCount)));
			// 20 steps of 5%: 250 of 1000 logs gives step 5; the long product keeps
			// managedLogsCount * 20 from overflowing, and a line is logged only when the step
			// changes
			int step = logsCount > 0 ? (int) (managedLogsCount * 20L / logsCount) : 0;
			if (step != logged) {
				logged = step;
				SelnolinUtils.error("EV CATCH-UP : " + managedLogsCount + "/" + logsCount + " logs");
			}
		}

		@Override
		public void reset() {
			setLine(null);
		}

		private void setLine(final String l) {
			// the previous line is read on the calling thread, so the panel keeps a text set by
			// other code
			final String before = this.line;
			this.line = l;
			try {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						SyncPanel syncPanel = SelnolinApplication.getSyncService().getSyncPanel();
						// only replaces an empty text or the line shown before
						String shown = syncPanel.getText();
						if (shown == null || shown.isEmpty() || shown.equals(before)) {
							syncPanel.setText(l == null ? "" : l);
						}
					}
				});
			}
			catch (Throwable t) {
				// the display is optional
			}
		}

		@Override
		public void log(String message) {
			SelnolinUtils.error("EV CATCH-UP / " + message);
		}

		@Override
		public void log(String message, Throwable t) {
			SelnolinUtils.error("EV CATCH-UP / " + message, t);
		}
	}
}
