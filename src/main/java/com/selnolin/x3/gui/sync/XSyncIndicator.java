package com.selnolin.x3.gui.sync;

import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.cloud.xsync.XSyncEngine;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.RoundRectangle2D;
import java.text.DateFormat;
import java.util.Calendar;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * The X3 Sync indicator: a small cloud icon with a 1-line message, a thin progress bar
 * and a tooltip. Clicking runs the configured click action.
 */
public class XSyncIndicator extends JPanel {
	private static final long serialVersionUID = 1L;

	private static final String KEY = "imports.parameters.xsync.";

	/** The states the cloud icon can show, each with its fill color. */
	public enum Look {
		OFF(new Color(150, 150, 150)), OK(Color.WHITE), BUSY(new Color(120, 190, 255)),
		UP(new Color(120, 190, 255)), DOWN(new Color(120, 190, 255)), PAUSE(Color.WHITE),
		WAIT(Color.WHITE), WARN(new Color(255, 170, 60)), ERROR(new Color(255, 90, 80));

		final Color color;

		Look(Color color) {
			this.color = color;
		}
	}

	private final JLabel label = new JLabel();

	/**
	 * The range 0..1000 gives the determinate bar per-mille steps.
	 */
	private final JProgressBar bar = new JProgressBar(0, 1000);

	private Runnable onClick;

	public XSyncIndicator() {
		super(new FlowLayout(FlowLayout.LEFT, 4, 0));
		setOpaque(false);

		label.setForeground(Color.WHITE);
		label.setFont(label.getFont().deriveFont(11f));

		bar.setPreferredSize(new Dimension(60, 8));
		bar.setVisible(false);

		add(label);
		add(bar);

		setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
		label.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));

		MouseAdapter click = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (onClick != null)
					onClick.run();
			}
		};
		addMouseListener(click);
		// The label gets its own listener because mouse events over the label go to the label, not
		// the panel. Without it, clicks on the text or icon would not run the action.
		label.addMouseListener(click);
	}

	public void setOnClick(Runnable onClick) {
		this.onClick = onClick;
	}

	/**
	 * Updates the icon, the message, the progress bar and the tooltip from the live status.
	 *
	 * @param status  the current status
	 * @param enabled whether synchronisation is enabled; when not, everything renders as off
	 */
	public void update(XSyncEngine.Status status, boolean enabled) {
		Look look = look(status, enabled);
		// A new icon is made on every update because each icon is fixed to one look.
		label.setIcon(new CloudIcon(look));

		// the 1-line message next to the icon
		label.setText(barText(status, enabled));

		// the thin progress bar: determinate when a total is known, an indeterminate
		// moving stripe when it is not, hidden when there is no progress to show
		long[] dt = barProgress(status, enabled);
		bar.setVisible(dt != null);
		if (dt != null) {
			// A total of 0 or less means the total is unknown, as when checking, so the bar shows
			// the moving stripe instead of a fill.
			bar.setIndeterminate(dt[1] <= 0);
			// The bar runs in per-mille, so done 3 of total 8 gives 3 * 1000 / 8 = 375. The min
			// caps the value at 1000 when done runs past total. When total is 0 or less, the value
			// is left at 0 and the indeterminate stripe takes over.
			bar.setValue(dt[1] <= 0 ? 0 : (int) Math.min(1000, dt[0] * 1000 / dt[1]));
		}

		// the hover explains the state and carries the tallies
		String tip = tooltip(status, enabled);
		setToolTipText(tip);
		// The tip is set on the label too, so the same tip shows when hovering over the label.
		label.setToolTipText(tip);

		revalidate();
		repaint();
	}

	/**
	 * Package access to the label, used by code outside this class.
	 */
	JLabel label() { return label; }

	static String m(String key) {
		return I18NManager.getMessage(KEY + key);
	}

	/**
	 * A count grouped per the current locale.
	 */
	public static String n(long n) {
		// A fresh format per call follows the current locale and shares no NumberFormat instance,
		// since NumberFormat is not thread-safe.
		java.text.NumberFormat f = java.text.NumberFormat.getIntegerInstance(I18NManager.getCurrentLocale());
		// the narrow no-break space some locales group thousands with becomes a regular no-break space
		return f.format(n).replace('\u202F', '\u00A0');
	}

	/** Only the time when it is today, date and time otherwise; localised, short. */
	static String time(long ms) {
		Calendar when = Calendar.getInstance();
		when.setTimeInMillis(ms);
		Calendar today = Calendar.getInstance();
		// It counts as today only when both the year and the day of year match in the default time
		// zone. A time from the same day last year gets the full date.
		boolean isToday = when.get(Calendar.YEAR) == today.get(Calendar.YEAR)
				&& when.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
		DateFormat format = isToday
				? DateFormat.getTimeInstance(DateFormat.SHORT, I18NManager.getCurrentLocale())
				: DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, I18NManager.getCurrentLocale());
		return format.format(new java.util.Date(ms));
	}

	/**
	 * The state cloud: blue while busy or moving data, white while up to date, paused or
	 * waiting, orange while someone must act (guard, other device, marker, consent, quota),
	 * red on an error, gray while off.
	 */
	public static Look look(XSyncEngine.Status s, boolean enabled) {
		XSyncEngine.Progress p = s.progress;
		// Not being logged in also draws gray, although barText gives it a login message of its
		// own.
		if (!enabled || s.wait == XSyncEngine.Wait.DISABLED || s.wait == XSyncEngine.Wait.NOT_LOGGED_IN)
			return Look.OFF;
		switch (s.wait) {
		case RESTORING:
			return Look.BUSY;
		case ERROR:
			return Look.ERROR;
		case GUARD:
		case OTHER_DEVICE:
		case MARKER_MISSING:
		case CONSENT:
		case QUOTA:
			return Look.WARN;
		case PLAYING:
			// stopped on purpose - not an error, but not a synchronised state either
			return Look.PAUSE;
		default:
			break;
		}
		// The order sets precedence: sending outranks receiving and importing, which outrank
		// checking or a running run. A parked import only counts when something is waiting.
		if (p.phase == XSyncEngine.Phase.SENDING)
			return Look.UP;
		if (p.phase == XSyncEngine.Phase.RECEIVING || p.importing)
			return Look.DOWN;
		// checking, or a run still going on between phases
		if (p.phase == XSyncEngine.Phase.CHECKING || s.wait == XSyncEngine.Wait.RUNNING)
			return Look.BUSY;
		// a parked import gets the paused mark
		if (p.importPaused && p.waiting > 0)
			return Look.PAUSE;
		// waiting for an import gets the clock mark
		return p.waitingImport ? Look.WAIT : Look.OK;
	}

	/**
	 * The 1-line message next to the icon. While files are being sent, received or imported
	 * the line says so instead of claiming we are up to date; a parked or waiting import
	 * reads as waiting, not as running.
	 */
	public static String barText(XSyncEngine.Status s, boolean enabled) {
		XSyncEngine.Progress p = s.progress;
		if (!enabled || s.wait == XSyncEngine.Wait.DISABLED)
			return m("bar.off");
		switch (s.wait) {
		case NOT_LOGGED_IN:
			return m("bar.login");
		case ERROR:
			// A nextRun of 0 or less means no retry time is known, and "?" is put in its place.
			return p.nextRun > 0
					? m("bar.error").replace("[TIME]", time(p.nextRun))
					: m("bar.error").replace("[TIME]", "?");
		case GUARD:
		case OTHER_DEVICE:
		case MARKER_MISSING:
		case CONSENT:
			return m("bar.action");
		case QUOTA:
			return m("bar.quota");
		case PLAYING:
			return m("bar.playing");
		case RESTORING:
			return m("bar.restoring");
		default:
			break;
		}
		// Send and receive counts need a known total. With a total of 0 the phase is not NONE, so
		// the text falls through to the generic running message.
		if (p.phase == XSyncEngine.Phase.SENDING && p.total > 0)
			return m("bar.sending").replace("[N]", n(p.done)).replace("[TOTAL]", n(p.total));
		if (p.phase == XSyncEngine.Phase.RECEIVING && p.total > 0)
			return m("bar.receiving").replace("[N]", n(p.done)).replace("[TOTAL]", n(p.total));
		// exchanges are over: importing outranks a parked backlog, which outranks a waiting import
		if (p.phase == XSyncEngine.Phase.NONE && s.wait != XSyncEngine.Wait.RUNNING) {
			if (p.importing && p.importTotal > 0)
				return m("bar.importing").replace("[N]", n(p.importDone))
						.replace("[TOTAL]", n(p.importTotal));
			if (p.importPaused && p.waiting > 0)
				return m("bar.import_paused").replace("[N]", n(p.waiting));
			if (p.waitingImport)
				return m("bar.waiting_import");
			return m("bar.uptodate");
		}
		return m("bar.running");
	}

	/**
	 * The progress bar values as [done, total] while sending, receiving, checking or importing;
	 * null while off, on an error or pause, and otherwise. A total of 0 means indeterminate.
	 */
	public static long[] barProgress(XSyncEngine.Status s, boolean enabled) {
		XSyncEngine.Progress p = s.progress;
		// Only disabled, ERROR and PLAYING hide the bar. Other waits still show any phase or
		// import progress.
		if (!enabled || s.wait == XSyncEngine.Wait.ERROR || s.wait == XSyncEngine.Wait.PLAYING)
			return null;
		if (p.phase == XSyncEngine.Phase.SENDING || p.phase == XSyncEngine.Phase.RECEIVING)
			return new long[] { p.done, p.total };
		if (p.phase == XSyncEngine.Phase.CHECKING)
			return new long[] { 0, 0 }; // the moving stripe owns the bar
		// Import progress only gets the bar when no send, receive or check phase has claimed it
		// first.
		if (p.importing)
			return new long[] { p.importDone, p.importTotal };
		return null;
	}

	/**
	 * The hover tip of the indicator: the title, the last synchronisation, then the tallies
	 * that are non-zero, and the click hint.
	 */
	public static String tooltip(XSyncEngine.Status s, boolean enabled) {
		XSyncEngine.Progress p = s.progress;
		StringBuilder t = new StringBuilder("<html><b>").append(m("tip.title")).append("</b><br>");
		if (enabled) {
			// A lastSync of 0 or less reads as never synchronised.
			t.append(s.lastSync > 0
					? m("tip.last").replace("[DATE]",
							java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.SHORT,
									java.text.DateFormat.SHORT, I18NManager.getCurrentLocale())
									.format(new java.util.Date(s.lastSync)))
					: m("tip.never"))
					.append("<br>");
			// how many files are in the cloud, when known
			if (p.cloudFiles >= 0)
				t.append(m("tip.sent").replace("[N]", n(p.cloudFiles))).append("<br>");
			// without pulling, the pull tallies are replaced by a single notice
			if (!p.pullAvailable) {
				t.append(m("pull_unavailable")).append("<br>");
			} else {
				// Received and imported always show, even at zero. The other pull tallies only
				// show when non-zero.
				t.append(m("tip.received").replace("[N]", n(p.received))).append("<br>");
				t.append(m("tip.imported").replace("[N]", n(p.imported))).append("<br>");
				if (p.already > 0)
					t.append(m("tip.already").replace("[N]", n(p.already))).append("<br>");
				if (p.mirrored > 0)
					t.append(m("tip.mirror").replace("[N]", n(p.mirrored))).append("<br>");
				if (p.refused > 0)
					t.append(m("tip.refused").replace("[N]", n(p.refused))).append("<br>");
				if (p.heroWaiting > 0)
					t.append(m("tip.hero").replace("[N]", n(p.heroWaiting))).append("<br>");
				if (p.waiting > 0)
					t.append(m("tip.waiting").replace("[N]", n(p.waiting))).append("<br>");
				if (p.failed > 0)
					t.append(m("tip.failed").replace("[N]", n(p.failed))).append("<br>");
			}
		}
		t.append("<i>").append(m("tip.click")).append("</i></html>");
		return t.toString();
	}

	/**
	 * The progress line: while idle or running, the send, receive or import progress, or a
	 * parked or waiting import; null otherwise.
	 */
	public static String progressLine(XSyncEngine.Status s) {
		XSyncEngine.Progress p = s.progress;
		// Progress lines are only produced while idle or running. Every blocking wait returns
		// null.
		if (s.wait == XSyncEngine.Wait.NONE || s.wait == XSyncEngine.Wait.RUNNING) {
			if (p.phase == XSyncEngine.Phase.SENDING && p.total > 0)
				return m("status.sending").replace("[N]", n(p.done)).replace("[TOTAL]", n(p.total));
			if (p.phase == XSyncEngine.Phase.RECEIVING && p.total > 0)
				return m("status.receiving").replace("[N]", n(p.done)).replace("[TOTAL]", n(p.total));
			// import progress only while no exchange phase is active
			if (p.phase == XSyncEngine.Phase.NONE && p.importing && p.importTotal > 0)
				return m("status.importing").replace("[N]", n(p.importDone))
						.replace("[TOTAL]", n(p.importTotal));
			// a parked backlog takes precedence over a single waiting import
			if (p.phase == XSyncEngine.Phase.NONE && p.importPaused && p.waiting > 0)
				return m("status.import_paused").replace("[N]", n(p.waiting));
			if (p.phase == XSyncEngine.Phase.NONE && p.waitingImport)
				return m("status.waiting_import");
		}
		return null;
	}

	/**
	 * A line of its own for pulled files: received, imported and still waiting; or a notice
	 * when pulling is unavailable; null when there is nothing to report.
	 */
	public static String pullLine(XSyncEngine.Status s) {
		XSyncEngine.Progress p = s.progress;
		// before the tallies: an unavailable pull is reported even with nothing counted
		if (!p.pullAvailable)
			return m("pull_unavailable");
		// If received, waiting and imported are all 0, there is no line. For example, 0 + 0 + 0
		// gives null, while 5 received with 0 waiting gives the plain pulled message.
		if (p.received + p.waiting + p.imported == 0)
			return null;
		// The waiting variant is used only when something is still waiting, and it adds the [K]
		// count.
		return (p.waiting > 0
				? m("status.pulled_waiting").replace("[K]", n(p.waiting))
				: m("status.pulled"))
				.replace("[N]", n(p.received)).replace("[M]", n(p.imported));
	}

	/**
	 * Refused, hero-waiting and failed counts joined by line breaks; null when all are zero.
	 */
	public static String issuesLine(XSyncEngine.Status s) {
		XSyncEngine.Progress p = s.progress;
		StringBuilder t = new StringBuilder();
		if (p.refused > 0)
			t.append(m("status.refused").replace("[N]", n(p.refused)));
		if (p.heroWaiting > 0)
			t.append(t.length() > 0 ? "<br>" : "").append(m("status.hero").replace("[N]", n(p.heroWaiting)));
		if (p.failed > 0)
			t.append(t.length() > 0 ? "<br>" : "").append(m("status.failed").replace("[N]", n(p.failed)));
		return t.length() == 0 ? null : t.toString();
	}

	/** A drawn cloud filled in the state color, with a dark mark for the state. */
	static final class CloudIcon implements Icon {
		private final Look look;

		CloudIcon(Look look) {
			this.look = look;
		}

		@Override
		public int getIconWidth() {
			return 16;
		}

		@Override
		public int getIconHeight() {
			return 12;
		}

		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			// Hints, translation and stroke are set on a copy, so the caller's Graphics is left
			// unchanged. The finally disposes of the copy even if painting throws.
			Graphics2D g2 = (Graphics2D) g.create();
			try {
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2.translate(x, y);

				// The cloud is a rounded base (x 0.5 to 15.5, y 5.5 to 11.5) joined with two
				// circles, so it stays inside the 16 x 12 icon.
				Area cloud = new Area(new RoundRectangle2D.Float(0.5f, 5.5f, 15f, 6f, 6f, 6f));
				cloud.add(new Area(new java.awt.geom.Ellipse2D.Float(2.5f, 2.5f, 7f, 7f)));
				cloud.add(new Area(new java.awt.geom.Ellipse2D.Float(6.5f, 0.5f, 8f, 8f)));

				// the cloud in the state color, the mark dark on top
				g2.setColor(look.color);
				g2.fill(cloud);
				g2.setColor(new Color(40, 40, 40));
				g2.setStroke(new BasicStroke(1.4f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
				GeneralPath mark = new GeneralPath();
				switch (look) {
				case OK:
					mark.moveTo(5.5f, 7.5f);
					mark.lineTo(7.5f, 9.5f);
					mark.lineTo(11f, 5f);
					break;
				case UP:
					mark.moveTo(8f, 10.5f);
					mark.lineTo(8f, 4.5f);
					mark.moveTo(5.5f, 7f);
					mark.lineTo(8f, 4.5f);
					mark.lineTo(10.5f, 7f);
					break;
				case DOWN:
					mark.moveTo(8f, 4f);
					mark.lineTo(8f, 10f);
					mark.moveTo(5.5f, 7.5f);
					mark.lineTo(8f, 10f);
					mark.lineTo(10.5f, 7.5f);
					break;
				case BUSY:
					mark.moveTo(5f, 8f);
					mark.lineTo(11f, 8f);
					mark.moveTo(9f, 6f);
					mark.lineTo(11f, 8f);
					break;
				case PAUSE:
					mark.moveTo(6.5f, 5.5f);
					mark.lineTo(6.5f, 10f);
					mark.moveTo(9.5f, 5.5f);
					mark.lineTo(9.5f, 10f);
					break;
				case WAIT: // a small clock
					// The clock ring is drawn straight away with the same dark stroke. The path
					// then adds only the hands.
					g2.draw(new java.awt.geom.Ellipse2D.Float(5f, 4.5f, 6f, 6f));
					mark.moveTo(8f, 6f);
					mark.lineTo(8f, 7.5f);
					mark.lineTo(9.5f, 7.5f);
					break;
				case WARN:
				case ERROR:
					mark.moveTo(8f, 4f);
					mark.lineTo(8f, 7.5f);
					// This 0.2 long segment with round caps draws as the dot under the exclamation
					// stroke.
					mark.moveTo(8f, 9.8f);
					mark.lineTo(8f, 10f);
					break;
				// OFF has no mark, so an empty path is drawn and only the gray cloud shows.
				default:
					break;
				}
				g2.draw(mark);
			} finally {
				g2.dispose();
			}
		}
	}
}
