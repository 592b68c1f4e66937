/*
 * Holds a HUD or profile layout as named sections (hud, profile, notes, categories), built from
 * the XML stored under the "xml" filter key of a filter node. The XML constructor parses and
 * unescapes that string and makes one DataConfiguration per section. getConfigurationString and
 * getFullConfigurationString do the reverse: they fill a bundled template and escape it into a
 * one-line string. The update methods walk the tabs of those sections and push colours,
 * parameter-service display settings or one statistic's settings onto the matching elements.
 * Equality uses a positive id and ordering uses the name.
 */
package com.selnolin.x3.server.hud.common;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.TableContent;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.statistic.common.StatisticConfiguration;
import com.selnolin.x3.server.utils.XMLHelper;
import com.selnolin.x3.server.utils.SelnolinUtils;
import com.selnolin.x3.server.utils.common.X3Color;

import java.awt.Color;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.JLabel;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Helper extends FilterNode implements HudVariables,
		Comparable<Helper> {

	/**
	 * Maps each section name to its configuration. The XML constructor or the setters fill it, and
	 * export and the update methods read it. HashMap order is unspecified, so the order of
	 * sections in exported XML is not fixed.
	 */
	private HashMap<String, DataConfiguration> dataConfigurations = new HashMap<String, DataConfiguration>();

	/**
	 * Property and attribute names; no member of this class reads them.
	 */
	public static final String PROPERTIE_HUD_MIN_HANDS = "minimumHands";
	public static final String PROPERTIE_POSITIONS_EXC = "positions_exc";
	public static final String PROPERTIE_VS_POSITIONS_EXC = "vs_positions_exc";
	public static final String PROPERTIE_RESULTS_EXC = "results_exc";
	public static final String PROPERTIE_ZONE_MIN = "zone_min";
	public static final String PROPERTIE_ZONE_MAX = "zone_max";
	public static final String PROPERTIE_STACK_MIN = "bb_min";
	public static final String PROPERTIE_STACK_MAX = "bb_max";
	public static final String PROPERTIE_NAME = "name";
	public static final String PROPERTIE_DESCRIPTION = "description";
	public static final String PROPERTIE_DISPLAYTYPE = "displayType";
	public static final String PROPERTIE_SHOWNAME = "showName";
	public static final String PROPERTIE_SEPARATOR = "separator";
	public static final String PROPERTIE_SHOWSEPARATOR = "showSeparator";
	public static final String PROPERTIE_SHOWVALUE = "showValue";
	public static final String PROPERTIE_SHOWPOSSIBLE = "showPossible";
	public static final String PROPERTIE_SHOWREALISED = "showRealised";
	public static final String PROPERTIE_FONTSIZE = "fontSize";
	public static final String PROPERTIE_ALIGNMENT = "alignment";
	public static final String PROPERTIE_LAYOUT = "layoutType";
	public static final String PROPERTIE_BOLD = "bold";
	public static final String PROPERTIE_CATEGORY_AUTO = "category_auto";
	public static final String PROPERTIE_TYPE = "type";
	public static final String PROPERTIE_TYPE_STAT = "stat";
	public static final String PROPERTIE_TYPE_BLOC = "bloc";
	public static final String PROPERTIE_ID = "id";
	public static final String NODE_ELEMENT = "element";

	public Helper() {
		super();
	}

	/**
	 * The "xml" filter must be non-empty, or only an error is logged and no section is created.
	 * Each section is looked up as a child of the root named after it. If an exception is thrown
	 * part way, it is logged and only the sections set so far stay. For example, a failure while
	 * building profile leaves a map holding only hud.
	 */
	public Helper(int id, int tab, String name, String filters) {
		super(tab, 0, name, filters);
		setId(id);

		if (!getFilterString("xml", "").isEmpty()) {
			try {
				Document doc = XMLHelper
						.getDocumentFromString(getFilterString("xml"));
				Element root = doc.getDocumentElement();
				XMLHelper.unescapeNode(root);
				XMLHelper.unescapeNode(root);
				setDataConfiguration(
						DATA_HUD,
						new DataConfiguration(this, DATA_HUD,
								(Element) XPathAPI.selectSingleNode(root, DATA_HUD)));
				setDataConfiguration(
						DATA_PROFILE,
						new DataConfiguration(this, DATA_PROFILE,
								(Element) XPathAPI.selectSingleNode(root, DATA_PROFILE)));
				setDataConfiguration(
						DATA_BADGES,
						new DataConfiguration(this, DATA_BADGES,
								(Element) XPathAPI.selectSingleNode(root, DATA_BADGES)));
				setDataConfiguration(
						DATA_CATEGORIES,
						new DataConfiguration(this, DATA_CATEGORIES,
								(Element) XPathAPI.selectSingleNode(root, DATA_CATEGORIES)));
			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(), e);
			}

		} else {
			SelnolinUtils.error("--------NO XML IN NEW Helper "
					+ getNameToBD() + "---------");
		}
	}

	/**
	 * Passes tab 6 and no filters, so the map stays empty and getDataConfiguration returns null
	 * for every section until one is set. isDeleteable treats tab 6 as the HUD case.
	 */
	public Helper(String name) {
		super(6, 0, name, "");

	}

	/**
	 * Rebuilds the sections from the node's "xml" filter through the main constructor, then keeps
	 * the node's new-filter flag, which that constructor does not carry over.
	 */
	public Helper(FilterNode node) {
		this(node.getId(), node.getTab(), node.getName(), node
				.getFilterString());
		setNewFilter(node.isNewFilter());
	}

	/**
	 * Loads the template resource and appends one child per map key, which each configuration then
	 * fills. It escapes the tree and removes platform line separators so the result is a single
	 * line. For example, with sections hud and notes the root gains a hud and a notes element, in
	 * map order. Any failure is logged and yields an empty string.
	 */
	@JsonIgnore
	public String getConfigurationString() {
		try {
			InputStream configStream = getClass().getResourceAsStream("/i18n/content/template-helper.xml");
			Document doc = XMLHelper.getDocumentFromInputStream(configStream);
			Element root = doc.getDocumentElement();
			for (String name : getDataConfigurations().keySet()) {
				Element node = doc.createElement(name);
				root.appendChild(node);
				DataConfiguration configuration = getDataConfiguration(name);
				configuration.setConfiguration(doc, node);
			}

			XMLHelper.escapeNode(root);
			return XMLHelper.getDocumentString(doc).replace(
					System.lineSeparator(), "");
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}

		return "";

	}

	/**
	 * Same as getConfigurationString, but the export also records the tab and the application
	 * version as root attributes. It adds a "filters" element that holds every filter property as
	 * an attribute, so the string carries the filters along with the sections.
	 */
	@JsonIgnore
	public String getFullConfigurationString() {
		try {
			
			InputStream configStream = getClass().getResourceAsStream("/i18n/content/template-helper.xml");
			Document doc = XMLHelper.getDocumentFromInputStream(configStream);
			Element root = doc.getDocumentElement();
			root.setAttribute("tab", "" + getTab());
			root.setAttribute("version", GuiUtils.getVersion());
			for (String name : getDataConfigurations().keySet()) {
				Element node = doc.createElement(name);
				// Each exported section name goes through the error logger.
				SelnolinUtils.error("exporting data "+name);
				root.appendChild(node);
				DataConfiguration configuration = getDataConfiguration(name);
				configuration.setConfiguration(doc, node);
			}

			Element filterNode = doc.createElement("filters");
			Properties props = getFilters();
			for (Iterator<Object> it = props.keySet().iterator(); it.hasNext();) {
				String name = (String) it.next();
				filterNode.setAttribute(name, props.getProperty(name));
			}

			root.appendChild(filterNode);

			XMLHelper.escapeNode(root);
			return XMLHelper.getDocumentString(doc).replace(
					System.lineSeparator(), "");
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}

		return "";

	}

	/**
	 * Reads the hand_max_hands filter. A missing key or a value that is not an integer gives 0;
	 * for example "500" gives 500 and "abc" gives 0.
	 */
	@Override
	@JsonIgnore
	public int getNbHandsMax() {
		try {
			if (!filters.containsKey("hand_max_hands")) {
				return 0;
			}
			return Integer.parseInt(filters.getProperty("hand_max_hands"));
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Both counts come from the HUD service, keyed by this helper's id.
	 */
	@JsonIgnore
	public int getHudNbDefaultUses() {
		return SelnolinApplication.getHUDService().getHudNbDefaultUses(getId());
	}

	@JsonIgnore
	public int getProfileNbDefaultUses() {
		return SelnolinApplication.getHUDService().getProfileNbDefaultUses(
				getId());
	}

	/**
	 * Any id up to 6 counts as root, including zero and negative ids. For example, id 6 gives true
	 * and id 7 gives false.
	 */
	@Override
	@JsonIgnore
	public boolean isRoot() {
		return getId() <= 6;
	}

	public HashMap<String, DataConfiguration> getDataConfigurations() {
		return dataConfigurations;
	}

	public void setDataConfigurations(HashMap<String, DataConfiguration> dataConfigurations) {
		this.dataConfigurations = dataConfigurations;
	}

	public DataConfiguration getDataConfiguration(String name) {
		return getDataConfigurations().get(name);
	}

	public void setDataConfiguration(String name, DataConfiguration dataConfiguration) {

		getDataConfigurations().put(name, dataConfiguration);
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * For every statistic element in the hud and/or profile tabs, it sets colours 1 to 4 from the
	 * background of the label keyed "<actionType>_<n>". The map must hold all four keys for each
	 * action type present, or get returns null and getBackground throws. The chosen sections must
	 * exist.
	 */
	public void updateColors(HashMap<String, JLabel> colorLabels, boolean hud, boolean profile) {

		StatisticConfiguration currentStat;

		if (hud) {
			for (DataTabConfiguration tab : getDataConfiguration(DATA_HUD)
					.getDataTabConfigurations()) {
				for (TableContent element : tab.getTabElements()) {
					if (element instanceof StatisticConfiguration) {
						currentStat = (StatisticConfiguration) element;
						currentStat.setColor1((colorLabels.get(currentStat
								.getActionType()
								+ "_" + 1)).getBackground());
						currentStat.setColor2((colorLabels.get(currentStat
								.getActionType()
								+ "_" + 2)).getBackground());
						currentStat.setColor3((colorLabels.get(currentStat
								.getActionType()
								+ "_" + 3)).getBackground());
						currentStat.setColor4((colorLabels.get(currentStat
								.getActionType()
								+ "_" + 4)).getBackground());
					}
				}
			}
		}
		if (profile) {

			for (DataTabConfiguration tab : getDataConfiguration(DATA_PROFILE)
					.getDataTabConfigurations()) {
				for (TableContent element : tab.getTabElements()) {
					if (element instanceof StatisticConfiguration) {
						currentStat = (StatisticConfiguration) element;
						currentStat.setColor1((colorLabels.get(currentStat
								.getActionType()
								+ "_" + 1)).getBackground());
						currentStat.setColor2((colorLabels.get(currentStat
								.getActionType()
								+ "_" + 2)).getBackground());
						currentStat.setColor3((colorLabels.get(currentStat
								.getActionType()
								+ "_" + 3)).getBackground());
						currentStat.setColor4((colorLabels.get(currentStat
								.getActionType()
								+ "_" + 4)).getBackground());
					}
				}
			}
		}
	}

	/**
	 * Reads display settings from the parameters service and applies them by section. Hud blocs
	 * get bold, font size, display type, layout, alignment and separator, and hud statistics get
	 * showStatName. Profile blocs get bold, font size and display type, and notes blocs get bold
	 * and font size; categories are left as they are. Defaults are font 8, display type 4, layout
	 * 2, alignment 2 and separator "/". The hud, profile and notes sections must all be present.
	 */
	public void updateDisplay() {
		DataBlocConfiguration currentBloc;
		StatisticConfiguration currentStat;

		// The settings are read again for each tab inside the loop, so every tab of a section gets
		// the same values.
		for (DataTabConfiguration tab : getDataConfiguration(DATA_HUD)
				.getDataTabConfigurations()) {
			boolean showStatName = SelnolinApplication
					.getParametersService().getPropertyBoolean("helper.showStatName.hud", true);
			boolean bold = SelnolinApplication
					.getParametersService().getPropertyBoolean("helper.bold.hud", true);
			boolean showSeparator = SelnolinApplication
					.getParametersService().getPropertyBoolean("helper.showSeparator.hud", false);
			String separator = SelnolinApplication
					.getParametersService().getPropertyString("helper.separator", "/");
			int fontSize = SelnolinApplication
					.getParametersService().getPropertyInt("helper.fontSize.hud", 8);
			int displayType = SelnolinApplication
					.getParametersService().getPropertyInt("helper.displayType.hud", 4);
			int layoutType = SelnolinApplication
					.getParametersService().getPropertyInt("helper.layout.hud", 2);
			int alignment = SelnolinApplication
					.getParametersService().getPropertyInt("helper.alignment.hud",
							2);
			for (TableContent element : tab.getTabElements()) {
				if (element instanceof DataBlocConfiguration) {
					currentBloc = (DataBlocConfiguration) element;
					currentBloc.setTextBold(bold);
					currentBloc.setFontSize(fontSize);
					currentBloc.setDisplayType(displayType);
					currentBloc.setLayoutType(layoutType);
					currentBloc.setAlignment(alignment);
					currentBloc.setShowSeparator(showSeparator);
					currentBloc.setSeparator(separator);
				} else if (element instanceof StatisticConfiguration) {
					currentStat = (StatisticConfiguration) element;
					currentStat.setShowStatName(showStatName);

				}
			}
		}
		for (DataTabConfiguration tab : getDataConfiguration(DATA_PROFILE)
				.getDataTabConfigurations()) {
			boolean bold = SelnolinApplication
					.getParametersService().getPropertyBoolean("helper.bold.profile", true);
			int fontSize = SelnolinApplication
					.getParametersService().getPropertyInt("helper.fontSize.profile", 8);
			int displayType = SelnolinApplication
					.getParametersService().getPropertyInt("helper.displayType.profile", 4);
			for (TableContent element : tab.getTabElements()) {
				if (element instanceof DataBlocConfiguration) {
					currentBloc = (DataBlocConfiguration) element;
					currentBloc.setTextBold(bold);
					currentBloc.setFontSize(fontSize);
					currentBloc.setDisplayType(displayType);
				}
			}
		}
		for (DataTabConfiguration tab : getDataConfiguration(DATA_BADGES)
				.getDataTabConfigurations()) {
			boolean bold = SelnolinApplication
					.getParametersService().getPropertyBoolean("helper.bold.notes", true);
			int fontSize = SelnolinApplication
					.getParametersService().getPropertyInt("helper.fontSize.notes", 8);
			for (TableContent element : tab.getTabElements()) {
				if (element instanceof DataBlocConfiguration) {
					currentBloc = (DataBlocConfiguration) element;
					currentBloc.setTextBold(bold);
					currentBloc.setFontSize(fontSize);
				}
			}
		}

	}

	/**
	 * Gathers statistics from every section except the one whose data type is DATA_BADGES, so
	 * notes statistics never appear in the list.
	 */
	@JsonIgnore
	public ArrayList<StatisticConfiguration> getAllStatisticConfigurations() {
		ArrayList<StatisticConfiguration> all = new ArrayList<StatisticConfiguration>();
		for (DataConfiguration tab : getDataConfigurations().values()) {
			if (tab.getDataType() != DATA_BADGES) {
				all.addAll(tab.getAllStatisticConfigurations());
			}
		}
		return all;
	}

	/**
	 * Copies three levels, four colours, minimum hands, name and the show flags onto every
	 * statistic in the non-notes sections that equals the given one. It returns true if at least
	 * one matched; input from notes changes nothing and returns false.
	 */
	public boolean updateSameStatisticConfigurations(
			StatisticConfiguration statisticConfiguration) {
		System.err.println("updateSameStatisticConfigurations");
		boolean updated = false;
		if (statisticConfiguration.getDataType() != DATA_BADGES) {
			for (StatisticConfiguration st : getAllStatisticConfigurations()) {
				if (st.equals(statisticConfiguration)) {
					st.setLevel(1, statisticConfiguration.getLevel(1));
					st.setLevel(2, statisticConfiguration.getLevel(2));
					st.setLevel(3, statisticConfiguration.getLevel(3));
					st.setColor1(statisticConfiguration.getColor1());
					st.setColor2(statisticConfiguration.getColor2());
					st.setColor3(statisticConfiguration.getColor3());
					st.setColor4(statisticConfiguration.getColor4());
					st.setMinimumHands(statisticConfiguration.getMinimumHands());
					st.setName(statisticConfiguration.getName());
					// showStatName is copied only between statistics of the same data type, so a
					// hud statistic and its profile twin keep their own setting.
					if (st.getDataType() == statisticConfiguration
							.getDataType()) {
						st.setShowStatName(statisticConfiguration
								.isShowStatName());
					}
					st.setShowRealised(statisticConfiguration.isShowRealised());
					st.setShowPossible(statisticConfiguration.isShowPossible());
					st.setShowValue(statisticConfiguration.isShowValue());
					updated = true;
				} else if (st.getStatistic() == statisticConfiguration
						.getStatistic()) {
				}
			}
		}
		return updated;
	}

	/**
	 * Two helpers are equal only when they share an id above zero. A helper with id 0 is not equal
	 * even to itself.
	 */
	@Override
	public boolean equals(Object helper) {
		if (helper != null && this != null && helper instanceof Helper) {
			Helper newSession = (Helper) helper;
			return newSession.getId() > 0 && newSession.getId() == getId();
		}
		return false;
	}

	/**
	 * A tab-6 helper is deletable only if another HUD is in memory; any other tab checks profiles.
	 * For example, with a single HUD loaded it returns false.
	 */
	@Override
	@JsonIgnore
	public boolean isDeleteable() {
		if (getTab() == 6) {
			return SelnolinApplication.getHUDService().getHudsInMemory().size() > 1;
		} else {
			return SelnolinApplication.getHUDService().getProfilesInMemory().size() > 1;
		}
	}

	/**
	 * Parses the hud_background filter with X3Color. An empty value or a parse exception falls
	 * back to black.
	 */
	@JsonIgnore
	public Color getLabelBackground() {
		String background = getFilterString("hud_background");
		if (!background.isEmpty()) {
			try {
				return new X3Color(background).getColor();
			} catch (Exception e) {
			}

		}
		return Color.BLACK;
	}

	/**
	 * Orders helpers by String.compareTo on their names, which is case-sensitive, so "Z" sorts
	 * before "a".
	 */
	@Override
	@JsonIgnore
	public int compareTo(Helper result2) {
		String value1 = this.getName();
		String value2 = result2.getName();
		return value1.compareTo(value2);
	}

}
