/*
 * A Swing panel that shows one HUD statistic in up to three outlined labels: a name label on the
 * west, the value in the centre and an extra label on the east. Each call to update stores new
 * block and statistic configurations, picks a branch by the configured statistic kind, fills in
 * the label texts and colours, and then rescales every label font. Several data accessors here
 * return fixed defaults (a null player, a null summary, 0 hands, a bounty of -1, no notes), so
 * subclasses supply the real values by overriding them. Value colours come from comparing a number
 * with configured levels 1 to 3 and picking one of four colours. Before the children are painted,
 * paintChildren sets each label's outline to match the enclosing HudLabel.
 */
package com.selnolin.gui.statistic;

import com.selnolin.gui.component.common.OutlineLabel;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.gui.hud.common.HudLabel;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.ResultsVariables;
import com.selnolin.x3.server.hud.common.DataBlocConfiguration;
import com.selnolin.x3.server.hud.common.DataConfiguration;
import com.selnolin.x3.server.hud.common.HudVariables;
import com.selnolin.x3.server.statistic.common.StatisticConfiguration;
import com.selnolin.x3.server.statistic.common.StatisticPercentage;
import com.selnolin.x3.server.statistic.common.StatisticSummary;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;
import com.selnolin.x3.server.utils.common.X3Color;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The implemented interfaces give unqualified access to the Statistic enum and to names this class
 * does not declare itself, such as greyColor, evColor and HUDFont.
 */
public class HudDataBox extends JPanel implements StatisticVariables, HudVariables, ResultsVariables {

    /**
     * A single field serves both getStatValue/setStatValue and getPercentage/setPercentage, so the
     * two pairs always read and write the same value.
     */
    protected StatisticPercentage percentage = null;

    /**
     * Wraps nameLabel so that the name sits in this panel's WEST slot; the wrapper is made
     * non-opaque in the constructor.
     */
    protected final JPanel namePanel = new JPanel(new BorderLayout(0, 0));
    /**
     * Ignores null and unchanged text, so nameLabel.setText(null) keeps whatever text the label
     * already shows.
     */
    protected final OutlineLabel nameLabel = new OutlineLabel() {
        public void setText( String text )
        {
            if (text != null && !text.equals(getText()) ) {
                super.setText(text);
            }
        }
    };

    /**
     * Has no null guard, unlike nameLabel, so callers must always pass non-null text or equals
     * throws; the "empty" statistic passes a single space for that reason.
     */
    protected final OutlineLabel valueLabel = new OutlineLabel() {
        public void setText(String text) {
            if ( !text.equals(getText())) {
                super.setText(text);
            }
        }
    };
    /**
     * update never writes to this label; only its alignment and font are set here, so its text
     * comes from callers outside this class.
     */
    protected final OutlineLabel extraLabel = new OutlineLabel() {
        public void setText(String text) {
            if ( !text.equals(getText())) {
                super.setText(text);
            }
        }
    };

    /* Data bloc configuration */
    protected DataBlocConfiguration dataBlocConfiguration;

    /* Current displayed statistic */
    protected StatisticConfiguration statisticConfiguration;

    /**
     * Starts false, meaning the box counts as relevant; this class only stores the flag and reads
     * it through the accessors at the end.
     */
    protected boolean notRelevant = false;

    /**
     * HudDataBox ...
     *
     * @param dataBlocConfiguration DataBloc associated with the current configuraiont
     * @param statisticConfiguration Corresponds to the current configuration
     */
    public HudDataBox(DataBlocConfiguration dataBlocConfiguration, StatisticConfiguration statisticConfiguration) {

        // Zero gaps in the BorderLayout let the three labels sit directly against each other.
        super( new BorderLayout(0, 0) );

        this.dataBlocConfiguration = dataBlocConfiguration;
        // Nothing else in the constructor reads the statistic configuration; update later replaces
        // it.
        setStatisticConfiguration(statisticConfiguration);

        // A transparent panel lets the HUD background show behind the labels.
        setOpaque(false);

        valueLabel.setHorizontalAlignment( SwingConstants.LEFT);
        valueLabel.setVerticalAlignment(SwingConstants.CENTER);
        // Opacity matters at paint time: paintChildren gives opaque labels a black outline and no
        // readable-on colour, while transparent ones take the ancestor background.
        valueLabel.setOpaque(false);
        add( valueLabel, BorderLayout.CENTER );

        nameLabel.setHorizontalAlignment( SwingConstants.LEFT);
        nameLabel.setVerticalAlignment(SwingConstants.CENTER);
        namePanel.setOpaque(false);
        namePanel.add( nameLabel, BorderLayout.CENTER );
        add( namePanel, BorderLayout.WEST );

        extraLabel.setHorizontalAlignment( SwingConstants.LEFT);
        extraLabel.setVerticalAlignment(SwingConstants.CENTER);
        add( extraLabel, BorderLayout.EAST );
    }

    /**
     * update ...
     *
     * @param dataBlocConfiguration
     * @param config  StatisticConfiguration
     * @param percentage  Percentage
     */
    public void update(DataBlocConfiguration  dataBlocConfiguration, StatisticConfiguration config, StatisticPercentage percentage) {
        // Both configurations are stored first because every branch and helper below reads them
        // through the getters, and getStatistic comes from the configuration that was just set.
        setStatisticConfiguration(config);
        setDataBlocConfiguration(dataBlocConfiguration);
        // nameLabel starts hidden on every update, and only the branches that need it show it
        // again, so a name left over from a previous statistic disappears.
        nameLabel.setVisible(false);
        valueLabel.setVisible(true);

        if ( getStatistic() == Statistic.empty ) {
            valueLabel.setText(" ");

        } else if ( getStatistic() == Statistic.pseudo ) {
            valueLabel.setOpaque(false);

            // The base getPlayerNotes returns "", so the evColor highlight only appears when a
            // subclass supplies notes; the three pseudo variants below repeat this colouring.
            boolean noted = getPlayerNotes().length() > 0;
            if( noted ) {
                valueLabel.setForeground(evColor);
            } else {
                valueLabel.setForeground(config.getForegroundColor());
            }
            // With true the full pseudo is shown, or the placeholder text when the player's hand
            // count is negative.
            valueLabel.setText(getPseudo(true));

        } else if ( getStatistic() == Statistic.pseudo_short ) {
            valueLabel.setOpaque(false);

            boolean noted = getPlayerNotes().length() > 0;
            if( noted ) {
                valueLabel.setForeground(evColor);
            } else {
                valueLabel.setForeground(config.getForegroundColor());
            }
            // With false the pseudo is cut to its first 3 characters, so "abcdef" shows "abc".
            valueLabel.setText(getPseudo(false));

        } else if ( getStatistic() == Statistic.pseudo_short4 ) {
            valueLabel.setOpaque(false);

            boolean noted = getPlayerNotes().length() > 0;
            if( noted ) {
                valueLabel.setForeground(evColor);
            } else {
                valueLabel.setForeground(config.getForegroundColor());
            }
            // The int overload cuts to 4 characters; the next branch uses 5.
            valueLabel.setText(getPseudo(4));

        } else if ( getStatistic() == Statistic.pseudo_short5 ) {
            valueLabel.setOpaque(false);

            boolean noted = getPlayerNotes().length() > 0;
            if( noted ) {
                valueLabel.setForeground(evColor);
            } else {
                valueLabel.setForeground(config.getForegroundColor());
            }
            valueLabel.setText(getPseudo(5));

        } else if ( getStatistic() == Statistic.text ) {
            // A text statistic shows the configured name itself as the value, in the configured
            // foreground colour.
            valueLabel.setText( config.getName() );
            valueLabel.setForeground(config.getForegroundColor());

        } else if ( getStatistic() == Statistic.separator) {
            valueLabel.setText( dataBlocConfiguration.getSeparator() );

        } else if ( getStatistic() == Statistic.nbhands) {
            // A negative hand count marks a placeholder player, which gets a localized label in
            // parentheses instead of a number.
            if (getPlayer().getNbHandsPlayed() < 0){
                valueLabel.setText( "(" + I18NManager.getMessage("hud.hud_layout.fake_player.nbhands") + ")" );
            } else {
                String str = "";
                int nbHands = getNbHands(getStatisticConfiguration());
                // Counts of 1000 and above are shown in thousands: 2500 becomes (2.5k), and a
                // result formatted as 3.0k is shortened to (3k) by the replace.
                if ( nbHands >= 1000 ) {
                    str = SelnolinUtils.get1Float(nbHands / 1000f) + "k";
                    str = str.replace(".0k", "k");
                    str = "(" + str + ")";
                } else {
                    str = "(" + nbHands + ")";
                }

                // Colours the text by the hand count itself, with grey below the configured
                // minimum.
                updateValueColoredInfo(str, nbHands);
            }

        } else if (getStatistic() == Statistic.nbbb) {
            // The roles are swapped here: the centre valueLabel holds the statistic name and
            // follows isShowStatName, while the west nameLabel holds the number, so the number
            // appears to the left of the name.
            valueLabel.setVisible(config.isShowStatName());

            valueLabel.setText(config.getName() );
            nameLabel.setVisible(true);
            nameLabel.setForeground(getNbBBColor());
            // With inheritance on, the name takes the same colour as the number; otherwise it uses
            // the configured foreground.
            valueLabel.setForeground(getStatisticConfiguration().isInheritTextColor()
                                             ? getNbBBColor()
                                             : getStatisticConfiguration().getForegroundColor());

            // -1 means no value is available, and then both labels are blanked; the base getNbBB
            // returns 0, which is shown as "0".
            if (getNbBB() != -1){
                nameLabel.setText("" +getNbBB());
            } else{
                valueLabel.setText("");
                nameLabel.setText("");
            }
        } else if (getStatistic() == Statistic.M) {
            nameLabel.setVisible(config.isShowStatName());
            nameLabel.setText(config.getName());
            // Float concatenation shows a decimal, so the base value 0f is displayed as "0.0".
            valueLabel.setText("" + getZoneInM());
            valueLabel.setForeground(getMColor());
            nameLabel.setForeground(getStatisticConfiguration().isInheritTextColor()
                                    ? getMColor()
                                    : getStatisticConfiguration().getForegroundColor());
        } else if (getStatistic() == Statistic.M_eff) {
            nameLabel.setVisible(config.isShowStatName());
            nameLabel.setText(config.getName());
            valueLabel.setText("" + getZoneInMEffectif());
            valueLabel.setForeground(getMEffectifColor());
            nameLabel.setForeground(getStatisticConfiguration().isInheritTextColor()
                                    ? getMEffectifColor()
                                    : getStatisticConfiguration().getForegroundColor());
        } else if (getStatistic() == Statistic.bounty_power) {
            // A negative bounty power means it is unavailable and blanks both texts. The base
            // returns -1, so nothing shows unless a subclass overrides it, although the name
            // label's visibility still follows the configuration.
            float bountyPower = getBountyPower();
            nameLabel.setVisible(config.isShowStatName());
            nameLabel.setText(bountyPower < 0f ? "" : config.getName());
            valueLabel.setText(bountyPower < 0f ? "" : SelnolinUtils.getDecimal1Float(bountyPower));
            valueLabel.setForeground(config.getForegroundColor());
            nameLabel.setForeground(config.getForegroundColor());

        } else if ( getStatistic() == Statistic.bb_100 ) {
            String text = config.getName();
            // Without a summary the helper gets 0 with 0 hands, which is coloured grey whenever
            // the configured minimum is above 0; the four bb/100 variants that follow use the same
            // fallback.
            if ( getStatisticsSummary() != null ) {
                updateValueBB100(text, getStatisticsSummary().getBb100(getStatisticConfiguration()), getStatisticsSummary().getNbHands(getStatisticConfiguration()) );
            } else {
                updateValueBB100(text, 0f, 0);
            }

        } else if ( getStatistic() == Statistic.bb_100_ev ) {
            String text = config.getName();
            if ( getStatisticsSummary() != null ) {
                updateValueBB100(text, getStatisticsSummary().getBb100EV(getStatisticConfiguration()), getStatisticsSummary().getNbHands(getStatisticConfiguration()) );
            } else {
                updateValueBB100(text, 0f, 0);
            }

        } else if ( getStatistic() == Statistic.bb_100_sd ) {
            String text = config.getName();
            if ( getStatisticsSummary() != null ) {
                updateValueBB100(text, getStatisticsSummary().getBb100SD(getStatisticConfiguration()), getStatisticsSummary().getNbHands(getStatisticConfiguration()) );
            } else {
                updateValueBB100(text, 0f, 0);
            }

        } else if ( getStatistic() == Statistic.bb_100_wsd ) {
            String text = config.getName();
            if ( getStatisticsSummary() != null ) {
                updateValueBB100(text, getStatisticsSummary().getBb100WSD(getStatisticConfiguration()), getStatisticsSummary().getNbHands(getStatisticConfiguration()) );
            } else {
                updateValueBB100(text, 0f, 0);
            }

        } else if ( getStatistic() == Statistic.bb_100_vsHero ) {
            String text = config.getName();
            if ( getStatisticsSummary() != null ) {
                updateValueBB100(text, getStatisticsSummary().getBb100Hero(getStatisticConfiguration()), getStatisticsSummary().getNbHands(getStatisticConfiguration()) );
            } else {
                updateValueBB100(text, 0f, 0);
            }

        } else if ( getStatistic() == Statistic.net ) {
            // Net starts at 0 when there is no summary. The label comes from the message key
            // "statistics." plus the enum constant's text, for example statistics.net.
            float net = 0f;
            if ( getStatisticsSummary() != null ) {
                net = getStatisticsSummary().getNetChips(getStatisticConfiguration());
            }

            updateNet( I18NManager.getMessage("statistics." + getStatistic()), net );

        } else if ( getStatistic() == Statistic.net_ev ) {
            float net = 0f;
            if ( getStatisticsSummary() != null ) {
                net = getStatisticsSummary().getNetEv(getStatisticConfiguration());
            }

            updateNet( I18NManager.getMessage("statistics." + getStatistic()), net );

        } else if ( getStatistic() == Statistic.net_sd ) {
            float net = 0f;
            if ( getStatisticsSummary() != null ) {
                net = getStatisticsSummary().getSdChips(getStatisticConfiguration());
            }

            updateNet( I18NManager.getMessage("statistics." + getStatistic()), net );

        } else if ( getStatistic() == Statistic.net_wsd ) {
            float net = 0f;
            if ( getStatisticsSummary() != null ) {
                net = getStatisticsSummary().getWsdChips(getStatisticConfiguration());
            }

            updateNet( I18NManager.getMessage("statistics." + getStatistic()), net );

        } else if ( getStatistic() == Statistic.net_vshero ) {
            float net = 0f;
            if ( getStatisticsSummary() != null ) {
                net = getStatisticsSummary().getHeroChips(getStatisticConfiguration());
            }

            updateNet( I18NManager.getMessage("statistics." + getStatistic()), net );

        } else if ( getStatistic() == Statistic.net_session ) {
            // The session result is read straight from the player rather than from the summary, so
            // this branch needs a non-null player.
            float net = getPlayer().getNetChipsSession();

            updateNet( I18NManager.getMessage("statistics." + getStatistic()), net );

        } else if ( getStatistic() == Statistic.ev_chips ) {
            float net = 0f;
            // The game-count check avoids dividing by zero. The result is the average per game,
            // rounded: 1500 chips over 4 games gives 375.
            if ( getStatisticsSummary() != null && getStatisticsSummary().getNbGames(getStatisticConfiguration()) > 0 ) {
                net = Math.round(getStatisticsSummary().getEvChips(getStatisticConfiguration()) / getStatisticsSummary().getNbGames(getStatisticConfiguration()) );
            }

            updateNetNoCurrency( I18NManager.getMessage("statistics." + getStatistic()), net );
        }

        // Fonts are refreshed after every update; the base getRatio is 1, so the configured size
        // is used unchanged.
        updateFontSize(getRatio());
    }

    public OutlineLabel getValueLabel() {
        return valueLabel;
    }

    /**
     * Colors the value depending on the number of hands:
     * grey below the minimum number of hands, otherwise the color of the
     * level reached in the statistic configuration.
     */
    private void updateValueColoredInfo(String text, int nbHands) {
        // Hand counts never show a stat name, so the name label stays hidden whatever the
        // configuration says.
        nameLabel.setVisible(false);

        Color valueColor = Color.WHITE;

        // The minimum-hands check wins first. After that the levels are tested from 3 down to 1
        // with strict greater-than: with levels 100, 500 and 1000, 750 hands gives color3, exactly
        // 500 gives color2, and 100 or fewer gives color1.
        if ( getStatisticConfiguration().getMinimumHands() > nbHands ) {
            valueColor = greyColor;

        } else if ( nbHands > getStatisticConfiguration().getLevel(3) ) {
            valueColor = getStatisticConfiguration().getColor4();

        } else if ( nbHands > getStatisticConfiguration().getLevel(2) ) {
            valueColor = getStatisticConfiguration().getColor3();

        } else if ( nbHands > getStatisticConfiguration().getLevel(1) ) {
            valueColor = getStatisticConfiguration().getColor2();

        } else {
            valueColor = getStatisticConfiguration().getColor1();
        }

        valueLabel.setText(text);
        valueLabel.setForeground(valueColor);
    }

    private void updateValueBB100(String text, float result, int nbHands) {
        nameLabel.setVisible(getStatisticConfiguration().isShowStatName());

        Color valueColor = Color.WHITE;

        // Rounding comes first, so the colour thresholds and the displayed text both use the
        // rounded value: 4.6 is treated as 5 and 4.4 as 4.
        result = Math.round(result);

        // Grey depends on the number of hands behind the figure, not on the bb/100 value itself;
        // otherwise the rounded result picks the level colour as in updateValueColoredInfo.
        if ( getStatisticConfiguration().getMinimumHands() > nbHands ) {
            valueColor = greyColor;

        } else if ( result > getStatisticConfiguration().getLevel(3) ) {
            valueColor = getStatisticConfiguration().getColor4();

        } else if ( result > getStatisticConfiguration().getLevel(2) ) {
            valueColor = getStatisticConfiguration().getColor3();

        } else if ( result > getStatisticConfiguration().getLevel(1) ) {
            valueColor = getStatisticConfiguration().getColor2();

        } else {
            valueColor = getStatisticConfiguration().getColor1();
        }

        String str = "";

        // Magnitudes of 1000 or more switch to thousands with one decimal, so -1234 becomes about
        // -1.2k; all smaller values, whether positive, negative or zero, go through the same
        // one-decimal formatter.
        if ( result >= 1000 ) {
            str = SelnolinUtils.get1Float(result / 1000f) + "k";
            str = str.replace(".0k", "k");
        } else if ( result <= -1000 ) {
            str = SelnolinUtils.get1Float(result / 1000f) + "k";
            str = str.replace(".0k", "k");
        } else if ( result > 0 ) {
            str = SelnolinUtils.getDecimalFloat(result, 1);
        } else if ( result < 0 ) {
            str = SelnolinUtils.getDecimalFloat(result, 1);
        } else {
            str = SelnolinUtils.getDecimalFloat(result, 1);
        }

        // The colon is added here, so callers pass only the bare statistic name.
        nameLabel.setText(text + ":");
        // With inheritance on, the name label takes the value's level colour; otherwise it uses
        // the fixed configured foreground.
        Color textColor = getStatisticConfiguration().isInheritTextColor()
                          ? valueColor
                          : getStatisticConfiguration().getForegroundColor();

        nameLabel.setForeground(textColor);

        valueLabel.setText(str);
        valueLabel.setForeground(valueColor);

    }

    private void updateNet(String text, float net) {
        // Unlike the bb/100 helper there is no minimum-hands grey: net amounts are coloured only
        // by the level thresholds.
        nameLabel.setVisible(getStatisticConfiguration().isShowStatName());

        String str = SelnolinUtils.getDecimalFloat(net);

        // Values of 1000 or more in either direction are shown in thousands, and a trailing .0k is
        // shortened to k, as in the hand-count display.
        if ( net >= 1000 || net <= -1000 ) {
            str = SelnolinUtils.get1Float(net / 1000f) + "k";
            str = str.replace(".0k", "k");
        }

        // The currency symbol comes from the message key "currency.logo." plus the reference
        // currency's id and is appended after any k suffix.
        str += I18NManager.getMessage("currency.logo." + getCurrency().getId());

        Color valueColor = Color.WHITE;

        if ( net > getStatisticConfiguration().getLevel(3) ) {
            valueColor = getStatisticConfiguration().getColor4();

        } else if ( net > getStatisticConfiguration().getLevel(2) ) {
            valueColor = getStatisticConfiguration().getColor3();

        } else if ( net > getStatisticConfiguration().getLevel(1) ) {
            valueColor = getStatisticConfiguration().getColor2();

        } else {
            valueColor = getStatisticConfiguration().getColor1();
        }

        nameLabel.setText(text + ":");
        Color textColor = getStatisticConfiguration().isInheritTextColor()
                                    ? valueColor
                                    : getStatisticConfiguration().getForegroundColor();

        nameLabel.setForeground(textColor);

        valueLabel.setText(str);
        valueLabel.setForeground(valueColor);
    }

    /**
     * Works like updateNet but formats with zero decimals and adds no currency symbol; the
     * ev_chips branch uses it for a per-game chip average.
     */
    private void updateNetNoCurrency(String text, float net) {
        nameLabel.setVisible(getStatisticConfiguration().isShowStatName());

        String str = SelnolinUtils.getDecimalFloat(net, 0);

        if ( net >= 1000 || net <= -1000 ) {
            str = SelnolinUtils.get1Float(net / 1000f) + "k";
            str = str.replace(".0k", "k");
        }

        Color valueColor = Color.WHITE;

        if ( net > getStatisticConfiguration().getLevel(3) ) {
            valueColor = getStatisticConfiguration().getColor4();

        } else if ( net > getStatisticConfiguration().getLevel(2) ) {
            valueColor = getStatisticConfiguration().getColor3();

        } else if ( net > getStatisticConfiguration().getLevel(1) ) {
            valueColor = getStatisticConfiguration().getColor2();

        } else {
            valueColor = getStatisticConfiguration().getColor1();
        }

        nameLabel.setText(text + ":");
        Color textColor = getStatisticConfiguration().isInheritTextColor()
                                    ? valueColor
                                    : getStatisticConfiguration().getForegroundColor();
        nameLabel.setForeground(textColor);

        valueLabel.setText(str);
        valueLabel.setForeground(valueColor);
    }

    /**
     * Subclass hooks: the base box is not the hero and counts as global, and getPseudo reads
     * isHero to choose the hero label in replayer mode.
     */
    protected boolean isHero() {
        return false;
    }

    protected boolean isGlobal() {
        return true;
    }

    public int getNbHandsPlayed() {
        return 0;
    }

    /**
     * Routes through valueLabel's override, so null text throws there and unchanged text is
     * ignored.
     */
    public void setText(String text) {
        valueLabel.setText( text );
    }

    public void setIcon(Icon icon) {
        valueLabel.setIcon( icon );
    }

    public String getText() {
        return valueLabel.getText();
    }

    public String getHeader() {
        return "";
    }

    public String getValue() {
        return getText();
    }

    /**
     * Wraps the label's real foreground in the application's colour type for callers that need an
     * X3Color.
     */
    public X3Color getValueColor() {
        return new X3Color( valueLabel.getRealForeground() );
    }

    public StatisticPercentage getStatValue() {
        return percentage;
    }

    public void setStatValue( StatisticPercentage percentage ) {
        this.percentage = percentage;
    }

    /**
     * Requires a statistic configuration to be set; update and the constructor both set one before
     * this is read.
     */
    public StatisticVariables.Statistic getStatistic() {
        return getStatisticConfiguration().getStatistic();
    }

    /**
     * The code returned is simply the configured statistic name.
     */
    public String getCode() {
        return getStatisticConfiguration().getName();
    }

    public StatisticPercentage getPercentage() {
        return percentage;
    }

    public void setPercentage(StatisticPercentage percentage) {
        this.percentage = percentage;
    }

    /**
     * updateFontSize ...
     *
     * @param ratio Scale factor applied to the configured font size
     */
    public void updateFontSize(float ratio) {
        // The configured size is scaled by the ratio and never drops below 5 points: size 8 at
        // ratio 0.5 gives 4, which is raised to 5.
        float newFontSize = dataBlocConfiguration.getFontSize() * ratio;

        if ( newFontSize <= 5f ) {
            newFontSize = 5f;
        }

        Font labelFont = HUDFont.deriveFont(newFontSize);

        // Bold or plain comes from the data block configuration, and all three labels get the same
        // font.
        if ( isTextBold() ) {
            labelFont = labelFont.deriveFont(Font.BOLD);
        } else {
            labelFont = labelFont.deriveFont(Font.PLAIN);
        }

        nameLabel.setFont(labelFont);
        valueLabel.setFont(labelFont);
        extraLabel.setFont(labelFont);
    }

    public boolean isTextBold() {
        return getDataBlocConfiguration().isTextBold();
    }

    /**
     * JPanel's own constructor can call setFont before this class's field initializers run, so
     * valueLabel may still be null at that point and the check skips the labels. Any exception
     * from the label calls is swallowed.
     */
    public void setFont( Font font ) {
        super.setFont(font);
        if (valueLabel != null) {
            try {
                valueLabel.setFont(font);
                extraLabel.setFont(font);
            } catch ( Exception ignore ) {
            }
        }
    }

    /**
     * An empty hook with no effect in the base class.
     */
    public void checkStatsNamesVisibility() {
    }

    /**
     * Returns no notes here, so the pseudo branches never use evColor unless a subclass overrides
     * this.
     */
    public String getPlayerNotes() {
        return "";
    }

    public int getNbHands(StatisticConfiguration stat) {
        return 0;
    }

    /**
     * The base returns null, so the pseudo, nbhands and net_session branches need a subclass that
     * supplies a player.
     */
    public PokerPlayer getPlayer() {
        return null;
    }

    public Color getCategoryColor(int category) {
        return null;
    }

    public int getNbBB() {
        return 0;
    }

    public Color getNbBBColor() {
        return null;
    }

    public float getZoneInM() {
        return 0f;
    }

    public float getZoneInMEffectif() {
        return 0f;
    }

    /**
     * -1 here means "unavailable", which makes update blank the bounty power labels.
     */
    public float getBountyPower() {
        return -1f;
    }

    public Color getMEffectifColor() {
        return null;
    }

    public Color getMColor() {
        return null;
    }

    public float getRatio() {
        return 1f;
    }

    /**
     * The currency is the application-wide reference currency from the parameters service, not a
     * per-player value.
     */
    public PokerVariables.Currency getCurrency() {
        return SelnolinApplication.getParametersService().getReferenceCurrency();
    }

    /**
     * With a null summary, every bb/100 and net statistic falls back to 0.
     */
    public StatisticSummary getStatisticsSummary() {
        return null;
    }


    protected DataConfiguration getDataConfiguration() {
        return null;
    }

    protected Color getOutlineColor() {
        // Uses the background of the nearest enclosing HudLabel, or black when this box has no
        // such ancestor.
        HudLabel label = (HudLabel) SwingUtilities.getAncestorOfClass(HudLabel.class, this);

        return label == null ? Color.BLACK : label.getLabelBackground();
    }

    protected void paintChildren(Graphics g) {
        Color background = getOutlineColor();
        // Black counts as no readable-on colour at all, so labels drawn on a black background get
        // null.
        Color readableOn = Color.BLACK.equals(background) ? null : background;

        OutlineLabel[] outlineLabels = {
                nameLabel,
                valueLabel,
                extraLabel
        };

        for ( OutlineLabel label : outlineLabels ) {
            // Opaque labels always get a black outline, while transparent ones are outlined in the
            // background colour behind them.
            Color outline = label.isOpaque() ? Color.BLACK : background;

            // The outline is reassigned only when it differs, so repeated paints leave unchanged
            // labels alone.
            if ( !(outline.equals(label.getOutlineColor()) ) ) {
                label.setOutlineColor(outline);
            }

            label.setReadableOn( label.isOpaque() ? null : readableOn );
        }

        // Outlines are updated before the children paint, so a change in the ancestor's background
        // shows up on the same paint.
        super.paintChildren(g);
    }

    public DataBlocConfiguration getDataBlocConfiguration() {
        return dataBlocConfiguration;
    }


    /**
     * update calls this on every refresh, and updateFontSize and isTextBold read the new value
     * through the field and getter.
     */
    public void setDataBlocConfiguration(DataBlocConfiguration dataBlocConfiguration) {
        this.dataBlocConfiguration = dataBlocConfiguration;
    }

    public StatisticConfiguration getStatisticConfiguration() {
        return statisticConfiguration;
    }

    public void setStatisticConfiguration(StatisticConfiguration statistic) {
        this.statisticConfiguration = statistic;
    }

    public boolean isNotRelevant() {
        return notRelevant;
    }

    /**
     * Always the inverse of isNotRelevant, since both read the same flag.
     */
    public boolean isRelevant() {
        return !notRelevant;
    }

    public void setNotRelevant(boolean notRelevant) {
        this.notRelevant = notRelevant;
    }


 ////////////////////////////////////////////////////////////////////////////////////////////////////////////
 //
 // Interne
 //
 ////////////////////////////////////////////////////////////////////////////////////////////////////////////


    /**
     * Get the pseudo, either full or shortened to 3 characters.
     * @param full true to show full name, false to shorten name.
     */
    private String getPseudo(boolean full) {

        // Both branches pick the same name, either the placeholder message for a negative hand
        // count or getPseudo(); only the short form is cut to 3 characters.
        if ( full ) {
            String strPseudo = getPlayer().getNbHandsPlayed() < 0
                               ? I18NManager.getMessage("hud.hud_layout.fake_player.pseudo")
                               : getPseudo();

            return strPseudo;

        } else {

            String strPseudo = getPlayer().getNbHandsPlayed() < 0
                               ? I18NManager.getMessage("hud.hud_layout.fake_player.pseudo")
                               : getPseudo();

            if ( strPseudo.length() > 3 ) {
                strPseudo = strPseudo.substring(0, 3);
            }

            return strPseudo;
        }
    }

    /**
     * Get the pseudo with the length defined by the caller.
     * @param nbCharacters Number of character to display
     */
    private String getPseudo(int nbCharacters) {
        // Names longer than nbCharacters are cut, and shorter ones are returned whole; 0 gives "",
        // and a negative count makes substring throw, so the count must be non-negative.
        String strPseudo = getPlayer().getNbHandsPlayed() < 0
                           ? I18NManager.getMessage("hud.hud_layout.fake_player.pseudo")
                           : getPseudo();
        // limit pseudo to nbCharacters characters

        if ( strPseudo.length() > nbCharacters ) {
            strPseudo = strPseudo.substring(0, nbCharacters);
        }

        return strPseudo;
    }

    public String getPseudo() {
        // Real names are hidden only in replayer mode with pseudos turned off; then the hero gets
        // a fixed label and everyone else gets the localized villain label followed by the seat
        // number, for example seat 3 appends "3".
        if ( isReplayer() ) {
            if ( SelnolinApplication.getParametersService().isReplayerShowPseudos() ) {
                return getPlayer().getPseudo();
            } else {
                if ( isHero() ) {
                    return I18NManager.getMessage("huds.default.hero");
                } else {
                    return I18NManager.getMessage("hands.columns.vilain_name") + getSeat();
                }
            }
        } else {
            return getPlayer().getPseudo();
        }
    }

    /**
     * Subclass hooks: the base box is never in replayer mode and reports seat 0, so getPseudo
     * returns the player's own pseudo.
     */
    protected boolean isReplayer() {
        return false;
    }

    protected int getSeat() {
        return 0;
    }
}
