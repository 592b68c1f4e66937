package com.selnolin.gui.database;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.common.ColorVariables;
import com.selnolin.gui.component.common.JHandApplyButton;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.XDialog;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.component.common.XScrollPane;
import com.selnolin.gui.component.common.SelnolinHeader;
import com.selnolin.gui.exit.ClosingDialog;
import com.selnolin.gui.launch.Relauncher;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.data.DatabaseNames;
import com.selnolin.x3.server.parameter.ParameterService;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableRowSorter;
import javax.swing.text.View;

/**
 * Central place to manage the databases: list, switch (restart), keep and
 * create.
 * <p>
 * A switch is only taken into account at the next launch: the software is
 * left and re-launched when that is supported.
 * </p>
 */
public class DatabasesDialog extends XDialog implements GlobalVariables {

  private static final int COLUMN_NAME = 0;
  private static final int COLUMN_SIZE = 1;
  private static final int COLUMN_DATE = 2;
  private static final int COLUMN_STATE = 3;

  private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");

  private final JHandButton newButton = new JHandButton(I18NManager.getMessage("databases.buttons.new"));
  private final JHandApplyButton switchButton = new JHandApplyButton(I18NManager.getMessage("general.buttons.change"));
  private final JHandButton closeButton = new JHandButton(I18NManager.getMessage("general.buttons.close"));
  private final JLabel noticeLabel = new JLabel();

  private final DatabasesTableModel model = new DatabasesTableModel();
  private final JTable table = new JTable(model);

  private final String activeName;
  private final File dataFolder;
  private final boolean nameResolved;

  private List<DatabaseNames.DatabaseFolder> rows = new ArrayList<DatabaseNames.DatabaseFolder>();
  /** The name the application will use at the next launch. */
  private String nextName = "selnolin_v2";

  public DatabasesDialog(final Window parent) {
    super(parent);
    // The active base is fixed for the life of the dialog; a switch takes effect only at the next
    // launch.
    this.activeName = SelnolinApplication.getDataRepository().getDatabaseFolder().getName();
    this.dataFolder = SelnolinApplication.getDataRepository().getDataFolder();
    // Read once per dialog and not refreshed by reload. "New", switching and the outdated-envelope
    // notice all depend on it.
    this.nameResolved = ParameterService.isDatabaseNameResolved();
    setModal(true);
    setTitle(I18NManager.getMessage("databases.title"));

    final SelnolinHeader header = new SelnolinHeader(I18NManager.getMessage("databases.title"), I18NManager.getMessage("databases.description"), XImageIcon.getIcon(new String("/images/parameters/parameters-64x64.png")));
    add(header, BorderLayout.NORTH);

    final JPanel centerPanel = new JPanel(new BorderLayout(0, 8));
    centerPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

    table.getTableHeader().setReorderingAllowed(false);
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.setFillsViewportHeight(true);
    table.setRowHeight(22);
    table.setDefaultRenderer(Object.class, new DatabaseCellRenderer());
    table.getColumnModel().getColumn(COLUMN_SIZE).setMinWidth(90);
    table.getColumnModel().getColumn(COLUMN_SIZE).setMaxWidth(90);
    table.getColumnModel().getColumn(COLUMN_DATE).setMinWidth(125);
    table.getColumnModel().getColumn(COLUMN_DATE).setMaxWidth(125);
    table.getColumnModel().getColumn(COLUMN_STATE).setMinWidth(200);
    table.getColumnModel().getColumn(COLUMN_STATE).setMaxWidth(200);
    table.setRowSorter(new DatabasesSorter());
    table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      @Override
      public void valueChanged(final ListSelectionEvent e) {
        updateButtons();
      }
    });
    centerPanel.add(new XScrollPane(table), BorderLayout.CENTER);

    // Notice bar (fallback, outdated envelope): empty and hidden otherwise
    this.noticeLabel.setForeground(GlobalVariables.orangeColor);
    this.noticeLabel.setVisible(false);
    centerPanel.add(this.noticeLabel, BorderLayout.SOUTH);

    add(centerPanel, BorderLayout.CENTER);

    final JPanel globalToolbar = new JPanel(new BorderLayout(0, 0));
    globalToolbar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
    globalToolbar.setBackground(GlobalVariables.toolbarColor);

    final JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
    toolbar.setOpaque(false);

    this.newButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent evt) {
        onNew();
      }
    });
    toolbar.add(this.newButton);

    this.switchButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent evt) {
        onSwitch();
      }
    });
    toolbar.add(this.switchButton);

    this.closeButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent evt) {
        close();
      }
    });
    toolbar.add(this.closeButton);

    globalToolbar.add(toolbar, BorderLayout.EAST);
    add(globalToolbar, BorderLayout.SOUTH);

    reload(this.activeName);
    // The preferred size is set before pack so the dialog opens at 685 by 420.
    setPreferredSize(new Dimension(685, 420));
    pack();
  }

  @Override
  protected void close() {
    dispose();
  }

  /**
   * Reloads the list and selects the given base.
   *
   * @param selectName name of the base to select, <code>null</code> to keep
   * the active one selected
   */
  void reload(final String selectName) {
    // rows and nextName are both refreshed before fireTableDataChanged. The renderer and the state
    // sorting read nextName through isNext and isFallback.
    this.rows = DatabaseNames.list(this.dataFolder, this.activeName);
    // Name configured for the next launch, read again on each reload
    String configured = ParameterService.getParamsPropertiesString("database.name", null);
    // A missing or empty "database.name" counts as the default name.
    this.nextName = configured != null && !configured.isEmpty() ? configured : "selnolin_v2";
    this.model.fireTableDataChanged();
    // indexOf(null) returns -1 because equalsIgnoreCase(null) is false. A null or unknown name
    // therefore selects the active base, and nothing is selected when that is absent too.
    int index = indexOf(selectName);
    if (index < 0) {
      index = indexOf(this.activeName);
    }
    if (index >= 0) {
      // rows is in model order while the sorter may reorder the view, so the model index is
      // converted before selecting and scrolling.
      index = this.table.convertRowIndexToView(index);
      this.table.setRowSelectionInterval(index, index);
      this.table.scrollRectToVisible(this.table.getCellRect(index, 0, true));
    }
    String notice = null;
    if (!this.nameResolved) {
      notice = I18NManager.getMessage("databases.envelope_outdated");
    } else if (isFallback()) {
      notice = getFallbackNotice();
    }
    // The label is always rewrapped, with "" when there is no notice, because setWrappedText needs
    // a non-null text.
    setWrappedText(this.noticeLabel, notice == null ? "" : notice, 500);
    this.noticeLabel.setVisible(notice != null);
    // "New" is only available when the database name is resolved
    this.newButton.setEnabled(this.nameResolved);
    updateButtons();
  }

  private int indexOf(final String name) {
    for (int i = 0; i < this.rows.size(); i++) {
      if (this.rows.get(i).getName().equalsIgnoreCase(name)) {
        return i;
      }
    }
    return -1;
  }

  private DatabaseNames.DatabaseFolder getSelected() {
    int index = this.table.getSelectedRow();
    // The view row is mapped back to the model. The bound check returns null instead of failing
    // when the selection does not match the current rows.
    index = index >= 0 ? this.table.convertRowIndexToModel(index) : -1;
    return index >= 0 && index < this.rows.size() ? this.rows.get(index) : null;
  }

  private void updateButtons() {
    final DatabaseNames.DatabaseFolder base = getSelected();
    this.switchButton.setEnabled(canChoose(base));
  }

  /**
   * @return <code>true</code> when the configured base fell back to another one
   * at startup
   */
  private boolean isFallback() {
    // Ignored once "database.name" no longer names the base that fell back
    final String fallbackFrom = ParameterService.getDatabaseFallbackFrom();
    // This is an exact, case-sensitive comparison, unlike the equalsIgnoreCase matching of base
    // names elsewhere.
    return fallbackFrom != null && fallbackFrom.equals(this.nextName);
  }

  private String getFallbackNotice() {
    return I18NManager.getMessage("databases.notice.fallback").replace("[NAME]", ParameterService.getDatabaseFallbackFrom()).replace("[ACTIVE]", this.activeName).replace("[CHANGE]", this.switchButton.getText());
  }

  /**
   * The base the application will use at the next launch, when the envelope can
   * be trusted.
   */
  private boolean isNext(final DatabaseNames.DatabaseFolder base) {
    // The next base is never the active one, and it is shown only when the configured name passes
    // checkName as USABLE and matches ignoring case.
    return this.nameResolved && !base.isActive() && DatabaseNames.checkName(this.nextName) == DatabaseNames.State.USABLE && base.getName().equalsIgnoreCase(this.nextName);
  }

  /**
   * Can a base be chosen to be used at the next launch?
   */
  private boolean canChoose(final DatabaseNames.DatabaseFolder base) {
    if (base == null || !this.nameResolved) {
      return false;
    }
    if (base.isActive()) {
      // The active non-persisted base becomes a choice if another one was
      // supposed to be used
      return base.getState() == DatabaseNames.State.USABLE && !this.activeName.equals(this.nextName);
    }
    return base.isSwitchable();
  }

  /**
   * Switches the selected base.
   * <ul>
   * <li>active base: nothing to restart, keep it for the next launch offered</li>
   * <li>other base: the software is restarted with the chosen base.</li>
   * </ul>
   */
  private void onSwitch() {
    final DatabaseNames.DatabaseFolder base = getSelected();
    // Checked again here, so the action does nothing for a selection that cannot be chosen,
    // whatever the button state.
    if (!canChoose(base)) {
      return;
    }
    if (base.isActive()) {
      keepActive();
      return;
    }
    // The leaving checks come before the confirmation here, while onNew asks first and checks
    // afterwards.
    if (!canLeave()) {
      return;
    }
    int answer = JOptionPane.showConfirmDialog(this, wrap(I18NManager.getMessage(Relauncher.isSupported() ? "databases.switch.confirm.restart" : "databases.switch.confirm").replace("[BASE]", base.getName()).replace("[ACTIVE]", this.activeName)), I18NManager.getMessage("databases.switch.title"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
    if (answer == JOptionPane.YES_OPTION) {
      switchTo(base.getName());
    }
  }

  /**
   * The active base cannot be "switched": it is only written in order to use it
   * at the next launch.
   */
  private void keepActive() {
    int answer = JOptionPane.showConfirmDialog(this, wrap(I18NManager.getMessage("databases.switch.keep.confirm").replace("[BASE]", this.nextName).replace("[ACTIVE]", this.activeName)), I18NManager.getMessage("databases.switch.title"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    if (answer != JOptionPane.YES_OPTION) {
      return;
    }
    // The list is reloaded on both success and failure, so the state column and the notice follow
    // what the file now holds.
    if (ParameterService.writeDatabaseSwitch(this.activeName)) {
      SelnolinUtils.info("v2-1554 database: " + this.activeName + " kept for the next launch instead of " + this.nextName);
    } else {
      JOptionPane.showMessageDialog(this, I18NManager.getMessage("databases.switch.keep.write_error").replace("[FILE]", getParamsFile()).replace("[BASE]", this.nextName), getTitle(), JOptionPane.ERROR_MESSAGE);
    }
    reload(this.activeName);
  }

  /**
   * Can the software be left?
   */
  private boolean canLeave() {
    if (SelnolinApplication.getGameService().isLoading()) {
      JOptionPane.showMessageDialog(this, I18NManager.getMessage("databases.import_running"), getTitle(), JOptionPane.INFORMATION_MESSAGE);
      return false;
    }
    return !MainPanel.getReplayer().isVisible() || MainPanel.getReplayer().confirmNotes();
  }

  /**
   * Leaves the software and restarts it with the chosen base.
   */
  private void switchTo(final String name) {
    // Captured before any write to be able to put everything back when the
    // user cancels the shutdown
    final String oldName = ParameterService.getParamsPropertiesString("database.name", null);
    final String oldPrevious = ParameterService.getParamsPropertiesString("database.previous", null);
    // Verified write: if the file cannot be updated the switch is aborted
    if (!ParameterService.writeDatabaseSwitch(name)) {
      showWriteError();
      // The chosen base stays selected after the failed write so the user can retry.
      reload(name);
      return;
    }
    SelnolinUtils.info("v2-1554 database switch: " + this.activeName + " -> " + name + " at the next launch");
    // The dialog is disposed first and the exit is queued on the event thread, so the closing flow
    // starts once this modal dialog is gone.
    dispose();
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        // Same flow as closing the window, with a restart requested
        SelnolinWindow.getWindow().restartSoftware = true;
        SelnolinWindow.getWindow().exit(true);
        // If the user cancels the shutdown, the application keeps running on
        // the current base, so the "database.name" written above must be
        // restored
        restoreIfQuitCancelled(ClosingDialog.getClosingThread(), DatabasesDialog.this.activeName, name, oldName, oldPrevious);
      }
    });
  }

  /**
   * Runs in background: once the shutdown attempt is over, if the application
   * is still running, nothing changes and the selected base must not be used
   * at the next launch.
   */
  private static void restoreIfQuitCancelled(final Thread closingThread, final String activeName, final String name, final String oldName, final String oldPrevious) {
    Thread thread = new Thread("DatabaseSwitchCancel") {
      @Override
      public void run() {
        try {
          if (closingThread != null) {
            closingThread.join();
          }
        } catch (InterruptedException e) {
          SelnolinUtils.error(e.getMessage(), e);
          return;
        }
        final boolean restored = restoreSwitch(activeName, oldName, oldPrevious);
        SelnolinUtils.info("v2-1554 database switch to " + name + " cancelled, keys restored: " + restored);
        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run() {
            String message = I18NManager.getMessage(restored ? "databases.switch.cancelled" : "databases.switch.cancelled.write_error");
            message = message.replace("[ACTIVE]", activeName).replace("[BASE]", name).replace("[FILE]", getParamsFile()).replace("[WINDOW]", I18NManager.getMessage("window.menu.databases")).replace("[CHANGE]", I18NManager.getMessage("general.buttons.change"));
            JOptionPane.showMessageDialog(SelnolinWindow.getWindow(), wrap(message), I18NManager.getMessage("databases.switch.title"), restored ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE);
          }
        });
      }
    };
    // Daemon, so this waiting thread never keeps the JVM alive. The keys are restored only if the
    // process is still running after the closing thread ends.
    thread.setDaemon(true);
    thread.start();
  }

  /**
   * Puts the switch keys back on their captured state, or on the active name
   * when they were not set.
   *
   * @return <code>true</code> when the file holds the captured values again
   */
  static boolean restoreSwitch(String activeName, String oldName, String oldPrevious) {
    Map<String, String> values = new HashMap<String, String>();
    // An absent key is restored as the active name, so after a cancel the next launch uses the
    // base that is running now.
    values.put("database.name", oldName != null ? oldName : activeName);
    values.put("database.previous", oldPrevious != null ? oldPrevious : activeName);
    // Only "database.name" is read back for the check, with an exact comparison;
    // "database.previous" is trusted to the update result.
    return ParameterService.updateParamsProperties(values) && values.get("database.name").equals(ParameterService.getParamsPropertiesString("database.name", null));
  }

  private void showWriteError() {
    JOptionPane.showMessageDialog(this, I18NManager.getMessage("databases.switch.write_error").replace("[FILE]", getParamsFile()).replace("[ACTIVE]", this.activeName), getTitle(), JOptionPane.ERROR_MESSAGE);
  }

  private static String getParamsFile() {
    return new File(SelnolinUtils.getInstallFolder(), "params.properties").getAbsolutePath();
  }

  /**
   * Creates a new database and offers to use it at the next launch.
   */
  private void onNew() {
    if (!this.nameResolved) {
      return;
    }
    // Creation is refused while an import is loading, without the replayer check that canLeave
    // also does.
    if (SelnolinApplication.getGameService().isLoading()) {
      JOptionPane.showMessageDialog(this, I18NManager.getMessage("databases.import_running"), getTitle(), JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    DatabaseCreateDialog dialog = new DatabaseCreateDialog(this, this.activeName, this.dataFolder);
    dialog.setLocationRelativeTo(this);
    dialog.setVisible(true);
    // The created name is read before dispose. A null value means nothing was created.
    String created = dialog.getCreatedName();
    dialog.dispose();
    if (created == null) {
      return;
    }
    reload(created);
    // Using it requires a restart and the leaving checks, then the same switch
    // flow as the table
    int answer = JOptionPane.showConfirmDialog(this, wrap(I18NManager.getMessage(Relauncher.isSupported() ? "databases.create.done.restart" : "databases.create.done").replace("[BASE]", created)), I18NManager.getMessage("databases.create.title"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    // The leaving checks run only after the user accepts. If they refuse, the new base is simply
    // listed.
    if (answer == JOptionPane.YES_OPTION && canLeave()) {
      switchTo(created);
    }
  }

  /**
   * Wraps a dialog message in an HTML body of fixed width.
   */
  static String wrap(String message) {
    // Any existing html tags are stripped so the message is not nested inside a second html
    // document.
    return "<html><body style='width:400px'>" + message.replace("<html>", "").replace("</html>", "") + "</body></html>";
  }

  /**
   * Wraps a label text to a fixed width: the width constraint is applied to the
   * HTML view and the preferred size of the label is set on the wrapped height.
   */
  static void setWrappedText(JLabel label, String text, int width) {
    // The tags are stripped first so the text holds a single html root.
    label.setText("<html>" + text.replace("<html>", "").replace("</html>", "") + "</html>");
    // The label sets up this HTML view because the text starts with "<html>". Sizing it to the
    // width with a height of 0 lays it out wrapped, so the Y span gives the wrapped height.
    View view = (View) label.getClientProperty(BasicHTML.propertyKey);
    view.setSize(width, 0);
    Insets insets = label.getInsets();
    // For example, width 500, insets of 2 on each side and a span of 33.2 give a preferred size of
    // 504 by 38 (ceil 34 + 4).
    label.setPreferredSize(new Dimension(width + insets.left + insets.right, (int) Math.ceil(view.getPreferredSpan(View.Y_AXIS)) + insets.top + insets.bottom));
  }

  /**
   * Table model for the list of databases.
   */
  private class DatabasesTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    @Override
    public int getRowCount() {
      return DatabasesDialog.this.rows.size();
    }

    @Override
    public int getColumnCount() {
      // Four columns, matching COLUMN_NAME to COLUMN_STATE (0 to 3).
      return 4;
    }

    @Override
    public String getColumnName(final int column) {
      return I18NManager.getMessage(column == COLUMN_NAME ? "databases.columns.name" : column == COLUMN_SIZE ? "databases.columns.size" : column == COLUMN_DATE ? "databases.columns.date" : "databases.columns.state");
    }

    @Override
    public Object getValueAt(final int row, final int column) {
      // Every cell holds the whole DatabaseFolder rather than a column value, so the renderer and
      // the sorter comparators pick the field they need. The comparators are typed on
      // DatabaseFolder for that reason.
      return DatabasesDialog.this.rows.get(row);
    }

    @Override
    public boolean isCellEditable(final int row, final int column) {
      return false;
    }
  }

  /**
   * Renderer: active base in bold, state column rendered with a textual state.
   */
  private class DatabaseCellRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 1L;

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value,
                                                   final boolean isSelected, final boolean hasFocus,
                                                   final int row, final int column) {
      final DatabaseNames.DatabaseFolder base = (DatabaseNames.DatabaseFolder) value;
      String text = null;
      String tooltip = null;
      if (column == COLUMN_NAME) {
        text = base.getName();
      } else if (column == COLUMN_SIZE) {
        // A size below 1 and a date of 0 or less are both shown as "-".
        text = base.getSize() < 1 ? "-" : SelnolinUtils.convertToStringRepresentation(base.getSize());
      } else if (column == COLUMN_DATE) {
        text = base.getLastModified() <= 0 ? "-" : DatabasesDialog.this.dateFormat.format(new Date(base.getLastModified()));
      } else {
        // Column "state"
        if (base.isActive()) {
          text = I18NManager.getMessage(isFallback() ? "databases.state.active_fallback" : "databases.state.active");
          tooltip = isFallback() ? wrap(getFallbackNotice()) : null;
        } else if (isNext(base)) {
          text = I18NManager.getMessage("databases.state.next");
          tooltip = I18NManager.getMessage("databases.state.next.tooltip");
        } else if (base.getState() == DatabaseNames.State.INVALID_NAME) {
          text = I18NManager.getMessage("databases.state.invalid_name");
        } else if (base.getState() == DatabaseNames.State.RESERVED) {
          text = I18NManager.getMessage("databases.state.reserved");
        } else {
          text = "";
        }
      }
      // Every marking is explained by a tooltip
      if (base.getState() == DatabaseNames.State.INVALID_NAME) {
        tooltip = I18NManager.getMessage("databases.state.invalid_name.tooltip");
      } else if (base.getState() == DatabaseNames.State.RESERVED) {
        tooltip = I18NManager.getMessage("databases.state.reserved.tooltip");
      }
      // hasFocus is forced to false so no focus border is drawn; the padding border is set below.
      super.getTableCellRendererComponent(table, text, isSelected, false, row, column);
      setOpaque(true);
      setBackground(isSelected ? ColorVariables.selectedLineColor : ColorVariables.notSelectedLineColor);
      // Only USABLE bases are drawn in white; reserved markers and invalid names are greyed.
      setForeground(base.getState() == DatabaseNames.State.USABLE ? Color.WHITE : ColorVariables.greyColor);
      setFont(table.getFont().deriveFont(column == COLUMN_NAME && base.isActive() ? Font.BOLD : Font.PLAIN));
      setHorizontalAlignment(column == COLUMN_SIZE || column == COLUMN_DATE ? RIGHT : LEFT);
      setBorder(new EmptyBorder(0, 6, 0, 6));
      setToolTipText(tooltip);
      return this;
    }
  }

  /**
   * Sorting: name/size/date (size and date descending on first click) and a
   * state depending on the activity, the next base and the type (usable base,
   * reserved marker, invalid name).
   */
  private class DatabasesSorter extends TableRowSorter<DatabasesTableModel> {

    DatabasesSorter() {
      super(DatabasesDialog.this.model);
      setComparator(COLUMN_NAME, byName());
      setComparator(COLUMN_SIZE, thenByName(new Comparator<DatabaseNames.DatabaseFolder>() {
        @Override
        public int compare(DatabaseNames.DatabaseFolder o1, DatabaseNames.DatabaseFolder o2) {
          return Long.compare(o1.getSize(), o2.getSize());
        }
      }));
      setComparator(COLUMN_DATE, thenByName(new Comparator<DatabaseNames.DatabaseFolder>() {
        @Override
        public int compare(DatabaseNames.DatabaseFolder o1, DatabaseNames.DatabaseFolder o2) {
          return Long.compare(o1.getLastModified(), o2.getLastModified());
        }
      }));
      setComparator(COLUMN_STATE, thenByName(new Comparator<DatabaseNames.DatabaseFolder>() {
        @Override
        public int compare(DatabaseNames.DatabaseFolder o1, DatabaseNames.DatabaseFolder o2) {
          return Integer.compare(getStateRank(o1), getStateRank(o2));
        }
      }));
    }

    @Override
    public void toggleSortOrder(final int column) {
      // Size and date open on the greatest value first
      List<? extends SortKey> keys = getSortKeys();
      // Only the first click on size or date sets DESCENDING. Later clicks on the same column
      // toggle through the default, and other columns start ascending.
      boolean first = keys.isEmpty() || keys.get(0).getColumn() != column;
      if (first && (column == COLUMN_SIZE || column == COLUMN_DATE)) {
        setSortKeys(Collections.singletonList(new SortKey(column, SortOrder.DESCENDING)));
      } else {
        super.toggleSortOrder(column);
      }
    }

    private Comparator<DatabaseNames.DatabaseFolder> byName() {
      return new Comparator<DatabaseNames.DatabaseFolder>() {
        @Override
        public int compare(DatabaseNames.DatabaseFolder o1, DatabaseNames.DatabaseFolder o2) {
          return o1.getName().compareToIgnoreCase(o2.getName());
        }
      };
    }

    /** Primary comparator first, then by name. */
    private Comparator<DatabaseNames.DatabaseFolder> thenByName(final Comparator<DatabaseNames.DatabaseFolder> first) {
      final Comparator<DatabaseNames.DatabaseFolder> names = byName();
      return new Comparator<DatabaseNames.DatabaseFolder>() {
        @Override
        public int compare(DatabaseNames.DatabaseFolder o1, DatabaseNames.DatabaseFolder o2) {
          int result = first.compare(o1, o2);
          // Equal primary values are ordered by name ignoring case, so ties keep a fixed order.
          return result != 0 ? result : names.compare(o1, o2);
        }
      };
    }
  }

  /**
   * Rank of a base for the state column sorting: active, next, then usable,
   * reserved marker and invalid names.
   */
  private int getStateRank(DatabaseNames.DatabaseFolder base) {
    if (base.isActive()) {
      return 0;
    }
    if (isNext(base)) {
      return 1;
    }
    // For example, an active base ranks 0, the next one 1, another usable base 2, a reserved
    // marker 3, and an invalid name 4.
    return base.getState() == DatabaseNames.State.USABLE ? 2 : base.getState() == DatabaseNames.State.RESERVED ? 3 : 4;
  }
}
