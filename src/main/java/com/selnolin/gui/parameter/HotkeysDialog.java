/*
 * A non-modal dialog for viewing and rebinding hotkeys, with one tab per hotkey family. Pending
 * shortcuts live in `values`, and each action's text field and warning label are redrawn from that
 * map by `refresh`. A capture mode, started by a click, Enter or the modify button, turns the next
 * key press into the pending shortcut. `apply` passes a snapshot of the pending state to
 * `GlobalHotkeys` on a single background thread, then updates the refused warnings on the event
 * thread. `cancel` throws away pending edits and reloads everything from `GlobalHotkeys`.
 */
package com.selnolin.gui.parameter;

import static com.selnolin.x3.i18n.I18NManager.getMessage;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.common.ColorVariables;
import com.selnolin.gui.component.common.JHandApplyButton;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.XDialog;
import com.selnolin.gui.component.common.XTabbedPane;
import com.selnolin.gui.replayer.Replayer;
import com.selnolin.gui.utils.GlobalHotkeys;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.gui.hud.common.HudMenuWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;

public class HotkeysDialog extends XDialog
{
	private static final Color WARNING_COLOR = new Color(255, 64, 0);
	/**
	 * Pending shortcut for each action; null means no shortcut, and `refresh` shows it with the
	 * "hotkeys.none" message.
	 */
	private final Map<GlobalHotkeys.Action, String> values = new EnumMap<>(GlobalHotkeys.Action.class);
	private final Map<GlobalHotkeys.Action, JTextField> fields = new EnumMap<>(GlobalHotkeys.Action.class);
	private final Map<GlobalHotkeys.Action, JLabel> warnings = new EnumMap<>(GlobalHotkeys.Action.class);
	/**
	 * Only controls of global families are collected here, so `cancel` can enable or disable them
	 * together with hotkey availability.
	 */
	private final List<JComponent> controls = new ArrayList<>();
	private final JLabel unavailableLabel = new JLabel(getMessage("hotkeys.unavailable"));
	/**
	 * Actions whose shortcut could not be applied; the set is replaced as a whole after each apply
	 * or cancel, which is why it isn't final.
	 */
	private Set<GlobalHotkeys.Action> refused = EnumSet.noneOf(GlobalHotkeys.Action.class);
	/**
	 * Actions changed since the last apply or cancel; `windowActivated` skips them so that
	 * refocusing the dialog keeps unsaved edits.
	 */
	private final Set<GlobalHotkeys.Action> edited = EnumSet.noneOf(GlobalHotkeys.Action.class);
	/**
	 * The action waiting for a key press, or null; at most one action captures at a time.
	 */
	private GlobalHotkeys.Action capturing = null;
	/**
	 * Both borders are built from the first field created and shared by every field.
	 */
	private Border fieldBorder = null;
	private Border captureBorder = null;
	private final JHandApplyButton applyButton = new JHandApplyButton(getMessage("general.buttons.apply"));
	private final JHandButton cancelButton = new JHandButton(getMessage("general.buttons.cancel"));
	/**
	 * A single daemon thread runs suspend, resume and apply one after another in submission order,
	 * off the event thread, and never keeps the JVM alive.
	 */
	private final ExecutorService hotkeysThread = Executors.newSingleThreadExecutor(new ThreadFactory()
	{
		@Override
		public Thread newThread(Runnable r)
		{
			Thread t = new Thread(r, "hotkeysDialog");
			t.setDaemon(true);
			return t;
		}
	});

	public HotkeysDialog()
	{
		super(SelnolinWindow.getWindow());
		setTitle(getMessage("window.menu.config.hotkeys"));
		setModal(false);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowActivated(WindowEvent e)
			{
				// Reloads the stored shortcuts of unedited actions only.
				for(GlobalHotkeys.Action action : GlobalHotkeys.Action.values())
					if(!edited.contains(action))
						values.put(action, GlobalHotkeys.getShortcut(action));
				refresh();
				// Global hotkeys are suspended while the dialog is active
				hotkeysThread.execute(new Runnable()
				{
					@Override
					public void run()
					{
						GlobalHotkeys.suspend();
					}
				});
			}

			@Override
			public void windowDeactivated(WindowEvent e)
			{
				// Queued behind any earlier suspend or apply, so resume can never overtake them.
				hotkeysThread.execute(new Runnable()
				{
					@Override
					public void run()
					{
						GlobalHotkeys.resume();
					}
				});
			}
		});

		unavailableLabel.setForeground(WARNING_COLOR);
		unavailableLabel.setBorder(new EmptyBorder(10, 10, 0, 10));
		add(unavailableLabel, BorderLayout.NORTH);

		XTabbedPane tabs = SelnolinApplication.getGuiService().createTabbedPane();

		for(GlobalHotkeys.Family family : GlobalHotkeys.Family.values())
		{
			JPanel optionsPanel = new JPanel(new GridBagLayout());
			optionsPanel.setOpaque(false);
			optionsPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

			GridBagConstraints c = new GridBagConstraints();
			c.anchor = GridBagConstraints.WEST;

			int row = 0;
			// Each action takes two grid rows: its controls, then a warning label spanning columns
			// 1 to 3. That is why gridwidth and insets are reset on every pass.
			for(final GlobalHotkeys.Action action : GlobalHotkeys.Action.values())
			{
				if(action.getFamily() != family)
					continue;

				// -- LABEL --

				c.gridy = row++;
				c.gridwidth = 1;
				c.insets = new Insets(2, 0, 0, 5);

				c.gridx = 0;
				optionsPanel.add(new JLabel(getMessage(action.getLabel()) + " : "), c);

				// -- SHORTCUT DISPLAY -

				final JTextField field = createField(action);
				fields.put(action, field);
				c.gridx = 1;
				optionsPanel.add(field, c);

				// -- MODIFY BUTTON --

				JHandButton modifyButton = new JHandButton(getMessage("hotkeys.modify"));
				modifyButton.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						startCapture(action);
					}
				});
				c.gridx = 2;
				optionsPanel.add(modifyButton, c);

				// -- CLEAR BUTTON --

				JHandButton clearButton = new JHandButton(getMessage("hotkeys.clear"));
				clearButton.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						stopCapture();
						// Null clears the shortcut, and marking the action edited stops
						// `windowActivated` from reloading it.
						values.put(action, null);
						edited.add(action);
						refresh();
						enableApply();
					}
				});

				// Only the controls of global shortcuts follow the availability of global hotkeys
				if(action.getFamily().isGlobal())
				{
					controls.add(field);
					controls.add(modifyButton);
					controls.add(clearButton);
				}
				c.gridx = 3;
				optionsPanel.add(clearButton, c);

				// -- WARNING --

				JLabel warning = new JLabel(" ");
				warning.setForeground(WARNING_COLOR);
				warnings.put(action, warning);
				c.gridy = row++;
				c.gridx = 1;
				c.gridwidth = 3;
				c.insets = new Insets(0, 0, 4, 0);
				optionsPanel.add(warning, c);
			}

			// -- RESTORE BUTTON --

			if(hasDefault(family))
			{
				// Only added when at least one action of the family has a default, as checked by
				// `hasDefault`.
				c.gridy = row++;
				c.gridx = 0;
				c.gridwidth = 4;
				c.insets = new Insets(4, 0, 0, 0);
				c.anchor = GridBagConstraints.EAST;
				optionsPanel.add(createRestoreButton(family), c);
				// Restores the anchor, since the help row below would otherwise inherit EAST.
				c.anchor = GridBagConstraints.WEST;
			}

			// -- HELP --

			String help = family.isGlobal() ? "hotkeys.help" : "hotkeys.help.replayer";
			c.gridy = row;
			c.gridx = 0;
			c.gridwidth = 4;
			c.insets = new Insets(8, 0, 0, 0);
			// The HTML body width makes long help text wrap at 420 pixels instead of widening the
			// dialog.
			optionsPanel.add(new JLabel("<html><body style=\"width:420px\">" + getMessage(help) + "</body></html>"), c);

			JPanel tab = new JPanel(new GridBagLayout());
			tab.setOpaque(false);
			GridBagConstraints t = new GridBagConstraints();
			t.anchor = GridBagConstraints.NORTH;
			// With weight and the NORTH anchor, extra height goes below the options, keeping them
			// at the top of tabs of different sizes.
			t.weighty = 1;
			tab.add(optionsPanel, t);

			tabs.addTab(getMessage(family.getLabel()), tab);
		}

		add(tabs.getComponent(), BorderLayout.CENTER);

		JPanel globalToolbar = new JPanel(new BorderLayout(0, 0));
		globalToolbar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		globalToolbar.setBackground(toolbarColor);

		JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		toolbar.setOpaque(false);

		cancelButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				cancel();
				setVisible(false);
			}
		});
		toolbar.add(cancelButton);

		applyButton.setEnabled(false);
		applyButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				apply();
			}
		});
		toolbar.add(applyButton);
		globalToolbar.add(toolbar, BorderLayout.EAST);
		add(globalToolbar, BorderLayout.SOUTH);
		setResizable(false);
		// Must run after every field and warning exists, because `refresh` looks up each action's
		// field and label; it fills the initial values and availability state.
		cancel();
	}

	private boolean hasDefault(GlobalHotkeys.Family family)
	{
		for(GlobalHotkeys.Action action : GlobalHotkeys.Action.values())
			if(action.getFamily() == family && GlobalHotkeys.getDefaultShortcut(action) != null)
				return true;
		return false;
	}

	/**
	 * Sets every action of the family to its default, including null defaults, which clear the
	 * shortcut, and marks each one edited.
	 */
	private JHandButton createRestoreButton(final GlobalHotkeys.Family family)
	{
		JHandButton restoreButton = new JHandButton(getMessage("hotkeys.restore"));
		restoreButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				stopCapture();
				for(GlobalHotkeys.Action action : GlobalHotkeys.Action.values())
					if(action.getFamily() == family)
					{
						values.put(action, GlobalHotkeys.getDefaultShortcut(action));
						edited.add(action);
					}
				refresh();
				enableApply();
			}
		});
		return restoreButton;
	}

	private JTextField createField(final GlobalHotkeys.Action action)
	{
		final JTextField field = new JTextField(16);
		field.setEditable(false);
		field.setHorizontalAlignment(JTextField.CENTER);
		field.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		// Example: normal insets of 3 give a 2-pixel orange line plus 1 pixel of empty border, so
		// the field doesn't resize during capture; `Math.max` stops negative insets when an inset
		// is under 2.
		if(fieldBorder == null)
		{
			fieldBorder = field.getBorder();
			// Capture border keeping the same overall insets as the normal border
			Insets in = fieldBorder.getBorderInsets(field);
			captureBorder = BorderFactory.createCompoundBorder(new LineBorder(ColorVariables.orangeColor, 2),
				new EmptyBorder(Math.max(0, in.top - 2), Math.max(0, in.left - 2), Math.max(0, in.bottom - 2), Math.max(0, in.right - 2)));
		}

		field.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				// Fields disabled by `cancel`, when global hotkeys are unavailable, ignore clicks.
				if(field.isEnabled())
					startCapture(action);
			}
		});

		field.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				// Leaving the field ends capture only if this field's own action was capturing.
				if(capturing == action)
					stopCapture();
			}
		});

		field.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				// Outside capture, only Enter is handled (it starts capture); every other key
				// keeps its normal behaviour.
				if(capturing != action)
				{
					if(e.getKeyCode() == KeyEvent.VK_ENTER)
					{
						e.consume();
						startCapture(action);
					}
					return;
				}

				// Consumed so captured keys trigger nothing else.
				e.consume();
				switch(e.getKeyCode())
				{
					// A modifier alone is not a shortcut: the field shows what is held, and
					// capture keeps waiting for a main key.
					case KeyEvent.VK_SHIFT:
					case KeyEvent.VK_CONTROL:
					case KeyEvent.VK_ALT:
					case KeyEvent.VK_META:
					case KeyEvent.VK_ALT_GRAPH:
						showHeld(field, e);
						return;
					case KeyEvent.VK_ESCAPE:
						stopCapture();
						return;
				}

				String shortcut = GlobalHotkeys.fromKeyEvent(e);
				// A key that `fromKeyEvent` cannot turn into a shortcut gets the invalid-key
				// message; otherwise `getRefusal` may veto it. On any refusal capture stays active
				// so another key can be tried.
				String refusal = (shortcut == null) ? "hotkeys.invalid.key" : GlobalHotkeys.getRefusal(action, shortcut);
				if(refusal != null)
				{
					warnings.get(action).setText(getMessage(refusal));
				}
				else
				{
					values.put(action, shortcut);
					edited.add(action);
					// Drops the stale refused mark for this action until the next apply reports
					// again.
					refused.remove(action);
					stopCapture();
					enableApply();
				}
			}

			@Override
			public void keyReleased(KeyEvent e)
			{
				// Updates the held-modifier display as modifiers are released during capture.
				if(capturing == action)
				{
					e.consume();
					showHeld(field, e);
				}
			}
		});
		return field;
	}

	/**
	 * Shows the modifiers currently held while waiting for the main key
	 */
	private void showHeld(JTextField field, KeyEvent e)
	{
		// Only Ctrl, Shift, Alt and Meta are shown. Held modifiers get a trailing "+…" except on
		// Mac, where no separator is added.
		int held = e.getModifiersEx() & (InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK | InputEvent.ALT_DOWN_MASK | InputEvent.META_DOWN_MASK);
		field.setText((held == 0) ? getMessage("hotkeys.capture")
			: InputEvent.getModifiersExText(held) + (GuiUtils.isMac() ? "" : "+") + "…");
	}

	private void startCapture(GlobalHotkeys.Action action)
	{
		// Switching to another action first restores the previous field's border and text.
		if(capturing != null && capturing != action)
			stopCapture();
		capturing = action;
		JTextField field = fields.get(action);
		field.setBorder(captureBorder);
		field.setText(getMessage("hotkeys.capture"));
		// Clears any refusal message left from an earlier attempt.
		warnings.get(action).setText(" ");
		field.requestFocusInWindow();
	}

	private void stopCapture()
	{
		// `refresh` runs after `capturing` is reset, so the field that was capturing gets its
		// shortcut text back.
		if(capturing != null)
		{
			fields.get(capturing).setBorder(fieldBorder);
			capturing = null;
			refresh();
		}
	}

	private void refresh()
	{
		for(GlobalHotkeys.Action action : GlobalHotkeys.Action.values())
		{
			String shortcut = values.get(action);
			// The capturing field keeps its prompt or held-modifier text.
			if(action != capturing)
				fields.get(action).setText(shortcut == null ? getMessage("hotkeys.none") : GlobalHotkeys.getDisplayText(shortcut));
			String warning = " ";
			// A conflict takes priority over a refusal. A conflict within the same family gets the
			// plain message, and one with another family names that family's tab. The refused
			// warning only appears when a shortcut is set.
			GlobalHotkeys.Action conflict = getConflict(action);
			if(conflict != null && conflict.getFamily() == action.getFamily())
				warning = getMessage("hotkeys.conflict");
			else if(conflict != null)
				warning = getMessage("hotkeys.conflict.tab") + " " + getMessage(conflict.getFamily().getLabel());
			else if(shortcut != null && refused.contains(action))
				warning = getMessage("hotkeys.refused");
			warnings.get(action).setText(warning);
		}
	}

	private GlobalHotkeys.Action getConflict(GlobalHotkeys.Action action)
	{
		// Returns the first other action with the same non-null shortcut; null shortcuts never
		// conflict.
		String shortcut = values.get(action);
		for(GlobalHotkeys.Action other : GlobalHotkeys.Action.values())
			if(other != action && shortcut != null && shortcut.equals(values.get(other)))
				return other;
		return null;
	}

	@Override
	public void setVisible(boolean b)
	{
		// Packs after showing so the dialog fits its current contents.
		super.setVisible(b);
		if(b)
			pack();
	}

	public void enableApply()
	{
		// Apply stays disabled while any two actions share a shortcut; if A and B both use the
		// same key, both report a conflict.
		boolean conflict = false;
		for(GlobalHotkeys.Action action : GlobalHotkeys.Action.values())
			conflict |= getConflict(action) != null;
		applyButton.setEnabled(!conflict);
		cancelButton.setEnabled(true);
	}

	public void apply()
	{
		stopCapture();
		applyButton.setEnabled(false);

		// The copies give the background thread stable data while the event thread keeps editing
		// `values` and `edited`.
		final Map<GlobalHotkeys.Action, String> shortcuts = new EnumMap<>(values);
		final Set<GlobalHotkeys.Action> changed = EnumSet.copyOf(edited);
		edited.clear();

		hotkeysThread.execute(new Runnable()
		{
			@Override
			public void run()
			{
				// The returned set holds the actions that could not be applied. `suspend` follows,
				// keeping hotkeys suspended as `windowActivated` did, because the dialog is still
				// open.
				final Set<GlobalHotkeys.Action> failed = GlobalHotkeys.apply(shortcuts, changed);
				GlobalHotkeys.suspend();
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						// Refusals only count while global hotkeys are available; otherwise no
						// refused warning is shown.
						refused = GlobalHotkeys.isAvailable() ? failed : EnumSet.noneOf(GlobalHotkeys.Action.class);
						refresh();
						// Lets the HUD tooltips and any open replayer pick up the new shortcuts.
						HudMenuWindow.updateHotkeyTooltips();
						Replayer replayer = MainPanel.getReplayer();
						if(replayer != null)
							replayer.updateShortcuts();
					}
				});
			}
		});
	}

	/**
	 * Also run by the constructor. Reloads every action, including edited ones, re-checks
	 * availability, and leaves Apply disabled until the next edit.
	 */
	public void cancel()
	{
		stopCapture();
		edited.clear();

		boolean available = GlobalHotkeys.isAvailable();
		unavailableLabel.setVisible(!available);
		for(JComponent control : controls)
			control.setEnabled(available);

		for(GlobalHotkeys.Action action : GlobalHotkeys.Action.values())
			values.put(action, GlobalHotkeys.getShortcut(action));
		refused = available ? GlobalHotkeys.getFailed() : EnumSet.noneOf(GlobalHotkeys.Action.class);
		refresh();

		applyButton.setEnabled(false);
	}
}
