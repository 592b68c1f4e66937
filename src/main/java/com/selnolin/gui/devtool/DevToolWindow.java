/*
 * Builds an always-on-top developer frame with two tabs: a paged table of the native windows the
 * window manager reports, and a WinamaxTrackerPanel. The reload button, the filter field, the
 * three checkboxes and a sort change all lead to doReloadWindows. Its background thread makes the
 * table call reloadData, which rebuilds wnds through getSimpleWnds and updates the count label.
 * The wnds field is the shared state: export and send-to-support both turn it into text through
 * getWindowsText, so they reflect the last reload. Sort column and direction are stored as
 * parameters and read back by getSimpleWnds each time it sorts.
 */
package com.selnolin.gui.devtool;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.component.common.JHandActionButton;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.JHandCheckBox;
import com.selnolin.gui.component.common.PagingColumn;
import com.selnolin.gui.component.common.PagingTable;
import com.selnolin.gui.component.common.WrapLayout;
import com.selnolin.gui.component.common.XTabbedPane;
import com.selnolin.gui.devtool.windows.SimpleWnd;
import com.selnolin.gui.devtool.windows.SimpleWndComparator;
import com.selnolin.gui.devtool.windows.WindowsCellRenderer;
import com.selnolin.gui.export.ExportChooser;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.gui.hud.common.HUD;
import com.selnolin.x3.gui.monitoring.common.INativeWindow;
import com.selnolin.x3.gui.monitoring.winamax.WinamaxParams;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.parameter.ParameterService;
import com.selnolin.x3.server.utils.MultipartUtility;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Implementing GlobalVariables is what makes parametersIcon, used unqualified in the constructor,
 * reachable here.
 */
public class DevToolWindow extends JFrame implements GlobalVariables {

    String logsFilterText = "";
    final JLabel fileLabel = new JLabel("", SwingConstants.CENTER);
    /**
     * Assigned once in the constructor as an anonymous PagingTable whose reloadData override
     * builds its rows locally through getSimpleWnds.
     */
    private final PagingTable<SimpleWnd> dataTable;
    /**
     * Shows the row count after each reload, singular for 0 or 1 and plural above that, e.g. "3
     * windows" but "1 window".
     */
    private final JLabel countLabel = new JLabel("", SwingConstants.CENTER);
    private final JHandButton windowsReloadButton = new JHandButton(I18NManager.getMessage("general.buttons.refresh"));
    private final JHandButton printButton = new JHandButton(I18NManager.getMessage("Print to logs"));

    private final JTextField windowsFilterTextField = new JTextField();

    /**
     * Off by default, so windows whose title is blank after trimming are left out of the list.
     */
    private final JHandCheckBox emptyWindowsCheckbox = new JHandCheckBox("Empty titles", false);
    /**
     * Both HUD checkboxes start selected, so by default every window passes the HUD filter in
     * getSimpleWnds.
     */
    private final JHandCheckBox withHUDWindowsCheckbox = new JHandCheckBox("With HUD", true);
    private final JHandCheckBox withoutHUDWindowsCheckbox = new JHandCheckBox("Without HUD", true);

    private final JHandButton exportButton = new JHandButton(I18NManager.getMessage("x2.text_export"));

    /** Actions toolbar */
    protected final JPanel actionsToolbar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
    /** Button send logs to support */
    private final JHandActionButton sendToSupportButton = new JHandActionButton(I18NManager.getMessage("support.send_logs.button"));
    /** Cancel button */
    protected JHandButton cancelButton = new JHandButton(I18NManager.getMessage("general.buttons.cancel"));

    /** Filter text */
    String windowsFilterText = "";
    /**
     * Rows from the last reload, replaced as a whole by reloadData each time; getWindowsText reads
     * it for export and for the support upload.
     */
    TotalList<SimpleWnd> wnds = new TotalList<>();
    /**
     * Constructor
     */
    public DevToolWindow() {
        super("SELNOLIN:DevTool");
        setSize(800, 600);
        setMinimumSize(new Dimension(500, 400));
        setIconImage(parametersIcon.getImage());

        setAlwaysOnTop(true);

        JPanel windowsPanel = new JPanel(new BorderLayout(0, 5));

        JPanel windowsToolbar = new JPanel(new WrapLayout(0));

        windowsPanel.add(windowsToolbar, BorderLayout.NORTH);

        windowsReloadButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                doReloadWindows();
            }
        });

        windowsToolbar.add(windowsReloadButton);

        printButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                // Hands off to the window manager's own printing of real windows; the table and
                // wnds are not touched.
                SelnolinApplication.getNativeWindowManager().printRealWindows();
            }
        });

        windowsToolbar.add(printButton);
        windowsToolbar.add(new JLabel(" Filter : "));

        windowsFilterTextField.setPreferredSize(new Dimension(200, 20));

        // Every edit fires one of these callbacks, and each compares the text with
        // windowsFilterText, so a reload runs only when the text differs from the last one acted
        // on; a changedUpdate on unchanged text does nothing.
        windowsFilterTextField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) {
                if (!windowsFilterTextField.getText().equals(windowsFilterText)) {
                    windowsFilterText = windowsFilterTextField.getText();
                    SelnolinUtils.info("changedUpdate");
                    doReloadWindows();
                }
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                if (!windowsFilterTextField.getText().equals(windowsFilterText)) {
                    windowsFilterText = windowsFilterTextField.getText();
                    SelnolinUtils.info("removeUpdate");
                    doReloadWindows();
                }
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                if (!windowsFilterTextField.getText().equals(windowsFilterText)) {
                    windowsFilterText = windowsFilterTextField.getText();
                    SelnolinUtils.info("insertUpdate");
                    doReloadWindows();
                }
            }
        });

        windowsToolbar.add(windowsFilterTextField);

        // One listener is shared by the three checkboxes: getSimpleWnds reads their states
        // directly, so any toggle only needs a full reload.
        ActionListener optionsListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                SelnolinUtils.info("changelistener, doReloadWindows");
                doReloadWindows();
            }
        };

        emptyWindowsCheckbox.addActionListener(optionsListener);
        windowsToolbar.add(emptyWindowsCheckbox);
        withHUDWindowsCheckbox.addActionListener(optionsListener);
        windowsToolbar.add(withHUDWindowsCheckbox);
        withoutHUDWindowsCheckbox.addActionListener(optionsListener);
        windowsToolbar.add(withoutHUDWindowsCheckbox);

        exportButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                exportWindows();
            }
        });
        windowsToolbar.add(exportButton);

        WindowsCellRenderer renderer = new WindowsCellRenderer();
        // The anonymous subclass turns PagingTable into a view over a list built here: reloadData
        // fetches every window itself, then lets the base class page and display it.
        dataTable = new PagingTable<SimpleWnd>(getColumns(), "windows.columns.title", "ASC", renderer, 10_000_000, BorderLayout.NORTH, true) {

            @Override
            protected LayoutManager getInitLayout() {
                return new BorderLayout(0, 7);
            }

            @Override
            public void reloadData(int reloadIndex, int start, int limit, final String order, final String direction) {
                // Runs on the thread started by doReloadWindows, so native windows are listed away
                // from the event thread; the outer field is set before setData and
                // super.reloadData use the list.
                DevToolWindow.this.wnds = DevToolWindow.this.getSimpleWnds();
                setData(DevToolWindow.this.wnds);
                super.reloadData(reloadIndex, start, limit, order, direction);

                if (DevToolWindow.this.wnds.size() > 1) {
                    DevToolWindow.this.countLabel.setText(DevToolWindow.this.wnds.size() + " windows");
                } else {
                    DevToolWindow.this.countLabel.setText(DevToolWindow.this.wnds.size() + " window");
                }

                // Clears the selection, so rows chosen in the previous list do not stay selected
                // after the list is rebuilt.
                getSelectedDatas().clear();
                hideWait();
            }

            @Override
            public void dataSelectionChanged(SimpleWnd data) {
                setSelectedData(data);
            }

            @Override
            public void multipleDataSelectionChanged(List<SimpleWnd> datas) {
                setSelectedDatas(datas);
            }

            @Override
            public void manageSorterChanged() {
                // A reload index of 0 or 1 reloads directly; higher ones go through
                // viewConfigurationChanged, which first persists the sort.
                if (getReloadIndex() <= 1) {
                    reloadData();
                } else {
                    viewConfigurationChanged();
                }
            }

            @Override
            public void viewConfigurationChanged() {
                SelnolinUtils.error("viewConfigurationChanged");
                // The sort must be stored before reloading, because getSimpleWnds reads column and
                // direction back from the parameters service, not from the table.
                DevToolWindow.this.setSelectedSortName(getSortedColumn().getSortName());
                DevToolWindow.this.setSelectedSortDirection(getSortedColumn().getSortDirection());
                DevToolWindow.this.doReloadWindows();
            }

            @Override
            public void popupMenuShowing(JPopupMenu popupMenu) {
                // Emptying the menu each time it opens leaves the table with no context actions.
                popupMenu.removeAll();
            }

            @Override
            public int getDefaultAutoResizeMode() {
                return JTable.AUTO_RESIZE_LAST_COLUMN;
            }

            @Override
            protected String getCompactViewKey() {
                return "windows.compact";
            }

            @Override
            public boolean isCompactViewEnabled() {
                // Compact view is off, and both row heights are 22, so either mode gives the same
                // row size.
                return false;
            }

            @Override
            protected int getCompactedRowHeight() {
                return 22;
            }

            @Override
            protected int getNotCompactedRowHeight() {
                return 22;
            }

        };

        dataTable.setShowWait(false);
        windowsPanel.add(dataTable, BorderLayout.CENTER);

        windowsPanel.add(countLabel, BorderLayout.SOUTH);
        dataTable.hideWait();

        // The tabbed pane comes from the GUI service; its component fills the frame centre and the
        // actions toolbar sits at the bottom.
        XTabbedPane tabs = SelnolinApplication.getGuiService().createTabbedPane();
        add(tabs.getComponent(), BorderLayout.CENTER);
        tabs.addTab("Windows", windowsPanel);
        tabs.addTab("Winamax", new WinamaxTrackerPanel());

        // Send to support
        sendToSupportButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Asks first and sends only on YES. Any exception from sendSupportFiles is printed
                // and reported in an error dialog rather than leaving the handler. The upload runs
                // on the event thread, so the dialog waits for the server's reply.
                final int answer
                        = JOptionPane.showConfirmDialog(DevToolWindow.this, I18NManager
                                .getMessage("support.send_logs.message"), I18NManager
                                .getMessage("support.send_logs.button"), JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE);
                if (answer == JOptionPane.YES_OPTION) {
                    try {
                        sendSupportFiles();
                        // Confirm success
                        JOptionPane.showMessageDialog(DevToolWindow.this, I18NManager.getMessage("support.send_logs.success"), I18NManager
                                .getMessage("support.send_logs.button"), JOptionPane.INFORMATION_MESSAGE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Error occurred
                        JOptionPane.showMessageDialog(DevToolWindow.this, I18NManager
                                .getMessage("support.send_logs.error"), I18NManager
                                .getMessage("support.send_logs.button"), JOptionPane.ERROR_MESSAGE);
                    }
                }
            }

        });

        // Cancel
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Only hides the frame; it stays alive, and showing it again triggers a new reload
                // through setVisible.
                setVisible(false);
            }
        });

        // Actions toolbar
        actionsToolbar.add(sendToSupportButton);
        actionsToolbar.add(cancelButton);
        add(actionsToolbar, BorderLayout.SOUTH);

    }

    @Override
    public void setVisible(boolean visible) {
        // Each time the frame is shown it reloads the list; hiding it stops nothing.
        super.setVisible(visible);
        if (visible) {
            doReloadWindows();
        }
    }

    /**
     * Fallbacks used when the "windows.sort" or "windows.direction" parameters are not set yet;
     * the default name equals the first column's label.
     */
    protected String defaultSortName = "Window title";
    protected String defaultSortDirection = "ASC";
    /**
     * Retrieve table selected sort column
     *
     * @return String selected sort column
     */
    public String getSelectedSortName() {
        // Read on every sort in getSimpleWnds, so a value written by setSelectedSortName applies
        // from the next reload.
        return SelnolinApplication.getParametersService().getPropertyString("windows.sort", defaultSortName);
    }

    /**
     * Update table selected sort column
     *
     * @param sortName Selected sort column
     */
    public void setSelectedSortName(String sortName) {
        SelnolinApplication.getParametersService().updateProperty("windows.sort", sortName);
    }

    /**
     * Retrieve table selected sort direction
     *
     * @return String selected sort direction
     */
    public String getSelectedSortDirection() {
        return SelnolinApplication.getParametersService().getPropertyString("windows.direction", defaultSortDirection);
    }

    /**
     * Update table selected sort direction
     *
     * @param sortDirection Selected sort direction
     */
    public void setSelectedSortDirection(String sortDirection) {
        SelnolinApplication.getParametersService().updateProperty("windows.direction", sortDirection);
    }

    /**
     * Count of reload calls; volatile so each reload thread reads the latest value when it
     * compares its own number against it.
     */
    private volatile int reloadRequests = 0;
    /**
     * Guards reloadData so only one reload thread at a time rebuilds the table.
     */
    private final Object reloadLock = new Object();

    /**
     * Each call starts its own thread named after this class, so listing native windows never
     * blocks the caller. The reloads run one at a time, and one that a newer call has
     * overtaken is skipped, so the last rows shown are the newest.
     */
    public void doReloadWindows() {
        System.err.println("reloading windows");
        // Example: three quick calls get numbers 1, 2 and 3; if the first two threads reach the
        // lock after the third call, they see 3 and do nothing, and only thread 3 reloads.
        final int request = ++reloadRequests;
        new Thread(getClass().getName()) {
            @Override
            public void run() {
                synchronized (reloadLock) {
                    if (request == reloadRequests) {
                        dataTable.reloadData();
                    }
                }
            }
        }.start();
    }

    /**
     * Lists all native windows, keeps those passing the title and text filters, marks those
     * matching an active HUD, applies the two HUD checkboxes, then sorts by the stored sort
     * settings.
     */
    private TotalList<SimpleWnd> getSimpleWnds() {
        List<HUD> huds = HUD.getActiveHUDs();
        // Reads the field itself, not windowsFilterText; matching is case-insensitive on title or
        // class, e.g. "hold" matches the title "Texas HOLDem".
        String filterText = windowsFilterTextField.getText().trim();
        TotalList<SimpleWnd> wnds = new TotalList<>();
        List<INativeWindow> list = SelnolinApplication.getNativeWindowManager().getAllWindows();
        for (INativeWindow wnd : list) {
            try {
                String title = wnd.getWindowText();
                String className = wnd.getWindowClassName();
                // Windows titled exactly "Default IME" are always dropped; blank titles pass only
                // with the empty-titles box checked; an empty filter accepts every other window.
                if (!title.equals("Default IME") && (!title.trim().isEmpty() || emptyWindowsCheckbox.isSelected()) && (filterText.length() == 0
                                || title.toUpperCase().contains(filterText.toUpperCase()) || className.toUpperCase().contains(filterText.toUpperCase()))) {
                    SimpleWnd swnd = new SimpleWnd(wnd);
                    for (HUD hud : huds) {
                        // A window counts as a HUD's window only when thread id, title, class name
                        // and extended style all equal those of the HUD's monitored window; the
                        // first matching HUD wins.
                        if (hud.getMonitored().getWindow().getThreadId() == wnd.getThreadId()) {
                            // same title, class and extended style as the monitored window
                            if (hud.getMonitored().getWindow().getWindowText().equals(wnd.getWindowText()) && hud.getMonitored().getWindow().getWindowClassName().equals(wnd.getWindowClassName())
                                    && hud.getMonitored().getWindow().getWindowExStyle() == wnd.getWindowExStyle()) {
                                swnd.setHud(true);
                                // Visible means the HUD is neither hiding for now nor hidden for
                                // good.
                                swnd.setVisible(!hud.isHiding() && !hud.isForeverHidden());
                                swnd.setGameName(hud.getGame().getName());
                                swnd.setTable(hud.getGame().getTable());
                                break;
                            }
                        }
                    }
                    // With both boxes checked every window passes; with one checked only that kind
                    // passes, e.g. only "With HUD" keeps HUD windows; with neither checked nothing
                    // is added.
                    boolean hudFilterOK = false;
                    if (withHUDWindowsCheckbox.isSelected() && swnd.isHud()) {
                        hudFilterOK = true;
                    } else if (withoutHUDWindowsCheckbox.isSelected() && !swnd.isHud()) {
                        hudFilterOK = true;
                    } else if (withoutHUDWindowsCheckbox.isSelected() && withHUDWindowsCheckbox.isSelected()) {
                        hudFilterOK = true;
                    }
                    if (hudFilterOK) {
                        wnds.add(swnd);
                    }
                }
            } catch (Exception e) {
                // A failure on one window is logged and that window skipped, so the rest of the
                // list is still built.
                SelnolinUtils.error(e.getMessage(), e);
            }
        }
        // Sort settings are read from the parameters service on each call, so the last stored
        // column and direction apply.
        Collections.sort(wnds, new SimpleWndComparator(getSelectedSortName(), getSelectedSortDirection()));
        return wnds;
    }

    /**
     * Seven data columns followed by an empty-titled column; being last, that column is the one
     * AUTO_RESIZE_LAST_COLUMN adjusts.
     */
    private List<PagingColumn> getColumns() {
        List<PagingColumn> columns = new ArrayList<>();
        columns.add(new PagingColumn("Window title", "Window title", true, true, 250));
        columns.add(new PagingColumn("Window class", "Window class", true, true, 100));
        columns.add(new PagingColumn("Window position", "Window position", true, true, 100));
        columns.add(new PagingColumn("HUD", "HUD", true, false, 50));
        columns.add(new PagingColumn("Visible", "Visible", true, false, 50));
        columns.add(new PagingColumn("Session", "Session", true, true, 100));
        columns.add(new PagingColumn("Table", "Table", true, false, 50));

        columns.add(new PagingColumn("", "", false, true, true, 1));

        return columns;
    }

    private void exportWindows() {
        // Runs on its own thread, which builds the text from the current wnds and opens the
        // chooser's save dialog.
        new Thread(getClass().getName()) {
            @Override
            public void run() {
                ExportChooser chooser = SelnolinWindow.getWindow().getExportChooser(DevToolWindow.this, ExportChooser.EXPORT_DEVTOOL);
                StringBuffer strOutput = getWindowsText();
                chooser.setText(strOutput);
                chooser.showSaveDialog(DevToolWindow.this);
            }
        }.start();
    }

    /**
     * Semicolon-separated text: a header line, then one line per row in wnds, e.g.
     * "<title>;<class>;<room type name>;true;false", each ended by the platform line separator.
     */
    private StringBuffer getWindowsText() {
        StringBuffer strOutput = new StringBuffer();
        strOutput.append("TITLE;CLASS;ROOMTYPE;HUD;VISIBLE");
        strOutput.append(System.lineSeparator());
        for (SimpleWnd wnd : wnds) {
            strOutput.append(wnd.getWindowText() + ";" + wnd.getWindowClassName() + ";" + wnd.getRoomType().name() + ";" + wnd.isHud() + ";" + wnd.isVisible());
            strOutput.append(System.lineSeparator());
        }
        return strOutput;
    }

    /**
     * Serialises a fresh WinamaxParams snapshot to JSON with Jackson; if serialisation fails, the
     * text is "Error : " plus the message, so the caller still gets a part to send.
     */
    private StringBuffer getWinamaxText() {
        WinamaxParams params = WinamaxParams.getWinamaxParams(SelnolinApplication.getWinamaxMonitoringService().getClientInfos());
        StringBuffer strOutput = new StringBuffer();
        ObjectMapper mapper = new ObjectMapper();
        try {
            strOutput.append(mapper.writeValueAsString(params));
        } catch (Exception exc) {
            strOutput.append("Error : " + exc.getMessage());
        }
        return strOutput;
    }
    /**
     * Send file to support
     *
     * @throws Exception
     */
    private void sendSupportFiles() throws Exception {
        // The server address comes from the "server.support" parameter, with a built-in default
        // when it is missing; form fields are encoded as UTF-8.
        MultipartUtility multipart = new MultipartUtility(ParameterService.getParamsPropertiesString("server.support", "https://www.app.example/social/support.php"), "UTF-8");
        // Identifies the sender by the stored login pseudo and the application's user id, sent as
        // text.
        multipart.addFormField("pseudo", SelnolinApplication.getParametersService().getPropertyString("login_pseudo"));
        multipart.addFormField("id", SelnolinApplication.getApplicationService().getUserId() + "");

        // logs
        multipart.addFilePart("logs", new File(SelnolinUtils.getInstallFolder(), "selnolin.log"));

        // windows
        StringBuffer strOutput = getWindowsText();
        // Built from wnds, so it holds the rows of the last reload, not a fresh scan.
        multipart.addTextFilePart("windows", "windows.csv", strOutput.toString());

        // winamax
        strOutput = getWinamaxText();
        multipart.addTextFilePart("winamax", "winamax.csv", strOutput.toString());

        // finish sends the request and returns the server's reply, which is only printed to
        // standard output; failures surface as exceptions to the caller.
        String response = multipart.finish();

        System.out.println("Server response: " + response);
    }
}
