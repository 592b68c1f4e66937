/*
 * Lets the user edit twelve limit levels for tournaments and twelve for cash games, each in its
 * own spinner, and send both sets to the game service. The constructor builds the spinners, models
 * and change listeners but does not connect them; its final cancel() call loads the stored
 * configurations into configMtt and configCash, sets each model's bounds and value, and attaches
 * the listeners. Each listener writes an edited level into the shared configuration and narrows
 * its neighbours' bounds, so the levels stay strictly increasing by at least 0.01. apply() sends
 * both configurations from a worker thread behind a modal progress dialog, and cancel() discards
 * edits by reloading from the service.
 */
package com.selnolin.gui.parameter;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.component.common.JHandApplyButton;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.XDialog;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.component.common.SelnolinHeader;
import com.selnolin.gui.component.filter.XFilterLimitsPanel;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.LimitsConfiguration;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.VerticalLayout;

/**
 * The Class LimitsConfigDialog.
 */
public class LimitsConfigDialog extends XDialog implements FilterVariables {

    /** The Constant spinnersDimension. */
    private final static Dimension spinnersDimension = new Dimension(100, 25);

    /** The apply button. */
    private final JHandApplyButton applyButton = new JHandApplyButton(I18NManager.getMessage("parameters.window.buttons.apply"));

    /** The cancel button. */
    private final JHandButton cancelButton = new JHandButton(I18NManager.getMessage("general.buttons.cancel"));
    /** The spinners tournament. */
    private final HashMap<Integer, JSpinner> spinnersTournament = new HashMap<Integer, JSpinner>();

    /** The spinners cashgame. */
    private final HashMap<Integer, JSpinner> spinnersCashgame = new HashMap<Integer, JSpinner>();

    /** The models tournament. */
    private final HashMap<Integer, SpinnerNumberModel> modelsTournament = new HashMap<Integer, SpinnerNumberModel>();

    /** The listeners tournament. */
    private final HashMap<Integer, ChangeListener> listenersTournament = new HashMap<Integer, ChangeListener>();

    /** The models cashgame. */
    private final HashMap<Integer, SpinnerNumberModel> modelsCashgame = new HashMap<Integer, SpinnerNumberModel>();

    /** The listeners cashgame. */
    private final HashMap<Integer, ChangeListener> listenersCashgame = new HashMap<Integer, ChangeListener>();

    /**
     * Instantiates a new limits config dialog.
     */
    public LimitsConfigDialog() {
        // The dialog is owned by the main application window.
        super(SelnolinWindow.getWindow());
        setTitle(I18NManager.getMessage("window.menu.config.limits"));
        setSize(500, 600);
        setResizable(false);

        SelnolinHeader header = new SelnolinHeader();
        Icon icon = XImageIcon.getIcon(new String("/images/parameters/parameters-64x64.png"));
        header.setTitle(I18NManager.getMessage("window.menu.config.limits"));
        header.setDescription(I18NManager.getMessage(I18NManager.getMessage("window.menu.config.limits.description")));
        header.setIcon(icon);
        add(header, BorderLayout.NORTH);

        // Two equal columns side by side: the tournament levels are added first and so sit on the
        // left, the cash game levels on the right.
        JPanel levelsPanel = new JPanel(new GridLayout(1, 2, 0, 0));
        {
            JPanel centerPanel = new JPanel(new VerticalLayout(4));
            centerPanel.setBorder(GuiUtils.createTitledBorder(I18NManager.getMessage("window.menu.config.tournament")));
            // Levels run from 1 to 12 and serve as keys in the model, listener and spinner maps;
            // the listeners assume exactly this range when they look up a neighbour at finalLevel
            // plus or minus one.
            for (int i = 1; i < 13; i++) {
                final int finalLevel = i;
                JPanel panel = new JPanel(new BorderLayout(5, 0));
                panel.setBorder(new EmptyBorder(1, 5, 1, 5));
                JLabel label = new JLabel(I18NManager.getMessage("window.menu.config.limits.level") + " " + i);
                label.setPreferredSize(labelsDimension);
                panel.add(label, BorderLayout.WEST);
                // The model starts with default bounds and value; cancel() gives it the stored
                // level and a range taken from the neighbours.
                final SpinnerNumberModel model = new SpinnerNumberModel();
                model.setStepSize(0.01f);
                modelsTournament.put(i, model);
                // Stored in listenersTournament but not attached here, so cancel() can detach it
                // while it rewrites the model and reattach it afterwards.
                ChangeListener listener = new ChangeListener() {

                    @Override
                    public void stateChanged(ChangeEvent evt) {
                        SelnolinUtils.error("new value=" + model.getValue());
                        // configMtt is read when the event fires, not when the listener is
                        // created, so after cancel() swaps in a freshly loaded configuration the
                        // listener edits that new object.
                        LimitsConfiguration config = configMtt;
                        float value = (Float) model.getValue();
                        // While reloaded is true the value is stored even if unchanged; otherwise
                        // an event that leaves the level equal to the stored one skips both the
                        // write and the neighbour updates.
                        if (reloaded || (value != config.getLevel(finalLevel))) {
                            configMtt.setLevel(finalLevel, value);
                            // Keeps the twelve levels strictly increasing: setting level 5 to 2.50
                            // makes 2.51 the lowest value level 6 accepts and 2.49 the highest
                            // level 4 accepts. Level 12 has no upper neighbour and level 1 no
                            // lower one.
                            if (finalLevel < 12) {
                                modelsTournament.get(finalLevel + 1).setMinimum(value + 0.01f);
                            }
                            if (finalLevel > 1) {
                                modelsTournament.get(finalLevel - 1).setMaximum(value - 0.01f);
                            }
                        }
                        // Any change event, even one that matched the stored value, marks the
                        // dialog as having pending edits.
                        applyButton.setEnabled(true);
                        cancelButton.setEnabled(true);

                    }
                };
                listenersTournament.put(i, listener);
                // Created without a model of its own; cancel() installs the one from
                // modelsTournament.
                JSpinner spinner = new JSpinner();
                spinnersTournament.put(i, spinner);
                spinner.setPreferredSize(spinnersDimension);
                panel.add(spinner, BorderLayout.CENTER);
                centerPanel.add(panel);
            }
            levelsPanel.add(GuiUtils.createCenteredPanel(centerPanel));
        }

        {
            // Same construction as the tournament column, backed by modelsCashgame,
            // listenersCashgame, spinnersCashgame and configCash.
            JPanel centerPanel = new JPanel(new VerticalLayout(4));
            centerPanel.setBorder(GuiUtils.createTitledBorder(I18NManager.getMessage("window.menu.config.cashgame")));
            for (int i = 1; i < 13; i++) {
                final int finalLevel = i;
                JPanel panel = new JPanel(new BorderLayout(5, 0));
                panel.setBorder(new EmptyBorder(1, 5, 1, 5));
                JLabel label = new JLabel(I18NManager.getMessage("window.menu.config.limits.level") + " " + i);
                label.setPreferredSize(labelsDimension);
                panel.add(label, BorderLayout.WEST);
                final SpinnerNumberModel model = new SpinnerNumberModel();
                model.setStepSize(0.01f);
                modelsCashgame.put(i, model);
                ChangeListener listener = new ChangeListener() {

                    @Override
                    public void stateChanged(ChangeEvent evt) {
                        SelnolinUtils.error("new value=" + model.getValue());
                        LimitsConfiguration config = configCash;
                        float value = (Float) model.getValue();
                        if (reloaded || (value != config.getLevel(finalLevel))) {
                            configCash.setLevel(finalLevel, value);
                            if (finalLevel < 12) {
                                modelsCashgame.get(finalLevel + 1).setMinimum(value + 0.01f);
                            }
                            if (finalLevel > 1) {
                                modelsCashgame.get(finalLevel - 1).setMaximum(value - 0.01f);
                            }
                        }
                        applyButton.setEnabled(true);
                        cancelButton.setEnabled(true);

                    }
                };
                listenersCashgame.put(i, listener);
                JSpinner spinner = new JSpinner();
                spinnersCashgame.put(i, spinner);
                spinner.setPreferredSize(spinnersDimension);
                panel.add(spinner, BorderLayout.CENTER);
                centerPanel.add(panel);
            }
            levelsPanel.add(GuiUtils.createCenteredPanel(centerPanel));
        }

        add(levelsPanel, BorderLayout.CENTER);

        // Bottom strip holding the right-aligned apply and cancel buttons.
        JPanel globalToolbar = new JPanel(new BorderLayout(0, 0));
        globalToolbar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        globalToolbar.setBackground(toolbarColor);

        JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        toolbar.setOpaque(false);
        applyButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                // The dialog stays open; apply() disables both buttons once its progress dialog
                // has closed.
                apply();
            }
        });
        toolbar.add(applyButton);
        cancelButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                // Reloading before hiding means the dialog holds the stored values, not the
                // abandoned edits, the next time it is shown.
                cancel();
                setVisible(false);
            }
        });
        toolbar.add(cancelButton);
        globalToolbar.add(toolbar, BorderLayout.EAST);
        add(globalToolbar, BorderLayout.SOUTH);
        // Fills every model from the service, attaches the listeners and disables both buttons;
        // without this call the spinners would keep their default models and no listener would be
        // attached.
        cancel();

    }

    /** The reloaded. */
    boolean reloaded = false;

    /** The config mtt. */
    LimitsConfiguration configMtt = null;

    /** The config cash. */
    LimitsConfiguration configCash = null;

    /**
     * Cancel.
     */
    public void cancel() {
        // Only the level listeners read this flag, and cancel() clears it again at the end.
        reloaded = true;
        // The configuration the service returns for 1 is wrapped in a new LimitsConfiguration and
        // becomes the object the tournament listeners and apply() work on.
        configMtt = new LimitsConfiguration(SelnolinApplication.getGameService().getLimitsconfiguration(1));
        for (int i = 1; i < 13; i++) {
            SpinnerNumberModel model = modelsTournament.get(i);
            // Detached so the bound and value changes below do not run the listener, which would
            // write into configMtt and move neighbouring bounds partway through the reload.
            model.removeChangeListener(listenersTournament.get(i));
            // set to wider ranges
            model.setMinimum(0);
            model.setMaximum(1000000000);
            // The range comes from the stored neighbours: if level 2 is 1.00 and level 4 is 3.00,
            // level 3 may range from 1.01 to 2.99. Levels 1 and 12 take their bounds from
            // getLevel(0) and getLevel(13).
            model.setMinimum(configMtt.getLevel(i - 1) + 0.01f);
            model.setMaximum(configMtt.getLevel(i + 1) - 0.01f);
            model.setValue(configMtt.getLevel(i));
            // Installing the model replaces whatever model the spinner had, including JSpinner's
            // default one when the constructor makes the first call.
            spinnersTournament.get(i).setModel(model);
            model.addChangeListener(listenersTournament.get(i));
        }
        // Same reload for the cash game column, from the configuration the service returns for 2.
        configCash = new LimitsConfiguration(SelnolinApplication.getGameService().getLimitsconfiguration(2));
        for (int i = 1; i < 13; i++) {
            SpinnerNumberModel model = modelsCashgame.get(i);
            model.removeChangeListener(listenersCashgame.get(i));
            // set to wider ranges
            model.setMinimum(0);
            model.setMaximum(1000000000);
            model.setMinimum(configCash.getLevel(i - 1) + 0.01f);
            model.setMaximum(configCash.getLevel(i + 1) - 0.01f);
            model.setValue(configCash.getLevel(i));
            model.addChangeListener(listenersCashgame.get(i));
            spinnersCashgame.get(i).setModel(model);
        }
        // Nothing is pending right after a reload, so both buttons stay disabled until a listener
        // enables them.
        applyButton.setEnabled(false);
        cancelButton.setEnabled(false);
        reloaded = false;
    }

    /**
     * Apply.
     */
    public void apply() {
        SelnolinUtils.error("AVANT UPDATE");
        // Owned by this dialog and centred on it; the close box does nothing, so the user cannot
        // dismiss it while the update runs.
        final XDialog progressDialog = new XDialog(this);
        progressDialog.setTitle(I18NManager.getMessage("progress.update_limits"));
        progressDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        progressDialog.setSize(300, 125);
        progressDialog.setLocationRelativeTo(this);

        JPanel centerPanel = new JPanel(new BorderLayout(0, 5));
        progressDialog.add(centerPanel, BorderLayout.CENTER);
        final JProgressBar progress = new JProgressBar();
        progress.setMinimum(0);
        // The bar goes to updateLimitsConfiguration below; this method itself never moves it past
        // zero.
        progress.setMaximum(48);
        progress.setValue(0);
        progress.setStringPainted(true);

        // Client properties read by the look and feel to paint the bar in a fixed colour at full
        // opacity.
        progress.putClientProperty("Synthetica.background", new Color(0xFF4000));
        progress.putClientProperty("Synthetica.background.alpha", 1.0f);

        centerPanel.add(progress, BorderLayout.CENTER);
        progressDialog.setModal(true);
        // The worker keeps the service update off the event thread, which meanwhile sits inside
        // the modal setVisible(true) below.
        Thread t = new Thread("cat app") {

            @Override
            public void run() {
                try {
                    // Both configurations are sent in one call, including levels the user never
                    // touched.
                    SelnolinApplication.getGameService().updateLimitsConfiguration(configMtt, configCash, progress);
                } finally {
                    // The dialog is hidden on the event thread, which is inside its setVisible(true)
                    // once the check after t.start() has shown it; the modal flag is cleared first.
                    SwingUtilities.invokeLater(() -> {
                        progressDialog.setModal(false);
                        progressDialog.setVisible(false);
                    });
                }
                // Reached only when the update returns normally; if it throws, the thread ends
                // after the finally block has queued the hide. These refreshes run on the worker
                // thread.
                MainPanel.getMainPanel().getGameGlobalTab().reloadData();
                // A panel whose description update throws is skipped so the remaining panels are
                // still refreshed.
                for (XFilterLimitsPanel panel : XFilterLimitsPanel.getInstances()) {
                    try {
                        panel.updateDescription();
                    } catch (Exception e) {
                        continue;
                    }
                }
            }
        };
        t.start();
        // The worker's hide runs on this thread after this check, so setVisible(true) blocks here
        // until it hides the dialog.
        if (progressDialog.isModal()) {
            progressDialog.setVisible(true);
        }
        SelnolinUtils.error("APRES THREAD");
        // Reached once the progress dialog is hidden, so nothing is left pending in this dialog.
        applyButton.setEnabled(false);
        cancelButton.setEnabled(false);

    }

    /** The Constant labelsDimension. */
    private static final Dimension labelsDimension = new Dimension(75, 25);

}
