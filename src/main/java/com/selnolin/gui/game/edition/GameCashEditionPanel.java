/*
 * Builds the same cash-game edit form as the dialog, but as a BorderLayout panel that a caller
 * places inside its own container. The constructor fills the name, specialty, currency and start
 * date rows and the notes panel from the game, and menu listeners keep the chosen specialty and
 * currency in fields. OK runs isFormValid(true) then apply(), which writes the edits into the
 * game, reloads it from the game service and sets modified. Showing the panel starts a loop that
 * queues isFormValid(false) on the event thread every 100 ms until setVisible(false) clears
 * checkForm.
 */
package com.selnolin.gui.game.edition;

import com.selnolin.gui.component.common.Disposable;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.XDateComboBox;
import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.filter.common.FilterVariables;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

public class GameCashEditionPanel extends JPanel implements FilterVariables, Disposable
{

	/**
	 * apply() replaces this with a copy reloaded from the game service.
	 */
	private PokerGame						game;

	private final JTextField nameTextField = new JTextField(20);
	/**
	 * Starts as UNKNOWN and is overwritten with the game's specialty in the constructor; apply()
	 * skips it while UNKNOWN.
	 */
	private GameSpecialty selectedSpecialty = GameSpecialty.UNKNOWN;
	/**
	 * FPP holds only until the constructor copies the game's currency; apply() always writes this
	 * back.
	 */
	private PokerVariables.Currency selectedCurrency = PokerVariables.Currency.FPP;
	private final XHandDropDownButton	specialtyDropDownButton	= SelnolinApplication.getGuiService().createHandDropDownButton();
	private final XHandDropDownButton				defaultCurrencyDropDown			= SelnolinApplication.getGuiService().createHandDropDownButton();
	private final GameNotesPanel	notesPanel	= new GameNotesPanel();
	private final XDateComboBox		startDateCombo			= SelnolinApplication.getGuiService().createDateComboBox();

	private final JHandButton	okButton	= new JHandButton(I18NManager.getMessage("sessions.dialog.buttons.ok"));
	/**
	 * Set true by apply() and read by callers through isModified().
	 */
	private boolean modified = false;
	/**
	 * Built once per class load and shared by every panel as the specialty menu items.
	 */
	private static final List<GameSpecialty> specialties =  GameSpecialty.getSpecialties(2, false);

	public GameCashEditionPanel(final PokerGame game)
	{
		super(new BorderLayout(0, 0));
		this.game = game;

		final GridLayout layout = new GridLayout(5, 1, 0, 3);

		// The form is pinned to 320x180 in every size hint so the centering FlowLayout keeps it at
		// that size.
		final JPanel formwestPanel = new JPanel(layout);
		final Dimension formDimension = new Dimension(320, 180);
		formwestPanel.setPreferredSize(formDimension);
		formwestPanel.setMinimumSize(formDimension);
		formwestPanel.setMaximumSize(formDimension);
		formwestPanel.setSize(formDimension);

		final JPanel namePanel = new JPanel(new BorderLayout(10, 0));
		
		// apply() trims this text and keeps the old name when it is blank.
		nameTextField.setText(game.getName());
		nameTextField.setPreferredSize(new Dimension(220, 30));
		
		namePanel.add(createFormLabel(I18NManager.getMessage("sessions.dialog.name")), BorderLayout.WEST);
		namePanel.add(nameTextField, BorderLayout.CENTER);
		formwestPanel.add(namePanel);

		// Each listener captures its own specialty and mirrors the item's label and icon onto the
		// button.
		for (final GameSpecialty specialty : specialties)
		{
			final JMenuItem item = new XMenuItem(I18NManager.getMessage("tabs.mypoker.filters.game.specialty." + specialty), XImageIcon.getIcon(new String("/images/sessions/specialty/" + specialty + ".png")));
			specialtyDropDownButton.getPopupMenu().add(item);
			item.addActionListener(new java.awt.event.ActionListener()
			{
				@Override
				public void actionPerformed(final java.awt.event.ActionEvent event)
				{
					selectedSpecialty = specialty;
					specialtyDropDownButton.setText(item.getText());
					specialtyDropDownButton.setIcon(item.getIcon());
				}
			});
		}

		specialtyDropDownButton.setPreferredSize(new Dimension(220, 35));
		specialtyDropDownButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent event)
			{
				// The popup takes the button's width and 25 px per item on each press, so 6 items
				// give 150 px.
				specialtyDropDownButton.getPopupMenu().setPreferredSize(new Dimension(specialtyDropDownButton.getWidth(), specialtyDropDownButton.getPopupMenu().getComponentCount() * 25));
			}
		});
		// Runs after the menu is built, so the button starts on the game's own specialty.
		this.selectedSpecialty = game.getGameSpecialty();
		specialtyDropDownButton.setText(I18NManager.getMessage("tabs.mypoker.filters.game.specialty." + selectedSpecialty));
		specialtyDropDownButton.setIcon(XImageIcon.getIcon(new String("/images/sessions/specialty/" + selectedSpecialty + ".png")));

		final JPanel specialtyPanel = new JPanel(new BorderLayout(10, 0));
		specialtyPanel.add(createFormLabel(I18NManager.getMessage("sessions.dialog.specialty")), BorderLayout.WEST);
		specialtyPanel.add(specialtyDropDownButton.getComponent(), BorderLayout.CENTER);
		formwestPanel.add(specialtyPanel);
		
		final JPanel currencyPanel = new JPanel(new BorderLayout(10, 0));
		
		defaultCurrencyDropDown.setPreferredSize(new Dimension(75, 30));
		
		this.selectedCurrency = game.getCurrency();
		defaultCurrencyDropDown.setText(I18NManager.getMessage("currency." + selectedCurrency));
		
		for (final PokerVariables.Currency money : PokerVariables.Currency.values())
		{
			// UNKNOWN gets no item, so it can't be chosen here, though a game already set to it
			// shows it as the initial text.
			if (money != PokerVariables.Currency.UNKNOWN)
			{
				final PokerVariables.Currency currency = money;
				final JMenuItem item = new XMenuItem(I18NManager.getMessage("currency." + money));
				defaultCurrencyDropDown.getPopupMenu().add(item);
				item.addActionListener(new java.awt.event.ActionListener()
				{
					@Override
					public void actionPerformed(final java.awt.event.ActionEvent event)
					{
						selectedCurrency = currency;
						defaultCurrencyDropDown.setText(I18NManager.getMessage("currency." + selectedCurrency));
					}
				});
			}
		}
		
		defaultCurrencyDropDown.setPreferredSize(new Dimension(220, 35));
		defaultCurrencyDropDown.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent event)
			{
				defaultCurrencyDropDown.getPopupMenu().setPreferredSize(new Dimension(defaultCurrencyDropDown.getWidth(), defaultCurrencyDropDown.getPopupMenu().getComponentCount() * 25));
			}
		});
		
		currencyPanel.add(createFormLabel(I18NManager.getMessage("sessions.dialog.currency")), BorderLayout.WEST);
		currencyPanel.add(defaultCurrencyDropDown.getComponent(), BorderLayout.CENTER);
		formwestPanel.add(currencyPanel);
		
		final JPanel startPanel = new JPanel(new BorderLayout(10, 0));
		startPanel.add(createFormLabel(I18NManager.getMessage("sessions.dialog.startdate")), BorderLayout.WEST);
		startPanel.add(startDateCombo.getComponent(), BorderLayout.CENTER);
		// Only year, month and day of this value matter to apply().
		startDateCombo.setDate(game.getStartDate().getTime());
		startDateCombo.putXClientProperty("Synthetica.background", tableBackground);
		startDateCombo.putXClientProperty("Synthetica.background.alpha", 0.9f);
		// Focus and typing are off, so the date changes only through the picker.
		startDateCombo.setFocusable(false);
		startDateCombo.setEditable(false);
		startDateCombo.setPreferredSize(new Dimension(120, 30));

		formwestPanel.add(startPanel);

		// Notes edits are saved only when apply() runs.
		notesPanel.reload(game);

		final JPanel centerPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
		final GridBagConstraints c = new GridBagConstraints();

		// form panel
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridx = 0;
		c.gridy = 0;
		centerPanel.add(formwestPanel);

		final JPanel globalCenterPanel = new JPanel(new BorderLayout(0, 0));
		globalCenterPanel.add(centerPanel, BorderLayout.CENTER);
		notesPanel.setPreferredSize(new Dimension(200, 200));
		// The notes take the east side at 200x200 beside the centered form.
		globalCenterPanel.add(notesPanel, BorderLayout.EAST);
		add(globalCenterPanel, BorderLayout.CENTER);

		add(createButtonBar(), BorderLayout.SOUTH);
	}

	/**
	 * Only setVisible(false) clears this, and the check loop runs while it is true.
	 */
	boolean	checkForm	= true;

	@Override
	public void setVisible(final boolean show)
	{
		if (show)
		{
			final Thread checkThread = new Thread("SessionEdition")
			{
				@Override
				public void run()
				{
					while (checkForm)
					{
						try
						{
							// Interrupts are swallowed, so only checkForm ends the loop.
							sleep(100);
						}
						catch (final Exception e)
						{
						}
						// isFormValid touches okButton, so it is queued on the event thread.
						SwingUtilities.invokeLater(() -> isFormValid(false));
					}
				}
			};
			checkThread.start();
		}
		else
		{
			checkForm = false;
		}
		// Runs after the thread starts or the flag clears, so the loop is already running when the
		// panel appears.
		super.setVisible(show);
	}

	public void apply()
	{
		final String name = nameTextField.getText().trim();
		notesPanel.apply();
		// manage Date
		boolean newDate = false;
		final Calendar oldSessionDate = Calendar.getInstance();
		oldSessionDate.setTime(game.getStartDate());
		final Calendar newSessionDate = Calendar.getInstance();
		newSessionDate.setTime(startDateCombo.getDate());

		// dates
		if (oldSessionDate.get(Calendar.YEAR) != newSessionDate.get(Calendar.YEAR)
				|| oldSessionDate.get(Calendar.MONTH) != newSessionDate.get(Calendar.MONTH)
				|| oldSessionDate.get(Calendar.DAY_OF_MONTH) != newSessionDate.get(Calendar.DAY_OF_MONTH))
		{
			// Only the day moves: a 21:15 start moved to another day still starts at 21:15.
			oldSessionDate.set(newSessionDate.get(Calendar.YEAR), newSessionDate.get(Calendar.MONTH), newSessionDate.get(Calendar.DAY_OF_MONTH));
			newDate = true;
		}

		if (newDate)
		{
			game.setStartDate(new Timestamp(oldSessionDate.getTimeInMillis()), true);
			// The end becomes the start plus one minute per hand, so 90 hands from 21:15 end at
			// 22:45.
			oldSessionDate.add(Calendar.MINUTE, game.getNbHands());
			game.setEndDate(new Timestamp(oldSessionDate.getTimeInMillis()), true);
		}

		// A blank or all-space name keeps the old one.
		if (!name.isEmpty())
		{
			game.setName(name);
		}
		if (selectedSpecialty != GameSpecialty.UNKNOWN)
		{
			game.setGameSpecialty(selectedSpecialty);
		}
		game.setCurrency(this.selectedCurrency);
		// The service is told whether the dates were rewritten.
		SelnolinApplication.getGameService().updateCashgameProblems(game, newDate);
		// From here on the field holds the service's reloaded copy, looked up by id and session
		// type.
		game = SelnolinApplication.getGameService().getGame(game.getId(), 0, game.getSessionType());
		setModified(true);
		dispose();
	}

	public boolean isFormValid(final boolean alert)
	{
		boolean noProblem = true;

		okButton.setEnabled(true);
		return noProblem;
	}

	/**
	 * OK saves only when isFormValid(true) returns true, and Cancel calls dispose() without
	 * saving.
	 */
	private JComponent createButtonBar()
	{
		final JPanel bar = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		bar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		// ok button
		okButton.setFocusPainted(false);
		okButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent evt)
			{
				if (isFormValid(true))
				{
					apply();
				}
			}
		});
		bar.add(okButton);

		// cancel button
		final JHandButton cancelButton = new JHandButton(I18NManager.getMessage("sessions.dialog.buttons.cancel"));

		cancelButton.setFocusPainted(false);
		cancelButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent evt)
			{
				dispose();
			}
		});
		bar.add(cancelButton);
		return bar;
	}

	/**
	 * The body is empty, so the dispose() calls made by apply() and Cancel change nothing in this
	 * panel.
	 */
	@Override
	public void dispose()
	{
		
	}

	/**
	 * The fixed 150x30 right-aligned labels line up the fields of every row.
	 */
	private JLabel createFormLabel(final String text)
	{
		final JLabel label = new JLabel(text);
		label.setHorizontalAlignment(JLabel.RIGHT);
		label.setPreferredSize(new Dimension(150, 30));
		return label;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	/**
	 * Satisfies Disposable by returning the panel itself, so a holder can add it to a container
	 * directly.
	 */
	@Override
	public Component getComponent() {
		return this;
	}
}
