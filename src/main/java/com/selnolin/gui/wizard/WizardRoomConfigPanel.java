/*
 * Shows one wizard step for a single room: a state title and a table of the room's hand history
 * folders, with buttons to detect, add and delete folders through the room service. Each of these
 * actions ends in reloadData, which fetches the room afresh by type, reloads the table through the
 * PagingTable subclass's reloadData override, and updates the state title and colour. The override
 * rebuilds the folder list, keeps the previous selection when that folder still exists, and sets
 * button enablement through dataSelectionChanged. For BETCLIC rooms a disclaimer and two web-page
 * buttons take the table's place. updateNavigationLabel styles this step's navigation entry from
 * its sites-list checkbox and the wizard's current step.
 */
package com.selnolin.gui.wizard;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.JHandCheckBox;
import com.selnolin.gui.component.common.PagingColumn;
import com.selnolin.gui.component.common.PagingTable;
import com.selnolin.gui.component.common.XFileChooser;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.imports.FoldersCellRenderer;
import com.selnolin.gui.imports.PokerFile;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.room.common.Room;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.VerticalLayout;

@SuppressWarnings({"serial", "unchecked"})
public class WizardRoomConfigPanel extends WizardConfigPanel implements RoomVariables { // configuration pour chaque site

    // Replaced in reloadData by the room service's current object for the same type, so the
    // activation state read through getRoom stays current.
    Room room;
    private final PagingTable<PokerFile> dataTable;
    private final XFileChooser addFolderChooser = new XFileChooser();

    private final JLabel configuratorTitleLabel = new JLabel();

    private final JHandButton detectButton = new JHandButton(I18NManager.getMessage("imports.toolbar.detect"), XImageIcon.getIcon(new String("/images/import/detect-16x16.png")));
    private final JHandButton addButton = new JHandButton(I18NManager.getMessage("imports.toolbar.add"), XImageIcon.getIcon(new String("/images/buttons/add-16x16.png")));
    private final JHandButton deleteButton = new JHandButton(I18NManager.getMessage("imports.toolbar.delete"), deleteIcon);

    private final WizardPanel wizard;

    public WizardRoomConfigPanel(final WizardPanel wizard, Room room, int step) {
        // For BETCLIC rooms the description comes from a separate message; in the title and the
        // other description, [NAME] is replaced by the room name.
        super(wizard, step, room.getName(),
                I18NManager.getMessage("wizard.site.header.title").replace("[NAME]", room.getName()),
                (room.getRoomType() != RoomVariables.RoomType.BETCLIC) ? I18NManager.getMessage("wizard.site.header.description").replace("[NAME]", room.getName()) : I18NManager.getMessage("wizard.site.header.description.betclic"),
                GuiUtils.getIcon(room));

        this.wizard = wizard;
        this.room = room;
        // One-column table sorted ascending on the folder column that getColumns defines.
        dataTable = new PagingTable<PokerFile>(getColumns(), "imports.details.columns.folder", "ASC",
                new FoldersCellRenderer(), 100, "North", true) {

            @Override
            public void reloadData(int reloadIndex, int start, int limit, String order, String direction) {
                // reload triggered by the detection link
                if (reloadIndex == 2) {
                    detectSite();
                    super.reloadData(reloadIndex, start, limit, order, direction);
                    return;
                }

                // Delete stays disabled while the list is rebuilt; dataSelectionChanged enables it
                // again once a row is selected. The old selection is copied so indexOf can look it
                // up in the new list through PokerFile equality.
                deleteButton.setEnabled(false);
                PokerFile oldFolder = null;
                if (getSelectedData() != null) {
                    oldFolder = new PokerFile(getSelectedData().getFile());
                }
                // Folders are read from the room service's room of this type, not from the room
                // field. Each one is wrapped and has its files counted before the table receives
                // the list.
                TotalList<File> realFolders = SelnolinApplication.getRoomService().getRoom(getRoom().getRoomType()).getHandHistoryFolders();
                TotalList<PokerFile> folders = new TotalList<PokerFile>();
                for (File file : realFolders) {
                    PokerFile pfile = new PokerFile(file);
                    pfile.countFiles();
                    folders.add(pfile);
                    SelnolinUtils.info("folder:" + file.getAbsolutePath());
                }
                setData(folders);
                super.reloadData(reloadIndex, start, limit, order, direction);
                // For an activated room the previous folder is reselected when indexOf finds it;
                // otherwise the first row is selected, otherwise nothing. The list index is also
                // used as the table row. Example: old selection C and new list A, B, C gives row
                // 2; if C was removed, row 0; an empty list clears the selection. A deactivated
                // room shows the deactivated message and never has a selection.
                if (getRoom().isActivated()) {
                    dataTable.getNoDataLabel().setText(I18NManager.getMessage("imports.table.nodata"));
                    if (oldFolder != null) {
                        int index = folders.indexOf(oldFolder);
                        if (index != -1) {
                            setSelectedData(folders.get(index));
                            getTable().getSelectionModel().setSelectionInterval(index, index);
                            dataSelectionChanged(getSelectedData());
                        } else {
                            if (folders.size() > 0) {
                                setSelectedData(folders.get(0));
                                getTable().getSelectionModel().setSelectionInterval(0, 0);
                                dataSelectionChanged(getSelectedData());
                            } else {
                                setSelectedData(null);
                                dataSelectionChanged(null);
                            }
                        }
                    } else {
                        if (folders.size() > 0) {
                            setSelectedData(folders.get(0));
                            getTable().getSelectionModel().setSelectionInterval(0, 0);
                            dataSelectionChanged(getSelectedData());
                        } else {
                            setSelectedData(null);
                            dataSelectionChanged(null);
                        }
                    }
                } else {
                    dataTable.getNoDataLabel().setText(I18NManager.getMessage("imports.table.deactivated"));
                    setSelectedData(null);
                    dataSelectionChanged(null);
                }

            }

            @Override
            public void dataSelectionChanged(PokerFile data) {
                setSelectedData(data);
                addButton.setEnabled(getRoom().isActivated());
                detectButton.setEnabled(getRoom().isActivated());
                deleteButton.setEnabled(getSelectedData() != null && getRoom().isActivated());
            }

            @Override
            public void dataDoubleClicked(final PokerFile folder) {
                Thread t = new Thread("OPENING FOLDER") {
                    @Override
                    public void run() {
                        SelnolinApplication.getNativeWindowManager().openFile(folder.getFile());
                    }
                };
                t.start();
            }

            @Override
            public boolean isRowSelectable(int row) {
                // Rows can't be selected while the game service is loading or when the room is not
                // activated.
                return !SelnolinApplication.getGameService().isLoading() && getRoom().isActivated();
            }

            @Override
            public void noDataLinkClicked() {
                detectSite();
            }

            @Override
            protected int getCompactedRowHeight() {
                return 75;
            }

        };

        // The table is stripped to its rows: no header, wait display, refresh button, results
        // label or actions menu. Its buttons panel is emptied and refilled in order with detect,
        // add and delete. The refresh link borrows the detect button's icon and text, and its
        // reload index 2 leads to detection in the override above.
        dataTable.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        dataTable.getTable().setTableHeader(null);
        dataTable.setShowWait(false);
        dataTable.getRefreshButton().setVisible(false);
        dataTable.getButtonsPanel().removeAll();
        dataTable.getResultsLabel().setVisible(false);
        dataTable.getActionsDropDownButton().setVisible(false);
        dataTable.getRefreshLink().setIcon(detectButton.getIcon());
        dataTable.getRefreshLink().setText(detectButton.getText());

        dataTable.getButtonsPanel().add(detectButton);

        addButton.setFocusPainted(false);
        addButton.setToolTipText(I18NManager.getMessage("imports.table.popupmenu.add"));
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addFolder();
            }
        });
        dataTable.getButtonsPanel().add(addButton);

        deleteButton.setFocusPainted(false);
        deleteButton.setToolTipText(I18NManager.getMessage("imports.table.popupmenu.delete"));
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                PokerFile folder = dataTable.getSelectedData();
                // Delete is enabled only while a row is selected, so folder is expected to be
                // non-null here.
                deleteFolder(folder.getFile());
            }
        });
        deleteButton.setEnabled(false);
        dataTable.getButtonsPanel().add(deleteButton);

        JPanel foldersPanel = new JPanel(new BorderLayout());
        foldersPanel.setBorder(GuiUtils.createTitledBorder(I18NManager.getMessage("tabs.5.folders")));

        // For BETCLIC the folder table is not placed. Instead the panel carries a disclaimer and
        // download and import buttons that open web pages, and any failure to open one is ignored.
        if (room.getRoomType() != RoomVariables.RoomType.BETCLIC) {
            foldersPanel.add(dataTable, BorderLayout.CENTER);
        } else {
            JPanel betclicPanel = new JPanel(new VerticalLayout(5));

            betclicPanel.add(new JLabel(I18NManager.getMessage("imports.table.betclic.disclaimer")));
            JHandButton downloadButton = new JHandButton(I18NManager.getMessage("imports.table.betclic.download"));
            downloadButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    try {

                        GuiUtils.browseNoAutologin(new URI("https://forum.example/topic/15548?start=80#42078"));
                    } catch (Exception e) {
                    }
                }
            });

            betclicPanel.add(downloadButton);
            JHandButton importButton = new JHandButton(I18NManager.getMessage("imports.table.betclic.import"));
            importButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    try {
                        GuiUtils.browseNoAutologin(new URI("https://forum.example/topic/15548?start=60#41968"));
                    } catch (Exception e) {
                    }
                }
            });
            betclicPanel.add(importButton);
            foldersPanel.add(GuiUtils.createCenteredPanel(betclicPanel), BorderLayout.CENTER);
        }

        JPanel detailsTopPanel = new JPanel(new BorderLayout(0, 0));
        detailsTopPanel.setBorder(GuiUtils.createTitledBorder(I18NManager.getMessage("tabs.5.state")));

        JPanel actionsPanel = new JPanel(new BorderLayout(0, 5));
        actionsPanel.setBorder(new EmptyBorder(10, 30, 10, 10));
        configuratorTitleLabel.setFont(configuratorTitleLabel.getFont().deriveFont(Font.BOLD));
        actionsPanel.add(configuratorTitleLabel, BorderLayout.CENTER);
        detailsTopPanel.add(actionsPanel, BorderLayout.CENTER);

        JPanel detailsPanel = new JPanel(new BorderLayout(0, 10));

        detailsPanel.add(detailsTopPanel, BorderLayout.NORTH);

        detailsPanel.add(foldersPanel, BorderLayout.CENTER);
        if (room.getRoomType() != RoomVariables.RoomType.BETCLIC) {
            add(detailsPanel, BorderLayout.CENTER);
        }
        detectButton.setToolTipText(I18NManager.getMessage("imports.table.popupmenu.detect"));
        detectButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                detectSite();
            }
        });
    }

    public String getHelpUrl() {
        return I18NManager.getMessage("urls.wizard.sites.list");
    }

    // Has the room service check the folders of its current room of this type, then reloads so the
    // table and state title show the outcome.
    public void detectSite() {
        SelnolinApplication.getRoomService().checkFolders(SelnolinApplication.getRoomService().getRoom(getRoom().getRoomType()));
        reloadData();
    }

    // Opens a directories-only chooser and, on approval, passes the canonical path to the room
    // service, whose result code picks the next step. Codes 1 to 4 reopen the chooser by calling
    // addFolder again, with a message first for codes 1 to 3; any other code reloads the panel.
    // Each retry nests one call deeper, and the chain ends when the user cancels or a folder is
    // accepted. Exceptions, including those from getCanonicalPath, are shown in a details dialog.
    public void addFolder() {
        addFolderChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (addFolderChooser.showDialog(GuiUtils.getWindowAncestor(this), 
                (I18NManager.getMessage("imports.detection.folders.dialog.approve_button"))) == JFileChooser.APPROVE_OPTION) {
            try {
                String folderPathWithCase = addFolderChooser.getSelectedFile().getCanonicalPath();
                File folder = new File(folderPathWithCase);
                int result = SelnolinApplication.getRoomService().addHandHistoryFolder(room, folder, GuiUtils.getWindowAncestor(this));
                // 1: invalid folder, 2/3: already known folder, 4: ask again
                if (result == 1) {
                    JOptionPane.showMessageDialog(this, I18NManager.getMessage("imports.detection.folders.invalid_folder"),
                            I18NManager.getMessage("imports.detection.folders.invalid_folder.dialog_title"), JOptionPane.INFORMATION_MESSAGE);
                    addFolder();

                } else if (result == 2 || result == 3) {
                    JOptionPane.showMessageDialog(this, I18NManager.getMessage("imports.detection.folders.already_exists_folder"),
                            I18NManager.getMessage("imports.detection.folders.invalid_folder.dialog_title"), JOptionPane.INFORMATION_MESSAGE);
                    addFolder();
                } else if (result == 4) {
                    addFolder();
                } else {
                    reloadData();
                }
            } catch (Exception e) {
                SelnolinApplication.getGuiService().showDetailsDialog(GuiUtils.getWindowAncestor(this), null, null, e);
            }
        }
    }

    // Asks for confirmation, with the folder's absolute path in the message. Only OK removes the
    // folder for this room type and reloads; any other answer, including closing the dialog,
    // leaves the folder in place.
    public void deleteFolder(File folder) {
        int answer = JOptionPane.showConfirmDialog(this,
                I18NManager.getMessage("imports.detection.folders.action.delete.message").replace("[FOLDER]", folder.getAbsolutePath()),
                I18NManager.getMessage("imports.detection.folders.action.delete.title"),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (answer == JOptionPane.OK_OPTION) {
            SelnolinApplication.getRoomService().removeHandHistoryFolder(getRoom().getRoomType(), folder, true);
            reloadData();
        }
    }

    // The single column's key matches the sort key passed to the PagingTable in the constructor.
    public List<PagingColumn> getColumns() {
        List<PagingColumn> columns = new ArrayList<PagingColumn>();
        columns.add(new PagingColumn("imports.details.columns.folder", "imports.details.columns.folder", true, true));
        return columns;
    }

    public Room getRoom() {
        return room;
    }

    // The room is refreshed first because the table override, the title and the colour all read
    // getRoom.
    public void reloadData() {
        room = SelnolinApplication.getRoomService().getRoom(getRoom().getRoomType());
        dataTable.reloadData();
        configuratorTitleLabel.setText(GuiUtils.getStateTitle(getRoom()));
        configuratorTitleLabel.setForeground(GuiUtils.getStateColor(getRoom()));
    }

    @Override
    public void showHelp() {
        SelnolinWindow.getWindow().showHelpFrame(I18NManager.getMessage("help.ids.sites." + getRoom().getId()));
    }

    @Override
    public void updateNavigationLabel() {
        List<JHandCheckBox> sites = wizard.getWizardSitesListPanel().getCheckboxes();
        boolean activated = sites.get(getStep() - 4).isSelected();
        if (getWizard().getGlobalStep() < getStep()) {
            this.getNavigationLabel().setIcon(activated ? GENERAL_NOK_ICON : GENERAL_DISABLED_ICON);
            this.getNavigationLabel().setFont(this.getNavigationLabel().getFont().deriveFont(Font.PLAIN));
            this.getNavigationLabel().setForeground(activated ? Color.WHITE : greyColor);
        } else if (getWizard().getGlobalStep() == getStep()) {
            this.getNavigationLabel().setIcon(activated ? GENERAL_WARNING_ICON : GENERAL_DISABLED_ICON);
            this.getNavigationLabel().setFont(this.getNavigationLabel().getFont().deriveFont(Font.BOLD));
            this.getNavigationLabel().setForeground(activated ? orangeColor : greyColor);
        } else {
            this.getNavigationLabel().setIcon(activated ? GENERAL_OK_ICON : GENERAL_DISABLED_ICON);
            this.getNavigationLabel().setFont(this.getNavigationLabel().getFont().deriveFont(Font.PLAIN));
            this.getNavigationLabel().setForeground(activated ? Color.WHITE : greyColor);
        }
    }

}
