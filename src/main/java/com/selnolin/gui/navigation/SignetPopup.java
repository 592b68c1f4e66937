/*
 * A panel for adding, renaming or deleting a bookmark ("signet") tied to a GlobalNavigationNode.
 * reload(node) must be called before apply or delete, because it sets the node and chooses the
 * mode. In reload, the node is looked up among the stored signets: if found, the popup is in
 * modify mode, the stored name and id are filled in and Delete is shown; if not, it is in add
 * mode. Apply is enabled only while the trimmed name is non-empty, and Enter does the same as
 * Apply. Apply updates or inserts the bookmark through MainPanel, refreshes the signet list and
 * hides the enclosing container.
 */
package com.selnolin.gui.navigation;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.JTextFieldLimit;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.filter.common.GlobalNavigationNode;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jdesktop.swingx.VerticalLayout;

public class SignetPopup extends JPanel {

    private final JLabel titlePanel = new JLabel(I18NManager.getMessage("signets.signet"));
    private final JTextField title = new JTextField();
    private final JLabel iconLabel = new JLabel();
    private final JHandButton deleteButton = new JHandButton(I18NManager.getMessage("general.buttons.delete"));
    private final JHandButton applyButton = new JHandButton(I18NManager.getMessage("general.buttons.ok"));

    public SignetPopup() {
        super(new VerticalLayout(0));
        setBorder(new EmptyBorder(10, 10, 0, 10));
        add(titlePanel);

        JPanel namePanel = new JPanel(new BorderLayout(10, 0));
        namePanel.add(new JLabel(I18NManager.getMessage("signets.name") + " : "), BorderLayout.WEST);

        title.setSelectedTextColor(Color.WHITE);
        // The document listener below is attached after this replacement, so it listens to the
        // JTextFieldLimit document rather than the default one.
        title.setDocument(new JTextFieldLimit(255));
        title.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.VK_ENTER) {
                    // Enter goes through the same enabled check as the button, so a blank or
                    // all-space name is ignored.
                    if (applyButton.isEnabled()) apply();
                }
            }
        });

        title.getDocument().addDocumentListener(new DocumentListener() {
            public void removeUpdate(DocumentEvent event) {
                try {
                    // A name of only spaces trims to length 0 and disables Apply. If reading the
                    // text fails, Apply is disabled and the error is logged.
                    applyButton.setEnabled(title.getDocument().getText(0, title.getDocument().getLength()).trim().length() > 0);
                } catch (Exception e) {
                    applyButton.setEnabled(false);
                    SelnolinUtils.error(e.getMessage(), e);
                }
            }

            public void insertUpdate(DocumentEvent event) {
                try {
                    applyButton.setEnabled(title.getDocument().getText(0, title.getDocument().getLength()).trim().length() > 0);
                } catch (Exception e) {
                    applyButton.setEnabled(false);
                    SelnolinUtils.error(e.getMessage(), e);
                }
            }

            public void changedUpdate(DocumentEvent event) {
                try {
                    applyButton.setEnabled(title.getDocument().getText(0, title.getDocument().getLength()).trim().length() > 0);
                } catch (Exception e) {
                    applyButton.setEnabled(false);
                    SelnolinUtils.error(e.getMessage(), e);
                }
            }
        } //listener
        );
        namePanel.add(title, BorderLayout.CENTER);
        add(namePanel);

        JPanel iconPanel = new JPanel(new BorderLayout(10, 0));
        iconPanel.add(new JLabel(I18NManager.getMessage("signets.icon") + " : "), BorderLayout.WEST);
        JPanel iconDetailsPanel = new JPanel(new BorderLayout(0, 0));
        iconPanel.add(iconDetailsPanel, BorderLayout.CENTER);
        iconDetailsPanel.add(iconLabel, BorderLayout.WEST);
        JHandButton iconButton = new JHandButton(I18NManager.getMessage("general.buttons.change") + "...");
        iconButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            }//actionPerformed
        });
        iconDetailsPanel.add(GuiUtils.createLeftAlignedPanel(iconButton), BorderLayout.CENTER);

        JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Uses the node set by the latest reload call.
                delete(globalNode);
            }
        });
        toolbar.add(deleteButton);
        applyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                apply();
            }
        });
        toolbar.add(applyButton);
        toolbar.setBorder(new EtchedBorder(EtchedBorder.LOWERED));

        add(toolbar);
        setPreferredSize(new Dimension(525, 100));
    }

    /**
     * modify is true when the node matched a stored signet. tabIndex is its position in the signet
     * list, or -1 in add mode.
     */
    boolean modify = false;
    int tabIndex = -1;
    GlobalNavigationNode globalNode;

    public void reload(GlobalNavigationNode globalNode) {
        this.globalNode = globalNode;
        JMenuItem item = MainPanel.getMainPanel().getNodeItem(globalNode);
        // Shows the icon of the menu item that MainPanel has for this node.
        iconLabel.setIcon(item.getIcon());

        // Cleared first so that add mode starts with an empty name; modify mode fills it in below.
        title.setText("");

        List<GlobalNavigationNode> allSignets = SelnolinApplication.getFilterService().getSignets();
        if (allSignets.size() > 0) {
            SelnolinUtils.error("NB SIGNETS=" + allSignets.size());
            // indexOf matches by equals. For example, with signets [A, B, C] and a node equal to
            // B, the result is 1.
            tabIndex = allSignets.indexOf(globalNode);
            SelnolinUtils.error("TAB INDEX=" + tabIndex);
            if (tabIndex != -1) {
                // Copies the stored signet's id onto the node, so that a later update is tied to
                // the existing bookmark.
                globalNode.setId(allSignets.get(tabIndex).getId());
                modify = true;
                titlePanel.setText(I18NManager.getMessage("signets.modify"));
                title.setText(allSignets.get(tabIndex).getName());
            } else {
                modify = false;
                titlePanel.setText(I18NManager.getMessage("signets.add"));
            }
        } else {
            modify = false;
            tabIndex = -1;
            titlePanel.setText(I18NManager.getMessage("signets.add"));
        }
        deleteButton.setVisible(modify);
        (new Thread("signetPopup") {
            public void run() {
                try {
                    sleep(100);
                } catch (Exception e) {
                }
                title.selectAll();
                title.requestFocus();
            }
        }).start();
    }

    private void delete(GlobalNavigationNode globalNode) {
        MainPanel.getMainPanel().deleteGlobalBookmark(globalNode);
        // Hides the container that holds this panel, not only the panel itself.
        getParent().setVisible(false);
    }

    private void apply() {
        // Checks again here because apply also runs from Enter. A name is saved only after
        // trimming.
        if (!title.getText().trim().isEmpty()) {
            globalNode.setName(title.getText().trim());
            JMenuItem item = MainPanel.getMainPanel().getNodeItem(globalNode);
            if (modify) {
                // Modify mode passes the tabIndex found in reload; add mode inserts a new
                // bookmark.
                MainPanel.getMainPanel().updateBookmark(tabIndex, title.getText().trim(), item.getIcon(), globalNode);
            } else {
                MainPanel.getMainPanel().insertBookmark(title.getText().trim(), item.getIcon(), globalNode);
            }
            MainPanel.getMainPanel().reloadSignetsList();
            getParent().setVisible(false);
        }
    }
}
