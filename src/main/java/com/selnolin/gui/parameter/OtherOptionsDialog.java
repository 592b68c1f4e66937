/*
 * Builds a non-modal settings dialog that shows miscellaneous application parameters as check
 * boxes, a RAM spinner and drop-down menus, and writes them back through the parameter services.
 * The constructor lays out the controls and ends with cancel(), which loads each control and the
 * selection fields from the stored parameters. Any user change calls enableApply(), and the apply
 * button then runs apply(), which persists the values and passes window refreshes to the event
 * thread. The cancel button calls cancel() again and hides the dialog, so edits that were never
 * applied are thrown away.
 */
package com.selnolin.gui.parameter;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.component.common.JHandApplyButton;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.JHandCheckBox;
import com.selnolin.gui.component.common.XDialog;
import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.game.list.GameListPanel;
import com.selnolin.gui.game.result.GameResultPanel;
import com.selnolin.gui.hand.list.HandListPanel;
import com.selnolin.gui.hand.result.HandResultPanel;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.parameter.ParameterService;
import com.selnolin.x3.server.parameter.common.ParameterVariables;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Edited values that are not yet applied live in two places: in the check boxes and spinner, and
 * in the package-private selection fields (currency, time zone, day start, decimals, seat counts)
 * that the drop-down handlers set. apply() reads both, and cancel() resets both.
 */
public class OtherOptionsDialog extends XDialog implements ParameterVariables {
    /**
     * The three drop-downs below keep their choice in a field rather than in the button, so their
     * button text must be set by the item handlers and again by cancel().
     */
    private final XHandDropDownButton timeZoneDropDown = SelnolinApplication.getGuiService().createHandDropDownButton();
    private final XHandDropDownButton dayStartDropDown = SelnolinApplication.getGuiService().createHandDropDownButton();
    private final XHandDropDownButton defaultCurrencyDropDown = SelnolinApplication.getGuiService()
            .createHandDropDownButton();
    /**
     * Both exit-confirmation boxes show the negation of the stored flag: a stored confirm_on_exit
     * of false appears checked. apply() writes the negation back, so a round trip leaves the flag
     * unchanged. These initial selections, like the others below, are overwritten by the cancel()
     * call at the end of the constructor.
     */
    private final JHandCheckBox confirmOnExitCheckBox = new JHandCheckBox(
            I18NManager.getMessage("window.menu.config.exit_confirm"),
            !SelnolinApplication.getParametersService().getPropertyBoolean("confirm_on_exit"));
    private final JHandCheckBox confirmImportOnExitCheckBox = new JHandCheckBox(
            I18NManager.getMessage("window.menu.config.exit_import_confirm"),
            !SelnolinApplication.getParametersService().getPropertyBoolean("confirm_import_on_exit"));
    /**
     * Written in apply() even when the constructor leaves it off the panel.
     */
    private final JHandCheckBox closeDatabaseCheckBox = new JHandCheckBox(
            I18NManager.getMessage("window.menu.config.close_database"),
            SelnolinApplication.getParametersService().getPropertyBoolean("close_database_v3"));
    private final JHandCheckBox systemMonitorCheckBox = new JHandCheckBox(
            I18NManager.getMessage("window.menu.display.system"),
            SelnolinApplication.getParametersService().getPropertyBoolean("display.system", false));
    /**
     * Auto-login, minimize-at-startup and the log option are read and written through
     * ParameterService's static params-properties methods, not through the instance parameter
     * service used by most other boxes.
     */
    private final JHandCheckBox autoLoginCheckBox = new JHandCheckBox(
            I18NManager.getMessage("window.menu.config.auto_login"),
            ParameterService.getParamsPropertiesBoolean("window_autologin", false, true));
    private final JHandCheckBox minimizeCheckBox = new JHandCheckBox(
            I18NManager.getMessage("window.menu.config.minimize_at_startup"),
            ParameterService.getParamsPropertiesBoolean("window_minimize_at_startup", false, true));
    private final JHandCheckBox winamaxLogsCheckBox = new JHandCheckBox(
            I18NManager.getMessage("window.menu.config.winamax_logs"),
            ParameterService.getParamsPropertiesBoolean("winamax_logs", false, true));
    /**
     * Holds the RAM value as an Integer. The constructor sets step 50, minimum 200 and maximum
     * 10000, and cancel() then loads the value from the GUI service.
     */
    private final SpinnerNumberModel ramSpinnerModel = new SpinnerNumberModel();
    private final JSpinner ramSpinner = new JSpinner(ramSpinnerModel);
    private final JHandCheckBox reloadWhenRunningSessionCheckBox = new JHandCheckBox(
            I18NManager.getMessage("window.menu.config.refresh_when_running_sessions"),
            SelnolinApplication.getParametersService().getPropertyBoolean("refreshWhenRunningSession"));
    private final JHandCheckBox concentrationCheckBox = new JHandCheckBox(
            I18NManager.getMessage("window.menu.display.concentration"),
            SelnolinApplication.getParametersService().getPropertyBoolean("display.concentration", true));
    private final JHandCheckBox smoothGraphsCheckBox = new JHandCheckBox(
            I18NManager.getMessage("window.menu.config.smooth_graphs"),
            !SelnolinApplication.getParametersService().getPropertyBoolean("graphs.smooth", true));
    private final JHandCheckBox rowNumbersCheckBox = new JHandCheckBox(
            I18NManager.getMessage("window.menu.display.rowNumbers"),
            SelnolinApplication.getParametersService().getPropertyBoolean("display.rowNumbers", false));
    private final JHandCheckBox showChatAtStartupCheckBox = new JHandCheckBox(
            I18NManager.getMessage("window.menu.config.chat.startup"),
            ParameterService.getParamsPropertiesBoolean("chat.show.startup", false));
    private final JHandApplyButton applyButton = new JHandApplyButton(I18NManager.getMessage("general.buttons.apply"));
    private final JHandButton cancelButton = new JHandButton(I18NManager.getMessage("general.buttons.cancel"));

    /**
     * Replaced by the stored reference currency in cancel(). The menu only offers currencies whose
     * isRealMoney() is true.
     */
    PokerVariables.Currency selectedCurrency = PokerVariables.Currency.FPP;

    /**
     * Offset picked in the time-zone menu, from -12 to 13.
     */
    int selectedTimeZone = 0;
    /**
     * Hour picked in the day-start menu, from 0 to 23.
     */
    int selectedDayStartHour = 0;

    /**
     * Decimals for EV chips, 0 to 2. With 0, apply() deletes the stored property instead of
     * writing it.
     */
    int evChipsDecimals = 0;
    private final XHandDropDownButton evChipsDecimalsDropDown = SelnolinApplication.getGuiService()
            .createHandDropDownButton();

    /**
     * Default seat count for the ipoker menu. The '-' item sets 0, and with 0 apply() deletes the
     * stored property.
     */
    int ipokerNbSeats = 0;
    private final XHandDropDownButton ipokerNbSeatsDropDown = SelnolinApplication.getGuiService()
            .createHandDropDownButton();

    /**
     * Same rules as ipokerNbSeats, for the 888 menu.
     */
    int eight88NbSeats = 0;
    private final XHandDropDownButton eight88NbSeatsDropDown = SelnolinApplication.getGuiService()
            .createHandDropDownButton();


    /**
     * Adds the rows to a vertical options panel, puts the cancel and apply toolbar at the bottom,
     * and finishes with cancel() so that the controls show the stored parameters and apply is
     * disabled.
     */
    public OtherOptionsDialog() {
        super(SelnolinWindow.getWindow());

        setTitle(I18NManager.getMessage("window.menu.config.other_options"));
        setModal(false);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // A single listener serves all twelve check boxes, so a click on any of them enables the
        // buttons.
        ActionListener listener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                enableApply();
            }
        };

        // VerticalLayout(2) stacks the rows with a 2-pixel gap, inside a 10-pixel empty margin.
        JPanel optionsPanel = new JPanel(new VerticalLayout(2));
        optionsPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

        confirmOnExitCheckBox.addActionListener(listener);
        optionsPanel.add(confirmOnExitCheckBox);

        confirmImportOnExitCheckBox.addActionListener(listener);
        optionsPanel.add(confirmImportOnExitCheckBox);

        closeDatabaseCheckBox.addActionListener(listener);
        // The close-database box is placed on the panel only when the data repository's
        // mustClose() returns false. Its listener is attached and its value is saved in both
        // cases.
        if (!SelnolinApplication.getDataRepository().mustClose()) {
            optionsPanel.add(closeDatabaseCheckBox);
        }

        reloadWhenRunningSessionCheckBox.addActionListener(listener);
        optionsPanel.add(reloadWhenRunningSessionCheckBox);

        smoothGraphsCheckBox.addActionListener(listener);
        optionsPanel.add(smoothGraphsCheckBox);

        rowNumbersCheckBox.addActionListener(listener);
        optionsPanel.add(rowNumbersCheckBox);

        showChatAtStartupCheckBox.addActionListener(listener);
        optionsPanel.add(showChatAtStartupCheckBox);

        concentrationCheckBox.addActionListener(listener);
        optionsPanel.add(concentrationCheckBox);

        systemMonitorCheckBox.addActionListener(listener);
        optionsPanel.add(systemMonitorCheckBox);

        autoLoginCheckBox.addActionListener(listener);
        optionsPanel.add(autoLoginCheckBox);

        minimizeCheckBox.addActionListener(listener);
        optionsPanel.add(minimizeCheckBox);

        winamaxLogsCheckBox.addActionListener(listener);
        optionsPanel.add(winamaxLogsCheckBox);

        // The RAM row, like the currency, time-zone and day-start rows, gives its label a fixed
        // width of 150, so those rows' controls start at the same horizontal position.
        JPanel ramPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        JLabel label = new JLabel(I18NManager.getMessage("system.ram.title"));
        label.setPreferredSize(new Dimension(150, 20));
        ramPanel.add(label, BorderLayout.WEST);
        // Bounds of the spinner: from the initial 500, one arrow click up gives 550. Values below
        // 200 or above 10000 cannot be reached, and cancel() then replaces the 500 with the stored
        // RAM.
        ramSpinnerModel.setStepSize(50);
        ramSpinnerModel.setMinimum(200);
        ramSpinnerModel.setValue(500);
        ramSpinnerModel.setMaximum(10000);
        ramSpinner.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                enableApply();
            }
        });
        // Right after this size is set, the editor's text field is made read-only, so the value
        // changes only through the arrows and stays on the model's steps and within its bounds.
        ramSpinner.setPreferredSize(new Dimension(80, 20));
        ((JSpinner.DefaultEditor) ramSpinner.getEditor()).getTextField().setEditable(false);

        ramPanel.add(ramSpinner);

        optionsPanel.add(ramPanel);

        JPanel currentCurrencyPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        JLabel label1 = new JLabel(I18NManager.getMessage("currency.user") + " : ");
        label1.setPreferredSize(new Dimension(150, 20));
        currentCurrencyPanel.add(label1, BorderLayout.WEST);
        defaultCurrencyDropDown.setPreferredSize(new Dimension(120, 35));
        // Each handler captures its own currency constant, stores it in selectedCurrency and shows
        // that currency's localized name on the button.
        for (final PokerVariables.Currency finalMoney : PokerVariables.Currency.values()) {
            if (finalMoney.isRealMoney()) {
                JMenuItem item = new XMenuItem(I18NManager.getMessage("currency." + finalMoney));
                defaultCurrencyDropDown.getPopupMenu().add(item);
                item.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent arg0) {
                        selectedCurrency = finalMoney;
                        defaultCurrencyDropDown.setText(I18NManager.getMessage("currency." + selectedCurrency));
                        enableApply();
                    }
                });
            }
        }
        // The popup is 25 pixels high per item that was added, so four items give 100, and its
        // width matches the button's preferred width.
        defaultCurrencyDropDown.getPopupMenu().setPreferredSize(
                new Dimension(defaultCurrencyDropDown.getPreferredSize().width,
                        defaultCurrencyDropDown.getPopupMenu().getComponentCount() * 25));
        currentCurrencyPanel.add(defaultCurrencyDropDown.getComponent());
        optionsPanel.add(currentCurrencyPanel);

        // The time-zone and day-start rows use BorderLayout, with the label in WEST and the
        // drop-down wrapped in a left-aligned panel in CENTER.
        JPanel timeZonePanel = new JPanel(new BorderLayout(0, 0));
        JLabel label2 = new JLabel(I18NManager.getMessage("timeZone.label") + " : ");
        label2.setPreferredSize(new Dimension(150, 20));
        timeZoneDropDown.setPreferredSize(new Dimension(350, 35));
        timeZonePanel.add(label2, BorderLayout.WEST);
        // Creates 26 items, offsets -12 through 13, each labelled with the message key "timeZone."
        // plus the offset, e.g. timeZone.-5. cancel() uses the same key to label the stored zone.
        for (int i = -12; i <= 13; i++) {
            final int finalIndex = i;
            JMenuItem item = new XMenuItem(I18NManager.getMessage("timeZone." + i));
            timeZoneDropDown.getPopupMenu().add(item);
            item.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent arg0) {
                    selectedTimeZone = finalIndex;
                    timeZoneDropDown.setText(I18NManager.getMessage("timeZone." + selectedTimeZone));
                    enableApply();
                }
            });
        }
        timeZonePanel.add(GuiUtils.createLeftAlignedPanel(timeZoneDropDown.getComponent()), BorderLayout.CENTER);
        optionsPanel.add(timeZonePanel);

        JPanel dayStartPanel = new JPanel(new BorderLayout(0, 0));
        JLabel label3 = new JLabel(I18NManager.getMessage("timeZone.day_start") + " : ");
        label3.setToolTipText(I18NManager.getMessage("timeZone.day_start.tooltip"));
        label3.setPreferredSize(new Dimension(150, 20));
        dayStartDropDown.setPreferredSize(new Dimension(350, 35));
        dayStartPanel.add(label3, BorderLayout.WEST);
        // One item per hour. getDayStartText turns 7 into 07:00, and that same text becomes the
        // button label when the item is chosen.
        for (int i = 0; i <= 23; i++) {
            final int finalIndex = i;
            JMenuItem item = new XMenuItem(getDayStartText(i));
            dayStartDropDown.getPopupMenu().add(item);
            item.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent arg0) {
                    selectedDayStartHour = finalIndex;
                    dayStartDropDown.setText(getDayStartText(selectedDayStartHour));
                    enableApply();
                }
            });
        }
        dayStartPanel.add(GuiUtils.createLeftAlignedPanel(dayStartDropDown.getComponent()), BorderLayout.CENTER);
        optionsPanel.add(dayStartPanel);

        JPanel evChipsDecimalsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        evChipsDecimalsPanel.add(new JLabel(I18NManager.getMessage("display.decimals.evchips.options")));
        evChipsDecimalsPanel.add(evChipsDecimalsDropDown.getComponent());
        // Items 0, 1 and 2. The button text is the bare number, matching what cancel() writes.
        for (int i = 0; i <= 2; i++) {
            final int finalDecimals = i;
            JMenuItem item = new XMenuItem("" + finalDecimals);
            item.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent arg0) {
                    evChipsDecimals = finalDecimals;
                    evChipsDecimalsDropDown.setText("" + finalDecimals);
                    enableApply();
                }
            });
            evChipsDecimalsDropDown.getPopupMenu().add(item);
        }
        optionsPanel.add(evChipsDecimalsPanel);

        JPanel ipokerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        ipokerPanel.add(new JLabel(I18NManager.getMessage("ipoker.nbseats_default.options")));
        ipokerPanel.add(ipokerNbSeatsDropDown.getComponent());
        // The '-' item clears the default by setting 0, which is the same state cancel() produces
        // when no property is stored. The item variable is reused for the 888 menu.
        JMenuItem item = new XMenuItem("-");
        ipokerNbSeatsDropDown.getPopupMenu().add(item);
        item.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                ipokerNbSeats = 0;
                ipokerNbSeatsDropDown.setText("-");
                enableApply();
            }
        });
        // Seat counts offered run from 2 to 10 without 7. Choosing 6, for example, sets
        // ipokerNbSeats to 6 and the button text to 6 followed by the localized players word.
        int[] allSeats = new int[]{2, 3, 4, 5, 6, 8, 9, 10};
        for (int i : allSeats) {
            final int finalnbSeat = i;
            JMenuItem item2 = new XMenuItem(finalnbSeat + " " + I18NManager.getMessage("replayer.export.players"));
            ipokerNbSeatsDropDown.getPopupMenu().add(item2);
            item2.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent arg0) {
                    ipokerNbSeats = finalnbSeat;
                    ipokerNbSeatsDropDown
                            .setText(finalnbSeat + " " + I18NManager.getMessage("replayer.export.players"));
                    enableApply();
                }
            });
            ipokerNbSeatsDropDown.getPopupMenu().add(item2);
        }
        optionsPanel.add(ipokerPanel);


        JPanel eight88Panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        eight88Panel.add(new JLabel(I18NManager.getMessage("888.nbseats_default.options")));
        eight88Panel.add(eight88NbSeatsDropDown.getComponent());
        // The 888 menu is built in the same way as the ipoker one and writes eight88NbSeats.
        item = new XMenuItem("-");
        eight88NbSeatsDropDown.getPopupMenu().add(item);
        item.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                eight88NbSeats = 0;
                eight88NbSeatsDropDown.setText("-");
                enableApply();
            }
        });
        allSeats = new int[]{2, 3, 4, 5, 6, 8, 9, 10};
        for (int i : allSeats) {
            final int finalnbSeat = i;
            JMenuItem item4 = new XMenuItem(finalnbSeat + " " + I18NManager.getMessage("replayer.export.players"));
            eight88NbSeatsDropDown.getPopupMenu().add(item4);
            item4.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent arg0) {
                    eight88NbSeats = finalnbSeat;
                    eight88NbSeatsDropDown
                            .setText(finalnbSeat + " " + I18NManager.getMessage("replayer.export.players"));
                    enableApply();
                }
            });
            eight88NbSeatsDropDown.getPopupMenu().add(item4);
        }
        optionsPanel.add(eight88Panel);

        add(GuiUtils.createCenteredPanel(optionsPanel), BorderLayout.CENTER);

        // ************** TOOLBAR ****************
        JPanel globalToolbar = new JPanel(new BorderLayout(0, 0));
        // The bottom toolbar uses the dialog's toolbarColor with a lowered etched border, and its
        // buttons are right-aligned.
        globalToolbar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        globalToolbar.setBackground(toolbarColor);
        JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        toolbar.setOpaque(false);

        // Reloads the stored values and hides the dialog without disposing it, so the same
        // instance can be shown again with fresh values.
        cancelButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                cancel();
                setVisible(false);
            }
        });
        toolbar.add(cancelButton);

        // Apply starts disabled, and only enableApply() turns it on.
        applyButton.setEnabled(false);
        applyButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                apply();
            }
        });
        toolbar.add(applyButton);

        globalToolbar.add(toolbar, BorderLayout.EAST);

        add(globalToolbar, BorderLayout.SOUTH);
        setResizable(false);
        // Must come after every menu and box exists, because it sets their texts and selections.
        cancel();
    }

    /**
     * Packs after the dialog is shown so that it takes the preferred size of its current contents;
     * hiding does not pack.
     */
    @Override
    public void setVisible(boolean b) {
        super.setVisible(b);
        if (b) {
            pack();
        }
    }

    /**
     * Gives other code the exit-confirmation check boxes. They display the negation of the stored
     * flag, as described for the fields.
     */
    public JHandCheckBox getConfirmOnExitMenuItem() {
        return confirmOnExitCheckBox;
    }

    public JHandCheckBox getConfirmImportOnExitMenuItem() {
        return confirmImportOnExitCheckBox;
    }

    /**
     * Every control listener calls this. It turns on both buttons, which apply() disables, so that
     * another apply can be started.
     */
    public void enableApply() {
        applyButton.setEnabled(true);
        cancelButton.setEnabled(true);
    }

    /**
     * Writes each control's value to its store, then queues refreshes of the main window. Whether
     * the main data is reloaded depends on comparisons with the stored values made before those
     * values are overwritten.
     */
    public void apply() {

        // Applying runs on its own thread, so the button handler returns at once while parameters
        // are written; each change of the window is handed to the event thread, in order. Both
        // buttons are disabled first and come back only through enableApply, after the user
        // changes a control again.
        new Thread("otherOptionsDialog") {
            @Override
            public void run() {
                SwingUtilities.invokeLater(() -> {
                applyButton.setEnabled(false);
                cancelButton.setEnabled(false);
                });
                // Computed before the writes below: a different reference currency or
                // smooth-graphs setting means the main panel's data is reloaded at the end. A
                // changed day-start hour sets the same flag later.
                boolean update = SelnolinApplication.getParametersService().getReferenceCurrency() != selectedCurrency
                        || SelnolinApplication.getParametersService().getPropertyBoolean("graphs.smooth", true) != smoothGraphsCheckBox
                        .isSelected();

                SelnolinApplication.getParametersService().updateReferenceCurrency(selectedCurrency);
                // Stored as the negation of the box, matching how cancel() reads these two flags.
                SelnolinApplication.getParametersService().updateProperty("confirm_on_exit",
                        !confirmOnExitCheckBox.isSelected());
                SelnolinApplication.getParametersService().updateProperty("confirm_import_on_exit",
                        !confirmImportOnExitCheckBox.isSelected());
                SelnolinApplication.getParametersService().updateProperty("close_database_v3",
                        closeDatabaseCheckBox.isSelected());
                // These three go to the static params properties, the same store their
                // initialisers and cancel() read.
                ParameterService.updateParamsProperties("window_autologin", autoLoginCheckBox.isSelected());
                ParameterService.updateParamsProperties("window_minimize_at_startup", minimizeCheckBox.isSelected());
                ParameterService.updateParamsProperties("winamax_logs", winamaxLogsCheckBox.isSelected());
                SelnolinApplication.getParametersService().updateProperty("display.system",
                        systemMonitorCheckBox.isSelected());
                if (SelnolinApplication.getParametersService().getPropertyBoolean("display.system") != systemMonitorCheckBox
                        .isSelected()) {
                    SelnolinApplication.getParametersService().updateProperty("display.system",
                            systemMonitorCheckBox.isSelected());
                    SwingUtilities.invokeLater(() -> MainPanel.getMainPanel().updateSystemMonitor());
                } else {
                    SelnolinApplication.getParametersService().updateProperty("display.system",
                            systemMonitorCheckBox.isSelected());
                }

                // The spinner model holds an Integer. When it differs from the GUI service's RAM
                // it is saved, and an information dialog parented to this dialog is queued on the
                // event thread.
                int ram = ((Integer) ramSpinnerModel.getValue()).intValue();
                if (ram != SelnolinApplication.getGuiService().getRAM()) {
                    SelnolinApplication.getGuiService().setRAM(ram);
                    SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(OtherOptionsDialog.this,
                            I18NManager.getMessage("system.ram.message"),
                            I18NManager.getMessage("system.ram.title"), JOptionPane.INFORMATION_MESSAGE));
                }

                // Written only after the update flag was computed, so the comparison above saw the
                // old value.
                SelnolinApplication.getParametersService().updateProperty("graphs.smooth",
                        smoothGraphsCheckBox.isSelected());

                SelnolinApplication.getParametersService().setReloadWhenRunningSession(
                        reloadWhenRunningSessionCheckBox.isSelected());

                SelnolinApplication.getParametersService().updateProperty("display.concentration",
                        concentrationCheckBox.isSelected());

                SelnolinApplication.getParametersService().updateProperty("display.rowNumbers",
                        rowNumbersCheckBox.isSelected());

                ParameterService.updateParamsProperties("chat.show.startup", showChatAtStartupCheckBox.isSelected());
                // Eight data tables are reinitialised on every apply, whether or not anything
                // changed: the mtt and cash variants of the game lists, game results, hand lists
                // and hand results.
                SwingUtilities.invokeLater(() -> {
                GameListPanel.getMttGameListPanel().initDataTable();
                GameListPanel.getCashGameListPanel().initDataTable();
                GameResultPanel.getMttGameResultPanel().initDataTable();
                GameResultPanel.getCashGameResultPanel().initDataTable();
                HandListPanel.getMttHandListPanel().initDataTable();
                HandListPanel.getCashHandListPanel().initDataTable();
                HandResultPanel.getMttHandResultPanel().initDataTable();
                HandResultPanel.getCashgameHandResultPanel().initDataTable();
                });

                // The time zone is written each time and does not set the reload flag.
                SelnolinApplication.getParametersService().updateTimeZone(selectedTimeZone);

                // The day-start hour is written only when it changed, and a change forces a data
                // reload.
                if (SelnolinApplication.getParametersService().getDayStartHour() != selectedDayStartHour) {
                    SelnolinApplication.getParametersService().updateDayStartHour(selectedDayStartHour);
                    update = true;
                }

                SwingUtilities.invokeLater(() -> SelnolinWindow.getWindow().getMainPanel().updateSystemMonitor());

                // A positive decimals count is stored, and 0 removes the property. cancel() then
                // reads the default of 0, so the button shows 0 again.
                if (evChipsDecimals > 0) {
                    SelnolinApplication.getParametersService().updateProperty("display.decimals.evChips",
                            evChipsDecimals);
                } else {
                    SelnolinApplication.getParametersService().deleteProperty("display.decimals.evChips");
                }

                // The seat defaults follow the same rule: 0 from the '-' item deletes the
                // property, and propertyExists then returns false, so cancel() shows '-'.
                if (ipokerNbSeats > 0) {
                    SelnolinApplication.getParametersService().updateProperty("ipoker.default_nbseats", ipokerNbSeats);
                } else {
                    SelnolinApplication.getParametersService().deleteProperty("ipoker.default_nbseats");
                }

                if (eight88NbSeats > 0) {
                    SelnolinApplication.getParametersService().updateProperty("888.default_nbseats", eight88NbSeats);
                } else {
                    SelnolinApplication.getParametersService().deleteProperty("888.default_nbseats");
                }

                // Copied into a final local so the event-thread lambda can capture it. reloadData
                // runs only when update became true, while updateConcentrationToggle runs on every
                // apply.
                final boolean reload = update;
                SwingUtilities.invokeLater(() -> {
                if (reload) {
                    MainPanel.getMainPanel().reloadData();
                }
                MainPanel.getMainPanel().updateConcentrationToggle();
                });
            }
        }.start();
    }

    /**
     * Resets every control and selection field from the stored parameters and disables apply,
     * leaving the cancel button's state as it was. Called at the end of the constructor and by the
     * cancel button.
     */
    public void cancel() {
        selectedCurrency = SelnolinApplication.getParametersService().getReferenceCurrency();
        selectedTimeZone = SelnolinApplication.getParametersService().getTimeZone();
        // The button texts are set here because the menu handlers set them only when an item is
        // chosen.
        timeZoneDropDown.setText(I18NManager.getMessage("timeZone." + selectedTimeZone));
        selectedDayStartHour = SelnolinApplication.getParametersService().getDayStartHour();
        dayStartDropDown.setText(getDayStartText(selectedDayStartHour));
        defaultCurrencyDropDown.setText(I18NManager.getMessage("currency." + selectedCurrency));
        confirmOnExitCheckBox.setSelected(!SelnolinApplication.getParametersService()
                .getPropertyBoolean("confirm_on_exit"));
        confirmImportOnExitCheckBox.setSelected(!SelnolinApplication.getParametersService().getPropertyBoolean(
                "confirm_import_on_exit"));
        closeDatabaseCheckBox.setSelected(SelnolinApplication.getParametersService()
                .getPropertyBoolean("close_database_v3"));
        autoLoginCheckBox
                .setSelected(ParameterService.getParamsPropertiesBoolean("window_autologin", false, true));
        minimizeCheckBox.setSelected(ParameterService.getParamsPropertiesBoolean("window_minimize_at_startup", false,
                true));
        winamaxLogsCheckBox.setSelected(ParameterService.getParamsPropertiesBoolean("winamax_logs", false, true));
        systemMonitorCheckBox.setSelected(SelnolinApplication.getParametersService().getPropertyBoolean("display.system"));
        // The GUI service's RAM replaces the spinner value; the model keeps its step, minimum and
        // maximum.
        ramSpinnerModel.setValue(SelnolinApplication.getGuiService().getRAM());
        reloadWhenRunningSessionCheckBox.setSelected(SelnolinApplication.getParametersService()
                .hasToReloadWhenRunningSession());
        concentrationCheckBox.setSelected(SelnolinApplication.getParametersService().getPropertyBoolean(
                "display.concentration", true));
        rowNumbersCheckBox.setSelected(SelnolinApplication.getParametersService().getPropertyBoolean("display.rowNumbers",
                false));

        showChatAtStartupCheckBox.setSelected(ParameterService.getParamsPropertiesBoolean("chat.show.startup", false));
        smoothGraphsCheckBox.setSelected(SelnolinApplication.getParametersService().getPropertyBoolean(
                "graphs.smooth", true));

        // getPropertyInt with a default of 0 means a missing property shows as 0, the same value
        // whose apply deletes it.
        evChipsDecimals = SelnolinApplication.getParametersService().getPropertyInt("display.decimals.evChips", 0);
        evChipsDecimalsDropDown.setText("" + evChipsDecimals);

        // A missing seat property sets 0 and shows '-', which is the state the '-' menu item
        // produces, so the next apply deletes it again.
        if (SelnolinApplication.getParametersService().propertyExists("ipoker.default_nbseats")) {
            ipokerNbSeats = SelnolinApplication.getParametersService().getPropertyInt("ipoker.default_nbseats");
            ipokerNbSeatsDropDown.setText(ipokerNbSeats + " " + I18NManager.getMessage("replayer.export.players"));
        } else {
            ipokerNbSeats = 0;
            ipokerNbSeatsDropDown.setText("-");
        }
        if (SelnolinApplication.getParametersService().propertyExists("888.default_nbseats")) {
            eight88NbSeats = SelnolinApplication.getParametersService().getPropertyInt("888.default_nbseats");
            eight88NbSeatsDropDown.setText(eight88NbSeats + " " + I18NManager.getMessage("replayer.export.players"));
        } else {
            eight88NbSeats = 0;
            eight88NbSeatsDropDown.setText("-");
        }

        applyButton.setEnabled(false);
    }

    /**
     * Formats an hour as two digits followed by :00, e.g. 0 gives 00:00 and 23 gives 23:00. The
     * menu items and the button text both use it, so they always match.
     */
    private static String getDayStartText(int hour) {
        return String.format("%02d:00", hour);
    }
}
