/*
 * Builds a Swing form for editing one tournament game and writes the edited values back to it. The
 * constructor copies the game's name, start date, currency, specialty, structure, player count,
 * finish place and money amounts into the fields, then lays them out in two columns of seven rows,
 * with a notes panel on the right and an OK/Cancel bar at the bottom. Drop-down listeners keep the
 * selected-value fields, button captions and currency logos in step, and each money field reverts
 * to its last accepted text on focus loss when isFormValid fails. Showing the panel starts a
 * thread that asks the event thread to run isFormValid every 100 ms until the panel is hidden. OK
 * runs isFormValid and then apply, which parses the fields, stores the values that pass its range
 * checks, hands the game to the game service and reloads it.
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
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Implements FilterVariables so that constants such as SPACE2 and tableBackground can be used
 * unqualified, and Disposable for the dispose and getComponent pair the surrounding UI calls.
 */
public class GameMttEditionPanel extends JPanel implements FilterVariables, Disposable
{
   /** Serial UID */
   public static final long serialVersionUID = 1334526547803L;

   /** Poker Game to update. */
   private PokerGame game;

   /** {@link JTextField} for game name */
   private final JTextField nameTextField = new JTextField(20);

   /** Selected game Specialty. */
   private GameSpecialty selectedSpecialty = GameSpecialty.UNKNOWN;

   /** Selected Game Structure. */
   private GameStructure selectedStructure = GameStructure.UNKNOWN;

   /** Default Currency. */
   private PokerVariables.Currency selectedCurrency = PokerVariables.Currency.FPP;

   /** Specialty methods DropDown button. */
   private final XHandDropDownButton specialtyDropDownButton =
      SelnolinApplication.getGuiService().createHandDropDownButton();

   /** Structure methods DropDown button. */
   private final XHandDropDownButton structureDropDownButton =
      SelnolinApplication.getGuiService().createHandDropDownButton();

   /** Currency DropDown button. */
   private final XHandDropDownButton defaultCurrencyDropDown =
      SelnolinApplication.getGuiService().createHandDropDownButton();

   /** Amount won field. */
   private final JTextField amountWonTextField = new JTextField();

   /** Number of rebuys made. */
   private final JSpinner nbRebuysSpinner = new JSpinner();

   /** Rebuy amount. */
   private final JTextField rebuyTextField = new JTextField();

   /** Place at the end of the game. */
   private final JSpinner finishPlaceSpinner = new JSpinner();

   /** Number of players. */
   private final JSpinner playersSpinner = new JSpinner();

   /** Buy-in with rake. */
   private final JTextField buyInTextField = new JTextField();

   /** Rake. */
   private final JTextField rakeTextField = new JTextField();

   /** Problem icon displayed next to the buy-in field. */
   private final JLabel buyInProblemLabel = new JLabel();

   /** Problem icon displayed next to the rake field. */
   private final JLabel rakeProblemLabel = new JLabel();

   /** Problem icon displayed next to the rebuy field. */
   private final JLabel rebuyProblemLabel = new JLabel();

   /** Problem icon displayed next to the amount won field. */
   private final JLabel amountWonProblemLabel = new JLabel();

   /** problem icon. The number of rebuys could be incorrect. */
   private final JLabel nbRebuysProblemLabel = new JLabel();

   /** problem icon. The finish rank is incorrect. */
   private final JLabel finishProblemLabel = new JLabel();

   /** problem icon. The number of entries or the place is incorrect. */
   private final JLabel placeProblemLabel = new JLabel();

   /** Total bounty text field. */
   private final JTextField bountyTextField = new JTextField();

   /** problem icon. The total bounty value is incorrect. */
   private final JLabel bountyProblemLabel = new JLabel();

   /** Prize pool text field. */
   private final JTextField pricePoolTextField = new JTextField();

   /** problem icon. The prize pool value is incorrect. */
   private final JLabel pricePoolProblemLabel = new JLabel();

   /** Game Notes panel. */
   private final GameNotesPanel notesPanel = new GameNotesPanel();

   /** Date combo field. */
   private final XDateComboBox startDateCombo = SelnolinApplication.getGuiService().createDateComboBox();

   /** OK button. */
   private final JHandButton okButton = new JHandButton(I18NManager.getMessage("sessions.dialog.buttons.ok"));

   // --- VARIABLES AND FIELDS ---
   /** Number of players or the place has an incoherent value. */
   private boolean errorNbEntries = false;

   /** The session has been modified. */
   private boolean modified = false;

   /** Specialties supported for Poker MTTs. */
   private static final List<GameSpecialty> specialties = GameSpecialty.getSpecialties(1, false);

   /**
    * GamePanel initialization.
    * 
    * @param game
    *           poker game to update
    */
   public GameMttEditionPanel(PokerGame game)
   {
      // The zero-gap BorderLayout holds the form in the centre and the button bar in the south.
      super(new BorderLayout(0, 0));
      this.game = game;
      // Logo text for the game's currency; the six money labels show it until another currency is
      // picked from the menu.
      String currency = I18NManager.getMessage("currency.logo." + game.getCurrency());

      // Each money problem label carries the currency logo as text; placing the text left of the
      // icon makes a warning icon appear just after the logo.
      this.amountWonProblemLabel.setText(currency);
      this.amountWonProblemLabel.setHorizontalAlignment(SwingConstants.LEFT);
      this.amountWonProblemLabel.setHorizontalTextPosition(SwingConstants.LEFT);

      this.bountyProblemLabel.setText(currency);
      this.bountyProblemLabel.setHorizontalAlignment(SwingConstants.LEFT);
      this.bountyProblemLabel.setHorizontalTextPosition(SwingConstants.LEFT);

      this.pricePoolProblemLabel.setText(currency);
      this.pricePoolProblemLabel.setHorizontalAlignment(SwingConstants.LEFT);
      this.pricePoolProblemLabel.setHorizontalTextPosition(SwingConstants.LEFT);

      // The finish and place labels carry no text, so they show only the warning icon when a
      // problem is detected.
      this.finishProblemLabel.setHorizontalAlignment(SwingConstants.LEFT);
      this.finishProblemLabel.setHorizontalTextPosition(SwingConstants.LEFT);

      this.placeProblemLabel.setHorizontalAlignment(SwingConstants.LEFT);
      this.placeProblemLabel.setHorizontalTextPosition(SwingConstants.LEFT);

      this.buyInProblemLabel.setText(currency);
      this.buyInProblemLabel.setHorizontalAlignment(SwingConstants.LEFT);
      this.buyInProblemLabel.setHorizontalTextPosition(SwingConstants.LEFT);

      this.rakeProblemLabel.setText(currency);
      this.rakeProblemLabel.setHorizontalAlignment(SwingConstants.LEFT);
      this.rakeProblemLabel.setHorizontalTextPosition(SwingConstants.LEFT);

      // rebuy amount. Problem icon.
      this.rebuyProblemLabel.setText(currency);
      this.rebuyProblemLabel.setHorizontalAlignment(SwingConstants.LEFT);
      this.rebuyProblemLabel.setHorizontalTextPosition(SwingConstants.LEFT);

      // First column components.
      // Session Name
      JPanel namePanel = new JPanel(new BorderLayout(10, 0));
      // Name value.
      this.nameTextField.setText(game.getName());
      this.nameTextField.setPreferredSize(new Dimension(220, 30));
      namePanel.add(createFormLabel(I18NManager.getMessage("sessions.dialog.name")), BorderLayout.WEST);
      namePanel.add(this.nameTextField, BorderLayout.CENTER);

      // Default game specialties drop down button.
      for (GameSpecialty specialty : specialties)
      {
         JMenuItem item =
            new XMenuItem(I18NManager.getMessage("tabs.mypoker.filters.game.specialty." + specialty),
               XImageIcon.getIcon(new String("/images/sessions/specialty/" + specialty + ".png")));
         this.specialtyDropDownButton.getPopupMenu().add(item);
         // Listener on the current menu item.
         final GameSpecialty gameSpecialty = specialty;
         final JMenuItem menuItem = item;
         item.addActionListener(new ActionListener()
         {
            @Override
            public void actionPerformed(ActionEvent event)
            {
               // Picking an item records the specialty and copies the item's caption and icon onto
               // the button, so the button always shows the current choice.
               GameMttEditionPanel.this.selectedSpecialty = gameSpecialty;
               GameMttEditionPanel.this.specialtyDropDownButton.setText(menuItem.getText());
               GameMttEditionPanel.this.specialtyDropDownButton.setIcon(menuItem.getIcon());
            }
         });
      }
      this.specialtyDropDownButton.setPreferredSize(new Dimension(220, 35));
      // On each press the popup is sized to the button's width and 25 pixels per item; with six
      // items it becomes 150 pixels tall.
      this.specialtyDropDownButton.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent event)
         {
            GameMttEditionPanel.this.specialtyDropDownButton.getPopupMenu().setPreferredSize(
               new Dimension(GameMttEditionPanel.this.specialtyDropDownButton.getWidth(),
                  GameMttEditionPanel.this.specialtyDropDownButton.getPopupMenu().getComponentCount() * 25));
         }
      });

      // The game's own specialty is shown initially even if it is not in the supported list, since
      // the caption and icon are built from its name directly.
      this.selectedSpecialty = game.getGameSpecialty();
      this.specialtyDropDownButton.setText(I18NManager.getMessage("tabs.mypoker.filters.game.specialty."
         + this.selectedSpecialty));
      this.specialtyDropDownButton.setIcon(XImageIcon.getIcon(new String("/images/sessions/specialty/"
         + this.selectedSpecialty + ".png")));

      JPanel specialtyPanel = new JPanel(new BorderLayout(10, 0));
      specialtyPanel.add(createFormLabel(I18NManager.getMessage("sessions.dialog.specialty")), BorderLayout.WEST);
      specialtyPanel.add(this.specialtyDropDownButton.getComponent(), BorderLayout.CENTER);

      // Default game structure drop down button.
      for (GameStructure gameStructure : GameStructure.getStructures())
      {
         final GameStructure structureOption = gameStructure;
         JMenuItem item =
            new XMenuItem(I18NManager.getMessage("tabs.mypoker.filters.game.structure." + gameStructure),
               XImageIcon.getIcon(new String("/images/sessions/structure/" + gameStructure + ".png")));
         this.structureDropDownButton.getPopupMenu().add(item);
         // Listener on the current menu item.
         final JMenuItem menuItem = item;
         item.addActionListener(new ActionListener()
         {
            @Override
            public void actionPerformed(ActionEvent event)
            {
               GameMttEditionPanel.this.selectedStructure = structureOption;
               GameMttEditionPanel.this.structureDropDownButton.setText(menuItem.getText());
               GameMttEditionPanel.this.structureDropDownButton.setIcon(menuItem.getIcon());
            }
         });
      }
      this.structureDropDownButton.setPreferredSize(new Dimension(220, 35));
      this.structureDropDownButton.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent event)
         {
            GameMttEditionPanel.this.structureDropDownButton.getPopupMenu().setPreferredSize(
               new Dimension(GameMttEditionPanel.this.structureDropDownButton.getWidth(),
                  GameMttEditionPanel.this.structureDropDownButton.getPopupMenu().getComponentCount() * 25));
         }
      });

      // Initial structure comes from the game; the structure is written back to the game at the
      // start of apply.
      this.selectedStructure = game.getGameStructure();
      this.structureDropDownButton.setText(I18NManager.getMessage("tabs.mypoker.filters.game.structure."
         + this.selectedStructure));
      this.structureDropDownButton.setIcon(XImageIcon.getIcon(new String("/images/sessions/structure/"
         + this.selectedStructure + ".png")));

      JPanel structurePanel = new JPanel(new BorderLayout(10, 0));
      structurePanel.add(createFormLabel(I18NManager.getMessage("sessions.dialog.structure")), BorderLayout.WEST);
      structurePanel.add(this.structureDropDownButton.getComponent(), BorderLayout.CENTER);

      // Pricepool
      JPanel pricePoolPanel = new JPanel(new BorderLayout(10, 0));
      // The prize pool and amount fields are formatted with two decimals; buy-in, rake and rebuy
      // use the one-argument formatting overload.
      this.pricePoolTextField.setText(SelnolinUtils.getDecimalFloat(game.getPrizepool(), 2));
      this.pricePoolTextField.setPreferredSize(new Dimension(180, 30));
      // Focus gained selects the whole text for overtyping. Focus lost runs the whole form check;
      // if it fails the text reverts to lastValue, otherwise the current text becomes the new
      // lastValue. lastValue starts as the text set just above, because the listener is created
      // after setText.
      this.pricePoolTextField.addFocusListener(new FocusListener()
      {
         String lastValue = GameMttEditionPanel.this.pricePoolTextField.getText();

         @Override
         public void focusGained(FocusEvent evt)
         {
            GameMttEditionPanel.this.pricePoolTextField.selectAll();
         }

         @Override
         public void focusLost(FocusEvent evt)
         {
            // isFormValid parses only buy-in, rake, amount won and rebuy, so this field reverts
            // only when one of those four fails to parse.
            if (!isFormValid(false))
            {
               GameMttEditionPanel.this.pricePoolTextField.setText(this.lastValue);
            }
            else
            {
               // Read after isFormValid, so lastValue keeps any normalised text it wrote back.
               this.lastValue = GameMttEditionPanel.this.pricePoolTextField.getText();
            }
         }
      });
      pricePoolPanel.add(createFormLabel(I18NManager.getMessage("sessions.dialog.prizepool")), BorderLayout.WEST);
      pricePoolPanel.add(this.pricePoolTextField, BorderLayout.CENTER);
      pricePoolPanel.add(this.pricePoolProblemLabel, BorderLayout.EAST);

      // Buy-ins
      JPanel buyInPanel = new JPanel(new BorderLayout(10, 0));
      this.buyInTextField.setText(SelnolinUtils.getDecimalFloat(game.getBuyInWithRake()));
      // Same revert-on-invalid focus handling as the prize pool field; here the field being
      // reverted is one that isFormValid parses itself.
      this.buyInTextField.addFocusListener(new FocusListener()
      {
         String lastValue = GameMttEditionPanel.this.buyInTextField.getText();

         @Override
         public void focusGained(FocusEvent evt)
         {
            GameMttEditionPanel.this.buyInTextField.selectAll();
         }

         @Override
         public void focusLost(FocusEvent evt)
         {
            // A buy-in that cannot be parsed makes isFormValid return false, so the previous
            // accepted text comes back.
            if (!isFormValid(false))
            {
               GameMttEditionPanel.this.buyInTextField.setText(this.lastValue);
            }
            else
            {
               this.lastValue = GameMttEditionPanel.this.buyInTextField.getText();
            }
         }
      });
      this.buyInTextField.setPreferredSize(new Dimension(180, 30));
      buyInPanel.add(createFormLabel(I18NManager.getMessage("sessions.dialog.buyin")), BorderLayout.WEST);
      buyInPanel.add(this.buyInTextField, BorderLayout.CENTER);
      buyInPanel.add(this.buyInProblemLabel, BorderLayout.EAST);

      // Rake
      JPanel rakePanel = new JPanel(new BorderLayout(10, 0));
      this.rakeTextField.setText(SelnolinUtils.getDecimalFloat(game.getRake()));
      // Same focus handling for the rake, which isFormValid also parses.
      this.rakeTextField.addFocusListener(new FocusListener()
      {
         String lastValue = GameMttEditionPanel.this.rakeTextField.getText();

         @Override
         public void focusGained(FocusEvent evt)
         {
            GameMttEditionPanel.this.rakeTextField.selectAll();
         }

         @Override
         public void focusLost(FocusEvent evt)
         {
            if (!isFormValid(false))
            {
               GameMttEditionPanel.this.rakeTextField.setText(this.lastValue);
            }
            else
            {
               this.lastValue = GameMttEditionPanel.this.rakeTextField.getText();
            }
         }
      });
      this.rakeTextField.setPreferredSize(new Dimension(180, 30));
      rakePanel.add(createFormLabel(I18NManager.getMessage("sessions.dialog.rake")), BorderLayout.WEST);
      rakePanel.add(this.rakeTextField, BorderLayout.CENTER);
      rakePanel.add(this.rakeProblemLabel, BorderLayout.EAST);

      // Re-Buy amount
      JPanel rebuysAmountPanel = new JPanel(new BorderLayout(10, 0));
      this.rebuyTextField.setText(SelnolinUtils.getDecimalFloat(game.getRebuy()));
      // Same focus handling for the rebuy amount, which isFormValid also parses.
      this.rebuyTextField.addFocusListener(new FocusListener()
      {
         String lastValue = GameMttEditionPanel.this.rebuyTextField.getText();

         @Override
         public void focusGained(FocusEvent evt)
         {
            GameMttEditionPanel.this.rebuyTextField.selectAll();
         }

         @Override
         public void focusLost(FocusEvent evt)
         {
            if (!isFormValid(false))
            {
               GameMttEditionPanel.this.rebuyTextField.setText(this.lastValue);
            }
            else
            {
               this.lastValue = GameMttEditionPanel.this.rebuyTextField.getText();
            }
         }
      });
      this.rebuyTextField.setPreferredSize(new Dimension(180, 30));
      rebuysAmountPanel.add(createFormLabel(I18NManager.getMessage("sessions.dialog.rebuy")), BorderLayout.WEST);
      rebuysAmountPanel.add(this.rebuyTextField, BorderLayout.CENTER);
      rebuysAmountPanel.add(this.rebuyProblemLabel, BorderLayout.EAST);

      // Default Currency.
      JPanel currencyPanel = new JPanel(new BorderLayout(10, 0));
      this.defaultCurrencyDropDown.setPreferredSize(new Dimension(75, 30));
      this.selectedCurrency = game.getCurrency();
      this.defaultCurrencyDropDown.setText(I18NManager.getMessage("currency." + this.selectedCurrency));

      // UNKNOWN and FREEROLL get no menu item, though a game already using one of them still shows
      // it as the initial caption.
      for (PokerVariables.Currency curr : PokerVariables.Currency.values())
      {
         if ((curr != PokerVariables.Currency.UNKNOWN) && (curr != PokerVariables.Currency.FREEROLL))
         {
            final JMenuItem item = new XMenuItem(I18NManager.getMessage("currency." + curr));
            this.defaultCurrencyDropDown.getPopupMenu().add(item);
            // Listener on the current menu item.
            final PokerVariables.Currency currencyOption = curr;
            item.addActionListener(new ActionListener()
            {
               @Override
               public void actionPerformed(ActionEvent event)
               {
                  // Choosing a currency updates the selection, the button caption and the logo on
                  // all six money labels; the finish and place labels carry no logo.
                  GameMttEditionPanel.this.selectedCurrency = currencyOption;
                  GameMttEditionPanel.this.defaultCurrencyDropDown.setText(I18NManager
                     .getMessage("currency." + GameMttEditionPanel.this.selectedCurrency));
                  String logo =
                     I18NManager.getMessage("currency.logo." + GameMttEditionPanel.this.selectedCurrency);

                  GameMttEditionPanel.this.amountWonProblemLabel.setText(logo);

                  GameMttEditionPanel.this.bountyProblemLabel.setText(logo);

                  GameMttEditionPanel.this.pricePoolProblemLabel.setText(logo);

                  GameMttEditionPanel.this.buyInProblemLabel.setText(logo);

                  GameMttEditionPanel.this.rakeProblemLabel.setText(logo);

                  GameMttEditionPanel.this.rebuyProblemLabel.setText(logo);
               }
            });
         }
      }
      this.defaultCurrencyDropDown.setPreferredSize(new Dimension(220, 35));
      this.defaultCurrencyDropDown.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent event)
         {
            GameMttEditionPanel.this.defaultCurrencyDropDown.getPopupMenu().setPreferredSize(
               new Dimension(GameMttEditionPanel.this.defaultCurrencyDropDown.getWidth(),
                  GameMttEditionPanel.this.defaultCurrencyDropDown.getPopupMenu().getComponentCount() * 25));
         }
      });
      currencyPanel.add(createFormLabel(I18NManager.getMessage("sessions.dialog.currency")), BorderLayout.WEST);
      currencyPanel.add(this.defaultCurrencyDropDown.getComponent(), BorderLayout.CENTER);

      // Start date
      JPanel startPanel = new JPanel(new BorderLayout(10, 0));
      startPanel.add(createFormLabel(I18NManager.getMessage("sessions.dialog.startdate")), BorderLayout.WEST);
      startPanel.add(this.startDateCombo.getComponent(), BorderLayout.CENTER);
      // The start date is passed to the combo as epoch milliseconds.
      this.startDateCombo.setDate(game.getStartDate().getTime());
      this.startDateCombo.putXClientProperty("Synthetica.background", tableBackground);
      this.startDateCombo.putXClientProperty("Synthetica.background.alpha", Float.valueOf(0.9f));
      // Non-focusable and non-editable, so the date cannot be changed by typing into the combo's
      // text.
      this.startDateCombo.setFocusable(false);
      this.startDateCombo.setEditable(false);
      this.startDateCombo.setPreferredSize(new Dimension(120, 30));

      // Number of rebuys.
      int nbRebuys = game.getHero().getNbRebuys();
      // Range 0 to 1000 in steps of 1; SpinnerNumberModel throws IllegalArgumentException if the
      // stored rebuy count lies outside that range.
      this.nbRebuysSpinner.setModel(new SpinnerNumberModel(nbRebuys, 0, 1000, 1));
      JPanel rebuysPanel = new JPanel(new BorderLayout(10, 0));
      this.nbRebuysSpinner.setPreferredSize(new Dimension(180, 30));
      rebuysPanel.add(createFormLabel(I18NManager.getMessage("sessions.dialog.nbrebuys")), BorderLayout.WEST);
      rebuysPanel.add(this.nbRebuysSpinner, BorderLayout.CENTER);
      rebuysPanel.add(this.nbRebuysProblemLabel, BorderLayout.EAST);

      // Finish rank.
      int finish = game.getHero().getFinish();
      int players = game.getNbPlayers();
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
      // The finish maximum starts at 1000000 and is tied to the player count only once the player
      // spinner changes.
      final SpinnerNumberModel finishModel = new SpinnerNumberModel(finish, 0, 1000000, 1);
      this.finishPlaceSpinner.setModel(finishModel);
      JPanel finishPanel = new JPanel(new BorderLayout(10, 0));
      this.finishPlaceSpinner.setPreferredSize(new Dimension(180, 30));
      finishPanel.add(createFormLabel(I18NManager.getMessage("sessions.dialog.finish")), BorderLayout.WEST);
      finishPanel.add(this.finishPlaceSpinner, BorderLayout.CENTER);
      finishPanel.add(this.finishProblemLabel, BorderLayout.EAST);

      // Players count.
      final SpinnerNumberModel playersModel = new SpinnerNumberModel(players, 0, 1000000, 1);
      this.playersSpinner.setModel(playersModel);
      // Caps the finish spinner at the current player count. setMaximum does not move the current
      // value, so lowering players from 100 to 40 while the finish is 50 leaves 50 in place, and
      // the next listener then flags it.
      this.playersSpinner.addChangeListener(new ChangeListener()
      {
         @Override
         public void stateChanged(ChangeEvent evt)
         {
            finishModel.setMaximum((Comparable) playersModel.getValue());
         }
      });
      JPanel playersPanel = new JPanel(new BorderLayout(10, 0));
      this.playersSpinner.setPreferredSize(new Dimension(180, 30));
      // Recomputes the place problem from scratch on every player change: the flag is cleared
      // first and set again only while players is lower than finish.
      this.playersSpinner.addChangeListener(new ChangeListener()
      {
         @Override
         public void stateChanged(ChangeEvent event)
         {
            GameMttEditionPanel.this.errorNbEntries = false;
            int finish = ((Number) GameMttEditionPanel.this.finishPlaceSpinner.getValue()).intValue();
            int players = ((Number) GameMttEditionPanel.this.playersSpinner.getValue()).intValue();
            if (players < finish)
            {
               GameMttEditionPanel.this.placeProblemLabel.setIcon(XImageIcon
                  .getIcon(new String("/images/warning-12x12.png")));
               GameMttEditionPanel.this.placeProblemLabel.setToolTipText(I18NManager
                  .getMessage("sessions.dialog.finish_problem"));
               GameMttEditionPanel.this.errorNbEntries = true;
            }
            else
            {
               GameMttEditionPanel.this.placeProblemLabel.setIcon(null);
               GameMttEditionPanel.this.placeProblemLabel.setToolTipText(null);
            }
         }
      });
      playersPanel.add(createFormLabel(I18NManager.getMessage("sessions.dialog.players")), BorderLayout.WEST);
      playersPanel.add(this.playersSpinner, BorderLayout.CENTER);
      playersPanel.add(this.placeProblemLabel, BorderLayout.EAST);

      // Amount won.
      JPanel amountWonPanel = new JPanel(new BorderLayout(10, 0));
      // The amount won shows the hero's raw gain; apply writes the parsed value to both raw gain
      // and amount won.
      this.amountWonTextField.setText(SelnolinUtils.getDecimalFloat(game.getHero().getRawGain(), 2));
      this.amountWonTextField.setPreferredSize(new Dimension(180, 30));
      this.amountWonTextField.addFocusListener(new FocusListener()
      {
         String lastValue = GameMttEditionPanel.this.amountWonTextField.getText();

         @Override
         public void focusGained(FocusEvent evt)
         {
            GameMttEditionPanel.this.amountWonTextField.selectAll();
         }

         @Override
         public void focusLost(FocusEvent evt)
         {
            if (!isFormValid(false))
            {
               GameMttEditionPanel.this.amountWonTextField.setText(this.lastValue);
            }
            else
            {
               this.lastValue = GameMttEditionPanel.this.amountWonTextField.getText();
            }
         }
      });

      amountWonPanel.add(createFormLabel(I18NManager.getMessage("sessions.dialog.amount_won")), BorderLayout.WEST);
      amountWonPanel.add(this.amountWonTextField, BorderLayout.CENTER);
      amountWonPanel.add(this.amountWonProblemLabel, BorderLayout.EAST);

      // Bounty.
      JPanel bountyPanel = new JPanel(new BorderLayout(10, 0));
      // The hero's total bounty, with two decimals; its text is parsed only by apply, which skips
      // it when parsing fails.
      this.bountyTextField.setText(SelnolinUtils.getDecimalFloat(game.getHero().getTotalBounty(), 2));
      this.bountyTextField.setPreferredSize(new Dimension(180, 30));
      this.bountyTextField.addFocusListener(new FocusListener()
      {
         String lastValue = GameMttEditionPanel.this.bountyTextField.getText();

         @Override
         public void focusGained(FocusEvent evt)
         {
            GameMttEditionPanel.this.bountyTextField.selectAll();
         }

         @Override
         public void focusLost(FocusEvent evt)
         {
            if (!isFormValid(false))
            {
               GameMttEditionPanel.this.bountyTextField.setText(this.lastValue);
            }
            else
            {
               this.lastValue = GameMttEditionPanel.this.bountyTextField.getText();
            }
         }
      });
      bountyPanel.add(createFormLabel(I18NManager.getMessage("sessions.dialog.bounty")), BorderLayout.WEST);
      bountyPanel.add(this.bountyTextField, BorderLayout.CENTER);
      bountyPanel.add(this.bountyProblemLabel, BorderLayout.EAST);

      // Second column components.
      // Game Notes.
      this.notesPanel.reload(game);

      // GridLayout (2 columns)
      // Global GridLayout. Contains the left and right part.
      JPanel formWestPanel = new JPanel(new GridLayout(7, 1, 0, 3));
      formWestPanel.add(namePanel);
      formWestPanel.add(startPanel);
      formWestPanel.add(currencyPanel);
      formWestPanel.add(specialtyPanel);
      formWestPanel.add(structurePanel);
      formWestPanel.add(playersPanel);
      formWestPanel.add(finishPanel);

      JPanel formEastPanel = new JPanel(new GridLayout(7, 1, 0, 3));
      formEastPanel.add(buyInPanel);
      formEastPanel.add(rakePanel);
      formEastPanel.add(rebuysPanel);
      formEastPanel.add(rebuysAmountPanel);
      formEastPanel.add(pricePoolPanel);
      formEastPanel.add(amountWonPanel);
      formEastPanel.add(bountyPanel);

      // The two columns share the width equally, with a 5-pixel gap and a 5-pixel top margin from
      // the border.
      JPanel centerPanel = new JPanel(new GridLayout(1, 2, 5, 5));
      centerPanel.setBorder(new EmptyBorder(5, 0, 0, 0));
      centerPanel.add(formWestPanel);
      centerPanel.add(formEastPanel);

      JPanel globalCenterPanel = new JPanel(new BorderLayout(0, 0));
      globalCenterPanel.add(centerPanel, BorderLayout.CENTER);
      // The notes panel sits east of the form at a preferred 200 by 200 pixels.
      this.notesPanel.setPreferredSize(new Dimension(200, 200));
      globalCenterPanel.add(this.notesPanel, BorderLayout.EAST);
      add(globalCenterPanel, BorderLayout.CENTER);

      // The button bar goes in the south, so OK and Cancel stay below both form columns.
      add(createButtonBar(), BorderLayout.SOUTH);
   }

   /** Check thread actived. */
   boolean checkForm = true;

   /**
    * Showing the panel starts a named thread that sleeps 100 ms per cycle and posts isFormValid to
    * the event thread, because that method reads and writes Swing components. Hiding only clears
    * the flag, and the thread stops on its next loop test.
    */
   @Override
   public void setVisible(boolean show)
   {
      super.setVisible(show);
      if (show)
      {
         // Check thread started.
         Thread checkThread = new Thread("SessionEdition")
         {
            @Override
            public void run()
            {
               while (GameMttEditionPanel.this.checkForm)
               {
                  try
                  {
                     // An interrupted sleep is ignored and the loop carries on with the next
                     // check.
                     sleep(100);
                  }
                  catch (Exception e)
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
         this.checkForm = false;
      }
   }

   /**
    * Dialog validation Updates directly the session.
    */
   public void apply()
   {
      // Text fields and numbers.
      String name = this.nameTextField.getText().trim();
      // The structure and notes are saved before any field is parsed, so they are written even
      // when other values are skipped below.
      this.game.setGameStructure(this.selectedStructure);
      this.notesPanel.apply();
      boolean newDate = false;
      // Dates.
      Calendar oldSessionDate = Calendar.getInstance();
      oldSessionDate.setTime(this.game.getStartDate());
      Calendar newSessionDate = Calendar.getInstance();
      newSessionDate.setTime(this.startDateCombo.getDate());
      // Only year, month and day are compared. When they differ, the picked date is copied onto
      // the old calendar, keeping the old time of day; an old start at 21:30 moved to another day
      // still starts at 21:30.
      if (oldSessionDate.get(Calendar.YEAR) != newSessionDate.get(Calendar.YEAR)
              || oldSessionDate.get(Calendar.MONTH) != newSessionDate.get(Calendar.MONTH)
              || oldSessionDate.get(Calendar.DAY_OF_MONTH) != newSessionDate.get(Calendar.DAY_OF_MONTH))
      {
         // Calendar.set with year, month and day leaves hour, minute and second unchanged.
         oldSessionDate.set(newSessionDate.get(Calendar.YEAR), newSessionDate.get(Calendar.MONTH), newSessionDate.get(Calendar.DAY_OF_MONTH));
         newDate = true;
      }
      if (newDate)
      {
         // Update both Start and End dates.
         this.game.setStartDate(new Timestamp(oldSessionDate.getTimeInMillis()), true);
         // End date: one minute per hand after the start.
         oldSessionDate.add(Calendar.MINUTE, this.game.getNbHands());
         // The end is the new start plus one minute per hand, so a game of 120 hands ends two
         // hours after its start.
         this.game.setEndDate(new Timestamp(oldSessionDate.getTimeInMillis()), true);
      }

      // Total buy-in with rake.
      float buyIn = 0f;
      try
      {
         // Each field is normalised before parsing: spaces and SPACE2 are removed and a comma
         // becomes a dot, so "1 234,50" parses as 1234.5.
         buyIn =
            Float.parseFloat(this.buyInTextField.getText().replace(" ", "").replace(SPACE2, "").replace(",", "."));
      }
      catch (Exception e)
      {
      }
      // Rake.
      float rake = 0f;
      try
      {
         rake = Float.parseFloat(this.rakeTextField.getText().replace(" ", "").replace(SPACE2, "").replace(",", "."));
      }
      catch (Exception e)
      {
      }
      // Amount won.
      float amountWon = -1f;
      try
      {
         amountWon =
            Float.parseFloat(this.amountWonTextField.getText().replace(" ", "").replace(SPACE2, "").replace(",", "."));
      }
      catch (Exception e)
      {
      }
      // Rebuy.
      float rebuy = -1f;
      try
      {
         rebuy = Float.parseFloat(this.rebuyTextField.getText().replace(" ", "").replace(SPACE2, "").replace(",", "."));
      }
      catch (Exception e)
      {
      }
      // Bounty.
      float bounty = -1f;
      try
      {
         bounty =
            Float.parseFloat(this.bountyTextField.getText().replace(" ", "").replace(SPACE2, "").replace(",", "."));
      }
      catch (Exception e)
      {
      }
      // Price pool.
      float pricePool = -1f;
      try
      {
         pricePool =
            Float.parseFloat(this.pricePoolTextField.getText().replace(" ", "").replace(SPACE2, "").replace(",", "."));
      }
      catch (Exception e)
      {
      }
      // Number of re-buys.
      int nbRebuys = ((Number) this.nbRebuysSpinner.getValue()).intValue();
      // Entering any rebuys turns a freezeout into a re-entry and a satellite freezeout into a
      // satellite re-entry; other specialties are kept as they are.
      if ((nbRebuys > 0) && (this.selectedSpecialty == GameSpecialty.FREEZEOUT_TYPE))
      {
         this.selectedSpecialty = GameSpecialty.REENTRY_TYPE;
      }
      else if ((nbRebuys > 0) && (this.selectedSpecialty == GameSpecialty.SAT_FREEZEOUT_TYPE))
      {
         this.selectedSpecialty = GameSpecialty.SAT_REENTRY_TYPE;
      }
      // The promoted specialty is also stored in selectedSpecialty, so the panel's own choice
      // changes along with the game.
      this.game.setGameSpecialty(this.selectedSpecialty);
      // Rank at the end of the game.
      int finish = ((Number) this.finishPlaceSpinner.getValue()).intValue();
      // Nb players.
      int players = ((Number) this.playersSpinner.getValue()).intValue();

      // Update at the PokerSession object level.
      if (!name.isEmpty())
      {
         this.game.setName(name);
      }
      if (buyIn >= 0f)
      {
         this.game.setBuyInWithRake(buyIn);
      }
      if (rebuy >= 0f)
      {
         this.game.setRebuy(rebuy);
      }
      // The rake is written only when it lies between 0 and the parsed buy-in; with a buy-in of 10
      // and a rake of 11 the game keeps its old rake.
      if ((rake >= 0f) && (rake <= buyIn))
      {
         this.game.setRake(rake);
      }
      if (amountWon >= 0f)
      {
         // Raw gain and amount won both receive the same value typed in the form.
         this.game.getHero().setRawGain(amountWon);
         this.game.getHero().setAmountWon(amountWon);
      }
      if (bounty >= 0f)
      {
         this.game.getHero().setTotalBounty(bounty);
      }
      if (pricePool >= 0f)
      {
         this.game.setPrizepool(pricePool);
      }
      // The spinner's minimum of 0 keeps values entered through it at zero or more, so a rebuy
      // count set there is always written.
      if (nbRebuys >= 0)
      {
         this.game.getHero().setNbRebuys(nbRebuys);
      }
      // Players, finish and currency are written unconditionally; a finish above the player count
      // is stored as entered and only shown as a warning in the form.
      this.game.setNbPlayers(players);
      this.game.getHero().setFinish(finish);
      this.game.setCurrency(this.selectedCurrency);

      // Save the changes and reload the game.
      SelnolinApplication.getGameService().updateTournamentProblems(this.game, newDate);
      this.game = SelnolinApplication.getGameService().getGame(this.game.getId(), 0, this.game.getSessionType());
      // Marks the panel as modified so the caller, through isModified, can tell that apply ran.
      setModified(true);
      dispose();
   }

   @Override
   public void dispose()
   {
   }

   @Override
   public Component getComponent()
   {
      // The panel itself is the component the Disposable caller shows.
      return this;
   }

   /**
    * The form is completed with valid values. Updates the problem labels.
    * 
    * @param alert
    *           not used
    * 
    * @return true if all is fine, false otherwise.
    */
   public boolean isFormValid(boolean alert)
   {
      // noProblem turns false only when one of the four money texts cannot be parsed; negative
      // values and a finish of 0 show warnings but still return true.
      boolean noProblem = true;
      // Buy-in..
      float buyIn = 0f;
      try
      {
         // Normalises the text and writes it back when it differs, so while the poller runs a
         // typed "5,50" becomes "5.50" within about 100 ms.
         String text = this.buyInTextField.getText().replace(" ", "").replace(SPACE2, "").replace(",", ".");
         buyIn = Float.parseFloat(text);
         if (!this.buyInTextField.getText().equals(text))
         {
            this.buyInTextField.setText(text);
         }
      }
      catch (Exception e)
      {
         // -2 marks a parse failure so the label check below shows the warning for it.
         buyIn = -2;
         noProblem = false;
      }
      // Rake.
      float rake = 0f;
      try
      {
         String text = this.rakeTextField.getText().replace(" ", "").replace(SPACE2, "").replace(",", ".");
         rake = Float.parseFloat(text);
         if (!this.rakeTextField.getText().equals(text))
         {
            this.rakeTextField.setText(text);
         }
      }
      catch (Exception e)
      {
         rake = -2;
         noProblem = false;
      }
      // Amount Won.
      float amountWon = 0f;
      try
      {
         String text = this.amountWonTextField.getText().replace(" ", "").replace(SPACE2, "").replace(",", ".");
         amountWon = Float.parseFloat(text);
         if (!this.amountWonTextField.getText().equals(text))
         {
            this.amountWonTextField.setText(text);
         }
      }
      catch (Exception e)
      {
         amountWon = -2;
         noProblem = false;
      }
      // Rebuy.
      float rebuy = 0f;
      try
      {
         String text = this.rebuyTextField.getText().replace(" ", "").replace(SPACE2, "").replace(",", ".");
         rebuy = Float.parseFloat(text);
         if (!this.rebuyTextField.getText().equals(text))
         {
            this.rebuyTextField.setText(text);
         }
      }
      catch (Exception e)
      {
         rebuy = -2;
         noProblem = false;
      }
      // Finish place.
      int finish = ((Number) this.finishPlaceSpinner.getValue()).intValue();
      // Buy-in problem label.
      if (buyIn < 0f)
      {
         this.buyInProblemLabel.setIcon(XImageIcon.getIcon(new String("/images/warning-12x12.png")));
         this.buyInProblemLabel.setToolTipText(I18NManager.getMessage("sessions.dialog.buyin_problem"));
      }
      else
      {
         this.buyInProblemLabel.setIcon(null);
         this.buyInProblemLabel.setToolTipText(null);
      }
      // Rake problem label.
      if (rake < 0f)
      {
         this.rakeProblemLabel.setIcon(XImageIcon.getIcon(new String("/images/warning-12x12.png")));
         this.rakeProblemLabel.setToolTipText(I18NManager.getMessage("sessions.dialog.rake_problem"));
      }
      else
      {
         this.rakeProblemLabel.setIcon(null);
         this.rakeProblemLabel.setToolTipText(null);
      }
      // Rebuy problem label.
      if (rebuy < 0f)
      {
         this.rebuyProblemLabel.setIcon(XImageIcon.getIcon(new String("/images/warning-12x12.png")));
         this.rebuyProblemLabel.setToolTipText(I18NManager.getMessage("sessions.dialog.rebuy_problem"));
      }
      else
      {
         this.rebuyProblemLabel.setIcon(null);
         this.rebuyProblemLabel.setToolTipText(null);
      }
      // Amount Won problem label.
      if (amountWon < 0f)
      {
         this.amountWonProblemLabel.setIcon(XImageIcon.getIcon(new String("/images/warning-12x12.png")));
         this.amountWonProblemLabel.setToolTipText(I18NManager.getMessage("sessions.dialog.amount_won_problem"));
      }
      else
      {
         this.amountWonProblemLabel.setIcon(null);
         this.amountWonProblemLabel.setToolTipText(null);
      }
      // Finish place problem label.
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
      // The OK button is re-enabled on every check whatever the outcome; the return value, not the
      // button state, guards apply.
      this.okButton.setEnabled(true);
      return noProblem;
   }

   /**
    * @return the button bar.
    */
   private JComponent createButtonBar()
   {
      // Buttons are aligned to the trailing edge inside an etched, lowered border.
      JPanel bar = new JPanel(new FlowLayout(FlowLayout.TRAILING));
      bar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
      this.okButton.setFocusPainted(false);
      this.okButton.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent evt)
         {
            // apply runs only when all four money fields parse.
            if (GameMttEditionPanel.this.isFormValid(true))
            {
               apply();
            }
         }
      });
      bar.add(this.okButton);

      JHandButton cancelButton = new JHandButton(I18NManager.getMessage("sessions.dialog.buttons.cancel"));
      cancelButton.setFocusPainted(false);
      cancelButton.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent evt)
         {
            // Cancel only calls dispose, so none of the form's values are written to the game.
            dispose();
         }
      });
      bar.add(cancelButton);
      return bar;
   }

   /**
    * Creates a label for the current form component.
    * 
    * @param text
    *           label text
    * @return new {@link JLabel} object
    */
   private JLabel createFormLabel(String text)
   {
      // Every form label is right-aligned at a fixed 150 by 30 pixels, so the fields in each
      // column start at the same x position.
      JLabel label = new JLabel(text);
      label.setHorizontalAlignment(SwingConstants.RIGHT);
      label.setPreferredSize(new Dimension(150, 30));
      return label;
   }

   /**
    * Number of players or the place has an incoherent value.
    * 
    * @return errorNbEntries
    */
   public boolean isErrorNbEntries()
   {
      // True when, at the last check, the player count was lower than the finish place.
      return this.errorNbEntries;
   }

   /**
    * Setter method.
    * 
    * @param errorNbEntries
    *           has an incoherent value
    */
   public void setErrorNbEntries(boolean errorNbEntries)
   {
      this.errorNbEntries = errorNbEntries;
   }

   /**
    * Indicates whether the session has been modified or not.
    * 
    * @return modified
    */
   public boolean isModified()
   {
      // Within this class only apply sets this, after saving and reloading the game.
      return this.modified;
   }

   /**
    * Setter method.
    * 
    * @param modified
    *           the session has been modified
    */
   public void setModified(boolean modified)
   {
      this.modified = modified;
   }
}
