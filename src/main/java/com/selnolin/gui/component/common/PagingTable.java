/*
 * Shows one page of a larger result list in a JXTable, with a toolbar for paging, choosing the
 * sort column and direction, an optional compact view and group-by, and CSV export. Rows are not
 * paged or reordered locally. The navigation buttons, the sort menus and clicks on column headers
 * change currentPage or the sorted PagingColumn and then call reloadData(). That method works out
 * start and limit and passes them to the overridable five-argument reloadData, and the fetched
 * TotalList ends in the private reloadData(TotalList), which refills the model on the event
 * thread. A reload counter tags each request so that only the newest one switches the card layout
 * between the wait, content and no-data cards.
 */
package com.selnolin.gui.component.common;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.common.ColorVariables;
import com.selnolin.gui.export.ExportChooser;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.TableContent;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.utils.IOUtils;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.RowSorter.SortKey;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableRowSorter;

import org.jdesktop.swingx.JXHyperlink;
import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.Highlighter;
import org.jdesktop.swingx.decorator.HighlighterFactory;
import org.jdesktop.swingx.table.TableColumnExt;

/**
 * Each model row holds the same row object T in every column, so listeners read the row object
 * from column 0. Subclasses change behaviour by overriding the empty hook methods and the methods
 * that return fixed defaults.
 */
public class PagingTable<T extends TableContent> extends JPanel implements GlobalVariables {
	public static final long serialVersionUID = 472145678451245L;

	/**
	 * Both texts are looked up once, when the class is initialised, so every later toolbar label
	 * reuses the same strings.
	 */
	public static String message_Of = I18NManager.getMessage("pagingtable.toolbar.of");
	public static String message_Results = I18NManager.getMessage("pagingtable.toolbar.results");

	/**
	 * Codes stored through setLastNavigation just before a reload, so an override of the reload
	 * method can tell which navigation control started it.
	 */
	public static int FIRST_PAGE_ACTION = 1;
	public static int PREVIOUS_PAGE_ACTION = 2;
	public static int NEXT_PAGE_ACTION = 3;
	public static int LAST_PAGE_ACTION = 4;
	public static int REFRESH_ACTION = 5;

	/**
	 * The cards are "CONTENT" (the scrollable table), "WAIT" and "NODATA". The getLayout override
	 * returns this layout instead of the panel's own BorderLayout.
	 */
	private final CardLayout contentLayout = new CardLayout();
	private final JPanel contentPanel = new JPanel(contentLayout);
	/**
	 * The constructor adds this panel to the BorderLayout region given by its regionToAddToolbar
	 * argument.
	 */
	protected final JPanel pagingToolbar = new JPanel(new BorderLayout(0, 0));
	protected final JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
	/**
	 * Used when the table is at least as wide as its viewport; a narrower table always switches to
	 * AUTO_RESIZE_LAST_COLUMN.
	 */
	protected int defaultAutoResizeMode = JTable.AUTO_RESIZE_OFF;
	protected final JXTable table;

	private final XScrollPane scroll;

	protected DefaultTableModel model;
	/**
	 * Keyed by PagingColumn name; reloadCompactedView and the constructor look columns up here to
	 * set visibility and widths.
	 */
	protected HashMap<String, TableColumnExt> columnsExt = new HashMap<String, TableColumnExt>();
	/**
	 * Keyed by model column index and filled in initTable; the sorter listener maps a SortKey
	 * column back to its PagingColumn through this map.
	 */
	protected HashMap<Integer, PagingColumn> columnsInt = new HashMap<Integer, PagingColumn>();
	/**
	 * Added to the toolbar only when isCompactViewEnabled returns true; its state chooses the row
	 * height in getRowHeight.
	 */
	private final JHandCheckBox compactCheckBox = new JHandCheckBox(I18NManager.getMessage("pagingtable.compact"));
	private TableRowSorter<DefaultTableModel> sorter;

	public HashMap<Integer, PagingColumn> getColumnsInt() {
		return 	columnsInt ;
	}

	public void setColumnsInt(final HashMap<Integer, PagingColumn> columnsInt) { this.columnsInt = columnsInt; }
	/**
	 * Page size. getNbPages divides by it, so a value of 0 makes page counting throw
	 * ArithmeticException.
	 */
	private int rowsPerPage = 10;
	/**
	 * Holds one of the *_ACTION codes for the navigation that started the most recent reload.
	 */
	private int lastNavigation = 0;
	/**
	 * start, limit, sortName and sortDirection record the parameters of the latest reload request;
	 * sortDirection also drives the direction drop-down text.
	 */
	private int start;
	private int limit;
	private String sortName;
	private String sortDirection = "ASC";

	private final JPanel tablePanel = new JPanel(new BorderLayout(0, 0));;

	private JHandButton firstButton;
	private JHandButton previousButton;
	private JLabel ofLabel;
	private JHandButton nextButton;
	private JHandButton lastButton;
	private JHandButton refreshButton;
	private JLabel resultsLabel = new JLabel("", JLabel.LEFT);
	/**
	 * When non-null, replaces the localized "results" word after the total in resultsLabel.
	 */
	private String resultsCustomText = null;
	private final XHandDropDownButton actionsDropDownButton = SelnolinApplication.getGuiService().createHandDropDownButton(I18NManager.getMessage("i18n_node.action"), actionsIcon);
	/**
	 * True runs the fetch on the calling thread inside reloadData(); false runs it on a new
	 * background thread.
	 */
	private boolean immediateReload = true;
	private final XHandDropDownButton sortNameDropDown = SelnolinApplication.getGuiService().createHandDropDownButton();
	private final XHandDropDownButton sortDirectionDropDown = SelnolinApplication.getGuiService().createHandDropDownButton();

	private final XHandDropDownButton groupByDropDown = SelnolinApplication.getGuiService().createHandDropDownButton();

	/**
	 * Filled in the constructor from the sort names. If two columns share a sort name, the later
	 * column wins.
	 */
	private final HashMap<String, PagingColumn> columnsBySortNames = new HashMap<String, PagingColumn>();
    /**
     * The list order defines each column's model index, set through setIndex in the constructor.
     */
    private final List<PagingColumn> columnsIdentifiers;
	/**
	 * Filled once in initTable from isVisible; later visibility changes in reloadCompactedView do
	 * not update it.
	 */
	private final List<PagingColumn> columnsIdentifiersVisible = new ArrayList<PagingColumn>();
	private final TableCellRenderer renderer;

	private PagingColumn sortedColumn = null;
	/**
	 * When false, setLoading leaves the current card showing while a reload runs instead of
	 * switching to the wait card.
	 */
	private boolean showWait = true;
    /**
     * After a reload, true moves the viewport back to the top and false restores the earlier
     * vertical position; the horizontal position is always kept.
     */
    private boolean scrollToTop = false;
    private boolean repaintTable = true;
	private final JLabel noDataLabel = new JLabel(I18NManager.getMessage("pagingtable.nodata_text"));
	private final JXHyperlink refreshLink = new JXHyperlink();
	/**
	 * The rows of the current page; getTotal is the size of the whole result and drives the page
	 * count, the results label and the choice between the content and no-data cards.
	 */
	private TotalList<T> data = new TotalList<T>();
	/**
	 * 1-based page number; page n covers rows (n-1)*rowsPerPage up to n*rowsPerPage-1 of the full
	 * result.
	 */
	private int currentPage = 1;
	/**
	 * Filled only in multiple-selection mode; single-selection mode tracks selectedData instead.
	 */
	private List<T> selectedDatas = new ArrayList<>();
	private T selectedData;
	/**
	 * Model indexes of the last selection, as converted by the selection listener.
	 */
	private int[] lastSelectedIndexes = new int[0];
	/**
	 * While true, changeSelection ignores clicks and keys, the selection listener does nothing and
	 * getFirstSelectableRow returns -1.
	 */
	private boolean loading = false;
	/**
	 * Paints only a solid toolbarColor fill in place of the default background; the menu items
	 * paint themselves on top of it.
	 */
	private final JPopupMenu popupMenu = new XPopupMenu() {
		@Override
		public void paintComponent(Graphics g) {
			final Graphics2D g2d = (Graphics2D)g;
			final int w = getWidth();
			final int h = getHeight();
			g2d.setPaint(toolbarColor);
			g2d.fillRect(0, 0, w, h);
		}
	};

	/**
	 * showPopup does nothing unless this is true.
	 */
	private boolean usePopup = false;

    boolean firstSelectionHappened = false;
	/**
	 * Set to true as the last step of the constructor.
	 */
	private boolean inited = false;
	public boolean isInited() {
		return inited;
	}
	public void setInited(final boolean inited) {
		this.inited = inited;
	}

	protected LayoutManager getInitLayout() {
		return new BorderLayout(0, 0);
	}

	/**
	 * Registered on the table's parent, and also called directly with a null event from
	 * reloadCompactedView; the event is never read. Example: a table with a preferred width of 600
	 * in an 800-pixel viewport gets AUTO_RESIZE_LAST_COLUMN, so the last column takes the extra
	 * 200 pixels. When the table is wider, compact view uses AUTO_RESIZE_OFF and the normal view
	 * uses the configured default mode.
	 */
	ComponentAdapter tableComponentAdapter = new ComponentAdapter() {
		@Override
		public void componentResized(final ComponentEvent e) {
			if(isCompactViewEnabled()) {
				if(table.getPreferredSize().width < table.getParent().getWidth()) {
					table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
				} else {
					table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
				}
			} else {
				if(table.getPreferredSize().width < table.getParent().getWidth()) {
					table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
				} else {
					table.setAutoResizeMode(getDefaultAutoResizeMode());
				}
			}
		};
	};

	public PagingTable(final List<PagingColumn> columnsIdentifiers, String defaultSortName, String defaultSortDirection, final TableCellRenderer renderer, final int rowsPerPage, final String regionToAddToolbar, final boolean immediateReload) {
		super(new BorderLayout(0, 0));
        setOpaque(false);

        this.columnsIdentifiers = columnsIdentifiers;
		this.renderer = renderer;
		this.rowsPerPage = rowsPerPage;
		this.immediateReload = immediateReload;

		// Anonymous JXTable whose changeSelection override controls how clicks and keys change the
		// selection.
		table = new JXTable() {
			@Override
			public Component prepareRenderer(final TableCellRenderer renderer, final int row, final int column) {
				final Component label = super.prepareRenderer(renderer, row, column);
				return label;
			}

			@Override
			public void setAutoResizeMode(final int mode) {
				super.setAutoResizeMode(mode);
			}

			// Does not call super, so selection only changes through the calls below and nothing
			// changes while loading. In single-selection mode only rows accepted by
			// isRowSelectable can be picked. Otherwise toggle (Ctrl) flips one row, expand (Shift)
			// selects from the anchor to the row, and both together add the anchor-to-row range if
			// the anchor is selected and remove it if not. Scrolling to the row is left to the
			// selection listener.
			@Override
		    public void changeSelection(final int row, final int column, final boolean toggle, final boolean expand) {
				if(!isLoading()) {
					if(table.getSelectionMode() == ListSelectionModel.SINGLE_SELECTION) {
						if(isRowSelectable(row)) {
							table.getSelectionModel().setSelectionInterval(row, row);
						}
					} else {
						final int anchorRow = table.getSelectionModel().getAnchorSelectionIndex();
						if(!toggle && !expand) {
							table.getSelectionModel().setSelectionInterval(row, row);
						} else if(toggle && !expand) {
							if(table.isRowSelected(row)) {
								table.getSelectionModel().removeSelectionInterval(row, row);
							} else {
								table.getSelectionModel().addSelectionInterval(row, row);
							}
						} else if(!toggle && expand ) {
							table.getSelectionModel().setSelectionInterval(anchorRow, row);
						} else if(toggle && expand ) {
							if(table.isRowSelected(anchorRow)) {
								table.getSelectionModel().addSelectionInterval(anchorRow, row);
							} else {
								table.getSelectionModel().removeSelectionInterval(anchorRow, row);
							}
						}
					}
				}
			}
		};
		table.setRolloverEnabled(false);
		table.setGridColor(notSelectedLineColor.darker());
    	// Filling the viewport height makes the empty area below the last row use the table
    	// background.
    	table.setFillsViewportHeight(true);
    	table.setBackground(notSelectedLineColor);

		// Every column reports Object.class, so every cell uses the renderer registered for Object
		// in initTable.
		model = new DefaultTableModel() {
			@Override
			public Class getColumnClass(final int c) {
				return PagingTable.this.getColumnClass(c);
			}
		};
		try {
			int columnIndex = 0;
			// Gives each column its position as index and registers it under its sort name; sort()
			// later builds SortKeys from these indexes.
			for (final PagingColumn columnIdentifier : columnsIdentifiers) {
				columnIdentifier.setIndex(columnIndex);
				columnsBySortNames.put(columnIdentifier.getSortName(), columnIdentifier);
				columnIndex++;
			}
			// An unknown default sort name falls back to the first sortable column. If no column
			// is sortable, the lookup below yields null, setSortedColumn throws after storing
			// null, and the catch logs it.
			if(!columnsBySortNames.containsKey(defaultSortName)) {
				for (final PagingColumn col : columnsIdentifiers) {
					if(col.isSortable()) {
						defaultSortName = col.getSortName();
						break;
					}
				}
			}
            // setSortedColumn also updates the sort-name drop-down text, and setSortDirection
            // updates the direction drop-down, so the toolbar starts out showing the default sort.
            setSortedColumn(columnsBySortNames.get(defaultSortName));
            getSortedColumn().setSortDirection(defaultSortDirection);
            setSortDirection(defaultSortDirection);

		} catch(final Exception e) {
					SelnolinUtils.error( e.getMessage(), e);
		}

		// The toolbar must exist before initTable, whose hooks get pagingToolbar. The parent
		// listener is added only after the scroll pane has wrapped the table, because only then is
		// table.getParent() the container whose resizes matter.
		initToolbar();
		add(pagingToolbar, regionToAddToolbar);
		initTable();

		scroll = new XScrollPane(table);
		tablePanel.add(scroll, BorderLayout.CENTER);
		table.getParent().addComponentListener(tableComponentAdapter);
		contentPanel.add(tablePanel, "CONTENT");
		// The wait card asks this table for its message, so overriding getWaitMessage changes the
		// text.
		contentPanel.add(new WaitPanel() {
			@Override
			public String getMessage() {
				return PagingTable.this.getWaitMessage();
			}
		}, "WAIT");

		contentPanel.add(createNoDataPanel(), "NODATA");

		add(contentPanel, BorderLayout.CENTER);
		// The table starts on the wait card and stays there until the first reload finishes and
		// setLoading(false) picks content or no-data.
		showWait();

		// Turns a header-click sort into a server-side sort. Only the first key counts. Its
		// SortOrder becomes "ASC", "DESC" or "" on the matching PagingColumn, the old sorted
		// column is unmarked, and manageSorterChanged reloads the page. sort() disables reloading
		// while it changes the keys, so its own changes are ignored here.
		getSorter().addRowSorterListener(new RowSorterListener() {
			@Override
			public void sorterChanged(final RowSorterEvent evt) {
				 if(isReloadEnabled() && evt.getType() == RowSorterEvent.Type.SORT_ORDER_CHANGED) {
					final List<? extends SortKey> keys = getSorter().getSortKeys();
					if(keys.size() > 0) {
						final SortKey key = keys.get(0);
						final int col = key.getColumn();
						final PagingColumn pc = columnsInt.get(col);
						pc.setSorted(true);
						if(key.getSortOrder().equals(SortOrder.ASCENDING)) {
							pc.setSortDirection("ASC");
						} else if(key.getSortOrder().equals(SortOrder.DESCENDING)) {
							pc.setSortDirection("DESC");
						} else {
							pc.setSortDirection("");
						}
						final PagingColumn lastSortedColumn = getSortedColumn();
						if(lastSortedColumn != null) {
							lastSortedColumn.setSorted(false);
						}
						setSortedColumn(pc);
						if(isReloadEnabled()) {
							manageSorterChanged();
						}

					}
				}
			}

		});

		try {
			int index = 0;
			// defaultSortName may have been replaced by the fallback above, so the SortKey set
			// here matches the column stored as sortedColumn.
			for (final PagingColumn column : columnsIdentifiers) {
				if(column.getSortName().equals(defaultSortName)) {
					final List<SortKey> keys = new ArrayList<SortKey>();
					// Setting these keys fires the sorter listener above. When that reaches the
					// base reloadData while reloadIndex is still 0, the call only raises the
					// counter to 1 and fetches nothing.
					if(defaultSortDirection.equals("ASC")) {
						keys.add(new SortKey(index, SortOrder.ASCENDING));
					} else if(defaultSortDirection.equals("DESC")) {
						keys.add(new SortKey(index, SortOrder.DESCENDING));
					} else {
						keys.add(new SortKey(index, SortOrder.UNSORTED));
					}
					getSorter().setSortKeys(keys);
					getSorter().sort();
				}

				final TableColumnExt tableColumn = columnsExt.get(column.getName());
				tableColumn.setResizable(column.isResizable());
				// A positive initial width becomes the preferred and current width; non-resizable
				// columns are also pinned by setting minimum and maximum to that width.
				if(column.getInitialWidth() > 0 ) {
					tableColumn.setPreferredWidth(column.getInitialWidth());
					tableColumn.setWidth(column.getInitialWidth());
					if(!column.isResizable()) {
						tableColumn.setMinWidth(column.getInitialWidth());
						tableColumn.setMaxWidth(column.getInitialWidth());
					}
				}
				index++;
            }
        } catch(final Exception e) {
            SelnolinUtils.error( e.getMessage(), e);
        }
        // Applies row height, column visibility and resize mode once every column exists.
        reloadCompactedView();
		inited = true;
	}

	/**
	 * Returns false here, which hides the compact checkbox and takes the simple path in
	 * reloadCompactedView and getRowHeight; subclasses return true to enable compact view.
	 */
	public boolean isCompactViewEnabled() {
		return false;
	}

	/**
	 * Reads the saved flag under getCompactViewKey, defaulting to true; the base key is null.
	 */
	public boolean isCompactView() {
		return SelnolinApplication.getParametersService().getPropertyBoolean(getCompactViewKey(), true);
	}

	/**
	 * With compact view disabled the compacted height is always used; both default heights are 22.
	 */
	private int getRowHeight() {
		if(isCompactViewEnabled()) {
			return compactCheckBox.isSelected() ? getCompactedRowHeight() : getNotCompactedRowHeight();
		} else {
			return getCompactedRowHeight();
		}
	}

	protected String getCompactViewKey() {
		return null;
	}

	protected int getCompactedRowHeight() {
		return 22;
	}

	protected int getNotCompactedRowHeight() {
		return 22;
	}

	protected boolean debugColumns() {
		return false;
	}

	/**
	 * Reapplies row height, scroll step, column visibility, widths and resize mode for the current
	 * compact state. It runs from the constructor, from the compact checkbox, and from the first
	 * real reload (reloadIndex 2).
	 */
	private void reloadCompactedView() {
		table.setRowHeight(getRowHeight());
		scroll.getVerticalScrollBar().setUnitIncrement(getRowHeight());
		if(isCompactViewEnabled()) {
			// The checkbox listener saves its state before calling this method, so isCompactView
			// and the checkbox agree by the time they are read here.
			if(isCompactView()) {
				table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

			} else {
				table.setAutoResizeMode(getDefaultAutoResizeMode());
			}
			for (final PagingColumn c : getColumnsIdentifiers()) {

				if(c.isCompactable()) { // hidden in compact view
					if(!isCompactView()) {
						if(c.isSummaryOptionBounded()) {
							getColumnsExt().get(c.getName()).setVisible(c.isSummaryOptionVisible());
						} else {
							getColumnsExt().get(c.getName()).setVisible(c.isVisible());
						}
					} else {
						getColumnsExt().get(c.getName()).setVisible(false);
					}
				} else {
					if(c.isShowWhenCompacted()) { // shown only in compact view
						if(isCompactView()) {
							getColumnsExt().get(c.getName()).setVisible(true);
						} else {
							getColumnsExt().get(c.getName()).setVisible(false);
						}
					} else {
						// A column with its own non-compact width uses its initial width in
						// compact view and getNotCompactedWidth otherwise.
						if(c.getNotCompactedWidth() != 0) { // own width outside compact view
							if(c.isSummaryOptionBounded()) {
								getColumnsExt().get(c.getName()).setVisible(c.isSummaryOptionVisible());
							} else {
								getColumnsExt().get(c.getName()).setVisible(c.isVisible());
							}

							getColumnsExt().get(c.getName()).setResizable(true);
							if(isCompactView()) {
								if(!c.isResizable()) {
									// TableColumn.setWidth clamps to the current minimum and
									// maximum, so those limits are first opened to 0..100000.
									// Example: a column pinned at 80 that must become 140 would
									// stay at 80 without this; after setWidth(140) both limits are
									// pinned at 140.
									getColumnsExt().get(c.getName()).setMaxWidth(100000);
									getColumnsExt().get(c.getName()).setMinWidth(0);
									getColumnsExt().get(c.getName()).setWidth(c.getInitialWidth());
									getColumnsExt().get(c.getName()).setMaxWidth(c.getInitialWidth());
									getColumnsExt().get(c.getName()).setMinWidth(c.getInitialWidth());
		                        }else {
			                        getColumnsExt().get(c.getName()).setWidth(c.getInitialWidth());
		                        }
                        }else {
		                    if(!c.isResizable()) {

								getColumnsExt().get(c.getName()).setMaxWidth(100000);
								getColumnsExt().get(c.getName()).setMinWidth(0);
								getColumnsExt().get(c.getName()).setWidth(c.getNotCompactedWidth());
								getColumnsExt().get(c.getName()).setMaxWidth(c.getNotCompactedWidth());
								getColumnsExt().get(c.getName()).setMinWidth(c.getNotCompactedWidth());

		                    }else {
								getColumnsExt().get(c.getName()).setWidth(c.getNotCompactedWidth());
		                    }
                        }
                        getColumnsExt().get(c.getName()).setResizable(c.isResizable());
                    } else { // same width in both views
						if(c.isSummaryOptionBounded()) {
							getColumnsExt().get(c.getName()).setVisible(c.isSummaryOptionVisible());
						} else {
							getColumnsExt().get(c.getName()).setVisible(c.isVisible());
						}
						getColumnsExt().get(c.getName()).setResizable(true);
						if(!c.isResizable()) {

							getColumnsExt().get(c.getName()).setMaxWidth(100000);
							getColumnsExt().get(c.getName()).setMinWidth(0);
							getColumnsExt().get(c.getName()).setWidth(c.getInitialWidth());

							getColumnsExt().get(c.getName()).setMaxWidth(c.getInitialWidth());
							getColumnsExt().get(c.getName()).setMinWidth(c.getInitialWidth());

	                    }else {
		                    getColumnsExt().get(c.getName()).setWidth(c.getInitialWidth());
	                    }
                        getColumnsExt().get(c.getName()).setResizable(c.isResizable());
                    }
                }
            }
			}
        }else {
			// Outside compact view only columns bound to the summary option have their visibility
			// reapplied; other columns keep the state set in initTable.
			for (final PagingColumn c : getColumnsIdentifiers()) {
				if(c.isSummaryOptionBounded()) {
                    getColumnsExt().get(c.getName()).setVisible(c.isSummaryOptionVisible());
                }
            }
			if(table.getPreferredSize().width < table.getParent().getWidth()) {
                table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
            } else {
                table.setAutoResizeMode(getDefaultAutoResizeMode());
            }
        }
		// Reapplies the adapter's width rule because visibility changes above may have changed the
		// table's preferred width.
		tableComponentAdapter.componentResized(null);
	}

	/**
	 * Called by the sorter listener after a header-click sort; the base version reloads the
	 * current page.
	 */
	public void manageSorterChanged() {
		reloadData();
	}

	/**
	 * Checked by the sorter listener; sort() sets it to false while it changes the sort keys.
	 */
	boolean reloadEnabled = true;

	public boolean isReloadEnabled() {
		return reloadEnabled;
	}
	public void setReloadEnabled(final boolean reloadEnabled) {
		this.reloadEnabled = reloadEnabled;
	}

	/**
	 * Returns true for every row; changeSelection, the selection listener and
	 * getFirstSelectableRow skip rows for which an override returns false.
	 */
	public boolean isRowSelectable(final int row) {
		return true;
	}

	/**
	 * Returns the first position in data that isRowSelectable accepts, or -1 while loading, when
	 * data is null, or when no row qualifies. Example: if rows 0 and 1 are rejected and row 2 is
	 * accepted, the result is 2.
	 */
	public int getFirstSelectableRow() {
		int index = -1;
		if(!isLoading() && data != null) {
			for (int row = 0; row < data.size(); row++) {
				if(isRowSelectable(row)) {
					index = row;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * Shown by the wait card and as the initial text of the export progress bar.
	 */
	public String getWaitMessage() {
		return I18NManager.getMessage("pagingtable.wait");
	}

	@SuppressWarnings("rawtypes")
	private Class getColumnClass(final int c) {
		return Object.class;
	}

	/**
	 * Creates the navigation and refresh buttons and the sort drop-downs. It must run before any
	 * reloadData call, which disables those buttons, and before updateLabelsAndButtons.
	 */
	private void initToolbar() {
		refreshButton = new JHandButton(XImageIcon.getIcon(new String("/images/buttons/refresh-16x16.png")));
		refreshButton.setFocusPainted(false);
		refreshButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				userRefreshCalled();
			}

		});

		firstButton = new JHandButton(XImageIcon.getIcon(new String("/images/table/first.png")));
		firstButton.setToolTipText(I18NManager.getMessage("pagingtable.toolbar.first"));
		firstButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				firstPage();
			}

		});

		previousButton = new JHandButton(XImageIcon.getIcon(new String("/images/table/previous.png")));
		previousButton.setToolTipText(I18NManager.getMessage("pagingtable.toolbar.previous"));
		previousButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				previousPage();
			}

		});


		ofLabel = new JLabel(" " + message_Of + " ");
		nextButton = new JHandButton(XImageIcon.getIcon(new String("/images/table/next.png")));
		nextButton.setToolTipText(I18NManager.getMessage("pagingtable.toolbar.next"));
		nextButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				nextPage();
			}

		});

		lastButton = new JHandButton(XImageIcon.getIcon(new String("/images/table/last.png")));
		lastButton.setToolTipText(I18NManager.getMessage("pagingtable.toolbar.last"));
		lastButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				lastPage();
			}

		});

		// The popup is rebuilt on each press, so it always reflects the current columns and sort
		// state. It lists the sortable columns alphabetically by their localized title with HTML
		// tags removed; if the cleaned title is empty, the tooltip text is used instead.
		sortNameDropDown.setPreferredSize(new Dimension(200, 35));
		sortNameDropDown.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				sortNameDropDown.getPopupMenu().removeAll();
				final HashMap<String, JMenuItem> items = new HashMap<String, JMenuItem>();
				final List<String> itemsTexts = new ArrayList<String>();
				final ButtonGroup group = new ButtonGroup();
				for (final PagingColumn columnIdentifier : columnsIdentifiers) {
					if(columnIdentifier.isSortable()) {
						String text = I18NManager.getMessage(columnIdentifier.getName());

						text = text.replace("<html>", "");
						text = text.replace("</html>", "");
						text = text.replace("<br>", " ");
						text = text.replace("<center>", "");
						text = text.replace("</center>", "");
						text = text.replace("&nbsp;", "");
						text = text.trim();

						String cleanText = text.replace("<html>&nbsp;&nbsp;&nbsp;</html>", "");
						if(cleanText.length() == 0) { // if no text, try get text from tooltip
							if(I18NManager.containsMessage(columnIdentifier.getName() + ".tooltip")) {
								text = I18NManager.getMessage(columnIdentifier.getName() + ".tooltip");
								text = text.replace("<html>", "");
								text = text.replace("</html>", "");
								text = text.replace("<br>", " ");
								text = text.replace("<center>", "");
								text = text.replace("</center>", "");
								text = text.replace("&nbsp;", "");
								text = text.trim();
							}
						}
						final JRadioButtonMenuItem item = new XRadioButtonMenuItem(text);
						if(I18NManager.containsMessage(columnIdentifier.getName() + ".tooltip")) {
							item.setToolTipText(I18NManager.getMessage(columnIdentifier.getName() + ".tooltip"));
						}
						item.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(final ActionEvent e) {
								// Choosing the column that is already sorted does nothing; another
								// column is sorted with the current toolbar direction and then
								// viewConfigurationChanged is called.
								if(getSortedColumn() == null || !getSortedColumn().getName().equals(columnIdentifier.getName())) {
									try {
										sort(columnIdentifier.getSortName(), getSortDirection());
									} catch (final Exception e2) {
										e2.printStackTrace();
									}
									viewConfigurationChanged();
								}
							}
						});
						itemsTexts.add(item.getText());
						items.put(item.getText(), item);
						group.add(item);
						try {
							// A null sorted column throws here; the exception is logged and the
							// item is left unselected.
							item.setSelected(getSortedColumn().getName().equals(columnIdentifier.getName()));
						} catch (final Exception e) {
							SelnolinUtils.error( e.getMessage(), e);
						}
					}
				}
				// Items are added in the order of their sorted display texts, looked up again
				// through the text-to-item map.
				Collections.sort(itemsTexts);
				for (final String text : itemsTexts) {
					sortNameDropDown.getPopupMenu().add(items.get(text));
				}
			}
		});


		final JMenuItem ascItem = new XMenuItem(I18NManager.getMessage("pagingtable.sort.asc"));
		ascItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Acts only when the sorted column's direction differs, so choosing the current
				// direction sorts nothing and does not call viewConfigurationChanged.
				if(!getSortedColumn().getSortDirection().equals("ASC")) {
					try {
						sort(getSortedColumn().getSortName(), "ASC");
					} catch (final Exception e2) {
						e2.printStackTrace();
					}
					viewConfigurationChanged();
				}
			}
		});
		sortDirectionDropDown.getPopupMenu().add(ascItem);
		final JMenuItem descItem = new XMenuItem(I18NManager.getMessage("pagingtable.sort.desc"));
		descItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				if(!getSortedColumn().getSortDirection().equals("DESC")) {
					try {
						sort(getSortedColumn().getSortName(), "DESC");
					} catch (final Exception e2) {
						e2.printStackTrace();
					}
					viewConfigurationChanged();
				}
			}
		});

		sortDirectionDropDown.getPopupMenu().add(descItem);

		buttonsPanel.setOpaque(false);
		// The checkbox saves its state under getCompactViewKey, then reapplies the compact layout
		// and repaints.
		if(isCompactViewEnabled()) {
			compactCheckBox.setSelected(isCompactView());
			compactCheckBox.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(final ActionEvent e) {
					SelnolinApplication.getParametersService().updateProperty(getCompactViewKey(), compactCheckBox.isSelected());
					reloadCompactedView();
					table.repaint();
				}

			});
			getButtonsPanel().add(compactCheckBox);
		}
		// The group-by drop-down is shown only when isGroupBy is overridden to return true, and it
		// is filled by initGroupByDropDown.
		if(isGroupBy()) {
			initGroupByDropDown(groupByDropDown);
			groupByDropDown.setPreferredSize(new Dimension(250, 35));
			buttonsPanel.add(new JLabel("  " + I18NManager.getMessage("pagingtable.toolbar.group_by") + " : "));
			buttonsPanel.add(groupByDropDown.getComponent());
		}
		buttonsPanel.add(new JLabel("  " + I18NManager.getMessage("pagingtable.toolbar.sort_by") + " : "));
		buttonsPanel.add(getSortNameDropDown().getComponent());
		buttonsPanel.add(getSortDirectionDropDown().getComponent());
		resultsLabel.setBorder(new EmptyBorder(0, 10, 0, 5));
		actionsDropDownButton.setHorizontalAlignment(SwingConstants.CENTER);
		actionsDropDownButton.setFocusPainted(false);
		actionsDropDownButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				 popupMenuShowing(actionsDropDownButton.getPopupMenu());
			}
		});
		// Shows the total of the initial, still empty data; updateLabelsAndButtons rewrites this
		// text after each reload.
		if(resultsCustomText != null) {
			resultsLabel.setText("<html><font size=3>" + data.getTotal() + "</font>&nbsp;&nbsp;" +  resultsCustomText + "</html>");
		} else {
			resultsLabel.setText("<html><font size=3>" + data.getTotal() + "</font>&nbsp;&nbsp;" +  message_Results + "</html>");
		}
    	resultsLabel.setPreferredSize(new Dimension(120, 30));

		getPagingToolbar().add(buttonsPanel, BorderLayout.CENTER);

		final JPanel rightPanel = GuiUtils.createLeftAlignedPanel(actionsDropDownButton.getComponent());
		rightPanel.setPreferredSize(new Dimension(120, 30));
	}


	/**
	 * Marks the column as sorted in the given direction and updates the local sort keys while the
	 * sorter listener is muted, so this method itself does not reload. An unknown sortName leaves
	 * columnIdentifier null and the call throws to the caller. Any direction other than "ASC"
	 * becomes DESCENDING.
	 */
	public void sort(final String sortName, final String direction) throws Exception {
		setReloadEnabled(false);
		final PagingColumn columnIdentifier = columnsBySortNames.get(sortName);

        columnIdentifier.setSortDirection(direction);
        setSortedColumn(columnIdentifier);
		final List<SortKey> keys = new ArrayList<SortKey>();
		if(direction.equals("ASC")) {
			keys.add(new SortKey(columnIdentifier.getIndex(), SortOrder.ASCENDING));
		} else {
			keys.add(new SortKey(columnIdentifier.getIndex(), SortOrder.DESCENDING));
		}
		getSorter().setSortKeys(keys);
		getSorter().sort();
		setReloadEnabled(true);
	}


	/**
	 * Returns false here; initToolbar checks it once to decide whether to build the group-by
	 * drop-down.
	 */
	public boolean isGroupBy() {
		return false;
	}
	protected void initGroupByDropDown(final XHandDropDownButton groupByDropDown) {
	}

	/**
	 * Called after the toolbar menus change the sort column or direction; empty here.
	 */
	public void viewConfigurationChanged() {
	}


	/**
	 * Sets up the model columns, the sorter, header renderers, visibility and the listeners that
	 * report clicks and selection changes through the hook methods.
	 */
	private void initTable() {
		table.setAutoResizeMode(getDefaultAutoResizeMode());
		table.getTableHeader().setResizingAllowed(true);
		table.setEditable(false);
		table.setColumnControlVisible(false);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setShowVerticalLines(true);

		table.getTableHeader().setFont(table.getTableHeader().getFont().deriveFont(8));

		final Color rowColor = new Color(0x2C3747);
		// Alternate row striping between a fixed colour and the look-and-feel panel background.
		final Highlighter hl = HighlighterFactory.createAlternateStriping(rowColor, UIManager.getColor("Panel.background"));
		table.setHighlighters(new Highlighter[]{ hl });

		if(renderer != null) {
			table.setDefaultRenderer(Object.class, renderer);
		}
		// With no source actions the table offers no drag or copy transfer of its rows.
		table.setTransferHandler(new TransferHandler() {
			@Override
            public int getSourceActions(final JComponent component) {
                return TransferHandler.NONE;
            }
        });

		table.setModel(model);
		table.setAutoCreateRowSorter(false);
		// A custom sorter replaces the automatic one so that the row filter and per-column
		// comparators below can be installed.
		sorter = new TableRowSorter<DefaultTableModel>(model);
		// Drops model rows whose index is not below data.size(), so the view never shows more rows
		// than the current page holds.
		getSorter().setRowFilter(new RowFilter<DefaultTableModel, Integer>() {
			@Override
			public boolean include(final RowFilter.Entry<? extends DefaultTableModel, ? extends Integer> entry) {
				if(isVisibleRow(entry)) {
					return true;
				}
				return false;
			}

		});
		// sorting is done by the data source, rows keep their order
		final Comparator<TableContent> nullComparator = new Comparator<TableContent>() {
			@Override
			public int compare(final TableContent o1, final TableContent o2) {
					return 0;
			}
		};
		// Model updates do not trigger a resort, so rows stay in the order the data source
		// delivered.
		getSorter().setSortsOnUpdates(false);
		table.setRowSorter(sorter);

		for (final PagingColumn columnIdentifier : columnsIdentifiers) {
			// The PagingColumn object itself is the column identifier, so the header renderer
			// receives it as its value and shows its toString text when that is not blank.
			model.addColumn(columnIdentifier);
		}
		int columnIndex = 0;
		table.getTableHeader().setBorder(new MatteBorder(0, 0, 1, 0, toolbarColor.brighter()));
		for (final PagingColumn columnIdentifier : columnsIdentifiers) {
			final int finalColumnIndex = columnIndex;
			// Sortability is set on both the JXTable column and the sorter, so a non-sortable
			// column ignores header clicks.
			table.getColumnExt(columnIndex).setSortable(columnIdentifier.isSortable());
			getSorter().setSortable(columnIndex, columnIdentifier.isSortable());
			getSorter().setComparator(columnIndex, nullComparator);
			// One renderer per column: white text on a darker toolbar colour, centred, with an
			// optional icon taken from the message key name + ".icon" and indented by
			// getIconLeftBorderWidth. The text is wrapped in HTML with 5px padding.
			final TableCellRenderer iconHeaderRenderer = new DefaultTableCellRenderer() {
				@Override
				public Component getTableCellRendererComponent(final JTable table, final Object value,
						final boolean isSelected, final boolean hasFocus, final int row, final int column) {
					if (table != null) {
						final JTableHeader header = table.getTableHeader();
						if (header != null) {
							this.setForeground(Color.WHITE);
							this.setOpaque(true);
							this.setBackground(ColorVariables.toolbarColor.darker());
							this.setFont(header.getFont());
						}
					}
					if(I18NManager.containsMessage(columnIdentifier.getName() + ".icon")) {
						setIcon(XImageIcon.getIcon(I18NManager.getMessage(columnIdentifier.getName() + ".icon")));
						setBorder(new EmptyBorder(0 , columnIdentifier.getIconLeftBorderWidth(), 0, 0));

					} else {
						setBorder(new EmptyBorder(0, 0, 0, 0));
					}
					if (value != null && value.toString().trim().length() > 0) {
						setText(value.toString());
					}

					setHorizontalAlignment(SwingConstants.CENTER);
					if (finalColumnIndex == columnsIdentifiers.size() - 1) {

					}


					setText("<html><body style='padding:5px'>" + getText() + "</body></html>");

					return this;
				}
			};
			table.getColumnExt(columnIndex).setHeaderRenderer(iconHeaderRenderer);
			// Both maps are filled here, so they are ready for the constructor's width loop and
			// for the sorter listener.
			columnsExt.put(columnIdentifier.getName(), table.getColumnExt(columnIndex));
			columnsInt.put(columnIndex, columnIdentifier);
			columnIndex++;
		}
		// Initial visibility comes from isVisible; only visible columns are recorded in
		// columnsIdentifiersVisible.
		for (final PagingColumn columnIdentifier : columnsIdentifiers) {
			columnsExt.get(columnIdentifier.getName()).setVisible(columnIdentifier.isVisible());
			if(columnIdentifier.isVisible()) {
				columnsIdentifiersVisible.add(columnIdentifier);
			}
		}
		final Object renderer = table.getTableHeader().getDefaultRenderer();
		if (renderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer) renderer).setHorizontalAlignment(SwingConstants.CENTER);
		}

		// Reordering is off, so columns always appear in the order of columnsIdentifiers.
		table.getTableHeader().setReorderingAllowed(false);
		table.getTableHeader().setResizingAllowed(true);

		// Reads the lowest selected row rather than the row under the pointer. It converts that
		// row to a model index and takes the row object from column 0. A double click reports
		// through dataDoubleClicked, and its first press has already reported dataClicked.
		table.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(final MouseEvent e)
			{
				int index = table.getSelectionModel().getMinSelectionIndex();
				if(index != -1) {
					if(e.getClickCount() == 1) {
						index = table.convertRowIndexToModel(index);
						Object data = model.getValueAt(index, 0);
						selectedData = (T) data;
						dataClicked(selectedData);
					} else if(e.getClickCount() == 2) {
						index = table.convertRowIndexToModel(index);
						Object data = model.getValueAt(index, 0);
						selectedData = (T) data;
						dataDoubleClicked(selectedData);
					}
				}
			}
			@Override
			public void mouseReleased(final MouseEvent evt) {
				// Popup detection is left to the GUI service and is checked on release.
				if(SelnolinApplication.getGuiService().isPopupTrigger(evt)) {
					showPopup(evt);
				}
			}

		});
		// Subclass hooks run after the table and model are fully configured, so they can use
		// getTable and getModel.
		initPopupMenu(popupMenu);
		initToolbarContextButtons(pagingToolbar);
		// Ignores adjusting events and changes made during loading, such as reselection after a
		// refill. In single mode it records the selected row object and its model index or reports
		// null for an empty selection. In multiple mode it converts the selected view rows to
		// model indexes in place, collects the selectable row objects into selectedDatas and
		// reports them.
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent evt) {
				if(!evt.getValueIsAdjusting() && !isLoading()) {
					if(table.getSelectionMode() == ListSelectionModel.SINGLE_SELECTION) {
						int index = table.getSelectionModel().getMinSelectionIndex();
						if(index != -1) {
							index = table.convertRowIndexToModel(index);
							if(index != -1 && isRowSelectable(index)) {
								Object odata = model.getValueAt(index, 0);
								selectedData = (T) odata;
								setLastSelectedIndexes(new int[] {index});
								scrollToSelectedRow();
								dataSelectionChanged(selectedData);
							}
						} else {
							scrollToSelectedRow();
							dataSelectionChanged(null);
						}
					} else {
						selectedDatas.clear();
						int[] indexes = table.getSelectedRows();
						int k = 0;
						for (int index : indexes) {
							if(index != -1) {
								index = table.convertRowIndexToModel(index);
								indexes[k] = index;
								if(index != -1 && isRowSelectable(index)) {
									Object odata = model.getValueAt(index, 0);
									selectedDatas.add((T)odata);
								}
							}
							k++;
						}
						scrollToSelectedRow();
						multipleDataSelectionChanged(selectedDatas);
						setLastSelectedIndexes(indexes);
					}
				}
		    }
		});

		// Enter behaves like a double click on the current selectedData, which may be null if
		// nothing is selected.
		KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		String actionMapKey = "anActionMapKey";
		table.getInputMap().put(enter, actionMapKey);
		table.getActionMap().put(actionMapKey, new AbstractAction(actionMapKey) {
			@Override
			public void actionPerformed(ActionEvent evt) {
				dataDoubleClicked(getSelectedData());
			}
		});
	}

	public List<PagingColumn> getColumnsIdentifiersVisible() {
		return columnsIdentifiersVisible;
	}

	public void initPopupMenu(final JPopupMenu popupMenu) {
	}

	public void initToolbarContextButtons(final JPanel toolbar) {
	}

	public void popupMenuShowing(final JPopupMenu popupMenu) {
	}

	/**
	 * Centres the no-data message above a refresh link in a GridBag column; the link calls
	 * noDataLinkClicked.
	 */
	private JPanel createNoDataPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		final GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridx = 0;
		c.gridy = 0;
		panel.add(noDataLabel, c);
		refreshLink.setText(I18NManager.getMessage("pagingtable.toolbar.refresh"));
		refreshLink.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				JXHyperlink hl = (JXHyperlink) evt.getSource();
				// Resets the link's clicked state so it keeps its unvisited look after each use.
				hl.setClicked(false);
				noDataLinkClicked();
			}
		});
		refreshLink.setBorder(new EmptyBorder(2, 2, 2, 2));
		refreshLink.setIcon(XImageIcon.getIcon(new String("/images/buttons/refresh-16x16.png")));
		refreshLink.setHorizontalTextPosition(SwingConstants.LEADING);
		c.gridy = 1;
		panel.add(refreshLink, c);

		return panel;
	}

	/**
	 * The no-data refresh link reloads the current page by default.
	 */
	public void noDataLinkClicked() {
		reloadData();
	}

	public void setDefaultAutoResizeMode(final int resizeMode) {
		this.defaultAutoResizeMode = resizeMode;
	}

	public int getDefaultAutoResizeMode() {
		return defaultAutoResizeMode;
	}

	public PagingColumn getSortedColumn() {
		return sortedColumn;
	}

	/**
	 * Stores the column, then sets the sort-name drop-down text to its localized title with HTML
	 * tags and &nbsp; removed, using the tooltip text when the title is empty. The tooltip is
	 * shown when one exists. A null column throws NullPointerException after the field has been
	 * set.
	 */
	public void setSortedColumn(final PagingColumn sortedColumn) {
		this.sortedColumn = sortedColumn;

		String text = I18NManager.getMessage(getSortedColumn().getName());
		String cleanText = text.replace("<html>&nbsp;&nbsp;&nbsp;</html>", "");
		if(cleanText.length() == 0) { // if no text, try get text from tooltip
			if(I18NManager.containsMessage(getSortedColumn().getName() + ".tooltip")) {
				text = I18NManager.getMessage(getSortedColumn().getName() + ".tooltip");
				text = text.replace("<html>", "");
				text = text.replace("</html>", "");
				text = text.replace("<br>", " ");
				text = text.replace("<center>", "");
				text = text.replace("</center>", "");
				text = text.replace("&nbsp;", "");
				text = text.trim();
			}
		}
		if(I18NManager.containsMessage(getSortedColumn().getName() + ".tooltip")) {
			sortNameDropDown.setToolTipText(I18NManager.getMessage(getSortedColumn().getName() + ".tooltip"));
		} else {
			sortNameDropDown.setToolTipText(null);
		}
		text = text.replace("<html>", "");
		text = text.replace("</html>", "");
		text = text.replace("<br>", " ");
		text = text.replace("<center>", "");
		text = text.replace("</center>", "");
		text = text.replace("&nbsp;", "");
		text = text.trim();
		sortNameDropDown.setText(text);

	}

	/**
	 * Does nothing unless the table sits directly in a viewport.
	 */
	public void scrollToSelectedRow() {
		if(!(table.getParent() instanceof JViewport)) {
			return;
		}
		table.scrollRowToVisible(table.getSelectedRow());
	}

	public void dataClicked(final T data) {

	}

	public void dataDoubleClicked(final T data) {

	}

	/**
	 * The default reaction to a new single selection is to bring the selected row into view.
	 */
	public void dataSelectionChanged(final T data) {
		scrollToSelectedRow();
	}

	public void multipleDataSelectionChanged(final List<T> datas) {

	}

	public void rowsPerPageChanged(final int nb) {

	}

	/**
	 * Each navigation method changes currentPage, records its action code and reloads.
	 * previousPage and nextPage do no bounds check; updateLabelsAndButtons disables the buttons
	 * that would leave the range 1..getNbPages().
	 */
	public void firstPage() {
		currentPage = 1;
		setLastNavigation(FIRST_PAGE_ACTION);
		reloadData();
	}

	public void previousPage() {
		currentPage--;
		setLastNavigation(PREVIOUS_PAGE_ACTION);
		reloadData();
	}

	public void nextPage() {
		currentPage++;
		setLastNavigation(NEXT_PAGE_ACTION);
		reloadData();
	}

	/**
	 * Jumps to the last page according to the total of the data currently held.
	 */
	public void lastPage() {
		currentPage = getNbPages();
		setLastNavigation(LAST_PAGE_ACTION);
		reloadData();
	}

	/**
	 * Ceiling division with a minimum of one page. Example: a total of 25 with 10 per page gives 2
	 * remainder 5, so 3 pages; a total of 0 gives 1 page.
	 */
	public int getNbPages() {
		int nbPages = data.getTotal() / rowsPerPage;
		if (data.getTotal() % rowsPerPage > 0) {
			nbPages++;
		}
		if(nbPages == 0) {
			nbPages = 1;
		}
		return nbPages;
	}

	/**
	 * The fetch point called by reloadData(). The base version ignores reloadIndex, records the
	 * request parameters under lock and shows the current data again; overrides return their rows
	 * through the private reloadData(TotalList).
	 */
	public void reloadData(final int reloadIndex, final int start, final int limit, final String order, final String direction) {
		synchronized (lock) {
			this.start = start;
			this.limit = limit;
			setSortName(order);
			setSortDirection(direction);
			reloadData(data);
		}
	}

	public void userRefreshCalled() {
		reloadData();
	}

	/**
	 * Counter raised on each reloadData(); setLoading only acts for the current value, so a
	 * request that has been overtaken cannot clear the loading state of a newer one.
	 */
	private int reloadIndex = 0;
	/**
	 * Guards the parameter writes in the five-argument reloadData.
	 */
	Object lock = new Object();

	/**
	 * Cancels the previous request and raises the counter. The first call, at count 1, fetches
	 * nothing, and the second applies the compact layout. Buttons stay disabled until the reload
	 * ends. Example: page 3 with 10 rows per page requests start 20, limit 10. The immediate path
	 * fetches on the calling thread; otherwise a background thread fetches and posts scroll
	 * restoration and the end of loading to the event thread.
	 */
	public void reloadData() {
		cancel(getReloadIndex());
		setReloadIndex(getReloadIndex() + 1);

		if(getReloadIndex() > 1) {
			setLoading(getReloadIndex(), true);

			if(getReloadIndex() == 2) { // first time
				reloadCompactedView();
			}

			previousButton.setEnabled(false);
			firstButton.setEnabled(false);
			nextButton.setEnabled(false);
			lastButton.setEnabled(false);
			refreshButton.setEnabled(false);
			final int start = (currentPage - 1) * rowsPerPage;
			final int limit = rowsPerPage;
			final PagingColumn column = getSortedColumn();
			if(isImmediateReload()) {
				// The viewport position is captured before the refill so the horizontal offset,
				// and the vertical one unless scrollToTop is set, survive the new data.
				final Point oldScrollPosition = scroll.getViewport().getViewPosition();
				try {
					this.start = start;
					this.limit = limit;
					setSortName(column.getSortName());
					setSortDirection(column.getSortDirection());
					reloadData(getReloadIndex(), start, limit, column.getSortName(),
							column.getSortDirection());
				} catch (final Exception e) {
					SelnolinUtils.error( e.getMessage(), e);
					// After a failed fetch the labels and buttons are refreshed so navigation is
					// enabled again.
					updateLabelsAndButtons();
				} finally {
                    try {
	                    if(isScrollToTop()) {
							scroll.getViewport().setViewPosition(new Point(oldScrollPosition.x, 0));
	                    } else {
		                    scroll.getViewport().setViewPosition(new Point(oldScrollPosition.x, oldScrollPosition.y));
	                    }
                        if(isRepaintTable()) {
                            table.repaint();
                        }
                    } catch(final Exception e) {
                        SelnolinUtils.error( e.getMessage(), e);
                    }
					setLoading(getReloadIndex(), false);

				}
			} else {
				// The counter value is captured before the thread starts, so if another reload
				// begins meanwhile, setLoading sees a stale index and calls cancel instead of
				// ending loading.
				final int index = getReloadIndex();
				final Thread t = new Thread("RELOADING PAGINGTABLE") {
					@Override
					public void run() {
						final Point oldScrollPosition = scroll.getViewport().getViewPosition();
						try {
							PagingTable.this.start = start;
							PagingTable.this.limit = limit;
							setSortName(column.getSortName());
							setSortDirection(column.getSortDirection());
							reloadData(reloadIndex, start, limit, column.getSortName(),
									column.getSortDirection());
						} catch (final Exception e) {
							SelnolinUtils.error( e.getMessage(), e);
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									updateLabelsAndButtons();
								}
							});
						} finally {
							// Scroll restoration and the end of loading touch Swing components, so
							// they are posted to the event thread after any refill the fetch has
							// already posted.
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
                            try {
	                            if(isScrollToTop()) {
                                    scroll.getViewport().setViewPosition(new Point(oldScrollPosition.x, 0));
                                } else {
		                            scroll.getViewport().setViewPosition(new Point(oldScrollPosition.x, oldScrollPosition.y));

	                            }
                                if(isRepaintTable()) {
                                    table.repaint();
                                }
                            } catch(final Exception e) {
                                SelnolinUtils.error( e.getMessage(), e);
                            }
							setLoading(index, false);
								}
							});

						}
					}
				};
				t.start();
			}
		}
	}

	/**
	 * Hook called with the previous index before each new reload and by setLoading for a request
	 * that has been overtaken; empty here.
	 */
	public void cancel(final int reloadIndex) { };

	/**
	 * A model row is shown only if its index is below the number of rows in data.
	 */
	private boolean isVisibleRow(final RowFilter.Entry<? extends DefaultTableModel, ? extends Integer> entry) {
		if(entry.getIdentifier() < data.size()) {
			return true;
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private void reloadData(final TotalList<T> data) {
		if(!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					reloadData(data);
				}
			});
			return;
		}
		if(SelnolinApplication.getApplicationService().isInited()) {
			// Listeners are detached while rows are added one by one and reattached afterwards, so
			// the table gets one fireTableDataChanged instead of an event per addRow.
			final TableModelListener[] listeners = model.getTableModelListeners();
			for (final TableModelListener listener : listeners) {
				model.removeTableModelListener(listener);
			}
			model.getDataVector().removeAllElements();
			this.data = data;
			for (final Object d : data) {
				final Vector<Object> v = new Vector<Object>();
				// Each row repeats the same row object once per column, so each column's renderer
				// gets the whole object.
				for (int k = 0; k < columnsIdentifiers.size(); k++) {
					 v.add(d);
				}
				model.addRow(v);
			}
			for (final TableModelListener listener : listeners) {
				model.addTableModelListener(listener);
			}
			model.fireTableDataChanged();
			// Reselects the previously selected object if the new data still contains an equal
			// one. Its position in data is used as the row index, which holds because the sorter
			// keeps model order. Otherwise the stored selection is cleared.
			if(getSelectedData() != null) {
				int index = data.indexOf(getSelectedData());
				if(index != -1) {
					getTable().getSelectionModel().setSelectionInterval(index, index);
				} else {
					setSelectedData(null);
					index = getFirstSelectableRow();
				}
			}

			// With nothing selected after the refill, listeners are told that the selection is now
			// null.
			if(getTable().getSelectionModel().getMinSelectionIndex() == -1) {
				setSelectedData(null);
				dataSelectionChanged(null);
			}

			updateLabelsAndButtons();
		}
		dataReloaded();
	}

	protected void dataReloaded() {
	}

	/**
	 * First and previous are enabled only after page 1, next and last only before the last page.
	 * Example: a total of 25 with 10 per page gives 3 pages, so on page 3 next and last are
	 * disabled. The "of" label shows the page count and resultsLabel shows the total.
	 */
	public void updateLabelsAndButtons() {
		final int nbPages = getNbPages();
		int endPageRow = currentPage * rowsPerPage;
		if(endPageRow > data.getTotal()) {
			endPageRow = data.getTotal();
		}
		if (currentPage == 1) {
			previousButton.setEnabled(false);
			firstButton.setEnabled(false);
		} else if (currentPage > 1) {
			previousButton.setEnabled(true);
			firstButton.setEnabled(true);
		}
		if (currentPage == nbPages) {
			nextButton.setEnabled(false);
			lastButton.setEnabled(false);
		} else if (currentPage < nbPages) {
			nextButton.setEnabled(true);
			lastButton.setEnabled(true);
		}
		ofLabel.setText(" " + message_Of + " " + nbPages);
		if(resultsCustomText != null) {
			resultsLabel.setText("<html><font size=3>" + data.getTotal() + "</font>&nbsp;&nbsp;" +  resultsCustomText + "</html>");
		} else {
			resultsLabel.setText("<html><font size=3>" + data.getTotal() + "</font>&nbsp;&nbsp;" +  message_Results + "</html>");
		}
		refreshButton.setEnabled(true);
	}

	public TotalList<T> getData() {
		return data;
	}

	public void setData(final TotalList<T> data) {
		this.data = data;
	}

	public TableRowSorter<DefaultTableModel> getSorter() {
		return sorter;
	}

	public void setSorter(final TableRowSorter<DefaultTableModel> sorter) {
		this.sorter = sorter;
	}

	public T getSelectedData() {
		return selectedData;
	}

	public void setSelectedData(final T selectedData) {
		this.selectedData = selectedData;
		scrollToSelectedRow();
	}

	public int getRowsPerPage() {
		return rowsPerPage;
	}

	public void setRowsPerPage(final int rowsPerPage) {
		this.rowsPerPage = rowsPerPage;
	}


	public JXTable getTable() {
		return table;
	}

	/**
	 * Returns the content card layout rather than the panel's own BorderLayout, which remains in
	 * use for the toolbar and content.
	 */
	@Override
	public CardLayout getLayout() {
		return contentLayout;
	}

	public boolean isLoading() {
		return loading;
	}

	/**
	 * Applies only to the current request; any other index is passed to cancel. The header is
	 * disabled while loading so header clicks cannot start a sort mid-reload. When loading ends,
	 * the card is chosen by hideWait and the buttons are refreshed.
	 */
	public void setLoading(final int reloadIndex,final  boolean loading) {
		if(getReloadIndex() == reloadIndex) {
			this.loading = loading;
			try {
				// Disabling the header is best effort; any exception it throws is ignored.
				table.getTableHeader().setEnabled(!loading);
			} catch (final Exception e) {
			}
			if (isLoading()) {
				if (isShowWait()) {
					showWait();
				}
			} else {
				hideWait();
			}
			if(!isLoading()) {
				updateLabelsAndButtons();
			}
		} else {
			cancel(reloadIndex);
		}
	}

	public TableCellRenderer getRenderer() {
		return renderer;
	}

	public JPanel getPagingToolbar() {
		return pagingToolbar;
	}

	public boolean isShowWait() {
		return showWait;
	}

	public void setShowWait(final boolean showWait) {
		this.showWait = showWait;
	}

	/**
	 * Chooses the card from the total of the whole result rather than the size of the current
	 * page.
	 */
	public void hideWait() {
		if(getData().getTotal() > 0) {
			contentLayout.show(contentPanel, "CONTENT");
		} else {
			contentLayout.show(contentPanel, "NODATA");
		}
	}

	public void showWait() {
		contentLayout.show(contentPanel, "WAIT");
	}

	public void showNoData() {
		contentLayout.show(contentPanel, "NODATA");
	}

	public JHandButton getFirstButton() {
		return firstButton;
	}

	public void setFirstButton(final JHandButton firstButton) {
		this.firstButton = firstButton;
	}

	public JHandButton getPreviousButton() {
		return previousButton;
	}

	public void setPreviousButton(final JHandButton previousButton) {
		this.previousButton = previousButton;
	}

	public JHandButton getNextButton() {
		return nextButton;
	}

	public void setNextButton(final JHandButton nextButton) {
		this.nextButton = nextButton;
	}

	public JHandButton getLastButton() {
		return lastButton;
	}

	public void setLastButton(final JHandButton lastButton) {
		this.lastButton = lastButton;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(final int currentPage) {
		this.currentPage = currentPage;
	}

	public int getLastNavigation() {
		return lastNavigation;
	}

	public void setLastNavigation(final int lastNavigation) {
		this.lastNavigation = lastNavigation;
	}

	public JPanel getContentPanel() {
		return contentPanel;
	}

	public boolean isScrollToTop() {
		return scrollToTop;
	}

	public void setScrollToTop(final boolean scrollToTop) {
		this.scrollToTop = scrollToTop;
	}

	public boolean isRepaintTable() {
		return repaintTable;
	}

	public void setRepaintTable(final boolean repaintTable) {
		this.repaintTable = repaintTable;
	}

	public List<PagingColumn> getColumnsIdentifiers() {
		return columnsIdentifiers;
	}

	public String getResultsCustomText() {
		return resultsCustomText;
	}

	public void setResultsCustomText(final String resultsCustomText) {
		this.resultsCustomText = resultsCustomText;
	}

	public int getReloadIndex() {
		return reloadIndex;
	}

	public void setReloadIndex(final int reloadIndex) {
		this.reloadIndex = reloadIndex;
	}

	public JHandButton getRefreshButton() {
		return refreshButton;
	}

	public void setRefreshButton(final JHandButton refreshButton) {
		this.refreshButton = refreshButton;
	}

	public XScrollPane getScroll() {
		return scroll;
	}

	public boolean isImmediateReload() {
		return immediateReload;
	}

	public void setImmediateReload(final boolean immediateReload) {
		this.immediateReload = immediateReload;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(final int limit) {
		this.limit = limit;
	}

	public int getStart() {
		return start;
	}

	public void setStart(final int start) {
		this.start = start;
	}

	public String getSortName() {
		return sortName;
	}

	public void setSortName(final String order) {
		this.sortName = order;
	}

	public String getSortDirection() {
		return sortDirection;
	}

	public void setSortDirection(final String direction) {
		this.sortDirection = direction;
		sortDirectionDropDown.setText(I18NManager.getMessage("pagingtable.sort." + getSortDirection().toLowerCase()));
	}

	/**
	 * The drop-down text is the message stored under "pagingtable.groupBy." followed by the
	 * number.
	 */
	public void setGroupBy(final int groupBy) {
		final String text = I18NManager.getMessage("pagingtable.groupBy." + groupBy);
		groupByDropDown.setText(text);
	}

	public JPanel getTablePanel() {
		return tablePanel;
	}

	public boolean isFirstSelectionHappened() {
		return firstSelectionHappened;
	}

	public void setFirstSelectionHappened(final boolean firstSelectionHappened) {
		this.firstSelectionHappened = firstSelectionHappened;
	}
	public int[] getLastSelectedIndexes() {
		return lastSelectedIndexes;
	}
	public void setLastSelectedIndexes(final int[] lastSelectedIndexes) {
		this.lastSelectedIndexes = lastSelectedIndexes;
	}
	public DefaultTableModel getModel() {
		return model;
	}
	public void setModel(DefaultTableModel model) {
		this.model = model;
	}
	public JLabel getResultsLabel() {
		return resultsLabel;
	}
	public void setResultsLabel(JLabel resultsLabel) {
		this.resultsLabel = resultsLabel;
	}
	public List<T> getSelectedDatas() {
		return selectedDatas;
	}
	public void setSelectedDatas(List<T> selectedDatas) {
		this.selectedDatas = selectedDatas;
	}
	public JLabel getNoDataLabel() {
		return noDataLabel;
	}
	public JXHyperlink getRefreshLink() {
		return refreshLink;
	}
	public JPanel getButtonsPanel() {
		return buttonsPanel;
	}
	public HashMap<String, TableColumnExt> getColumnsExt() {
		return columnsExt;
	}
	public void setColumnsExt(final HashMap<String, TableColumnExt> columnsExt) {
		this.columnsExt = columnsExt;
	}

	public boolean isUsePopup() {
		return usePopup;
	}

	public void setUsePopup(final boolean usePopup) {
		this.usePopup = usePopup;
	}

	public XHandDropDownButton getSortNameDropDown() {
		return sortNameDropDown;
	}

	public XHandDropDownButton getSortDirectionDropDown() {
		return sortDirectionDropDown;
	}


	public XHandDropDownButton getGroupByDropDown() {
		return groupByDropDown;
	}
	public XHandDropDownButton getActionsDropDownButton() {
		return actionsDropDownButton;
	}

	/**
	 * With zero or one rows selected, a popup click first selects the clicked row and makes its
	 * object the selection, using the view row directly as an index into data. A multi-selection
	 * is left as it is. popupMenuShowing runs before the menu appears so the menu can be adjusted.
	 */
	public void showPopup(final MouseEvent e) {
		if(isUsePopup()) {
			final java.awt.Point point = new java.awt.Point(e.getX(), e.getY());
			final int row = table.rowAtPoint(point);
			if(row > -1 && isUsePopup()) {
				if(table.getSelectedRowCount() <= 1) {
					table.getSelectionModel().setSelectionInterval(row, row);
					setSelectedData((T)getData().get(row));
				}
				popupMenuShowing(popupMenu);
		    	popupMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	/**
	 * Shared by every instance; the pattern uses only digits and underscores, so the default file
	 * name suits common file systems.
	 */
	private static DateFormat dfDate = new SimpleDateFormat("dd_MM_yy_HH_mm");
	/**
	 * One chooser is shared by all tables and created on first export, so its state carries over
	 * between exports.
	 */
	private static XFileChooser exportFileChooser;
	private XDialog exportDialog;

	/**
	 * Asks for a CSV file and writes every export row on a background thread behind a progress
	 * dialog with a cancel button. A second call while the dialog is open only brings it to the
	 * front.
	 */
	public void exportAll() {
		if (exportDialog != null && exportDialog.isDisplayable()) {
			exportDialog.toFront();
			return;
		}

		if (exportFileChooser == null) {
			exportFileChooser = new XFileChooser();
		}
		exportFileChooser.setFileSelectionMode(XFileChooser.FILES_ONLY);
		// The chooser opens in the saved export directory if it still exists, otherwise in the
		// user's home directory, with a default name of export- plus the current time.
		final String lastDirectory = SelnolinApplication.getParametersService().getPropertyString("chooser_" +  ExportChooser.EXPORT_PAGINGTABLE);
		File lastFolder;
		if(lastDirectory != null && new File(lastDirectory).exists()) {
			lastFolder = new File(lastDirectory);
		} else {
			lastFolder = new File( System.getProperty("user.home"));
		}
		exportFileChooser.setCurrentDirectory(lastFolder);
		final Date currentDate = Calendar.getInstance().getTime();
		exportFileChooser.setSelectedFile(new File(lastFolder,"export-" + dfDate.format(currentDate) + ".csv"));
		exportFileChooser.setApproveButtonText(I18NManager.getMessage("general.buttons.export_all"));

		if (exportFileChooser.showSaveDialog(this) == XFileChooser.APPROVE_OPTION) {
			final File file;
			try {
				file = new File(exportFileChooser.getSelectedFile().getCanonicalPath());
			} catch (Exception e) {
				SelnolinUtils.error( e.getMessage(), e);
				return;
			}

			// The source is obtained here, on the calling thread, but its call() runs on the
			// export thread.
			final Callable<TotalList<T>> source = getExportSource();
			// Set by closing the dialog or pressing cancel, and checked by the export thread
			// between batches and before each line.
			final AtomicBoolean cancelled = new AtomicBoolean(false);
			final XDialog dialog = new XDialog(SelnolinWindow.getWindow(), I18NManager.getMessage("general.buttons.export_all")) {
				@Override
				protected void close() {
					cancelled.set(true);
				}
			};
			// Indeterminate until the first progress update reports the number of rows.
			final JProgressBar bar = new JProgressBar(0, 1);
			bar.setStringPainted(true);
			bar.setString(getWaitMessage());
			bar.setIndeterminate(true);
			bar.setBackground(new Color(0xFF4000));
			bar.putClientProperty("Synthetica.background", new Color(0xFF4000));
			bar.putClientProperty("Synthetica.background.alpha", 1f);

			final JHandButton cancelButton = new JHandButton(I18NManager.getMessage("general.buttons.cancel"));
			cancelButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					cancelled.set(true);
					cancelButton.setEnabled(false);
				}
			});

			final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			buttons.add(cancelButton);

			dialog.add(bar, BorderLayout.CENTER);
			dialog.add(buttons, BorderLayout.SOUTH);
			dialog.setSize(360, 110);
			dialog.setLocationRelativeTo(SelnolinWindow.getWindow());
			exportDialog = dialog;
			// Writes the header, then the rows in batches of 1000, passing each batch to
			// prepareExport before writing it. Example: 2500 rows are written as 0-999, 1000-1999
			// and 2000-2499, with progress 1000, 2000 and 2500. The export counts as done only if
			// it was not cancelled and nothing threw.
			new Thread("export all") {
				public void run() {
					FileWriter writer = null;
					boolean done = false;
					try {
						writer = new FileWriter(file);
						writer.write(getCSVHeader() + System.lineSeparator());

						final TotalList<T> lines = source.call();
						showExportProgress(bar, 0, lines.size());

						int written = 0;
						final int BY_BATCH = 1000;
						for(int start = 0; start < lines.size() && !cancelled.get(); start += BY_BATCH) {
							final List<T> batch = lines.subList(start, Math.min(start+BY_BATCH, lines.size()));
							prepareExport(batch);
							for(final T line : batch) {
								if(cancelled.get()) {
									break;
								}
								writer.write(getCSV(line) + System.lineSeparator());
								written++;
							}
							showExportProgress(bar, written, lines.size());
						}
						writer.close();
						done = !cancelled.get();
					} catch (Exception e) {
						SelnolinUtils.error( e.getMessage(), e);
					} finally {
						// Always closes the writer, signals the end to prepareExport with an empty
						// list and disposes the dialog on the event thread, whether the export
						// succeeded, failed or was cancelled.
						IOUtils.closeQuietly(writer);
						prepareExport(Collections.<T>emptyList());
						SwingUtilities.invokeLater(new Runnable() {
							@Override public void run() {
								dialog.dispose();
							}
						});
					}
					// A finished file is opened with the desktop's default application; a
					// cancelled export deletes the partial file. After an error without
					// cancellation the partial file is kept.
					if(done) {
						try {
							Desktop.getDesktop().open(file);
						} catch (Exception e) {
							SelnolinUtils.error( e.getMessage(), e);
						}
					} else if(cancelled.get() && !file.delete()){
						SelnolinUtils.error("export all: could not delete the cancelled file " + file);
					}
				};
			}.start();
			// Shown after the export thread has started; that thread disposes the dialog when it
			// finishes.
			dialog.setVisible(true);
		}
	}

	/**
	 * Runs on the event thread. The maximum is at least 1, so an empty export shows a bar with
	 * maximum 1 and value 0 labelled "0 / 0".
	 */
	private void showExportProgress(final JProgressBar bar, final int written, final int total) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				bar.setIndeterminate(false);
				bar.setMaximum(Math.max(1, total));
				bar.setValue(written);
				bar.setString(written + " / " + total);
			}
		});
	}

	/**
	 * Called with each batch of lines before it is written, and with an empty list once the export ends.
	 * @param lines
	 */
	protected void prepareExport(List<T> lines) {
	}

	/**
	 * By default only the rows of the current page are exported.
	 */
	protected TotalList<T> getExportData() {
		return data;
	}

	/**
	 * The rows are taken when this method runs, so the export uses the data as it was when the
	 * file was chosen.
	 */
	protected Callable<TotalList<T>> getExportSource() {
		final TotalList<T> lines = getExportData();
		return new Callable<TotalList<T>>() {
			@Override
			public TotalList<T> call() {
				return lines;
			}
		};
	}

	/**
	 * With this default and the empty header below, an export file holds only a line break for the
	 * header and one per row.
	 */
	protected String getCSV(T line) {
		return "";
	}

	protected String getCSVHeader() {
		return "";
	}
}
