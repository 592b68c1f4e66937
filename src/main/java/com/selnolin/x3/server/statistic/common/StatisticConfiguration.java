package com.selnolin.x3.server.statistic.common;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.common.poker.TableContent;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.hand.common.HandZones;
import com.selnolin.x3.server.hud.common.HudVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Holds how one statistic is filtered and colored. The levels list always has five entries; only
 * indexes 1 to 3 are compared by getStatLevel, and every constructor and update writes 100 at
 * index 4.
 */
public class StatisticConfiguration extends TableContent implements StatisticVariables, HudVariables {
    
    //============================== Attributes ==============================
    /**
     * Statistic
     */
    private StatisticVariables.Statistic statistic;
    
    /**
     * Excluded positions
     */
    private List<PokerVariables.Position> excludedPositions;
    
    /**
     * Excluded VS positions
     */
    private List<PokerVariables.Position> excludedVsPositions = new ArrayList<>();

    /**
     * Excluded final results (empty = keep all).
     */
    private List<Integer> excludedResults = new ArrayList<>();

    /**
     * Stack minimum
     */
    private Float stackMin = null;
    
    /**
     * Stack maximum
     */
    private Float stackMax = null;
    
    /**
     * Minimum hands
     */
    private int minimumHands = 0;
    
    /**
     * Levels
     */
    private final List<Integer> levels = new ArrayList<>();

    /**
     * (HUD) Statistic's action Type
     */
    private StatisticActionType actionType;

    /**
     * Data type
     */
    private String dataType;

    /**
     * (HUD) Statistic's street context
     */
    private StreetContext streetContext = StreetContext.CONTEXT_GLOBAL;
    
    /**
     * Label
     */
    private String name = "";
    
    /**
     * Show the stat name ?
     */
    private boolean showStatName;
    
    /**
     * Foreground color
     */
    @JsonIgnore
    private Color foregroundColor = Color.WHITE;
    
    /**
     * Inherit foreground color ?
     */
    private boolean inheritTextColor = true;
    
    /**
     * Color #1
     */
    @JsonIgnore
    private Color color1 = Color.BLUE;
    
    /**
     * Color #2
     */
    @JsonIgnore
    private Color color2 = Color.WHITE;
    
    /**
     * Color #3
     */
    @JsonIgnore
    private Color color3 = Color.YELLOW;
    
    /**
     * Color #4
     */
    @JsonIgnore
    private Color color4 = Color.RED;
    
    /**
     * Only cash game
     */
    private boolean onlyCashgame = false;
    
    /**
     * Only MTT
     */
    private boolean onlyMtt = false;
    
    /**
     * If true, stat is not in percentage
     */
    private boolean notPercentage = false;
    
    /**
     * (HUD) Affichage de la valeur numérique ?
     */
    private boolean showValue = true;
    
    /**
     * (HUD) Affichage de la valeur réalisée en nombres ?
     */
    private boolean showRealised = false;
    
    /**
     * (HUD) Affichage de la valeur possible en nombres ?
     */
    private boolean showPossible = false;
    
    //============================== Constructors ==============================
    
    /**
     * Instantiate a new configuration.  
     * 
     * @param conf Configuration to copy
     */
    public StatisticConfiguration(StatisticConfiguration conf)
    {
        
        //Basic
        setStatistic(conf.getStatistic());
        
        //Levels
        levels.add(0);
        // Only the three inner thresholds are copied; the outer entries are reset to 0 and 100, so
        // a source whose index 0 was -100 does not keep it.
        levels.add(conf.getLevel(1));
        levels.add(conf.getLevel(2));
        levels.add(conf.getLevel(3));
        levels.add(100);
        
        //Listes d'exclusions.
        excludedPositions = new ArrayList<>();
        // Filter lists are copied into new lists so edits on the copy do not reach the source; the
        // source lists must be non-null.
        excludedPositions.addAll(conf.getExcludedPositions());
        excludedVsPositions.addAll(conf.getExcludedVsPositions());
        excludedResults.addAll(conf.getExcludedResults());
        this.stackMin = conf.stackMin;
        this.stackMax = conf.stackMax;
        this.minimumHands = conf.getMinimumHands();
        this.name = conf.getName();
        this.showStatName = conf.isShowStatName();
        
        //Couleurs
        this.foregroundColor = new Color(conf.getForegroundColor().getRed(), conf.getForegroundColor().getGreen(), conf.getForegroundColor().getBlue());
        
        this.inheritTextColor = conf.isInheritTextColor();
        // Each color is rebuilt from red, green and blue only, so any alpha in the source,
        // including the foreground above, becomes fully opaque.
        this.color1 = new Color(conf.getColor1().getRed(), conf.getColor1().getGreen(), conf.getColor1().getBlue());
        this.color2 = new Color(conf.getColor2().getRed(), conf.getColor2().getGreen(), conf.getColor2().getBlue());
        this.color3 = new Color(conf.getColor3().getRed(), conf.getColor3().getGreen(), conf.getColor3().getBlue());
        this.color4 = new Color(conf.getColor4().getRed(), conf.getColor4().getGreen(), conf.getColor4().getBlue());
    }
    
    /**
     * Instantiate a new configuration.  
     */
    public StatisticConfiguration(StatisticVariables.Statistic statistic)
    {
        
        //Basic
        setStatistic(statistic);
        
        //Listes d'exclusions.
        this.excludedPositions = new ArrayList<>();
        
        //Pas de plage de stack
        setStackRange(null, null);
        
        //Paliers (scindés en 4)
        levels.add(0);
        // Default thresholds split 0 to 100 into four equal bands: a value of 60 is not below 50
        // but is below 75, so it gets level 3.
        levels.add(25);
        levels.add(50);
        levels.add(75);
        levels.add(100);
        
    }
    
    /**
     * Instantiate a new configuration.  
     */
    public StatisticConfiguration(StatisticVariables.Statistic statistic, int nbPlayersMin, int nbPlayersMax, boolean updateLevels)
    {
        
        //Basic
        setStatistic(statistic);
        
        //Paliers (scindés en 4)
        levels.add(0);
        levels.add(25);
        levels.add(50);
        levels.add(75);
        levels.add(100);
        
        //Listes d'exclusions.
        this.excludedPositions = new ArrayList<>();
        
        //Pas de plage de stack
        setStackRange(null, null);
        
        // notPercentage is set by setStatistic above, so that call must stay before this branch.
        if(this.notPercentage) {
            
            // These four statistics keep the 0/25/50/75/100 levels and the field default colors,
            // and only read the stat-name setting.
            if(getStatistic() != Statistic.nbbb && getStatistic() != Statistic.M && getStatistic() != Statistic.M_eff && getStatistic() != Statistic.bounty_power) {
                //Default levels and colors depending on the kind of statistic
                if (getStatistic().isBb100()) {
                    setShowStatName(SelnolinApplication.getParametersService().getPropertyBoolean("stat_show_name_" + getStatistic().getId(), true));
                    // Index 0 is overwritten to -100 for signed values; getStatLevel never reads
                    // it, and index 4 stays 100.
                    setLevel(0, -100);
                    setLevel(1, 0);
                    setLevel(2, 30);
                    setLevel(3, 50);
                    setColor1(negativeColor);
                    setColor2(positiveColor);
                    setColor3(positiveColor);
                    setColor4(positiveColor);
                } else {
                    // Levels 1 and 2 are both 0, so level 2 is never returned: a value below 0
                    // gives 1, and 0 up to 49 gives 3.
                    if(getStatistic().isCashgameOnly() || getStatistic().isMttOnly()) {
                        setShowStatName(SelnolinApplication.getParametersService().getPropertyBoolean("stat_show_name_" + getStatistic().getId(), true));
                        setMinimumHands(0);
                        setLevel(0, -100);
                        setLevel(1, 0);
                        setLevel(2, 0);
                        setLevel(3, 50);
                        setColor1(negativeColor);
                        setColor2(greyColor);
                        setColor3(positiveColor);
                        setColor4(positiveColor);
                    } else {
                        setShowStatName(SelnolinApplication.getParametersService().getPropertyBoolean("stat_show_name_" + getStatistic().getId(), true));
                        setLevel(0, 0);
                        setLevel(1, 8);
                        setLevel(2, 16);
                        setLevel(3, 24);
                        setColor1(SelnolinApplication.getStatisticService().getStatisticDefaultColor(statistic, 1));
                        setColor2(SelnolinApplication.getStatisticService().getStatisticDefaultColor(statistic, 2));
                        setColor3(SelnolinApplication.getStatisticService().getStatisticDefaultColor(statistic, 3));
                        setColor4(SelnolinApplication.getStatisticService().getStatisticDefaultColor(statistic, 4));
                    }
                }
            } else {
                setShowStatName(SelnolinApplication.getParametersService().getPropertyBoolean("stat_show_name_" + getStatistic().getId(), true));
            }

            // Applies to every non-percentage statistic and replaces any minimum set in the
            // branches above.
            minimumHands = 100;
        } else {
            
            //Updates the statistic levels with the new config
            if (updateLevels) {
                // Only percentage statistics reach this call; the colors below are set whether or
                // not it runs.
                SelnolinApplication.getStatisticService().updateStatisticLevels(this, nbPlayersMin, nbPlayersMax);
            }
            
            //Default colors
            setColor1(SelnolinApplication.getStatisticService().getStatisticDefaultColor(statistic, 1));
            setColor2(SelnolinApplication.getStatisticService().getStatisticDefaultColor(statistic, 2));
            setColor3(SelnolinApplication.getStatisticService().getStatisticDefaultColor(statistic, 3));
            setColor4(SelnolinApplication.getStatisticService().getStatisticDefaultColor(statistic, 4));
            
            //Minimum number of hands to show
            minimumHands = SelnolinApplication.getParametersService().getPropertyInt("levels.minimum_hands", 20);
            
            setShowStatName(SelnolinApplication.getParametersService().getPropertyBoolean("helper.showStatName." + this.dataType, true));
        }
    }
    
    //============================== Methodes ==============================
    
    /**
     * Update the Statistic Configuration with the given values
     *
     * @param fromProfile Profile containing configuration
     * @param isNew True for a new configuration
     */
    public void update(StatisticConfiguration fromProfile, boolean isNew)
    {
        
        //Basic
        setStatistic(fromProfile.getStatistic());
        
        //Paliers (scindés en 4)
        this.levels.clear();
        // Levels are rebuilt before copying so the list holds exactly five entries; index 4 always
        // ends at 100 because the loop copies only 0 to 3.
        this.levels.add(0);
        this.levels.add(25);
        this.levels.add(50);
        this.levels.add(75);
        this.levels.add(100);
        
        //Levels
        for (int i = 0; i < 4; i++)
        {
            SelnolinUtils.error("level" + i + "=" + fromProfile.getLevel(i));
            setLevel(i, fromProfile.getLevel(i));
        }
        
        //Couleurs
        setColor1(fromProfile.getColor1());
        setColor2(fromProfile.getColor2());
        setColor3(fromProfile.getColor3());
        setColor4(fromProfile.getColor4());
        
        //Listes d'exclusions.
        
        //Positions
        this.excludedPositions = new ArrayList<>();
        // Filter lists are replaced with fresh copies, so later edits to the profile's lists do
        // not affect this configuration; null lists in the profile throw.
        for (PokerVariables.Position position : fromProfile.getExcludedPositions())
        {
            this.excludedPositions.add(position);
        }
        this.excludedVsPositions = new ArrayList<>(fromProfile.getExcludedVsPositions());
        this.excludedResults = new ArrayList<>(fromProfile.getExcludedResults());

        //Stack
        setStackRange(fromProfile.getStackMin(), fromProfile.getStackMax());
        
        this.minimumHands = fromProfile.getMinimumHands();
        
        // The stat-name flag is read from settings only for a new configuration; otherwise the
        // current value is kept and the profile's is ignored.
        if (isNew) {
            this.showStatName = SelnolinApplication.getParametersService().getPropertyBoolean("helper.showStatName." + this.dataType, true);
        }
        // Stores the profile's getName result, which falls back to the statistic's default text,
        // so a blank profile name becomes that text here.
        setName(fromProfile.getName());
    }
    
    /**
     * Update the Statistic Configuration with the given values
     *
     * @param statistic Statistic
     * @param nbPlayersMin Minimum number of players in the table
     * @param nbPlayersMax Maximum number of players in the table
     * @param updateLevels True on update levels
     * @param isNew True for a new configuration
     */
    public void update(Statistic statistic, int nbPlayersMin, int nbPlayersMax, boolean updateLevels, boolean isNew)
    {
        SelnolinUtils.error("update normal");
        //Basic
        setStatistic(statistic);
        
        //Paliers (scindés en 4)
        this.levels.clear();
        this.levels.add(0);
        this.levels.add(25);
        this.levels.add(50);
        this.levels.add(75);
        this.levels.add(100);
        
        //Listes d'exclusions.
        //Positions
        this.excludedPositions = new ArrayList<>();
        // Unlike the profile-based update, every filter is cleared here.
        this.excludedVsPositions = new ArrayList<>();
        this.excludedResults = new ArrayList<>();

        //Pas de plage de stack
        setStackRange(null, null);
        
        if(this.notPercentage) {
            // Bands are centred on zero: below -10, -10 to -1, 0 to 9, and 10 or more, each with
            // its own shade of negative or positive.
            if (statistic.isBb100()) {
                setLevel(0, -100);
                setLevel(1, -10);
                setLevel(2, 0);
                setLevel(3, 10);
                setColor1(negativeColor);
                setColor2(negativeColor.brighter().brighter());
                setColor3(positiveColor.brighter().brighter());
                setColor4(positiveColor);
            } else {
                setLevel(0, 0);
                setLevel(1, 8);
                setLevel(2, 16);
                setLevel(3, 24);
                
                setColor1(SelnolinApplication.getStatisticService().getStatisticDefaultColor(statistic, 1));
                setColor2(SelnolinApplication.getStatisticService().getStatisticDefaultColor(statistic, 2));
                setColor3(SelnolinApplication.getStatisticService().getStatisticDefaultColor(statistic, 3));
                setColor4(SelnolinApplication.getStatisticService().getStatisticDefaultColor(statistic, 4));
            }
            
            // Replaces the default minimum for every non-percentage statistic.
            minimumHands = 100;
        } else {
            
            //Updates the statistic levels with the new config
            if (updateLevels) {
                SelnolinApplication.getStatisticService().updateStatisticLevels(this, nbPlayersMin, nbPlayersMax);
            }
            
            //Default colors
            setColor1(SelnolinApplication.getStatisticService().getStatisticDefaultColor(statistic, 1));
            setColor2(SelnolinApplication.getStatisticService().getStatisticDefaultColor(statistic, 2));
            setColor3(SelnolinApplication.getStatisticService().getStatisticDefaultColor(statistic, 3));
            setColor4(SelnolinApplication.getStatisticService().getStatisticDefaultColor(statistic, 4));
            
            //Minimum number of hands to show
            minimumHands = SelnolinApplication.getParametersService().getPropertyInt("levels.minimum_hands", 20);
        }
        
        SelnolinUtils.error("StatisticConfigurationPanel, isNew=" + isNew);
        
        //Name
        if (isNew && "hud".equals(this.getDataType())) {
            // Only the "hud" data type reloads the stat-name setting, and only for a new
            // configuration.
            this.showStatName = SelnolinApplication.getParametersService().getPropertyBoolean("helper.showStatName." + this.dataType, true);
        }

        // Always replaces any custom name with the translated statistic name, keyed by the
        // statistic's string form.
        setName(I18NManager.getMessage("statistics." + statistic));
        
    }
    
    /**
     * @return the statistic
     */
    public Statistic getStatistic()
    {
        return statistic;
    }
    
    @Override
    public int getId()
    {
        // Throws when no statistic is set; every constructor sets one first.
        return this.statistic.getId();
    }
    
    /**
     * @param statistic the statistic to set
     * @return this
     */
    public StatisticConfiguration setStatistic(Statistic statistic)
    {
        // Derived fields are refreshed from the statistic on every call, overwriting values set
        // through setActionType, setStreetContext or setOnlyMtt; a null statistic throws.
        this.statistic = statistic;
        this.actionType = statistic.getStatisticActionType();
        this.streetContext = statistic.getStreetContext();
        this.onlyCashgame = statistic.isCashgameOnly();
        this.onlyMtt = statistic.isMttOnly();
        
        // Only INFOS and AGRESSION_FACTOR values are raw numbers; the constructors and updates
        // read this flag to pick their default levels.
        this.notPercentage = statistic.getStatisticType() == StatisticType.INFOS || statistic.getStatisticType() == StatisticType.AGRESSION_FACTOR;
        
        return this;
    }
    
    @Override
    public String getText()
    {
        return I18NManager.getMessage("statistics." + this.getId());
    }
    
    @Override
    public boolean equals(Object o)
    {
        if ((this != null) && (o != null) && (o instanceof StatisticConfiguration))
        {
            StatisticConfiguration stat2 = (StatisticConfiguration) o;
            
            //On vérifie qu'il s'agisse de la même stat
            if ((stat2.getId() == this.getId())
                //...avec la même liste de positions exclues
                && (Objects.equals(stat2.getExcludedPositions(), this.getExcludedPositions()))
                //...et avec les mêmes stacks min et max
                && (Objects.equals(stat2.getStackMin(), this.getStackMin())) && (Objects.equals(stat2.getStackMax(), this.getStackMax()))
                //...et avec le même nom
                && (stat2.getName() == this.getName()))
            {
                return true;
            }
            return false;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Get excluded positions
     *
     * @return Excluded positions
     */
    public List<PokerVariables.Position> getExcludedPositions()
    {
        return this.excludedPositions;
    }
    
    /**
     * Keep only the given position, all the others are excluded
     *
     * @param position Position to keep
     */
    public void setPosition(PokerVariables.Position position)
    {
        // Clears the current list in place, so a list passed to setExcludedPositions is changed
        // too; afterwards every position but the given one is excluded, and null excludes them
        // all.
        this.excludedPositions.clear();
        for (PokerVariables.Position pos : PokerVariables.Position.getPositions())
        {
            if (pos != position)
            {
                this.excludedPositions.add(pos);
            }
        }
    }
    
    /**
     * Set excluded positions
     *
     * @param excludedPositions Excluded positions
     */
    public void setExcludedPositions(List<PokerVariables.Position> excludedPositions)
    {
        this.excludedPositions = excludedPositions;
    }

    /**
     * Excluded opponent positions for VS-based statistics.
     *
     * @return excluded opponent positions
     */
    public List<PokerVariables.Position> getExcludedVsPositions()
    {
        return this.excludedVsPositions;
    }

    /**
     * Set excluded opponent positions for VS-based statistics.
     *
     * @param excludedVsPositions excluded opponent positions
     */
    public void setExcludedVsPositions(List<PokerVariables.Position> excludedVsPositions)
    {
        this.excludedVsPositions = excludedVsPositions;
    }

    /**
     * @return true if a VS-position filter is active
     */
    public boolean hasVsPositionRestriction()
    {
        // A non-empty list counts as a filter only for statistics that StatisticUtils treats as
        // VS-position ones.
        return !this.excludedVsPositions.isEmpty()
                && this.statistic != null
                && StatisticUtils.isVsPositionStatistic(this.statistic);
    }

    public List<Integer> getExcludedResults()
    {
        return this.excludedResults;
    }

    public void setExcludedResults(List<Integer> excludedResults)
    {
        this.excludedResults = excludedResults;
    }

    public boolean hasResultRestriction()
    {
        return !this.excludedResults.isEmpty();
    }

    public String getResultsKey()
    {
        // Builds a comma-separated list of the results still included, skipping empty results:
        // with ids 1, 2 and 3 and 2 excluded the key is "1,3".
        String key = "";
        for (StatisticVariables.HandFinalResult result : StatisticVariables.HandFinalResult.values())
        {
            if (result.isEmpty())
            {
                continue;
            }
            if (!this.excludedResults.contains(result.getId()))
            {
                key += (key.isEmpty() ? "" : ",") + result.getId();
            }
        }
        return key;
    }

    /**
     * Zone id N starts at bound N - 2 and ends at bound N - 1, which is what setZoneMin and
     * setZoneMax write.
     */
    private static final int[] ZONE_BOUNDS = HandZones.DEFAULT_BOUNDS;

    public Float getStackMin()
    {
        return this.stackMin;
    }

    public Float getStackMax()
    {
        return this.stackMax;
    }

    public void setStackRange(Float min, Float max)
    {
        // Zero or negative values mean no bound and are stored as null, so 0f and null behave the
        // same.
        this.stackMin = (min == null || min <= 0f) ? null : min;
        this.stackMax = (max == null || max <= 0f) ? null : max;
    }

    public boolean hasStackRange()
    {
        return this.stackMin != null || this.stackMax != null;
    }

    public StatisticVariables.Zone getZoneMin()
    {
        if (this.stackMin == null)
        {
            return StatisticVariables.Zone.ZONE_3;
        }
        // Counts the bounds at or below the minimum, starting from zone 1; with ascending bounds a
        // minimum equal to ZONE_BOUNDS[k] gives zone k + 2, matching setZoneMin.
        int zone = 1;
        for (int bound : ZONE_BOUNDS)
        {
            if (bound <= this.stackMin)
            {
                zone++;
            }
        }
        return StatisticVariables.Zone.get(zone);
    }

    public void setZoneMin(StatisticVariables.Zone zone)
    {
        // Null or an id of 1 or less clears the minimum; otherwise id N stores ZONE_BOUNDS[N - 2],
        // so id 2 stores the first bound, and an id past the array throws.
        this.stackMin = (zone == null || zone.getId() <= 1) ? null : (float) ZONE_BOUNDS[zone.getId() - 2];
    }

    public StatisticVariables.Zone getZoneMax()
    {
        if (this.stackMax == null)
        {
            return StatisticVariables.Zone.ZONE_150_PLUS;
        }
        // Strict comparison: a maximum equal to ZONE_BOUNDS[k] counts only the bounds below it and
        // gives zone k + 1, matching setZoneMax.
        int zone = 1;
        for (int bound : ZONE_BOUNDS)
        {
            if (bound < this.stackMax)
            {
                zone++;
            }
        }
        return StatisticVariables.Zone.get(zone);
    }

    public void setZoneMax(StatisticVariables.Zone zone)
    {
        // Null or ZONE_150_PLUS and above removes the maximum; otherwise id N stores ZONE_BOUNDS[N
        // - 1].
        this.stackMax = (zone == null || zone.getId() >= StatisticVariables.Zone.ZONE_150_PLUS.getId()) ? null : (float) ZONE_BOUNDS[zone.getId() - 1];
    }
    
    /**
     * @return the label
     */
    public String getName()
    {
        // A null or empty stored name falls back to the statistic's default text.
        return (this.name != null && !this.name.isEmpty()) ? this.name : this.getStatistic().getDefaultText();
    }
    
    /**
     * @param name the label to set
     * @return this
     */
    public StatisticConfiguration setName(String name)
    {
        this.name = name;
        return this;
    }
    
    /**
     * @return the showStatName
     */
    public boolean isShowStatName()
    {
        return showStatName;
    }
    
    /**
     * @param showStatName the showStatName to set
     */
    public void setShowStatName(boolean showStatName)
    {
        this.showStatName = showStatName;
    }
    
    /**
     * @return the minimum number of hands
     */
    public int getMinimumHands()
    {
        return minimumHands;
    }
    
    /**
     * @param minimumPercent the minimum number of hands to set
     */
    public void setMinimumHands(int minimumPercent)
    {
        this.minimumHands = minimumPercent;
    }
    
    /**
     * @return the actionType
     */
    public StatisticActionType getActionType()
    {
        return actionType;
    }
    
    /**
     * @param actionType the actionType to set
     */
    public void setActionType(StatisticActionType actionType)
    {
        this.actionType = actionType;
    }
    
    /**
     * @return the streetContext
     */
    public StreetContext getStreetContext()
    {
        return streetContext;
    }
    
    /**
     * @param context the streetContext to set
     */
    public void setStreetContext(StreetContext context)
    {
        this.streetContext = context;
    }
    
    /**
     * Get the foregroundColor
     *
     * @return the foregroundColor
     */
    public Color getForegroundColor()
    {
        return foregroundColor;
    }
    
    /**
     * Set the foregroundColor
     *
     * @param foregroundColor the color to set
     */
    public void setForegroundColor(Color foregroundColor)
    {
        this.foregroundColor = foregroundColor;
    }
    
    /**
     * @return the inheritTextColor
     */
    public boolean isInheritTextColor()
    {
        return inheritTextColor;
    }
    
    /**
     * @param inheritTextColor the inheritTextColor to set
     */
    public void setInheritTextColor(boolean inheritTextColor)
    {
        this.inheritTextColor = inheritTextColor;
    }
    
    /**
     * @return the color1
     */
    public Color getColor1()
    {
        return color1;
    }
    
    /**
     * @param color1 the color1 to set
     */
    public void setColor1(Color color1)
    {
        this.color1 = color1;
    }
    
    /**
     * @return the color2
     */
    public Color getColor2()
    {
        return color2;
    }
    
    /**
     * @param color2 the color2 to set
     */
    public void setColor2(Color color2)
    {
        this.color2 = color2;
    }
    
    /**
     * @return the color3
     */
    public Color getColor3()
    {
        return color3;
    }
    
    /**
     * @param color3 the color3 to set
     */
    public void setColor3(Color color3)
    {
        this.color3 = color3;
    }

    /**
     * @return the color4
     */
    public Color getColor4()
    {
        return color4;
    }
    
    /**
     * @param color4 the color4 to set
     */
    public void setColor4(Color color4)
    {
        this.color4 = color4;
    }
    
    /**
     * Get the levels
     *
     * @return the levels
     */
    public List<Integer> getLevels()
    {
        // Returns the live list, so callers can change the thresholds directly.
        return levels;
    }
    
    /**
     * Retourne un entier mesurant le niveau entre 0 et 4 où 0 n'est pas atteint.
     *
     * @param percentage Pourcentage
     * @return Niveau de 0 à 4 où 0 n'est pas atteint
     */
    public int getStatLevel(StatisticPercentage percentage)
    {
        // Returns 0 for no data or too few samples; otherwise 1 to 4, where level k + 1 starts at
        // threshold k. With thresholds 25, 50 and 75 a value of 50 gives 3.
        if (percentage != null)
        {
            if (this.statistic.getStatisticType() == StatisticType.AGRESSION_FACTOR) {
                // For aggression factor the sample size is the sum of both counters, not the
                // possible count alone.
                if ((percentage.getNbPossibleTimes() + percentage.getNbTimes()) >= this.getMinimumHands()) {
                    
                    // Value is ten times nbTimes over the difference of the counters, in integer
                    // division: 6 times out of 9 gives 60 / 3 = 20.
                    int value;
                    
                    // Equal counters would divide by zero, so the level comes from the first
                    // threshold set to 990, or 4 if none is.
                    if (percentage.getNbPossibleTimes() == percentage.getNbTimes()) {
                        if (this.getLevel(1) == 990) {
                            return 1;
                        } else if (this.getLevel(2) == 990) {
                            return 2;
                        } else if (this.getLevel(3) == 990) {
                            return 3;
                        } else {
                            return 4;
                        }
                    } else {
                        //Calcul du % spécial agression factor. Les valeurs calculées sont systématiquement
                        //multipliées par 10 pour éviter les valeurs à virgules.
                        value = (percentage.getNbTimes() * 10) / (percentage.getNbPossibleTimes() - percentage.getNbTimes());
                    }
                    
                    //Niveau 1 si la valeur est inférieure au premier palier
                    if (value < this.getLevel(1)) {
                        return 1;
                    } else if (value < this.getLevel(2)) {
                        return 2;
                    } else if (value < this.getLevel(3)) {
                        return 3;
                    } else {
                        //Nous sommes supérieur ou égal au niveau 4
                        return 4;
                    }
                } else {
                    return 0;
                }
            } else {
                //Nombre de mains suffisantes pour avoir un affichage ?
                if (percentage.getNbPossibleTimes() >= this.getMinimumHands()) {
                    // Percentage statistics count only the possible times toward the minimum.
                    int value = percentage.getValue();
                    
                    //Niveau 1 si la valeur est inférieure au premier palier
                    if (value < this.getLevel(1)) {
                        return 1;
                    } else if (value < this.getLevel(2)) {
                        return 2;
                    } else if (value < this.getLevel(3)) {
                        return 3;
                    } else {
                        //Nous sommes supérieur ou égal au niveau 4
                        return 4;
                    }
                } else {
                    return 0;
                }
            }
        }
        else
        {
            return 0;
        }
    }
    
    /**
     * Get the level
     *
     * @return Level
     */
    public int getLevel(int level)
    {
        return this.levels.get(level);
    }
    
    /**
     * Set the level
     *
     * @param level Level to set
     * @param value Value to set
     */
    public void setLevel(int level, int value)
    {
        // Uses List.set, so the index must be 0 to 4; if indexes 1 to 3 do not ascend, a middle
        // band in getStatLevel becomes empty.
        this.levels.set(level, value);
    }
    
    /**
     * Rempli les valeurs des niveaux
     *
     * @param summary summary
     */
    public void updateLevelsWithSummary(StatisticSummary summary)
    {
        // Only percentages with more than 10 possible times change anything; otherwise the levels
        // and the minimum are left as they are.
        StatisticPercentage stat = summary.getPercentage(this);
        
        //Eviter de traiter l'affichage lorsque la stat est 'vide'
        if (stat.getNbPossibleTimes() > 10)
        {
            //Marge autour de la valeur actuelle
            int value = stat.getValue();
            
            // Margin shrinks toward both ends: value 30 gives 30 / 5 + 1 = 7, so levels 23, 30,
            // 37; value 80 gives 20 - 16 + 1 = 5, so 75, 80, 85.
            int diff = value / 5;
            if (diff > 10)
            {
                diff = 20 - diff;
            }
            diff++;
            // Exactly 0 and 100 get fixed levels instead: 0 gives 3, 6, 9 and 100 gives 91, 94,
            // 97.
            if (value == 0)
            {
                value = 6;
                diff = 3;
            }
            if (value == 100)
            {
                value = 94;
                diff = 3;
            }
            setLevel(1, value - (diff));
            setLevel(2, value);
            setLevel(3, value + (diff));
            
            //Nombre de mains minimum pour ce nouveau comptage
            setMinimumHands(20);
        }
    }
    
    /**
     * @return the dataType
     */
    public String getDataType()
    {
        return dataType;
    }
    
    /**
     * @param dataType the dataType to set
     */
    public void setDataType(String dataType)
    {
        this.dataType = dataType;
    }
    
    /**
     * @return the onlyCashgame
     */
    public boolean isOnlyCashgame()
    {
        return onlyCashgame;
    }
    
    /**
     * @return the onlyMtt
     */
    public boolean isOnlyMtt()
    {
        return onlyMtt;
    }
    
    /**
     * @param onlyMtt the onlyMtt to set
     */
    public void setOnlyMtt(boolean onlyMtt)
    {
        this.onlyMtt = onlyMtt;
    }
    
    /**
     * Reset the filters (positions + VS positions + results + stacks)
     */
    public void resetFilters()
    {
        // Clears the lists in place, so lists handed in through the setters are emptied as well.
        this.excludedPositions.clear();
        this.excludedVsPositions.clear();
        this.excludedResults.clear();
        setStackRange(null, null);
    }
    
    /**
     * Positions à ne pas calculer dans propertie
     *
     * @return Valeur formaté pour propertie
     */
    public String getPositionsExcludes_propertie()
    {
        // Format is each position followed by "_", as in "3_5_"; updatePositionsExcludes parses
        // each part as an integer, so it reads back only when a position prints as its numeric id.
        if (this.excludedPositions.size() == 0)
        {
            return "";
        }
        String text = "";
        for (PokerVariables.Position position : this.excludedPositions)
        {
            text += position + "_";
        }
        return text;
    }
    
    /**
     * Mets les positions exclues depuis propertie
     *
     * @param excludedPositions Positions séparées par un _
     */
    public void updatePositionsExcludes(String excludedPositions)
    {
        this.excludedPositions.clear();
        // Splitting "3_5_" gives "3" and "5" because trailing empty parts are dropped, and the
        // empty check skips the single part of an empty input. A non-numeric part throws and
        // leaves the list partly filled.
        for (String el : excludedPositions.split("_"))
        {
            if (!el.isEmpty())
            {
                this.excludedPositions.add(PokerVariables.Position.get(Integer.parseInt(el)));
            }
        }
    }

    /**
     * Use in the properties
     *
     * @return formatted property
     */
    public String getVsPositionsExcludes_propertie()
    {
        // Same trailing-underscore format as getPositionsExcludes_propertie, read back by
        // updateVsPositionsExcludes.
        String text = "";
        for (PokerVariables.Position position : this.excludedVsPositions)
        {
            text += position + "_";
        }
        return text;
    }

    /**
     * Parse the properties
     *
     * @param excludedPositions _ separated
     */
    public void updateVsPositionsExcludes(String excludedPositions)
    {
        this.excludedVsPositions.clear();
        for (String el : excludedPositions.split("_"))
        {
            if (!el.isEmpty())
            {
                this.excludedVsPositions.add(PokerVariables.Position.get(Integer.parseInt(el)));
            }
        }
    }

    public String getResultsExcludes_propertie()
    {
        String text = "";
        for (Integer result : this.excludedResults)
        {
            text += result + "_";
        }
        return text;
    }

    public void updateResultsExcludes(String excludedResults)
    {
        // Parses the "_"-separated ids written by getResultsExcludes_propertie; a non-numeric part
        // throws after the list has been cleared.
        this.excludedResults.clear();
        for (String el : excludedResults.split("_"))
        {
            if (!el.isEmpty())
            {
                this.excludedResults.add(Integer.valueOf(el));
            }
        }
    }

    /**
     * Is the statistic with filters ?
     *
     * @return True if any filter is active
     */
    public boolean isFiltered()
    {
        // The VS list counts only through hasVsPositionRestriction, so VS exclusions on a
        // statistic that ignores them do not mark the configuration as filtered.
        return this.excludedPositions.size() > 0 || hasStackRange() || hasVsPositionRestriction() || hasResultRestriction();
    }
    
    public boolean isShowValue() {
        return showValue;
    }
    
    public void setShowValue(boolean showValue) {
        this.showValue = showValue;
    }
    
    public boolean isShowRealised() {
        return showRealised;
    }
    
    public void setShowRealised(boolean showRealised) {
        this.showRealised = showRealised;
    }
    
    public boolean isShowPossible() {
        return showPossible;
    }
    
    public void setShowPossible(boolean showPossible) {
        this.showPossible = showPossible;
    }

}
