/*
 * Accumulates poker hand statistics for one row of a grouped result, identified by a numeric index
 * together with the filter type and filter values that produced it. Callers build it with one of
 * the indexed constructors, then feed totals through the add methods or overwrite them with the
 * setters. The getters turn the running sums into per-100-hand rates, a win percentage and
 * localized text filled in from I18NManager message templates. Each rate divides by its matching
 * hand count and returns 0 when that count is zero, and equality looks only at the index.
 */
package com.selnolin.x3.server.hand.common;

import com.selnolin.x3.common.poker.TableContent;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.util.HashMap;

public class HandResult extends TableContent implements FilterVariables {

    /**
     * Boxed so that int and float indexes end up as one type. The no-argument constructor leaves
     * it null, and getIndex, getIndexInt and getIndexFloat then fail on unboxing, so those getters
     * need an indexed constructor.
     */
    private Double index;

    private int nbHands;
    /**
     * Hands that reached showdown; nbHands minus this gives the non-showdown count used by
     * getBb100wsd and getBBWSD100Details.
     */
    private int nbHandsSD;
    private float nbBBRake;
    private float nbBBTotalRake;

    /**
     * Running total of big blinds won, divided by nbHands in getBb100.
     */
    private float nbBB;

    private float nbBBev;
    private float nbBBsd;
    private float nbBBwsd;

    private float nbBBvsHero;

    private float nbBBvsHeroEv;

    private float nbBBLineEv;

    /**
     * Summed over sessions; getEvChipsDetails divides it by sessions for a per-session average.
     */
    private float evChips;

    private int sessions;

    private int nbWin;
    private int nbLoose;
    private boolean showChart;
    private String groupByText;
    int filterType;
    private int[] filtersValue;
    
    /**
     * No method here adds entries, so callers fill the map returned by getTournamentIds.
     */
    private HashMap<Long, Long> tournamentIds = new HashMap<Long, Long>();

    public HandResult(int module, float index, String groupByText, int filterType, int[] filtersValue) {
        this.module = module;
        this.index = new Double(index);
        this.filtersValue = filtersValue;
        this.groupByText = groupByText;
        this.filterType = filterType;
    }
    
    /**
     * The int index widens to the same Double as the float overload, so 7 is stored as 7.0.
     */
    public HandResult(int module, int index, String groupByText, int filterType, int[] filtersValue) {
        this.module = module;
        this.index = new Double(index);
        this.filtersValue = filtersValue;
        this.groupByText = groupByText;
        this.filterType = filterType;
    }

    public HandResult() {
        //Default constructor
    }


    public int getIndexInt() {
        return index.intValue();
    }

    public double getIndex() {
        return index;
    }
    
    public float getIndexFloat() {
        return index.floatValue();
    }

    public int getNbHands() {
        return nbHands;
    }

    public void setNbHands(int nbHands) {
        this.nbHands = nbHands;
    }

    public float getNbBB() {
        return nbBB;
    }

    public void setNbBB(float nbBB) {
        this.nbBB = nbBB;
    }

    public boolean isShowChart() {
        return showChart;
    }

    public void setShowChart(boolean showChart) {
        this.showChart = showChart;
    }

    /**
     * Example: nbBB 12.5 over 250 hands gives 12.5 * 100 / 250 = 5.0 bb per 100 hands; with no
     * hands it returns 0 instead of dividing by zero.
     */
    public float getBb100() {
        if (nbHands > 0) {
            return (nbBB * 100f) / nbHands;
        } else {
            return 0;
        }
    }

    public float getBb100ev() {
        if (nbHands > 0) {
            return (nbBBev * 100f) / nbHands;
        } else {
            return 0;
        }
    }

    /**
     * The denominator is showdown hands only, not nbHands, so the rate covers just those hands.
     */
    public float getBb100sd() {
        if (nbHandsSD > 0) {
            return (nbBBsd * 100f) / nbHandsSD;
        } else {
            return 0;
        }
    }

    /**
     * The denominator is non-showdown hands: 300 hands with 120 at showdown divide nbBBwsd * 100
     * by 180. A zero or negative difference returns 0.
     */
    public float getBb100wsd() {
        if (nbHands - nbHandsSD > 0) {
            return (nbBBwsd * 100f) / (nbHands - nbHandsSD);
        } else {
            return 0;
        }
    }

    public float getEvChips() {
        return evChips;
    }

    public void addEvChips(float chips) {
        evChips += chips;
    }

    public int getSessions() {
        return sessions;
    }

    public float getBb100vsHero() {
        if (nbHands > 0) {
            return (nbBBvsHero * 100f) / nbHands;
        } else {
            return 0;
        }
    }

    public float getNbBBvsHero() {
        return nbBBvsHero;
    }

    public float getBb100vsHeroEv() {
        if (nbHands > 0) {
            return (nbBBvsHeroEv * 100f) / nbHands;
        } else {
            return 0;
        }
    }

    public float getNbBBvsHeroEv() {
        return nbBBvsHeroEv;
    }

    public float getBb100LineEv() {
        if (nbHands > 0) {
            return (nbBBLineEv * 100f) / nbHands;
        } else {
            return 0;
        }
    }

    public float getNbBBLineEv() {
        return nbBBLineEv;
    }

    public float getNbBBev() {
        return nbBBev;
    }

    public void setNbBBev(float nbBBev) {
        this.nbBBev = nbBBev;
    }

    public float getNbBBsd() {
        return nbBBsd;
    }

    public void setNbBBsd(float nbBBsd) {
        this.nbBBsd = nbBBsd;
    }

    public float getNbBBwsd() {
        return nbBBwsd;
    }

    public void setNbBBwsd(float nbBBwsd) {
        this.nbBBwsd = nbBBwsd;
    }
    
    public void setNbBBRake(float rake) {
        this.nbBBRake = rake;
    }
    
    public float getNbBBRake() {
        return nbBBRake;
    }
    
    /**
     * Rake per 100 hands. getBbTotalRake below applies the same formula to nbBBTotalRake.
     */
    public float getBbRake() {
        if (nbHands > 0) {
            return (nbBBRake * 100f) / nbHands;
        } else {
            return 0;
        }
    }
    
    public float getBbTotalRake() {
        if (nbHands > 0) {
            return (nbBBTotalRake * 100f) / nbHands;
        } else {
            return 0;
        }
    }

    public String getGroupByText() {
        return groupByText;
    }

    public void setGroupByText(String groupByText) {
        this.groupByText = groupByText;
    }

    public int[] getFiltersValue() {
        return filtersValue;
    }

    public void setFiltersValue(int[] filtersValue) {
        this.filtersValue = filtersValue;
    }

    public int getFilterType() {
        return filterType;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    /**
     * The add methods accumulate, while the setters overwrite. Calling a setter discards every
     * earlier add for that total.
     */
    public void addNbHands(int nbHands) {
        this.nbHands += nbHands;
    }

    public void addNbHandsSD(int nbHandsSD) {
        this.nbHandsSD += nbHandsSD;
    }

    public void addNbBBRake(float rake) {
        this.nbBBRake += rake;
    }
    
    public void addNbBBTotalRake(float rake) {
        this.nbBBTotalRake += rake;
    }
    
    public void addNbBB(float nbBB) {
        this.nbBB += nbBB;
    }

    public void addNbBBEv(float nbBBev) {
        this.nbBBev += nbBBev;
    }

    public void addNbBBSD(float nbBBsd) {
        this.nbBBsd += nbBBsd;
    }

    public void addNbBBWSD(float nbBBwsd) {
        this.nbBBwsd += nbBBwsd;
    }

    public void addNbBBVsHero(float nbBBvsHero) {
        this.nbBBvsHero += nbBBvsHero;
    }

    public void addNbBBVsHeroEv(float nbBBvsHeroEv) {
        this.nbBBvsHeroEv += nbBBvsHeroEv;
    }

    public void addNbBBLineEv(float nbBBLineEv) {
        this.nbBBLineEv += nbBBLineEv;
    }

    public void addNbWin(int nbWin) {
        this.nbWin += nbWin;
    }

    public int getNbHandsSD() {
        return nbHandsSD;
    }

    public void setNbHandsSD(int nbHandsSD) {
        this.nbHandsSD = nbHandsSD;
    }

    public int getNbWin() {
        return nbWin;
    }

    public void setNbWin(int nbWin) {
        this.nbWin = nbWin;
    }

    public int getNbLoose() {
        return nbLoose;
    }

    public void setNbLoose(int nbLoose) {
        this.nbLoose = nbLoose;
    }

    public void setNbBBvsHero(float nbBBvsHero) {
        this.nbBBvsHero = nbBBvsHero;
    }

    public void setNbBBvsHeroEv(float nbBBvsHeroEv) {
        this.nbBBvsHeroEv = nbBBvsHeroEv;
    }

    public void setNbBBLineEv(float nbBBLineEv) {
        this.nbBBLineEv = nbBBLineEv;
    }

    public void setEvChips(float evChips) {
        this.evChips = evChips;
    }

    public void setSessions(int sessions) {
        this.sessions = sessions;
    }

    public void addNbLoose(int nbLoose) {
        this.nbLoose += nbLoose;
    }
    
    

    public float getNbBBTotalRake() {
        return nbBBTotalRake;
    }

    public void setNbBBTotalRake(float nbBBTotalRake) {
        this.nbBBTotalRake = nbBBTotalRake;
    }

    /**
     * The percentage is computed in integer arithmetic before SelnolinUtils.get0Float receives it,
     * so 2 wins and 1 loss give 200 / 3 = 66. With no wins or losses it returns -1 rather than 0,
     * so "no data" stays distinct from 0%.
     */
    public int getWin() {
        if (nbWin + nbLoose > 0) {
            return SelnolinUtils.get0Float((nbWin * 100) / (nbWin + nbLoose));
        } else {
            return -1;
        }
    }

    /**
     * Builds HTML markup from two message keys. The second key concatenates the Double index, so
     * index 3 produces "x2.hands.results.tooltip.3.0", and an unset index produces the suffix
     * "null".
     */
    public String getGlobalFilterText() {
        return "<html><body padding=0>"
         + "<table border=0>"
         + "<tr>"
         + "<td>&nbsp;<font size=5>" + I18NManager.getMessage("x2.hands.results.filter." + filterType) + " - "
            + I18NManager.getMessage("x2.hands.results.tooltip." + index) + " : " + nbHands
            + " " + I18NManager.getMessage("x2.hands.results.nbhands") + "</font>&nbsp;</td></tr></table></body></html>";
    }

    /**
     * Fills the template's [STAT], [BB] and [HANDS] placeholders with the rate and the total, each
     * to one decimal, and with the hand count. The detail methods below follow the same pattern
     * with their own keys.
     */
    public String getBB100Details() {
        return I18NManager.getMessage("summary.bb100").replace("[STAT]", "" + SelnolinUtils.getDecimalFloat(getBb100(), 1))
                .replace("[BB]", "" + SelnolinUtils.getDecimalFloat(nbBB, 1)).replace("[HANDS]", "" + nbHands);
    }

    public String getBBEV100Details() {
        return I18NManager.getMessage("summary.bb100EV").replace("[STAT]", "" + SelnolinUtils.getDecimalFloat(getBb100ev(), 1))
                .replace("[BB]", "" + SelnolinUtils.getDecimalFloat(nbBBev, 1)).replace("[HANDS]", "" + nbHands);
    }

    public String getBBSD100Details() {
        return I18NManager.getMessage("summary.bb100SD").replace("[STAT]", "" + SelnolinUtils.getDecimalFloat(getBb100sd(), 1))
                .replace("[BB]", "" + SelnolinUtils.getDecimalFloat(nbBBsd, 1)).replace("[HANDS]", "" + nbHandsSD);
    }

    /**
     * The hand count shown is nbHands minus nbHandsSD, matching the denominator of getBb100wsd.
     */
    public String getBBWSD100Details() {
        return I18NManager.getMessage("summary.bb100WSD").replace("[STAT]", "" + SelnolinUtils.getDecimalFloat(getBb100wsd(), 1))
                .replace("[BB]", "" + SelnolinUtils.getDecimalFloat(nbBBwsd, 1)).replace("[HANDS]", "" + (nbHands - nbHandsSD));
    }

    /**
     * [STAT] is the per-session average, 0 when sessions is 0, so 45 chips over 3 sessions shows
     * 15.0. [NB] is the raw total and [GAMES] is the session count.
     */
    public String getEvChipsDetails() {
        return I18NManager.getMessage("summary.evChips").replace("[STAT]", "" + SelnolinUtils.getDecimalFloat(sessions > 0 ? evChips / sessions : 0, 1))
                .replace("[NB]", "" + SelnolinUtils.getDecimalFloat(evChips, 1)).replace("[GAMES]", "" + sessions);
    }
    
    public String getBBRakeDetails() {
        return I18NManager.getMessage("summary.bbRake").replace("[STAT]", "" + SelnolinUtils.getDecimalFloat(getBbRake(), 1))
                .replace("[BB]", "" + SelnolinUtils.getDecimalFloat(nbBBRake, 1)).replace("[HANDS]", "" + nbHands);
    }
    
    public String getBBTotalRakeDetails() {
        return I18NManager.getMessage("summary.bbTotalRake.bb").replace("[STAT]", "" + SelnolinUtils.getDecimalFloat(getBbTotalRake(), 1))
                .replace("[BB]", "" + SelnolinUtils.getDecimalFloat(nbBBTotalRake, 1)).replace("[HANDS]", "" + nbHands);
    }

    public HashMap<Long, Long> getTournamentIds() {
        return tournamentIds;
    }

    /**
     * Only the index, compared as float, decides equality. Two results with the same index but
     * different filters or totals are equal, and an int index 3 equals a float index 3.0f. Both
     * objects need an index set, since getIndexFloat unboxes it.
     */
    @Override
    public boolean equals(Object o) {
        if (this == null || o == null || !(o instanceof HandResult)) {
            return false;
        }
        HandResult result2 = (HandResult) o;
        if (result2.getIndexFloat() == getIndexFloat()) {
            return true;
        }
        return false;
    }
}
