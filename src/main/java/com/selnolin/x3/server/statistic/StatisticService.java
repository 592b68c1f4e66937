/*
 * Builds sorted lists of Statistic entries for each street category, picks display colours for
 * statistic levels, and passes storage work on summaries, levels, names and filter models to a
 * StatisticRepository that it owns. After construction, init must run before the list methods or
 * initStatisticNames can see any statistics, because the StatisticUtils collections are filled
 * there. The two list builders scan a statistics collection, keep entries whose StatisticType fits
 * the requested category and whose StatisticConfiguration matches the street context and action
 * type, may append one summary statistic, then sort. The colour methods turn a level into a Color,
 * with level 0 reserved for too few hands.
 */
package com.selnolin.x3.server.statistic;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.statistic.common.StatColor;
import com.selnolin.x3.server.statistic.common.StatisticConfiguration;
import com.selnolin.x3.server.statistic.common.StatisticPercentage;
import com.selnolin.x3.server.statistic.common.StatisticSummary;
import com.selnolin.x3.server.statistic.common.StatisticUtils;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * COLOR_NOT_ENOUGH_HAND is used without qualification below, and the only place this class can
 * inherit it from is the StatisticVariables interface it implements.
 */
public class StatisticService implements StatisticVariables {

    /**
     * Package-private and set once in the constructor; every persistence call in this service goes
     * through this one instance.
     */
    StatisticRepository statisticRepository;

    /**
     * The constructor only creates the repository and logs. It does not call init, so the
     * statistic lists stay unbuilt until init is invoked.
     */
    public StatisticService() {

        statisticRepository = new StatisticRepository();

        SelnolinUtils.info(this.getClass().getName() + " created");
    }

    /**
     * The order matters: initStatisticNames reads StatisticUtils.getAllStatistics, so the lists
     * must be built first or the repository table would be filled from uninitialised lists.
     */
    public void init() {

        //listes de statistiques
        StatisticUtils.initStatisticsLists();
        initStatisticNames();

    }

    /**
     * The level comes from the configuration's thresholds for this percentage and selects one of
     * the four configured colours, or the fixed not-enough-hands colour for level 0. The returned
     * StatColor carries the percentage along with the colour.
     */
    public StatColor getStatisticColor(Statistic stat, StatisticConfiguration config, StatisticPercentage percentage, boolean merge) {

        int statLevel=config.getStatLevel(percentage);

        // With merge set, level 2 is shown with colour 3. For example, a level of 2 gives
        // getColor3 when merge is true and getColor2 when it is false. Other levels are not
        // affected by merge.
        if (statLevel==2 && merge) statLevel=3;
     
        if (statLevel==0) //pas assez de mains
        {
        
            return new StatColor(COLOR_NOT_ENOUGH_HAND,percentage);
        }

        // Levels are tested in rising order. Each matching branch returns at once, so at most one
        // colour is built.
        if (statLevel==1)
        {
            return new StatColor(config.getColor1(),percentage);
        }
        if (statLevel==2)
        {
            return new StatColor(config.getColor2(),percentage);
        }
        
        if (statLevel==3)
        {
            return new StatColor(config.getColor3(),percentage);
        }
       
        // Any level that is not 0, 1, 2 or 3 lands here, including negative values or values above
        // 4, and gets colour 4.
        return new StatColor(config.getColor4(),percentage);
    }

    /**
     * Unlike getStatisticColor, the colour here comes from the application parameters, keyed by
     * the statistic's action type and the level. Level 0 returns the shared not-enough-hands
     * colour without reading any parameter.
     */
    public Color getStatisticDefaultColor(Statistic stat,int statLevel) {

        // The action type is read before the level check but is only used for the parameter
        // lookups after it.
        StatisticActionType actionType=stat.getStatisticActionType();

        if (statLevel==0) //pas assez de mains
        {
        
            return COLOR_NOT_ENOUGH_HAND;
        }
        
        // The three channels are fetched with three separate parameter calls using the same key,
        // so each one must hold a value for this action type and level pair.
        int r=SelnolinApplication.getParametersService().getStatColorR(actionType, statLevel);
        int g=SelnolinApplication.getParametersService().getStatColorG(actionType, statLevel);
        int b=SelnolinApplication.getParametersService().getStatColorB(actionType, statLevel);

        // java.awt.Color throws IllegalArgumentException if any of r, g or b lies outside 0 to
        // 255. A bad stored parameter therefore fails here rather than being clamped.
        Color color=new Color(r,g,b);

        return color;
    }

    public void deleteGlobalSummaries()
    {
        statisticRepository.deleteGlobalSummaries();
    }

    /**
     * The hero flag is passed unchanged to the repository, which decides how the summary is stored
     * for that game.
     */
    public void setPlayerStatisticsSummary(StatisticSummary summaryForCompil,PokerGame game,boolean hero)
    {
        statisticRepository.setPlayerStatisticsSummary(summaryForCompil, game, hero);
    }

    /**
     * Returns whatever list of strings the repository produces for this player and game; this
     * method adds no processing.
     */
    public List<String> setPlayerStatistics(StatisticSummary statisticsSummary,PokerGame game,PokerPlayer player)
    {
        return statisticRepository.setPlayerStatistics(statisticsSummary, game, player);
    }

    /**
     * Works with a numeric player id rather than a PokerPlayer, and passes the hero flag on as
     * given.
     */
    public void initPlayerStatisticsGlobal(StatisticSummary statisticsSummary,PokerGame game,int playerId,boolean hero)
    {
        statisticRepository.initPlayerStatisticsGlobal(statisticsSummary, game, playerId, hero);
    }

    /**
     * Each category branch filters StatisticUtils.getAllStatistics, building a fresh
     * StatisticConfiguration per candidate to read its street context and action type. A category
     * that matches no branch yields an empty list. The result is always sorted with
     * StatisticComparator before it is returned.
     */
    public List<Statistic> getStatisticList(GlobalStatisticType globalStatisticType,StreetContext streetContext,StatisticActionType actionType)
    {
        List<Statistic> currentConfigs=new ArrayList<Statistic>();

        if (globalStatisticType==GlobalStatisticType.STAT_PREFLOP)
        {
            for (Statistic statistic:StatisticUtils.getAllStatistics()) {

                StatisticType statisticType=statistic.getStatisticType();

                // Preflop does not compare against the configuration's street context. The
                // requested context alone selects the type: CONTEXT_RAISE keeps PREFLOP_1 and
                // CONTEXT_3BET_PLUS keeps PREFLOP_2. Any other context keeps nothing from the
                // loop.
                if (statisticType==StatisticType.PREFLOP_1 && streetContext==StreetContext.CONTEXT_RAISE) {

                    StatisticConfiguration config=new StatisticConfiguration(statistic);

                    if (config.getActionType()==actionType) {
                        
                        currentConfigs.add(statistic);
                    }
                }
                if (statisticType==StatisticType.PREFLOP_2 && streetContext==StreetContext.CONTEXT_3BET_PLUS) {

                    StatisticConfiguration config=new StatisticConfiguration(statistic);

                    if (config.getActionType()==actionType) {

                        currentConfigs.add(statistic);
                    }
                }
            }

            // TOTAL_WIN is added for SELECTION whatever the street context. For example, preflop
            // with CONTEXT_GLOBAL and SELECTION returns only TOTAL_WIN, because the loop matched
            // nothing.
            if (actionType==StatisticActionType.SELECTION) {

                currentConfigs.add(Statistic.TOTAL_WIN);
            }
        
        } else if (globalStatisticType==GlobalStatisticType.STAT_FLOP)
        {
            for (Statistic statistic:StatisticUtils.getAllStatistics()) {

                StatisticType statisticType=statistic.getStatisticType();

                // Both flop types pass through the same test, so the configuration alone decides
                // whether FLOP_1 or FLOP_2 entries appear for a given context.
                if (statisticType==StatisticType.FLOP_1 || statisticType==StatisticType.FLOP_2)
                {
                    StatisticConfiguration config=new StatisticConfiguration(statistic);

                    if (config.getStreetContext()==streetContext && config.getActionType()==actionType)
                        currentConfigs.add(statistic);
                }
            }

            // As on the other streets, the street's investment statistic is added for SELECTION in
            // any context, not only in the global one.
            if (actionType==StatisticActionType.SELECTION) {

                currentConfigs.add(Statistic.INV_FLOP);
            }

        } 
        
        else if (globalStatisticType==GlobalStatisticType.STAT_TURN)
        {
            for (Statistic statistic:StatisticUtils.getAllStatistics()) {

                StatisticType statisticType=statistic.getStatisticType();

                // The turn branch repeats the flop logic with TURN_1 and TURN_2, and INV_TURN as
                // its extra entry.
                if (statisticType==StatisticType.TURN_1 || statisticType==StatisticType.TURN_2)
                {
                    StatisticConfiguration config=new StatisticConfiguration(statistic);

                    if (config.getStreetContext()==streetContext && config.getActionType()==actionType)
                        currentConfigs.add(statistic);
                }
            }

            if (actionType==StatisticActionType.SELECTION) {

                currentConfigs.add(Statistic.INV_TURN);
            }
        
        } 
        
        else if (globalStatisticType==GlobalStatisticType.STAT_RIVER)
        {
            for (Statistic statistic:StatisticUtils.getAllStatistics()) {

                StatisticType statisticType=statistic.getStatisticType();

                // The river branch repeats the flop logic with RIVER_1 and RIVER_2, and INV_RIVER
                // as its extra entry.
                if (statisticType==StatisticType.RIVER_1 || statisticType==StatisticType.RIVER_2)
                {
                    StatisticConfiguration config=new StatisticConfiguration(statistic);

                    if (config.getStreetContext()==streetContext && config.getActionType()==actionType)
                        currentConfigs.add(statistic);
                }
            }

            if (actionType==StatisticActionType.SELECTION) {

                currentConfigs.add(Statistic.INV_RIVER);
            }
        
        } 
        
        else if (globalStatisticType==GlobalStatisticType.STAT_AGRESSION)
        {
            // The aggression branch appends no extra entry for SELECTION. AGRESSION and
            // AGRESSION_FACTOR are tested separately, but with the same condition.
            for (Statistic statistic:StatisticUtils.getAllStatistics()) {

                StatisticType statisticType=statistic.getStatisticType();

                if (statisticType==StatisticType.AGRESSION)
                {
                    StatisticConfiguration config=new StatisticConfiguration(statistic);

                    if (config.getStreetContext()==streetContext && config.getActionType()==actionType)
                        currentConfigs.add(statistic);
                }
                if (statisticType==StatisticType.AGRESSION_FACTOR)
                {
                    StatisticConfiguration config=new StatisticConfiguration(statistic);

                    if (config.getStreetContext()==streetContext && config.getActionType()==actionType)
                        currentConfigs.add(statistic);
                }
            }
        
        } 
        
        else if (globalStatisticType==GlobalStatisticType.STAT_POSTFLOP)
        {
            for (Statistic statistic:StatisticUtils.getAllStatistics()) {

                StatisticType statisticType=statistic.getStatisticType();

                if (statisticType==StatisticType.POSTFLOP)
                {
                    StatisticConfiguration config=new StatisticConfiguration(statistic);

                    // Here ALL acts as a wildcard. Every POSTFLOP statistic in the context is
                    // kept, whatever action type its configuration holds. In every other branch
                    // the action type must match exactly.
                    if (config.getStreetContext()==streetContext &&
                        (config.getActionType()==actionType || actionType==StatisticActionType.ALL))
                        currentConfigs.add(statistic);
                }
            }

            if (actionType==StatisticActionType.SELECTION) {

                currentConfigs.add(Statistic.INV);
            }
        
        }

        //Tri

        Object[] _stats=currentConfigs.toArray();
        // The Object array from toArray is copied into a Statistic array one element at a time, so
        // that the comparator can be applied to typed elements.
        Statistic[] stats=new Statistic[_stats.length];

        for (int k=0;k<_stats.length;k++)
        {
            stats[k]=(Statistic)_stats[k];
        }

        // The final order depends only on StatisticComparator, so the appended extra entry lands
        // wherever the comparator places it, not necessarily last.
        Arrays.sort(stats,new StatisticComparator());
        
        // Arrays.asList gives a fixed-size list backed by the sorted array. Callers that try to
        // add or remove elements get UnsupportedOperationException.
        return Arrays.asList(stats);
    }

    /**
     * Follows the same filtering as getStatisticList, with two differences. First, basic switches
     * the source from getAllStatistics to getBasicStatistics. Second, the extra entries are added
     * only in one specific street context. HU filtering is applied only in the preflop branch.
     */
    public List<Statistic> getDefaultStatisticList(GlobalStatisticType globalStatisticType,StreetContext streetContext,StatisticActionType actionType,boolean HU,boolean basic)
    {
      
        List<Statistic> currentConfigs=new ArrayList<Statistic>();

        if (globalStatisticType==GlobalStatisticType.STAT_PREFLOP)
        {
           
            // The basic and full preflop loops are identical apart from their source collection. A
            // change to the filter must be made in both.
            if (basic) {

                for (Statistic statistic:StatisticUtils.getBasicStatistics()) {

                    StatisticType statisticType=statistic.getStatisticType();

                    if (statisticType==StatisticType.PREFLOP_1 && streetContext==StreetContext.CONTEXT_RAISE) {

                        StatisticConfiguration config=new StatisticConfiguration(statistic);

                        // With HU false the second condition is always true and nothing is
                        // excluded. With HU true, any statistic listed in getNotHUStatistics is
                        // dropped even when its action type matches.
                        if (config.getActionType()==actionType && (!HU || !StatisticUtils.getNotHUStatistics().contains(statistic))) {

                            currentConfigs.add(statistic);
                        }
                    }
                    if (statisticType==StatisticType.PREFLOP_2 && streetContext==StreetContext.CONTEXT_3BET_PLUS) {

                        StatisticConfiguration config=new StatisticConfiguration(statistic);

                        if (config.getActionType()==actionType && (!HU || !StatisticUtils.getNotHUStatistics().contains(statistic))) {

                            currentConfigs.add(statistic);
                        }
                    }
                }

            } else
            {
                for (Statistic statistic:StatisticUtils.getAllStatistics()) {

                    StatisticType statisticType=statistic.getStatisticType();

                    if (statisticType==StatisticType.PREFLOP_1 && streetContext==StreetContext.CONTEXT_RAISE) {

                        StatisticConfiguration config=new StatisticConfiguration(statistic);

                        if (config.getActionType()==actionType && (!HU || !StatisticUtils.getNotHUStatistics().contains(statistic))) {

                            currentConfigs.add(statistic);
                        }
                    }
                    if (statisticType==StatisticType.PREFLOP_2 && streetContext==StreetContext.CONTEXT_3BET_PLUS) {

                        StatisticConfiguration config=new StatisticConfiguration(statistic);

                        if (config.getActionType()==actionType &&  (!HU || !StatisticUtils.getNotHUStatistics().contains(statistic))) {

                            currentConfigs.add(statistic);
                        }
                    }
                }
            }

            // Unlike getStatisticList, TOTAL_WIN is added only under CONTEXT_RAISE. A SELECTION
            // request under CONTEXT_3BET_PLUS gets no TOTAL_WIN.
            if (streetContext==StreetContext.CONTEXT_RAISE && actionType==StatisticActionType.SELECTION) {

                currentConfigs.add(Statistic.TOTAL_WIN);
            }
        
        } else if (globalStatisticType==GlobalStatisticType.STAT_FLOP)
        {
      
            // The HU flag has no effect on the flop or any later branch; only the basic flag
            // changes the source collection.
            if (basic) {

                for (Statistic statistic:StatisticUtils.getBasicStatistics()) {

                    StatisticType statisticType=statistic.getStatisticType();

                    if (statisticType==StatisticType.FLOP_1 || statisticType==StatisticType.FLOP_2)
                    {
                        StatisticConfiguration config=new StatisticConfiguration(statistic);

                        if (config.getStreetContext()==streetContext && config.getActionType()==actionType)
                            currentConfigs.add(statistic);
                    }
                }

            } else
            {
                for (Statistic statistic:StatisticUtils.getAllStatistics()) {

                    StatisticType statisticType=statistic.getStatisticType();

                    if (statisticType==StatisticType.FLOP_1 || statisticType==StatisticType.FLOP_2)
                    {
                        StatisticConfiguration config=new StatisticConfiguration(statistic);

                        if (config.getStreetContext()==streetContext && config.getActionType()==actionType)
                        {
                            currentConfigs.add(statistic);
                        }
                    }
                }
            }

            // INV_FLOP is added only for the global context with SELECTION, whereas
            // getStatisticList adds it for SELECTION in every context.
            if (streetContext==StreetContext.CONTEXT_GLOBAL && actionType==StatisticActionType.SELECTION) {

                currentConfigs.add(Statistic.INV_FLOP);
            }
        
        }

        else if (globalStatisticType==GlobalStatisticType.STAT_TURN)
        {

            if (basic) {

                for (Statistic statistic:StatisticUtils.getBasicStatistics()) {

                    StatisticType statisticType=statistic.getStatisticType();

                    if (statisticType==StatisticType.TURN_1 || statisticType==StatisticType.TURN_2)
                    {
                        StatisticConfiguration config=new StatisticConfiguration(statistic);

                        if (config.getStreetContext()==streetContext && config.getActionType()==actionType)
                            currentConfigs.add(statistic);
                    }
                }
            
            } else {

                for (Statistic statistic:StatisticUtils.getAllStatistics()) {

                    StatisticType statisticType=statistic.getStatisticType();

                    if (statisticType==StatisticType.TURN_1 || statisticType==StatisticType.TURN_2)
                    {
                        StatisticConfiguration config=new StatisticConfiguration(statistic);

                        if (config.getStreetContext()==streetContext && config.getActionType()==actionType)
                            currentConfigs.add(statistic);
                    }
                }
            }

            // Same rule as the flop: INV_TURN is appended only when both CONTEXT_GLOBAL and
            // SELECTION are requested.
            if (streetContext==StreetContext.CONTEXT_GLOBAL && actionType==StatisticActionType.SELECTION) {

                currentConfigs.add(Statistic.INV_TURN);
            }
        
        }

        else if (globalStatisticType==GlobalStatisticType.STAT_RIVER)
        {

            if (basic) {

                for (Statistic statistic:StatisticUtils.getBasicStatistics()) {

                    StatisticType statisticType=statistic.getStatisticType();

                    if (statisticType==StatisticType.RIVER_1 || statisticType==StatisticType.RIVER_2)
                    {
                        StatisticConfiguration config=new StatisticConfiguration(statistic);

                        if (config.getStreetContext()==streetContext && config.getActionType()==actionType)
                            currentConfigs.add(statistic);
                    }
                }

            } else {

                for (Statistic statistic:StatisticUtils.getAllStatistics()) {

                    StatisticType statisticType=statistic.getStatisticType();

                    if (statisticType==StatisticType.RIVER_1 || statisticType==StatisticType.RIVER_2)
                    {
                        StatisticConfiguration config=new StatisticConfiguration(statistic);

                        if (config.getStreetContext()==streetContext && config.getActionType()==actionType)
                            currentConfigs.add(statistic);
                    }
                }
            }

            // Same rule again for INV_RIVER, tied to CONTEXT_GLOBAL with SELECTION.
            if (streetContext==StreetContext.CONTEXT_GLOBAL && actionType==StatisticActionType.SELECTION) {

                currentConfigs.add(Statistic.INV_RIVER);
            }

        }
        
        else if (globalStatisticType==GlobalStatisticType.STAT_AGRESSION)
        {

            // The aggression branch has no extra entry in either list builder, so basic and full
            // modes differ only in their source collection.
            if (basic) {

                for (Statistic statistic:StatisticUtils.getBasicStatistics()) {

                    StatisticType statisticType=statistic.getStatisticType();

                    if (statisticType==StatisticType.AGRESSION)
                    {
                        StatisticConfiguration config=new StatisticConfiguration(statistic);

                        if (config.getStreetContext()==streetContext && config.getActionType()==actionType)
                            currentConfigs.add(statistic);
                    }
                    if (statisticType==StatisticType.AGRESSION_FACTOR)
                    {
                        StatisticConfiguration config=new StatisticConfiguration(statistic);

                        if (config.getStreetContext()==streetContext && config.getActionType()==actionType)
                            currentConfigs.add(statistic);
                    }
                }

            } else {

                for (Statistic statistic:StatisticUtils.getAllStatistics()) {

                    StatisticType statisticType=statistic.getStatisticType();

                    if (statisticType==StatisticType.AGRESSION)
                    {
                        StatisticConfiguration config=new StatisticConfiguration(statistic);

                        if (config.getStreetContext()==streetContext && config.getActionType()==actionType)
                            currentConfigs.add(statistic);
                    }
                    if (statisticType==StatisticType.AGRESSION_FACTOR)
                    {
                        StatisticConfiguration config=new StatisticConfiguration(statistic);

                        if (config.getStreetContext()==streetContext && config.getActionType()==actionType)
                            currentConfigs.add(statistic);
                    }
                }
            }
        }
        
        else if (globalStatisticType==GlobalStatisticType.STAT_POSTFLOP)
        {

            if (basic) {

                for (Statistic statistic:StatisticUtils.getBasicStatistics()) {

                    StatisticType statisticType=statistic.getStatisticType();

                    if (statisticType==StatisticType.POSTFLOP)
                    {
                        StatisticConfiguration config=new StatisticConfiguration(statistic);

                        // ALL is again a wildcard on the action type for POSTFLOP entries, in both
                        // the basic and the full loop.
                        if (config.getStreetContext()==streetContext &&
                            (config.getActionType()==actionType || actionType==StatisticActionType.ALL))

                            currentConfigs.add(statistic);
                    }
                }

            } else {

                for (Statistic statistic:StatisticUtils.getAllStatistics()) {

                    StatisticType statisticType=statistic.getStatisticType();

                    if (statisticType==StatisticType.POSTFLOP)
                    {
                        StatisticConfiguration config=new StatisticConfiguration(statistic);

                        if (config.getStreetContext()==streetContext &&
                            (config.getActionType()==actionType || actionType==StatisticActionType.ALL))

                            currentConfigs.add(statistic);
                    }
                }
            }

            // INV is appended under the same global-context rule as the street investment
            // statistics.
            if (streetContext==StreetContext.CONTEXT_GLOBAL && actionType==StatisticActionType.SELECTION) {

                currentConfigs.add(Statistic.INV);
            }
        
        }

        //Tri

        Object[] _stats=currentConfigs.toArray();
        // Identical copy-and-sort step to getStatisticList, so both builders return fixed-size
        // lists ordered by StatisticComparator.
        Statistic[] stats=new Statistic[_stats.length];

        for (int k=0;k<_stats.length;k++)
        {
            stats[k]=(Statistic)_stats[k];
        }

        Arrays.sort(stats,new StatisticComparator());
        
        return Arrays.asList(stats);
    }
    
    /**
     * Sends the full statistic collection to the repository's statistic table. It is only
     * meaningful after StatisticUtils.initStatisticsLists, which is why init calls it second.
     */
    private void initStatisticNames()
    {
        statisticRepository.initStatisticTable(StatisticUtils.getAllStatistics());
    }

    /**
     * The name search is carried out entirely by the repository; the text is passed as given.
     */
    public List<Statistic> searchStatisticsByName(String text)
    {
        return statisticRepository.searchStatisticsByName(text);
    }

    /**
     * Passes the configuration and the player-count range on unchanged; any check that the minimum
     * does not exceed the maximum is left to the repository.
     */
    public void updateStatisticLevels(StatisticConfiguration config,int nbPlayersMin,int nbPlayersMax)
    {
        statisticRepository.updateStatisticLevels(config,nbPlayersMin,nbPlayersMax);
    }

    /**
     * Resetting is delegated wholesale. Colours computed afterwards through getStatisticLevel
     * thresholds depend on what the repository restores.
     */
    public void resetLevels()
    {
        statisticRepository.resetLevels();
    }

    /**
     * The module number is passed straight to the repository, which builds and returns the
     * FilterNode models.
     */
    public List<FilterNode> getModels(int moduleInt){
        return statisticRepository.getModels(moduleInt);
    }

}
