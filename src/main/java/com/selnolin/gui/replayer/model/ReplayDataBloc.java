/*
 * Holds one block of a replayer HUD: display settings copied from a DataBlocConfiguration plus an
 * ordered list of ReplayStatisticConfiguration entries. The two-argument constructor copies the
 * settings and, if the block name is to be shown, puts a name entry first in the list. compile()
 * then goes through the entries and, for each one with a statistic configuration, builds a
 * short-lived HudDataBox or StatisticLabel whose data methods all forward to the connected
 * HudLabel. It copies that label's header, value and colour back into the entry. hudLabel and
 * dataBlocConfiguration are both read by compile() and are excluded from JSON, so a block built
 * with the no-argument constructor carries only the copied values.
 */
package com.selnolin.gui.replayer.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.selnolin.gui.statistic.HudDataBox;
import com.selnolin.gui.statistic.StatisticLabel;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.gui.hud.common.HudLabel;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.hud.common.DataBlocConfiguration;
import com.selnolin.x3.server.hud.common.DataConfiguration;
import com.selnolin.x3.server.hud.common.HudVariables;
import com.selnolin.x3.server.statistic.common.StatisticConfiguration;
import com.selnolin.x3.server.statistic.common.StatisticPercentage;
import com.selnolin.x3.server.statistic.common.StatisticSummary;
import com.selnolin.x3.server.statistic.common.StatisticVariables;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class ReplayDataBloc implements HudVariables {
	
	/** Nom du bloc.*/
	private String name = I18NManager.getMessage("frames.hud.bloc");
	
	/** Description du bloc.*/
	private String description = "";
	
	/** Affichage du nom du bloc.*/
	private boolean showBlocName = false;
	
	/** Affichage des textes du bloc en gras.*/
	private boolean textBold = true;
	
	/** Couleur du texte.*/
	@JsonIgnore
	private Color color = Color.WHITE;
	
	/** Alignement du bloc.*/
	private int alignment = 0;
	
	/** Type de rendu du bloc.*/
	private int layoutType = 2;
	
	/** Type du rendu du bloc.*/
	private int displayType = 1;
	
	/** Taille de la police.*/
	private int fontSize = 12;
	
	/** Affichage du séparateur entre les statistiques.*/
	private boolean showSeparator = false;
	
	/** Liste des valeurs du bloc. Il peut s'agir de statistiques
	 * ou de string.*/
	private List<ReplayStatisticConfiguration> values = new ArrayList<>();
	
	/** Référence du label hud actuellement connecté à ce bloc.*/
	@JsonIgnore
	HudLabel hudLabel;
	
	/**
	 * Configuration passed to every label built in compile(); excluded from JSON, so it stays null
	 * on a block built with the no-argument constructor.
	 */
	@JsonIgnore
	private DataBlocConfiguration dataBlocConfiguration;

	public ReplayDataBloc() {}

	/**
	 * The hudLabel and configuration are stored first, then every display setting overwrites its
	 * field default; name is copied before the showBlocName check so the seeded entry carries the
	 * configuration's name rather than the localized default.
	 */
	public ReplayDataBloc(HudLabel hudLabel, DataBlocConfiguration dataBlocConfiguration) {
		setHudLabel(hudLabel);
		setDataBlocConfiguration(dataBlocConfiguration);
		setName(dataBlocConfiguration.getName());
		setDescription(dataBlocConfiguration.getDescription());
		setShowBlocName(dataBlocConfiguration.isShowBlocName());
		setTextBold(dataBlocConfiguration.isTextBold());
		setColor(dataBlocConfiguration.getColor());
		setAlignment(dataBlocConfiguration.getAlignment());
		setLayoutType(dataBlocConfiguration.getLayoutType());
		setDisplayType(dataBlocConfiguration.getDisplayType());
		setFontSize(dataBlocConfiguration.getFontSize());
		setShowSeparator(dataBlocConfiguration.isShowSeparator());
		// Added before any statistic is appended through add(), so the name entry stays at index
		// 0.
		if(isShowBlocName())
			values.add(new ReplayStatisticConfiguration(name));
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isShowBlocName() {
		return showBlocName;
	}

	public void setShowBlocName(boolean showBlocName) {
		this.showBlocName = showBlocName;
	}

	public boolean isTextBold() {
		return textBold;
	}

	public void setTextBold(boolean textBold) {
		this.textBold = textBold;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public int getAlignment() {
		return alignment;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public int getLayoutType() {
		return layoutType;
	}

	public void setLayoutType(int layoutType) {
		this.layoutType = layoutType;
	}

	public int getDisplayType() {
		return displayType;
	}

	public void setDisplayType(int displayType) {
		this.displayType = displayType;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public boolean isShowSeparator() {
		return showSeparator;
	}

	public void setShowSeparator(boolean showSeparator) {
		this.showSeparator = showSeparator;
	}

	/**
	 * Appends at the end, keeping insertion order; ReplayDataTab uses this to attach each
	 * statistic to the most recently created block.
	 */
	public void add(ReplayStatisticConfiguration value) {
		values.add(value);
	}
	
	/**
	 * Returns the live list, so changes made through it change this block.
	 */
	public List<ReplayStatisticConfiguration> getValues() {
		return values;
	}

	public void setValues(List<ReplayStatisticConfiguration> values) {
		this.values = values;
	}
	
	/**
	 * Entries whose getConfig() is null are skipped and keep whatever name, value and colour they
	 * already have; the other entries are overwritten with the values rendered from the current
	 * hudLabel state.
	 */
	public void compile() {
		for (ReplayStatisticConfiguration value : values) {
			StatisticConfiguration statisticConfiguration = value.getConfig();
			if (statisticConfiguration != null) {

				StatisticVariables.Statistic statistic = statisticConfiguration.getStatistic();
				HudDataBox label;
				// The empty statistic and statistics of type INFOS are flagged as non-statistics
				// and shown through a HudDataBox that reports itself as being in the replayer.
				if (statistic == StatisticVariables.Statistic.empty || 
						statistic.getStatisticType() == StatisticVariables.StatisticType.INFOS) {
					value.setStat(false);
					label = new HudDataBox(dataBlocConfiguration, statisticConfiguration) {
						
						
						@Override
						protected boolean isReplayer() { return true; }
						
						// Each override reads hudLabel when it is called, not when the label is
						// built, so hudLabel must be set for as long as compile() uses the label.
						@Override
						protected int getSeat() { return hudLabel.getPlayer().getSeat(); }
						
						@Override
						protected boolean isHero() { return hudLabel.isHero(); }
						
						@Override
						protected boolean isGlobal() { return hudLabel.isGlobal(); }
						
						@Override
						public DataConfiguration getDataConfiguration() { return hudLabel.getDataConfiguration(); }
						
						@Override
						public String getToolTipText() { return super.getToolTipText(); }
						
						@Override
						public String getPlayerNotes() { return hudLabel.getPlayerNotes(); }
						
						@Override
						public int getNbHands(StatisticConfiguration stat) { return hudLabel.getNbHands(stat); }
						
						@Override
						public PokerPlayer getPlayer() { return hudLabel.getPlayer(); }
						
						@Override
						public Color getCategoryColor(int category) { return hudLabel.getCategoryColor(category); }
						
						@Override
						public int getNbBB() { return hudLabel.getNbBB(); }
						
						@Override
						public Color getNbBBColor() { return hudLabel.getNbBBColor(); }
						
						@Override
						public float getZoneInM() { return hudLabel.getZoneInM(); }
						
						@Override
						public float getZoneInMEffectif() { return hudLabel.getZoneInMEffectif(); }
						
						@Override
						public Color getMEffectifColor() { return hudLabel.getMEffectifColor(); }
						
						@Override
						public Color getMColor() { return hudLabel.getMColor(); }
						
						@Override
						public float getRatio() { return hudLabel.getRatio(); }
						
						@Override
						public PokerVariables.Currency getCurrency() { return hudLabel.getCurrency(); }
						
						@Override
						public StatisticSummary getStatisticsSummary() { return hudLabel.getStatisticsSummary(); }
					};
				}
				else {
					// All other statistics are flagged as statistics and rendered with a
					// StatisticLabel whose merge() returns false.
					value.setStat(true);
					label = new StatisticLabel(dataBlocConfiguration, statisticConfiguration) {
						
						
						@Override
						protected boolean merge() { return false; }
						
						@Override
						protected boolean isHero() { return hudLabel.isHero(); }
						
						@Override
						protected boolean isGlobal() { return hudLabel.isGlobal(); }
						
						@Override
						public DataConfiguration getDataConfiguration() { return hudLabel.getDataConfiguration(); }
						
						@Override
						public String getToolTipText() { return super.getToolTipText(); }
						
						@Override
						public boolean isInFullProfile() { return hudLabel.isInFullProfile(); }
						
						@Override
						public String getPlayerNotes() { return hudLabel.getPlayerNotes(); }
						
						@Override
						public int getNbHands(StatisticConfiguration stat) { return hudLabel.getNbHands(stat); }
						
						@Override
						public PokerPlayer getPlayer() { return hudLabel.getPlayer(); }
						
						@Override
						public Color getCategoryColor(int category) { return hudLabel.getCategoryColor(category); }
						
						@Override
						public int getNbBB() { return hudLabel.getNbBB(); }
						
						@Override
						public Color getNbBBColor() { return hudLabel.getNbBBColor(); }
						
						@Override
						public float getZoneInM() { return hudLabel.getZoneInM(); }
						
						@Override
						public float getZoneInMEffectif() { return hudLabel.getZoneInMEffectif(); }
						
						@Override
						public Color getMEffectifColor() { return hudLabel.getMEffectifColor(); }
						
						@Override
						public Color getMColor() { return hudLabel.getMColor(); }
						
						@Override
						public float getRatio() { return hudLabel.getRatio(); }
						
						@Override
						public PokerVariables.Currency getCurrency() { return hudLabel.getCurrency(); }
						
						@Override
						public StatisticSummary getStatisticsSummary() { return hudLabel.getStatisticsSummary(); }
					};
				}
				// Only non-empty statistics get a percentage; the empty one is updated with null.
				if (statistic.isNotEmpty()) {
					label.checkStatsNamesVisibility();
					StatisticPercentage percentage;
					// A negative played-hand count gives a fixed 100/100 percentage instead of a
					// lookup in the statistics summary; for example, a count of -1 yields
					// StatisticPercentage(100, 100).
					if (hudLabel.getNbHandsPlayed() < 0)
						percentage = new StatisticPercentage(100, 100);
					else
						percentage = hudLabel.getStatisticsSummary().getPercentage(statisticConfiguration);
					
					label.update(dataBlocConfiguration, statisticConfiguration, percentage);
				}
				else
					label.update(dataBlocConfiguration, statisticConfiguration, null);
				
				// Only the header, value and value colour are kept; the label itself is dropped at
				// the end of the iteration.
				value.setName(label.getHeader());
				value.setValue(label.getValue());
				value.setColor(label.getValueColor());
			}
		}
	}
	
	@JsonIgnore
	public boolean isEmpty() {
		return values.size() == 0;
	}

	public HudLabel getHudLabel() {
		return hudLabel;
	}

	/**
	 * compile() reads this field through every forwarding override, so it must be set before
	 * compile() runs.
	 */
	public void setHudLabel(HudLabel hudLabel) {
		this.hudLabel = hudLabel;
	}

	public DataBlocConfiguration getDataBlocConfiguration() {
		return dataBlocConfiguration;
	}

	public void setDataBlocConfiguration(DataBlocConfiguration dataBlocConfiguration) {
		this.dataBlocConfiguration = dataBlocConfiguration;
	}
	
}
