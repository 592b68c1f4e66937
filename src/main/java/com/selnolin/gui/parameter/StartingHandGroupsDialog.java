/*
 * Edits the starting-hand groups. On the left is one row per group with a radio button, a colour
 * swatch, a name and a hand count; on the right is a 13 by 13 grid of the 169 hand classes. The
 * groups array maps each hand value to a group number. Pressing a cell, or dragging across cells,
 * assigns them to the selected group, after which refreshCells recolours every cell and recounts
 * each group. load fills the widgets while the loading flag mutes changed(), so a load never
 * enables Apply or Cancel. apply saves to StartingHandGroups, then calls cancel to reload from the
 * saved state and disable both buttons, then reloads the main panel.
 */
package com.selnolin.gui.parameter;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.common.ColorVariables;
import com.selnolin.gui.component.common.JHandApplyButton;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.JHandRadioButton;
import com.selnolin.gui.component.common.XDialog;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.component.common.SelnolinHeader;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.HoleCards;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.hand.common.StartingHandGroups;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jdesktop.swingx.VerticalLayout;

public class StartingHandGroupsDialog extends XDialog implements ColorVariables {

	/**
	 * Ranks run from high to low, and the same index serves as both row and column of the grid.
	 */
	private static final String[] CARDS = new String[] { "A", "K", "Q", "J", "T", "9", "8", "7", "6", "5", "4", "3",
			"2" };

	/**
	 * The group range is inclusive, and a group's array index is always group minus FIRST_GROUP.
	 */
	private static final int NB_GROUPS = StartingHandGroups.LAST_GROUP - StartingHandGroups.FIRST_GROUP + 1;

	private static final Dimension colorDimension = new Dimension(22, 22);

	private static final Dimension nameDimension = new Dimension(190, 24);

	private static final Dimension countDimension = new Dimension(28, 22);

	private static final Dimension cellDimension = new Dimension(38, 30);

	private final JHandApplyButton applyButton = new JHandApplyButton(
			I18NManager.getMessage("parameters.window.buttons.apply"));

	private final JHandButton cancelButton = new JHandButton(I18NManager.getMessage("general.buttons.cancel"));

	private final JHandButton defaultButton = new JHandButton(
			I18NManager.getMessage("window.menu.config.hand_groups.default"));

	private final JHandRadioButton[] radios = new JHandRadioButton[NB_GROUPS];

	private final JLabel[] colors = new JLabel[NB_GROUPS];

	private final JTextField[] names = new JTextField[NB_GROUPS];

	private final JLabel[] counts = new JLabel[NB_GROUPS];

	/**
	 * Indexed by hand value rather than grid position; refreshCells reads slots 1 to 169.
	 */
	private final JLabel[] cells = new JLabel[170];

	/**
	 * Indexed by hand value, and each entry is the number of the group that owns that hand.
	 */
	private int[] groups = StartingHandGroups.getDefaultComposition();

	private int selectedGroup = StartingHandGroups.FIRST_GROUP;

	/**
	 * Set by a left press and cleared on release; while it is set, entering a cell assigns that
	 * cell too.
	 */
	private boolean sweeping = false;

	/**
	 * The name fields' document listeners fire on setText during load, so this flag keeps those
	 * calls from marking the dialog as edited.
	 */
	private boolean loading = false;

	public StartingHandGroupsDialog() {
		super(SelnolinWindow.getWindow());

		setTitle(I18NManager.getMessage("window.menu.config.hand_groups.title"));
		setResizable(false);

		SelnolinHeader header = new SelnolinHeader();
		Icon icon = XImageIcon.getIcon("/images/parameters/parameters-64x64.png");
		header.setTitle(I18NManager.getMessage("window.menu.config.hand_groups.header.title"));
		header.setDescription(I18NManager.getMessage("window.menu.config.hand_groups.description"));
		header.setIcon(icon);
		add(header, BorderLayout.NORTH);

		JPanel center = new JPanel(new BorderLayout(15, 0));
		center.setBorder(new EmptyBorder(10, 15, 10, 15));
		center.add(createGroupsPanel(), BorderLayout.WEST);
		center.add(createGridPanel(), BorderLayout.CENTER);
		add(center, BorderLayout.CENTER);

		JPanel globalToolbar = new JPanel(new BorderLayout(0, 0));
		globalToolbar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		globalToolbar.setBackground(toolbarColor);
		JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		toolbar.setOpaque(false);
		applyButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				apply();
			}
		});
		toolbar.add(applyButton);
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				cancel();
				setVisible(false);
			}
		});
		toolbar.add(cancelButton);
		globalToolbar.add(toolbar, BorderLayout.EAST);
		JPanel leftToolbar = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		leftToolbar.setOpaque(false);
		defaultButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// load mutes changed(), so it is called afterwards to let the user apply or cancel
				// the restored defaults.
				load(StartingHandGroups.getDefaultComposition(), true);
				changed();
			}
		});
		leftToolbar.add(defaultButton);
		globalToolbar.add(leftToolbar, BorderLayout.WEST);
		add(globalToolbar, BorderLayout.SOUTH);

		// Fills the widgets from the saved composition before pack, which starts the dialog with
		// Apply and Cancel disabled.
		cancel();
		pack();
	}

	private JPanel createGroupsPanel() {
		JPanel panel = new JPanel(new VerticalLayout(2));
		panel.setBorder(GuiUtils.createTitledBorder(I18NManager.getMessage("window.menu.config.hand_groups.groups")));
		ButtonGroup buttonGroup = new ButtonGroup();
		for (int index = 0; index < NB_GROUPS; index++) {
			final int group = StartingHandGroups.FIRST_GROUP + index;
			JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
			row.setBorder(new EmptyBorder(0, 3, 0, 3));

			radios[index] = new JHandRadioButton();
			radios[index].setToolTipText(I18NManager.getMessage("window.menu.config.hand_groups.select"));
			radios[index].addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Each listener holds its own group number, so a click stores that group as
					// the target for grid edits.
					selectedGroup = group;
				}
			});
			buttonGroup.add(radios[index]);
			row.add(radios[index]);

			final JLabel color = new JLabel();
			color.setOpaque(true);
			color.setPreferredSize(colorDimension);
			color.setBorder(new LineBorder(Color.WHITE, 1));
			color.setToolTipText(I18NManager.getMessage("statistics.filters.change_color"));
			color.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			color.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent evt) {
					Color newColor = JColorChooser.showDialog(StartingHandGroupsDialog.this,
							I18NManager.getMessage("statistics.filters.choose_color"), color.getBackground());
					// The chooser returns null when dismissed, and in that case nothing is
					// recoloured or marked as changed.
					if (newColor != null) {
						color.setBackground(newColor);
						refreshCells();
						changed();
					}
				}
			});
			colors[index] = color;
			row.add(color);

			names[index] = new JTextField();
			names[index].setPreferredSize(nameDimension);
			names[index].setSelectedTextColor(Color.WHITE);
			names[index].getDocument().addDocumentListener(new DocumentListener() {
				@Override
				public void insertUpdate(DocumentEvent e) {
					changed();
				}

				@Override
				public void removeUpdate(DocumentEvent e) {
					changed();
				}

				@Override
				public void changedUpdate(DocumentEvent e) {
					changed();
				}
			});
			row.add(names[index]);

			counts[index] = new JLabel();
			counts[index].setPreferredSize(countDimension);
			counts[index].setHorizontalAlignment(SwingConstants.RIGHT);
			counts[index].setToolTipText(I18NManager.getMessage("window.menu.config.hand_groups.count"));
			row.add(counts[index]);

			panel.add(row);
		}
		return panel;
	}

	private JPanel createGridPanel() {
		JPanel grid = new JPanel(new GridLayout(13, 13, 1, 1));
		for (int line = 0; line < 13; line++)
			for (int column = 0; column < 13; column++) {
				String text;
				// The diagonal holds pairs. Below it, the column rank is higher, so row 1, column
				// 0 gives "AKo". Above it, row 0, column 1 gives "AKs".
				if (line == column)
					text = CARDS[line] + CARDS[column];
				else if (line > column)
					text = CARDS[column] + CARDS[line] + "o";
				else
					text = CARDS[line] + CARDS[column] + "s";

				// The hand text is looked up in the game service's hole-cards map, and its value
				// is the index used by both cells and groups.
				final int value = ((HoleCards) SelnolinApplication.getGameService().getHoleCards().get(text)).getNewValue();
				JLabel cell = new JLabel(text, SwingConstants.CENTER);
				cell.setOpaque(true);
				cell.setPreferredSize(cellDimension);
				cell.setFont(cell.getFont().deriveFont(Font.BOLD));
				cell.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				// Pressing the left button and dragging over cells assigns them all to the selected group
				cell.addMouseListener(new MouseAdapter() {
					@Override
					public void mousePressed(MouseEvent e) {
						if (SwingUtilities.isLeftMouseButton(e)) {
							sweeping = true;
							put(value);
						}
					}

					@Override
					public void mouseReleased(MouseEvent e) {
						sweeping = false;
					}

					@Override
					public void mouseEntered(MouseEvent e) {
						if (sweeping) {
							put(value);
						}
					}
				});
				cells[value] = cell;
				grid.add(cell);
			}

		JPanel panel = new JPanel(new BorderLayout(0, 0));
		panel.setBorder(GuiUtils.createTitledBorder(I18NManager.getMessage("window.menu.config.hand_groups.hands")));
		panel.add(grid, BorderLayout.NORTH);
		return panel;
	}

	private void put(int newValue) {
		// The repaint and dirty flag are skipped when the hand already belongs to the group, so
		// dragging over such cells does nothing.
		if (groups[newValue] != selectedGroup) {
			groups[newValue] = selectedGroup;
			refreshCells();
			changed();
		}
	}

	public void cancel() {
		int[] composition = StartingHandGroups.getComposition();
		// With no saved composition, the default one is loaded, with saved names and colours where
		// they exist.
		load(composition == null ? StartingHandGroups.getDefaultComposition() : composition, false);
		applyButton.setEnabled(false);
		cancelButton.setEnabled(false);
	}

	private void load(int[] composition, boolean usual) {
		loading = true;
		try {
			// The array is cloned, so grid edits never alter the source array until apply passes
			// this copy on.
			groups = composition.clone();
			for (int index = 0; index < NB_GROUPS; index++) {
				final int group = StartingHandGroups.FIRST_GROUP + index;
				// STARTHAND_COLORS is indexed by group minus 1. With usual set, the default colour
				// and name are used; otherwise the saved ones are used, with the default colour as
				// fallback.
				Color defaultColor = STARTHAND_COLORS[group - 1];
				colors[index]
						.setBackground(usual ? defaultColor : StartingHandGroups.getColor(group, defaultColor));
				names[index].setText(usual ? StartingHandGroups.getDefaultName(group) : StartingHandGroups.getName(group));
			}
			// The radio button for the current selectedGroup is reselected, since the group
			// survives a reload.
			radios[selectedGroup - StartingHandGroups.FIRST_GROUP].setSelected(true);
			refreshCells();
		} finally {
			loading = false;
		}
	}

	private void refreshCells() {
		int[] nbHands = new int[NB_GROUPS];
		// Each hand value from 1 to 169 takes its group's swatch colour and adds one to that
		// group's count. For example, moving one hand from group A to group B lowers A's count by
		// one and raises B's by one.
		for (int value = 1; value <= 169; value++) {
			int index = groups[value] - StartingHandGroups.FIRST_GROUP;
			Color background = colors[index].getBackground();
			cells[value].setBackground(background);
			cells[value].setForeground(GuiUtils.getContrastingForeground(background));
			nbHands[index]++;
		}
		for (int index = 0; index < NB_GROUPS; index++) {
			counts[index].setText("" + nbHands[index]);
		}
	}

	public void apply() {
		// The live groups array is handed over as it stands; cancel then loads a fresh clone of
		// the saved composition.
		StartingHandGroups.setComposition(groups);
		for (int index = 0; index < NB_GROUPS; index++) {
			final int group = StartingHandGroups.FIRST_GROUP + index;
			StartingHandGroups.setName(group, names[index].getText());
			StartingHandGroups.setColor(group, colors[index].getBackground(), STARTHAND_COLORS[group - 1]);
		}
		// Reloading from the just-saved state also disables Apply and Cancel until the next edit.
		cancel();
		MainPanel.getMainPanel().reloadData();
	}

	/**
	 * Does nothing while load is running; otherwise it enables Apply and Cancel after any user
	 * edit.
	 */
	private void changed() {
		if (!loading) {
			applyButton.setEnabled(true);
			cancelButton.setEnabled(true);
		}
	}
}
