/*
 * Modal form that edits one tournament game: its name, start date, currency, specialty, structure,
 * player count, hero's finish, buy-in, rake, rebuys, prize pool, amount won, bounty and notes. The
 * constructor fills every widget from the game, and the drop-down menus only record choices in the
 * selected fields. Focus-loss handlers, plus a background loop that runs every 100 ms while the
 * dialog is shown, call isFormValid(false) to normalize the text and set the warning icons. OK
 * runs isFormValid(true) and, if it passes, apply writes the values back, saves through the game
 * service, reloads the game, marks the dialog modified and disposes it. Callers read isModified
 * and isErrorNbEntries after the modal call returns.
 */
package com.selnolin.gui.game.edition;

import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.XDateComboBox;
import com.selnolin.gui.component.common.XDialog;
import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.component.common.SelnolinHeader;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class GameMttEditionDialog extends XDialog implements FilterVariables {

    public static final long serialVersionUID = 1334526547803L;

    /**
     * The game being edited. apply replaces it with a fresh copy fetched from the game service by
     * id after saving, so after OK it no longer refers to the object passed to the constructor.
     */
    private PokerGame game;

    private final JTextField nameTextField = new JTextField(20);

    /**
     * The current choices of the three drop-downs. These defaults are overwritten in the
     * constructor from the game. Menu clicks change only these fields and the button labels, and
     * nothing reaches the game until apply.
     */
    private FilterVariables.GameSpecialty selectedSpecialty = FilterVariables.GameSpecialty.UNKNOWN;
    private FilterVariables.GameStructure selectedStructure = FilterVariables.GameStructure.UNKNOWN;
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

    private final JLabel buyInProblemLabel = new JLabel();
    private final JLabel rakeProblemLabel = new JLabel();
    private final JLabel rebuyProblemLabel = new JLabel();
    private final JLabel amountWonProblemLabel = new JLabel();
    private final JLabel nbRebuysProblemLabel = new JLabel();
    private final JLabel finishProblemLabel = new JLabel();
    private final JLabel placeProblemLabel = new JLabel();

    private final JTextField bountyTextField = new JTextField();
    private final JLabel bountyProblemLabel = new JLabel();

    private final JTextField pricePoolTextField = new JTextField();
    private final JLabel pricePoolProblemLabel = new JLabel();

    private final GameNotesPanel notesPanel = new GameNotesPanel();

    private final XDateComboBox startDateCombo = SelnolinApplication.getGuiService().createDateComboBox();

    private final JHandButton okButton = new JHandButton(I18NManager.getMessage("sessions.dialog.buttons.ok"));

    /**
     * Set when the player count is below the finish place, first in the constructor and then by
     * the entriesCheck listener. Nothing inside this class blocks OK on it; callers can read it
     * through isErrorNbEntries.
     */
    private boolean errorNbEntries = false;

    /**
     * playersFloor is the known minimum decoded from a stored player count below -1, and 0 when
     * there is none. playersShown is the count first put in the spinner. apply compares the final
     * spinner value with playersShown so it can tell whether the user changed it.
     */
    private int playersFloor;
    private int playersShown;

    /**
     * Becomes true only in apply, after the save. Cancel and closing the window leave it false.
     */
    private boolean modified = false;

    /**
     * Built once when the class loads and shared by every dialog instance. It provides the
     * specialty menu entries in the order this call returns them.
     */
    private static final List<GameSpecialty> specialties = GameSpecialty.getSpecialties(1, false);

    /**
     * Initializes a new instance of this class.
     */    
    public GameMttEditionDialog(PokerGame game, Window parent) {
        // The constructor configures the window, then builds one labelled row per field from the
        // game's current values, wires the listeners and lays the rows out in two grid columns
        // beside the notes panel. It needs a game with a hero, an icon and a start date, because
        // all three are dereferenced here.
        super(parent);
        this.game = game;
        setTitle(game.getHero().getPseudo() + " - " + game.getName());
        setIconImage(game.getIcon().getImage());
        this.setModal(true);
        // This later call sets the modality that applies: DOCUMENT_MODAL blocks only windows in
        // the parent's document hierarchy, so the application's other top-level windows stay
        // usable while the dialog is open.
        setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setSize(950, 460);
        this.setResizable(false);
        setLocationRelativeTo(parent);

        // Entête de la boite de dialogue        
        SelnolinHeader header = new SelnolinHeader();
        Icon icon = (Icon) XImageIcon.getIcon(new String("/images/parameters/parameters-64x64.png"));
        header.setTitle(I18NManager.getMessage("sessions.dialog.header.title"));
        header.setDescription(I18NManager.getMessage("sessions.dialog.header.description"));
        header.setIcon(icon);
        add(header, BorderLayout.NORTH);

        // The currency symbol goes into the six amount labels at the right of the money fields. It
        // follows the game's stored currency until another currency is picked in the menu.
        final String currency = I18NManager.getMessage("currency.logo." + game.getCurrency());

        amountWonProblemLabel.setText(currency);
        amountWonProblemLabel.setHorizontalAlignment(SwingConstants.LEFT);
        amountWonProblemLabel.setHorizontalTextPosition(SwingConstants.LEFT);

        bountyProblemLabel.setText(currency);
        bountyProblemLabel.setHorizontalAlignment(SwingConstants.LEFT);
        bountyProblemLabel.setHorizontalTextPosition(SwingConstants.LEFT);

        pricePoolProblemLabel.setText(currency);
        pricePoolProblemLabel.setHorizontalAlignment(SwingConstants.LEFT);
        pricePoolProblemLabel.setHorizontalTextPosition(SwingConstants.LEFT);

        finishProblemLabel.setHorizontalAlignment(SwingConstants.LEFT);
        finishProblemLabel.setHorizontalTextPosition(SwingConstants.LEFT);

        placeProblemLabel.setHorizontalAlignment(SwingConstants.LEFT);
        placeProblemLabel.setHorizontalTextPosition(SwingConstants.LEFT);

        buyInProblemLabel.setText(currency);
        buyInProblemLabel.setHorizontalAlignment(SwingConstants.LEFT);
        buyInProblemLabel.setHorizontalTextPosition(SwingConstants.LEFT);

        rakeProblemLabel.setText(currency);
        rakeProblemLabel.setHorizontalAlignment(SwingConstants.LEFT);
        rakeProblemLabel.setHorizontalTextPosition(SwingConstants.LEFT);

        rebuyProblemLabel.setText(currency);
        rebuyProblemLabel.setHorizontalAlignment(SwingConstants.LEFT);
        rebuyProblemLabel.setHorizontalTextPosition(SwingConstants.LEFT);

        JPanel namePanel = new JPanel(new BorderLayout(10, 0));
        nameTextField.setText(game.getName());
        nameTextField.setPreferredSize(new Dimension(220, 30));
        namePanel.add(createFormLabel(I18NManager.getMessage("sessions.dialog.name")), BorderLayout.WEST);
        namePanel.add(nameTextField, BorderLayout.CENTER);

        // Drop down avec les game specialty
        for (final GameSpecialty specialty : specialties) {
            // Each menu item's listener captures its own specialty, so a click stores that value
            // and copies the item's text and icon onto the button.
            final JMenuItem item = new XMenuItem(I18NManager.getMessage("tabs.mypoker.filters.game.specialty." + specialty), XImageIcon.getIcon(new String("/images/sessions/specialty/" + specialty + ".png")));
            specialtyDropDownButton.getPopupMenu().add(item);
            item.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent event) {

                    selectedSpecialty = specialty;
                    specialtyDropDownButton.setText(item.getText());
                    specialtyDropDownButton.setIcon(item.getIcon());
                }
            });
        }

        specialtyDropDownButton.setPreferredSize(new Dimension(220, 35));
        specialtyDropDownButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                // The popup is resized on every click so its width matches the button's current
                // width and its height is 25 px per item. For example, 6 items give a popup 150 px
                // tall.
                specialtyDropDownButton.getPopupMenu().setPreferredSize(new Dimension(specialtyDropDownButton.getWidth(), specialtyDropDownButton.getPopupMenu().getComponentCount() * 25));
            }
        });

        // The button starts on the game's own specialty even when that value is not among the menu
        // entries. The user can therefore keep a specialty they could not pick.
        selectedSpecialty = game.getGameSpecialty();
        specialtyDropDownButton.setText(I18NManager.getMessage("tabs.mypoker.filters.game.specialty." + selectedSpecialty));
        specialtyDropDownButton.setIcon(XImageIcon.getIcon(new String("/images/sessions/specialty/" + selectedSpecialty + ".png")));

        final JPanel specialtyPanel = new JPanel(new BorderLayout(10, 0));
        specialtyPanel.add(createFormLabel(I18NManager.getMessage("sessions.dialog.specialty")), BorderLayout.WEST);
        specialtyPanel.add(specialtyDropDownButton.getComponent(), BorderLayout.CENTER);

        // Drop down avec les structures de jeu
        for (final FilterVariables.GameStructure structure : FilterVariables.GameStructure.getStructures()) {
            final JMenuItem item = new XMenuItem(I18NManager.getMessage("tabs.mypoker.filters.game.structure." + structure), XImageIcon.getIcon(new String("/images/sessions/structure/" + structure + ".png")));
            structureDropDownButton.getPopupMenu().add(item);
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    selectedStructure = structure;
                    structureDropDownButton.setText(item.getText());
                    structureDropDownButton.setIcon(item.getIcon());
                }
            });
        }

        structureDropDownButton.setPreferredSize(new Dimension(220, 35));
        structureDropDownButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                structureDropDownButton.getPopupMenu().setPreferredSize(new Dimension(structureDropDownButton.getWidth(), structureDropDownButton.getPopupMenu().getComponentCount() * 25));
            }
        });

        selectedStructure = game.getGameStructure();
        structureDropDownButton.setText(I18NManager.getMessage("tabs.mypoker.filters.game.structure." + selectedStructure));
        structureDropDownButton.setIcon(XImageIcon.getIcon(new String("/images/sessions/structure/" + selectedStructure + ".png")));

        final JPanel structurePanel = new JPanel(new BorderLayout(10, 0));
        structurePanel.add(createFormLabel(I18NManager.getMessage("sessions.dialog.structure")), BorderLayout.WEST);
        structurePanel.add(structureDropDownButton.getComponent(), BorderLayout.CENTER);

        final JPanel pricePoolPanel = new JPanel(new BorderLayout(10, 0));
        // The prize pool and amount-won fields ask for two decimals. Buy-in, rake and rebuy use
        // the overload without a digit count.
        pricePoolTextField.setText(SelnolinUtils.getDecimalFloat(game.getPrizepool(), 2));
        pricePoolTextField.setPreferredSize(new Dimension(180, 30));

        pricePoolTextField.addFocusListener(new FocusListener() {

            // lastValue starts as the text loaded from the game and afterwards holds the text at
            // the last focus loss on which the form validated.
            String lastValue = pricePoolTextField.getText();

            public void focusGained(FocusEvent evt) {
                pricePoolTextField.selectAll();
            }

            public void focusLost(FocusEvent evt) {
                // The check covers the buy-in, rake, amount-won and rebuy texts of the whole form,
                // not only this field. If any of them fails to parse, this field also goes back to
                // its last accepted text.
                if (!isFormValid(false)) {
                    pricePoolTextField.setText(lastValue);
                } else {
                    lastValue = pricePoolTextField.getText();
                }
            }
        });
        pricePoolPanel.add(createFormLabel(I18NManager.getMessage("sessions.dialog.prizepool")), BorderLayout.WEST);
        pricePoolPanel.add(pricePoolTextField, BorderLayout.CENTER);
        pricePoolPanel.add(pricePoolProblemLabel, BorderLayout.EAST);

        final JPanel buyInPanel = new JPanel(new BorderLayout(10, 0));
        buyInTextField.setText(SelnolinUtils.getDecimalFloat(game.getBuyInWithRake()));
        buyInTextField.addFocusListener(new FocusListener() {
            String lastValue = buyInTextField.getText();

            public void focusGained(FocusEvent evt) {
                buyInTextField.selectAll();
            }

            public void focusLost(FocusEvent evt) {
                if (!isFormValid(false)) {
                    buyInTextField.setText(lastValue);
                } else {
                    lastValue = buyInTextField.getText();
                }
            }
        });
        buyInTextField.setPreferredSize(new Dimension(180, 30));
        buyInPanel.add(createFormLabel(I18NManager.getMessage("sessions.dialog.buyin")), BorderLayout.WEST);
        buyInPanel.add(buyInTextField, BorderLayout.CENTER);
        buyInPanel.add(buyInProblemLabel, BorderLayout.EAST);

        final JPanel rakePanel = new JPanel(new BorderLayout(10, 0));
        rakeTextField.setText(SelnolinUtils.getDecimalFloat(game.getRake()));
        rakeTextField.addFocusListener(new FocusListener() {
            String lastValue = rakeTextField.getText();

            public void focusGained(FocusEvent evt) {
                rakeTextField.selectAll();
            }

            public void focusLost(FocusEvent evt) {
                if (!isFormValid(false)) {
                    rakeTextField.setText(lastValue);
                } else {
                    lastValue = rakeTextField.getText();
                }
            }
        });
        rakeTextField.setPreferredSize(new Dimension(180, 30));
        rakePanel.add(createFormLabel(I18NManager.getMessage("sessions.dialog.rake")), BorderLayout.WEST);
        rakePanel.add(rakeTextField, BorderLayout.CENTER);
        rakePanel.add(rakeProblemLabel, BorderLayout.EAST);

        final JPanel rebuysAmountPanel = new JPanel(new BorderLayout(10, 0));
        rebuyTextField.setText(SelnolinUtils.getDecimalFloat(game.getRebuy()));
        rebuyTextField.addFocusListener(new FocusListener() {
            String lastValue = rebuyTextField.getText();

            public void focusGained(FocusEvent evt) {
                rebuyTextField.selectAll();
            }

            public void focusLost(FocusEvent evt) {
                if (!isFormValid(false)) {
                    rebuyTextField.setText(lastValue);
                } else {
                    lastValue = rebuyTextField.getText();
                }
            }
        });
        rebuyTextField.setPreferredSize(new Dimension(180, 30));
        rebuysAmountPanel.add(createFormLabel(I18NManager.getMessage("sessions.dialog.rebuy")), BorderLayout.WEST);
        rebuysAmountPanel.add(rebuyTextField, BorderLayout.CENTER);
        rebuysAmountPanel.add(rebuyProblemLabel, BorderLayout.EAST);

        // currency
        final JPanel currencyPanel = new JPanel(new BorderLayout(10, 0));
        defaultCurrencyDropDown.setPreferredSize(new Dimension(75, 30));
        selectedCurrency = game.getCurrency();
        defaultCurrencyDropDown.setText(I18NManager.getMessage("currency." + selectedCurrency));
        // UNKNOWN and FREEROLL are left out of the menu. A game already stored with one of them
        // still shows it on the button, and it is saved back unchanged unless another currency is
        // picked.
        for (final PokerVariables.Currency money : PokerVariables.Currency.values()) {
            if (money != PokerVariables.Currency.UNKNOWN && money != PokerVariables.Currency.FREEROLL) {
                final JMenuItem item = new XMenuItem(I18NManager.getMessage("currency." + money));
                defaultCurrencyDropDown.getPopupMenu().add(item);
                item.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent event) {
                        selectedCurrency = money;
                        defaultCurrencyDropDown.setText(I18NManager.getMessage("currency." + selectedCurrency));
                        // This local shadows the constructor's currency string. It puts the new
                        // symbol on the six amount labels so they follow the chosen currency right
                        // away.
                        final String currency = I18NManager.getMessage("currency.logo." + selectedCurrency);

                        amountWonProblemLabel.setText(currency);
                        bountyProblemLabel.setText(currency);
                        pricePoolProblemLabel.setText(currency);
                        buyInProblemLabel.setText(currency);
                        rakeProblemLabel.setText(currency);
                        rebuyProblemLabel.setText(currency);

                    }
                });
            }
        }

        defaultCurrencyDropDown.setPreferredSize(new Dimension(220, 35));
        defaultCurrencyDropDown.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                defaultCurrencyDropDown.getPopupMenu().setPreferredSize(new Dimension(defaultCurrencyDropDown.getWidth(), defaultCurrencyDropDown.getPopupMenu().getComponentCount() * 25));
            }
        });
        currencyPanel.add(createFormLabel(I18NManager.getMessage("sessions.dialog.currency")), BorderLayout.WEST);
        currencyPanel.add(defaultCurrencyDropDown.getComponent(), BorderLayout.CENTER);

        final JPanel startPanel = new JPanel(new BorderLayout(10, 0));
        startPanel.add(createFormLabel(I18NManager.getMessage("sessions.dialog.startdate")), BorderLayout.WEST);
        startPanel.add(startDateCombo.getComponent(), BorderLayout.CENTER);

        // The combo is neither focusable nor editable, so the date can change only through its
        // picker. apply compares just the year, month and day of this date with the stored start
        // date.
        startDateCombo.setDate(game.getStartDate().getTime());
        startDateCombo.putXClientProperty("Synthetica.background", tableBackground);
        startDateCombo.putXClientProperty("Synthetica.background.alpha", 0.9F);
        startDateCombo.setFocusable(false);
        startDateCombo.setEditable(false);
        startDateCombo.setPreferredSize(new Dimension(120, 30));

        // nombre de rebuy
        final int nbRebuys = game.getHero().getNbRebuys();
        // SpinnerNumberModel rejects an initial value outside its bounds with
        // IllegalArgumentException, so the hero's stored rebuy count must lie between 0 and 1000
        // for the dialog to open.
        nbRebuysSpinner.setModel(new SpinnerNumberModel(nbRebuys, 0, 1000, 1));

        final JPanel rebuysPanel = new JPanel(new BorderLayout(10, 0));
        nbRebuysSpinner.setPreferredSize(new Dimension(180, 30));
        rebuysPanel.add(createFormLabel(I18NManager.getMessage("sessions.dialog.nbrebuys")), BorderLayout.WEST);
        rebuysPanel.add(nbRebuysSpinner, BorderLayout.CENTER);
        rebuysPanel.add(nbRebuysProblemLabel, BorderLayout.EAST);

        // place
        int finish = game.getHero().getFinish();
        int players = game.getNbPlayers();

        // A negative stored finish is shown as 0. This keeps the spinner's start value inside its
        // 0 minimum, and isFormValid flags 0 with a warning.
        if (finish < 0) {
            finish = 0;
        }

        // Un nombre de joueurs négatif (< -1) indique un minimum connu
        playersFloor = players < -1 ? -players : 0;

        // Example: a stored count of -50 gives a floor of 50, and the spinner shows 50. A stored
        // -1 is not a floor, so players stays -1, and the next check raises it to the finish value
        // because finish is already clamped to at least 0.
        if (playersFloor > 0)
            players = playersFloor;

        // Raising players to finish keeps the spinner consistent and makes the start value
        // non-negative. The warning still tells the user that the stored count was lower than the
        // finish.
        if (players < finish) {
            players = finish;
            placeProblemLabel.setIcon(XImageIcon.getIcon(new String("/images/warning-12x12.png")));
            placeProblemLabel.setToolTipText(I18NManager.getMessage("sessions.dialog.finish_problem"));
            errorNbEntries = true;
        } else {
            placeProblemLabel.setIcon(null);
            placeProblemLabel.setToolTipText(null);
        }

        // The finish maximum starts at 1000000. It is narrowed to the player count only when the
        // players spinner changes.
        final SpinnerNumberModel finishModel = new SpinnerNumberModel(finish, 0, 1000000, 1);
        finishPlaceSpinner.setModel(finishModel);

        final JPanel finishPanel = new JPanel(new BorderLayout(10, 0));
        finishPlaceSpinner.setPreferredSize(new Dimension(180, 30));
        finishPanel.add(createFormLabel(I18NManager.getMessage("sessions.dialog.finish")), BorderLayout.WEST);
        finishPanel.add(finishPlaceSpinner, BorderLayout.CENTER);
        finishPanel.add(finishProblemLabel, BorderLayout.EAST);

        final SpinnerNumberModel playersModel = new SpinnerNumberModel(players, 0, 1000000, 1);
        playersSpinner.setModel(playersModel);
        // Recorded after any floor or finish adjustment, so it equals the spinner's starting
        // value.
        playersShown = players;

        if (playersFloor > 0)
            playersSpinner.setToolTipText(I18NManager.getMessage("sessions.dialog.players_floor").replace("[N]", String.valueOf(playersFloor)));

        playersSpinner.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent evt) {
                // SpinnerNumberModel.setMaximum does not clamp the current value. If players is
                // lowered below the current finish, that finish stays in place and entriesCheck
                // shows the warning.
                finishModel.setMaximum((Comparable<?>) playersModel.getValue());
            }
        });
        final JPanel playersPanel = new JPanel(new BorderLayout(10, 0));
        playersSpinner.setPreferredSize(new Dimension(180, 30));
        // Recomputes errorNbEntries from scratch on every change of the player count or of the
        // finish place, so the flag and warning clear as soon as players is back at or above
        // finish.
        final ChangeListener entriesCheck = new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent event) {
                errorNbEntries = false;
                final int finish = (Integer) finishPlaceSpinner.getValue();
                final int players = (Integer) playersSpinner.getValue();
                if (players < finish) {
                    placeProblemLabel.setIcon(XImageIcon.getIcon(new String("/images/warning-12x12.png")));
                    placeProblemLabel.setToolTipText(I18NManager.getMessage("sessions.dialog.finish_problem"));
                    errorNbEntries = true;
                } else {
                    placeProblemLabel.setIcon(null);
                    placeProblemLabel.setToolTipText(null);
                }
            }
        };
        playersSpinner.addChangeListener(entriesCheck);
        finishPlaceSpinner.addChangeListener(entriesCheck);
        playersPanel.add(createFormLabel(I18NManager.getMessage("sessions.dialog.players")), BorderLayout.WEST);
        playersPanel.add(playersSpinner, BorderLayout.CENTER);
        playersPanel.add(placeProblemLabel, BorderLayout.EAST);

        final JPanel amountWonPanel = new JPanel(new BorderLayout(10, 0));
        // The amount-won field shows the hero's raw gain. apply writes the edited figure to both
        // the raw gain and the amount won.
        amountWonTextField.setText(SelnolinUtils.getDecimalFloat(game.getHero().getRawGain(), 2));
        amountWonTextField.setPreferredSize(new Dimension(180, 30));

        amountWonTextField.addFocusListener(new FocusListener() {
            String lastValue = amountWonTextField.getText();

            public void focusGained(FocusEvent evt) {
                amountWonTextField.selectAll();
            }

            public void focusLost(FocusEvent evt) {
                if (!isFormValid(false)) {
                    amountWonTextField.setText(lastValue);
                } else {
                    lastValue = amountWonTextField.getText();
                }
            }
        });
        amountWonPanel.add(createFormLabel(I18NManager.getMessage("sessions.dialog.amount_won")), BorderLayout.WEST);
        amountWonPanel.add(amountWonTextField, BorderLayout.CENTER);

        amountWonPanel.add(amountWonProblemLabel, BorderLayout.EAST);

        final JPanel bountyPanel = new JPanel(new BorderLayout(10, 0));
        bountyTextField.setText(SelnolinUtils.getDecimalFloat(game.getHero().getTotalBounty(), 2));
        bountyTextField.setPreferredSize(new Dimension(180, 30));

        bountyTextField.addFocusListener(new FocusListener() {
            String lastValue = bountyTextField.getText();

            public void focusGained(FocusEvent evt) {
                bountyTextField.selectAll();
            }

            public void focusLost(FocusEvent evt) {
                if (!isFormValid(false)) {
                    bountyTextField.setText(lastValue);
                } else {
                    lastValue = bountyTextField.getText();
                }
            }
        });
        bountyPanel.add(createFormLabel(I18NManager.getMessage("sessions.dialog.bounty")), BorderLayout.WEST);
        bountyPanel.add(bountyTextField, BorderLayout.CENTER);
        bountyPanel.add(bountyProblemLabel, BorderLayout.EAST);

        // The notes panel loads the game's notes here, and apply calls notesPanel.apply to write
        // them back.
        notesPanel.reload(game);

        // Both columns have seven rows, matching the seven rows added to each. If a row is added,
        // the row count has to change too, or GridLayout will rearrange the columns.
        final JPanel formWestPanel = new JPanel(new GridLayout(7, 1, 0, 3));
        formWestPanel.add(namePanel);
        formWestPanel.add(startPanel);
        formWestPanel.add(currencyPanel);
        formWestPanel.add(specialtyPanel);
        formWestPanel.add(structurePanel);
        formWestPanel.add(playersPanel);
        formWestPanel.add(finishPanel);

        final JPanel formEastPanel = new JPanel(new GridLayout(7, 1, 0, 3));
        formEastPanel.add(buyInPanel);
        formEastPanel.add(rakePanel);
        formEastPanel.add(rebuysPanel);
        formEastPanel.add(rebuysAmountPanel);
        formEastPanel.add(pricePoolPanel);
        formEastPanel.add(amountWonPanel);
        formEastPanel.add(bountyPanel);

        final JPanel centerPanel = new JPanel(new GridLayout(1, 2, 5, 5));
        centerPanel.setBorder(new EmptyBorder(5, 0, 0, 0));
        centerPanel.add(formWestPanel);
        centerPanel.add(formEastPanel);

        final JPanel globalCenterPanel = new JPanel(new BorderLayout(0, 0));

        globalCenterPanel.add(centerPanel, BorderLayout.CENTER);

        notesPanel.setPreferredSize(new Dimension(200, 200));

        globalCenterPanel.add(notesPanel, BorderLayout.EAST);
        add(globalCenterPanel, BorderLayout.CENTER);

        add(createButtonBar(), BorderLayout.SOUTH);
    }

    volatile boolean checkForm = true;

    /**
     * Affiche ou cache la boite de dialogue de saisie. Lance une vérification périodique des saisies.
     */
    public void setVisible(boolean show) {

        // While shown, the form is checked every 100 ms so warnings follow typing without a focus
        // change. The thread starts before super.setVisible(true), which blocks for this modal
        // dialog. The loop runs until setVisible(false), OK or Cancel clears checkForm; an
        // interrupted sleep is ignored and checking goes on.
        if (show) {
            // Vérification du formulaire à intervalle régulier
            Thread checkThread = new Thread("SessionEdition") {
                public void run() {
                    while (checkForm) {
                        try {
                            sleep(100);
                        } catch (Exception ex) {
                        }
                        // isFormValid reads and rewrites Swing components, so it is queued on the
                        // event thread instead of running on this background thread. One visible
                        // effect is that the field text is normalized as the user types, for
                        // example a typed comma becomes a dot within about 100 ms.
                        SwingUtilities.invokeLater(() -> isFormValid(false));
                    }
                }
            };

            checkThread.start();
        } else {
            // Clearing the volatile flag lets the background loop see it and end after its current
            // sleep.
            checkForm = false;
        }
        super.setVisible(show);
    }

    /**
     * Apply modifications to the game
     */
    public void apply() {

        // apply is reached from OK only after isFormValid(true) returned true, so the buy-in,
        // rake, amount-won and rebuy texts parse at that point. The game is flagged as edited and
        // its structure and notes are written before any value is checked.
        game.setEdited(true);

        // Name
        final String name = nameTextField.getText().trim();

        // Structure
        game.setGameStructure(selectedStructure);

        // Notes
        notesPanel.apply();

        boolean newDate = false;
        // date
        final Calendar oldSessionDate = Calendar.getInstance();
        oldSessionDate.setTime(game.getStartDate());
        final Calendar newSessionDate = Calendar.getInstance();
        newSessionDate.setTime(startDateCombo.getDate());

        // Only the calendar day is compared. If just the time of day differs, nothing changes.
        // When the day changes, set(year, month, day) keeps the old hour and minute.
        if (oldSessionDate.get(Calendar.YEAR) != newSessionDate.get(Calendar.YEAR)
                || oldSessionDate.get(Calendar.MONTH) != newSessionDate.get(Calendar.MONTH)
                || oldSessionDate.get(Calendar.DAY_OF_MONTH) != newSessionDate.get(Calendar.DAY_OF_MONTH)) {
            oldSessionDate.set(newSessionDate.get(Calendar.YEAR), newSessionDate.get(Calendar.MONTH), newSessionDate.get(Calendar.DAY_OF_MONTH));
            newDate = true;
        }

        if (newDate) {
            game.setStartDate(new Timestamp(oldSessionDate.getTimeInMillis()), true);
            // The end date is the new start plus one minute per hand. For example, a game of 120
            // hands moved to another day ends two hours after its kept start time.
            oldSessionDate.add(Calendar.MINUTE, game.getNbHands());
            game.setEndDate(new Timestamp(oldSessionDate.getTimeInMillis()), true);
        }

        // Buy-in
        float buyIn = 0;

        // Parsing repeats the normalization done by isFormValid: spaces and the SPACE2 constant
        // are removed and a comma becomes a dot. A parse failure leaves the default written just
        // above.
        try {
            buyIn = Float.parseFloat(buyInTextField.getText().replace(" ", "").replace(SPACE2, "").replace(",", "."));
        } catch (Exception ex) {
        }

        // Rake
        float rake = 0;

        try {
            rake = Float.parseFloat(rakeTextField.getText().replace(" ", "").replace(SPACE2, "").replace(",", "."));
        } catch (Exception ex) {
        }

        // Amount Won
        float amountWon = -1;

        // Amount won, rebuy, bounty and prize pool default to -1, so an unparsable value fails its
        // >= 0 check below and the game keeps its stored figure. isFormValid does not parse bounty
        // or prize pool, so only these checks screen those two fields.
        try {
            amountWon = Float.parseFloat(amountWonTextField.getText().replace(" ", "").replace(SPACE2, "").replace(",", "."));
        } catch (Exception ex) {
        }

        // Rebuy
        float rebuy = -1;

        try {
            rebuy = Float.parseFloat(rebuyTextField.getText().replace(" ", "").replace(SPACE2, "").replace(",", "."));
        } catch (Exception ex) {
        }

        // Bounty
        float bounty = -1;

        try {
            bounty = Float.parseFloat(bountyTextField.getText().replace(" ", "").replace(SPACE2, "").replace(",", "."));
        } catch (Exception ex) {
        }

        // Pricepool
        float pricePool = -1;

        try {
            pricePool = Float.parseFloat(pricePoolTextField.getText().replace(" ", "").replace(SPACE2, "").replace(",", "."));
        } catch (Exception ex) {
        }

        // Rebuys
        final int nbRebuys = (Integer) nbRebuysSpinner.getValue();

        // A freezeout game, plain or satellite, that now has at least one rebuy is saved as the
        // matching re-entry specialty. The button still shows the earlier choice until the dialog
        // closes.
        if (nbRebuys > 0 && selectedSpecialty == GameSpecialty.FREEZEOUT_TYPE) {
            selectedSpecialty = GameSpecialty.REENTRY_TYPE;
        } else if (nbRebuys > 0 && selectedSpecialty == GameSpecialty.SAT_FREEZEOUT_TYPE) {
            selectedSpecialty = GameSpecialty.SAT_REENTRY_TYPE;
        }

        game.setGameSpecialty(selectedSpecialty);

        // Place
        final int finish = (Integer) finishPlaceSpinner.getValue();
        final int players = (Integer) playersSpinner.getValue();

        // Enregistre tout
        if (!name.isEmpty())
            game.setName(name);
        // Each value is written only when it passes its check. An empty name keeps the old name,
        // and negative amounts keep the stored ones.
        if (buyIn >= 0)
            game.setBuyInWithRake(buyIn);
        if (rebuy >= 0)
            game.setRebuy(rebuy);
        // Rake is written only when it lies between 0 and the new buy-in inclusive. For example,
        // with a buy-in of 10, a rake of 11 is dropped and the old rake stays.
        if (rake >= 0 && rake <= buyIn)
            game.setRake(rake);
        if (amountWon >= 0) {
            game.getHero().setRawGain(amountWon);
            game.getHero().setAmountWon(amountWon);
        }
        if (bounty >= 0)
            game.getHero().setTotalBounty(bounty);
        if (pricePool >= 0)
            game.setPrizepool(pricePool);
        if (nbRebuys >= 0)
            game.getHero().setNbRebuys(nbRebuys);
        // With a known floor, an untouched spinner is not saved, so the stored negative floor
        // stays. For example, a stored -50 shown as 50 and left at 50 stays -50, and changing it
        // to 60 stores 60.
        if (playersFloor == 0 || players != playersShown)
            game.setNbPlayers(players);

        game.getHero().setFinish(finish);
        game.setCurrency(selectedCurrency);

        // Sauvegarde les modifications
        SelnolinApplication.getGameService().updateTournamentProblems(game, newDate);

        // The game is read back through the service so that the field holds the saved state,
        // including anything updateTournamentProblems changed.
        game = SelnolinApplication.getGameService().getGame(game.getId(), 0, game.getSessionType());

        setModified(true);

        checkForm = false;
        dispose();
    }

    /**
     * Indique si les données de la page sont correctes
     *
     * @param alert
     * @return
     */
    public boolean isFormValid(boolean alert) {

        // The return value is false only when one of the four money texts (buy-in, rake, amount
        // won, rebuy) does not parse. Negative numbers and a zero finish only set warning icons
        // and do not change the result. The alert argument is not read.
        boolean noProblem = true;

        // Buy-in
        float buyIn = 0;

        try {
            // Example: "1 234,50" becomes "1234.50". The cleaned text is written back only when it
            // differs, which avoids a needless setText on each 100 ms pass.
            final String text = buyInTextField.getText().replace(" ", "").replace(SPACE2, "").replace(",", ".");
            buyIn = Float.parseFloat(text);
            if (!buyInTextField.getText().equals(text)) {
                buyInTextField.setText(text);
            }
        } catch (Exception ex) {
            // -2 marks a parse failure so that the sign check below shows the same warning icon as
            // a negative entry.
            buyIn = -2;
            noProblem = false;
        }
        // Rake
        float rake = 0;

        try {
            final String text = rakeTextField.getText().replace(" ", "").replace(SPACE2, "").replace(",", ".");
            rake = Float.parseFloat(text);
            if (!rakeTextField.getText().equals(text)) {
                rakeTextField.setText(text);
            }
        } catch (Exception ex) {
            rake = -2;
            noProblem = false;
        }

        // Amount Won
        float amountWon = 0;

        try {
            final String text = amountWonTextField.getText().replace(" ", "").replace(SPACE2, "").replace(",", ".");
            amountWon = Float.parseFloat(text);
            if (!amountWonTextField.getText().equals(text)) {
                amountWonTextField.setText(text);
            }
        } catch (Exception ex) {
            amountWon = -2;
            noProblem = false;
        }

        // Rebuy
        float rebuy = 0;

        try {
            final String text = rebuyTextField.getText().replace(" ", "").replace(SPACE2, "").replace(",", ".");
            rebuy = Float.parseFloat(text);
            if (!rebuyTextField.getText().equals(text)) {
                rebuyTextField.setText(text);
            }
        } catch (Exception ex) {
            rebuy = -2;
            noProblem = false;
        }

        // Finish
        final int finish = (Integer) finishPlaceSpinner.getValue();

        // Montre les problèmes
        if (buyIn < 0) {
            buyInProblemLabel.setIcon(XImageIcon.getIcon(new String("/images/warning-12x12.png")));
            buyInProblemLabel.setToolTipText(I18NManager.getMessage("sessions.dialog.buyin_problem"));
        } else {
            buyInProblemLabel.setIcon(null);
            buyInProblemLabel.setToolTipText(null);
        }

        if (rake < 0) {
            rakeProblemLabel.setIcon(XImageIcon.getIcon(new String("/images/warning-12x12.png")));
            rakeProblemLabel.setToolTipText(I18NManager.getMessage("sessions.dialog.rake_problem"));
        } else {
            rakeProblemLabel.setIcon(null);
            rakeProblemLabel.setToolTipText(null);
        }

        if (rebuy < 0) {
            rebuyProblemLabel.setIcon(XImageIcon.getIcon(new String("/images/warning-12x12.png")));
            rebuyProblemLabel.setToolTipText(I18NManager.getMessage("sessions.dialog.rebuy_problem"));
        } else {
            rebuyProblemLabel.setIcon(null);
            rebuyProblemLabel.setToolTipText(null);
        }

        if (amountWon < 0) {
            amountWonProblemLabel.setIcon(XImageIcon.getIcon(new String("/images/warning-12x12.png")));
            amountWonProblemLabel.setToolTipText(I18NManager.getMessage("sessions.dialog.amount_won_problem"));
        } else {
            amountWonProblemLabel.setIcon(null);
            amountWonProblemLabel.setToolTipText(null);
        }

        // A finish of 0 is the value shown for an unknown or negative stored finish, and it gets a
        // warning of its own.
        if (finish == 0) {
            finishProblemLabel.setIcon(XImageIcon.getIcon(new String("/images/warning-12x12.png")));
            finishProblemLabel.setToolTipText(I18NManager.getMessage("sessions.dialog.finish_problem"));
        } else {
            finishProblemLabel.setIcon(null);
            finishProblemLabel.setToolTipText(null);
        }

        // OK is enabled on every pass. The OK handler decides whether to save by using the
        // returned flag.
        okButton.setEnabled(true);

        return noProblem;

    }

    /**
     * Cree la barre de boutons OK et Annuler.
     *
     * @return Composant de boutons
     */
    private JComponent createButtonBar() {

        // Builds the right-aligned bar holding the shared okButton and a local Cancel button. Both
        // buttons clear checkForm before closing, so the background check loop stops.
        final JPanel bar = new JPanel(new FlowLayout(FlowLayout.TRAILING));

        bar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

        // Bouton OK
        okButton.setFocusPainted(false);
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {

                // Clicking OK with an unparsable money field leaves the dialog open, with the
                // warning icons set by this call.
                if (isFormValid(true)) {
                    apply();
                }
            }
        });
        bar.add(okButton);

        // Bouton Annuler
        final JHandButton cancelButton = new JHandButton(I18NManager.getMessage("sessions.dialog.buttons.cancel"));
        cancelButton.setFocusPainted(false);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Cancel saves nothing and leaves modified false. Text already normalized by the
                // periodic check stays only in the widgets.
                checkForm = false;
                dispose();
            }
        });
        bar.add(cancelButton);

        return bar;
    }

    /**
     * Cree un libellé .
     *
     * @param text
     * @return Composantde libellé
     */
    private JLabel createFormLabel(String text) {

        // Every form label is right-aligned and 150 by 30 px, so the input widgets in the rows
        // line up.
        final JLabel label = new JLabel(text);

        label.setHorizontalAlignment(SwingConstants.RIGHT);
        label.setPreferredSize(new Dimension(150, 30));

        return label;
    }

    /**
     * Reflects the last player-count check. It is true when the spinner's player count is below
     * the finish place.
     */
    public boolean isErrorNbEntries() {
        return errorNbEntries;
    }

    public void setErrorNbEntries(boolean errorNbEntries) {
        this.errorNbEntries = errorNbEntries;
    }

    /**
     * Lets the caller find out, after the modal dialog returns, whether apply ran and saved the
     * game.
     */
    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }


}
