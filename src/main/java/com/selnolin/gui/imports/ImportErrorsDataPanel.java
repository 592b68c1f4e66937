/*
 * Shows import error logs in two stacked paging tables. The top table lists logs fetched from the
 * log service using the module's filter node, start time and origin filter. Selecting a row loads
 * that log's session entries into the bottom table and enables the open actions when any of the
 * log's file paths exists on disk. Sort changes on the top table are written back to the module's
 * global navigation node. Buttons export the logs to CSV or clear them by type. The popup and
 * button listeners are attached once, on the first popup initialisation, and a background timer
 * can reload the module every ten seconds.
 */
package com.selnolin.gui.imports;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.common.IconVariables;
import com.selnolin.gui.component.common.JHandActionButton;
import com.selnolin.gui.component.common.PagingColumn;
import com.selnolin.gui.component.common.PagingTable;
import com.selnolin.gui.component.common.XFileChooser;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.export.ExportChooser;
import com.selnolin.gui.launch.LogsCellRenderer;
import com.selnolin.gui.launch.LogsDetailsCellRenderer;
import com.selnolin.gui.navigation.SubModule;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.filter.common.GlobalNavigationNode;
import com.selnolin.x3.server.log.common.Log;
import com.selnolin.x3.server.log.common.LogsVariables;
import com.selnolin.x3.server.utils.IOUtils;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.BufferedWriter;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.HorizontalLayout;
import org.jdesktop.swingx.JXTable;

/**
 * Master/detail panel whose selected top-row log drives the enabled state of four open controls
 * and the contents of the details table.
 */
public class ImportErrorsDataPanel extends SubModule<Log> implements LogsVariables {

    /** Export chooser. */
    private static final XFileChooser exportFileChooser = new XFileChooser();
    /** File chooser date format. */
    private static DateFormat dfDate = new SimpleDateFormat("dd_MM_yy_HH_mm_ss");
    
    /** Open menu item. */
    private final JMenuItem openMenuItem = new XMenuItem(I18NManager.getMessage("imports.toolbar.open"), fileIcon);
    /** Open log folder menu item. */
    private final JMenuItem openFolderMenuItem = new XMenuItem(I18NManager.getMessage("imports.toolbar.open_folder"), folderIcon);
    
    /** Open file button. */
    private final JHandActionButton openButton = new JHandActionButton(I18NManager.getMessage("imports.toolbar.open"), fileIcon);
    /** Open file folder button. */
    private final JHandActionButton openFolderButton = new JHandActionButton(I18NManager.getMessage("imports.toolbar.open_folder"), folderIcon);
    /** Clear list. */
    private final JHandActionButton clearLogsButton = new JHandActionButton(I18NManager.getMessage("frames.launch.logs.clear"), deleteIcon);
    /** Save list button. */
    private final JHandActionButton saveLogsButton = new JHandActionButton(I18NManager.getMessage("frames.launch.logs.export"), exportIcon);
    /** Details table. */
    protected PagingTable<Log> detailsTable;
    /** Popup menu inited. */
    private boolean popupMenuInited = false;

    /**
     * Instantiates a new import errors data panel.
     *
     * @param module the module.
     */
    public ImportErrorsDataPanel(final ImportErrorsModule module) {
        super(module, 1);

        // The top table starts sorted by import date, newest first.
        this.defaultSortName = "DATE";
        this.defaultSortDirection = "DESC";

        // The top table subclass maps the filter node to a log query, keeps the selection across
        // reloads and reports sort changes to the navigation node.
        dataTable = new PagingTable<Log>(getColumns(), getSelectedSortName(), getSelectedSortDirection(), new LogsCellRenderer(), 1000000000, "North", true) {
            @Override
            public void reloadData(final int reloadIndex, final int start, final int limit, final String order, final String direction) {
                // The node id is negated, then mapped. A node id of -1500 gives id 1500, so type
                // 1500 and subType 0. A node id of 5 gives id -5, so type 3000 and subType 5. A
                // node id of 0 gives type 0.
                int id = -module.getFilterNode().getId();
                int type = 0;
                int subType = 0;
                if (id == 0 || id >= 1000) {
                    type = id;
                } else {
                    type = 3000;
                    subType = module.getFilterNode().getId();
                }

                TotalList<Log> logs = SelnolinApplication.getLogService().getLogsByError(type, subType, module.getStartTimeFilter().getStartDateTime(),
                                    module.getOriginFilter().getValue(), order, direction, start, limit);

                // The count is reported before truncation, so it reflects every fetched row, even
                // when more than 1000 are returned.
                ImportErrorsDataPanel.this.updateNbElements(logs.size());

                // At most the first 1000 logs are shown. With 2500 results the table gets rows 0
                // to 999.
                if (logs.size() > 1000) {
                    final TotalList<Log> subLogs = new TotalList<Log>();
                    subLogs.addAll(logs.subList(0, 1000));
                    logs = subLogs;
                }
                setData(logs);

                super.reloadData(reloadIndex, start, limit, order, direction);

                // The selected log is looked up in the new list with indexOf, which uses equals.
                // If it is gone, the first row is selected instead. dataSelectionChanged is called
                // explicitly in every branch, so the buttons and the details table always follow
                // the reload, even when the list is empty.
                if (logs.size() > 0 && getSelectedData() != null) {
                    int index = logs.indexOf(getSelectedData());
                    if (index == -1) {
                        index = 0;
                    }
                    getTable().getSelectionModel().setSelectionInterval(index, index);
                    dataSelectionChanged(logs.get(index));
                } else if (logs.size() > 0) {
                    getTable().getSelectionModel().setSelectionInterval(0, 0);
                    dataSelectionChanged(logs.get(0));
                } else {
                    dataSelectionChanged(null);
                }

            }

            @Override
            public void dataSelectionChanged(Log log) {
                setSelectedData(log);
                if (log != null) {
                    // A log path may hold several paths separated by "//", each with "%20"
                    // standing for a space. "in/a%20b.log//out/c.log" is checked as "in/a b.log"
                    // and then "out/c.log". One existing path is enough.
                    final String[] paths = log.getPath().split("//");
                    boolean ok = false;
                    for (String path : paths) {
                        final File file = new File(path.replace("%20", " "));
                        if (file.exists()) {
                            ok = true;
                            break;
                        }
                    }
                    // The two menu items and two buttons are always enabled or disabled together.
                    // They stay disabled when no path exists or nothing is selected.
                    if (ok) {
                        openMenuItem.setEnabled(true);
                        openFolderMenuItem.setEnabled(true);
                        openButton.setEnabled(true);
                        openFolderButton.setEnabled(true);
                    } else {
                        openMenuItem.setEnabled(false);
                        openFolderMenuItem.setEnabled(false);
                        openButton.setEnabled(false);
                        openFolderButton.setEnabled(false);
                    }
                } else {
                    openMenuItem.setEnabled(false);
                    openFolderMenuItem.setEnabled(false);
                    openButton.setEnabled(false);
                    openFolderButton.setEnabled(false);
                }
                // The details table is reloaded on every selection change. With a null selection
                // its reload fills it with an empty list.
                ImportErrorsDataPanel.this.detailsTable.reloadData();
            }

            @Override
            public void dataDoubleClicked(Log data) {
                // A double click behaves exactly like the Open menu item.
                openMenuItem.doClick();
            }

            @Override
            public void manageSorterChanged() {
                // When the reload index is 1 or less, a change of sort triggers a full data
                // reload. Otherwise only the new sort is saved through viewConfigurationChanged.
                if (getReloadIndex() <= 1) {
                    reloadData();
                } else {
                    viewConfigurationChanged();
                }
            }

            @Override
            public int getDefaultAutoResizeMode() {
                // Columns keep the widths given in getColumns instead of being stretched to fit
                // the table.
                return JXTable.AUTO_RESIZE_OFF;
            }

            @Override
            public void viewConfigurationChanged() {
                // The sort is copied into the panel, then into the module's navigation node. That
                // node is then made current so the chosen sort is kept with it.
                ImportErrorsDataPanel.this.setSelectedSortName(getSortedColumn().getSortName());
                ImportErrorsDataPanel.this.setSelectedSortDirection(getSortedColumn().getSortDirection());
                ImportErrorsDataPanel.this.getModule().getGlobalNavigationNode().setSortName(ImportErrorsDataPanel.this.getSelectedSortName());
                ImportErrorsDataPanel.this.getModule().getGlobalNavigationNode().setSortDirection(ImportErrorsDataPanel.this.getSelectedSortDirection());
                MainPanel.getMainPanel().setCurrentGlobalNavigationNode(ImportErrorsDataPanel.this.getModule().getGlobalNavigationNode(), true, false);
            }

            @Override
            public void initPopupMenu(JPopupMenu popupMenu) {
                // Without this guard, each popup would add another listener, and one click would
                // open every file several times.
                if (!popupMenuInited) {
                    popupMenuInited = true;
                    openMenuItem.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            // Each existing path is opened on its own thread so the Swing event
                            // thread is not held while the external program starts. Failures are
                            // only printed.
                            Log log = getSelectedData();
                            final String[] paths = log.getPath().split("//");
                            for (String path : paths) {
                                try {
                                    final File file = new File(path.replace("%20", " "));
                                    if (file.exists()) {
                                        final Thread t = new Thread("OPENING FILE") {

                                            @Override
                                            public void run() {
                                                try {
                                                    openFile(file);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        };
                                        t.start();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    });
                    // The button reuses the listener registered just above, read back as the menu
                    // item's first action listener.
                    openButton.addActionListener(openMenuItem.getActionListeners()[0]);
                    // For each existing path, the native window manager is asked on a separate
                    // thread to select the file in its folder.
                    openFolderMenuItem.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            final Log log = getSelectedData();
                            final String[] paths = log.getPath().split("//");
                            for (String path : paths) {
                                try {
                                    final File file = new File(path.replace("%20", " "));
                                    // Each resolved path is written through the error logger
                                    // before its existence is checked.
                                    SelnolinUtils.error("file=" + path.replace("%20", " "));
                                    if (file.exists()) {
                                        final Thread t = new Thread("OPENING FOLDER") {
                                            @Override
                                            public void run() {
                                                SelnolinApplication.getNativeWindowManager().selectFile(file);
                                            }
                                        };
                                        t.start();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    });

                    openFolderButton.addActionListener(openFolderMenuItem.getActionListeners()[0]);
                }
            }

            @Override
            public void popupMenuShowing(JPopupMenu popupMenu) {
                // The popup is rebuilt before each display. The items' enabled state comes from
                // the last dataSelectionChanged call.
                popupMenu.removeAll();
                popupMenu.add(openMenuItem);
                popupMenu.add(openFolderMenuItem);
            }

        };

        // Shows a hand cursor only over the "general.columns.open" column on a row that has data.
        // The view column is converted to its model index because the column identifiers are in
        // model order, while columns can be moved in the view.
        dataTable.getTable().addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                final JTable table = (JTable) e.getSource();
                final Point point = e.getPoint();
                int column = table.columnAtPoint(point);
                // convert the view column to the model column
                column = ((JXTable) table).getColumnExt(column).getModelIndex();
                final int row = table.rowAtPoint(point);
                if (dataTable.getColumnsIdentifiers().get(column).getName().equals("general.columns.open") && (row >= 0) && (dataTable.getData().size() > row)) {
                    table.setCursor(IconVariables.handCursor);
                } else {
                    table.setCursor(Cursor.getDefaultCursor());
                }

            }

        });

        // A plain click, with getModifiersEx() equal to 0 meaning no modifier key or mouse button
        // held, on an open-column cell of a data row shows the same popup as a right click.
        dataTable.getTable().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                final JTable table = (JTable) e.getSource();
                final Point point = e.getPoint();
                final int column = table.columnAtPoint(point);
                final int row = table.rowAtPoint(point);
                if (dataTable.getColumnsIdentifiers().get(column).getName().equals("general.columns.open") && (row >= 0) && (dataTable.getData().size() > row) && e.getModifiersEx() == 0) {
                    dataTable.showPopup(e);
                }
            }
        });

        // Reloads run without the wait indicator and keep the scroll position. The results label
        // uses the imports text.
        dataTable.setUsePopup(true);
        dataTable.setShowWait(false);
        dataTable.setScrollToTop(false);
        dataTable.setResultsCustomText(I18NManager.getMessage("imports.logs"));

        saveLogsButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                // The chooser starts in the last export folder stored under "chooser_" plus the
                // export key. It falls back to the user's home folder when that value is missing
                // or the folder no longer exists. The proposed name is "logs-" plus the timestamp
                // plus ".csv".
                exportFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                final String lastDirectory = SelnolinApplication.getParametersService().getPropertyString("chooser_" + ExportChooser.EXPORT_LOGS);
                final File lastFolder;
                if ((lastDirectory != null) && (new File(lastDirectory).exists())) {
                    lastFolder = new File(lastDirectory);
                } else {
                    lastFolder = new File(System.getProperty("user.home"));
                }
                exportFileChooser.setCurrentDirectory(lastFolder);
                Date currentDate = Calendar.getInstance().getTime();
                exportFileChooser.setSelectedFile(new File(lastFolder, "logs-" + dfDate.format(currentDate) + ".csv"));
                exportFileChooser.setApproveButtonText(I18NManager.getMessage("general.buttons.export"));
                if (exportFileChooser.showSaveDialog(GuiUtils.getWindowAncestor(ImportErrorsDataPanel.this)) == JFileChooser.APPROVE_OPTION) {
                    BufferedWriter writer = null;
                    try {
                        // The canonical path of the chosen file is used for writing and for
                        // revealing it afterwards.
                        final String fileWithCase = exportFileChooser.getSelectedFile().getCanonicalPath();
                        final File file = new File(fileWithCase);

                        // A node id of 0 leaves filters null. Otherwise the single filter is the
                        // negated node id, so node -1500 gives {1500}. No type/sub-type split is
                        // done here as in the table reload.
                        int[] filters = null;
                        if (module.getFilterNode().getId() != 0) {
                            filters = new int[] {-module.getFilterNode().getId()};
                        }

                        final StringBuffer content = SelnolinApplication.getLogService().getBufferToExport(filters, dataTable.getSortedColumn(), dataTable.getSortDirection());
                        // CREATE with TRUNCATE_EXISTING replaces any existing file of that name.
                        // The UTF-8 byte order mark written next helps spreadsheet programs detect
                        // the encoding.
                        writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);

                        // CHAR UTF-8
                        writer.write("\ufeff");

                        writer.write(content.toString());
                        // The writer is closed before the file is revealed so its content is
                        // flushed. closeQuietly in finally covers the failure paths.
                        writer.close();

                        SelnolinApplication.getNativeWindowManager().selectFile(file);

                    } catch (Exception e) {
                        // Export errors go only to the error log. No dialog is shown.
                        SelnolinUtils.error(e.getMessage(), e);
                    } finally {
                        IOUtils.closeQuietly(writer);
                    }
                }
            }
        });

        // After the user confirms over the import frame, the logs of type equal to the negated
        // node id are cleared on a background thread. The module list is then flagged and
        // refreshed, and the top table is reloaded.
        clearLogsButton.setEnabled(true);
        clearLogsButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                int answer = JOptionPane.showConfirmDialog(MainPanel.getMainPanel().getImportFrame(), I18NManager.getMessage("frames.launch.logs.clear.message"), I18NManager.getMessage("frames.launch.logs.clear"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                if (answer == JOptionPane.YES_OPTION) {
                    new Thread("clear log") {

                        @Override
                        public void run() {
                            dataTable.setShowWait(false);
                            SelnolinApplication.getLogService().clearLogsByType(-module.getFilterNode().getId());
                            getModule().setListToUpdate(true);
                            getModule().updateListDatas();
                            dataTable.reloadData();
                        }
                    }.start();
                }

            }
        });

        // The details table starts sorted by ID ascending. It shows the session logs of the top
        // table's selected log, or an empty list when nothing is selected.
        detailsTable = new PagingTable<Log>(getDetailsColumns(), "ID", "ASC", new LogsDetailsCellRenderer(), 1000000000, "North", true) {
            @Override
            public void reloadData(final int reloadIndex, final int start, final int limit, final String order, final String direction) {
                if (ImportErrorsDataPanel.this.dataTable.getSelectedData() != null) {
                    Log log = ImportErrorsDataPanel.this.dataTable.getSelectedData();
                    final TotalList<Log> logs = SelnolinApplication.getLogService().getSessionLogs(log, order, direction, start, limit);
                    setData(logs);
                    super.reloadData(reloadIndex, start, limit, order, direction);
                } else {
                    final TotalList<Log> logs = new TotalList<Log>();
                    setData(logs);
                    super.reloadData(reloadIndex, start, limit, order, direction);
                }
            }

            @Override
            public void manageSorterChanged() {
                reloadData();
            }

            @Override
            public void dataDoubleClicked(Log data) {
                openMenuItem.doClick();
            }

            @Override
            public int getDefaultAutoResizeMode() {
                return JXTable.AUTO_RESIZE_OFF;
            }

        };

        detailsTable.setBorder(GuiUtils.createTitledBorder(I18NManager.getMessage("logs.columns.import.errors")));

        // The paging toolbar is hidden, so the user gets no page controls for the session entries.
        detailsTable.getPagingToolbar().setVisible(false);
        detailsTable.getTable().setAutoResizeMode(JXTable.AUTO_RESIZE_OFF);
        detailsTable.setUsePopup(true);
        detailsTable.setShowWait(false);
        detailsTable.setScrollToTop(false);
        detailsTable.hideWait();

        // An empty black panel takes the top of the layout.
        final JPanel datePanel = new JPanel(new BorderLayout(0, 0));
        datePanel.setBackground(Color.BLACK);

        add(datePanel, BorderLayout.NORTH);

        // A vertical split with the divider at 200 pixels. The 510 by 150 minimum sizes below
        // limit how far the divider can shrink either table.
        final JSplitPane centerPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        centerPanel.setDividerLocation(200);
        centerPanel.setOneTouchExpandable(false);
        add(centerPanel, BorderLayout.CENTER);

        dataTable.setMinimumSize(new Dimension(510, 150));
        detailsTable.setMinimumSize(new Dimension(510, 150));

        centerPanel.setTopComponent(dataTable);
        centerPanel.setBottomComponent(detailsTable);

        // A named timer fires immediately and then every 10000 ms on its own thread. It reloads
        // the module only after the application is initialised, while the game service reports
        // loading and the current navigation node is on this panel's tab.
        final Timer timer = new Timer("ImportErrorsDataPanel");
        timer.schedule(new TimerTask() {
                                           @Override
                                            public void run() {
                                                        if (SelnolinApplication.getApplicationService().isInited()) {
                                                                    GlobalNavigationNode node = MainPanel.getMainPanel().getCurrentGlobalNavigationNode();
                                                                    if ((SelnolinApplication.getGameService().isLoading()) && (node.getTab() == getTab()) && (getModuleInt() == getModuleInt())) {
                                                                                getModule().reloadData();
                                                        }
                                        }
                        }
        } , 0, 10000);

    }
    /**
     * On systems whose os.name contains "win" (lowercased with the English locale, so locale
     * casing rules cannot change the match), the file goes to rundll32's FileProtocolHandler.
     * Elsewhere Desktop.open is used. Exceptions reach the caller, which prints them.
     */
    private static void openFile(final File file) throws Exception {
        if (System.getProperty("os.name").toLowerCase(Locale.ENGLISH).indexOf("win") >= 0) {
            Runtime.getRuntime().exec(new String[] { "rundll32.exe", "url.dll,FileProtocolHandler", file.getAbsolutePath() });
        } else {
            Desktop.getDesktop().open(file);
        }

    }

    /**
     * Returns the import logs columns.
     *
     * @return the import logs columns.
     */
    private List<PagingColumn> getColumns() {
        // The second argument of each column is its sort name, and "DATE" matches defaultSortName,
        // so the import-date column is the initial sort. The last number is the width in pixels.
        // The final unnamed column has neither a name nor a sort name.
        final List<PagingColumn> columns = new ArrayList<PagingColumn>();
        columns.add(new PagingColumn(LogsCellRenderer.NAME_COLUMN_LOGS_IMPORT_DATE, "DATE", true, false, 150));
        columns.add(new PagingColumn(LogsCellRenderer.NAME_COLUMN_LOGS_ORIGIN, "ORIGIN", true, false, 120));
        columns.add(new PagingColumn(LogsCellRenderer.NAME_COLUMN_LOGS_SITE_ID, "SITE_ID", true, false, 32));
        columns.add(new PagingColumn(LogsCellRenderer.NAME_COLUMN_LOGS_SESSION_NAME, "SESSION_NAME", true, false, 210));
        columns.add(new PagingColumn(LogsCellRenderer.NAME_COLUMN_LOGS_SESSION_DATE, "SESSION_DATE", true, false, 150));
        columns.add(new PagingColumn(LogsCellRenderer.NAME_COLUMN_LOGS_IMPORT_STATE, "TYPE", true, false, 220));
        columns.add(new PagingColumn(LogsCellRenderer.NAME_COLUMN_LOGS_IMPORT_ERRORS, "count(ID)", true, false, 190));
        columns.add(new PagingColumn(LogsCellRenderer.NAME_COLUMN_LOGS_IMPORT_FILE, "PATH", true, true, 350));
        columns.add(new PagingColumn("", "", false, true));
        return columns;
    }

    /**
     * Returns the details log columns.
     *
     * @return the details log columns.
     */
    private List<PagingColumn> getDetailsColumns() {
        // The first details column is keyed "ID", matching the details table's initial sort. It
        // uses a constructor that takes a boolean instead of a width.
        final List<PagingColumn> columns = new ArrayList<PagingColumn>();
        columns.add(new PagingColumn(LogsCellRenderer.NAME_COLUMN_LOGS_IMPORT_DATE, "ID", true, false, false));
        columns.add(new PagingColumn(LogsCellRenderer.NAME_COLUMN_LOGS_IMPORT_ERROR, "SUB_TYPE", true, false, 250));
        columns.add(new PagingColumn(LogsCellRenderer.NAME_COLUMN_LOGS_IMPORT_INFOS, "MESSAGE", true, true, 350));
        columns.add(new PagingColumn("", "", false, true));
        return columns;
    }

    /**
     * Kept apart from the shared export chooser and created per panel, so import browsing does not
     * change the export chooser's folder.
     */
    private final XFileChooser importFileChooser = new XFileChooser();

    /**
     * Only a selected name ending in ".txt" clears all logs and loads the file. "errors.txt" is
     * loaded, "errors.csv" is skipped. The module is reloaded in both cases, and any exception is
     * shown in a details dialog.
     */
    public void loadFile() {
        importFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        if (importFileChooser.showDialog(SwingUtilities.getWindowAncestor(ImportErrorsDataPanel.this),
                                                       I18NManager.getMessage("logs.load.dialog.approve_button")) == JFileChooser.APPROVE_OPTION) {
                    try {
                        final String fileWithCase = importFileChooser.getSelectedFile().getCanonicalPath();
                        final File file = new File(fileWithCase);
                        // The chosen file name is written through the error logger.
                        SelnolinUtils.error("folderPathWithCase=" + file.getName());
                        if (file.getName().endsWith(".txt")) {
                            SelnolinApplication.getLogService().clearLogs();
                            SelnolinApplication.getLogService().loadFile(file);
                        }
                        getModule().reloadData();
                    } catch (Exception e) {
                        SelnolinApplication.getGuiService().showDetailsDialog(SwingUtilities.getWindowAncestor(ImportErrorsDataPanel.this), null, null, e);
                    }
        }
    }

    /** {@inheritDoc} */
    @Override
    public JComponent getActionsPanel() {
        // Holds the open file and open folder buttons, whose enabled state follows the top table's
        // selection.
        JPanel actionsPanel = new JPanel(new HorizontalLayout());
        actionsPanel.setOpaque(false);
        actionsPanel.add(openButton);
        actionsPanel.add(openFolderButton);
        return actionsPanel;
    }

    /** {@inheritDoc} */
    @Override
    public JComponent getOptionsPanel() {
        // A vertical separator followed by the clear and export buttons.
        JPanel optionsPanel = new JPanel(new HorizontalLayout(0));
        optionsPanel.setOpaque(false);
        JSeparator separator = new JSeparator(JSeparator.VERTICAL);
        optionsPanel.add(separator);
        optionsPanel.add(clearLogsButton);
        optionsPanel.add(saveLogsButton);
        return optionsPanel;
    }
}
