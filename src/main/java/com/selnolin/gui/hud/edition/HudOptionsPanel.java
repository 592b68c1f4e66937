/*
 * Builds a Swing settings panel for HUD behaviour and moves those settings between its controls
 * and the application's HUD display and parameter services. The constructor creates every control
 * and wires each one so that a user edit calls the enableApply hook. It then lays the controls out
 * in titled sections beside a start-option column. cancel() pulls the stored values into the
 * controls, and apply() pushes the controls' state back, comparing several old values first so
 * that refreshes of live HUDs happen only when a setting actually changed. Drop-down choices are
 * kept in int fields because the drop-down buttons carry only display text. Apart from the two
 * start-option radios, the controls show their defaults until cancel() has run once.
 */
package com.selnolin.gui.hud.edition;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.common.ColorVariables;
import com.selnolin.gui.component.common.JHandCheckBox;
import com.selnolin.gui.component.common.JHandRadioButton;
import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.gui.hud.common.HUD;
import com.selnolin.x3.gui.hud.common.HudHistoryWindow;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.hud.common.HudVariables;
import com.selnolin.x3.server.parameter.ParameterService;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.utils.common.X3Color;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Constants used here without a prefix, such as blueColor, COLOR_SELECTION_SELNOLIN_1 and
 * colorLabelsBorder, are not declared in this class and there are no static imports, so they come
 * in through the implemented HudVariables interface.
 */
public class HudOptionsPanel extends JPanel implements HudVariables {

	/**
	 * Stands for start option 1, and nbPlayersRadio stands for option 2. Both are preselected from
	 * the stored start option when the field is initialised, which makes them the only controls
	 * loaded at construction. If the stored value is neither 1 nor 2, neither radio starts
	 * selected.
	 */
	private final JHandRadioButton tableFormatRadio = new JHandRadioButton(I18NManager.getMessage("window.menu.config.hud.start_option.use_table_format"), (SelnolinApplication.getHudDisplayService().getHudStartOption() == 1));

	private final JHandRadioButton nbPlayersRadio = new JHandRadioButton(I18NManager.getMessage("window.menu.config.hud.start_option.use_nb_players"), (SelnolinApplication.getHudDisplayService().getHudStartOption() == 2));

	private final JHandCheckBox hideHeroCheckBox = new JHandCheckBox(I18NManager.getMessage("myhud.toolbar.hide_hero"));

	private final JHandCheckBox hudProportionalCheckBox = new JHandCheckBox(I18NManager.getMessage("myhud.toolbar.hud_proportional"));

	private final JHandCheckBox hudSynchronizeCheckBox = new JHandCheckBox(I18NManager.getMessage("myhud.toolbar.hud_synchronize"));

	/**
	 * Maps to labels mode 2 when checked and 0 when unchecked, in both apply() and cancel(). Any
	 * other stored mode therefore shows as unchecked, and the next apply() turns it into 0.
	 */
	private final JHandCheckBox activeTableOnlyCheckBox = new JHandCheckBox(I18NManager.getMessage("myhud.toolbar.labels.2"));

	private final JHandCheckBox hudOnRolloverCheckBox = new JHandCheckBox(I18NManager.getMessage("frames.hud.layout.lnf.rollover"));

	private final JHandCheckBox hudHideAbsentsCheckBox = new JHandCheckBox(I18NManager.getMessage("frames.hud.layout.lnf.absents"));

	/**
	 * When unchecked, apply() sends an opacity of 100 whatever the slider shows. cancel() in turn
	 * treats a stored value of 100 as unchecked.
	 */
	private final JHandCheckBox transparencyCheckBox = new JHandCheckBox(I18NManager.getMessage("frames.hud.layout.lnf.transparency"));

	private final JSlider transparencySlider = new JSlider();

	/**
	 * Starts as a bare percent sign and shows the slider value, for example "40%", once the slider
	 * moves or cancel() fills it in.
	 */
	private final JLabel transparencyLabel = new JLabel("%");

	private final JHandCheckBox autoHandMuckCheckBox = new JHandCheckBox(I18NManager.getMessage("frames.hud.layout.handMuck"));

	private final XHandDropDownButton autoHandMuckTypeDropDown = SelnolinApplication.getGuiService().createHandDropDownButton();

	/**
	 * Hand-muck type chosen from the drop-down, 1 to 5 through its menu. It stays 0 until a menu
	 * item is clicked or cancel() loads the stored type, and apply() saves whatever it holds.
	 */
	private int autoHandMuckType;

	private final JHandCheckBox handMuckPercentsCheckBox = new JHandCheckBox(I18NManager.getMessage("frames.hud.layout.handMuck.percents"));

	private final XHandDropDownButton handMuckDisplayDropDown = SelnolinApplication.getGuiService().createHandDropDownButton();

	/**
	 * Display mode, 0 or 1, chosen from the drop-down. Mode 0 hides the infinite-time entry and
	 * forbids a time of -1.
	 */
	private int handMuckDisplay;

	private final XHandDropDownButton handMuckComboBoxTime = SelnolinApplication.getGuiService().createHandDropDownButton();

	/**
	 * Menu entry that sets the time to -1. It is visible only while the display mode is not 0.
	 */
	private final JMenuItem infiniteHandMuckMenuItem = new XMenuItem(I18NManager.getMessage("handmuck.time.-1s"));

	/**
	 * Hand-muck time in seconds, or -1 after the infinite entry is clicked. The initial 2 lasts
	 * only until cancel() reads the stored time.
	 */
	private int currentHandMuckTime = 2;

	private final JHandCheckBox showTooltipsCheckBox = new JHandCheckBox(I18NManager.getMessage("window.menu.display.tooltips"));

	private final XHandDropDownButton setToolTipsSize = SelnolinApplication.getGuiService().createHandDropDownButton();

	/**
	 * Tooltip size in percent, set to 100, 133, 166 or 200 through the menu, or to the stored
	 * number by cancel(). apply() saves it under the toolTipsSize property.
	 */
	private int currentToolTipsSize = 100;

	private final JLabel toolTipsText = new JLabel("  " + I18NManager.getMessage("window.menu.display.tooltips_size"));

	private final JHandCheckBox lockHudCheckBox = new JHandCheckBox(I18NManager.getMessage("window.menu.display.lock_hud_at_startup"));

	private final JHandCheckBox hideHudAtStartupCheckBox = new JHandCheckBox(I18NManager.getMessage("window.menu.display.hide_hud_at_startup"));

	private final JHandCheckBox disableOutofboundsHudCheckBox = new JHandCheckBox(I18NManager.getMessage("window.menu.display.disable_outofbounds_hud"));

	private final JHandCheckBox disableNotesFromHUDCheckBox = new JHandCheckBox(I18NManager.getMessage("window.menu.display.disable_notes_from_hud"));

	private final JHandCheckBox autoSaveNotesCheckBox = new JHandCheckBox(I18NManager.getMessage("window.menu.display.auto_save_notes"));

	private final JHandCheckBox multipleNotesCheckBox = new JHandCheckBox(I18NManager.getMessage("window.menu.display.multiple_notes"));

	private final JHandCheckBox roundedHUDCheckBox = new JHandCheckBox(I18NManager.getMessage("window.menu.display.rounded_hud"));

	private final JHandCheckBox hudDetailsOnTopCheckBox = new JHandCheckBox(I18NManager.getMessage("window.menu.display.hud_details_on_top"));

	private final JHandCheckBox opencardsShowCheckBox = new JHandCheckBox(I18NManager.getMessage("window.menu.display.opencards_show"));

	private final JHandCheckBox opencardsConfirmCheckBox = new JHandCheckBox(I18NManager.getMessage("window.menu.display.opencards_confirm"));

	private final JHandCheckBox opencardsPrivateCheckBox = new JHandCheckBox(I18NManager.getMessage("window.menu.display.opencards_private"));

	private final JHandCheckBox hideHUDMenuCheckBox = new JHandCheckBox(I18NManager.getMessage("window.menu.display.hide_hud_menu"));

	private final JHandCheckBox hideReplayerHUDMenuCheckBox = new JHandCheckBox(I18NManager.getMessage("window.menu.display.hide_replayer_hud_menu"));

	private final JHandCheckBox hideLockCheckBox = new JHandCheckBox(I18NManager.getMessage("window.menu.display.hide_hud_lock"));

	private final JHandCheckBox attachPSHudCheckBox = new JHandCheckBox(I18NManager.getMessage("window.menu.display.attach_ps_hud"));

	private final JHandCheckBox attachWinamaxHudCheckBox = new JHandCheckBox(I18NManager.getMessage("window.menu.display.attach_winamax_hud"));

	private final JHandCheckBox attachIPokerHudCheckBox = new JHandCheckBox(I18NManager.getMessage("window.menu.display.attach_ipoker_hud"));

	private final JHandCheckBox round99Stats = new JHandCheckBox(I18NManager.getMessage("window.menu.display.round_99stats"));

	private final JHandCheckBox historyColumnCheckBox = new JHandCheckBox(I18NManager.getMessage("window.menu.display.history_column"));

	/**
	 * The background of this swatch is the notes colour. apply() saves exactly that background, so
	 * the label itself is where the chosen colour is kept between the picker and apply().
	 */
	private final JLabel colorLabel = new JLabel("N");

	/**
	 * Wiring runs in this order: listeners and popup menus, radio styling, slider limits, the
	 * shared checkbox listener, and finally layout. Apart from the radio field initialisers,
	 * nothing here reads stored settings.
	 */
	public HudOptionsPanel() {

		super(new BorderLayout(0, 0));

		this.activeTableOnlyCheckBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				enableApply();
			}
		});
		this.hudProportionalCheckBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				enableApply();
			}
		});
		this.hudSynchronizeCheckBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				enableApply();
			}
		});
		this.hideHeroCheckBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				enableApply();
			}
		});
		// Unchecking auto hand-muck greys out both its type drop-down and the percent checkbox.
		// cancel() sets the same enabled state from the stored flag.
		this.autoHandMuckCheckBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				autoHandMuckTypeDropDown.setEnabled(autoHandMuckCheckBox.isSelected());
				handMuckPercentsCheckBox.setEnabled(autoHandMuckCheckBox.isSelected());
				enableApply();
			}
		});

		// Builds one menu item per hand-muck type from 1 to 5. Each listener captures its own
		// copy, currentType, so a click stores that number and shows the matching localized text
		// on the button.
		for (int type = 1; type <= 5; type++) {

			final int currentType = type;

			JMenuItem menuType = new XMenuItem(I18NManager.getMessage("frames.hud.layout.handMuck." + currentType));
			menuType.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(final ActionEvent e) {
					autoHandMuckType = currentType;
					autoHandMuckTypeDropDown.setText(I18NManager.getMessage("frames.hud.layout.handMuck." + currentType));
					enableApply();
				}
			});
			this.autoHandMuckTypeDropDown.getPopupMenu().add(menuType);
		}

		// Builds one item per display mode, 0 and 1. The button text is copied from the clicked
		// item, so it always matches the menu wording.
		for (int k = 0; k <= 1; k++) {

			final int finalHandMuckDisplay = k;

			final JMenuItem item1 = new XMenuItem(I18NManager.getMessage("frames.hud.layout.handMuck_displaymode." + k));

			item1.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(final ActionEvent e) {
					handMuckDisplay = finalHandMuckDisplay;
					handMuckDisplayDropDown.setText(item1.getText());
					// The infinite entry is offered only for mode 1, so the visibility is
					// re-evaluated on every mode pick.
					infiniteHandMuckMenuItem.setVisible(handMuckDisplay != 0);
					// Mode 0 cannot keep an infinite time, because its menu no longer offers -1,
					// so the time falls back to 12 seconds. Example: mode 1 with -1, then pick
					// mode 0, and currentHandMuckTime becomes 12 and the button shows the 12 s
					// text.
					if (handMuckDisplay == 0 && currentHandMuckTime == -1) {
						currentHandMuckTime = 12;
						handMuckComboBoxTime.setText(I18NManager.getMessage("handmuck.time." + currentHandMuckTime + "s"));
					}
					enableApply();
				}
			});

			this.handMuckDisplayDropDown.getPopupMenu().add(item1);
		}

		this.handMuckPercentsCheckBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				enableApply();
			}
		});

		this.hudHideAbsentsCheckBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				enableApply();
			}
		});

		this.hudOnRolloverCheckBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				enableApply();
			}
		});

		// Fixed choices for the time menu. cancel() builds the button text straight from the
		// stored number, not from this list.
		final int[] seconds = new int[] { 1, 2, 3, 4, 5, 6, 8, 10, 12 };

		for (int second : seconds) {

			JMenuItem menuSeconds = new XMenuItem(I18NManager.getMessage("handmuck.time." + second + "s"));

			menuSeconds.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(final ActionEvent e) {
					// Captures the loop value, so each item writes its own seconds value into the
					// shared field.
					currentHandMuckTime = second;
					handMuckComboBoxTime.setText(I18NManager.getMessage("handmuck.time." + second + "s"));
					enableApply();
				}
			});

			this.handMuckComboBoxTime.getPopupMenu().add(menuSeconds);
		}

		this.infiniteHandMuckMenuItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				currentHandMuckTime = -1;
				handMuckComboBoxTime.setText(I18NManager.getMessage("handmuck.time.-1s"));
				enableApply();
			}
		});

		// Added after the loop, so the infinite entry sits last in the popup, below 12 s.
		this.handMuckComboBoxTime.getPopupMenu().add(this.infiniteHandMuckMenuItem);

		// Tooltip size choices in percent. The label text is the number with "%" appended, for
		// example "133%".
		final int[] sizes = new int[] { 100, 133, 166, 200 };

		for (int size : sizes) {

			final JMenuItem menuToolTipsSize = new XMenuItem(String.valueOf(size) + "%");

			menuToolTipsSize.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(final ActionEvent e) {
					currentToolTipsSize = size;
					setToolTipsSize.setText(String.valueOf(size) + "%");
					enableApply();
				}
			});

			this.setToolTipsSize.getPopupMenu().add(menuToolTipsSize);
		}

		this.tableFormatRadio.setFont(this.tableFormatRadio.getFont().deriveFont(Font.BOLD));
		this.tableFormatRadio.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				enableApply();
			}
		});
		// Fires on any change to the button model, including setSelected from cancel() and
		// deselection by the ButtonGroup. The colour therefore follows the selection: blue when
		// chosen, white otherwise.
		this.tableFormatRadio.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(final ChangeEvent e) {
				if (tableFormatRadio.isSelected())
					tableFormatRadio.setForeground(ColorVariables.blueColor);
				else
					tableFormatRadio.setForeground(Color.WHITE);

			}
		});

		// Sets the font weight once, from the selection at construction. The change listener above
		// updates only the colour, so the font weight does not follow later selection changes.
		if (this.tableFormatRadio.isSelected()) {
			this.tableFormatRadio.setFont(this.tableFormatRadio.getFont().deriveFont(Font.BOLD));
			this.tableFormatRadio.setForeground(blueColor);
		} else {
			this.tableFormatRadio.setFont(this.tableFormatRadio.getFont().deriveFont(Font.PLAIN));
			this.tableFormatRadio.setForeground(Color.WHITE);
		}

		this.nbPlayersRadio.setFont(this.nbPlayersRadio.getFont().deriveFont(Font.BOLD));
		this.nbPlayersRadio.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				enableApply();
			}
		});

		this.nbPlayersRadio.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(final ChangeEvent e) {
				if (nbPlayersRadio.isSelected())
					nbPlayersRadio.setForeground(ColorVariables.blueColor);
				else
					nbPlayersRadio.setForeground(Color.WHITE);

			}
		});
		if (this.nbPlayersRadio.isSelected()) {
			this.nbPlayersRadio.setFont(this.nbPlayersRadio.getFont().deriveFont(Font.BOLD));
			this.nbPlayersRadio.setForeground(blueColor);
		} else {
			this.nbPlayersRadio.setFont(this.nbPlayersRadio.getFont().deriveFont(Font.PLAIN));
			this.nbPlayersRadio.setForeground(Color.WHITE);
		}

		// Opacity range from 5 to 100 percent. Ticks and labels are configured but not painted.
		this.transparencySlider.setMinimum(5);
		this.transparencySlider.setMaximum(100);
		this.transparencySlider.setMajorTickSpacing(10);
		this.transparencySlider.setMinorTickSpacing(10);
		this.transparencySlider.setPaintTicks(false);
		this.transparencySlider.setPaintLabels(false);

		this.transparencyCheckBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				// The slider and its percent label are usable only while the box is checked, which
				// matches apply() ignoring the slider when the box is unchecked.
				if (transparencyCheckBox.isSelected()) {
					autoHandMuckTypeDropDown.setText(I18NManager.getMessage("frames.hud.layout.handMuck." + autoHandMuckType));
					transparencySlider.setEnabled(true);
					transparencyLabel.setEnabled(true);

				} else {
					transparencySlider.setEnabled(false);
					transparencyLabel.setEnabled(false);
				}
				enableApply();
			}
		});

		// Fires on every value change, including drags and cancel()'s setValue when the value
		// differs. cancel() can therefore itself trigger enableApply.
		this.transparencySlider.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(final ChangeEvent e) {
				transparencyLabel.setText(transparencySlider.getValue() + "%");
				enableApply();
			}
		});

		this.showTooltipsCheckBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				enableApply();
				// The size drop-down and its caption are greyed out while tooltips are off. The
				// size value is still kept and saved.
				if (!showTooltipsCheckBox.isSelected()) {
					setToolTipsSize.setEnabled(false);
					toolTipsText.setEnabled(false);
				} else {
					setToolTipsSize.setEnabled(true);
					toolTipsText.setEnabled(true);
				}
			}
		});

		// One listener shared by the plain checkboxes below, which need nothing beyond reporting
		// the edit.
		ActionListener listener = new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				enableApply();
			}
		};

		this.hideHudAtStartupCheckBox.addActionListener(listener);

		this.disableOutofboundsHudCheckBox.addActionListener(listener);

		this.lockHudCheckBox.addActionListener(listener);

		this.disableNotesFromHUDCheckBox.addActionListener(listener);

		this.hideHUDMenuCheckBox.addActionListener(listener);

		this.hideReplayerHUDMenuCheckBox.addActionListener(listener);

		this.hideLockCheckBox.addActionListener(listener);

		this.autoSaveNotesCheckBox.addActionListener(listener);

		this.multipleNotesCheckBox.addActionListener(listener);

		this.hudDetailsOnTopCheckBox.addActionListener(listener);

		this.roundedHUDCheckBox.addActionListener(listener);

		this.opencardsShowCheckBox.addActionListener(listener);

		this.opencardsConfirmCheckBox.addActionListener(listener);

		this.opencardsPrivateCheckBox.addActionListener(listener);

		this.attachPSHudCheckBox.addActionListener(listener);

		this.attachWinamaxHudCheckBox.addActionListener(listener);

		this.attachIPokerHudCheckBox.addActionListener(listener);

		this.round99Stats.addActionListener(listener);

		this.historyColumnCheckBox.addActionListener(listener);

		final JPanel startOptionsPanel = new JPanel(new VerticalLayout(10));

		// Groups the two start-option radios, so selecting one deselects the other.
		final ButtonGroup group = new ButtonGroup();

		final JPanel tableStartPanel = new JPanel(new VerticalLayout(5));
		tableStartPanel.add(this.tableFormatRadio);
		group.add(this.tableFormatRadio);
		// Wrapping the description in html makes the JLabel render it as HTML, so the long text
		// can break across lines inside the column.
		final JLabel tableFormatLabel = new JLabel("<html>" + I18NManager.getMessage("window.menu.config.hud.start_option.use_table_format.description") + "</html>");
		tableFormatLabel.setFont(tableFormatLabel.getFont().deriveFont(11f));
		// The 30-pixel left inset indents the description under the radio text. The bottom 10
		// pixels separate the two option blocks.
		tableFormatLabel.setBorder(new EmptyBorder(0, 30, 10, 0));
		tableStartPanel.add(tableFormatLabel);
		startOptionsPanel.add(tableStartPanel);

		final JPanel nbPlayersStartPanel = new JPanel(new VerticalLayout(5));
		nbPlayersStartPanel.add(this.nbPlayersRadio);
		group.add(this.nbPlayersRadio);
		final JLabel nbPlayersLabel = new JLabel("<html>" + I18NManager.getMessage("window.menu.config.hud.start_option.use_nb_players.description") + "</html>");
		// Reuses the 11-point font derived for the first description, so both descriptions match.
		nbPlayersLabel.setFont(tableFormatLabel.getFont());
		nbPlayersLabel.setBorder(new EmptyBorder(0, 30, 10, 0));
		nbPlayersStartPanel.add(nbPlayersLabel);
		startOptionsPanel.add(nbPlayersStartPanel);

		final JPanel generalPanel = new JPanel(new BorderLayout(10, 0));
		generalPanel.setBorder(new EmptyBorder(5, 5, 5, 0));
		generalPanel.setOpaque(false);

		final JPanel leftColumn = new JPanel(new VerticalLayout(8));
		final JPanel rightColumn = new JPanel(new VerticalLayout(8));
		leftColumn.setOpaque(false);
		rightColumn.setOpaque(false);
		// The right column goes EAST at its preferred width, and the left column fills the
		// remaining CENTER space.
		generalPanel.add(rightColumn, BorderLayout.EAST);
		generalPanel.add(leftColumn, BorderLayout.CENTER);

		JPanel displaySection = createOptionSection("hud.options.section.display");
		displaySection.add(this.activeTableOnlyCheckBox);
		displaySection.add(this.hudProportionalCheckBox);
		displaySection.add(this.hideHeroCheckBox);
		displaySection.add(this.roundedHUDCheckBox);
		displaySection.add(this.hideHudAtStartupCheckBox);
		displaySection.add(this.lockHudCheckBox);
		displaySection.add(this.hideLockCheckBox);
		displaySection.add(this.hideHUDMenuCheckBox);
		displaySection.add(this.hideReplayerHUDMenuCheckBox);
		displaySection.add(this.hudDetailsOnTopCheckBox);
		displaySection.add(this.round99Stats);
		leftColumn.add(displaySection);

		JPanel labelsSection = createOptionSection("hud.options.section.labels");
		labelsSection.add(this.hudSynchronizeCheckBox);
		// Puts the checkbox, slider and percent label on one left-aligned line with no gaps.
		labelsSection.add(createOptionRow(this.transparencyCheckBox, this.transparencySlider, this.transparencyLabel));
		labelsSection.add(this.hudOnRolloverCheckBox);
		labelsSection.add(createOptionRow(this.hudHideAbsentsCheckBox, GuiUtils.createInfoIcon(I18NManager.getMessage("frames.hud.layout.lnf.absents.tooltip"))));
		labelsSection.add(this.disableOutofboundsHudCheckBox);
		labelsSection.add(createOptionRow(this.showTooltipsCheckBox, this.toolTipsText, this.setToolTipsSize.getComponent()));
		leftColumn.add(labelsSection);

		JPanel handMuckSection = createOptionSection("hud.options.section.handmuck");
		// Indent that lines the hand-muck sub-rows up with the checkbox text rather than with its
		// box. It is computed once, before the panel is shown.
		final int handMuckIndent = checkBoxTextOffset(this.handMuckPercentsCheckBox);
		handMuckSection.add(this.autoHandMuckCheckBox);
		JPanel handMuckTypeRow = createOptionRow(this.autoHandMuckTypeDropDown.getComponent());
		handMuckTypeRow.setBorder(new EmptyBorder(0, handMuckIndent, 0, 0));
		handMuckSection.add(handMuckTypeRow);
		handMuckSection.add(this.handMuckPercentsCheckBox);
		JLabel handMuckDisplayLabel = new JLabel(I18NManager.getMessage("myhud.toolbar.handmuck_display") + " : ");
		handMuckDisplayLabel.setBorder(new EmptyBorder(0, handMuckIndent, 0, 0));
		handMuckSection.add(handMuckDisplayLabel);
		JPanel handMuckRow = createOptionRow(this.handMuckDisplayDropDown.getComponent(), this.handMuckComboBoxTime.getComponent());
		handMuckRow.setBorder(new EmptyBorder(0, handMuckIndent, 0, 0));
		handMuckSection.add(handMuckRow);
		handMuckSection.add(this.historyColumnCheckBox);
		rightColumn.add(handMuckSection);

		JPanel notesSection = createOptionSection("hud.options.section.notes");
		notesSection.add(this.disableNotesFromHUDCheckBox);
		notesSection.add(this.autoSaveNotesCheckBox);
		notesSection.add(this.multipleNotesCheckBox);
		ActionListener colorActionListener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				Color newColor = JColorChooser.showDialog(GuiUtils.getWindowAncestor(HudOptionsPanel.this), I18NManager.getMessage("statistics.filters.choose_color"),
						HudOptionsPanel.this.colorLabel.getBackground());
				// showDialog returns null when the user cancels, so in that case neither the
				// colour nor the apply hook is touched.
				if (newColor != null) {
					HudOptionsPanel.this.colorLabel.setBackground(newColor);
					// Picks a text colour that contrasts with the new background, so the "N" on
					// the swatch stays readable.
					HudOptionsPanel.this.colorLabel.setForeground(GuiUtils.getContrastingForeground(newColor));
					enableApply();
				}
			}
		};
		this.colorLabel.setOpaque(true);
		this.colorLabel.setBackground(COLOR_SELECTION_SELNOLIN_1);
		this.colorLabel.setPreferredSize(new Dimension(16, 16));
		this.colorLabel.setBorder(colorLabelsBorder);
		this.colorLabel.setFont(colorLabel.getFont().deriveFont(Font.BOLD));
		this.colorLabel.setHorizontalAlignment(SwingConstants.CENTER);
		this.colorLabel.setToolTipText(I18NManager.getMessage("statistics.filters.choose_color"));
		this.colorLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		this.colorLabel.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				// A JLabel produces no action events, so a mouse click calls the listener directly
				// with a null event. The listener never reads that event.
				colorActionListener.actionPerformed(null);
			}
		});
		JPanel colorPanel = new JPanel(new BorderLayout(6, 0));
		colorPanel.setBorder(new EmptyBorder(0, 6, 0, 0));
		colorPanel.add(GuiUtils.createCenteredPanel(this.colorLabel), BorderLayout.WEST);
		colorPanel.add(new JLabel(I18NManager.getMessage("window.menu.config.hud.note_color")), BorderLayout.CENTER);
		notesSection.add(colorPanel);
		rightColumn.add(notesSection);

		JPanel opencardsSection = createOptionSection("hud.options.section.opencards");
		opencardsSection.add(this.opencardsShowCheckBox);
		opencardsSection.add(this.opencardsConfirmCheckBox);
		opencardsSection.add(this.opencardsPrivateCheckBox);
		rightColumn.add(opencardsSection);

		// The attach section is shown only when the OS type is "WinOS". Elsewhere its three
		// checkboxes are still loaded by cancel() and saved by apply(), but they are never
		// displayed.
		if (GuiUtils.getOSType().equals("WinOS")) {
			JPanel attachSection = createOptionSection("hud.options.section.attach");
			attachSection.add(this.attachPSHudCheckBox);
			attachSection.add(this.attachWinamaxHudCheckBox);
			attachSection.add(this.attachIPokerHudCheckBox);
			rightColumn.add(attachSection);
		}

		final JPanel globalPanel = new JPanel(new BorderLayout(0, 0));
		globalPanel.setOpaque(false);
		globalPanel.add(generalPanel, BorderLayout.CENTER);

		final JPanel centerPanel = new JPanel(new BorderLayout(0, 0));
		centerPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		this.add(centerPanel, BorderLayout.CENTER);

		centerPanel.add(globalPanel, BorderLayout.CENTER);

		// The start options sit in a titled column fixed at a preferred 300 by 300, on the WEST of
		// the panel.
		final JPanel westPanel = GuiUtils.createCenteredTitledPanel(startOptionsPanel, I18NManager.getMessage("window.menu.config.hud.start_option"));
		westPanel.setPreferredSize(new Dimension(300, 300));
		centerPanel.add(westPanel, BorderLayout.WEST);
	}

	/**
	 * Returns a transparent vertical section with no gap between rows. titleKey is a message key
	 * that is translated here, not display text.
	 */
	private JPanel createOptionSection(String titleKey) {
		JPanel section = new JPanel(new VerticalLayout(0));
		section.setOpaque(false);
		section.setBorder(GuiUtils.createTitledBorder(I18NManager.getMessage(titleKey)));
		return section;
	}

	/**
	 * Returns the x offset of a checkbox's text: left inset plus icon width plus icon-text gap,
	 * using 16 when the look and feel supplies no CheckBox.icon. Example: inset 2, icon 13, gap 4
	 * gives 19 pixels.
	 */
	private int checkBoxTextOffset(JHandCheckBox checkBox) {
		Icon icon = UIManager.getIcon("CheckBox.icon");
		return checkBox.getInsets().left + (icon != null ? icon.getIconWidth() : 16) + checkBox.getIconTextGap();
	}

	/**
	 * Lays the given components left to right with zero gaps, in argument order, on a transparent
	 * row.
	 */
	private JPanel createOptionRow(Component... components) {
		JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		row.setOpaque(false);
		for (Component component : components) {
			row.add(component);
		}
		return row;
	}

	/**
	 * Saves every control to the HUD display or parameter service. Several settings are compared
	 * with their stored value first, and live HUDs are refreshed only when that value changed.
	 * Must run on controls that cancel() has loaded, or the defaults will be saved.
	 */
	public void apply() {
		SelnolinApplication.getHudDisplayService().setHudHideHero(this.hideHeroCheckBox.isSelected());
		SelnolinApplication.getParametersService().updateProperty("toolTipsSize", currentToolTipsSize);
		SelnolinApplication.getHudDisplayService().setLabelsMode(this.activeTableOnlyCheckBox.isSelected() ? 2 : 0);
		SelnolinApplication.getHudDisplayService().setHudProportional(this.hudProportionalCheckBox.isSelected());
		SelnolinApplication.getHudDisplayService().setHudSynchronized(this.hudSynchronizeCheckBox.isSelected());
		SelnolinApplication.getHudDisplayService().setAutoHandMuck(this.autoHandMuckCheckBox.isSelected());
		SelnolinApplication.getHudDisplayService().setAutoHandMuckType(autoHandMuckType);
		// Read before the opacity is set, so the check below can tell whether it changed. Example:
		// stored 100 and the box checked at 60, so the values differ and the replayer HUD contents
		// are refreshed.
		int oldTransparency = SelnolinApplication.getHudDisplayService().getPercentageTransparency();
		if (!this.transparencyCheckBox.isSelected()) {
			SelnolinApplication.getHudDisplayService().setWindowOpacity(100);
		} else {
			SelnolinApplication.getHudDisplayService().setWindowOpacity(this.transparencySlider.getValue());
		}
		// Captured before setHudOnRollover runs, so updateOpacity is called only when the rollover
		// mode actually flips.
		boolean oldHudOnRollover = SelnolinApplication.getHudDisplayService().isHudOnRollover();
		SelnolinApplication.getHudDisplayService().setHandMuckPercent(this.handMuckPercentsCheckBox.isSelected());
		SelnolinApplication.getHudDisplayService().setHandMuckTime(currentHandMuckTime);
		SelnolinApplication.getHudDisplayService().setHandMuckDisplayMode(handMuckDisplay);
		// Stores 1 when the table-format radio is selected, otherwise 2, including the case where
		// neither radio is selected.
		SelnolinApplication.getHudDisplayService().setHudStartOption(tableFormatRadio.isSelected() ? 1 : 2);
		if (oldTransparency != SelnolinApplication.getHudDisplayService().getPercentageTransparency())
			SelnolinApplication.getHudDisplayService().updateAllHUDsContents(RoomVariables.RoomType.REPLAYER, 0);
		SelnolinApplication.getHudDisplayService().setHudOnRollover(this.hudOnRolloverCheckBox.isSelected());
		if (oldHudOnRollover != SelnolinApplication.getHudDisplayService().isHudOnRollover())
			SelnolinApplication.getHudDisplayService().updateOpacity();

		boolean oldHudHideAbsents = SelnolinApplication.getHudDisplayService().isHudHideAbsents();
		SelnolinApplication.getHudDisplayService().setHudHideAbsents(this.hudHideAbsentsCheckBox.isSelected());
		// A change to the hide-absents setting updates every HUD's players on a new thread, so
		// apply() returns without waiting for that update.
		if (oldHudHideAbsents != SelnolinApplication.getHudDisplayService().isHudHideAbsents()) {
			new Thread("v2-653 absents") {

				@Override
				public void run() {
					SelnolinApplication.getHudDisplayService().updateAllHUDPlayers(0);
				}
			}.start();
		}

		SelnolinApplication.getParametersService().setShowTooltips(this.showTooltipsCheckBox.isSelected());
		SelnolinApplication.getParametersService().setHideAtStartup(this.hideHudAtStartupCheckBox.isSelected());

		SelnolinApplication.getParametersService().setOutOfBoundsHudPositioningDisabled(this.disableOutofboundsHudCheckBox.isSelected());
		SelnolinApplication.getParametersService().disableNotesFromHUD(this.disableNotesFromHUDCheckBox.isSelected());
		SelnolinApplication.getParametersService().setNotesAutoSave(this.autoSaveNotesCheckBox.isSelected());

		// Compared before the new value is stored, so the main window is told of the switch while
		// the service still holds the old value.
		boolean multipleNotesChanged = this.multipleNotesCheckBox.isSelected() != SelnolinApplication.getParametersService().isMultipleNotes();
		if (multipleNotesChanged) {
			SelnolinWindow.getWindow().multipleNotesChanged();
		}
		SelnolinApplication.getParametersService().setMultipleNotes(this.multipleNotesCheckBox.isSelected());
		SelnolinApplication.getParametersService().updateProperty("defaultLockedHud", this.lockHudCheckBox.isSelected());
		SelnolinApplication.getHudDisplayService().setHudDetailsOnTop(this.hudDetailsOnTopCheckBox.isSelected());
		SelnolinApplication.getParametersService().hideHUDMenu(this.hideHUDMenuCheckBox.isSelected());
		SelnolinApplication.getParametersService().hideReplayerHUDMenu(this.hideReplayerHUDMenuCheckBox.isSelected());
		SelnolinApplication.getParametersService().hideHUDLock(this.hideLockCheckBox.isSelected());

		SelnolinApplication.getParametersService().updateProperty("pokerstars.attach", this.attachPSHudCheckBox.isSelected());
		SelnolinApplication.getParametersService().updateProperty("winamax.attach", this.attachWinamaxHudCheckBox.isSelected());
		SelnolinApplication.getParametersService().updateProperty("ipoker.attach", this.attachIPokerHudCheckBox.isSelected());

		SelnolinApplication.getParametersService().updateProperty("round99Stats", this.round99Stats.isSelected());

		// Read before the property is rewritten. If the box differs from it, every active HUD
		// opens or closes its history column to match.
		boolean oldHistoryColumn = HudHistoryWindow.isEnabled();
		ParameterService.updateParamsProperties("history_column.show", Boolean.valueOf(this.historyColumnCheckBox.isSelected()));
		if (oldHistoryColumn != this.historyColumnCheckBox.isSelected()) {
			for (HUD hud : HUD.getActiveHUDs()) {
				hud.setHistoryColumnOpen(this.historyColumnCheckBox.isSelected());
			}
		}

		// Defaults to true when the property is absent. The property is written, and each active
		// HUD menu window reloads its focus, only when the box differs from that value.
		boolean oldOpencardsShow = SelnolinApplication.getParametersService().getPropertyBoolean("opencards_show", true);
		if (oldOpencardsShow != this.opencardsShowCheckBox.isSelected()) {
			System.err.println("updating opencards show");
			SelnolinApplication.getParametersService().updateProperty("opencards_show", this.opencardsShowCheckBox.isSelected());
			for (HUD hud : HUD.getActiveHUDs()) {
				hud.getHudMenuWindow().reloadFocus();
			}
		}
		SelnolinApplication.getParametersService().updateProperty("opencards_confirm", this.opencardsConfirmCheckBox.isSelected());
		SelnolinApplication.getParametersService().updateProperty("opencards_private", this.opencardsPrivateCheckBox.isSelected());

		// Defaults to true when absent. When the box differs, the new value is stored, the demo
		// HUD is reloaded if the helpers dialog exists, and all HUDs update their corner style.
		boolean oldRoundState = SelnolinApplication.getParametersService().getPropertyBoolean("roundedHud", true);

		if (oldRoundState != this.roundedHUDCheckBox.isSelected()) {
			SelnolinApplication.getParametersService().updateProperty("roundedHud", this.roundedHUDCheckBox.isSelected());
			// Any exception from reloading the demo HUD is swallowed, so updateRoundState still
			// runs.
			try {
				if (MainPanel.getMainPanel().getLastManageHudHelpersConfigDialog() != null)
					MainPanel.getMainPanel().getLastManageHudHelpersConfigDialog().reloadDemoHUD();
			} catch (Exception e) {
			}
			SelnolinApplication.getHudDisplayService().updateRoundState();
		}

		// Saves the swatch background as an X3Color string. cancel() reads the same property back.
		SelnolinApplication.getParametersService().updateProperty("hud_notes_color", new X3Color(this.colorLabel.getBackground()).toString());
	}

	/**
	 * Empty hook that every control listener calls after a user edit, and that the slider listener
	 * also triggers during cancel(). A subclass overriding it is notified of each change.
	 */
	protected void enableApply() {
	}

	/**
	 * Reloads every control from the stored settings and discards unsaved edits. setSelected fires
	 * no action events, so loading checkboxes does not call enableApply. The radios' change
	 * listeners still recolour them, and the slider listener still fires.
	 */
	public void cancel() {
		this.tableFormatRadio.setSelected(SelnolinApplication.getHudDisplayService().getHudStartOption() == 1);
		this.nbPlayersRadio.setSelected(SelnolinApplication.getHudDisplayService().getHudStartOption() == 2);
		this.hideHeroCheckBox.setSelected(SelnolinApplication.getHudDisplayService().isHudHideHero());
		this.hudProportionalCheckBox.setSelected(SelnolinApplication.getHudDisplayService().isHudProportional());
		this.hudSynchronizeCheckBox.setSelected(SelnolinApplication.getHudDisplayService().isHudSynchronized());
		this.activeTableOnlyCheckBox.setSelected(SelnolinApplication.getHudDisplayService().getLabelsMode() == 2);
		// Loads the drop-down state fields first, so that a later apply() without any menu clicks
		// saves the stored choices unchanged.
		handMuckDisplay = SelnolinApplication.getHudDisplayService().getHandMuckDisplayMode();
		autoHandMuckType = SelnolinApplication.getHudDisplayService().getAutoHandMuckType();
		currentToolTipsSize = SelnolinApplication.getParametersService().getPropertyInt("toolTipsSize");

		autoHandMuckTypeDropDown.setText(I18NManager.getMessage("frames.hud.layout.handMuck." + autoHandMuckType));
		autoHandMuckCheckBox.setSelected(SelnolinApplication.getHudDisplayService().isAutoHandMuck());
		autoHandMuckTypeDropDown.setEnabled(SelnolinApplication.getHudDisplayService().isAutoHandMuck());
		handMuckPercentsCheckBox.setEnabled(SelnolinApplication.getHudDisplayService().isAutoHandMuck());
		handMuckPercentsCheckBox.setSelected(SelnolinApplication.getHudDisplayService().isHandMuckPercent());
		this.lockHudCheckBox.setSelected(SelnolinApplication.getParametersService().getPropertyBoolean("defaultLockedHud"));

		handMuckDisplayDropDown.setText(I18NManager.getMessage("frames.hud.layout.handMuck_displaymode." + SelnolinApplication.getHudDisplayService().getHandMuckDisplayMode()));
		currentHandMuckTime = SelnolinApplication.getHudDisplayService().getHandMuckTime();
		handMuckComboBoxTime.setText(I18NManager.getMessage("handmuck.time." + currentHandMuckTime + "s"));

		// Keeps the infinite entry's visibility tied to the stored display mode, as the mode menu
		// does.
		this.infiniteHandMuckMenuItem.setVisible(SelnolinApplication.getHudDisplayService().getHandMuckDisplayMode() != 0);

		this.transparencySlider.setEnabled(true);
		this.transparencyLabel.setEnabled(true);

		// An opacity of 100 is treated as "transparency off". Any other value checks the box and
		// enables the slider.
		int opacity = SelnolinApplication.getHudDisplayService().getPercentageTransparency();
		if (opacity != 100) {
			transparencyCheckBox.setSelected(true);
			transparencySlider.setEnabled(true);
			transparencyLabel.setEnabled(true);
		} else {
			transparencyCheckBox.setSelected(false);
			transparencySlider.setEnabled(false);
			transparencyLabel.setEnabled(false);
		}
		// setValue keeps the slider within 5 to 100 and may fire the slider listener. The next
		// line then prints the stored number itself.
		transparencySlider.setValue(opacity);
		transparencyLabel.setText(opacity + "%");

		this.showTooltipsCheckBox.setSelected(SelnolinApplication.getParametersService().isShowTooltips());
		// Text is built from the stored integer, not from the size menu, so the button shows the
		// stored number with "%" appended.
		this.setToolTipsSize.setText(String.valueOf(SelnolinApplication.getParametersService().getPropertyInt("toolTipsSize")) + "%");
		if (!showTooltipsCheckBox.isSelected()) {
			setToolTipsSize.setEnabled(false);
			toolTipsText.setEnabled(false);
		} else {
			toolTipsText.setEnabled(true);
			setToolTipsSize.setEnabled(true);
		}
		this.hudOnRolloverCheckBox.setSelected(SelnolinApplication.getHudDisplayService().isHudOnRollover());
		this.hudHideAbsentsCheckBox.setSelected(SelnolinApplication.getHudDisplayService().isHudHideAbsents());

		this.hideHudAtStartupCheckBox.setSelected(SelnolinApplication.getParametersService().isHideAtStartup());

		this.disableOutofboundsHudCheckBox.setSelected(SelnolinApplication.getParametersService().isOutOfBoundsHudPositioningDisabled());
		this.disableNotesFromHUDCheckBox.setSelected(SelnolinApplication.getParametersService().isNotesDisabledFromHUD());
		this.autoSaveNotesCheckBox.setSelected(SelnolinApplication.getParametersService().isNotesAutoSave());
		this.multipleNotesCheckBox.setSelected(SelnolinApplication.getParametersService().isMultipleNotes());
		this.hudDetailsOnTopCheckBox.setSelected(SelnolinApplication.getHudDisplayService().isHudDetailsOnTop());
		// The second argument is the default used when the property is absent. For example,
		// roundedHud shows as checked until it has been saved once.
		this.roundedHUDCheckBox.setSelected(SelnolinApplication.getParametersService().getPropertyBoolean("roundedHud", true));
		this.opencardsShowCheckBox.setSelected(SelnolinApplication.getParametersService().getPropertyBoolean("opencards_show", true));
		this.opencardsConfirmCheckBox.setSelected(SelnolinApplication.getParametersService().getPropertyBoolean("opencards_confirm", true));
		this.opencardsPrivateCheckBox.setSelected(SelnolinApplication.getParametersService().getPropertyBoolean("opencards_private", false));

		this.hideHUDMenuCheckBox.setSelected(SelnolinApplication.getParametersService().isHUDMenuHidden());
		this.hideReplayerHUDMenuCheckBox.setSelected(SelnolinApplication.getParametersService().isReplayerHUDMenuHidden());
		this.hideLockCheckBox.setSelected(SelnolinApplication.getParametersService().isHUDLockHidden());

		this.attachPSHudCheckBox.setSelected(SelnolinApplication.getParametersService().getPropertyBoolean("pokerstars.attach", true));
		this.attachWinamaxHudCheckBox.setSelected(SelnolinApplication.getParametersService().getPropertyBoolean("winamax.attach", true));
		this.attachIPokerHudCheckBox.setSelected(SelnolinApplication.getParametersService().getPropertyBoolean("ipoker.attach", true));

		// Defaults to unchecked when round99Stats is absent, unlike most boxes here, which default
		// to true.
		this.round99Stats.setSelected(SelnolinApplication.getParametersService().getPropertyBoolean("round99Stats", false));

		this.historyColumnCheckBox.setSelected(HudHistoryWindow.isEnabled());

		// Uses the given default string when hud_notes_color has never been saved.
		X3Color color = new X3Color(SelnolinApplication.getParametersService().getPropertyString("hud_notes_color", "231-240-13"));
		this.colorLabel.setBackground(color.getColor());
		this.colorLabel.setForeground(GuiUtils.getContrastingForeground(color.getColor()));
	}

	/**
	 * Only hides the panel. It neither saves nor reverts edits, so the caller decides whether
	 * apply() or cancel() runs.
	 */
	public void close() {
		this.setVisible(false);
	}
}
