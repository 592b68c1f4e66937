/*
 * Builds a modal dialog that applies one set of edits to several cash games at once: name,
 * currency, specialty and, optionally, seat count. Each drop-down menu item writes its choice into
 * a selection field, and an untouched field keeps a "no change" value (empty name, null currency,
 * UNKNOWN specialty, format of zero or below). Pressing OK runs save, which writes only the chosen
 * values to every game, tags each game with a bitmask of the changed fields, hands the list to the
 * game service and closes. Callers read isModified afterwards to tell OK from Cancel.
 */
package com.selnolin.gui.game.edition;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.XDialog;
import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.component.common.SelnolinHeader;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.common.poker.SimplePokerGame;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.filter.common.FilterVariables;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

public class MultiGameCashEditionDialog extends XDialog implements FilterVariables {

	public static final long				serialVersionUID	= 1334526547803L;

	private final JTextField					nameTextField		= new JTextField(20);

	/**
	 * The games being edited together; save makes changes to each of them and then passes the
	 * whole list to the game service.
	 */
	private final List<SimplePokerGame>		games;

	/**
	 * Null until a currency menu item is picked; save leaves the games' currencies alone while it
	 * is null.
	 */
	private PokerVariables.Currency			selectedCurrency	= null;

	private final XHandDropDownButton			defaultCurrencyDropDown;

	/**
	 * UNKNOWN is the "leave unchanged" value that save checks for.
	 */
	private GameSpecialty							selectedSpecialty	= GameSpecialty.UNKNOWN;

	private final XHandDropDownButton			specialtyDropDownButton;

	/**
	 * Seat count to apply; save applies it only when it is above zero, so both this 0 and the -1
	 * set in the constructor mean no change.
	 */
	private int										selectedFormat = 0;

	private final XHandDropDownButton			formatDropDownButton;

	private final JHandButton					okButton			= new JHandButton(I18NManager.getMessage("sessions.dialog.buttons.ok"));

	/**
	 * Set to true only by save, so it stays false when the dialog is cancelled or closed.
	 */
	private boolean								modified			= false;

	private static final List<GameSpecialty>	specialties			= GameSpecialty.getSpecialties(2, false);

	/**
	 * Seat counts offered as menu items, in this order.
	 */
	private static final int[] formats	= new int[]{2, 3, 4, 5, 6, 8, 9, 10};


	public MultiGameCashEditionDialog(final List<SimplePokerGame> games, final boolean changeFormat) {
		super(SelnolinWindow.getWindow());
		defaultCurrencyDropDown = SelnolinApplication.getGuiService().createHandDropDownButton();
		specialtyDropDownButton = SelnolinApplication.getGuiService().createHandDropDownButton();
		formatDropDownButton = SelnolinApplication.getGuiService().createHandDropDownButton();

		this.games = games;
		// The count goes into the localized title where "[X]" appears, e.g. three games give "3".
		setTitle(I18NManager.getMessage("multiedition.title").replace("[X]", games.size() + ""));

		setModal(true);
		// Replaces the modality set by the line above; only the owner window's document is blocked
		// while the dialog is open.
		setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
		setResizable(false);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setSize(500, 335);
		setLocationRelativeTo(SelnolinWindow.getWindow());

		// Four equal rows, so the form keeps the same layout whether or not the format row is
		// shown.
		final JPanel formPanel = new JPanel(new GridLayout(4, 1, 0, 3));

		// Form -> Name field.
		final JPanel namePanel = new JPanel(new BorderLayout(10, 0));
		nameTextField.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(final FocusEvent evt) {
				// Selecting all of the text on focus lets typing replace the current name instead
				// of adding to it.
				nameTextField.selectAll();
			}


			@Override
			public void focusLost(final FocusEvent evt) {}

		});
		nameTextField.setPreferredSize(new Dimension(180, 30));
		namePanel.add(createFormLabel(I18NManager.getMessage("sessions.dialog.name")), BorderLayout.WEST);
		namePanel.add(nameTextField, BorderLayout.CENTER);
		formPanel.add(namePanel);

		// Form -> Default Currency field.
		final JPanel currencyPanel = new JPanel(new BorderLayout(10, 0));
		defaultCurrencyDropDown.setPreferredSize(new Dimension(75, 30));
		for (PokerVariables.Currency m : PokerVariables.Currency.values()) {
			final PokerVariables.Currency money = m;
			// UNKNOWN and FREEROLL are never offered, so a picked currency is always one of the
			// other values.
			if ((money != PokerVariables.Currency.UNKNOWN) && (money != PokerVariables.Currency.FREEROLL)) {
				final JMenuItem item = new XMenuItem(I18NManager.getMessage("currency."+ money));
				defaultCurrencyDropDown.getPopupMenu().add(item);
				item.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(final ActionEvent evt) {
						// Each listener keeps its own final copy of the loop value, so the item
						// remembers its own currency.
						selectedCurrency = money;
						defaultCurrencyDropDown.setText(I18NManager.getMessage("currency."+ selectedCurrency));
					}


				});
			}
		}

		// Replaces the 75x30 size set earlier; this is the size used.
		defaultCurrencyDropDown.setPreferredSize(new Dimension(220, 35));
		defaultCurrencyDropDown.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				// Makes the popup as wide as the button and 25 pixels per item high each time the
				// button is pressed, e.g. eight items give a 200-pixel-high popup.
				defaultCurrencyDropDown.getPopupMenu().setPreferredSize(
						new Dimension(defaultCurrencyDropDown.getWidth(), defaultCurrencyDropDown.getPopupMenu().getComponentCount() * 25));
			}
		});
		currencyPanel.add(createFormLabel(I18NManager.getMessage("sessions.dialog.currency")), BorderLayout.WEST);
		currencyPanel.add(defaultCurrencyDropDown.getComponent(), BorderLayout.CENTER);
		formPanel.add(currencyPanel);

		// Form -> Default Specialty field.
		for (GameSpecialty s : specialties) {
			final GameSpecialty index = s;
			final JMenuItem item = new XMenuItem(I18NManager.getMessage("tabs.mypoker.filters.game.specialty."+ index),
					XImageIcon.getIcon(new String("/images/sessions/specialty/" + index +".png")));
			specialtyDropDownButton.getPopupMenu().add(item);
			item.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(final ActionEvent evt) {
					selectedSpecialty = index;
					specialtyDropDownButton.setText(item.getText());
					specialtyDropDownButton.setIcon(item.getIcon());
				}
			});
		}
		// Resets to the "no change" value, so nothing counts as chosen until the user picks an
		// item.
		selectedSpecialty = GameSpecialty.UNKNOWN;

		final JPanel specialtyPanel = new JPanel(new BorderLayout(10, 0));
		specialtyPanel.add(createFormLabel(I18NManager.getMessage("sessions.dialog.specialty")), BorderLayout.WEST);
		specialtyPanel.add(specialtyDropDownButton.getComponent(), BorderLayout.CENTER);
		formPanel.add(specialtyPanel);

		// Form -> Set game format (2, 3, 4, 5, 6, ...)
		if (changeFormat) {
			for (int format : formats) {
				final int index = format;
				final JMenuItem item = new XMenuItem(index +" "+ I18NManager.getMessage("replayer.export.players"));
				formatDropDownButton.getPopupMenu().add(item);
				item.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(final ActionEvent evt) {
						selectedFormat = index;
						formatDropDownButton.setText(item.getText());
					}
				});
			}
			formatDropDownButton.setPreferredSize(new Dimension(220, 35));
			formatDropDownButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent evt) {
					formatDropDownButton.getPopupMenu().setPreferredSize(
							new Dimension(formatDropDownButton.getWidth(), formatDropDownButton.getPopupMenu().getComponentCount() * 25));
				}
			});
			// Marks that no format has been picked yet; save ignores values of zero or below.
			selectedFormat = -1;

			final JPanel formatPanel = new JPanel(new BorderLayout(10, 0));
			formatPanel.add(createFormLabel(I18NManager.getMessage("filter.navigation.seats")), BorderLayout.WEST);
			formatPanel.add(formatDropDownButton.getComponent(), BorderLayout.CENTER);
			formPanel.add(formatPanel);
		} else {
			// Fills the fourth grid row when formats are not offered, so the other rows keep their
			// size.
			formPanel.add(new JLabel());
		}

		formPanel.setBorder(new EmptyBorder(5, 75, 5, 75));
		add(formPanel, BorderLayout.CENTER);
		add(createButtonBar(), BorderLayout.SOUTH);

		final SelnolinHeader header = new SelnolinHeader();
		final Icon icon = XImageIcon.getIcon(new String("/images/parameters/parameters-64x64.png"));
		header.setTitle(I18NManager.getMessage("sessions.dialog.header.title"));
		header.setDescription(I18NManager.getMessage("sessions.dialog.header.description"));
		header.setIcon(icon);
		add(header, BorderLayout.NORTH);
	}

	/**
	 * Keeps the polling thread in setVisible running; it is cleared on hide, save and cancel.
	 */
	volatile boolean checkForm = true;

	@Override
	public void setVisible(boolean show) {
		if(show) {
			// The thread only sleeps in 100 ms steps until checkForm is false, and any exception
			// from sleep is ignored.
			Thread checkThread = new Thread("SessionEdition") {
				@Override
				public void run() {
					while (checkForm) {
						try {
							sleep(100);
						}
						catch(Exception e){};
					}
				}
			};
			checkThread.start();
		} else {
			// Hiding the dialog ends the polling thread on its next loop check.
			checkForm = false;
		}
		super.setVisible(show);
	}
	
	public void save() {
		// Ensure games are well initialized.
		for (SimplePokerGame game : games) {
			if (!game.isInited()) {
				game.init();
			}
		}
		// This local int is a bitmask of changed fields and is separate from the boolean field of
		// the same name. For example, a new name and a new currency give 0x100 | 2 = 0x102.
		int modified = 0;
		
		String name = nameTextField.getText().trim();
		// The name is trimmed first, so a blank entry leaves each game's name unchanged.
		if (!name.isEmpty()) {
			for (SimplePokerGame game : games) {
				game.setName(name);
			}
			modified |= 0x100;
		}
		
		if(selectedCurrency != null) {
			for (SimplePokerGame game : games) {
				game.setCurrency(selectedCurrency);
			}
			modified |= 2;
		}
		

		if (selectedSpecialty != GameSpecialty.UNKNOWN) {
			for (SimplePokerGame game : games) {
				game.setGameSpecialty(selectedSpecialty);
			}
			modified |= 0x200;
		}

		
		// The seat count adds no bit to the mask.
		if (selectedFormat>0) {
			for (SimplePokerGame game : games) {
				game.setNbSeats(selectedFormat);
			}
		}

		// Every game gets the same mask, even when it is 0 because nothing was chosen.
		for (SimplePokerGame game : games) {
			game.setModifiedFields(modified);
		}
		
		
		// The service is called with all the edited games whether or not any field changed.
		SelnolinApplication.getGameService().updateCashgameProblems(games);

		// Set modified flag to true.
		setModified(true);
		// Stops the polling thread before disposing, since dispose does not go through the
		// setVisible override.
		checkForm = false;
		dispose();
	}

	private JComponent createButtonBar() {
		JPanel bar = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		bar.setBorder(BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.LOWERED));

		okButton.setFocusPainted(false);
		okButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent evt) {
				save();
			}
		});
		bar.add(okButton);

		JHandButton cancelButton = new JHandButton(I18NManager.getMessage("sessions.dialog.buttons.cancel"));
		cancelButton.setFocusPainted(false);
		cancelButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent evt) {
				// Cancel disposes without touching the games or the modified flag.
				checkForm = false;
				dispose();
			}
		});
		bar.add(cancelButton);
		return bar;
	}

	private JLabel createFormLabel(String text) {
		JLabel label = new JLabel(text);
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		// A fixed width of 150 pixels keeps the labels in one column across the rows.
		label.setPreferredSize(new Dimension(150, 30));
		return label;
	}

	/**
	 * @return the modified
	 */
	public boolean isModified() {
		return modified;
	}

	/**
	 * @param modified
	 *            the modified to set
	 */
	public void setModified(boolean modified) {
		this.modified = modified;
	}
}
