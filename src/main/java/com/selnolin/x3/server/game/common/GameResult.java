package com.selnolin.x3.server.game.common;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.TableContent;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.utils.SelnolinUtils;

/**
 * Classe regroupant les résultats d'un filtre et d'une série de sessions
 */
public class GameResult extends TableContent implements GlobalVariables {
	/**
	 * The message keys in getGlobalFilterText are built from this value.
	 */
	int filterType;

	/**
	 * Une valeur de filtre associé directement
	 */
	private int filterValue;

	/**
	 * Le nombre de sessions
	 */
	private int nbSessions;

	/**
	 * Le nombre de rebuys
	 */
	private int nbRebuys;

	/**
	 * Le nombre de tournois ou cashs ayant les infos sur les players
	 */
	private int nbSessionsWithPlayers;

	/**
	 * Le nombre de joueurs sur ces tournois
	 */
	private int nbPlayers;

	/**
	 * Le nombre de mains pour calculer le net/100
	 */
	private int nbHands;

	/**
	 * Le nombre de minutes pour calculer le hourlyNet
	 */
	private int nbMinutes;

	/**
	 * Le total des gains total
	 */
	private float netGain;

	/**
	 * Le total des gains real-ev
	 */
	private float netEvGain;

	/**
	 * Ton net gain vs le net gain du hero
	 */
	private float netVsHero;

	/**
	 * Le rake global
	 */
	private float rake;

	/**
	 * Le total des gains chips-ev
	 */
	private float evChips;
	
	/**
	 * Ton net gain du hero (si disponible)
	 */
	private float hero;
	
	/**
	 * Ton net gain real ev du hero (si disponible)
	 */
	private float heroEv;

	/**
	 * Le total des buyins
	 */
	private float totalBuyins;

	/**
	 * Le montant du rake costed
	 */
	private float rakeCosted;

	/**
	 * L'index du GameResult
	 */
	private Double index;

	/**
	 * La valeur du GameResult
	 */
	private float value;

	/**
	 * Si on affiche le graph
	 */
	private boolean showChart;

	/**
	 * Si besoin de proposer le group by
	 */
	private String groupByText;

	/**
	 * les valeurs min et max des filtres display (dans le cas ou le group by
	 * nécessite plusieurs filtres)
	 */
	private float[] filtersValue = new float[0];

	/**
	 * Le nombre d'ITM's d'un filtre
	 */
	private int nbInTheMoney;

	/**
	 * 
	 * Constructeur avec le index
	 * 
	 */
	public GameResult(float index, String groupByText, int filterType, float[] filtersValue) {

		// The index is kept as a Double so the int and float constructors share one field.
		// getIndexInt truncates it, so 2.7 gives 2.
		this.index = new Double(index);
		this.setFiltersValue(filtersValue);
		this.groupByText = groupByText;
		this.filterType = filterType;
	}

	/**
	 * 
	 * Constructeur avec le index
	 * 
	 */
	public GameResult(int index, String groupByText, int filterType, float[] filtersValue) {

		this.index = new Double(index);
		this.setFiltersValue(filtersValue);
		this.groupByText = groupByText;
		this.filterType = filterType;
	}

	/**
	 * @return the index
	 */
	public float getIndexFloat() {
		return index.floatValue();
	}

	public double getIndex() {
		return index.doubleValue();
	}

	/**
	 * @return the index
	 */
	public int getIndexInt() {
		return index.intValue();
	}

	/**
	 * @return the nbHands
	 */
	public int getNbHands() {
		return nbHands;
	}

	/**
	 * @param nbHands
	 *            the nbHands to set
	 */
	public void setNbHands(int nbHands) {
		this.nbHands = nbHands;
	}

	/**
	 * @return the nbMinutes
	 */
	public int getNbMinutes() {
		return nbMinutes;
	}

	/**
	 * @param nbMinutes
	 *            the nbMinutes to set
	 */
	public void setNbMinutes(int nbMinutes) {
		this.nbMinutes = nbMinutes;
	}

	/**
	 * @return the value
	 */
	public float getValue() {
		return value;
	}

	/**
	 * @param value
	 *            the value to set
	 */
	public void setValue(float value) {
		this.value = value;
	}

	/**
	 * @return the showChart
	 */
	public boolean isShowChart() {
		return showChart;
	}

	/**
	 * @param showChart
	 *            the showChart to set
	 */
	public void setShowChart(boolean showChart) {
		this.showChart = showChart;
	}

	public float getRake() {
		return rake;
	}

	public void addRakeCosted(float rake) {
		rakeCosted += rake;
	}

	/**
	 * Costed rake as a percentage of buy-ins, for example 5 on 50 gives 10. Returns 0 when there
	 * are no buy-ins.
	 */
	public float getRakeRate() {
		if (totalBuyins > 0) {
			return ((rakeCosted * 100) / totalBuyins);
		}
		return 0;
	}

	/**
	 * Net per 100 hands, for example 12.5 over 250 hands gives 5.
	 */
	public float getNet100() {
		return (netGain * 100) / nbHands;
	}

	public void setRake(float rake) {
		this.rake = rake;
	}

	/**
	 * @return le groupByText
	 */
	public String getGroupByText() {
		return groupByText;
	}

	/**
	 * @param groupByText
	 *            le groupByText to set
	 */
	public void setGroupByText(String groupByText) {
		this.groupByText = groupByText;
	}

	/**
	 * @return les valeurs du filtre si c'est un interval
	 */
	public float[] getFiltersValue() {
		return filtersValue;
	}

	/**
	 * @param filtersValue
	 *            les valeurs du filtre si c'est un interval to set
	 */
	public void setFiltersValue(float[] filtersValue) {
		// Stores the array it is given, not a copy.
		this.filtersValue = filtersValue;
	}

	public void addNbHands(int nbHands) {
		this.nbHands += nbHands;
	}

	public void addNbMinutes(int nbMinutes) {
		this.nbMinutes += nbMinutes;
	}

	public void addNbSessions(int nbSessions) {
		this.nbSessions += nbSessions;
	}

	public void addNbRebuys(int nbRebuys) {
		this.nbRebuys += nbRebuys;
	}

	public void addRake(float rake) {
		this.rake += rake;
	}

	public float getEvChips() {
		return evChips;
	}

	/**
	 * Average chip EV per session. Returns 0 when there are no sessions.
	 */
	public float getEvChipsPerGame() {
		if (nbSessions > 0) {
			return evChips / nbSessions;
		}
		return 0;
	}

	public void setEvChips(float evChips) {
		this.evChips = evChips;
	}

	public void addEvChips(float evChips) {
		this.evChips += evChips;
	}

	public void addNet(float gain) {
		this.netGain += gain;
	}

	public void addNetEv(float gain) {
		this.netEvGain += gain;
	}

	/**
	 * Only positive amounts are added, so zero or negative entries never lower the total used by
	 * ROI, rake rate and average buy-in.
	 */
	public void addBuyIn(float gain) {
		if (gain > 0)
			totalBuyins += gain;
	}

	public int getNbSessions() {
		return nbSessions;
	}

	public void setNbSessions(int nbSessions) {
		this.nbSessions = nbSessions;
	}

	public int getNbSessionsWithPlayers() {
		return this.nbSessionsWithPlayers;
	}

	public void setNbSessionsWithPlayers(int nbSessionsWithPlayers) {
		this.nbSessionsWithPlayers = nbSessionsWithPlayers;
	}

	public void addNbSessionsWithPlayers(int nbSessionsWithPlayers) {
		this.nbSessionsWithPlayers += nbSessionsWithPlayers;
	}

	public int getNbPlayers() {
		return this.nbPlayers;
	}

	public void setNbPlayers(int nbPlayers) {
		this.nbPlayers = nbPlayers;
	}

	public void addNbPlayers(int nbPlayers) {
		this.nbPlayers += nbPlayers;
	}

	public float getNetGain() {
		return netGain;
	}

	public void setNetGain(float netGain) {
		this.netGain = netGain;
	}

	public float getNetEvGain() {
		return netEvGain;
	}

	public void setNetEvGain(float netGain) {
		this.netEvGain = netGain;
	}
	
	/**
	 * Renvoyer le net vs hero
	 * @return
	 */
	public float getNetVsHero() {
		return netVsHero;
	}

	public void setNetVsHero(float netVsHero) {
		this.netVsHero = netVsHero;
	}

	/**
	 * Renvoyer hero
	 * @return
	 */
	public float getHero() {
		return hero;
	}

	public void setHero(float netVsHero) {
		this.hero = netVsHero;
	}
	
	/**
	 * Renvoyer heroEv
	 * @return
	 */
	public float getHeroEv() {
		return heroEv;
	}

	public void setHeroEv(float netVsHero) {
		this.heroEv = netVsHero;
	}


	public int getFilterType() {
		return filterType;
	}

	public void setFilterType(int filterType) {
		this.filterType = filterType;
	}

	/**
	 * Builds an HTML label. The tooltip key uses the truncated integer index, so 2.5 and 2.0 share
	 * one message.
	 */
	public String getGlobalFilterText() {
		String txt = "<html><body padding=0><table border=0><tr><td>&nbsp;<font size=5>";
		txt += I18NManager.getMessage("x2.hands.results.filter." + filterType) + " - ";
		txt += I18NManager.getMessage("x2.hands.results.tooltip." + getIndexInt()) + " : ";
		txt += nbHands + " " + I18NManager.getMessage("x2.hands.results.nbhands") + "</font>&nbsp;</td></tr></table></body></html>";
		return txt;
	}

	public float getTotalBuyins() {
		return totalBuyins;
	}

	public void setTotalBuyins(float totalBuyins) {
		this.totalBuyins = totalBuyins;
	}

	/**
	 * ROI in percent, passed through get0Float to an int, for example net 30 on buy-ins 200 gives
	 * 15. Unlike getRoi, it returns 0 unless buy-ins are above zero.
	 */
	public int getROI() {
		if (totalBuyins > 0) {
			return SelnolinUtils.get0Float((netGain * 100) / totalBuyins);
		}
		return 0;
	}

	/**
	 * Afficher le pourcentage d'ITM
	 * 
	 * @return
	 */
	public String getPourcentITM() {
		// Shown to one decimal, for example 3 ITM over 20 sessions gives "15.0 %". Returns "-"
		// with no sessions.
		if (nbSessions > 0) {
			return SelnolinUtils.getDecimalFloat((nbInTheMoney * 100.0F) / nbSessions, 1) + " %";
		}
		return "-";
	}

	/**
	 * Afficher le pourcentage d'ITM
	 * 
	 * @return
	 */
	public float getITM() {
		// Returns -1 rather than 0 with no sessions, so callers can tell missing data from a real
		// 0 %.
		if (nbSessions > 0) {
			return ((nbInTheMoney * 100.0F) / nbSessions);
		}
		return -1;
	}

	/**
	 * Afficher le ROI
	 * 
	 * @return
	 */
	public float getRoi() {
		if (this.getTotalBuyins() != 0) {
			return (this.getNetGain() * 100) / this.getTotalBuyins();
		}
		return 0;
	}

	public int getFilterValue() {
		return filterValue;
	}

	public void setFilterValue(int filterValue) {
		this.filterValue = filterValue;
	}

	/**
	 * Renvoyer le raw gain
	 * 
	 * @return
	 */
	public float getRawGain() {
		// Net plus buy-ins, which is the amount collected: net -5 on 20 of buy-ins gives 15.
		return (this.netGain + this.totalBuyins);
	}

	/**
	 * Renvoyer le buyIn moyen
	 * 
	 * @return
	 */
	public float getAverageBuyIn() {
		float avg = (this.totalBuyins / this.nbSessions);
		return avg;
	}

	/**
	 * Renvoyer le net avg par session
	 * 
	 * @return
	 */
	public float getAverageNet() {
		if (nbSessions > 0) {
			float avg = (this.netGain / this.nbSessions);
			return avg;
		}
		return 0;
	}

	/**
	 * Renvoyer le temps moyen par session
	 * 
	 * @return
	 */
	public int getAverageTime() {
		// Integer division drops the remainder, for example 95 minutes over 2 sessions gives 47.
		if (nbSessions > 0) {
			return nbMinutes / this.nbSessions;
		}
		return 0;
	}

	/**
	 * Renvoyer le temps moyen par session
	 * 
	 * @return
	 */
	public String getAverageTimeStr() {
		// Formats as h:mm, so 125 minutes per session gives "2:05". Expects at least one session;
		// integer division by zero throws.
		int average = nbMinutes / this.nbSessions;

		int hours = average / 60;
		int minutes = average % 60;
		if (minutes < 10) {
			return hours + ":0" + minutes;
		} else {
			return hours + ":" + minutes;
		}
	}

	/**
	 * Renvoyer le nombre de mains moyen par session
	 * 
	 * @return
	 */
	public String getAverageHandsStr() {
		// Expects at least one session; integer division by zero throws.
		int average = nbHands / this.nbSessions;

		return average + "";
	}

	/**
	 * Renvoyer les détails du nombre de mains moyen par session
	 * 
	 * @return
	 */
	public String getAverageHandsDetails() {
		return I18NManager.getMessage("hands.results.column.avg_hands.tooltip").replace("[HANDS]", getNbHands() + "").replace("[GAMES]", getNbSessions() + "");
	}

	/**
	 * Renvoyer le nombre de joueurs moyen par session
	 * 
	 * @return
	 */
	public String getAveragePlayersStr() {
		// Divides by sessions that have player data, not by all sessions. Expects that count to be
		// above zero.
		int average = nbPlayers / this.nbSessionsWithPlayers;

		return average + "";
	}

	/**
	 * Renvoyer les détails du nombre de joueurs moyen par session
	 * 
	 * @return
	 */
	public String getAveragePlayersDetails() {
		return I18NManager.getMessage("hands.results.column.avg_players.tooltip").replace("[PLAYERS]", getNbPlayers() + "").replace("[GAMES]", getNbSessionsWithPlayers() + "");
	}

	/**
	 * Renvoyer le net par heure
	 * 
	 * @return
	 */
	public float getNetHourly() {
		// Net per hour, for example 30 over 90 minutes gives 20. Returns 0 when no time is
		// recorded.
		if (nbMinutes > 0) {
			return (this.netGain * 60 / this.nbMinutes);
		}
		return 0;
	}

	/**
	 * Renvoyer le nombre de mains par heure
	 * 
	 * @return
	 */
	public int getNbHandsHourly() {
		// Uses integer arithmetic, so 250 hands in 90 minutes gives 15000 / 90 = 166.
		if (nbMinutes > 0) {
			return (nbHands * 60 / nbMinutes);
		}
		return 0;
	}

	/**
	 * Renvoyer les détails du ROI
	 * 
	 * @return
	 */
	public String getROIDetails() {
		return I18NManager.getMessage("summary.roi.tooltip").replace("[ROI]", getROI() + "").replace("[NET]", SelnolinUtils.getDecimalFloat(netGain) + "")
				.replace("[INVEST]", SelnolinUtils.getDecimalFloat(totalBuyins) + "").replace("[CUR]", SelnolinApplication.getParametersService().getCurrencyText());
	}

	/**
	 * Renvoyer les détails du ITM
	 * 
	 * @return
	 */
	public String getPourcentITMDetails() {
		return I18NManager.getMessage("summary.itm.tooltip").replace("[%ITM]", getPourcentITM() + "").replace("[MTTS]", SelnolinUtils.getDecimalFloat(nbSessions) + "")
				.replace("[ITMS]", SelnolinUtils.getDecimalFloat(nbInTheMoney) + "");
	}

	/**
	 * Renvoyer les détails du buyIn
	 * 
	 * @return
	 */
	public String getAverageBuyInDetails() {
		String buyInStr = I18NManager.getMessage("summary.avgBI.tooltip").replace("[AVG]", SelnolinUtils.getDecimalFloat(this.getAverageBuyIn()) + "").replace("[INVEST]", SelnolinUtils.getDecimalFloat(totalBuyins) + "").replace("[MTTS]", nbSessions + "")
				.replace("[CUR]", SelnolinApplication.getParametersService().getCurrencyText());
		// Rebuys count as extra entries: 100 of buy-ins over 4 sessions and 1 rebuy gives 5
		// entries at 20 each.
		if (this.nbRebuys > 0) {
			int nbEntries = nbSessions + nbRebuys;
			buyInStr += " · " + I18NManager.getMessage("summary.avgBI.entries").replace("[AVG]", SelnolinUtils.getDecimalFloat(totalBuyins / nbEntries) + "").replace("[ENTRIES]", nbEntries + "").replace("[REBUYS]", nbRebuys + "")
					.replace("[CUR]", SelnolinApplication.getParametersService().getCurrencyText());

		}
		return buyInStr;
	}

	/**
	 * Renvoyer les détails du hourlyNet
	 * 
	 * @return
	 */
	public String getHourlyNetDetails() {
		// Total time as "2h 05m" for 125 minutes. Minutes are zero-padded to two digits.
		int hours = this.nbMinutes / 60;
		int minutes = this.nbMinutes % 60;
		String timeStr = null;
		if (minutes < 10) {
			timeStr = hours + "h 0" + minutes + "m";
		} else {
			timeStr = hours + "h " + minutes + "m";
		}

		return I18NManager.getMessage("summary.NetHourly.tooltip").replace("[AVG]", SelnolinUtils.getDecimalFloat(getNetHourly()) + "").replace("[NET]", SelnolinUtils.getDecimalFloat(netGain) + "").replace("[TIME]", timeStr)
				.replace("[CUR]", SelnolinApplication.getParametersService().getCurrencyText());
	}

	/**
	 * Renvoyer les détails du temps moyen par tournoi
	 * 
	 * @return
	 */
	public String getAverageTimeDetails() {
		int hours = this.nbMinutes / 60;
		int minutes = this.nbMinutes % 60;
		String timeStr = null;
		if (minutes < 10) {
			timeStr = hours + "h 0" + minutes + "m";
		} else {
			timeStr = hours + "h " + minutes + "m";
		}

		return I18NManager.getMessage("summary.AvgTime.tooltip").replace("[AVG]", getAverageTimeStr()).replace("[TIME]", timeStr).replace("[MTTS]", nbSessions + "");
	}

	/**
	 * Renvoyer les détails du gain moyen par tournoi
	 * 
	 * @return
	 */
	public String getAverageNetDetails() {
		return I18NManager.getMessage("summary.avgNet.tooltip").replace("[AVG]", SelnolinUtils.getDecimalFloat(this.getAverageNet()) + "").replace("[NET]", SelnolinUtils.getDecimalFloat(netGain) + "").replace("[MTTS]", nbSessions + "")
				.replace("[CUR]", SelnolinApplication.getParametersService().getCurrencyText());
	}

	/**
	 * Renvoyer les détails du gain chip ev
	 * 
	 * @return
	 */
	public String getEvChipsDetails() {
		return I18NManager.getMessage("summary.evChips").replace("[STAT]", SelnolinUtils.getDecimalFloat(this.getEvChipsPerGame(), 1) + "").replace("[NB]", SelnolinUtils.getDecimalFloat(evChips, 1) + "").replace("[GAMES]", nbSessions + "");
	}

	public void addNetVsHero(float vsHero) {
		this.netVsHero += vsHero;
	}

	public void addNbInTheMoney(int nbInTheMoney) {
		this.nbInTheMoney += nbInTheMoney;
	}

	/**
	 * Deux résultats sont égaux s'ils ont le même index
	 */
	public boolean equals(Object obj) {
		// Only the index decides equality, compared as float. All totals are ignored, so an int
		// index 1 equals a float index 1.0.
		if (this == null || obj == null || !(obj instanceof GameResult)) {
			return false;
		}
		GameResult GameResult2 = (GameResult) obj;
		if (GameResult2.getIndexFloat() == this.getIndexFloat()) {
			return true;
		}
		return false;
	}
}
