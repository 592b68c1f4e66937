/*
 * Collects a database name and a set of copy groups, checks the name against the data folder on
 * every edit, and hands both to DatabaseCreator on a worker thread. Each text change calls
 * checkName, which turns the key returned by DatabaseNames.checkNewName into the hint line and the
 * enabled state of Create. onCreate checks the name again, copies the ticked groups, locks the
 * inputs through the running flag and setInputsEnabled, and the worker posts its result back to
 * the event thread with invokeLater. On success the name is stored for getCreatedName and the
 * dialog hides. On failure an error box appears and the inputs are unlocked.
 */
package com.selnolin.gui.database;

import com.selnolin.gui.component.common.JHandApplyButton;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.JHandCheckBox;
import com.selnolin.gui.component.common.XDialog;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.data.DatabaseCopyGroup;
import com.selnolin.x3.server.data.DatabaseCreator;
import com.selnolin.x3.server.data.DatabaseNames;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Dialog to create a new database, pre-loaded with the selected data.
 * The user picks a name and the data groups to copy from the active database;
 * the actual creation runs in a background thread ({@link DatabaseCreator})
 * while this dialog keeps the user informed with a spinning progress bar.
 */
public class DatabaseCreateDialog extends XDialog implements GlobalVariables {

    private static final int TEXT_WIDTH = 460;
    private static final int LABEL_WIDTH = 75;
    /**
     * 460 - 75 - 8 = 377: the text width minus the label strut and the 8-pixel horizontal gap of
     * the line's BorderLayout.
     */
    private static final int HINT_WIDTH = TEXT_WIDTH - LABEL_WIDTH - 8;

    private final JTextField nameField = new JTextField();
    private final JLabel hintLabel = new JLabel();
    /**
     * The boxes are inserted in DatabaseCopyGroup.values() order, and an EnumMap also iterates in
     * declaration order.
     */
    private final Map<DatabaseCopyGroup, JHandCheckBox> boxes = new EnumMap<DatabaseCopyGroup, JHandCheckBox>(DatabaseCopyGroup.class);
    private final JProgressBar progress = new JProgressBar();
    private final JHandApplyButton createButton = new JHandApplyButton(I18NManager.getMessage("databases.create.button"));
    private final JHandButton cancelButton = new JHandButton(I18NManager.getMessage("general.buttons.cancel"));

    /**
     * Used only to check new names against existing databases.
     */
    private final File dataFolder;
    /**
     * Read and written only on the event thread, in onCreate and in the invokeLater callback.
     * While set, it keeps Create disabled, makes close a no-op and makes a second onCreate return
     * early.
     */
    private boolean running = false;
    /**
     * Stays null unless a creation succeeds, so both cancel and failure leave it null.
     */
    private String createdName = null;

    public DatabaseCreateDialog(Window parent, String activeName, File dataFolder) {
        super(parent);

        this.dataFolder = dataFolder;

        this.setModal(true);
        this.setTitle(I18NManager.getMessage("databases.create.title"));

        // ---------------------------------
        // Content
        // ---------------------------------
        JPanel centerPanel = new JPanel(new VerticalLayout(6));
        centerPanel.setBorder(new EmptyBorder(12, 12, 12, 12));

        // database name
        JPanel line = new JPanel(new BorderLayout(8, 0));

        JLabel label = new JLabel(I18NManager.getMessage("databases.create.name"));
        label.setPreferredSize(new Dimension(LABEL_WIDTH, 20));
        line.add(label, BorderLayout.WEST);

        nameField.setSelectionColor(selectedLineColor);
        nameField.setSelectedTextColor(Color.WHITE);
        line.add(nameField, BorderLayout.CENTER);
        centerPanel.add(line);

        // hint / error line below the field, with a fixed height so that the
        // dialog size does not change when the message changes
        line = new JPanel(new BorderLayout(8, 0));
        line.add(Box.createHorizontalStrut(LABEL_WIDTH), BorderLayout.WEST);

        int hintHeight = 0;

        for (String key : new String[]{"databases.create.name.rule", "databases.create.error.invalid",
                "databases.create.error.reserved", "databases.create.error.exists"}) {

            // Measures each candidate message at the hint width and keeps the tallest; the text
            // left in the label by this loop is replaced by the checkName call at the end of the
            // constructor.
            DatabasesDialog.setWrappedText(hintLabel, I18NManager.getMessage(key), HINT_WIDTH);
            hintHeight = Math.max(hintHeight, hintLabel.getPreferredSize().height);
        }

        hintLabel.setVerticalAlignment(SwingConstants.TOP);
        hintLabel.setPreferredSize(new Dimension(HINT_WIDTH, hintHeight));
        line.add(hintLabel, BorderLayout.CENTER);
        centerPanel.add(line);

        // copy section
        JLabel copyLabel = new JLabel();
        copyLabel.setBorder(new EmptyBorder(8, 0, 0, 0));

        DatabasesDialog.setWrappedText(copyLabel,
                I18NManager.getMessage("databases.create.copy").replace("[ACTIVE]", activeName), TEXT_WIDTH);
        centerPanel.add(copyLabel);

        for (DatabaseCopyGroup group : DatabaseCopyGroup.values()) {

            // Every box starts ticked, so by default every group is copied.
            JHandCheckBox box = new JHandCheckBox(I18NManager.getMessage("databases.create.copy." + group.getKey()), true);
            boxes.put(group, box);
            centerPanel.add(box);
        }

        // documents warning
        JLabel warningLabel = new JLabel();
        warningLabel.setBorder(new EmptyBorder(8, 0, 0, 0));

        DatabasesDialog.setWrappedText(warningLabel, I18NManager.getMessage("databases.create.warning")
                .replace("[REIMPORT]", I18NManager.getMessage("imports.manual.processed")), TEXT_WIDTH);
        centerPanel.add(warningLabel);

        // progress bar (shown only while creating) - kept at a fixed height so
        // that the dialog size does not change when it appears/disappears
        JPanel progressPanel = new JPanel(new BorderLayout(0, 0));
        progressPanel.setPreferredSize(new Dimension(TEXT_WIDTH, progress.getPreferredSize().height));
        progress.setIndeterminate(true);
        progress.setStringPainted(true);
        progress.putClientProperty("Synthetica.background", new Color(255, 64, 0));
        progress.putClientProperty("Synthetica.background.alpha", 1.0f);
        progress.setVisible(false);
        progressPanel.add(progress, BorderLayout.CENTER);
        centerPanel.add(progressPanel);

        this.add(centerPanel, BorderLayout.CENTER);

        // ---------------------------------
        // Live validation of the name
        // ---------------------------------
        nameField.getDocument().addDocumentListener(new DocumentListener() {

            // All three document events, including attribute-only changes, lead to the same full
            // re-check of the name.
            public void insertUpdate(DocumentEvent e) {
                checkName();
            }

            public void removeUpdate(DocumentEvent e) {
                checkName();
            }

            public void changedUpdate(DocumentEvent e) {
                checkName();
            }
        });

        // ---------------------------------
        // Toolbar
        // ---------------------------------
        JPanel globalToolbar = new JPanel(new BorderLayout(0, 0));
        globalToolbar.setBorder(BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.LOWERED));
        globalToolbar.setBackground(toolbarColor);

        JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        toolbar.setOpaque(false);

        createButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                onCreate();
            }
        });
        toolbar.add(createButton);

        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                close();
            }
        });
        toolbar.add(cancelButton);

        globalToolbar.add(toolbar, BorderLayout.EAST);
        this.add(globalToolbar, BorderLayout.SOUTH);

        // Sets the hint and the state of Create for the empty field before pack, so the dialog is
        // sized with real content.
        checkName();
        this.pack();
        this.setResizable(false);
    }

    /**
     * Escape a text for use inside an HTML fragment.
     *
     * @param text text to escape
     * @return escaped text
     */
    private static String escape(String text) {

        // Ampersands are replaced first; otherwise the & of &lt; and &gt; would be escaped again.
        // "a<b&c" becomes "a&lt;b&amp;c".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Validate the database name and update the hint label and the button state.
     */
    private void checkName() {

        // checkNewName returns null for an acceptable name, or else a message key that is shown
        // directly as the hint.
        String key = DatabaseNames.checkNewName(nameField.getText().trim(), dataFolder);

        // An empty or blank field never shows an error colour. For example, "   " trims to "" and
        // shows the grey rule, but Create stays disabled whenever a key was returned.
        boolean error = key != null && !nameField.getText().trim().isEmpty();

        hintLabel.setText("<html>" + I18NManager.getMessage(error ? key : "databases.create.name.rule") + "</html>");
        hintLabel.setForeground(error ? orangeColor : greyColor);

        createButton.setEnabled(key == null && !running);
    }

    /**
     * Close the dialog (disabled while the creation is running).
     */
    protected void close() {

        // The cancel button is already disabled while running, so this check also covers any other
        // caller of close.
        if (!running) {

            this.setVisible(false);
        }
    }

    /**
     * Enable or disable all the inputs (during/after the creation).
     *
     * @param enabled true to enable the inputs
     */
    private void setInputsEnabled(boolean enabled) {

        nameField.setEnabled(enabled);

        for (JHandCheckBox box : boxes.values()) {
            box.setEnabled(enabled);
        }

        cancelButton.setEnabled(enabled);
        // Enabling sets Create on regardless of the name, which is why the failure path calls
        // checkName right after.
        createButton.setEnabled(enabled);
    }

    /**
     * Start the creation of the new database in a background thread.
     */
    private void onCreate() {

        // Trimmed in the same way as in checkName, so the validated name and the created name
        // match.
        final String name = nameField.getText().trim();

        // The name is checked again because the data folder may have changed since the last edit;
        // a refused name only refreshes the hint.
        if (running || DatabaseNames.checkNewName(name, dataFolder) != null) {

            checkName();
            return;
        }

        // The ticked groups are copied here on the event thread, so the worker never reads the
        // Swing checkboxes.
        final Set<DatabaseCopyGroup> groups = EnumSet.noneOf(DatabaseCopyGroup.class);

        for (Map.Entry<DatabaseCopyGroup, JHandCheckBox> entry : boxes.entrySet()) {

            if (entry.getValue().isSelected()) {
                groups.add(entry.getKey());
            }
        }

        running = true;

        setInputsEnabled(false);
        progress.setString(I18NManager.getMessage("databases.create.running").replace("[BASE]", name));
        progress.setVisible(true);
        setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));

        new Thread("DatabaseCreate") {

            public void run() {

                Throwable error = null;

                // Catching Throwable means any failure still reaches the callback below, which
                // clears running; otherwise the dialog would stay locked with a wait cursor.
                try {

                    DatabaseCreator.create(name, groups);

                } catch (Throwable t) {

                    SelnolinUtils.error("v2-1554 database " + name + " not created: " + t.getMessage(), t);
                    error = t;
                }

                // A final copy is needed because error is reassigned, and the anonymous Runnable
                // can capture only final locals.
                final Throwable failure = error;

                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {

                        running = false;

                        progress.setVisible(false);
                        setCursor(Cursor.getDefaultCursor());

                        if (failure == null) {

                            // createdName is set before hiding, so the caller that is released
                            // from the modal setVisible already sees it.
                            createdName = name;
                            DatabaseCreateDialog.this.setVisible(false);

                        } else {

                            // a DatabaseCreationException already carries a
                            // complete message
                            String message = (failure instanceof DatabaseCreator.DatabaseCreationException)
                                    ? escape(String.valueOf(failure.getMessage()))
                                    : I18NManager.getMessage("databases.create.error").replace("[BASE]", name)
                                            .replace("[ERROR]", escape(String.valueOf(failure.getMessage())));

                            // String.valueOf turns a null exception message into the text null,
                            // and escape then makes characters such as < or & in that text
                            // literal.
                            JOptionPane.showMessageDialog(DatabaseCreateDialog.this,
                                    DatabasesDialog.wrap(message),
                                    DatabaseCreateDialog.this.getTitle(),
                                    JOptionPane.ERROR_MESSAGE);

                            setInputsEnabled(true);
                            // Disables Create again if the name turned invalid, for example if the
                            // failed creation left a folder with that name.
                            checkName();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * @return the name of the created database, or null when cancelled
     */
    public String getCreatedName() {
        // Meaningful only after the modal dialog has returned.
        return createdName;
    }
}
