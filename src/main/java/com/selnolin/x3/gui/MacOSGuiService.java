/*
 * Implements the platform half of GuiService for macOS: resource bundles, popup detection, the
 * tracker's config path, error dialogs, a CPU and memory monitor, and factories for the platform's
 * own tabbed pane, search field, date box, formatted field and drop-down buttons. Loading the
 * class registers one instance through its static block. The monitor keeps its Swing timer in a
 * client property, so stopSystemMonitor can find it from the component alone.
 */
package com.selnolin.x3.gui;

import com.selnolin.gui.component.common.XDateComboBox;
import com.selnolin.gui.component.common.XFormattedTextField;
import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.gui.component.common.XSearchField;
import com.selnolin.gui.component.common.XTabbedPane;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.gui.common.MacOSReplayBridge;
import com.selnolin.x3.gui.component.common.MacOSDateComboBox;
import com.selnolin.x3.gui.component.common.MacOSFormattedTextField;
import com.selnolin.x3.gui.component.common.MacOSHandDropDownButton;
import com.selnolin.x3.gui.component.common.MacOSSearchField;
import com.selnolin.x3.gui.component.common.MacOSTabbedPane;
import com.selnolin.x3.server.cloud.common.ReplayBridge;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import org.jdesktop.swingx.HorizontalLayout;
import org.jdesktop.swingx.JXErrorPane;
import org.jdesktop.swingx.error.ErrorInfo;

import oshi.SystemInfo;
import oshi.hardware.CentralProcessor;
import oshi.hardware.GlobalMemory;
import oshi.hardware.HardwareAbstractionLayer;

/**
 * The GUI hooks on macOS: the resource bundles and the components the base class leaves to the
 * platform.
 */
public class MacOSGuiService extends GuiService {

	/**
	 * Loading this class registers an instance as the application's GUI service.
	 */
	static {
		MacOSGuiService service = new MacOSGuiService();
		SelnolinApplication.setGuiService(service);
	}

	/** Every two seconds. */
	private static final int SYSTEM_MONITOR_DELAY = 2000;

	public MacOSGuiService() {
		super();
		SelnolinUtils.info(this.getClass().getName() + " created");
	}

	/**
	 * The bundles are properties files in UTF-8.
	 */
	@Override
	public ResourceBundle getBundle(String baseName, Locale locale) {
		// Left to the standard lookup, which uses the default class loader and candidate locales.
		return ResourceBundle.getBundle(baseName, locale);
	}

	@Override
	public ResourceBundle getBundle(File file) {
		// The reader is closed by try-with-resources once the bundle has read it, and an
		// unreadable file is rethrown as UncheckedIOException, so callers face no checked
		// exception.
		try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			return new PropertyResourceBundle(reader);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * A right click, or what the platform calls a popup trigger, whether pressed or released.
	 */
	@Override
	public boolean isPopupTrigger(MouseEvent e) {
		// isPopupTrigger alone can be false for a right-button event; the extra check makes every
		// right-button event count, so a handler may fire on both press and release.
		return e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e);
	}

	@Override
	public String getWinamaxConfigFilePath() {
		// Built from the user's home directory, so the path depends on who runs the application;
		// the file does not have to exist.
		File file = new File(System.getProperty("user.home"), "Library/Application Support/winamax/tracker/config.json");
		return file.getAbsolutePath();
	}

	@Override
	public void showDetailsDialog(Window window, String title, String description, Exception exc) {
		// A null description falls back to the exception's message, which then requires exc to be
		// non-null.
		JXErrorPane.showDialog(window, new ErrorInfo(title, description != null ? description : exc.getMessage(), null, null, exc, Level.SEVERE, null));
	}

	/**
	 * The load of the processors and the memory in use, refreshed until stopSystemMonitor.
	 */
	@Override
	public JComponent createSystemMonitor() {
		HardwareAbstractionLayer hardware = new SystemInfo().getHardware();
		CentralProcessor processor = hardware.getProcessor();
		GlobalMemory memory = hardware.getMemory();
		JLabel monitor = new JLabel();
		// A one-element array lets the timer lambda replace the baseline ticks, because captured
		// locals must be effectively final.
		long[][] ticks = { processor.getSystemCpuLoadTicks() };
		Timer timer = new Timer(SYSTEM_MONITOR_DELAY, e -> {
			// Gives the load since the previous tick snapshot as a fraction from 0 to 1; renewing
			// the snapshot right after makes each update cover only the last interval.
			double load = processor.getSystemCpuLoadBetweenTicks(ticks[0]);
			ticks[0] = processor.getSystemCpuLoadTicks();
			long used = memory.getTotal() - memory.getAvailable();
			// Example: 16 GB total with 4 GB available gives 12 GB used and 75%; the long
			// arithmetic multiplies before dividing, so the percentage is not truncated to 0.
			monitor.setText("CPU " + Math.round(load * 100) + "%  RAM " + used * 100 / memory.getTotal() + "% ");
		});
		// A Swing Timer fires on the event thread, so setText needs no extra handoff.
		timer.start();
		// Stored under the Timer class as key; stopSystemMonitor reads it back under the same key.
		monitor.putClientProperty(Timer.class, timer);
		return monitor;
	}

	/**
	 * Expects a component made by createSystemMonitor; any other component has no timer under the
	 * key.
	 */
	@Override
	public void stopSystemMonitor(JComponent monitor) {
		((Timer) monitor.getClientProperty(Timer.class)).stop();
	}

	@Override
	public XTabbedPane createTabbedPane() {
		return new MacOSTabbedPane();
	}

	@Override
	public XSearchField createSearchField(int columns) {
		return new MacOSSearchField(columns);
	}

	@Override
	public XDateComboBox createDateComboBox() {
		return new MacOSDateComboBox();
	}

	/**
	 * A row of buttons, each at its preferred width.
	 */
	@Override
	public JComponent createButtonBar() {
		// The bar is transparent so its parent's background shows through.
		JPanel bar = new JPanel(new HorizontalLayout());
		bar.setOpaque(false);
		return bar;
	}

	@Override
	public XFormattedTextField createFormattedTextField(NumberFormatter formatter) {
		MacOSFormattedTextField field = new MacOSFormattedTextField();
		// Wrapping the formatter in a factory makes it apply both while the field is being edited
		// and while it is not.
		field.setFormatterFactory(new DefaultFormatterFactory(formatter));
		return field;
	}

	@Override
	public XHandDropDownButton createHandDropDownButton() {
		// The four overloads differ only in which of text and icon are passed as null.
		return new MacOSHandDropDownButton(null, null);
	}

	@Override
	public XHandDropDownButton createHandDropDownButton(ImageIcon icon) {
		return new MacOSHandDropDownButton(null, icon);
	}

	@Override
	public XHandDropDownButton createHandDropDownButton(String text, ImageIcon icon) {
		return new MacOSHandDropDownButton(text, icon);
	}

	@Override
	public XHandDropDownButton createHandDropDownButton(String text) {
		return new MacOSHandDropDownButton(text, null);
	}

	@Override
	public ReplayBridge getReplayBridge() {
		// Returns a new bridge on each call; nothing is shared between calls.
		return new MacOSReplayBridge();
	}
}
