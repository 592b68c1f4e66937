/*
 * Builds a modal Swing form for entering one finished poker game by hand, seeds its fields from a
 * fresh PokerGame, and writes the edited values back into that game when OK is pressed. The
 * constructor builds fourteen labelled rows and wires each drop-down item and text field to the
 * shared selection fields. While the dialog is shown, a background thread started by setVisible
 * calls isFormValid on the event thread every 100 ms to normalise numbers and refresh the warning
 * icons. OK needs a chosen hero and parseable numbers before save copies everything into the game,
 * saves it, reloads it through the game service and disposes the dialog. The checkForm flag ties
 * the polling thread to the dialog, and the Cancel, save and setVisible(false) paths each clear
 * it.
 */
package com.selnolin.gui.game.edition;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.common.ColorVariables;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.XDialog;
import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.component.common.XMenu;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.component.common.SelnolinHeader;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The <code>GameCreationDialog</code> class displays a dialog that allows to create a new game from scratch.
 */
public class GameCreationDialog
	extends XDialog
	implements FilterVariables
{
	public static final long serialVersionUID = 1334526547803L;
	/**
	 * Created in the constructor, where its getters supply the starting name, specialty,
	 * structure, prize pool, entries, buy-in, rake, rebuy and currency. save replaces it with the
	 * copy the game service returns for the same id.
	 */
	private PokerGame game;
	/**
	 * Hero picker. Its popup is rebuilt from the player service on every click, and it first shows
	 * the global player's pseudo and icon even though no hero is selected yet.
	 */
	private final XHandDropDownButton playerDropDown = SelnolinApplication.getGuiService().createHandDropDownButton(I18NManager.getMessage("games.options.quick_edit"));
	/**
	 * Submenu of the hero picker that holds the players other than the id 0 entry, laid out as a
	 * grid sized in the picker's click listener.
	 */
	private final JMenu oneHeroMenu = new XMenu(I18NManager.getMessage("tabs.mypoker.filters.pseudos.one_hero"));
	private final JTextField nameTextField = new JTextField(20);
	/**
	 * Current choices of the three drop-downs, kept here rather than read back from the buttons.
	 * Menu item listeners update them and save copies them into the game, after possibly promoting
	 * the specialty.
	 */
	private GameSpecialty selectedSpecialty = GameSpecialty.UNKNOWN;
	private GameStructure selectedStructure = GameStructure.UNKNOWN;
	private PokerVariables.Currency selectedCurrency = PokerVariables.Currency.FPP;
	private final XHandDropDownButton specialtyDropDownButton = SelnolinApplication.getGuiService().createHandDropDownButton();
	private final XHandDropDownButton structureDropDownButton = SelnolinApplication.getGuiService().createHandDropDownButton();
	private final XHandDropDownButton defaultCurrencyDropDown = SelnolinApplication.getGuiService().createHandDropDownButton();
	private final JTextField amountWonTextField = new JTextField();
	private final JSpinner nbRebuysSpinner = new JSpinner();
	private final JTextField rebuyTextField = new JTextField();
	private final JSpinner finishPlaceSpinner = new JSpinner();
	private final JSpinner playersSpinner = new JSpinner();
	private final JTextField buyInTextField = new JTextField();
	private final JTextField rakeTextField = new JTextField();
	/**
	 * The labels east of the money fields carry the currency logo as text to the left of their
	 * icon. isFormValid and the entries check put a warning icon and tooltip on these labels or
	 * clear both.
	 */
	private final JLabel buyInProblemLabel = new JLabel();
	private final JLabel rakeProblemLabel = new JLabel();
	private final JLabel rebuyProblemLabel = new JLabel();
	private final JLabel amountWonProblemLabel = new JLabel();
	private final JLabel nbRebuysProblemLabel = new JLabel();
	private final JLabel finishProblemLabel = new JLabel();
	private final JLabel placeProblemLabel = new JLabel();
	private final JLabel heroProblemLabel = new JLabel();
	private final JTextField bountyTextField = new JTextField();
	private final JLabel bountyProblemLabel = new JLabel();
	private final JTextField pricePoolTextField = new JTextField();
	private final JLabel pricePoolProblemLabel = new JLabel();
	/**
	 * Kept as a field so createButtonBar can wire it and isFormValid can set its enabled state.
	 */
	private final JHandButton okButton = new JHandButton(I18NManager.getMessage("sessions.dialog.buttons.ok"));
	/**
	 * True while the finish place is larger than the number of entries. The entries check listener
	 * keeps it up to date and isErrorNbEntries exposes it.
	 */
	private boolean errorNbEntries = false;
	private boolean modified = false;
	/**
	 * Stays null until the user picks a player whose id differs from the global player id. The OK
	 * button refuses to save while it is null.
	 */
	private PokerPlayer selectedHero = null;

	/**
	 * sessionType is only used inside the hero picker listener, where it chooses which client
	 * players are listed each time the picker opens.
	 */
	public GameCreationDialog(final int sessionType)
	{
		super(SelnolinWindow.getWindow());

		// The picker starts out showing the global player, but selectedHero stays null, so the
		// hero warning stays up until another player is chosen.
		final PokerPlayer player = SelnolinApplication.getPlayerService().getPlayer(SelnolinApplication.getParametersService().getGlobalPlayerId());
		this.playerDropDown.setText(player.getPseudo());
		this.playerDropDown.setIcon(player.getIcon());

		this.playerDropDown.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent evt)
			{
				// Both popups are emptied and refilled on every click, so nothing is listed twice
				// and players added since the last opening appear.
				final TotalList<PokerPlayer> players = SelnolinApplication.getPlayerService().getClientPlayers(sessionType);
				GameCreationDialog.this.playerDropDown.getPopupMenu().removeAll();
				GameCreationDialog.this.oneHeroMenu.getPopupMenu().removeAll();

				// The grid math counts one player fewer than the list, leaving out the id 0 entry,
				// which goes to the top-level popup instead of the submenu. Past ten entries the
				// grid switches to ten rows and as many columns as needed. With 26 players, 25 go
				// to the submenu: 25 / 10 = 2, plus one for the remainder, gives 3 columns of 10
				// rows.
				int nbLines = players.size() - 1;
				int nbColumns = 1;

				if (nbLines > 10)
				{
					nbColumns = nbLines / 10;
					if (nbLines % 10 > 0)
					{
						nbColumns++;
					}
					nbLines = 10;
				}

				// nbLabels is the number of empty cells left in the grid, and a whole spare row is
				// dropped. Continuing the example, 3 x 10 - 25 = 5 spare cells, so one row of 3
				// goes and the grid becomes 9 x 3 with 2 filler labels.
				int nbLabels = (nbColumns * nbLines) - (players.size() - 1);
				if (nbLabels >= nbColumns)
				{
					nbLines--;
					nbLabels -= nbColumns;
				}

				GameCreationDialog.this.oneHeroMenu.getPopupMenu().setLayout(new GridLayout(nbLines, nbColumns, 0, 0));

				for (final PokerPlayer player : players)
				{
					// The id 0 entry gets a localized label instead of its pseudo. It is put in
					// the top-level popup, followed by the submenu, so the submenu always sits
					// right after it.
					if (player.getId() == 0)
					{
						final JMenuItem menuHero = new XMenuItem(I18NManager.getMessage("tabs.mypoker.filters.pseudos.0"), player.getIcon());
						menuHero.addActionListener(new ActionListener()
						{

							@Override
							public void actionPerformed(final ActionEvent evt)
							{
								// Picking the global player leaves selectedHero unchanged, which
								// keeps it null on a fresh dialog.
								if (player.getId() != SelnolinApplication.getParametersService().getGlobalPlayerId())
								{
									GameCreationDialog.this.selectedHero = player;
								}
							}
						});
						GameCreationDialog.this.playerDropDown.getPopupMenu().add(menuHero);
						GameCreationDialog.this.playerDropDown.getPopupMenu().add(GameCreationDialog.this.oneHeroMenu);
					}
					else
					{
						final JMenuItem itemHero = new XMenuItem(player.getPseudo(), player.getIcon());
						itemHero.addActionListener(new ActionListener()
						{

							@Override
							public void actionPerformed(final ActionEvent evt)
							{
								if (player.getId() != SelnolinApplication.getParametersService().getGlobalPlayerId())
								{
									GameCreationDialog.this.selectedHero = player;
								}
							}
						});
						GameCreationDialog.this.oneHeroMenu.getPopupMenu().add(itemHero);
					}
				}

				// Filler labels in the toolbar colour take the cells the players leave empty, so
				// the grid has no bare gaps.
				if (nbLabels > 0)
				{
					for (int k = 0; k < nbLabels; k++)
					{
						final JLabel label = new JLabel();
						label.setOpaque(true);
						label.setBackground(ColorVariables.toolbarColor);
						GameCreationDialog.this.oneHeroMenu.getPopupMenu().add(label);
					}
				}
				GameCreationDialog.this.playerDropDown.getPopupMenu().addSeparator();
			}
		});
		this.oneHeroMenu.setIcon(playersIcon);
		this.playerDropDown.setHorizontalTextPosition(SwingConstants.CENTER);
		this.playerDropDown.setVerticalTextPosition(SwingConstants.BOTTOM);
		this.playerDropDown.setIconTextGap(2);
		this.playerDropDown.setForeground(Color.WHITE);
		// The game is created before the form so its getters can supply each field's starting
		// value. The currency is set first so that the logo lookup below matches the default
		// currency.
		this.game = new PokerGame("MANUAL");
		this.game.setCurrency(this.selectedCurrency);
		this.setTitle(I18NManager.getMessage("newSessionEdition.title"));
		this.setIconImage(homeIcon.getImage());
		// Modal, so the caller's setVisible(true) blocks until the dialog closes. The title-bar
		// close disposes it without going through Cancel.
		this.setModal(true);
		this.setResizable(false);
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.setSize(500, 600);

		// The same currency logo text is put on all six money labels here, and again whenever a
		// currency item is chosen.
		final String currency = I18NManager.getMessage("currency.logo." + this.game.getCurrency());
		this.amountWonProblemLabel.setText(currency);

		this.amountWonProblemLabel.setHorizontalAlignment(JLabel.LEFT);
		this.amountWonProblemLabel.setHorizontalTextPosition(JLabel.LEFT);

		this.bountyProblemLabel.setText(currency);

		this.bountyProblemLabel.setHorizontalAlignment(JLabel.LEFT);
		this.bountyProblemLabel.setHorizontalTextPosition(JLabel.LEFT);

		this.pricePoolProblemLabel.setText(currency);

		this.pricePoolProblemLabel.setHorizontalAlignment(JLabel.LEFT);
		this.pricePoolProblemLabel.setHorizontalTextPosition(JLabel.LEFT);

		this.finishProblemLabel.setHorizontalAlignment(JLabel.LEFT);
		this.finishProblemLabel.setHorizontalTextPosition(JLabel.LEFT);

		this.placeProblemLabel.setHorizontalAlignment(JLabel.LEFT);
		this.placeProblemLabel.setHorizontalTextPosition(JLabel.LEFT);

		this.heroProblemLabel.setHorizontalAlignment(JLabel.LEFT);
		this.heroProblemLabel.setHorizontalTextPosition(JLabel.LEFT);

		this.buyInProblemLabel.setText(currency);

		this.buyInProblemLabel.setHorizontalAlignment(JLabel.LEFT);
		this.buyInProblemLabel.setHorizontalTextPosition(JLabel.LEFT);

		this.rakeProblemLabel.setText(currency);

		this.rakeProblemLabel.setHorizontalAlignment(JLabel.LEFT);
		this.rakeProblemLabel.setHorizontalTextPosition(JLabel.LEFT);

		this.rebuyProblemLabel.setText(currency);

		this.rebuyProblemLabel.setHorizontalAlignment(JLabel.LEFT);
		this.rebuyProblemLabel.setHorizontalTextPosition(JLabel.LEFT);

		// Fourteen rows, one for each field panel added below in order. The rebuy amount row is
		// added before the number of rebuys row even though it is built after it.
		final GridLayout layout = new GridLayout(14, 1, 0, 3);
		final JPanel formPanel = new JPanel(layout);
		final Dimension formDimension = new Dimension(320, 400);
		formPanel.setPreferredSize(formDimension);
		formPanel.setMinimumSize(formDimension);
		formPanel.setMaximumSize(formDimension);
		formPanel.setSize(formDimension);

		// hero
		final JPanel heroPanel = new JPanel(new BorderLayout(10, 0));
		this.playerDropDown.setPreferredSize(new Dimension(220, 30));
		heroPanel.add(this.createFormLabel(I18NManager.getMessage("sessions.dialog.hero")), BorderLayout.WEST);
		heroPanel.add(this.playerDropDown.getComponent(), BorderLayout.CENTER);
		heroPanel.add(this.heroProblemLabel, BorderLayout.EAST);
		formPanel.add(heroPanel);

		// game name
		final JPanel namePanel = new JPanel(new BorderLayout(10, 0));
		// The name field starts with the game's own name. Because save trims the text and ignores
		// an empty result, a blank field keeps that name.
		this.nameTextField.setText(this.game.getName());
		this.nameTextField.setPreferredSize(new Dimension(220, 30));
		namePanel.add(this.createFormLabel(I18NManager.getMessage("sessions.dialog.name")), BorderLayout.WEST);
		namePanel.add(this.nameTextField, BorderLayout.CENTER);
		formPanel.add(namePanel);

		// game specialty
		for (int k = GameSpecialty.FREEZEOUT_TYPE.getId(); k <= GameSpecialty.SAT_KNOCKOUT_TYPE.getId(); k++)
		{
			// Covers every specialty id from FREEZEOUT_TYPE to SAT_KNOCKOUT_TYPE inclusive. Each
			// item's message key and icon path are built from the specialty's string form.
			final GameSpecialty finalIndex = GameSpecialty.get(k);
			final JMenuItem item = new XMenuItem(I18NManager.getMessage("tabs.mypoker.filters.game.specialty." + finalIndex), XImageIcon.getIcon(new String("/images/sessions/specialty/" + finalIndex + ".png")));
			this.specialtyDropDownButton.getPopupMenu().add(item);
			item.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(final ActionEvent arg0)
				{
					// The button copies the chosen item's text and icon, so the closed button
					// shows the current choice.
					GameCreationDialog.this.selectedSpecialty = finalIndex;
					GameCreationDialog.this.specialtyDropDownButton.setText(item.getText());
					GameCreationDialog.this.specialtyDropDownButton.setIcon(item.getIcon());
				}
			});
		}
		this.specialtyDropDownButton.setPreferredSize(new Dimension(220, 35));
		this.specialtyDropDownButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent arg0)
			{
				// Sizes the popup just before it opens: as wide as the button and 25 pixels for
				// each item, so six items give a popup 150 pixels tall.
				GameCreationDialog.this.specialtyDropDownButton.getPopupMenu().setPreferredSize(new Dimension(GameCreationDialog.this.specialtyDropDownButton.getWidth(), GameCreationDialog.this.specialtyDropDownButton.getPopupMenu().getComponentCount() * 25));
			}
		});
		// The starting selection comes from the new game rather than from the UNKNOWN field
		// default.
		this.selectedSpecialty = this.game.getGameSpecialty();
		this.specialtyDropDownButton.setText(I18NManager.getMessage("tabs.mypoker.filters.game.specialty." + this.selectedSpecialty));
		this.specialtyDropDownButton.setIcon(XImageIcon.getIcon(new String("/images/sessions/specialty/" + this.selectedSpecialty + ".png")));
		final JPanel specialtyPanel = new JPanel(new BorderLayout(10, 0));
		specialtyPanel.add(this.createFormLabel(I18NManager.getMessage("sessions.dialog.specialty")), BorderLayout.WEST);
		specialtyPanel.add(this.specialtyDropDownButton.getComponent(), BorderLayout.CENTER);
		formPanel.add(specialtyPanel);

		// game structure
		for (final GameStructure structure : GameStructure.getStructures())
		{
			final GameStructure finalIndex = structure;
			// Lists the structures returned by GameStructure.getStructures, with the same text and
			// icon naming as the specialty items.
			final JMenuItem item = new XMenuItem(I18NManager.getMessage("tabs.mypoker.filters.game.structure." + finalIndex), XImageIcon.getIcon(new String("/images/sessions/structure/" + finalIndex + ".png")));
			this.structureDropDownButton.getPopupMenu().add(item);
			item.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(final ActionEvent arg0)
				{
					GameCreationDialog.this.selectedStructure = finalIndex;
					GameCreationDialog.this.structureDropDownButton.setText(item.getText());
					GameCreationDialog.this.structureDropDownButton.setIcon(item.getIcon());
				}
			});
		}
		this.structureDropDownButton.setPreferredSize(new Dimension(220, 35));
		this.structureDropDownButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent arg0)
			{
				GameCreationDialog.this.structureDropDownButton.getPopupMenu().setPreferredSize(new Dimension(GameCreationDialog.this.structureDropDownButton.getWidth(), GameCreationDialog.this.structureDropDownButton.getPopupMenu().getComponentCount() * 25));
			}
		});
		this.selectedStructure = this.game.getGameStructure();
		this.structureDropDownButton.setText(I18NManager.getMessage("tabs.mypoker.filters.game.structure." + this.selectedStructure));
		this.structureDropDownButton.setIcon(XImageIcon.getIcon(new String("/images/sessions/structure/" + this.selectedStructure + ".png")));
		final JPanel structurePanel = new JPanel(new BorderLayout(10, 0));
		structurePanel.add(this.createFormLabel(I18NManager.getMessage("sessions.dialog.structure")), BorderLayout.WEST);
		structurePanel.add(this.structureDropDownButton.getComponent(), BorderLayout.CENTER);
		formPanel.add(structurePanel);

		// amount won
		final JPanel amountWonPanel = new JPanel(new BorderLayout(10, 0));
		// Amount won and bounty start at zero formatted with two decimals, while the prize pool
		// below starts from the game's value.
		this.amountWonTextField.setText(SelnolinUtils.getDecimalFloat(0, 2));
		this.amountWonTextField.setPreferredSize(new Dimension(180, 30));
		this.amountWonTextField.addFocusListener(new FocusListener()
		{
			// lastValue is the last text that passed the form check. The field falls back to it
			// when focus leaves while the form fails.
			String lastValue = GameCreationDialog.this.amountWonTextField.getText();

			@Override
			public void focusGained(final FocusEvent evt)
			{
				GameCreationDialog.this.amountWonTextField.selectAll();
			}

			@Override
			public void focusLost(final FocusEvent evt)
			{
				// The check covers buy-in, rake, amount won and rebuy together, so a bad value in
				// any of them makes this field revert as well. On success the stored text is
				// already normalised, because isFormValid rewrites the field before returning.
				if (!GameCreationDialog.this.isFormValid(false))
				{
					GameCreationDialog.this.amountWonTextField.setText(this.lastValue);
				}
				else
				{
					this.lastValue = GameCreationDialog.this.amountWonTextField.getText();
				}
			}
		});
		amountWonPanel.add(this.createFormLabel(I18NManager.getMessage("sessions.dialog.amount_won")), BorderLayout.WEST);
		amountWonPanel.add(this.amountWonTextField, BorderLayout.CENTER);
		amountWonPanel.add(this.amountWonProblemLabel, BorderLayout.EAST);
		formPanel.add(amountWonPanel);

		// bounty
		final JPanel bountyPanel = new JPanel(new BorderLayout(10, 0));
		this.bountyTextField.setText(SelnolinUtils.getDecimalFloat(0, 2));
		this.bountyTextField.setPreferredSize(new Dimension(180, 30));
		this.bountyTextField.addFocusListener(new FocusListener()
		{
			String lastValue = GameCreationDialog.this.bountyTextField.getText();

			@Override
			public void focusGained(final FocusEvent evt)
			{
				GameCreationDialog.this.bountyTextField.selectAll();
			}

			@Override
			public void focusLost(final FocusEvent evt)
			{
				// Same rule as the amount won field: the text reverts whenever one of the four
				// fields parsed by isFormValid fails.
				if (!GameCreationDialog.this.isFormValid(false))
				{
					GameCreationDialog.this.bountyTextField.setText(this.lastValue);
				}
				else
				{
					this.lastValue = GameCreationDialog.this.bountyTextField.getText();
				}
			}
		});
		bountyPanel.add(this.createFormLabel(I18NManager.getMessage("sessions.dialog.bounty")), BorderLayout.WEST);
		bountyPanel.add(this.bountyTextField, BorderLayout.CENTER);
		bountyPanel.add(this.bountyProblemLabel, BorderLayout.EAST);
		formPanel.add(bountyPanel);

		final JPanel pricePoolPanel = new JPanel(new BorderLayout(10, 0));
		this.pricePoolTextField.setText(SelnolinUtils.getDecimalFloat(this.game.getPrizepool(), 2));
		this.pricePoolTextField.setPreferredSize(new Dimension(180, 30));
		this.pricePoolTextField.addFocusListener(new FocusListener()
		{
			String lastValue = GameCreationDialog.this.pricePoolTextField.getText();

			@Override
			public void focusGained(final FocusEvent evt)
			{
				GameCreationDialog.this.pricePoolTextField.selectAll();
			}

			@Override
			public void focusLost(final FocusEvent evt)
			{
				if (!GameCreationDialog.this.isFormValid(false))
				{
					GameCreationDialog.this.pricePoolTextField.setText(this.lastValue);
				}
				else
				{
					this.lastValue = GameCreationDialog.this.pricePoolTextField.getText();
				}
			}
		});
		pricePoolPanel.add(this.createFormLabel(I18NManager.getMessage("sessions.dialog.prizepool")), BorderLayout.WEST);
		pricePoolPanel.add(this.pricePoolTextField, BorderLayout.CENTER);
		pricePoolPanel.add(this.pricePoolProblemLabel, BorderLayout.EAST);
		formPanel.add(pricePoolPanel);

		// finish place
		int finish = 0;
		// The finish place starts at 0 and the entries at the game's player count. The comparison
		// mirrors the entries check below, so the warning state is right before any spinner moves.
		int players = this.game.getNbPlayers();
		if (finish < 0)
		{
			finish = 0;
		}

		if (players < finish)
		{
			players = finish;
			this.placeProblemLabel.setIcon(XImageIcon.getIcon(new String("/images/warning-12x12.png")));
			this.placeProblemLabel.setToolTipText(I18NManager.getMessage("sessions.dialog.finish_problem"));
			this.errorNbEntries = true;
		}
		else
		{
			this.placeProblemLabel.setIcon(null);
			this.placeProblemLabel.setToolTipText(null);
		}

		// Both spinners range from 0 to 100000 in steps of 1 until the entries spinner first
		// changes. A finish of 0 is allowed here but gets a warning in isFormValid.
		final SpinnerNumberModel finishModel = new SpinnerNumberModel(finish, 0, 100000, 1);
		this.finishPlaceSpinner.setModel(finishModel);

		final JPanel finishPanel = new JPanel(new BorderLayout(10, 0));
		this.finishPlaceSpinner.setPreferredSize(new Dimension(180, 30));
		finishPanel.add(this.createFormLabel(I18NManager.getMessage("sessions.dialog.finish")), BorderLayout.WEST);
		finishPanel.add(this.finishPlaceSpinner, BorderLayout.CENTER);
		finishPanel.add(this.finishProblemLabel, BorderLayout.EAST);
		formPanel.add(finishPanel);

		// Number of entries
		final SpinnerNumberModel playersModel = new SpinnerNumberModel(players, 0, 100000, 1);
		this.playersSpinner.setModel(playersModel);
		this.playersSpinner.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(final ChangeEvent evt)
			{
				// Caps the finish place at the current entries count. For example, setting entries
				// to 9 makes 9 the highest finish the spinner will step to. The cap only takes
				// effect once the entries spinner changes.
				finishModel.setMaximum((Comparable<?>) playersModel.getValue());
			}
		});

		final JPanel playersPanel = new JPanel(new BorderLayout(10, 0));
		this.playersSpinner.setPreferredSize(new Dimension(180, 30));
		// Run on a change of either spinner, so a finish place raised above the entries is flagged
		// too.
		final ChangeListener entriesCheck = new ChangeListener()
		{
			@Override
			public void stateChanged(final ChangeEvent arg0)
			{
				// The flag is cleared first and set again only if the finish place still exceeds
				// the entries, so fixing either spinner removes the warning.
				GameCreationDialog.this.errorNbEntries = false;
				final int finish = (Integer) GameCreationDialog.this.finishPlaceSpinner.getValue();
				final int players = (Integer) GameCreationDialog.this.playersSpinner.getValue();
				if (players < finish)
				{
					GameCreationDialog.this.placeProblemLabel.setIcon(XImageIcon.getIcon(new String("/images/warning-12x12.png")));
					GameCreationDialog.this.placeProblemLabel.setToolTipText(I18NManager.getMessage("sessions.dialog.finish_problem"));
					GameCreationDialog.this.errorNbEntries = true;
				}
				else
				{
					GameCreationDialog.this.placeProblemLabel.setIcon(null);
					GameCreationDialog.this.placeProblemLabel.setToolTipText(null);
				}
			}
		};
		this.playersSpinner.addChangeListener(entriesCheck);
		this.finishPlaceSpinner.addChangeListener(entriesCheck);
		playersPanel.add(this.createFormLabel(I18NManager.getMessage("sessions.dialog.players")), BorderLayout.WEST);
		playersPanel.add(this.playersSpinner, BorderLayout.CENTER);
		playersPanel.add(this.placeProblemLabel, BorderLayout.EAST);
		formPanel.add(playersPanel);

		// buyin
		final JPanel buyInPanel = new JPanel(new BorderLayout(10, 0));
		// Buy-in, rake and rebuy use the one-argument formatter, unlike the two-decimal calls
		// above.
		this.buyInTextField.setText(SelnolinUtils.getDecimalFloat(this.game.getBuyInWithRake()));
		this.buyInTextField.addFocusListener(new FocusListener()
		{
			String lastValue = GameCreationDialog.this.buyInTextField.getText();

			@Override
			public void focusGained(final FocusEvent evt)
			{
				GameCreationDialog.this.buyInTextField.selectAll();
			}

			@Override
			public void focusLost(final FocusEvent evt)
			{
				if (!GameCreationDialog.this.isFormValid(false))
				{
					GameCreationDialog.this.buyInTextField.setText(this.lastValue);
				}
				else
				{
					this.lastValue = GameCreationDialog.this.buyInTextField.getText();
				}
			}
		});
		this.buyInTextField.setPreferredSize(new Dimension(180, 30));
		buyInPanel.add(this.createFormLabel(I18NManager.getMessage("sessions.dialog.buyin")), BorderLayout.WEST);
		buyInPanel.add(this.buyInTextField, BorderLayout.CENTER);
		buyInPanel.add(this.buyInProblemLabel, BorderLayout.EAST);
		formPanel.add(buyInPanel);

		// rake
		final JPanel rakePanel = new JPanel(new BorderLayout(10, 0));
		this.rakeTextField.setText(SelnolinUtils.getDecimalFloat(this.game.getRake()));
		this.rakeTextField.addFocusListener(new FocusListener()
		{
			String lastValue = GameCreationDialog.this.rakeTextField.getText();

			@Override
			public void focusGained(final FocusEvent evt)
			{
				GameCreationDialog.this.rakeTextField.selectAll();
			}

			@Override
			public void focusLost(final FocusEvent evt)
			{
				if (!GameCreationDialog.this.isFormValid(false))
				{
					GameCreationDialog.this.rakeTextField.setText(this.lastValue);
				}
				else
				{
					this.lastValue = GameCreationDialog.this.rakeTextField.getText();
				}
			}
		});
		this.rakeTextField.setPreferredSize(new Dimension(180, 30));
		rakePanel.add(this.createFormLabel(I18NManager.getMessage("sessions.dialog.rake")), BorderLayout.WEST);
		rakePanel.add(this.rakeTextField, BorderLayout.CENTER);
		rakePanel.add(this.rakeProblemLabel, BorderLayout.EAST);
		formPanel.add(rakePanel);

		// number of rebuys
		final int nbRebuys = 0;
		// The rebuy count starts at 0, with a range of 0 to 1000. When it is above zero, save
		// turns a freezeout specialty into its rebuy variant.
		this.nbRebuysSpinner.setModel(new SpinnerNumberModel(nbRebuys, 0, 1000, 1));
		final JPanel rebuysPanel = new JPanel(new BorderLayout(10, 0));
		this.nbRebuysSpinner.setPreferredSize(new Dimension(180, 30));

		rebuysPanel.add(this.createFormLabel(I18NManager.getMessage("sessions.dialog.nbrebuys")), BorderLayout.WEST);
		rebuysPanel.add(this.nbRebuysSpinner, BorderLayout.CENTER);
		rebuysPanel.add(this.nbRebuysProblemLabel, BorderLayout.EAST);

		// rebuy amount
		final JPanel rebuysAmountPanel = new JPanel(new BorderLayout(10, 0));
		this.rebuyTextField.setText(SelnolinUtils.getDecimalFloat(this.game.getRebuy()));
		this.rebuyTextField.addFocusListener(new FocusListener()
		{
			String lastValue = GameCreationDialog.this.rebuyTextField.getText();

			@Override
			public void focusGained(final FocusEvent evt)
			{
				GameCreationDialog.this.rebuyTextField.selectAll();
			}

			@Override
			public void focusLost(final FocusEvent evt)
			{
				if (!GameCreationDialog.this.isFormValid(false))
				{
					GameCreationDialog.this.rebuyTextField.setText(this.lastValue);
				}
				else
				{
					this.lastValue = GameCreationDialog.this.rebuyTextField.getText();
				}
			}
		});
		this.rebuyTextField.setPreferredSize(new Dimension(180, 30));
		rebuysAmountPanel.add(this.createFormLabel(I18NManager.getMessage("sessions.dialog.rebuy")), BorderLayout.WEST);
		rebuysAmountPanel.add(this.rebuyTextField, BorderLayout.CENTER);
		rebuysAmountPanel.add(this.rebuyProblemLabel, BorderLayout.EAST);
		formPanel.add(rebuysAmountPanel);
		formPanel.add(rebuysPanel);

		// currency
		final JPanel currencyPanel = new JPanel(new BorderLayout(10, 0));
		this.defaultCurrencyDropDown.setPreferredSize(new Dimension(75, 30));
		// Reads back the FPP currency set on the game in the constructor.
		this.selectedCurrency = this.game.getCurrency();
		this.defaultCurrencyDropDown.setText(I18NManager.getMessage("currency." + this.selectedCurrency));
		for (final PokerVariables.Currency money : PokerVariables.Currency.values())
		{
			// UNKNOWN and FREEROLL are not offered as choices.
			if (money == PokerVariables.Currency.UNKNOWN || money == PokerVariables.Currency.FREEROLL)
			{
				continue;
			}
			else
			{
				final PokerVariables.Currency finalMoney = money;
				final JMenuItem item = new XMenuItem(I18NManager.getMessage("currency." + money));
				this.defaultCurrencyDropDown.getPopupMenu().add(item);
				item.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(final ActionEvent arg0)
					{
						// Choosing a currency updates only the button text and the six logo
						// labels. The game's currency is set in save.
						GameCreationDialog.this.selectedCurrency = finalMoney;
						GameCreationDialog.this.defaultCurrencyDropDown.setText(I18NManager.getMessage("currency." + GameCreationDialog.this.selectedCurrency));
						final String currency2 = I18NManager.getMessage("currency.logo." + GameCreationDialog.this.selectedCurrency);
						GameCreationDialog.this.amountWonProblemLabel.setText(currency2);
						GameCreationDialog.this.bountyProblemLabel.setText(currency2);
						GameCreationDialog.this.pricePoolProblemLabel.setText(currency2);
						GameCreationDialog.this.buyInProblemLabel.setText(currency2);
						GameCreationDialog.this.rakeProblemLabel.setText(currency2);
						GameCreationDialog.this.rebuyProblemLabel.setText(currency2);
					}
				});
			}
		}
		this.defaultCurrencyDropDown.setPreferredSize(new Dimension(220, 35));
		this.defaultCurrencyDropDown.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent arg0)
			{
				GameCreationDialog.this.defaultCurrencyDropDown.getPopupMenu().setPreferredSize(new Dimension(GameCreationDialog.this.defaultCurrencyDropDown.getWidth(), GameCreationDialog.this.defaultCurrencyDropDown.getPopupMenu().getComponentCount() * 25));
			}
		});
		currencyPanel.add(this.createFormLabel(I18NManager.getMessage("sessions.dialog.currency")), BorderLayout.WEST);
		currencyPanel.add(this.defaultCurrencyDropDown.getComponent(), BorderLayout.CENTER);
		formPanel.add(currencyPanel);

		// Put the panel in the dialog
		final JPanel centerPanel = new JPanel(new GridBagLayout());
		// A GridBagLayout with no fill and zero weight keeps the form at its fixed 320 x 400 size,
		// centred within the 500 x 600 dialog.
		final GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		c.gridwidth = GridBagConstraints.REMAINDER; //end row
		c.gridx = 0;
		c.gridy = 0;
		centerPanel.add(formPanel, c);
		// The header goes north, the form in the centre and the OK/Cancel bar to the south.
		this.add(centerPanel, BorderLayout.CENTER);
		this.add(this.createButtonBar(), BorderLayout.SOUTH);

		final SelnolinHeader header = new SelnolinHeader();
		final Icon icon = XImageIcon.getIcon(new String("/images/parameters/parameters-64x64.png"));
		header.setTitle(I18NManager.getMessage("sessions.dialog.header.title"));
		header.setDescription(I18NManager.getMessage("sessions.dialog.header.description"));
		header.setIcon(icon);

		this.add(header, BorderLayout.NORTH);
	}

	/**
	 * Loop flag for the polling thread started in setVisible. setVisible(false), OK and Cancel
	 * clear it, and nothing sets it back to true.
	 */
	volatile boolean checkForm = true;

	/** {@inheritDoc} */
	@Override
	public void setVisible(final boolean show)
	{
		// For a modal dialog, super.setVisible(true) blocks until the dialog closes, so the
		// polling thread has to be started before that call.
		if (show)
		{
			final Thread checkThread = new Thread("SessionEdition")
			{
				@Override
				public void run()
				{
					// Every 100 ms the check is queued on the event thread, because isFormValid
					// reads and writes Swing components. An interrupted sleep is ignored and the
					// loop continues.
					while (checkForm)
					{
						try
						{
							sleep(100);
						}
						catch (final Exception e)
						{
						}
						SwingUtilities.invokeLater(() -> isFormValid(false));
					}
				}
			};
			checkThread.start();
		}
		else
		{
			// Stops the polling loop, and the thread exits after its current sleep.
			this.checkForm = false;
		}
		super.setVisible(show);
	}

	/**
	 * Saves the game.
	 */
	public void save()
	{
		// A null selectedHero leaves whatever hero the game already had. The OK button never calls
		// save in that case.
		if (this.selectedHero != null)
		{
			this.game.setHero(this.selectedHero);
		}

		final String name = this.nameTextField.getText().trim();
		this.game.setGameStructure(this.selectedStructure);
		// Each amount is parsed with the same normalisation as isFormValid. On a parse failure,
		// buy-in and rake fall back to 0, while amount won, rebuy, bounty and prize pool fall back
		// to -1, which the guards below treat as leave unchanged.
		float buyIn = 0;
		try
		{
			buyIn = Float.parseFloat(this.buyInTextField.getText().replace(" ", "").replace(SPACE2, "").replace(",", "."));
		}
		catch (final Exception e)
		{
		}

		float rake = 0;
		try
		{
			rake = Float.parseFloat(this.rakeTextField.getText().replace(" ", "").replace(SPACE2, "").replace(",", "."));
		}
		catch (final Exception e)
		{
		}

		float amountWon = -1;
		try
		{
			amountWon = Float.parseFloat(this.amountWonTextField.getText().replace(" ", "").replace(SPACE2, "").replace(",", "."));
		}
		catch (final Exception e)
		{
		}

		float rebuy = -1;
		try
		{
			rebuy = Float.parseFloat(this.rebuyTextField.getText().replace(" ", "").replace(SPACE2, "").replace(",", "."));
		}
		catch (final Exception e)
		{
		}

		float bounty = -1;
		try
		{
			bounty = Float.parseFloat(this.bountyTextField.getText().replace(" ", "").replace(SPACE2, "").replace(",", "."));
		}
		catch (final Exception e)
		{
		}
		float pricePool = -1;
		try
		{
			pricePool = Float.parseFloat(this.pricePoolTextField.getText().replace(" ", "").replace(SPACE2, "").replace(",", "."));
		}
		catch (final Exception e)
		{
		}

		// The cast holds because the model was built from int values, so the spinner yields
		// Integer objects.
		final int nbRebuys = (Integer) this.nbRebuysSpinner.getValue();
		// Rebuys turn a freezeout into a rebuy game and a satellite freezeout into a satellite
		// rebuy. Other specialties are kept as chosen.
		if (nbRebuys > 0 && this.selectedSpecialty == GameSpecialty.FREEZEOUT_TYPE)
		{
			this.selectedSpecialty = GameSpecialty.REBUY_TYPE;
		}
		else if (nbRebuys > 0 && this.selectedSpecialty == GameSpecialty.SAT_FREEZEOUT_TYPE)
		{
			this.selectedSpecialty = GameSpecialty.SAT_REBUY_TYPE;
		}
		this.game.setGameSpecialty(this.selectedSpecialty);

		final int finish = (Integer) this.finishPlaceSpinner.getValue();
		final int players = (Integer) this.playersSpinner.getValue();

		if (!name.isEmpty())
		{
			this.game.setName(name);
		}
		// Buy-in is stored for any value from 0 up, so an unparseable buy-in is saved as 0.
		if (buyIn >= 0)
		{
			this.game.setBuyInWithRake(buyIn);
		}
		if (rebuy >= 0)
		{
			this.game.setRebuy(rebuy);
		}
		// Rake is kept only when it fits within the buy-in. Buy-in 11 with rake 1 stores both,
		// while rake 12 leaves the game's previous rake.
		if (rake >= 0 && rake <= buyIn)
		{
			this.game.setRake(rake);
		}
		// Amount won is written to the hero both as raw gain and as amount won.
		if (amountWon >= 0)
		{
			this.game.getHero().setRawGain(amountWon);
			this.game.getHero().setAmountWon(amountWon);
		}
		if (bounty >= 0)
		{
			this.game.getHero().setTotalBounty(bounty);
		}
		if (pricePool >= 0)
		{
			this.game.setPrizepool(pricePool);
		}
		if (nbRebuys >= 0)
		{
			this.game.getHero().setNbRebuys(nbRebuys);
		}

		// Entries, finish place and currency are written without guards, because the spinners hold
		// integers within their models' ranges and the currency comes from the menu or the
		// default.
		this.game.setNbPlayers(players);
		this.game.getHero().setFinish(finish);
		this.game.setCurrency(this.selectedCurrency);
		this.game.save(1, false);

		// Reloads the game by id, so this.game holds what the service returns rather than the
		// edited object.
		this.game = SelnolinApplication.getGameService().getGame(this.game.getId(), 0, this.game.getSessionType());
		this.setModified(true);
		// Cleared here because dispose does not go through the overridden setVisible(false), and
		// the polling thread would otherwise keep running.
		checkForm = false;
		this.dispose();
	}

	/**
	 * Checks if all data in form are correct and updates the warning icons.
	 *
	 * @param alert	Not used by the check
	 * @return		A boolean indicating if form is valid
	 */
	public boolean isFormValid(final boolean alert)
	{

		// noProblem turns false only when one of the four text fields fails to parse. The range
		// checks below change icons and tooltips but not the result.
		boolean noProblem = true;

		float buyIn = 0;
		try
		{
			// Spaces and SPACE2 are stripped and a comma becomes a dot, and the cleaned text is
			// written back only if it differs. For example, "1 234,5" becomes "1234.5". Since this
			// runs every 100 ms while the dialog is shown, the field is rewritten as the user
			// types.
			final String text = this.buyInTextField.getText().replace(" ", "").replace(SPACE2, "").replace(",", ".");
			buyIn = Float.parseFloat(text);
			if (!this.buyInTextField.getText().equals(text))
			{
				this.buyInTextField.setText(text);
			}
		}
		catch (final Exception e)
		{
			// -2 marks a parse failure, so the negative check below shows the warning for
			// unparseable text as well as for negative amounts.
			buyIn = -2;
			noProblem = false;
		}

		float rake = 0;
		try
		{
			final String text = this.rakeTextField.getText().replace(" ", "").replace(SPACE2, "").replace(",", ".");
			rake = Float.parseFloat(text);
			if (!this.rakeTextField.getText().equals(text))
			{
				this.rakeTextField.setText(text);
			}
		}
		catch (final Exception e)
		{
			rake = -2;
			noProblem = false;
		}

		float amountWon = 0;
		try
		{
			final String text = this.amountWonTextField.getText().replace(" ", "").replace(SPACE2, "").replace(",", ".");
			amountWon = Float.parseFloat(text);
			if (!this.amountWonTextField.getText().equals(text))
			{
				this.amountWonTextField.setText(text);
			}
		}
		catch (final Exception e)
		{
			amountWon = -2;
			noProblem = false;
		}

		float rebuy = 0;
		try
		{
			final String text = this.rebuyTextField.getText().replace(" ", "").replace(SPACE2, "").replace(",", ".");
			rebuy = Float.parseFloat(text);
			if (!this.rebuyTextField.getText().equals(text))
			{
				this.rebuyTextField.setText(text);
			}
		}
		catch (final Exception e)
		{
			rebuy = -2;
			noProblem = false;
		}

		// The finish place needs no parsing, and only the value 0 is flagged.
		final int finish = (Integer) this.finishPlaceSpinner.getValue();

		if (buyIn < 0)
		{
			this.buyInProblemLabel.setIcon(XImageIcon.getIcon(new String("/images/warning-12x12.png")));
			this.buyInProblemLabel.setToolTipText(I18NManager.getMessage("sessions.dialog.buyin_problem"));
		}
		else
		{
			this.buyInProblemLabel.setIcon(null);
			this.buyInProblemLabel.setToolTipText(null);
		}

		if (rake < 0)
		{
			this.rakeProblemLabel.setIcon(XImageIcon.getIcon(new String("/images/warning-12x12.png")));
			this.rakeProblemLabel.setToolTipText(I18NManager.getMessage("sessions.dialog.rake_problem"));
		}
		else
		{
			this.rakeProblemLabel.setIcon(null);
			this.rakeProblemLabel.setToolTipText(null);
		}

		if (rebuy < 0)
		{
			this.rebuyProblemLabel.setIcon(XImageIcon.getIcon(new String("/images/warning-12x12.png")));
			this.rebuyProblemLabel.setToolTipText(I18NManager.getMessage("sessions.dialog.rebuy_problem"));
		}
		else
		{
			this.rebuyProblemLabel.setIcon(null);
			this.rebuyProblemLabel.setToolTipText(null);
		}

		if (amountWon < 0)
		{
			this.amountWonProblemLabel.setIcon(XImageIcon.getIcon(new String("/images/warning-12x12.png")));
			this.amountWonProblemLabel.setToolTipText(I18NManager.getMessage("sessions.dialog.amount_won_problem"));
		}
		else
		{
			this.amountWonProblemLabel.setIcon(null);
			this.amountWonProblemLabel.setToolTipText(null);
		}

		if (finish == 0)
		{
			this.finishProblemLabel.setIcon(XImageIcon.getIcon(new String("/images/warning-12x12.png")));
			this.finishProblemLabel.setToolTipText(I18NManager.getMessage("sessions.dialog.finish_problem"));
		}
		else
		{
			this.finishProblemLabel.setIcon(null);
			this.finishProblemLabel.setToolTipText(null);
		}

		// The hero warning mirrors selectedHero, which only the hero picker sets.
		if (this.selectedHero == null)
		{
			this.heroProblemLabel.setIcon(XImageIcon.getIcon(new String("/images/warning-12x12.png")));
			this.heroProblemLabel.setToolTipText(I18NManager.getMessage("sessions.dialog.hero_problem"));
		}
		else
		{
			this.heroProblemLabel.setIcon(null);
			this.heroProblemLabel.setToolTipText(null);
		}
		// The OK button is enabled after every check whatever the outcome, so OK itself checks the
		// hero and the form again before saving.
		this.okButton.setEnabled(true);

		return noProblem;
	}

	/**
	 * Creates the button bar at the bottom of the dialog.
	 *
	 * @return	A JComponent to include in the layout
	 */
	private JComponent createButtonBar()
	{
		// OK and Cancel are right-aligned in an etched bar.
		final JPanel bar = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		bar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		this.okButton.setFocusPainted(false);
		this.okButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent evt)
			{
				// A missing hero is reported in a message box. Other problems only show as warning
				// icons, and OK then does nothing.
				if (GameCreationDialog.this.selectedHero == null)
				{

					JOptionPane.showMessageDialog(SelnolinWindow.getWindow(), I18NManager.getMessage("sessions.dialog.hero_problem"), I18NManager.getMessage("sessions.dialog.problem"), JOptionPane.INFORMATION_MESSAGE);
				}
				else if (GameCreationDialog.this.isFormValid(true))
				{
					GameCreationDialog.this.save();
				}
			}
		});
		bar.add(this.okButton);

		final JHandButton cancelButton = new JHandButton(I18NManager.getMessage("sessions.dialog.buttons.cancel"));
		cancelButton.setFocusPainted(false);
		cancelButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent evt)
			{
				// Cancel stops the polling thread and disposes without saving, so isModified stays
				// false.
				checkForm = false;
				GameCreationDialog.this.dispose();
			}
		});
		bar.add(cancelButton);

		return bar;
	}

	/**
	 * Create and format the label for a field.
	 *
	 * @param text	Label's text
	 * @return		The label
	 */
	private JLabel createFormLabel(final String text)
	{
		// Labels are right-aligned at 150 x 30, so all field labels share one column width and end
		// next to their fields.
		final JLabel label = new JLabel(text);
		label.setHorizontalAlignment(JLabel.RIGHT);
		label.setPreferredSize(new Dimension(150, 30));
		return label;
	}

	/**
	 * Indicates if all informations are not coherent.
	 *
	 * @return A boolean
	 */
	public boolean isErrorNbEntries()
	{
		// Reflects the last entries check, where true means the finish place is above the entries
		// count.
		return this.errorNbEntries;
	}

	/**
	 * Sets a boolean indicating if all informations are coherent or not.
	 *
	 * @param errorNbEntries Boolean indicating a problem
	 */
	public void setErrorNbEntries(final boolean errorNbEntries)
	{
		// The next change of either spinner overwrites this value.
		this.errorNbEntries = errorNbEntries;
	}

	/**
	 * Indicates if any informations have been modified.
	 *
	 * @return A boolean
	 */
	public boolean isModified()
	{
		// True only after save has run, so code that opened the modal dialog can tell a save from
		// a cancel once it returns.
		return this.modified;
	}

	/**
	 * Sets a boolean indicating if any informations have been modified.
	 *
	 * @param modified	Boolean indicating if some modification have been done
	 */
	public void setModified(final boolean modified)
	{
		// save sets it to true, and nothing in this class sets it back to false.
		this.modified = modified;
	}
}
