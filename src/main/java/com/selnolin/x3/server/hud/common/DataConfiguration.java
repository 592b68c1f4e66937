/*
 * Holds one HUD-style configuration for a single data type, as an ordered list of tabs, each
 * holding bloc and statistic elements, plus tab placement, tab font size, line spacing and one
 * boolean option. The XML constructor reads a root element into this tree, and setConfiguration
 * writes the same tree back as tab and element nodes. The tab methods keep each tab's own index
 * equal to its list position. initFilters walks the hud, profile, notes and categories
 * configurations reached through the helper and raises flags that tell query code which position,
 * stack and street filters are needed. It also gathers the sorted stack bounds behind
 * getStackSegmentSql.
 */
package com.selnolin.x3.server.hud.common;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.selnolin.x3.common.poker.TableContent;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.statistic.common.StatisticConfiguration;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.Color;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JTabbedPane;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

//C'est la 'racine' de la configuration :
// il regroupe une liste de DataTabConfiguration (hudDataTabConfiguration par exemple)
public class DataConfiguration implements StatisticVariables, HudVariables {
	/**
	 * Filled by the two helper constructors; the no-argument constructor leaves it null until
	 * setDataTabConfigurations is called.
	 */
	private List<DataTabConfiguration> dataTabConfigurations;
	/**
	 * Only the strings returned by getTabPlacements are kept by setTabPlacement; anything else
	 * falls back to this "South" default.
	 */
	private String tabPlacement = "South";
	private int tabFontSize = 8;
	private int lineSpacing = 0;
	
	/**
	 * Read and written through isHideUnrelevantData/setHideUnrelevantData and stored as the
	 * "option" XML attribute.
	 */
	private boolean option = false;
	
	
	/**
	 * The allowed placements depend on the data type: notes get North, South and NEVER; categories
	 * get the four sides plus BORDER and NEVER; every other type gets only the four sides.
	 * setTabPlacement validates against this list, so the data type must be set before a placement
	 * is applied.
	 */
	@JsonIgnore
	public String[] getTabPlacements(){
		if(getDataType() == "notes")return new String[] { "North", "South", "NEVER" };
		if(getDataType() == "categories")return new String[] { "North", "West", "South", "East", "BORDER", "NEVER" };
		return new String[] { "North", "West", "South", "East" };
	}
	
	@JsonIgnore
	private Helper	helper;

	/**
	 * Selects the rules for placements, default colours, level thresholds and default option; the
	 * code checks it against the "hud", "profile", "notes" and "categories" literals.
	 */
	private String dataType;

	public DataConfiguration() {}
	
	
	/**
	 * dataType is assigned before any placement is set, because setTabPlacement consults
	 * getTabPlacements, which reads it.
	 */
	public DataConfiguration(Helper helper, String dataType){
		setHelper(helper);
		this.dataType = dataType;
		this.dataTabConfigurations = new ArrayList<DataTabConfiguration>();
	}

	/**
	 * Builds the tree from XML: each "tab" child becomes a DataTabConfiguration, and each of its
	 * "element" children becomes a bloc or a statistic inserted at its document position.
	 * Exceptions are caught per tab and per element and logged, so one malformed element is
	 * skipped while the rest still load; the constructor itself only throws for failures outside
	 * those blocks.
	 */
	public DataConfiguration(Helper helper, String dataType, Element root) throws Exception {
		this(helper, dataType);
		// A missing attribute reads as an empty string, which matches no allowed placement and so
		// yields "South".
		setTabPlacement(root.getAttribute("tabPlacement"));
		
		// tabFontSize defaults to 8 when absent; a non-numeric value throws out of the
		// constructor.
		if(!root.getAttribute("tabFontSize").isEmpty())setTabFontSize(Integer.parseInt(root.getAttribute("tabFontSize")));
		else setTabFontSize(8);
		
		// When absent, lineSpacing keeps its default of 0, which is also the value that
		// setConfiguration leaves unwritten.
		if(!root.getAttribute("lineSpacing").isEmpty())setLineSpacing(Integer.parseInt(root.getAttribute("lineSpacing")));
		
		
		// Without an "option" attribute the flag defaults to true only for the notes data type.
		if(root.getAttribute("option").isEmpty())setHideUnrelevantData(dataType == "notes");
		else setHideUnrelevantData(Boolean.parseBoolean(root.getAttribute("option")));
		
		
		NodeList tabsNodes = XPathAPI.selectNodeList(root, "tab");
		for (int tabIndex = 0; tabIndex < tabsNodes.getLength(); tabIndex++) {
			try{
				Element tabNode = (Element) tabsNodes.item(tabIndex);
				String tabName = tabNode.getAttribute("name");
				// A tab name that is an I18N key is shown translated; setConfiguration maps the
				// translated text back to the key when saving.
				if(I18NManager.containsMessage(tabName))tabName = I18NManager.getMessage(tabName);

				// The tab is registered before its elements are parsed, so the tab is kept even if
				// every element fails.
				DataTabConfiguration newTab = new DataTabConfiguration(this, tabName, tabIndex);		
				addTab(tabIndex, newTab);
				NodeList tabElementsNodes = XPathAPI.selectNodeList(tabNode, "element");
				for (int index = 0; index < tabElementsNodes.getLength(); index++) {
					try{
						Element elementNode = (Element) tabElementsNodes.item(index);
						String type = elementNode.getAttribute("type");
						String name = elementNode.getAttribute("name");

						// Elements whose type is neither "bloc" nor "stat" are silently ignored.
						if (type.equals("bloc")) {
							int alignment = Integer.parseInt(elementNode.getAttribute("alignment"));
							int layoutType = Integer.parseInt(elementNode.getAttribute("layoutType"));
							int fontsize = Integer.parseInt(elementNode.getAttribute("fontSize"));
							boolean showSeparator = Boolean.parseBoolean(elementNode.getAttribute("showSeparator"));

							// alignment, layoutType, fontSize and displayType are parsed with
							// Integer.parseInt, so a missing one throws and the whole bloc is
							// skipped by the catch below.
							DataBlocConfiguration newBloc = new DataBlocConfiguration(name, newTab, false);
							newBloc.setDescription(elementNode.getAttribute("description"));
							newBloc.setSortId(index);
							newBloc.setShowBlocName(Boolean.parseBoolean(elementNode.getAttribute("showName")));
							
							newBloc.setTextBold(Boolean.parseBoolean(elementNode.getAttribute("bold")));
							
							newBloc.setAlignment(alignment);
							newBloc.setLayoutType(layoutType);
							newBloc.setDisplayType(Integer.parseInt(elementNode.getAttribute("displayType")));
							newBloc.setFontSize(fontsize);
							
							newBloc.setShowSeparator(showSeparator);
							// Only an attribute that is present overrides the separator; otherwise
							// the bloc keeps whatever DataBlocConfiguration sets by default.
							if (elementNode.hasAttribute("separator")){
								String separator = elementNode.getAttribute("separator");
								newBloc.setSeparator(separator);
							}

							// A missing or non-numeric component, or a value outside 0..255
							// rejected by java.awt.Color, falls back to redColor for notes and to
							// white for other types.
							try{
								int c1R = Integer.parseInt(elementNode.getAttribute("cR"));
								int c1G = Integer.parseInt(elementNode.getAttribute("cG"));
								int c1B = Integer.parseInt(elementNode.getAttribute("cB"));
								newBloc.setColor(new Color(c1R, c1G, c1B));
							}catch(Exception e){
								if(getDataType() == "notes")newBloc.setColor(redColor);
								else newBloc.setColor(Color.WHITE);
							}
							
							// category_auto is optional; setConfiguration writes it only when it
							// is above 0.
							if(!elementNode.getAttribute("category_auto").isEmpty())newBloc.setCategoryAuto(Integer.parseInt(elementNode.getAttribute("category_auto")));
							
							newTab.addTabElement(newBloc, index);
						} else if (type.equals("stat")) {

							// id, minimumHands, lvl1 and lvl2 are required numbers; a missing one
							// throws and drops this statistic through the catch below.
							Statistic statistic = Statistic.get(Integer.parseInt(elementNode.getAttribute("id")));
							int nbHands = Integer.parseInt(elementNode.getAttribute("minimumHands"));

							StatisticConfiguration statisticConfiguration = new StatisticConfiguration(statistic);
							statisticConfiguration.setSortId(index);

							statisticConfiguration.setMinimumHands(nbHands);
							statisticConfiguration.updatePositionsExcludes(elementNode.getAttribute("positions_exc"));
							statisticConfiguration.updateVsPositionsExcludes(elementNode.getAttribute("vs_positions_exc"));
							statisticConfiguration.updateResultsExcludes(elementNode.getAttribute("results_exc"));
							// Compatibility:
							// old profiles have zone min/max, new ones may have a
							// "bb_min" and a "bb_max" attribute.
							if (elementNode.hasAttribute("bb_min")) {
								// hasAttribute is true even for an empty value, and
								// setConfiguration always writes bb_min, so saved files always
								// take this branch. An empty or unparsable bound becomes null,
								// meaning no limit on that side. The zone attributes are then
								// ignored.
								statisticConfiguration.setStackRange(parseStackBound(elementNode.getAttribute("bb_min")),
										parseStackBound(elementNode.getAttribute("bb_max")));
							} else if (!elementNode.getAttribute("zone_min").isEmpty()) {
								// Only reached for older files without bb_min; zone_max is parsed
								// unconditionally, so a zone_min without a zone_max throws.
								statisticConfiguration.setZoneMin(Zone.get(Integer.parseInt(elementNode.getAttribute("zone_min"))));
								statisticConfiguration.setZoneMax(Zone.get(Integer.parseInt(elementNode.getAttribute("zone_max"))));
							}
							statisticConfiguration.setName(name);
							statisticConfiguration.setShowStatName(Boolean.parseBoolean(elementNode.getAttribute("showName")));

							// 3 niveau ou pas ?
							if (!elementNode.getAttribute("lvl3").isEmpty()) {
								// Three explicit thresholds take priority over the two-threshold
								// form below.
								statisticConfiguration.setLevel(1, Integer.parseInt(elementNode.getAttribute("lvl1")));
								statisticConfiguration.setLevel(2, Integer.parseInt(elementNode.getAttribute("lvl2")));
								statisticConfiguration.setLevel(3, Integer.parseInt(elementNode.getAttribute("lvl3")));
							}else{
								// Two-threshold form: the third level is derived depending on the
								// data type.
								int level1 = Integer.parseInt(elementNode.getAttribute("lvl1"));
								int level2 = Integer.parseInt(elementNode.getAttribute("lvl2"));
								// For notes the two values are kept and level 3 is pinned to 100.
								// For example, lvl1=20 and lvl2=40 give 20, 40, 100.
								if(getDataType() == "notes"){//4 couleurs / 2 seuils
									statisticConfiguration.setLevel(1, level1);
									statisticConfiguration.setLevel(2, level2);
									statisticConfiguration.setLevel(3, 100);
								}else{//2 couleurs / 4 seuils 
									// For other types level 2 is the integer midpoint, so lvl1=20
									// and lvl2=40 give 20, 30, 40; odd sums round toward zero, as
									// in 20 and 41 giving 30.
									statisticConfiguration.setLevel(1, level1);
									statisticConfiguration.setLevel(2, (level1+level2)/2);
									statisticConfiguration.setLevel(3, level2);
								}
							}
							
							//Version sans gradient
							if(!elementNode.getAttribute("fgR").isEmpty()){
								// The foreground colour is read only when fgR exists; fgI, which
								// sets the inherit-text-colour flag, is read only inside that
								// case.
								int fg1R = Integer.parseInt(elementNode.getAttribute("fgR"));
								int fg1G = Integer.parseInt(elementNode.getAttribute("fgG"));
								int fg1B = Integer.parseInt(elementNode.getAttribute("fgB"));
								statisticConfiguration.setForegroundColor(new Color(fg1R, fg1G, fg1B));
								if(!elementNode.getAttribute("fgI").isEmpty())statisticConfiguration.setInheritTextColor(Boolean.parseBoolean(elementNode.getAttribute("fgI")));
							}
							
							
							//Version avec gradient
							if(!elementNode.getAttribute("c4R").isEmpty()){
								//HUD:
								int c1R = Integer.parseInt(elementNode.getAttribute("c1R"));
								int c1G = Integer.parseInt(elementNode.getAttribute("c1G"));
								int c1B = Integer.parseInt(elementNode.getAttribute("c1B"));
								// With a c4R attribute all four colours map one-to-one onto colour
								// slots 1 to 4.
								statisticConfiguration.setColor1(new Color(c1R, c1G, c1B));

								int c2R = Integer.parseInt(elementNode.getAttribute("c2R"));
								int c2G = Integer.parseInt(elementNode.getAttribute("c2G"));
								int c2B = Integer.parseInt(elementNode.getAttribute("c2B"));
								statisticConfiguration.setColor2(new Color(c2R, c2G, c2B));

								//PROFIL:
								int c3R = Integer.parseInt(elementNode.getAttribute("c3R"));
								int c3G = Integer.parseInt(elementNode.getAttribute("c3G"));
								int c3B = Integer.parseInt(elementNode.getAttribute("c3B"));
								statisticConfiguration.setColor3(new Color(c3R, c3G, c3B));

								int c4R = Integer.parseInt(elementNode.getAttribute("c4R"));
								int c4G = Integer.parseInt(elementNode.getAttribute("c4G"));
								int c4B = Integer.parseInt(elementNode.getAttribute("c4B"));
								statisticConfiguration.setColor4(new Color(c4R, c4G, c4B));
							}else{
								//HUD:
								int c1R = Integer.parseInt(elementNode.getAttribute("c1R"));
								// Without c4R only three colours exist: c1 goes to slot 1, c2
								// fills slots 2 and 3, and c3 moves to slot 4.
								int c1G = Integer.parseInt(elementNode.getAttribute("c1G"));
								int c1B = Integer.parseInt(elementNode.getAttribute("c1B"));
								statisticConfiguration.setColor1(new Color(c1R, c1G, c1B));

								int c2R = Integer.parseInt(elementNode.getAttribute("c2R"));
								int c2G = Integer.parseInt(elementNode.getAttribute("c2G"));
								int c2B = Integer.parseInt(elementNode.getAttribute("c2B"));
								statisticConfiguration.setColor2(new Color(c2R, c2G, c2B));
								// Slot 3 gets the same colour as slot 2.
								statisticConfiguration.setColor3(new Color(c2R, c2G, c2B));
								
								//PROFIL:
								int c3R = Integer.parseInt(elementNode.getAttribute("c3R"));
								int c3G = Integer.parseInt(elementNode.getAttribute("c3G"));
								int c3B = Integer.parseInt(elementNode.getAttribute("c3B"));
								// c3 of a three-colour element becomes colour 4.
								statisticConfiguration.setColor4(new Color(c3R, c3G, c3B));
							}
							//Relatif à PROFIL
							if(!elementNode.getAttribute("showValue").isEmpty()){
								// The three display flags are read only when showValue is present;
								// otherwise they keep the defaults of StatisticConfiguration.
								statisticConfiguration.setShowRealised(Boolean.parseBoolean(elementNode.getAttribute("showRealised")));
								statisticConfiguration.setShowPossible(Boolean.parseBoolean(elementNode.getAttribute("showPossible")));
								statisticConfiguration.setShowValue(Boolean.parseBoolean(elementNode.getAttribute("showValue")));
							}
							
							newTab.addTabElement(statisticConfiguration, index);
						}
					}catch(Exception e){
						// Logs and continues with the next element; its index stays unused, so
						// later elements keep their document positions as sortId.
						SelnolinUtils.error(e.getMessage(),e);
					}
				}
				// every statistic has a blocConfigurationId to link with a bloc. But the user can put a statistic before the first bloc. It has no id: switch the first statistic in this case.
				
				if(newTab.putFirstBlocFirst()){
					// The message is logged only when putFirstBlocFirst returns true.
					SelnolinUtils.info("HUD "+ getDataType() + " / " + tabName + ": statistics in front of every bloc put back in the first one (v2-1623)");
				}
			}catch(Exception e){
				SelnolinUtils.error(e.getMessage(),e);
			}
		}
	}

	/**
	 * Writes this configuration into node as attributes plus one "tab" child per tab and one
	 * "element" child per bloc or statistic. Any exception stops the write and is only logged, so
	 * node may be left partly filled.
	 */
	public void setConfiguration(Document doc, Element node) {
		try {

			node.setAttribute("tabPlacement", getTabPlacement());
			node.setAttribute("tabFontSize", ""+getTabFontSize());
			
			// A line spacing of 0 is omitted, which the constructor reads back as 0.
			if(getLineSpacing() != 0)node.setAttribute("lineSpacing", ""+getLineSpacing());
			
			node.setAttribute("option", ""+isHideUnrelevantData());
			
			for (DataTabConfiguration tab : getDataTabConfigurations()) {

				Element tabNode = doc.createElement("tab");

				// Reverses the translation done on load: a name that is a known I18N value is
				// stored as its key, so the file stays language independent.
				if (I18NManager.containsValue(tab.getName()))tabNode.setAttribute("name", I18NManager.getKey(tab.getName()));
				else tabNode.setAttribute("name", tab.getName());

				for (TableContent tableContent : tab.getTabElements()) {
					Element elementNode = doc.createElement("element");
					if (tableContent instanceof DataBlocConfiguration) {
						DataBlocConfiguration hudBlocConfiguration = (DataBlocConfiguration) tableContent;
						elementNode.setAttribute("type", "bloc");
						elementNode.setAttribute("name", "" + hudBlocConfiguration.getName());
						
						elementNode.setAttribute("description", "" + hudBlocConfiguration.getDescription());
						
						elementNode.setAttribute("showName", ""+ hudBlocConfiguration.isShowBlocName());
						elementNode.setAttribute("alignment", ""+ hudBlocConfiguration.getAlignment());
						elementNode.setAttribute("layoutType", ""+ hudBlocConfiguration.getLayoutType());
						elementNode.setAttribute("fontSize", ""	+ hudBlocConfiguration.getFontSize());
						
						elementNode.setAttribute("showSeparator", "" + hudBlocConfiguration.isShowSeparator());
						// Always written, so a reload takes the hasAttribute branch and the loaded
						// separator is this value.
						elementNode.setAttribute("separator", "" + hudBlocConfiguration.getSeparator());
						
						elementNode.setAttribute("bold", "" + hudBlocConfiguration.isTextBold());
						
						elementNode.setAttribute("displayType", "" + hudBlocConfiguration.getDisplayType());
						// Only positive values are written; on reload an absent attribute leaves
						// the bloc's own default.
						if(hudBlocConfiguration.getCategoryAuto()>0)elementNode.setAttribute("category_auto", "" + hudBlocConfiguration.getCategoryAuto());
						
						
						elementNode.setAttribute("cR", "" + hudBlocConfiguration.getColor().getRed());
						elementNode.setAttribute("cG", "" + hudBlocConfiguration.getColor().getGreen());
						elementNode.setAttribute("cB", "" + hudBlocConfiguration.getColor().getBlue());
					} else if (tableContent instanceof StatisticConfiguration) {
						StatisticConfiguration statisticConfiguration = (StatisticConfiguration) tableContent;
						elementNode.setAttribute("type", "stat");
						// The id is written by string concatenation of getStatistic(), and the
						// constructor reads it back with Integer.parseInt and Statistic.get.
						elementNode.setAttribute("id", "" + statisticConfiguration.getStatistic());
						elementNode.setAttribute("positions_exc", statisticConfiguration.getPositionsExcludes_propertie());
						elementNode.setAttribute("vs_positions_exc", statisticConfiguration.getVsPositionsExcludes_propertie());
						
						elementNode.setAttribute("results_exc", statisticConfiguration.getResultsExcludes_propertie());
						
						// Zone and bb attributes are both written. Because bb_min is always
						// present, reload uses the stack range, and a null bound is written as an
						// empty string that parseStackBound turns back into null.
						elementNode.setAttribute("zone_min", "" + statisticConfiguration.getZoneMin());
						elementNode.setAttribute("zone_max", "" + statisticConfiguration.getZoneMax());
						elementNode.setAttribute("bb_min", statisticConfiguration.getStackMin() == null ? "" : "" + statisticConfiguration.getStackMin());
						elementNode.setAttribute("bb_max", statisticConfiguration.getStackMax() == null ? "" : "" + statisticConfiguration.getStackMax());
						elementNode.setAttribute("name", "" + statisticConfiguration.getName());
						elementNode.setAttribute("showName", "" + statisticConfiguration.isShowStatName());

						elementNode.setAttribute("fgR", "" + statisticConfiguration.getForegroundColor().getRed());
						elementNode.setAttribute("fgG", "" + statisticConfiguration.getForegroundColor().getGreen());
						elementNode.setAttribute("fgB", "" + statisticConfiguration.getForegroundColor().getBlue());
						elementNode.setAttribute("fgI", "" + statisticConfiguration.isInheritTextColor());
						elementNode.setAttribute("minimumHands", "" + statisticConfiguration.getMinimumHands());
						elementNode.setAttribute("lvl1", "" + statisticConfiguration.getLevel(1));
						elementNode.setAttribute("lvl2", "" + statisticConfiguration.getLevel(2));
						elementNode.setAttribute("lvl3", "" + statisticConfiguration.getLevel(3));
						
						//4 couleurs
						elementNode.setAttribute("c1R", "" + statisticConfiguration.getColor1().getRed());
						elementNode.setAttribute("c1G", "" + statisticConfiguration.getColor1().getGreen());
						elementNode.setAttribute("c1B", "" + statisticConfiguration.getColor1().getBlue());

						elementNode.setAttribute("c2R", "" + statisticConfiguration.getColor2().getRed());
						elementNode.setAttribute("c2G", "" + statisticConfiguration.getColor2().getGreen());
						elementNode.setAttribute("c2B", "" + statisticConfiguration.getColor2().getBlue());

						elementNode.setAttribute("c3R", "" + statisticConfiguration.getColor3().getRed());
						elementNode.setAttribute("c3G", "" + statisticConfiguration.getColor3().getGreen());
						elementNode.setAttribute("c3B", "" + statisticConfiguration.getColor3().getBlue());
						
						elementNode.setAttribute("c4R", "" + statisticConfiguration.getColor4().getRed());
						elementNode.setAttribute("c4G", "" + statisticConfiguration.getColor4().getGreen());
						elementNode.setAttribute("c4B", "" + statisticConfiguration.getColor4().getBlue());
						
						//Relatif à PROFIL
						
						elementNode.setAttribute("showRealised", "" + statisticConfiguration.isShowRealised());
						elementNode.setAttribute("showPossible", "" + statisticConfiguration.isShowPossible());
						elementNode.setAttribute("showValue", "" + statisticConfiguration.isShowValue());
					}else{
						// Reached for an element that is neither a bloc nor a statistic; the empty
						// element node is still appended below.
						SelnolinUtils.error("NI BLOC NI STAT !!!!");
						
					}
					tabNode.appendChild(elementNode);
				}
				node.appendChild(tabNode);
			}
		} catch (Exception e) {
			// The exception is only logged; callers get no signal that the node is incomplete.
			SelnolinUtils.error(e.getMessage(),e);
		}
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	/**
	 * when apply, just set the tabs
	 * @param newConfig : with new dataTabConfiguration
	 */
	public void update(DataConfiguration newConfig) {
		// Only the tab list and the placement are taken, and the list is shared with newConfig,
		// not copied. Font size, line spacing, option and data type are left unchanged.
		dataTabConfigurations = newConfig.getDataTabConfigurations();
		tabPlacement = newConfig.getTabPlacement();
	}

	/**
	 * Throws IndexOutOfBoundsException for an index outside the list.
	 */
	@JsonIgnore
	public DataTabConfiguration getDataTabConfiguration(int tabIndex) {
		return getDataTabConfigurations().get(tabIndex);
	}

	/**
	 * Shifts the stored index of every tab at or after tabIndex up by one before inserting, so
	 * stored indices keep matching positions. For example, inserting at 1 into tabs [0,1,2]
	 * renumbers the old 1 and 2 to 2 and 3. An index above size skips renumbering and the
	 * insertion throws.
	 */
	public void addTab(int tabIndex, DataTabConfiguration newTab) {
		// update all tab under the chosen index
		if (tabIndex <= getDataTabConfigurations().size()) {
			for (int k = tabIndex; k < getDataTabConfigurations().size(); k++) {
				getDataTabConfiguration(k).setTabIndex(k + 1);
			}
		}
		getDataTabConfigurations().add(tabIndex, newTab);
	}

	/**
	 * Removes by object, so the list's equals decides which entry goes, then renumbers every
	 * remaining tab to its position.
	 */
	public void deleteTab(int tabIndex) {
		getDataTabConfigurations().remove(getDataTabConfiguration(tabIndex));

		// update all tabs
		for (int k = 0; k < getDataTabConfigurations().size(); k++)
			getDataTabConfiguration(k).setTabIndex(k);
	}

	/**
	 * Swaps the tab with its left neighbour, both in the list and in their stored indices.
	 * tabIndex 0 throws on get(-1).
	 */
	public void moveTabToLeft(int tabIndex) {
		DataTabConfiguration previous = getDataTabConfigurations().get(tabIndex - 1);
		DataTabConfiguration selected = getDataTabConfigurations().get(tabIndex);
		getDataTabConfigurations().get(tabIndex - 1).setTabIndex(tabIndex);
		getDataTabConfigurations().get(tabIndex).setTabIndex(tabIndex - 1);
		getDataTabConfigurations().set(tabIndex - 1, selected);
		getDataTabConfigurations().set(tabIndex, previous);
	}

	/**
	 * Mirror of moveTabToLeft; the last index throws on get(tabIndex + 1).
	 */
	public void moveTabToRight(int tabIndex) {
		DataTabConfiguration next = getDataTabConfigurations().get(tabIndex + 1);
		DataTabConfiguration selected = getDataTabConfigurations().get(tabIndex);
		getDataTabConfigurations().get(tabIndex + 1).setTabIndex(tabIndex);
		getDataTabConfigurations().get(tabIndex).setTabIndex(tabIndex + 1);
		getDataTabConfigurations().set(tabIndex + 1, selected);
		getDataTabConfigurations().set(tabIndex, next);
	}

	public List<DataTabConfiguration> getDataTabConfigurations() {
		return dataTabConfigurations;
	}

	public void setDataTabConfigurations(List<DataTabConfiguration> dataTabConfigurations) {
		this.dataTabConfigurations = dataTabConfigurations;
	}
	
	/**
	 * Maps placement names to JTabbedPane constants. "BORDER" gives -1, and "NEVER" or any other
	 * value gives 0, which matches none of the four JTabbedPane side constants.
	 */
	@JsonIgnore
	public int getTabPlacementInt() {
		if(tabPlacement.equals("North"))return JTabbedPane.TOP;
		if(tabPlacement.equals("West"))return JTabbedPane.LEFT;
		if(tabPlacement.equals("South"))return JTabbedPane.BOTTOM;
		if(tabPlacement.equals("East"))return JTabbedPane.RIGHT;
		if(tabPlacement.equals( "BORDER"))return -1;
		return 0;
	}

	public String getTabPlacement() {
		return tabPlacement;
	}

	/**
	 * A null argument throws NullPointerException in equals. An unknown or empty value resets the
	 * placement to "South" even if that side is not in the list.
	 */
	public void setTabPlacement(String tabPlacement) {
		for(String position:getTabPlacements()){
			if (tabPlacement.equals(position)) {
				this.tabPlacement = tabPlacement;
				return;
			}
		}
		this.tabPlacement = "South";
	}

	// use to allow more request, based on stat available in the configuration
	// ( so excluding old stat in A profile...)

	@JsonIgnore
	private boolean positionPreflopFilter = false;
	/**
	 * Like the flags around them, these are only ever set to true by initFilters and are never
	 * cleared there.
	 */
	@JsonIgnore
	private boolean vsPositionPreflopFilter = false;
	@JsonIgnore
	private boolean positionPostflopFilter = false;
	@JsonIgnore
	private boolean zonePreflopFilter = false;
	@JsonIgnore
	private boolean zonePostflopFilter = false;
	@JsonIgnore
	private boolean positionAndZonePreflopFilter = false;

	@JsonIgnore
	private boolean positionAndZonePostflopFilter = false;
	@JsonIgnore
	private boolean postflopGlobal = false;
	@JsonIgnore
	private boolean flop = false, turn = false, river = false;

	@JsonIgnore
	private boolean performances = false;
	/**
	 * Empty until initFilters stores the result of collectStackBounds.
	 */
	@JsonIgnore
	private float[] stackBounds = new float[0];

	public float[] getStackBounds() {
		return stackBounds;
	}

	/**
	 * SQL expression giving the segment number of BB_START over the
	 * collected bounds X0 < X1 < ... < Xn-1 : segment 1 is ]-inf, X0],
	 * segment i is ]Xi-2, Xi-1].
	 */
	@JsonIgnore
	public String getStackSegmentSql() {
		// Example with bounds {10, 20}: the result is "(1+(BB_START>10)+(BB_START>20))". For
		// BB_START=15 this adds 1+1+0 = 2, the segment ]10, 20]; for BB_START=25 it gives 3. With
		// no bounds it is just "(1)".
		StringBuilder sql = new StringBuilder("(1");
		for(float bound:stackBounds){
			sql.append("+(BB_START>").append(toSql(bound)).append(')');
		}
		return sql.append(')').toString();
	}

	/**
	 * new BigDecimal(float) widens to double, so 10f prints as "10", but 0.1f prints as its full
	 * binary expansion rather than "0.1".
	 */
	public static String toSql(float bound) {
		// exact decimal value of the float, without exponent
		return new BigDecimal(bound).toPlainString();
	}

	/** Bounds to filter on: all stack bounds of all used data types. */
	public float[] collectStackBounds() {
		// A TreeSet sorts the bounds ascending and drops duplicates, giving getStackSegmentSql the
		// strictly increasing order it needs. For example, stats with ranges 10..20 and 20..40
		// give [10, 20, 40]. The helper must return a configuration for each of the four types, or
		// this loop throws.
		TreeSet<Float> bounds = new TreeSet<Float>();
		for(String dataType:new String[]{"hud", "profile", "notes", "categories"}){
			for(DataTabConfiguration tab:getHelper().getDataConfiguration(dataType).getDataTabConfigurations()){
				for(TableContent tableContent:tab.getTabElements()){
					if(tableContent instanceof StatisticConfiguration){
						addStackBounds(bounds, (StatisticConfiguration)tableContent);
					}							
				}
			}
		}
		// Unboxes the sorted set into a primitive array in ascending order.
		float[] collected = new float[bounds.size()];
		int b = 0;
		for(Float bound:bounds){
			collected[b++] = bound;
		}
		return collected;
	}

	/** Result keys to collect, if some of them are excluded. */
	public TreeSet<String> collectResultsKeys() {
		// Keys are sorted and de-duplicated by the TreeSet.
		TreeSet<String> keys = new TreeSet<String>();
		addResultsKeys(keys);
		// hud and profile configurations also include the keys of the notes configuration, which
		// is skipped when the helper returns null.
		if(getDataType() == "hud" || getDataType() == "profile"){
			DataConfiguration badges = getHelper().getDataConfiguration("notes");
			if(badges != null)badges.addResultsKeys(keys);
		}
		return keys;
	}

	/**
	 * Adds only statistics with a result restriction; unrestricted ones contribute no key.
	 */
	private void addResultsKeys(TreeSet<String> keys) {
		for(DataTabConfiguration tab:getDataTabConfigurations()){
			for(TableContent tableContent:tab.getTabElements()){
				if(tableContent instanceof StatisticConfiguration && ((StatisticConfiguration)tableContent).hasResultRestriction()){
					keys.add(((StatisticConfiguration)tableContent).getResultsKey());
				}
			}
		}
	}

	/**
	 * Each non-null bound is added separately, so a one-sided range still adds its single bound.
	 */
	private void addStackBounds(TreeSet<Float> bounds, StatisticConfiguration stat) {
		if(stat.getStackMin() != null)bounds.add(stat.getStackMin());
		if(stat.getStackMax() != null)bounds.add(stat.getStackMax());
	}

	/**
	 * Returns null, meaning no limit, for null, blank or unparsable text. Surrounding spaces are
	 * trimmed, so " 12.5 " gives 12.5.
	 */
	public static Float parseStackBound(String value) {
		if(value == null || value.trim().isEmpty())return null;
		try{
			return Float.valueOf(value.trim());
		}catch(NumberFormatException e){
			//garbage, old value or user error: no restriction
			return null;
		}
	}

	/**
	 * Scans the statistics of all four data types through the helper and raises query filter
	 * flags. The hud pass sets preflop filter flags for every statistic that is not INFOS,
	 * postflop ones included; the other passes keep preflop and postflop statistics apart. For
	 * INFOS statistics only the hud pass does anything, and only for performance statistics.
	 */
	@SuppressWarnings("incomplete-switch")
	public void initFilters() {
		// The performance flag is the only one cleared before the scan; the others keep any true
		// value from earlier calls.
		setPerformanceInfo(false);
		// Stack bounds are recomputed on every call from all four configurations.
		stackBounds = collectStackBounds();
		
		
		
		for(DataTabConfiguration tab:getHelper().getDataConfiguration("hud").getDataTabConfigurations()){
			for(TableContent tableContent:tab.getTabElements()){
				if(tableContent instanceof StatisticConfiguration)
				{
					StatisticConfiguration stat= (StatisticConfiguration) tableContent;
					StatisticType statisticType = stat.getStatistic().getStatisticType();

					if (
							(statisticType == StatisticType.PREFLOP_1) 
							|| (statisticType == StatisticType.PREFLOP_2) 
							|| (statisticType == StatisticType.INFOS)
							
					)
					{

					} else {
						// Any statistic that is not preflop or INFOS reaches here and sets at most
						// one street flag, checked in the order POSTFLOP, river, turn, flop.
						if (statisticType == StatisticType.POSTFLOP) {
							postflopGlobal = true;
						} else {
							if (
									(statisticType == StatisticType.RIVER_1) 
									|| (statisticType == StatisticType.RIVER_2)
							){
								river = true;
							} else {
								if (
										(statisticType == StatisticType.TURN_1) 
										|| (statisticType == StatisticType.TURN_2)
								) {
									turn = true;
								} else {
									if (
											(statisticType == StatisticType.FLOP_1) 
											|| (statisticType == StatisticType.FLOP_2)
									)
										flop = true;
								}
							}
						}
						// Postflop filter flags come from excluded positions and the stack range;
						// the combined flag needs both.
						if (stat.getExcludedPositions().size() > 0) {
							positionPostflopFilter = true;
							if (stat.hasStackRange()) {
								positionAndZonePostflopFilter = true;
							}
						}
						if (stat.hasStackRange()) {
							zonePostflopFilter = true;
						}
					}
											
					
					
					// INFOS statistics set filters only when they are performance statistics.
					if (statisticType == StatisticType.INFOS)
					{
						// Every listed case falls through to the default break once its checks are
						// done, and any other INFOS statistic does nothing.
						switch (((StatisticConfiguration) tableContent).getStatistic()) {
						case nbhands:
						case bb_100:
						case bb_100_ev:
						case bb_100_sd:
						case bb_100_wsd:
						case bb_100_vsHero:
						case net:
						case net_ev:
						case net_sd:
						case net_wsd:
						case net_vshero:
						case net_session:
						case ev_chips:
							setPerformanceInfo(true);
							
							if (
									(stat.getExcludedPositions().size() > 0)
							) {
								positionPreflopFilter = true;
								if (stat.hasStackRange()) {
									positionAndZonePreflopFilter = true;
								}
							}
							if (stat.hasStackRange()) {
								zonePreflopFilter = true;
							}
							if (stat.hasVsPositionRestriction()) {
								vsPositionPreflopFilter = true;
							}

						default:
							break;
						}
						
					} else 
					{	
					// Runs for every non-INFOS hud statistic, so postflop statistics also raise
					// the preflop filter flags here.
					if (
							(stat.getExcludedPositions().size() > 0)
					) {
						positionPreflopFilter = true;
						if (stat.hasStackRange()) {
							positionAndZonePreflopFilter = true;
						}
					}
					if (stat.hasStackRange()) {
						zonePreflopFilter = true;
					}
					if (stat.hasVsPositionRestriction()) {
						vsPositionPreflopFilter = true;
					}
					}
				}
			}
		}

		// Same for custom profiles
		for(DataTabConfiguration tab:getHelper().getDataConfiguration("profile").getDataTabConfigurations()){
			// Unlike the hud pass, INFOS statistics are skipped entirely here, and preflop filter
			// flags come only from preflop statistics.
			for(TableContent tableContent:tab.getTabElements()){
				if(tableContent instanceof StatisticConfiguration){
					StatisticConfiguration stat = (StatisticConfiguration)tableContent;
					StatisticType statisticType = stat.getStatistic().getStatisticType();
					if(statisticType == StatisticType.PREFLOP_1 || statisticType == StatisticType.PREFLOP_2 || statisticType == StatisticType.INFOS){
						if(statisticType == StatisticType.INFOS)continue;
						if(stat.getExcludedPositions().size() > 0)
						{
							positionPreflopFilter = true;
							if(stat.hasStackRange())positionAndZonePreflopFilter = true;
						}
						if(stat.hasStackRange())zonePreflopFilter = true;
						if(stat.hasVsPositionRestriction())vsPositionPreflopFilter = true;
					} else{
						if(statisticType == StatisticType.POSTFLOP)postflopGlobal = true;
						else if(statisticType == StatisticType.RIVER_1 || statisticType== StatisticType.RIVER_2)river = true;
						else if(statisticType == StatisticType.TURN_1 || statisticType== StatisticType.TURN_2)turn = true;
						else if(statisticType == StatisticType.FLOP_1 || statisticType== StatisticType.FLOP_2)flop = true;
						if(stat.getExcludedPositions().size() > 0){
							positionPostflopFilter = true;
							if(stat.hasStackRange())positionAndZonePostflopFilter = true;
						}
						if(stat.hasStackRange())zonePostflopFilter = true;
					}
				}
			}
		}


		// Same for badges (notes)
		for(DataTabConfiguration tab:getHelper().getDataConfiguration("notes").getDataTabConfigurations()){
			// Same rules as the profile pass, applied to the notes configuration.
			for(TableContent tableContent:tab.getTabElements()){
				if(tableContent instanceof StatisticConfiguration){
					StatisticConfiguration stat = (StatisticConfiguration)tableContent;
					StatisticType statisticType = stat.getStatistic().getStatisticType();
					if(statisticType == StatisticType.PREFLOP_1 || statisticType == StatisticType.PREFLOP_2 || statisticType == StatisticType.INFOS){
						if(statisticType == StatisticType.INFOS)continue;
						if(stat.getExcludedPositions().size() > 0)
						{
							positionPreflopFilter = true;
							if(stat.hasStackRange())positionAndZonePreflopFilter = true;
						}
						if(stat.hasStackRange())zonePreflopFilter = true;
						if(stat.hasVsPositionRestriction())vsPositionPreflopFilter = true;
					} else{
						if(statisticType == StatisticType.POSTFLOP)postflopGlobal = true;
						else if(statisticType == StatisticType.RIVER_1 || statisticType== StatisticType.RIVER_2)river = true;
						else if(statisticType == StatisticType.TURN_1 || statisticType== StatisticType.TURN_2)turn = true;
						else if(statisticType == StatisticType.FLOP_1 || statisticType== StatisticType.FLOP_2)flop = true;
						if(stat.getExcludedPositions().size() > 0){
							positionPostflopFilter = true;
							if(stat.hasStackRange())positionAndZonePostflopFilter = true;
						}
						if(stat.hasStackRange())zonePostflopFilter = true;
					}
				}
			}
		}

		// Same for auto-categories
		for(DataTabConfiguration tab:getHelper().getDataConfiguration("categories").getDataTabConfigurations()){
			// Same rules as the profile pass, applied to the categories configuration.
			for(TableContent tableContent:tab.getTabElements()){
				if(tableContent instanceof StatisticConfiguration){
					StatisticConfiguration stat = (StatisticConfiguration)tableContent;
					StatisticType statisticType = stat.getStatistic().getStatisticType();
					if(statisticType == StatisticType.PREFLOP_1 || statisticType == StatisticType.PREFLOP_2 || statisticType == StatisticType.INFOS){
						if(statisticType == StatisticType.INFOS)continue;
						if(stat.getExcludedPositions().size() > 0)
						{
							positionPreflopFilter = true;
							if(stat.hasStackRange())positionAndZonePreflopFilter = true;
						}
						if(stat.hasStackRange())zonePreflopFilter = true;
						if(stat.hasVsPositionRestriction())vsPositionPreflopFilter = true;
					} else{
						if(statisticType == StatisticType.POSTFLOP)postflopGlobal = true;
						else if(statisticType == StatisticType.RIVER_1 || statisticType== StatisticType.RIVER_2)river = true;
						else if(statisticType == StatisticType.TURN_1 || statisticType== StatisticType.TURN_2)turn = true;
						else if(statisticType == StatisticType.FLOP_1 || statisticType== StatisticType.FLOP_2)flop = true;
						if(stat.getExcludedPositions().size() > 0){
							positionPostflopFilter = true;
							if(stat.hasStackRange())positionAndZonePostflopFilter = true;
						}
						if(stat.hasStackRange())zonePostflopFilter = true;
					}
				}
			}
		}

	}

	public boolean isPostflopGlobal() {
		return postflopGlobal;
	}

	public boolean isPositionPreflopFilter() {
		return positionPreflopFilter;
	}

	public boolean isZonePreflopFilter() {
		return zonePreflopFilter;
	}

	public boolean isVsPositionPreflopFilter() {
		return vsPositionPreflopFilter;
	}

	public boolean isPositionPostflopFilter() {
		return positionPostflopFilter;
	}

	public boolean isZonePostflopFilter() {
		return zonePostflopFilter;
	}

	public boolean isPositionAndZonePreflopFilter() {
		return positionAndZonePreflopFilter;
	}

	public boolean isPositionAndZonePostflopFilter() {
		return positionAndZonePostflopFilter;
	}

	/**
	 * True if any street flag or the global postflop flag was set by initFilters.
	 */
	public boolean isPostflop() {
		return flop || turn || river || postflopGlobal;
	}

	public boolean isFlop() {
		return flop;
	}

	public boolean isTurn() {
		return turn;
	}

	public boolean isRiver() {
		return river;
	}

	public Helper getHelper() {
		return helper;
	}

	public void setHelper(Helper helper) {
		this.helper = helper;
	}

	/**
	 * Reads the field stored as the "option" attribute.
	 */
	public boolean isHideUnrelevantData() {
		return option;
	}

	public void setHideUnrelevantData(boolean option) {
		this.option = option;
	}

	@JsonIgnore
	public ArrayList<StatisticConfiguration> getAllStatisticConfigurations() {
		// Skips tabs whose own data type is notes or categories; getAllTabsStatisticConfigurations
		// below keeps every tab.
		ArrayList<StatisticConfiguration> all = new ArrayList<StatisticConfiguration>();
		for(DataTabConfiguration tab : getDataTabConfigurations()){
			if(tab.getDataType() == "notes" || tab.getDataType() == "categories")continue;
			all.addAll(tab.getAllStatisticConfigurations());
		}
		return all;
	}

	/**
	 * Collects statistics from every tab with no data-type filter.
	 */
	@JsonIgnore
	public ArrayList<StatisticConfiguration> getAllTabsStatisticConfigurations() {
		ArrayList<StatisticConfiguration> all = new ArrayList<StatisticConfiguration>();
		for(DataTabConfiguration tab : getDataTabConfigurations()){
			all.addAll(tab.getAllStatisticConfigurations());
		}
		return all;
	}

	/**
	 * Set by initFilters when the hud holds one of the listed performance statistics.
	 */
	public boolean hasPerformanceInfo() {
		return performances;
	}
	public void setPerformanceInfo(boolean performances) {
		this.performances = performances;
	}
	public int getTabFontSize() {
		return tabFontSize;
	}
	/**
	 * Reuses the tab font size field: values up to 4 come back unchanged, and anything larger,
	 * such as the default 8, gives 2.
	 */
	public int getCategorySize() {
		if(tabFontSize <=4)return tabFontSize;
		else return 2;
	}

	/**
	 * The category size is kept in the tab font size, which getCategorySize reads back.
	 */
	public void setCategorySize(int categorySize) {
		this.tabFontSize = categorySize;
	}
	
	/**
	 * Shares its field with setCategorySize, so calling one changes what the other getter returns.
	 */
	public void setTabFontSize(int tabFontSize) {
		this.tabFontSize = tabFontSize;
	}
	public int getLineSpacing() {
		return lineSpacing;
	}
	/**
	 * A value of 0 is omitted from the saved XML.
	 */
	public void setLineSpacing(int lineSpacing) {
		this.lineSpacing = lineSpacing;
	}
}
