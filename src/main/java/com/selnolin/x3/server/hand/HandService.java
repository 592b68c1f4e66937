/*
 * Acts as the service layer for hand data: it forwards queries and updates about hands, results,
 * notes, temporary logs and categories to the hand, game and parameter repositories reached
 * through SelnolinApplication. It keeps two in-memory maps: summaries keyed by hand, player,
 * module and hero, which are cleared whenever a bookmark, note or category changes, and big-blind
 * EV values. It also holds the colour and name settings for ten hand categories, loaded from
 * stored properties. init must run first: it loads those settings and then starts a background
 * check for lost hands.
 */
package com.selnolin.x3.server.hand;

import com.selnolin.gui.component.common.SimpleHandEvolutionTooltip;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.SimplePokerHand;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.EvolutionResult;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.filter.common.TemporaryHandLog;
import com.selnolin.x3.server.hand.common.HandResult;
import com.selnolin.x3.server.hand.common.HandsVariables;
import com.selnolin.x3.server.statistic.common.ColorsConfiguration;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.Color;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HandService implements HandsVariables, GlobalVariables, FilterVariables {
	public HandService() {
		SelnolinUtils.info(this.getClass().getName() + " created");
	}

	public void init() {
		initCategorisationColors();
		// Runs the lost-hand check on its own named thread, so init returns once the category
		// colours are loaded rather than waiting for the repository scan.
		new Thread("checkLostHands") {
			public void run() {
				checkLostHands();
			}
		}.start();
	}

	private void checkLostHands() {
		SelnolinApplication.getHandRepository().checkLostHands();
	}

	/**
	 * Holds summaries under keys of the form handId_playerId_module_hero, for example
	 * "42_7_1_true". It is emptied whenever it grows past 10000 entries and after any bookmark,
	 * note-list or category change in this class.
	 */
	private Hashtable<String, SimplePokerHand> handsInited = new Hashtable<String, SimplePokerHand>();

	public SimplePokerHand getSimpleHandSummary(int handId, int playerId, int module, boolean hero) {
		String key = handId + "_" + playerId + "_" + module + "_" + hero;
		if (handsInited.containsKey(key)) {
			handsInited.remove(key);
		}
		if (handsInited.containsKey(key)) {
			return handsInited.get(key);
		}
		// Clears the whole map rather than evicting single entries, so it never holds more than
		// 10001 summaries.
		if (handsInited.size() > 10000) {
			handsInited.clear();
		}
		SimplePokerHand summary = SelnolinApplication.getHandRepository().getSimpleHandSummary(handId, playerId, module, hero);
		handsInited.put(key, summary);
		return summary;
	}

	/**
	 * Sends hands to the repository in batches, one batch per module and hero pair, instead of one
	 * call per hand. For example, three hands of module 1 with hero true and one of module 2 with
	 * hero false give two repository calls. Hands with a negative id are dropped before grouping.
	 */
	public Map<String, SimplePokerHand> getSimpleHandSummaries(List<SimplePokerHand> hands) {
		// LinkedHashMap keeps the groups in the order their first hand appears, so the repository
		// is called in that order.
		Map<String, List<SimplePokerHand>> kinds = new LinkedHashMap<String, List<SimplePokerHand>>();
		for (SimplePokerHand hand : hands) {
			if (hand.getId() < 0) {
				continue;
			}
			String kind = hand.getModule() + "_" + hand.isHeroData();
			List<SimplePokerHand> ofKind = kinds.get(kind);
			if (ofKind == null) {
				ofKind = new ArrayList<SimplePokerHand>();
				kinds.put(kind, ofKind);
			}
			ofKind.add(hand);
		}
		Map<String, SimplePokerHand> summaries = new HashMap<String, SimplePokerHand>();
		for (List<SimplePokerHand> ofKind : kinds.values()) {
			// Every hand in a group has the same module and hero flag, so the first one can stand
			// for the whole group.
			SimplePokerHand first = ofKind.get(0);
			// Results from all groups go into one map; if two groups return the same key, the
			// later group's entry replaces the earlier one.
			summaries.putAll(SelnolinApplication.getHandRepository().getSimpleHandSummaries(ofKind, first.getModule(), first.isHeroData()));
		}
		return summaries;
	}

	public SimpleHandEvolutionTooltip getHandEvolutionTooltip(boolean hero, int sessionType, int id) {
		SimpleHandEvolutionTooltip summary = new SimpleHandEvolutionTooltip();
		// Marks the tooltip as initialised before the repository fills it in place.
		summary.setInited(true);
		SelnolinApplication.getHandRepository().updateSimpleHandEvolutionTooltip(hero, sessionType, id, summary);
		return summary;
	}

	public TotalList<SimplePokerHand> getHandList(final FilterNode currentNode, final PokerGame game, final int playerId, final String order, final String direction) {
		return SelnolinApplication.getHandRepository().getHandList(currentNode, game, playerId, order, direction);
	}

	public TotalList<Integer> getAllResultsHandIds(FilterNode currentNode, PokerGame game, int playerId, String order, String direction) {
		return SelnolinApplication.getHandRepository().getAllResultsHandIds(currentNode, game, playerId, order, direction);
	}

	public TotalList<HandResult> getResults(FilterNode node, int repartitionType, int playerId, boolean live, boolean lineEv) {
		return SelnolinApplication.getHandRepository().getResults(node, repartitionType, playerId, live, lineEv);
	}

	public int getConventionalGames(FilterNode node, int playerId, boolean live) {
		return SelnolinApplication.getHandRepository().getConventionalGames(node, playerId, live);
	}

	public void bookmarkHand(SimplePokerHand hand) {
		SelnolinApplication.getHandRepository().bookmarkHand(hand);
		// Drops all held summaries so the next reads pick up the changed bookmark state.
		handsInited.clear();
	}

	public List<int[]> findHandsByNum(long handNum, int siteId, int playerId) {
		return SelnolinApplication.getHandRepository().findHandsByNum(handNum, siteId, playerId);
	}

	public void deleteHand(SimplePokerHand hand) {
		// The single-argument form always refreshes the game's derived values after the delete.
		deleteHand(hand, true);
	}

	public void deleteHand(SimplePokerHand hand, boolean updatePercentages) {
		SelnolinApplication.getHandRepository().deleteHand(hand, updatePercentages);
		if (updatePercentages) {
			// The percentage and starting-stack updates each have their own try block, so a
			// failure in one is logged and the other still runs.
			try {
				SelnolinApplication.getGameRepository().updateGameLastHandPercentages(hand.getTournamentId(), hand.getSessionType(), null);
			} catch (Exception e) {
				SelnolinUtils.error("Error while updating percentage", e);
			}
			try {
				SelnolinApplication.getGameRepository().updateGameStartingStack(hand.getTournamentId(), hand.getSessionType(), null);
			} catch (Exception e) {
				SelnolinUtils.error("Error while updating percentage", e);
			}
			// Levels are recomputed only for session type 1, and this call is outside any try, so
			// an exception here reaches the caller after the hand is already deleted.
			if (hand.getSessionType() == 1) {
				SelnolinApplication.getGameRepository().updateGameLevels(hand.getTournamentId());
			}
		}
	}

	public List<FilterNode> getModels(int moduleInt) {
		return SelnolinApplication.getHandRepository().getModels(moduleInt);
	}

	public String getHandNotes(int handId) {
		return SelnolinApplication.getHandRepository().getHandNotes(handId);
	}

	public void updateNotedHandsList(boolean noted, PokerHand handToUpdate) {
		handsInited.clear();
	}

	public void noteHand(PokerHand hand, String notes) {
		// Passes a null connection and leaves the repository to decide how to run the update.
		noteHand(hand, notes, null);
	}

	public void noteHand(PokerHand hand, String notes, Connection conn) {
		SelnolinApplication.getHandRepository().noteHand(hand, notes, conn);
	}

	/*
	 * Categorisation and colorisation
	 */
	private final ColorsConfiguration categorisationConfig = new ColorsConfiguration(10) {
		@Override
		public String getLevelName(int level) {
			// Level -1 has no slot in the names list, so its label comes straight from the message
			// bundle; every other level reads the name stored by initCategorisationColors or
			// setLevelColor.
			if (level == -1) {
				return I18NManager.getMessage("categories_hands." + -1);
			} else {
				return getNames().get(level);
			}
		}
	};

	/**
	 * Writes the default colour and localised name for all ten categories back into the stored
	 * parameters. It is used when the stored values cannot be read.
	 */
	private void resetCategories() {
		Hashtable<String, String> properties = new Hashtable<String, String>();
		properties.put("category_hands_0_R", "0");
		properties.put("category_hands_0_G", "0");
		properties.put("category_hands_0_B", "0");
		properties.put("category_hands_0_name", I18NManager.getMessage("categories_hands." + 0));
		properties.put("category_hands_1_R", "17");
		properties.put("category_hands_1_G", "51");
		properties.put("category_hands_1_B", "79");
		properties.put("category_hands_1_name", I18NManager.getMessage("categories_hands." + 1));
		properties.put("category_hands_2_R", "26");
		properties.put("category_hands_2_G", "76");
		properties.put("category_hands_2_B", "118");
		properties.put("category_hands_2_name", I18NManager.getMessage("categories_hands." + 2));
		properties.put("category_hands_3_R", "53");
		properties.put("category_hands_3_G", "147");
		properties.put("category_hands_3_B", "149");
		properties.put("category_hands_3_name", I18NManager.getMessage("categories_hands." + 3));
		properties.put("category_hands_4_R", "78");
		properties.put("category_hands_4_G", "7");
		properties.put("category_hands_4_B", "13");
		properties.put("category_hands_4_name", I18NManager.getMessage("categories_hands." + 4));
		properties.put("category_hands_5_R", "172");
		properties.put("category_hands_5_G", "41");
		properties.put("category_hands_5_B", "10");
		properties.put("category_hands_5_name", I18NManager.getMessage("categories_hands." + 5));
		properties.put("category_hands_6_R", "246");
		properties.put("category_hands_6_G", "146");
		properties.put("category_hands_6_B", "16");
		properties.put("category_hands_6_name", I18NManager.getMessage("categories_hands." + 6));
		properties.put("category_hands_7_R", "122");
		properties.put("category_hands_7_G", "29");
		properties.put("category_hands_7_B", "5");
		properties.put("category_hands_7_name", I18NManager.getMessage("categories_hands." + 7));
		properties.put("category_hands_8_R", "153");
		properties.put("category_hands_8_G", "16");
		properties.put("category_hands_8_B", "25");
		properties.put("category_hands_8_name", I18NManager.getMessage("categories_hands." + 8));
		properties.put("category_hands_9_R", "248");
		properties.put("category_hands_9_G", "19");
		properties.put("category_hands_9_B", "32");
		properties.put("category_hands_9_name", I18NManager.getMessage("categories_hands." + 9));
		SelnolinApplication.getParametersService().insertProperties(properties);
	}

	/**
	 * Loads the colour and name of each of the ten categories from stored properties into
	 * categorisationConfig and copies each name onto the two category nodes under (3, 1) and (3,
	 * 2). If any step throws, the error is logged, defaults are written through resetCategories,
	 * and every level is reloaded from them. The reload has no try, so an error there reaches the
	 * caller.
	 */
	public void initCategorisationColors() {
		categorisationConfig.getLevelColors().clear();
		// Fills ten black placeholder slots so that setLevelColor can later address levels 0 to 9
		// by index.
		for (int k = 1; k <= 10; k++) {
			categorisationConfig.getLevelColors().add(Color.BLACK);
			categorisationConfig.getNames().add("");
		}
		try {
			for (int level = 0; level < 10; level++) {
				int levelColorR = SelnolinApplication.getParametersService().getPropertyInt("category_hands_" + level + "_R");
				int levelColorG = SelnolinApplication.getParametersService().getPropertyInt("category_hands_" + level + "_G");
				int levelColorB = SelnolinApplication.getParametersService().getPropertyInt("category_hands_" + level + "_B");
				String name = SelnolinApplication.getParametersService().getPropertyString("category_hands_" + level + "_name");
				// Each channel must be between 0 and 255; otherwise the Color constructor throws
				// and the default path is taken.
				Color color = new Color(levelColorR, levelColorG, levelColorB);
				categorisationConfig.setLevelColor(level, color, name);

				// Update the nested categories names
				SelnolinApplication.getParametersService().getCategoryNode(3, 1, level).setName(name);
				SelnolinApplication.getParametersService().getCategoryNode(3, 2, level).setName(name);
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			resetCategories();
			for (int level = 0; level < 10; level++) {
				int levelColorR = SelnolinApplication.getParametersService().getPropertyInt("category_hands_" + level + "_R");
				int levelColorG = SelnolinApplication.getParametersService().getPropertyInt("category_hands_" + level + "_G");
				int levelColorB = SelnolinApplication.getParametersService().getPropertyInt("category_hands_" + level + "_B");
				String name = SelnolinApplication.getParametersService().getPropertyString("category_hands_" + level + "_name");
				Color color = new Color(levelColorR, levelColorG, levelColorB);
				categorisationConfig.setLevelColor(level, color, name);

				// Update the nested categories names
				SelnolinApplication.getParametersService().getCategoryNode(3, 1, level).setName(name);
				SelnolinApplication.getParametersService().getCategoryNode(3, 2, level).setName(name);
			}
		}
		// Visibility is read after colours and names, with each level visible when no property is
		// stored.
		for (int level = 0; level < 10; level++) {
			categorisationConfig.getActivations().set(level, SelnolinApplication.getParametersService().getPropertyBoolean("category_hands_" + level + "_visible", true));
		}
	}

	public ColorsConfiguration getCategorisationColorsConfig() {
		return categorisationConfig;
	}

	public Color getCategorisationColor(int category) {
		return categorisationConfig.getLevelColor(category);
	}

	public String getCategorisationName(int category) {
		return categorisationConfig.getLevelName(category);
	}

	/**
	 * Copies each of the ten levels from the given configuration into both the stored properties
	 * and the live categorisationConfig, then refreshes every HUD player. Any exception is only
	 * logged, so the live configuration may already hold some new levels when storage fails.
	 */
	public void updateCategorisationColorsConfiguration(ColorsConfiguration config) {
		try {
			Hashtable<String, String> properties = new Hashtable<String, String>();
			for (int level = 0; level < 10; level++) {
				Color color = config.getLevelColor(level);
				String name = config.getLevelName(level);
				properties.put("category_hands_" + level + "_R", color.getRed() + "");
				properties.put("category_hands_" + level + "_G", color.getGreen() + "");
				properties.put("category_hands_" + level + "_B", color.getBlue() + "");
				properties.put("category_hands_" + level + "_name", name);
				// Updates the live configuration during the loop, before anything is persisted.
				categorisationConfig.setLevelColor(level, color, name, config.isLevelVisible(level));
			}
			// Colours and names are saved in one batch, while visibility flags are saved one
			// property at a time afterwards.
			SelnolinApplication.getParametersService().updateProperties(properties);
			for (int level = 0; level < 10; level++) {
				SelnolinApplication.getParametersService().updateProperty("category_hands_" + level + "_visible", config.isLevelVisible(level));
			}
			SelnolinApplication.getHudDisplayService().updateAllHUDPlayers(0);
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
	}

	public void updateHandCategoryFromList(int category, SimplePokerHand handToUpdate) {
		// Only drops the held summaries; the category itself is stored through updateHandCategory.
		handsInited.clear();
	}

	public void updateHandCategoryFromList(int category, PokerHand handToUpdate) {
		handsInited.clear();
	}

	public int updateHandCategory(int handId, int sessionType, int category) {
		return SelnolinApplication.getHandRepository().updateHandCategory(handId, sessionType, category);
	}

	public int getNbHands(FilterNode node, int playerId) {
		return SelnolinApplication.getHandRepository().getNbHands(node, playerId);
	}

	public EvolutionResult getEvolutionResult(int moduleInt, FilterNode filterNode, int playerId, int selectedGroupBy, boolean lineEv) {
		return SelnolinApplication.getHandRepository().getEvolutionResult(moduleInt, filterNode, playerId, selectedGroupBy, lineEv);
	}

	public void recentViewHand(int handId, int module) {
		SelnolinApplication.getHandRepository().recentViewHand(handId, module);
	}

	public void emptyTemporaryHandLogs() {
		SelnolinApplication.getHandRepository().emptyTemporaryHandLogs();
	}

	public void insertTemporaryHandLogs(List<TemporaryHandLog> hands) {
		SelnolinApplication.getHandRepository().insertTemporaryHandLogs(hands);
	}

	public List<String> getTemporaryHandKeys() {
		return SelnolinApplication.getHandRepository().getTemporaryHandKeys();
	}

	public List<String> getTemporaryHandLogsByKey(String k) {
		return SelnolinApplication.getHandRepository().getTemporaryHandLogsByKey(k);
	}

	public int getStartingHand(int holeCardsValue) {
		return StartingHandRank.getGroup(holeCardsValue);
	}
	
	private HashMap<String, Float> bbWonCache = new HashMap<String, Float>();
	
	/**
	 * Memoises the repository value under sessionType_handId_playerId_hero. Nothing in this class
	 * removes entries, so a value stays for the life of the service even if the hand later
	 * changes.
	 */
	public float getBBWonEV(int sessionType, int handId, int playerId, boolean hero) throws Exception {
		String key = sessionType + "_" + handId + "_" + playerId + "_" + hero;
		// A repository exception is passed to the caller and nothing is stored for that key, so
		// the next call tries the repository again.
		if (bbWonCache.containsKey(key)) {
			return bbWonCache.get(key);
		}
		float value = SelnolinApplication.getHandRepository().getBBWonEV(sessionType, handId, playerId, hero);
		bbWonCache.put(key, value);
		return value;
	}

}
