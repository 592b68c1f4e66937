/*
 * Manages the hand-history folders of a single poker room in a dialog: it lists the folders in a
 * paging table and lets the user add, delete, detect and import them, and switch the room's
 * activation on or off. Each refresh goes through the private reloadData. It first re-fetches the
 * Room from the room service by its type, then rebuilds the table rows from that room's folder
 * list. The table's selection callback decides which toolbar buttons are enabled, based on whether
 * the room is activated and whether a row is selected. One room type swaps the table for a panel
 * of web-link buttons and drops the state panel and the activate and import-all controls.
 */
package com.selnolin.gui.imports;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.common.ColorVariables;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.JHandHelpButton;
import com.selnolin.gui.component.common.JHandStrongCheckBox;
import com.selnolin.gui.component.common.PagingColumn;
import com.selnolin.gui.component.common.PagingTable;
import com.selnolin.gui.component.common.XFileChooser;
import com.selnolin.gui.component.common.XHelpDialog;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.component.common.SelnolinHeader;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.TableContent;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.room.common.Room;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.VerticalLayout;

public class RoomGlobalDialog extends XHelpDialog implements GlobalVariables, RoomVariables {
    /**
     * Holds one PokerFile per hand-history folder of the room; its rows are rebuilt from the room
     * service on every reload rather than updated one at a time.
     */
    private final PagingTable<PokerFile> dataTable;
    /**
     * Kept as a field so the same chooser is reused across calls to addFolder, including the
     * re-prompts after a rejected folder.
     */
    private final XFileChooser addFolderChooser = new XFileChooser();
    /**
     * Shows the room's state title in bold, with text and colour refreshed in reloadData.
     */
    private final JLabel configuratorTitleLabel = new JLabel();

    /**
     * The [SITE] placeholder is replaced with nothing, so the label carries no room name.
     */
    private final JHandStrongCheckBox activateCheckBox = new JHandStrongCheckBox(I18NManager.getMessage("imports.toolbar.activate").replace("[SITE]", ""));
    private final JHandButton importAllButton = new JHandButton(I18NManager.getMessage("imports.toolbar.import_all"), XImageIcon.getIcon(new String("/images/buttons/import-16x16.png")));
    private final JHandButton detectButton = new JHandButton(I18NManager.getMessage("imports.toolbar.detect"), XImageIcon
        .getIcon(new String("/images/import/detect-16x16.png")));
    private final JHandButton addButton = new JHandButton(I18NManager.getMessage("imports.toolbar.add"), XImageIcon.getIcon(new String(
        "/images/buttons/add-16x16.png")));
    private final JHandButton deleteButton = new JHandButton(I18NManager.getMessage("imports.toolbar.delete"), deleteIcon);
    private final JHandButton importButton = new JHandButton(I18NManager.getMessage("imports.toolbar.import"), XImageIcon.getIcon(new String(
        "/images/import/folder-16x16.png")));

    private final JHandHelpButton helpButton = new JHandHelpButton();

    /**
     * Replaced by reloadData with the service's current instance for the same room type, so a Room
     * reference taken before a reload may no longer be the one the dialog uses.
     */
    Room room;

    public Room getRoom() {
        return room;
    }

    private void setRoom(Room room) {
        this.room = room;
    }

    /**
     * Builds the whole layout, header at the top, folders and state in the centre, toolbar at the
     * bottom, and only then loads the data, because the reload touches the table, labels and check
     * box created here.
     */
    public RoomGlobalDialog(Room room, Window parent){
        super(parent);

        this.setSize(600, 560);
        this.setResizable(true);
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        this.setRoom(room);

        // The header description uses a separate message for the special-cased room type, while
        // the title always carries the room name.
        SelnolinHeader header = new SelnolinHeader(I18NManager
            .getMessage("wizard.site.header.title").replace("[NAME]", room.getName()), room.getRoomType() != RoomType.BETCLIC ? I18NManager
            .getMessage("wizard.site.header.description").replace("[NAME]", room.getName()) : I18NManager
            .getMessage("wizard.site.header.description.betclic"), GuiUtils.getIcon(room));
        this.add(header, BorderLayout.NORTH);

        // Sorted by the folder column ascending, which is the only column getColumns supplies; the
        // anonymous subclass supplies the data and the selection, button and click behaviour.
        this.dataTable = new PagingTable<PokerFile>(getColumns(), "imports.details.columns.folder", "ASC",
            new FoldersCellRenderer(), 100, BorderLayout.NORTH, true) {
            @Override
            public void reloadData(final int reloadIndex, final int start, final int limit, final String order, final String direction) {
                // Delete stays disabled until the selection is restored below and
                // dataSelectionChanged re-evaluates it.
                deleteButton.setEnabled(false);

                // Copies the selected folder before setData replaces the rows, so the same folder
                // can be looked up again in the fresh list.
                PokerFile oldFolder = null;
                if (this.getSelectedData() != null) {
                    oldFolder = new PokerFile(this.getSelectedData().getFile());
                }

                // Rows come from the service's room for this type, not from the dialog's field,
                // and every folder's files are counted again on each reload.
                final TotalList<File> realFolders = SelnolinApplication.getRoomService().getRoom(getRoom().getRoomType())
                    .getHandHistoryFolders();
                final TotalList<PokerFile> folders = new TotalList<PokerFile>();
                for (File file : realFolders) {
                    PokerFile pokerFile = new PokerFile(file);
                    pokerFile.countFiles();

                    folders.add(pokerFile);
                }

                this.setData(folders);

                // The superclass reload runs after setData, so it pages and sorts the freshly
                // built list.
                super.reloadData(reloadIndex, start, limit, order, direction);

                if (getRoom().isActivated()) {
                    dataTable.getNoDataLabel().setText(I18NManager.getMessage("imports.table.nodata"));

                    if (oldFolder != null) {
                        // indexOf depends on PokerFile equality: a folder that is still present
                        // keeps its selection, for example a previous selection now in third place
                        // gives index 2 and row 2 is selected.
                        int index = folders.indexOf(oldFolder);
                        if (index != -1) {
                            this.setSelectedData(folders.get(index));
                            this.getTable().getSelectionModel().setSelectionInterval(index, index);
                            this.dataSelectionChanged(this.getSelectedData());
                        }
                        else {
                            // The old folder is gone, so selection falls back to the first row, or
                            // to nothing when the list is empty.
                            if (folders.size() > 0) {
                                this.setSelectedData(folders.get(0));
                                this.getTable().getSelectionModel().setSelectionInterval(0, 0);
                                this.dataSelectionChanged(this.getSelectedData());
                            }
                            else {
                                this.setSelectedData(null);
                                this.dataSelectionChanged(null);
                            }
                        }
                    }
                    else {
                        // With no previous selection the first row is picked, which makes delete
                        // and import usable right after the dialog opens when folders exist.
                        if (folders.size() > 0) {
                            this.setSelectedData(folders.get(0));
                            this.getTable().getSelectionModel().setSelectionInterval(0, 0);
                            this.dataSelectionChanged(this.getSelectedData());
                        }
                        else {
                            this.setSelectedData(null);
                            this.dataSelectionChanged(null);
                        }
                    }
                }
                else {
                    // While the room is deactivated, the table shows the deactivated text and
                    // nothing stays selected, which in turn disables every selection-dependent
                    // button.
                    dataTable.getNoDataLabel().setText(I18NManager.getMessage("imports.table.deactivated"));
                    this.setSelectedData(null);
                    this.dataSelectionChanged(null);
                }
            }

            @Override
            public void dataSelectionChanged(PokerFile data) {
                // Add, detect and import-all need only an activated room, while delete and import
                // also need a selected folder.
                addButton.setEnabled(getRoom().isActivated());
                detectButton.setEnabled(getRoom().isActivated());
                deleteButton.setEnabled(getSelectedData() != null && getRoom().isActivated());
                importButton.setEnabled(getSelectedData() != null && getRoom().isActivated());
                importAllButton.setEnabled(getRoom().isActivated());
            }

            @Override
            public void dataDoubleClicked(PokerFile data) {
                // Opens the folder on its own thread so the native call does not block the event
                // thread; any exception is reported through SelnolinUtils.error.
                Thread openingThread = new Thread("OPENING FOLDER") {
                    @Override
                    public void run() {
                        try {
                            PokerFile folder = (PokerFile) data;
                            SelnolinApplication.getNativeWindowManager().openFile(folder.getFile());
                        }
                        catch (Exception e) {
                            SelnolinUtils.error(e.getMessage(), e);
                        }
                    }
                };
                openingThread.start();
            }

            @Override
            public boolean isRowSelectable(int row) {
                // Rows cannot be selected while the game service is loading or while the room is
                // deactivated.
                return !SelnolinApplication.getGameService().isLoading() && getRoom().isActivated();
            }

            @Override
            public void noDataLinkClicked() {
                // The no-data link is given the detect button's icon and text below, so clicking
                // it runs the same detection.
                detectSite();
            }

            @Override
            protected int getCompactedRowHeight() {
                return 75;
            }
        };
        // Strips the generic paging-table chrome: no header, no wait indicator, no refresh button,
        // no result count and no actions menu, and the buttons panel is emptied so it can be
        // refilled with this dialog's own buttons.
        this.dataTable.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        this.dataTable.getTable().setTableHeader(null);
        this.dataTable.setShowWait(false);
        this.dataTable.getRefreshButton().setVisible(false);
        this.dataTable.getButtonsPanel().removeAll();
        this.dataTable.getResultsLabel().setVisible(false);
        this.dataTable.getActionsDropDownButton().setVisible(false);

        // Makes the refresh link look like the detect button, matching noDataLinkClicked, which
        // calls detectSite.
        this.dataTable.getRefreshLink().setIcon(this.detectButton.getIcon());
        this.dataTable.getRefreshLink().setText(this.detectButton.getText());

        // Buttons are added in the order detect, add, delete, then import further down, which sets
        // their left-to-right order in the panel.
        this.dataTable.getButtonsPanel().add(this.detectButton);

        this.addButton.setFocusPainted(false);
        this.addButton.setToolTipText(I18NManager.getMessage("imports.table.popupmenu.add"));
        this.addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addFolder();
            }
        });
        this.dataTable.getButtonsPanel().add(this.addButton);

        this.deleteButton.setFocusPainted(false);
        this.deleteButton.setToolTipText(I18NManager.getMessage("imports.table.popupmenu.delete"));
        this.deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Delete is enabled only while a row is selected, so the selection is expected to
                // be non-null here.
                PokerFile folder = dataTable.getSelectedData();
                deleteFolder(folder.getFile());
            }
        });
        this.deleteButton.setEnabled(false);
        this.dataTable.getButtonsPanel().add(this.deleteButton);

        JPanel foldersPanel = new JPanel(new BorderLayout());
        foldersPanel.setBorder(GuiUtils.createTitledBorder(I18NManager.getMessage("tabs.5.folders")));
        // For the special-cased room type, the folders panel holds a disclaimer and two web-link
        // buttons instead of the table, although the table is still built and reloaded.
        if (room.getRoomType() != RoomType.BETCLIC) {
            foldersPanel.add(this.dataTable, BorderLayout.CENTER);
        }
        else {
            JPanel betclicPanel = new JPanel(new VerticalLayout(5));
            betclicPanel.add(new JLabel(I18NManager.getMessage("imports.table.betclic.disclaimer")));

            JHandButton downloadButton = new JHandButton(I18NManager.getMessage("imports.table.betclic.download"));
            downloadButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent event) {
                    // Opens a web page; any exception is swallowed, so a failed attempt gives the
                    // user no feedback.
                    try {
                        GuiUtils
                            .browseNoAutologin(new URI(
                                "https://www.forum-host.example/fr/forum/import-de-donnees/15548-resolu-import-des-hh-nouveau-soft-betclic?start=80#42078"));
                    }
                    catch (Exception e) {
                    }
                }
            });
            betclicPanel.add(downloadButton);

            // This local button shadows the importButton field only inside this branch; the field
            // is still wired and added to the table's buttons panel below.
            JHandButton importButton = new JHandButton(I18NManager.getMessage("imports.table.betclic.import"));
            importButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent event) {
                    try {
                        GuiUtils
                            .browseNoAutologin(new URI(
                                "https://www.forum-host.example/fr/forum/import-de-donnees/15548-resolu-import-des-hh-nouveau-soft-betclic?start=60#41968"));
                    }
                    catch (Exception e) {
                    }
                }
            });
            betclicPanel.add(importButton);
            foldersPanel.add(GuiUtils.createCenteredPanel(betclicPanel), BorderLayout.CENTER);
        }

        JPanel detailsTopPanel = new JPanel(new BorderLayout(0, 0));
        detailsTopPanel.setBorder(GuiUtils.createTitledBorder(I18NManager.getMessage("tabs.5.state")));

        this.importButton.setFocusPainted(false);
        this.importButton.setToolTipText(I18NManager.getMessage("imports.table.popupmenu.import"));
        this.importButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Hides the dialog first, then starts importing just the selected folder through
                // the game service.
                RoomGlobalDialog.this.setVisible(false);

                PokerFile folder = dataTable.getSelectedData();
                SelnolinApplication.getGameService().startImport(new File[] {folder.getFile()}, false);
            }
        });
        this.importButton.setEnabled(false);
        this.dataTable.getButtonsPanel().add(this.importButton);

        JPanel actionsPanel = new JPanel(new BorderLayout(0, 5));
        actionsPanel.setBorder(new EmptyBorder(10, 30, 10, 10));
        this.configuratorTitleLabel.setFont(this.configuratorTitleLabel.getFont().deriveFont(Font.BOLD));
        actionsPanel.add(this.configuratorTitleLabel, BorderLayout.CENTER);
        detailsTopPanel.add(actionsPanel, BorderLayout.CENTER);

        JPanel detailsPanel = new JPanel(new BorderLayout(0, 10));
        // The state panel with the configurator label is shown only for rooms that are not the
        // special-cased type.
        if (room.getRoomType() != RoomType.BETCLIC) {
            detailsPanel.add(detailsTopPanel, BorderLayout.NORTH);
        }
        detailsPanel.add(foldersPanel, BorderLayout.CENTER);
        this.add(detailsPanel, BorderLayout.CENTER);

        this.activateCheckBox.setToolTipText(I18NManager.getMessage("imports.table.popupmenu.activate"));
        this.activateCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Hands the requested state, the box's new selection, to the activation dialog;
                // the code after setVisible then refreshes everything from the room service.
                ActivationDialog dialog = new ActivationDialog(RoomGlobalDialog.this, getRoom(), activateCheckBox.isSelected());
                dialog.setLocationRelativeTo(RoomGlobalDialog.this);
                dialog.setVisible(true);

                // Clears the selection before reloading, so the table's reload treats it as having
                // no previous folder and picks the first row when the room is active.
                dataTable.getTable().clearSelection();
                dataTable.setSelectedData(null);
                dataTable.dataSelectionChanged(null);

                // reloadData also sets the check box from the room's real activation state, so if
                // activation did not actually change, the box returns to its previous state.
                RoomGlobalDialog.this.reloadData();
            }
        });
        this.activateCheckBox.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent event) {
                if (activateCheckBox.isSelected()) {
                    activateCheckBox.setForeground(Color.WHITE);
                }
                else {
                    activateCheckBox.setForeground(ColorVariables.redColor);
                }
            }
        });
        // Flipping the box and restoring it makes the change listener fire at least once, so the
        // foreground colour matches the initial state: white when selected, red when not.
        boolean selected = this.activateCheckBox.isSelected();
        this.activateCheckBox.setSelected(!selected);
        this.activateCheckBox.setSelected(selected);
        this.importAllButton.setToolTipText(I18NManager.getMessage("imports.table.popupmenu.import_all"));
        this.importAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Collects the file of every row currently held by the table, one array slot per
                // row.
                File[] files = new File[dataTable.getData().size()];
                int index = 0;
                for (TableContent content : dataTable.getData()) {
                    PokerFile folder = (PokerFile) content;
                    files[index++] = folder.getFile();
                }

                // With no folders, detection runs first; detectSite reloads the table
                // synchronously, so the array is rebuilt from the refreshed rows and can still be
                // empty.
                if (files.length == 0) {
                    detectSite();

                    files = new File[dataTable.getData().size()];
                    index = 0;
                    for (TableContent content : dataTable.getData()) {
                        PokerFile folder = (PokerFile) content;
                        files[index++] = folder.getFile();
                    }
                }

                // The dialog is hidden before the import of all collected folders starts.
                RoomGlobalDialog.this.setVisible(false);
                SelnolinApplication.getGameService().startImport(files, false);
            }
        });
        this.detectButton.setToolTipText(I18NManager.getMessage("imports.table.popupmenu.detect"));
        this.detectButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                detectSite();
            }
        });

        // The bottom toolbar places the help button on the left and right-aligns the remaining
        // controls.
        JPanel globalToolbar = new JPanel(new BorderLayout(0, 0));
        globalToolbar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        globalToolbar.setBackground(toolbarColor);
        JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        toolbar.setOpaque(false);

        this.helpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                showHelp();
            }
        });

        globalToolbar.add(GuiUtils.createCenteredPanel(helpButton), BorderLayout.WEST);
        globalToolbar.add(toolbar, BorderLayout.CENTER);

        // Activation and import-all are offered only for rooms that are not the special-cased
        // type, and the close button is added after them for every room.
        if (room.getRoomType() != RoomType.BETCLIC) {
            toolbar.add(activateCheckBox);
            toolbar.add(importAllButton);
        }

        // This button only hides the dialog, whereas the window's own close operation set above
        // disposes it.
        JHandButton closeButton = new JHandButton(I18NManager.getMessage("general.buttons.close"));
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                RoomGlobalDialog.this.setVisible(false);
            }
        });
        toolbar.add(closeButton);

        this.add(globalToolbar, BorderLayout.SOUTH);

        // Fills the table and sets the title, icon, state label and check box once the whole
        // layout exists.
        this.reloadData();
    }

    private void reloadData() {
        // Re-fetches the room before anything else, because the title, icon, state label and the
        // table's reload all read getRoom().
        this.room = SelnolinApplication.getRoomService().getRoom(getRoom().getRoomType());

        this.setTitle(getRoom().getName());
        this.setIconImage(GuiUtils.getIcon(getRoom()).getImage());

        // Runs after the room is refreshed, since the table's reloadData override takes its
        // folders and activation state from getRoom().
        this.dataTable.reloadData();

        this.configuratorTitleLabel.setText(GuiUtils.getStateTitle(this.getRoom()));
        this.configuratorTitleLabel.setForeground(GuiUtils.getStateColor(getRoom()));

        // Resets the import-all label each reload with the [SITE] placeholder replaced by nothing.
        this.importAllButton.setText(I18NManager.getMessage("imports.toolbar.import_all").replace("[SITE]", ""));

        // A change in selection fires the change listener, so the box colour follows the room's
        // activation.
        this.activateCheckBox.setSelected(getRoom().isActivated());
    }

    /**
     * Asks for a directory and hands it to the room service; depending on the result code it
     * reports a problem and asks again, or refreshes the views.
     */
    public void addFolder() {
        this.addFolderChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (this.addFolderChooser
            .showDialog(this, I18NManager.getMessage("imports.detection.folders.dialog.approve_button")) == JFileChooser.APPROVE_OPTION) {
            try {
                // The canonical path resolves relative parts and symbolic links, so the service
                // receives a normalized folder path.
                String folderPathWithCase = this.addFolderChooser.getSelectedFile().getCanonicalPath();
                File folder = new File(folderPathWithCase);

                // The returned code picks the follow-up: 1 shows the invalid-folder message, 2 and
                // 3 both show the already-exists message, 4 re-prompts silently, and any other
                // value counts as success.
                int result = SelnolinApplication.getRoomService().addHandHistoryFolder(this.room, folder, this);

                if (result == 1) {
                    JOptionPane.showMessageDialog(this, I18NManager.getMessage("imports.detection.folders.invalid_folder"), I18NManager
                        .getMessage("imports.detection.folders.invalid_folder.dialog_title"), JOptionPane.INFORMATION_MESSAGE);

                    // Re-opens the chooser by calling itself, so each rejected pick adds one
                    // nested call until the user picks an accepted folder or cancels.
                    this.addFolder();
                }
                else if (result == 2
                    || result == 3) {
                    JOptionPane.showMessageDialog(this, I18NManager.getMessage("imports.detection.folders.already_exists_folder"),
                        I18NManager.getMessage("imports.detection.folders.invalid_folder.dialog_title"), JOptionPane.INFORMATION_MESSAGE);

                    this.addFolder();
                }
                else if(result == 4){
                    this.addFolder();
                }
                else {
                    // On success this dialog and tab 5 of the main panel are refreshed; a failure
                    // while refreshing the tab is ignored, so it does not reach the outer catch.
                    this.reloadData();
                    try {
                        MainPanel.getMainPanel().getGlobalTab(5).reloadData();
                    }
                    catch (final Exception error) {
                        // ignored
                    }
                }
            }
            catch (Exception e) {

                // Any other failure, for example from getCanonicalPath or the room service, is
                // only printed to the error stream and the chooser is not shown again.
                e.printStackTrace();
            }
        }
    }

    /**
     * Has the room service check the folders of the service's current room for this type, then
     * reloads so the table and labels show what was found.
     */
    public void detectSite() {
        SelnolinApplication.getRoomService().checkFolders(SelnolinApplication.getRoomService().getRoom(getRoom().getRoomType()));
        this.reloadData();
    }

    /**
     * Removes the folder only after the user confirms a dialog that shows its absolute path;
     * cancelling or closing the dialog leaves everything unchanged.
     */
    public void deleteFolder(File folder) {
        int answer = JOptionPane.showConfirmDialog(this, I18NManager.getMessage("imports.detection.folders.action.delete.message").replace(
            "[FOLDER]", folder.getAbsolutePath()), I18NManager.getMessage("imports.detection.folders.action.delete.title"),
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (answer == JOptionPane.OK_OPTION) {
            SelnolinApplication.getRoomService().removeHandHistoryFolder(getRoom().getRoomType(), folder, true);
            this.reloadData();

            try {
                // Tab 5 of the main panel is refreshed as well, and any error there is ignored
                // after the folder has already been removed.
                MainPanel.getMainPanel().getGlobalTab(5).reloadData();
            }
            catch (final Exception error) {
                // ignored
            }
        }
    }

    /**
     * Builds the single folder column; its key matches the default sort column passed to the table
     * constructor.
     */
    public List<PagingColumn> getColumns() {
        List<PagingColumn> columns = new ArrayList<PagingColumn>();
        columns.add(new PagingColumn("imports.details.columns.folder", "imports.details.columns.folder", true, true));

        return columns;
    }

    /**
     * The help address is the application server's base address followed by a localized path; any
     * exception, such as a malformed URI, is swallowed.
     */
    public void showHelp() {
        try {
            GuiUtils.browse(new URI(SelnolinApplication.getApplicationService().getServer() + I18NManager
                .getMessage("urls.wizard.sites.list")));
        }
        catch (Exception e) {
        }
    }
}
