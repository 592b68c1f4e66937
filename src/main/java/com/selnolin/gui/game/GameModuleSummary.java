/*
 * Shows a strip of summary statistics for a game module, as Swing labels inside info panels. The
 * constructor reads the module int: 1 selects the tournament layout and any other value the cash
 * layout. Labels the chosen layout does not show are placed in an off-screen panel. reloadData
 * runs the result queries on a background thread and drops stale runs by comparing a reload index.
 * It then writes each statistic as signed text with the currency and a border that depends on the
 * sign. setTextResult and setSpaceKo format the EV chips and space KO labels, and
 * updateConcentrationState refreshes the matching result table.
 */
package com.selnolin.gui.game;

import com.selnolin.gui.common.ColorVariables;
import com.selnolin.gui.dashboard.ModuleSummary;
import com.selnolin.gui.game.result.GameResultPanel;
import com.selnolin.gui.navigation.Module;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.game.common.GameResult;
import com.selnolin.x3.server.game.common.SpaceKoMultipliers;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.text.DecimalFormatSymbols;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Every statistic has its own final label, so reloadData can address it directly whichever layout
 * the constructor built.
 */
public class GameModuleSummary extends ModuleSummary {

	/**
	 * Copied from the module int in the constructor and never changed afterwards; 1 selects the
	 * tournament layout and formatting branches, and reloadData and setTextResult also test it.
	 */
	final int sessionType;
	/**
	 * All value labels come from createValueLabel, whether or not the current layout adds them to
	 * a visible info panel.
	 */
	private final JLabel nbHandsLabel = createValueLabel();
	private final JLabel netGainLabel = createValueLabel();
	private final JLabel netEvGainLabel = createValueLabel();
	private final JLabel diffEvGainLabel = createValueLabel();
	private final JLabel rakeLabel = createValueLabel();
	private final JLabel net100GainLabel = createValueLabel();
	private final JLabel amountGlobalLabel = createValueLabel();
	private final JLabel wonsGlobalLabel = createValueLabel();
	private final JLabel itmLabel = createValueLabel();
	private final JLabel averageBuyinLabel = createValueLabel();
	private final JLabel averageNetLabel = createValueLabel();
	private final JLabel averageTimeLabel = createValueLabel();
	private final JLabel hourlyLabel = createValueLabel();
	private final JLabel hourlyNbHands = createValueLabel();
	private final JLabel roiLabel = createValueLabel();
	private final JLabel vsHeroLabel = createValueLabel();
	private final JLabel averageHandsLabel = createValueLabel();
	private final JLabel averagePlayersLabel = createValueLabel();
	private final JLabel evChipsLabel = createValueLabel();
	private final JLabel rakeRateLabel = createValueLabel();
	private final JLabel spaceKoLabel = createValueLabel();
	/**
	 * Starts as a plain panel that is never added, so reloadData can call setVisible on it even
	 * when the constructor does not replace it with the hero info panel (tournament or live cash
	 * modules).
	 */
	private JPanel heroPanel = new JPanel();
	
	/**
	 * Holds the most recently built non-live tournament summary; each later non-live tournament
	 * instance overwrites it, and live or cash instances leave it unchanged.
	 */
	public static GameModuleSummary mttSessionSummary = null;
	public static GameModuleSummary getMttSessionSummary() {
		return mttSessionSummary;
	}
	public static void setMttSessionSummary(GameModuleSummary mttSessionSummary) {
		GameModuleSummary.mttSessionSummary = mttSessionSummary;
	}

	/**
	 * Stays null except for non-live tournament modules, where it wraps the EV chips label.
	 */
	private JPanel evChipsPanel = null;
	
	/**
	 * Builds the panels for the chosen layout and only then calls updateConcentration, so that
	 * call runs with every info panel in place.
	 */
	public GameModuleSummary(Module module) {
		super(module);
		this.sessionType = module.getModuleInt();
		// Labels that the layout does not show are parked here. Each one then still has a JPanel
		// parent, which reloadData relies on when it casts getParent() and sets a border. A label
		// with no parent would return null and throw there.
		JPanel fakePanel = new JPanel(); 
    	try {
			// session type 1: tournaments
			if (this.sessionType==1) 			{
				// Only a non-live tournament summary registers itself as the shared static
				// instance.
				if (!isLive()) mttSessionSummary = this;
				add(createInfoPanel("hands.results.column.net", netGainLabel, true));
				add(createInfoPanel("hands.results.column.roi",roiLabel, true));
				add(createInfoPanel("results.columns.itm",itmLabel, true));
				add(createInfoPanel("results.columns.average_buyin", averageBuyinLabel)); 
				add(createInfoPanel("results.columns.average_time", averageTimeLabel)); 
				add(createInfoPanel("results.columns.average_net", averageNetLabel, true));
				add(createInfoPanel("results.columns.hourly_net", hourlyLabel, true));
				add(createInfoPanel("results.columns.gain", wonsGlobalLabel, true));
				add(createInfoPanel("results.columns.amount_global", amountGlobalLabel, true));
				add(createInfoPanel("hands.results.column.rake", rakeLabel));
				add(createInfoPanel("hands.results.column.avg_hands", averageHandsLabel)); 
				add(createInfoPanel("hands.results.column.avg_players", averagePlayersLabel)); 
				
				// The space KO panel is added like the others but is passed to hideByDefault
				// straight after, so by default it is hidden.
				add(createInfoPanel("summary.space_ko", spaceKoLabel)); 
				hideByDefault("summary.space_ko");
				
				// Add options to columns options menu
				addColumnOption("sessions.columns.level_start","filter.game_level.start");
				// Each call pairs a sessions column key with a filter or column key; only spin_x
				// is passed to hideByDefault.
				addColumnOption("sessions.columns.level_entry","filter.game_level.entry");
				addColumnOption("sessions.columns.level_end","filter.game_level.end");
				addColumnOption("sessions.columns.space_ko","sessions.columns.space_ko");
				addColumnOption("sessions.columns.spin_x","sessions.columns.spin_x");
				hideByDefault("sessions.columns.spin_x");
				addColumnOption("sessions.columns.netchips","sessions.columns.netchips");
				
				// additional labels to add to view; hidden
				fakePanel.add(net100GainLabel); 
				fakePanel.add(netEvGainLabel); 
				fakePanel.add(hourlyNbHands); 
				fakePanel.add(vsHeroLabel);
				fakePanel.add(rakeRateLabel);
			}
			else {
				// The hand count and the net-vs-hero panel are added only for non-live cash
				// modules; live cash modules show neither.
				if (!isLive()) add(createInfoPanel("hands.results.column.nbhands", nbHandsLabel));
				add(createInfoPanel("hands.results.column.net", netGainLabel, true));
				add(createInfoPanel("hands.results.column.netev", netEvGainLabel, true));
				add(createInfoPanel("hands.results.column.net100", net100GainLabel, true));
				add(createInfoPanel("results.columns.hourly_net", hourlyLabel, true));
				add(createInfoPanel("results.columns.hourly_nbhands", hourlyNbHands));
				add(createInfoPanel("results.columns.amount_global", amountGlobalLabel, true));
				add(createInfoPanel("hands.results.column.rake", rakeLabel));
				add(createInfoPanel("results.columns.rake_rate", rakeRateLabel));
				add(createInfoPanel("hands.results.column.avg_hands", averageHandsLabel)); 
				add(createInfoPanel("hands.results.column.avg_players", averagePlayersLabel)); 
				if (!isLive()) {
					heroPanel = createInfoPanel("hands.results.column.netvshero", vsHeroLabel, true);
					add(heroPanel);
				}
				// additional labels to add to view; hidden by default
				fakePanel.add(roiLabel);
				fakePanel.add(itmLabel); 
				fakePanel.add(wonsGlobalLabel);
				fakePanel.add(averageBuyinLabel); 
				fakePanel.add(averageTimeLabel);
				fakePanel.add(averageNetLabel); 
			}
    	} catch (Exception e) {
    		// A failure while building the layout is logged through SelnolinUtils.error, and
    		// construction then continues with whichever panels were already added.
    		SelnolinUtils.error(e.getMessage(),e);
    	}
		
		
		// This runs after the try block, so the EV chips panel comes after every other info panel
		// added for the non-live tournament layout.
		if (this.sessionType==1 && !isLive())	{
			evChipsPanel = createInfoPanel("hands.results.column.evChips", evChipsLabel);
			add(evChipsPanel);
		}
		
		updateConcentration();
	}

	@Override
	public void reloadData() {
		// Does nothing until the application service reports that it is initialised; otherwise
		// each call starts a new worker thread.
		if (SelnolinApplication.getApplicationService().isInited()) {
			// The index is bumped and read before the worker starts. The worker compares it again
			// after the queries, so results from a run overtaken by a later reload are not
			// written to the labels.
			setReloadIndex(getReloadIndex() + 1);
			final int reloadIndex = getReloadIndex();
			new Thread("sessionsModuleSummary") {
				@Override
				public void run() {
					// The filter node and player id are read on the worker thread when it starts,
					// not when reloadData is called.
					final FilterNode node = getFilterNode();
					
					final GameResult result;
					SpaceKoMultipliers spaceKo = null;
					// Tournament modules also load the space KO summary. spaceKo stays null for
					// cash modules, and the check near the end then skips setSpaceKo.
					if (getSessionType()==1) {
			    		// Only the first element of the returned list is used; the cash branch
			    		// below does the same.
			    		result = SelnolinApplication.getGameService().getResultsTournament(20, node, getPlayerId(), isLive()).get(0);
			    		spaceKo = SpaceKoMultipliers.getSummary(node, getPlayerId(), isLive());
					}
					else {
			    		result = SelnolinApplication.getGameService().getResultsCashgame(20, node, getPlayerId(), isLive()).get(0);
					}
						
				
					// ignore the result if a newer reload was requested meanwhile
					if (reloadIndex == getReloadIndex()) {
						DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
						symbols.setGroupingSeparator(' ');
	
						
						// Every label is set back to the value colour first, because an earlier
						// reload may have greyed it and the branches below grey a label only for
						// its own empty case.
						nbHandsLabel.setForeground(valuesColor);
						netGainLabel.setForeground(valuesColor);
						netEvGainLabel.setForeground(valuesColor);
						diffEvGainLabel.setForeground(valuesColor);
						rakeLabel.setForeground(valuesColor);
						rakeRateLabel.setForeground(valuesColor);
						averageHandsLabel.setForeground(valuesColor);
						averagePlayersLabel.setForeground(valuesColor);
						evChipsLabel.setForeground(valuesColor);
						net100GainLabel.setForeground(valuesColor);
						wonsGlobalLabel.setForeground(valuesColor);
						amountGlobalLabel.setForeground(valuesColor);
						itmLabel.setForeground(valuesColor);
						averageBuyinLabel.setForeground(valuesColor);
						averageNetLabel.setForeground(valuesColor);
						averageTimeLabel.setForeground(valuesColor);
						hourlyLabel.setForeground(valuesColor);
						hourlyNbHands.setForeground(valuesColor);
						roiLabel.setForeground(valuesColor);
						vsHeroLabel.setForeground(valuesColor);
						// The net-vs-hero panel is hidden when the result is hero data; for live
						// or tournament modules this call acts on the unattached placeholder
						// panel.
						heroPanel.setVisible(!result.isHeroData());
						// When there are no hands, every label from getValueLabels shows a grey
						// "-" with an empty border and no tooltip. All the per-statistic
						// formatting below is then skipped.
						if (result.getNbHands()==0) {
							for (JLabel label: getValueLabels()){ 
								label.setForeground(ColorVariables.greyColor);
								((JPanel)label.getParent()).setBorder(ModuleSummary.emptyBorder);
								label.setText("-"); 
								label.setToolTipText(null);
							}
						}
						else {
						
				
							String textNet = "";
							// Net gain pattern, reused for several values below. A positive value
							// gets "+" and the OK border, a negative one gets "-" plus its
							// absolute value and the NOK border, and zero shows a grey "-" with
							// the disabled border. For example, -12.5 becomes "-" +
							// getDecimalFloat(12.5, 2) + " " + currency text.
							if (result.getNetGain()>0f) {
								// Replacing "[MONEY]" inside the literal "[MONEY]" just yields the
								// configured currency text, which is appended after a space.
								textNet += "+" + SelnolinUtils.getDecimalFloat(result.getNetGain(),2) + " " + "[MONEY]".replace("[MONEY]", SelnolinApplication.getParametersService().getCurrencyText());
								((JPanel)netGainLabel.getParent()).setBorder(ModuleSummary.okBorder);
							}
							else if (result.getNetGain()<0f)	{
								textNet += "-" + SelnolinUtils.getDecimalFloat(Math.abs(result.getNetGain()),2) + " " + "[MONEY]".replace("[MONEY]", SelnolinApplication.getParametersService().getCurrencyText());
								((JPanel)netGainLabel.getParent()).setBorder(ModuleSummary.nokBorder);
							} else {
								netGainLabel.setForeground(ColorVariables.greyColor);
								((JPanel)netGainLabel.getParent()).setBorder(ModuleSummary.disabledBorder);
								textNet += "-";
							}
							netGainLabel.setText(textNet);
							// The hand count and net vs hero are written only for non-live
							// modules, which are the only ones whose constructor may show these
							// panels. The hand count is set only when sessionType is 2.
							if (!isLive()) {
								if (sessionType==2) 	nbHandsLabel.setText("" + result.getNbHands());
								String textVsH = "";
									// For hero data there is no opponent comparison, so the label
									// shows a grey "-" with an empty border instead of a signed
									// amount.
									if (!result.isHeroData()) {
										if (result.getNetVsHero()>0f) {
											textVsH += "+" + SelnolinUtils.getDecimalFloat(result.getNetVsHero(),2) + " " + "[MONEY]".replace("[MONEY]", SelnolinApplication.getParametersService().getCurrencyText());
											((JPanel)vsHeroLabel.getParent()).setBorder(ModuleSummary.okBorder);
						
										}
										else if (result.getNetVsHero()<0f)	{
											textVsH += "-" + SelnolinUtils.getDecimalFloat(Math.abs(result.getNetVsHero()),2) + " " + "[MONEY]".replace("[MONEY]", SelnolinApplication.getParametersService().getCurrencyText());
											((JPanel)vsHeroLabel.getParent()).setBorder(ModuleSummary.nokBorder);
										}else{
											vsHeroLabel.setForeground(ColorVariables.greyColor);
											((JPanel)vsHeroLabel.getParent()).setBorder(ModuleSummary.disabledBorder);
											textVsH += "-";
										}	
									} else {
										((JPanel)vsHeroLabel.getParent()).setBorder(ModuleSummary.emptyBorder);
										vsHeroLabel.setForeground(ColorVariables.greyColor);
										textVsH += "-";
									}
									vsHeroLabel.setText(textVsH);
							}
			
							String textRoI = "";
							// ROI is shown only when total buy-ins are positive. getROI returns an
							// int, which is compared with 0f and passed to getDecimalFloat with 1
							// decimal, then followed by " %".
							if (result.getTotalBuyins()>0f) {
								int roi=result.getROI();
								
								if (roi>0f) {
									textRoI += "+" + SelnolinUtils.getDecimalFloat(roi,1) + " " +  "%";
									((JPanel)roiLabel.getParent()).setBorder(ModuleSummary.okBorder);
								}
								else if (roi<0f)	{
									textRoI += "-" + SelnolinUtils.getDecimalFloat(Math.abs(roi),1) + " " +  "%";
									((JPanel)roiLabel.getParent()).setBorder(ModuleSummary.nokBorder);
						
								} else {
									roiLabel.setForeground(ColorVariables.greyColor);
									((JPanel)roiLabel.getParent()).setBorder(ModuleSummary.disabledBorder);
									textRoI += "0 %";
								}
								roiLabel.setToolTipText(result.getROIDetails());
	
							}else	{
								roiLabel.setToolTipText(null);
								roiLabel.setForeground(ColorVariables.greyColor);
								((JPanel)roiLabel.getParent()).setBorder(ModuleSummary.disabledBorder);
								textRoI += "-";
							}
							roiLabel.setText(textRoI);
	
							// ITM, average buy-in, average time and average hands all depend on
							// the session count. With no sessions each shows a grey "-" with the
							// disabled border and no tooltip.
							String textItm = "";
							
							if (result.getNbSessions()>0) {
								float itm=result.getITM();
								textItm += SelnolinUtils.getDecimalFloat(itm,1) + " " +  "%";
								itmLabel.setToolTipText(result.getPourcentITMDetails());
							}else	{
								itmLabel.setToolTipText(null);
								itmLabel.setForeground(ColorVariables.greyColor);
								((JPanel)itmLabel.getParent()).setBorder(ModuleSummary.disabledBorder);
								textItm += "-";
							}
							itmLabel.setText(textItm);
	
							String textAverageBuyIn = "";
							
							if (result.getNbSessions()>0) {
								// The average buy-in always gets a "+" prefix, because it is never
								// checked for sign.
								textAverageBuyIn += "+"+ SelnolinUtils.getDecimalFloat(result.getAverageBuyIn(),2) + " " + "[MONEY]".replace("[MONEY]", SelnolinApplication.getParametersService().getCurrencyText());
								averageBuyinLabel.setToolTipText(result.getAverageBuyInDetails());
							}else	{
								averageBuyinLabel.setToolTipText(null);
								averageBuyinLabel.setForeground(ColorVariables.greyColor);
								((JPanel)averageBuyinLabel.getParent()).setBorder(ModuleSummary.disabledBorder);
								textAverageBuyIn += "-";
							}
							averageBuyinLabel.setText(textAverageBuyIn);
						
							
							String textAverageTime = "";
				
							if (result.getNbSessions()>0) {
								textAverageTime += result.getAverageTimeStr();
								averageTimeLabel.setToolTipText(result.getAverageTimeDetails());
							}else	{
								averageTimeLabel.setToolTipText(null);
								averageTimeLabel.setForeground(ColorVariables.greyColor);
								((JPanel)averageTimeLabel.getParent()).setBorder(ModuleSummary.disabledBorder);
								textAverageTime += "-";
							}
							averageTimeLabel.setText(textAverageTime);
	
	
							String textAverageHands = "";
				
							if (result.getNbSessions()>0) {
								textAverageHands += result.getAverageHandsStr();
								averageHandsLabel.setToolTipText(result.getAverageHandsDetails());
							}else	{
								averageHandsLabel.setToolTipText(null);
								averageHandsLabel.setForeground(ColorVariables.greyColor);
								((JPanel)averageHandsLabel.getParent()).setBorder(ModuleSummary.disabledBorder);
								textAverageHands += "-";
							}
							averageHandsLabel.setText(textAverageHands);
	
	
	
							String textAveragePlayers = "";
				
							// Average players is gated on the count of sessions that have player
							// data, not on the total session count.
							if (result.getNbSessionsWithPlayers()>0){
								textAveragePlayers += result.getAveragePlayersStr();
								averagePlayersLabel.setToolTipText(result.getAveragePlayersDetails());
							}else	{
								averagePlayersLabel.setToolTipText(null);
								averagePlayersLabel.setForeground(ColorVariables.greyColor);
								((JPanel)averagePlayersLabel.getParent()).setBorder(ModuleSummary.disabledBorder);
								textAveragePlayers += "-";
							}
							averagePlayersLabel.setText(textAveragePlayers);
	
							
							String textAverageNet = "";
	
							// Average net and hourly net follow the net gain pattern and also set
							// their detail tooltip when the value is non-zero. At zero the tooltip
							// is cleared.
							if (result.getAverageNet()>0f) {
								textAverageNet += "+" + SelnolinUtils.getDecimalFloat(result.getAverageNet(),2) + " " + "[MONEY]".replace("[MONEY]", SelnolinApplication.getParametersService().getCurrencyText());
								((JPanel)averageNetLabel.getParent()).setBorder(ModuleSummary.okBorder);
								averageNetLabel.setToolTipText(result.getAverageNetDetails());
							}
							else if (result.getAverageNet()<0f)	{
								textAverageNet += "-" + SelnolinUtils.getDecimalFloat(Math.abs(result.getAverageNet()),2) + " " + "[MONEY]".replace("[MONEY]", SelnolinApplication.getParametersService().getCurrencyText());
								((JPanel)averageNetLabel.getParent()).setBorder(ModuleSummary.nokBorder);
								averageNetLabel.setToolTipText(result.getAverageNetDetails());
							} else {
								averageNetLabel.setForeground(ColorVariables.greyColor);
								((JPanel)averageNetLabel.getParent()).setBorder(ModuleSummary.disabledBorder);
								textAverageNet += "-";
								averageNetLabel.setToolTipText(null);
							}
							averageNetLabel.setText(textAverageNet);
	
							String textNetHourly = "";
	
							if (result.getNetHourly()>0f) {
								textNetHourly += "+" + SelnolinUtils.getDecimalFloat(result.getNetHourly(),2) + " " + "[MONEY]".replace("[MONEY]", SelnolinApplication.getParametersService().getCurrencyText());
								((JPanel)hourlyLabel.getParent()).setBorder(ModuleSummary.okBorder);
								hourlyLabel.setToolTipText(result.getHourlyNetDetails());
							}
							else if (result.getNetHourly()<0f)	{
								textNetHourly += "-" + SelnolinUtils.getDecimalFloat(Math.abs(result.getNetHourly()),2) + " " + "[MONEY]".replace("[MONEY]", SelnolinApplication.getParametersService().getCurrencyText());
								((JPanel)hourlyLabel.getParent()).setBorder(ModuleSummary.nokBorder);
								hourlyLabel.setToolTipText(result.getHourlyNetDetails());
							} else {
								hourlyLabel.setForeground(ColorVariables.greyColor);
								((JPanel)hourlyLabel.getParent()).setBorder(ModuleSummary.disabledBorder);
								textNetHourly += "-";
								hourlyLabel.setToolTipText(null);
							}
							hourlyLabel.setText(textNetHourly);
	
							String textnbHandsHourly = "";
	
							// The hourly hand count is an integer appended as is, so it has no
							// sign prefix and no decimals argument.
							if (result.getNbHandsHourly()>0) {
								textnbHandsHourly += result.getNbHandsHourly();
							}else	{
								hourlyNbHands.setToolTipText(null);
								hourlyNbHands.setForeground(ColorVariables.greyColor);
								((JPanel)hourlyNbHands.getParent()).setBorder(ModuleSummary.disabledBorder);
								textnbHandsHourly += "-";
							}
							hourlyNbHands.setText(textnbHandsHourly);
						
							
						
							String textWonsGlobal = "";
				
							// With no sessions the raw gain keeps its current foreground and only
							// gets the disabled border. When there are sessions it is written
							// without a sign prefix or a border change.
							if (result.getNbSessions()>0) {
								textWonsGlobal += SelnolinUtils.getDecimalFloat(result.getRawGain(), 2) + " " + "[MONEY]".replace("[MONEY]", SelnolinApplication.getParametersService().getCurrencyText());
							}else	{
								((JPanel)wonsGlobalLabel.getParent()).setBorder(ModuleSummary.disabledBorder);
								textWonsGlobal += "-";
							}
							wonsGlobalLabel.setText(textWonsGlobal);
	
	
							
							String textAmountGlobal = "";
				
							// Total buy-ins: with no sessions the label is greyed, but its border
							// is not changed.
							if (result.getNbSessions()>0) {
								textAmountGlobal += SelnolinUtils.getDecimalFloat(result.getTotalBuyins(),2) + " " + "[MONEY]".replace("[MONEY]", SelnolinApplication.getParametersService().getCurrencyText());
							}else	{
								amountGlobalLabel.setForeground(ColorVariables.greyColor);
								textAmountGlobal += "-";
							}
							amountGlobalLabel.setText(textAmountGlobal);
	
	
							
			
							String textNetEv = "";
							// Net EV gain is read once into a local and then follows the net gain
							// pattern.
							float netEvGain =result.getNetEvGain();
							if (netEvGain>0f) {
								textNetEv += "+" + SelnolinUtils.getDecimalFloat(netEvGain,2)  + " " + "[MONEY]".replace("[MONEY]", SelnolinApplication.getParametersService().getCurrencyText());
								((JPanel)netEvGainLabel.getParent()).setBorder(ModuleSummary.okBorder);
							}
							else if (netEvGain<0f)	{
								textNetEv += "-" + SelnolinUtils.getDecimalFloat(Math.abs(netEvGain),2) + " " + "[MONEY]".replace("[MONEY]", SelnolinApplication.getParametersService().getCurrencyText());
								((JPanel)netEvGainLabel.getParent()).setBorder(ModuleSummary.nokBorder);
							} else {
								netEvGainLabel.setForeground(ColorVariables.greyColor);
								((JPanel)netEvGainLabel.getParent()).setBorder(ModuleSummary.disabledBorder);
								textNetEv += "-";
							}
							netEvGainLabel.setText(textNetEv);
							
							
							String textRake = "";
			
							if (result.getRake()>0f) {
								// Rake uses the single-argument getDecimalFloat and no sign. A
								// value of zero or less shows a grey "-" and leaves the border as
								// it was.
								textRake += SelnolinUtils.getDecimalFloat(result.getRake()) + " " + "[MONEY]".replace("[MONEY]", SelnolinApplication.getParametersService().getCurrencyText());
							}else	{
								rakeLabel.setForeground(ColorVariables.greyColor);
								textRake += "-";
							}
							rakeLabel.setText(textRake);
	
							
							String textRakeRate = "";
					
							// The rake rate is shown only when total buy-ins are positive, as a
							// percentage passed with 2 decimals.
							if (result.getTotalBuyins()>0f) {
								textRakeRate += SelnolinUtils.getDecimalFloat(result.getRakeRate(),2) + " " +  "%";
							}else	{
								rakeRateLabel.setForeground(ColorVariables.greyColor);
								textRakeRate += "-";
							}
							rakeRateLabel.setText(textRakeRate);
							
							// EV chips exist only in the non-live tournament layout. They go
							// through setTextResult, which rounds to the configured number of
							// decimals.
							if (sessionType==1 && !isLive()) 	{
								
								evChipsLabel.setToolTipText(result.getEvChipsDetails());
								setTextResult(evChipsLabel, result.getEvChipsPerGame(),getEvChipsDecimals());
							}				
							
	
				
	
							// Net per 100 is read once into a local and then follows the net gain
							// pattern.
							String textNet100Gain = "";
							float net100Gain =result.getNet100();
							if (net100Gain>0f) {
								textNet100Gain += "+" + SelnolinUtils.getDecimalFloat(net100Gain,2) + " " + "[MONEY]".replace("[MONEY]", SelnolinApplication.getParametersService().getCurrencyText());
								((JPanel)net100GainLabel.getParent()).setBorder(ModuleSummary.okBorder);
							}
							else if (net100Gain<0f)	{
								textNet100Gain += "-" + SelnolinUtils.getDecimalFloat(Math.abs(net100Gain),2) + " " + "[MONEY]".replace("[MONEY]", SelnolinApplication.getParametersService().getCurrencyText());
								((JPanel)net100GainLabel.getParent()).setBorder(ModuleSummary.nokBorder);
							} else {
								net100GainLabel.setForeground(ColorVariables.greyColor);
								((JPanel)net100GainLabel.getParent()).setBorder(ModuleSummary.disabledBorder);
								textNet100Gain += "-";
							}
							net100GainLabel.setText(textNet100Gain);
	
			
						}
						// The space KO summary is applied whether or not there were hands, but
						// only while this run is still the latest reload.
						if (spaceKo!=null) setSpaceKo(spaceKo);
					}
					// The element count and dataReloaded run after every worker pass, including
					// passes whose results were dropped as stale.
					setNbElements(result.getNbSessions());
					dataReloaded();
				}
			}.start();
		}
	}

	/**
	 * Returns the module int captured at construction.
	 */
	public int getSessionType() {
		return sessionType;
	}

	/**
	 * The tooltip depends on the number of games and the text on the number of draws, so a summary
	 * can have a tooltip while its text is "-".
	 */
	private void setSpaceKo(SpaceKoMultipliers spaceKo) {
		if (spaceKo.getGames()>0) {
			PokerVariables.Currency prefCurrency = SelnolinApplication.getParametersService().getReferenceCurrency();
			// The multiplier is 1 when the reference currency is the euro; otherwise it is the
			// configured conversion for the euro, and it is passed with the currency text to build
			// the tooltip.
			float multiplier = prefCurrency == PokerVariables.Currency.EURO ? 1: SelnolinApplication.getParametersService().getConversion(PokerVariables.Currency.EURO);
			spaceKoLabel.setToolTipText(spaceKo.getTooltip(multiplier,SelnolinApplication.getParametersService().getCurrencyText()));
		} else {
			spaceKoLabel.setToolTipText(null);
		}
		// A positive draw count shows the summary text with the value colour and an empty border.
		// Otherwise the label shows a grey "-" with the disabled border.
		if (spaceKo.getDraws()>0) {
			spaceKoLabel.setForeground(valuesColor);
			((JPanel)spaceKoLabel.getParent()).setBorder(ModuleSummary.emptyBorder);
			spaceKoLabel.setText(spaceKo.getSummaryText());
		} else {
			spaceKoLabel.setForeground(greyColor);
			((JPanel)spaceKoLabel.getParent()).setBorder(ModuleSummary.disabledBorder);
			spaceKoLabel.setText("-");
		}
	}

	/**
	 * Reads the EV chips decimal count from the parameters service, falling back to 0 when the
	 * property is not set.
	 */
	private int getEvChipsDecimals() {
		return SelnolinApplication.getParametersService().getPropertyInt("display.decimals.evChips", 0);	
	}

	/**
	 * Formats with no decimals by passing 0 to the three-argument overload.
	 */
	private void setTextResult(JLabel label, float result) {
		setTextResult(label, result, 0);
	}
	
	/**
	 * Rounds the value first, then formats it according to the session type. The border variant
	 * depends on whether a module is set: with none, the profile variants are used.
	 */
	private void setTextResult(JLabel label, float result, int decimals) {
		if (decimals>0) {
			// With decimals 1, 12.345 becomes Math.round(123.45) = 123, then 123 / 10 = 12.3.
			float div = (float)Math.pow(10, decimals);
			result = (Math.round(result*div))/div;
		}
		else {
			// Math.round on a float rounds halves toward positive infinity, so 2.5 becomes 3, -2.5
			// becomes -2, and -0.4 becomes 0, which then takes the zero branch.
			result = Math.round(result);
		}
		String textResult = "";
		// Tournament values go through getNumberWithShortcutsMTT. The decimals overload is used
		// when decimals is positive; otherwise the value is rounded again to an int.
		if (sessionType==1) 	{
			if (result>0f) {
				if (getModule()!=null)((JPanel)label.getParent()).setBorder(okBorder);
				else ((JPanel)label.getParent()).setBorder(okBorderForProfile);
				// The sign is written separately and the absolute value is formatted, so the
				// formatter only ever gets non-negative numbers.
				textResult += "+" + (decimals>0
								    ? SelnolinUtils.getNumberWithShortcutsMTT((float)result, decimals)
							   		: SelnolinUtils.getNumberWithShortcutsMTT(Math.round(result)));
			}
			else if (result<0f)	{
				if (getModule()!=null)((JPanel)label.getParent()).setBorder(nokBorder);
				else ((JPanel)label.getParent()).setBorder(nokBorderForProfile);
				textResult += "-" + (decimals>0 
						?  SelnolinUtils.getNumberWithShortcutsMTT(Math.abs((float)result), decimals)
						:  SelnolinUtils.getNumberWithShortcutsMTT(Math.abs(Math.round(result))));
			}
			else {
				// A rounded zero shows a grey "-" with the disabled border, so tiny values that
				// round to zero look the same as having no data.
				if (getModule()!=null) ((JPanel)label.getParent()).setBorder(disabledBorder);
				else ((JPanel)label.getParent()).setBorder(disabledBorderForProfile);
				label.setForeground(greyColor);
				textResult += "-";
			}
		}
		else {
			// Values for other session types are formatted by getDecimalFloat with 1 decimal after
			// the same sign and border rules.
			if (result>0f)	{
				if (getModule()!=null)((JPanel)label.getParent()).setBorder(okBorder);
				else ((JPanel)label.getParent()).setBorder(okBorderForProfile);
				textResult += "+" + SelnolinUtils.getDecimalFloat(result,1);
			} else if (result<0f){
				if (getModule()!=null)((JPanel)label.getParent()).setBorder(nokBorder);
				else ((JPanel)label.getParent()).setBorder(nokBorderForProfile);
				textResult += "-" + SelnolinUtils.getDecimalFloat(Math.abs(result),1);
			} else {
				if (getModule()!=null)((JPanel)label.getParent()).setBorder(disabledBorder);
				else ((JPanel)label.getParent()).setBorder(disabledBorderForProfile);
				label.setForeground(greyColor);
				textResult += "-";
			}
		}	
		label.setText(textResult);
		
	}


	@Override
	public void updateConcentrationState() {
		super.updateConcentrationState();
		// After the parent update, re-initialises the MTT result table when the module int is 1
		// and the cash table otherwise. Any exception thrown here is caught and ignored.
		try { if(getModule().getModuleInt()==1) GameResultPanel.getMttGameResultPanel().initDataTable();
				 else GameResultPanel.getCashGameResultPanel().initDataTable();
		} catch (Exception e) {};
	}
	
	
	
}
