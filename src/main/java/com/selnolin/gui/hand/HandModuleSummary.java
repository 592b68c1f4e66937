/*
 * Shows a summary block of hand-result figures (win rate, per-100 rates, rake, chip EV) for a
 * module, plus a drop-down that switches the unit between money or chips and big blinds. The
 * constructor builds the rows once through createCenter; which rows exist depends on sessionType
 * and on isLive. Each menu item stores a preference and triggers a reload, and isBBMode reads that
 * same preference back. reloadData bumps a shared reload index, queries a HandResult on a new
 * thread through getHandsPokerResult, and then formats the labels with setTextResult,
 * setTextMoneyResult and setWinResult. lineEvLoaded records whether the last query included line
 * EV, so updateConcentrationState can reload once that row becomes shown.
 */
package com.selnolin.gui.hand;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.common.ColorVariables;
import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.dashboard.ModuleSummary;
import com.selnolin.gui.hand.result.HandResultPanel;
import com.selnolin.gui.navigation.Module;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.hand.common.HandResult;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Summary panel whose row set is fixed at construction; later reloads only change label text,
 * colours, borders, tooltips and the visibility of the two vs-hero rows.
 */
public class HandModuleSummary extends ModuleSummary {

  /**
   * Read once from the module's int and never changed. Type 1 adds the level column, the chip EV
   * rows and the chips/BB menu. Type 2 adds the rake rows and the money/BB menu. Any other value
   * gets the chips/BB menu but is formatted like type 2 in the text helpers.
   */
  private final int sessionType;

  /**
   * Each value label sits inside the panel built by createInfoPanel; the formatting helpers cast
   * label.getParent() to JPanel to set the coloured border, so labels must be added through
   * createInfoPanel before they are formatted.
   */
  private final JLabel wonLabel = createValueLabel();
  private final JLabel bb100Label = createValueLabel();
  private final JLabel bb100EvLabel = createValueLabel();
  private final JLabel bb100SdLabel = createValueLabel();
  private final JLabel bb100WsdLabel = createValueLabel();
  private final JLabel vsHeroLabel = createValueLabel();
  private final JLabel vsHeroEvLabel = createValueLabel();
  private final JLabel lineEvLabel = createValueLabel();
  private final JLabel rakeLabel = createValueLabel();
  private final JLabel totalRakeLabel = createValueLabel();
  /**
   * Both vs-hero panels are kept as fields because reloadData toggles their visibility after each
   * query.
   */
  private JPanel heroPanel;
  private JPanel heroEvPanel;
  /**
   * Its popup always holds exactly two items, added in createCenter; its text is set again on
   * every reloadData call.
   */
  XHandDropDownButton moneyDropDown = SelnolinApplication.getGuiService().createHandDropDownButton();
  private final JLabel evChipsLabel = createValueLabel();
  private final JLabel evChipsConvLabel = createValueLabel();
  /**
   * Static list shared by all instances; each type-1 summary appends itself in createCenter, so
   * building the same module twice lists it twice.
   */
  public static List<HandModuleSummary> mttHandSummaries = new ArrayList<>();
  /**
   * Stays null unless sessionType is 1.
   */
  private JPanel evChipsPanel = null;

  /**
   * Null until the first query, then true or false depending on whether line EV was requested. It
   * is written on the reload thread and read in updateConcentrationState, hence volatile.
   */
  private volatile Boolean lineEvLoaded;

  /**
   * sessionType must be assigned before createCenter runs, because every branch in createCenter
   * reads it.
   */
  public HandModuleSummary(Module module) {
    super(module);
    this.sessionType = module.getModuleInt();

    createCenter();
  }

  /**
   * Rows are added in display order; the rake rows and the chip EV rows are conditional, so their
   * positions shift with sessionType.
   */
  private void createCenter() {
    add(createInfoPanel("hands.results.column.win", this.wonLabel, true));

    add(createInfoPanel("hands.results.column.bb100", this.bb100Label, true));

    add(createInfoPanel("hands.results.column.bb100ev", this.bb100EvLabel, true));

    add(createInfoPanel("hands.results.column.bb100lineEv", this.lineEvLabel));
    // The line EV row is hidden by default; while it is hidden, getHandsPokerResult asks the
    // service not to load line EV.
    hideByDefault("hands.results.column.bb100lineEv");

    add(createInfoPanel("hands.results.column.bb100sd", this.bb100SdLabel, true));

    add(createInfoPanel("hands.results.column.bb100wsd", this.bb100WsdLabel, true));

    // Rake rows exist only for type 2; reloadData fills them under the same condition, so other
    // types never touch these labels' parents.
    if (this.sessionType == 2) {
      add(createInfoPanel("hands.results.column.rake", this.rakeLabel));
      add(createInfoPanel("hands.results.column.rake.total", this.totalRakeLabel));
    }

    // Both panels are created even in live mode, where they are not added, because reloadData
    // calls setVisible on them unconditionally.
    this.heroPanel = createInfoPanel("hands.results.column.bb100vsHero", this.vsHeroLabel);
    this.heroEvPanel = createInfoPanel("hands.results.column.bb100vsHeroEv", this.vsHeroEvLabel);
    hideByDefault("hands.results.column.bb100vsHeroEv");
    if (!isLive()) {
      add(this.heroPanel);
      add(this.heroEvPanel);
    }

    if (this.sessionType == 1) {
      addColumnOption("hands.columns.level", "filter.level.title");
    }

    // Every menu handler stores its preference in the live or non-live variant, then reloads. Live
    // reloads the live window. Otherwise, at tab 20 it calls doReloadData, which is empty here,
    // and at any other tab it calls module.reloadData.
    if (this.sessionType == 2) {
      XMenuItem moneyRealButton = new XMenuItem(I18NManager.getMessage("evolution.money.real"));
      moneyRealButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e) {
          if (HandModuleSummary.this.isLive()) {
            SelnolinApplication.getParametersService().setHandCashMoneyLive(Boolean.valueOf(true));
            MainPanel.getMainPanel().getLiveWindow().reloadData();
          } else {
            SelnolinApplication.getParametersService().setHandCashMoney(Boolean.valueOf(true));

            // At tab 20 the click only stores the preference; the labels change on the next reload
            // unless a subclass overrides doReloadData.
            if (HandModuleSummary.this.module.getTab() == 20)
              HandModuleSummary.this.doReloadData();
            else
              HandModuleSummary.this.module.reloadData();
          }
        }
      });
      this.moneyDropDown.getPopupMenu().add(moneyRealButton);

      // Stores false for the same preference as the item above, which makes isBBMode return true.
      XMenuItem moneyBBButton = new XMenuItem(I18NManager.getMessage("evolution.money.bb"));
      moneyBBButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          if (HandModuleSummary.this.isLive()) {
            SelnolinApplication.getParametersService().setHandCashMoneyLive(Boolean.valueOf(false));
            MainPanel.getMainPanel().getLiveWindow().reloadData();
          } else {
            SelnolinApplication.getParametersService().setHandCashMoney(Boolean.valueOf(false));
            if (HandModuleSummary.this.module.getTab() == 20)
              HandModuleSummary.this.doReloadData();
            else
              HandModuleSummary.this.module.reloadData();
          }
        }
      });
      this.moneyDropDown.getPopupMenu().add(moneyBBButton);
    } else {
      // Any sessionType other than 2 toggles the chips preferences instead of the cash-money ones.
      XMenuItem moneyRealButton = new XMenuItem(I18NManager.getMessage("evolution.money.chips"));
      moneyRealButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e) {
          if (HandModuleSummary.this.isLive()) {
            SelnolinApplication.getParametersService().setHandMttChipsLive(Boolean.valueOf(true));
            MainPanel.getMainPanel().getLiveWindow().reloadData();
          } else {
            SelnolinApplication.getParametersService().setHandMttChips(Boolean.valueOf(true));

            if (HandModuleSummary.this.module.getTab() == 20)
              HandModuleSummary.this.doReloadData();
            else
              HandModuleSummary.this.module.reloadData();
          }
        }
      });
      this.moneyDropDown.getPopupMenu().add(moneyRealButton);

      XMenuItem moneyBBButton = new XMenuItem(I18NManager.getMessage("evolution.money.bb"));
      moneyBBButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          if (HandModuleSummary.this.isLive()) {
            SelnolinApplication.getParametersService().setHandMttChipsLive(Boolean.valueOf(false));
            MainPanel.getMainPanel().getLiveWindow().reloadData();
          } else {
            SelnolinApplication.getParametersService().setHandMttChips(Boolean.valueOf(false));
            if (HandModuleSummary.this.module.getTab() == 20)
              HandModuleSummary.this.doReloadData();
            else
              HandModuleSummary.this.module.reloadData();
          }
        }
      });
      this.moneyDropDown.getPopupMenu().add(moneyBBButton);
    }

    // Only type 1 gets the chip EV rows and registers in mttHandSummaries; evChipsPanel is kept as
    // a field, while the conventional-games panel is looked up by its key in isPanelShown.
    if (this.sessionType == 1) {
      this.evChipsPanel = createInfoPanel("hands.results.column.evChips", this.evChipsLabel);
      mttHandSummaries.add(this);
      add(this.evChipsPanel);
      add(createInfoPanel("hands.results.column.evChipsConv", this.evChipsConvLabel));
    }

    // Groups the unit drop-down under a titled black panel placed after all value rows.
    JPanel groupingPanel = new JPanel(new VerticalLayout(0));
    groupingPanel.setOpaque(true);
    groupingPanel.setBackground(Color.black);
    groupingPanel.setBorder(GuiUtils.createTitledBorder(I18NManager.getMessage("hands.data_in")));
    this.moneyDropDown.setPreferredSize(new Dimension(125, 30));
    this.moneyDropDown.getPopupMenu().setPreferredSize(new Dimension(125, 54));
    groupingPanel.add(this.moneyDropDown.getComponent());
    add(groupingPanel);

    // Base-class update run once, after every row, including the hidden-by-default ones, has been
    // added.
    updateConcentration();
  }

  /**
   * Returns the shared list itself, so callers see later additions and can modify it.
   */
  public static List<HandModuleSummary> getMttHandSummaries() {
    return mttHandSummaries;
  }

  /**
   * Empty hook that the tab-20 path in the menu handlers calls; a subclass must override it for
   * those clicks to refresh anything.
   */
  public void doReloadData()
  {
  }

  /**
   * Does nothing before the application is initialised. Otherwise it sets the drop-down text
   * synchronously and runs the query and the formatting on a fresh thread, so each call starts its
   * own thread.
   */
  @Override
  public void reloadData()
  {
    if (!SelnolinApplication.getApplicationService().isInited()) {
      return;
    }
    // Each call claims a new index. For example, two quick calls move it from 4 to 5 and then to
    // 6; the first thread holds 5, sees 6 at its check and skips the main label block.
    setReloadIndex(getReloadIndex() + 1);
    final int reloadIndex = getReloadIndex();

    // Picks the same preference that isBBMode reads, so the caption matches the unit the labels
    // will use.
    if (isLive()) {
      if (this.sessionType == 1)
        this.moneyDropDown.setText(SelnolinApplication.getParametersService().isHandMttChipsLive() ? I18NManager.getMessage("evolution.money.chips") : I18NManager.getMessage("evolution.money.bb"));
      else {
        this.moneyDropDown.setText(SelnolinApplication.getParametersService().isHandCashMoneyLive() ? I18NManager.getMessage("evolution.money.real") : I18NManager.getMessage("evolution.money.bb"));
      }
    }
    else if (this.sessionType == 1)
      this.moneyDropDown.setText(SelnolinApplication.getParametersService().isHandMttChips() ? I18NManager.getMessage("evolution.money.chips") : I18NManager.getMessage("evolution.money.bb"));
    else {
      this.moneyDropDown.setText(SelnolinApplication.getParametersService().isHandCashMoney() ? I18NManager.getMessage("evolution.money.real") : I18NManager.getMessage("evolution.money.bb"));
    }

    // Runs the service queries off the caller's thread.
    new Thread("handsModuleSummary")
    {
      public void run() {
        // reloadIndex was read when this reload was requested, so any later call moves the
        // counter on and the check below makes this run skip the label updates.
        HandResult result = HandModuleSummary.this.getHandsPokerResult();

        int playerId = HandModuleSummary.this.getPlayerId();

        // -1 means no count was fetched; the conventional-games count is queried only for type 1
        // and only while its row is shown, and it is used below only when it is above 0.
        int convGames = -1;

        if (HandModuleSummary.this.sessionType == 1) {
          if (HandModuleSummary.this.isPanelShown("hands.results.column.evChipsConv")) {
            convGames = SelnolinApplication.getHandService().getConventionalGames(HandModuleSummary.this.getFilterNode(), playerId, HandModuleSummary.this.isLive());
          }

        }

        // Player id 0, or any id among the user's own pseudonyms, counts as hero data, which hides
        // the vs-hero rows.
        result.setHeroData((playerId == 0) || (SelnolinApplication.getParametersService().getAllMyPseudos().contains(Integer.valueOf(playerId))));

        // Only refresh the labels if no newer reload has been started meanwhile
        if (reloadIndex == HandModuleSummary.this.getReloadIndex()) {
          DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
          symbols.setGroupingSeparator(' ');

          // Colours are reset first because the zero and empty branches paint labels grey, and
          // without the reset grey would stay on after a later non-empty result.
          HandModuleSummary.this.wonLabel.setForeground(ModuleSummary.valuesColor);
          HandModuleSummary.this.bb100Label.setForeground(ModuleSummary.valuesColor);
          HandModuleSummary.this.bb100EvLabel.setForeground(ModuleSummary.valuesColor);
          HandModuleSummary.this.bb100SdLabel.setForeground(ModuleSummary.valuesColor);
          HandModuleSummary.this.bb100WsdLabel.setForeground(ModuleSummary.valuesColor);
          HandModuleSummary.this.rakeLabel.setForeground(ModuleSummary.valuesColor);
          HandModuleSummary.this.totalRakeLabel.setForeground(ModuleSummary.valuesColor);
          HandModuleSummary.this.vsHeroLabel.setForeground(ModuleSummary.valuesColor);
          HandModuleSummary.this.vsHeroEvLabel.setForeground(ModuleSummary.valuesColor);
          HandModuleSummary.this.lineEvLabel.setForeground(ModuleSummary.valuesColor);
          HandModuleSummary.this.evChipsLabel.setForeground(ModuleSummary.valuesColor);
          HandModuleSummary.this.evChipsConvLabel.setForeground(ModuleSummary.valuesColor);

          // The EV vs-hero row also needs its own shown setting, since it is hidden by default,
          // whereas the plain vs-hero row depends only on hero data.
          HandModuleSummary.this.heroPanel.setVisible(!result.isHeroData());
          HandModuleSummary.this.heroEvPanel.setVisible((!result.isHeroData()) && (HandModuleSummary.this.isPanelShown("hands.results.column.bb100vsHeroEv")));

          // With no hands, every value label from getValueLabels gets grey text, an empty border,
          // a dash and no tooltip; the rate and rake rows are then left as they are.
          if (result.getNbHands() == 0) {
            for (JLabel label : HandModuleSummary.this.getValueLabels()) {
              label.setForeground(ColorVariables.greyColor);
              ((JPanel)label.getParent()).setBorder(ModuleSummary.emptyBorder);
              label.setText("-");
              label.setToolTipText(null);
            }
          } else {
            // From here each figure has two forms: BB mode shows the per-100 value with a details
            // tooltip, and money mode shows the raw total with the tooltip cleared.
            HandModuleSummary.this.setWinResult(HandModuleSummary.this.wonLabel, result);

            if (HandModuleSummary.this.isBBMode()) {
              HandModuleSummary.this.bb100Label.setToolTipText(result.getBB100Details());
              HandModuleSummary.this.setTextResult(HandModuleSummary.this.bb100Label, result.getBb100());
            } else {
              HandModuleSummary.this.bb100Label.setToolTipText(null);
              HandModuleSummary.this.setTextMoneyResult(HandModuleSummary.this.bb100Label, result.getNbBB());
            }

            if (HandModuleSummary.this.isBBMode()) {
              HandModuleSummary.this.bb100EvLabel.setToolTipText(result.getBBEV100Details());
              HandModuleSummary.this.setTextResult(HandModuleSummary.this.bb100EvLabel, result.getBb100ev());
            } else {
              HandModuleSummary.this.bb100EvLabel.setToolTipText(null);
              HandModuleSummary.this.setTextMoneyResult(HandModuleSummary.this.bb100EvLabel, result.getNbBBev());
            }

            if (HandModuleSummary.this.isBBMode()) {
              // Line EV has no details tooltip in either mode; if line EV was not loaded, the
              // value the result returns here is whatever HandResult defaults to.
              HandModuleSummary.this.setTextResult(HandModuleSummary.this.lineEvLabel, result.getBb100LineEv());
            } else {
              HandModuleSummary.this.setTextMoneyResult(HandModuleSummary.this.lineEvLabel, result.getNbBBLineEv());
            }

            if (HandModuleSummary.this.isBBMode()) {
              HandModuleSummary.this.bb100SdLabel.setToolTipText(result.getBBSD100Details());
              HandModuleSummary.this.setTextResult(HandModuleSummary.this.bb100SdLabel, result.getBb100sd());
            } else {
              HandModuleSummary.this.bb100SdLabel.setToolTipText(null);
              HandModuleSummary.this.setTextMoneyResult(HandModuleSummary.this.bb100SdLabel, result.getNbBBsd());
            }

            if (HandModuleSummary.this.isBBMode()) {
              HandModuleSummary.this.bb100WsdLabel.setToolTipText(result.getBBWSD100Details());
              HandModuleSummary.this.setTextResult(HandModuleSummary.this.bb100WsdLabel, result.getBb100wsd());
            } else {
              HandModuleSummary.this.bb100WsdLabel.setToolTipText(null);
              HandModuleSummary.this.setTextMoneyResult(HandModuleSummary.this.bb100WsdLabel, result.getNbBBwsd());
            }

            // In BB mode the rake values are shown without a sign or colour border. In money mode
            // they are shown with the currency only when the rake is positive; otherwise both rake
            // labels turn grey with a dash.
            if (HandModuleSummary.this.sessionType == 2) {
              if (HandModuleSummary.this.isBBMode()) {
                HandModuleSummary.this.rakeLabel.setToolTipText(result.getBBRakeDetails());
                HandModuleSummary.this.rakeLabel.setText(SelnolinUtils.getDecimalFloat(result.getBbRake()));
                HandModuleSummary.this.totalRakeLabel.setToolTipText(result.getBBTotalRakeDetails());
                HandModuleSummary.this.totalRakeLabel.setText(SelnolinUtils.getDecimalFloat(result.getBbTotalRake()));
              } else {
                HandModuleSummary.this.rakeLabel.setToolTipText(null);
                // The total-rake tooltip stays a fixed message in money mode, while the per-hand
                // rake tooltip is cleared.
                HandModuleSummary.this.totalRakeLabel.setToolTipText(I18NManager.getMessage("summary.bbTotalRake.money"));

                if (result.getNbBBRake() > 0.0F) {
                  HandModuleSummary.this.rakeLabel.setText(SelnolinUtils.getDecimalFloat(result.getNbBBRake()) + " " + SelnolinApplication.getParametersService().getCurrencyText());
                  HandModuleSummary.this.totalRakeLabel.setText(SelnolinUtils.getDecimalFloat(result.getNbBBTotalRake()) + " " + SelnolinApplication.getParametersService().getCurrencyText());
                } else {
                  HandModuleSummary.this.rakeLabel.setForeground(ColorVariables.greyColor);
                  HandModuleSummary.this.rakeLabel.setText("-");
                  HandModuleSummary.this.totalRakeLabel.setForeground(ColorVariables.greyColor);
                  HandModuleSummary.this.totalRakeLabel.setText("-");
                }

              }

            }

          }

          // The vs-hero rows are filled only when not live, matching createCenter, which adds
          // those panels only outside live mode. With hero data they get a grey dash and an empty
          // border instead of a value.
          if (!HandModuleSummary.this.isLive()) {
            if (!result.isHeroData()) {
              if (HandModuleSummary.this.isBBMode())
                HandModuleSummary.this.setTextResult(HandModuleSummary.this.vsHeroLabel, result.getBb100vsHero());
              else
                HandModuleSummary.this.setTextMoneyResult(HandModuleSummary.this.vsHeroLabel, result.getNbBBvsHero());
            }
            else {
              ((JPanel)HandModuleSummary.this.vsHeroLabel.getParent()).setBorder(ModuleSummary.emptyBorder);
              HandModuleSummary.this.vsHeroLabel.setForeground(ColorVariables.greyColor);
              HandModuleSummary.this.vsHeroLabel.setText("-");
            }

            if (!result.isHeroData()) {
              if (HandModuleSummary.this.isBBMode())
                HandModuleSummary.this.setTextResult(HandModuleSummary.this.vsHeroEvLabel, result.getBb100vsHeroEv());
              else
                HandModuleSummary.this.setTextMoneyResult(HandModuleSummary.this.vsHeroEvLabel, result.getNbBBvsHeroEv());
            }
            else {
              ((JPanel)HandModuleSummary.this.vsHeroEvLabel.getParent()).setBorder(ModuleSummary.emptyBorder);
              HandModuleSummary.this.vsHeroEvLabel.setForeground(ColorVariables.greyColor);
              HandModuleSummary.this.vsHeroEvLabel.setText("-");
            }

          }

        }

        // This block is outside the reload-index check, so even a superseded thread writes the
        // chip EV labels. Example: 3000 EV chips over 4 sessions shows 750, and with 6
        // conventional games the second row shows 500.
        if (HandModuleSummary.this.sessionType == 1) {
          HandModuleSummary.this.evChipsLabel.setToolTipText(result.getEvChipsDetails());

          HandModuleSummary.this.setTextResult(HandModuleSummary.this.evChipsLabel, result.getEvChips() / result.getSessions(), HandModuleSummary.this.getEvChipsDecimals());

          HandModuleSummary.this.setTextResult(HandModuleSummary.this.evChipsConvLabel, result.getEvChips() / (convGames > 0 ? convGames : result.getSessions()), HandModuleSummary.this.getEvChipsDecimals());
        }

        // The element count, the dataReloaded notice, repaint and revalidate also run whether or
        // not this reload was superseded.
        HandModuleSummary.this.setNbElements(result.getNbHands());
        HandModuleSummary.this.dataReloaded();
        HandModuleSummary.this.repaint();
        HandModuleSummary.this.revalidate();
      }
    }
    .start();
  }

  /**
   * Runs on the reload thread. It records whether line EV is requested: this is false when there
   * is no module or the row is hidden. It then takes the first element of the list the hand
   * service returns, with 20 passed through as given.
   */
  protected HandResult getHandsPokerResult()
  {
    FilterNode node = getFilterNode();
    this.lineEvLoaded = Boolean.valueOf((getModule() != null) && (isPanelShown("hands.results.column.bb100lineEv")));

    HandResult result = (HandResult)SelnolinApplication.getHandService().getResults(node, 20, getPlayerId(), isLive(), this.lineEvLoaded.booleanValue()).get(0);

    return result;
  }

  /**
   * True means big-blind units. The cash-money preference is used for type 2 and the chips
   * preference for every other type, each in its live or non-live variant; the preference being
   * false means BB mode.
   */
  public boolean isBBMode() {
    if (isLive()) {
      if (this.sessionType == 2)
        return !SelnolinApplication.getParametersService().isHandCashMoneyLive();
      return !SelnolinApplication.getParametersService().isHandMttChipsLive();
    }if (this.sessionType == 2)
      return !SelnolinApplication.getParametersService().isHandCashMoney();
    return !SelnolinApplication.getParametersService().isHandMttChips();
  }

  public int getSessionType()
  {
    return this.sessionType;
  }

  /**
   * The sign picks the border: positive gets ok, negative gets nok, and zero gets the disabled
   * border with grey text and a dash. The profile variants are used when getModule() is null. Type
   * 1 rounds to whole chips; for example, -1234.6 rounds to -1235 and shows "-" before the
   * shortcut form of 1235. Other types keep the fraction and append the currency text.
   */
  private void setTextMoneyResult(JLabel label, float result) {
    String text = "";
    if (this.sessionType == 1) {
      if (result > 0.0F) {
        if (getModule() != null)
          ((JPanel)label.getParent()).setBorder(okBorder);
        else {
          ((JPanel)label.getParent()).setBorder(okBorderForProfile);
        }
        text = text + "+" + SelnolinUtils.getNumberWithShortcutsMTT(Math.round(result));
      }
      else if (result < 0.0F) {
        if (getModule() != null)
          ((JPanel)label.getParent()).setBorder(nokBorder);
        else {
          ((JPanel)label.getParent()).setBorder(nokBorderForProfile);
        }
        text = text + "-" + SelnolinUtils.getNumberWithShortcutsMTT(Math.abs(Math.round(result)));
      } else {
        if (getModule() != null)
          ((JPanel)label.getParent()).setBorder(disabledBorder);
        else {
          ((JPanel)label.getParent()).setBorder(disabledBorderForProfile);
        }
        label.setForeground(greyColor);
        text = text + "-";
      }
    } else if (result > 0.0F) {
      if (getModule() != null)
        ((JPanel)label.getParent()).setBorder(okBorder);
      else {
        ((JPanel)label.getParent()).setBorder(okBorderForProfile);
      }
      text = text + "+" + SelnolinUtils.getNumberWithShortcuts(result) + " " + SelnolinApplication.getParametersService().getCurrencyText();
    } else if (result < 0.0F) {
      if (getModule() != null)
        ((JPanel)label.getParent()).setBorder(nokBorder);
      else {
        ((JPanel)label.getParent()).setBorder(nokBorderForProfile);
      }
      text = text + "-" + SelnolinUtils.getNumberWithShortcuts(Math.abs(result)) + " " + SelnolinApplication.getParametersService().getCurrencyText();
    } else {
      if (getModule() != null)
        ((JPanel)label.getParent()).setBorder(disabledBorder);
      else {
        ((JPanel)label.getParent()).setBorder(disabledBorderForProfile);
      }
      label.setForeground(greyColor);
      text = text + "-";
    }

    label.setText(text);
  }

  /**
   * Number of decimals for the chip EV rows, read from the parameters on each call, with 0 when
   * the property is absent.
   */
  private int getEvChipsDecimals() {
    return SelnolinApplication.getParametersService().getPropertyInt("display.decimals.evChips", 0);
  }

  /**
   * Per-100 figures are always rounded to whole numbers through this overload.
   */
  private void setTextResult(JLabel label, float result)
  {
    setTextResult(label, result, 0);
  }

  /**
   * Rounds before testing the sign, so a value that rounds to 0, such as 0.4, shows a grey dash.
   * With 2 decimals, 12.346 becomes round(1234.6) / 100, which is 12.35 within float precision.
   */
  private void setTextResult(JLabel label, float result, int nbDecimals) {
    if (nbDecimals > 0) {
      float factor = (float)Math.pow(10.0D, nbDecimals);
      result = Math.round(result * factor) / factor;
    }
    else {
      result = Math.round(result);
    }

    String text = "";
    // For type 1 the shortcut formatter receives the decimal count only when it is above 0;
    // otherwise it gets the rounded whole number.
    if (this.sessionType == 1) {
      if (result > 0.0F) {
        if (getModule() != null)
          ((JPanel)label.getParent()).setBorder(okBorder);
        else {
          ((JPanel)label.getParent()).setBorder(okBorderForProfile);
        }
        text = text + "+" + (nbDecimals > 0 ? SelnolinUtils.getNumberWithShortcutsMTT(result, nbDecimals) : SelnolinUtils.getNumberWithShortcutsMTT(Math.round(result)));
      }
      else if (result < 0.0F) {
        if (getModule() != null)
          ((JPanel)label.getParent()).setBorder(nokBorder);
        else {
          ((JPanel)label.getParent()).setBorder(nokBorderForProfile);
        }
        text = text + "-" + (nbDecimals > 0 ? SelnolinUtils.getNumberWithShortcutsMTT(Math.abs(result), nbDecimals) : SelnolinUtils.getNumberWithShortcutsMTT(Math.abs(Math.round(result))));
      } else {
        if (getModule() != null)
          ((JPanel)label.getParent()).setBorder(disabledBorder);
        else {
          ((JPanel)label.getParent()).setBorder(disabledBorderForProfile);
        }
        label.setForeground(greyColor);
        text = text + "-";
      }
    } else if (result > 0.0F) {
      if (getModule() != null)
        ((JPanel)label.getParent()).setBorder(okBorder);
      else {
        ((JPanel)label.getParent()).setBorder(okBorderForProfile);
      }
      text = text + "+" + SelnolinUtils.getDecimalFloat(result, 1);
    } else if (result < 0.0F) {
      if (getModule() != null)
        ((JPanel)label.getParent()).setBorder(nokBorder);
      else {
        ((JPanel)label.getParent()).setBorder(nokBorderForProfile);
      }
      text = text + "-" + SelnolinUtils.getDecimalFloat(Math.abs(result), 1);
    } else {
      if (getModule() != null)
        ((JPanel)label.getParent()).setBorder(disabledBorder);
      else {
        ((JPanel)label.getParent()).setBorder(disabledBorderForProfile);
      }
      label.setForeground(greyColor);
      text = text + "-";
    }

    label.setText(text);
  }

  /**
   * The sign is not printed. A positive win rate gets the ok border. Zero or a negative value with
   * at least one hand gets the nok border and the absolute value. Only zero hands gives a grey
   * dash, and reloadData calls this only when hands exist.
   */
  private void setWinResult(JLabel label, HandResult pokerResult) {
    String text = "";
    float result = pokerResult.getWin();

    if (result > 0.0F) {
      if (getModule() != null)
        ((JPanel)label.getParent()).setBorder(okBorder);
      else {
        ((JPanel)label.getParent()).setBorder(okBorderForProfile);
      }
      text = text + SelnolinUtils.getDecimalFloat(result, 1) + " %";
    }
    else if (pokerResult.getNbHands() > 0) {
      if (getModule() != null)
        ((JPanel)label.getParent()).setBorder(nokBorder);
      else {
        ((JPanel)label.getParent()).setBorder(nokBorderForProfile);
      }
      text = text + SelnolinUtils.getDecimalFloat(Math.abs(result), 1) + " %";
    } else {
      if (getModule() != null)
        ((JPanel)label.getParent()).setBorder(disabledBorder);
      else {
        ((JPanel)label.getParent()).setBorder(disabledBorderForProfile);
      }
      label.setForeground(greyColor);
      text = text + "-";
    }

    label.setText(text);
  }

  /**
   * Reinitialises one of the two result tables, chosen by whether the module's int is 1. Any
   * exception there, including a null module, is swallowed, so the reload check below still runs.
   */
  @Override
  public void updateConcentrationState()
  {
    super.updateConcentrationState();

    try {
      if (getModule().getModuleInt() == 1)
        HandResultPanel.getMttHandResultPanel().initDataTable();
      else
        HandResultPanel.getCashgameHandResultPanel().initDataTable();
    }
    catch (Exception ignored)
    {
    }

    // Reloads only when a query has already run without line EV and that row is now shown. A null
    // flag, meaning no query yet, or a query that already included line EV, causes no reload.
    if ((this.lineEvLoaded != null) && (!this.lineEvLoaded.booleanValue()) && (isPanelShown("hands.results.column.bb100lineEv")))
      reloadData();
  }
}
