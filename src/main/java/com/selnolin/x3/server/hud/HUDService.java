/*
 * Manages HUD and profile configurations ("helpers") that are stored as filter nodes through the
 * filter service, with tab 6 holding HUDs and tab 10 holding profiles. init loads both tabs from
 * the database into two in-memory maps keyed by helper id. Along the way it runs one-time
 * migrations gated by update flags in the parameters service. Insert, update and delete write
 * through to the filter service, reload or evict the cached entry, and notify the GUI service. The
 * rest builds new helpers, either from a locale-specific default-helper.xml resource or in code
 * from a game-format model string. It also keeps the per-seat-count default HUD ids and the
 * default profile id in the parameters service.
 */
package com.selnolin.x3.server.hud;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.common.poker.TableContent;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.hud.common.DataBlocConfiguration;
import com.selnolin.x3.server.hud.common.DataConfiguration;
import com.selnolin.x3.server.hud.common.DataTabConfiguration;
import com.selnolin.x3.server.hud.common.Helper;
import com.selnolin.x3.server.hud.common.HudVariables;
import com.selnolin.x3.server.statistic.common.StatisticConfiguration;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.XMLHelper;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class HUDService implements StatisticVariables, HudVariables, FilterVariables {
		
	/**
	 * Repository used for bulk work that goes past single filter nodes: creating default helpers,
	 * exporting, and reloading default HUD positions.
	 */
	HUDRepository helperRepository = new HUDRepository();
	
	public HUDService(){
		SelnolinUtils.info(getClass().getName()+" created");
	}
	
	/**
	 * Fills both caches and applies the pending migrations. It must run before the caches are
	 * read, and addZonesToHudConfigurations depends on both caches being full. Each migration flag
	 * is checked once per helper but set only after both loops finish, so on the first run every
	 * helper of both tabs is migrated. With no helpers at all, the flags are still set.
	 */
	@SuppressWarnings("deprecation")
	public void init() {

		// HUD helpers (tab 6)
		final TotalList<Helper> list = getHelpers(6);
		
		for(Helper helper : list) {
		
			// Migration that sets colour bands and levels on bb/100-type and format-specific
			// statistics, and only shows names for the stack statistics.
			if (!SelnolinApplication.getParametersService().updateExists("hud_bb100_update")){
				for (final StatisticConfiguration stat : helper.getAllStatisticConfigurations()) {
					// This test comes first, so a statistic matching nbbb, M or M_eff only gets
					// its name shown, even if a later branch would also match it.
					if (stat.getStatistic()==Statistic.nbbb || stat.getStatistic()==Statistic.M || stat.getStatistic()==Statistic.M_eff) {
						stat.setShowStatName(true);
					} else if (stat.getStatistic().isBb100()) {
						stat.setShowStatName(true);
						stat.setLevel(0, -100);
						stat.setLevel(1, 0);
						stat.setLevel(2, 30);
						stat.setLevel(3, 50);
						stat.setColor1(negativeColor);
						stat.setColor2(positiveColor);
						stat.setColor3(positiveColor);
						stat.setColor4(positiveColor);
					} 
					else if (stat.getStatistic().isCashgameOnly() || stat.getStatistic().isMttOnly()) {
						stat.setShowStatName(true);
						stat.setMinimumHands(0);
						stat.setLevel(0, -100);
						stat.setLevel(1, 0);
						stat.setLevel(2, 0);
						stat.setLevel(3, 50);
						stat.setColor1(negativeColor);
						stat.setColor2(greyColor);
						stat.setColor3(positiveColor);
						stat.setColor4(positiveColor);
					}
				 } 
				System.err.println("updating helper "+helper.getId());
				// Persists the migrated helper. updateHelper also reloads it from the database
				// into the HUD cache, and a helper can be written up to three times here if all
				// three flags are absent.
				updateHelper(helper);
			}
			
	
			
			// Migration applying the same four-band scheme to the ev_chips statistic only.
			if (!SelnolinApplication.getParametersService().updateExists("hud_evchips_update")){
				for (final StatisticConfiguration stat : helper.getAllStatisticConfigurations()) {
					if (stat.getStatistic() == Statistic.ev_chips ) {
						stat.setShowStatName(true);
						stat.setLevel(0, -100);
						stat.setLevel(1, 0);
						stat.setLevel(2, 30);
						stat.setLevel(3, 50);
						stat.setColor1(negativeColor);
						stat.setColor2(positiveColor);
						stat.setColor3(positiveColor);
						stat.setColor4(positiveColor);
					}
				 } 
				
				System.err.println("updating helper "+helper.getId());
				updateHelper(helper);
			}
			
			// Migration that paints every band of the hand-count statistic white and lowers its
			// minimum to 0 hands, so the count always shows.
			if (!SelnolinApplication.getParametersService().updateExists("hud_nbhands_update")){
				for (final StatisticConfiguration stat : helper.getAllStatisticConfigurations()) {
					if (stat.getStatistic() == Statistic.nbhands ) {
						stat.setShowStatName(true);
						stat.setMinimumHands(0);
						stat.setLevel(0, 0);
						stat.setLevel(1, 10);
						stat.setLevel(2, 50);
						stat.setLevel(3, 100);
						stat.setColor1(Color.WHITE);
						stat.setColor2(Color.WHITE);
						stat.setColor3(Color.WHITE);
						stat.setColor4(Color.WHITE);
					}
				 } 
				System.err.println("updating helper "+helper.getId());
				updateHelper(helper);
			}
			 
			
			// Replaces the entry that updateHelper reloaded with this in-place modified object.
			getHudsInMemory().put(helper.getId(), helper);
		}
		
		
		// profile helpers (tab 10)
		final TotalList<Helper> list1 = getHelpers(10);
		// The same migrations for profiles, except that the stack statistics get no special case
		// here and the hand-count migration leaves show-stat-name unchanged.
		for(Helper helper : list1) {
		
			if (!SelnolinApplication.getParametersService().updateExists("hud_bb100_update")){
				for (final StatisticConfiguration stat : helper.getAllStatisticConfigurations()) {
					if (stat.getStatistic().isBb100()) {
						stat.setShowStatName(true);
						stat.setLevel(0, -100);
						stat.setLevel(1, 0);
						stat.setLevel(2, 30);
						stat.setLevel(3, 50);
						stat.setColor1(negativeColor);
						stat.setColor2(positiveColor);
						stat.setColor3(positiveColor);
						stat.setColor4(positiveColor);
					} 
					
					else if (stat.getStatistic().isCashgameOnly() || stat.getStatistic().isMttOnly()) {
						stat.setShowStatName(true);
						stat.setMinimumHands(0);
						stat.setLevel(0, -100);
						stat.setLevel(1, 0);
						stat.setLevel(2, 0);
						stat.setLevel(3, 50);
						stat.setColor1(negativeColor);
						stat.setColor2(greyColor);
						stat.setColor3(positiveColor);
						stat.setColor4(positiveColor);
					}
				 } 
				System.err.println("updating helper "+helper.getId());
				updateHelper(helper);
			}
			
			
			
			if (!SelnolinApplication.getParametersService().updateExists("hud_evchips_update")){
				for (final StatisticConfiguration stat : helper.getAllStatisticConfigurations()) {
					if (stat.getStatistic() == Statistic.ev_chips ) {
						stat.setShowStatName(true);
						stat.setLevel(0, -100);
						stat.setLevel(1, 0);
						stat.setLevel(2, 30);
						stat.setLevel(3, 50);
						stat.setColor1(negativeColor);
						stat.setColor2(positiveColor);
						stat.setColor3(positiveColor);
						stat.setColor4(positiveColor);
					}
				 } 
				
				System.err.println("updating helper "+helper.getId());
				updateHelper(helper);
			}
			
			if (!SelnolinApplication.getParametersService().updateExists("hud_nbhands_update")){
				for (final StatisticConfiguration stat : helper.getAllStatisticConfigurations()) {
					if (stat.getStatistic() == Statistic.nbhands ) {
						stat.setMinimumHands(0);
						stat.setLevel(0, 0);
						stat.setLevel(1, 10);
						stat.setLevel(2, 50);
						stat.setLevel(3, 100);
						stat.setColor1(Color.WHITE);
						stat.setColor2(Color.WHITE);
						stat.setColor3(Color.WHITE);
						stat.setColor4(Color.WHITE);
					}
				 } 
				System.err.println("updating helper "+helper.getId());
				updateHelper(helper);
			}
			 
			
			// Profiles go to the profile cache, not the HUD cache; updateHelper picks the cache by
			// tab in the same way.
			getProfilesInMemory().put(helper.getId(), helper);
		}
		
		// Recording the flags only now marks each migration done for both tabs together; writing
		// them earlier would skip the profiles loop.
		SelnolinApplication.getParametersService().addUpdate("hud_bb100_update", true);
		SelnolinApplication.getParametersService().addUpdate("hud_evchips_update", true);
		SelnolinApplication.getParametersService().addUpdate("hud_nbhands_update", true);
		
		// The zone migration runs after the caches are filled because it reads its helpers from
		// them, not from the database.
		if (!SelnolinApplication.getParametersService().updateExists("v2_227_zones_huds")){
			addZonesToHudConfigurations();
			SelnolinApplication.getParametersService().addUpdate("v2_227_zones_huds", true);
		}
		
	}
	
	
	/**
	 * Update Hud configuration to add zone to hud elements
	 */
	private void addZonesToHudConfigurations() {
				
		// The HUD and profile caches are merged into a separate map. If a HUD and a profile share
		// an id, the profile wins because it is put last. The loop therefore runs over this copy
		// while updateHelper writes reloaded helpers back into the real caches.
		final HashMap<Integer, Helper> helpers = new HashMap<Integer, Helper>();
		helpers.putAll(getHudsInMemory());
		helpers.putAll(getProfilesInMemory());
		
		for(Helper h : helpers.values()){
			
			final HashMap<String, DataConfiguration> dataConfigurations = h.getDataConfigurations();
						
			Zone min, max;
			for(DataConfiguration dataConfiguration : dataConfigurations.values()){
				
				
				final List<DataTabConfiguration> dataTabConfigurations =  dataConfiguration.getDataTabConfigurations();
				
				for(DataTabConfiguration dataTabConfiguration : dataTabConfigurations){
					final TotalList<TableContent> elements = dataTabConfiguration.getTabElements();
					for(TableContent tableContent : elements){
						// Only statistic elements carry zones; blocs and other table content are
						// skipped.
						if (tableContent instanceof StatisticConfiguration){
							final StatisticConfiguration stat = (StatisticConfiguration)tableContent;
							// min and max are read before any setter runs, so the two switches
							// below see the old zones regardless of which one is rewritten first.
							min = stat.getZoneMin();
							max = stat.getZoneMax();
							
							// This compares references, not ids. A statistic whose min and max are
							// the same Zone gets widened to the full ZONE_3..ZONE_150_PLUS range.
							if (min == max){
								stat.setZoneMin(Zone.ZONE_3);
								stat.setZoneMax(Zone.ZONE_150_PLUS);
							} else {
								
								// change max	
								switch(max.getId()){
									case 3:
										stat.setZoneMax(Zone.ZONE_15_17);
										break;
									case 4:
										stat.setZoneMax(Zone.ZONE_25_45);
										break;
									case 5:
										stat.setZoneMax(Zone.ZONE_45_90);
										break;
									case 6:
										stat.setZoneMax(Zone.ZONE_90_150);
										break;	
									case 7:
										stat.setZoneMax(Zone.ZONE_150_PLUS);
										break;	
								}
								
								
								// change min					
								switch(min.getId()){
									case 3:
										stat.setZoneMin(Zone.ZONE_15_17);
										break;
									case 4:
										stat.setZoneMin(Zone.ZONE_25_45);
										break;
									case 5:
										stat.setZoneMin(Zone.ZONE_45_90);
										break;
									case 6:
										stat.setZoneMin(Zone.ZONE_90_150);
										break;	
									case 7:
										stat.setZoneMin(Zone.ZONE_150_PLUS);
										break;	
								}
							}
						} 
					}
				}
			}
			// Saves each helper once, after all its statistics are rewritten, whether or not any
			// zone changed.
			updateHelper(h);
		}
	}


	/**
	 * Insert a new helper in Database
	 * @param helper - the helper configuration to insert
	 * @param user - user creation configuration ?
	 * @return generated id
	 */
	public int insertHelper(Helper helper, boolean user) {
		
		// The whole configuration is serialised into the "xml" filter before insertion, so the
		// stored node carries the complete helper.
		helper.setFilter("xml", helper.getConfigurationString());
		
		// 1) Insert nodefilter
		if (user) {
			// User helpers and default helpers go through different filter-service inserts. The id
			// used below is read from the helper after this call.
			SelnolinApplication.getFilterService().insertFilterNode(helper);
		} else {
			SelnolinApplication.getFilterService().insertDefaultFilterNode(helper);
		}
		
		// 2) Reload HelperConfiguration from database
		if (helper.getTab() == 6) {
			// The cache holds a fresh copy read back from the database by id, not the object
			// passed in.
			getHudsInMemory().put(helper.getId(), getHelper(helper.getId()));
			try {
				// GUI reload failures are swallowed, so the insert still returns its id when the
				// dialog cannot be reloaded.
				SelnolinApplication.getGuiService().reloadHudsConfigDialog();
			} catch (final Exception ex) {
				
			}
		} else {
			getProfilesInMemory().put(helper.getId(), getHelper(helper.getId()));
			try {
				SelnolinApplication.getGuiService().reloadProfilesConfigDialog();
			} catch (final Exception ex) {		
			
			}
		}
		return helper.getId();
	}

	
	public void deleteHelper(Helper helper) {
		// The id is kept before deletion because the default-id fixups below need it.
		final int id = helper.getId();
		
		SelnolinApplication.getFilterService().deleteNavigationNode(helper);
		
		if (helper.getTab() == 6) {
			// Evicting from the cache before defaultHudIdChanged keeps the deleted HUD from being
			// chosen as its own replacement.
			getHudsInMemory().remove(id);
			defaultHudIdChanged(id);
		} else {
			getProfilesInMemory().remove(id);
			// The profile replacement is chosen from the database list after the node deletion
			// above.
			defaultProfileIdChanged(id);
		}
		
		SelnolinApplication.getGuiService().helperDeleted(helper);
		
	}

	/**
	 * Re-serialises the helper into its "xml" filter, persists it, then replaces the cached copy
	 * with one reloaded from the database. HUDs with tab 6 go to the HUD cache and all others to
	 * the profile cache.
	 */
	public void updateHelper(Helper helper) {
		final boolean isHud = (helper.getTab() == 6);
		
		helper.setFilter("xml", helper.getConfigurationString());
		
		try{
			// These four filters are removed before saving, so they are never written with the
			// helper.
			helper.removeFilter("session_name");
			helper.removeFilter("table_id");
			helper.removeFilter("current_variant");
			helper.removeFilter("current_money");
			SelnolinApplication.getFilterService().updateFilterNode(helper);
		}catch(final Exception ex){
			ex.printStackTrace();
			SelnolinUtils.info("updateHelper exception");
			SelnolinUtils.error(ex.getMessage(), ex);
		}
		
		// 2) Reload HelperConfiguration from database
		if (isHud) 
			getHudsInMemory().put(helper.getId(), getHelper(helper.getId()));
		else 
			getProfilesInMemory().put(helper.getId(), getHelper(helper.getId()));
		
		try {
			// GUI notification failures are ignored so that a missing or failing dialog does not
			// undo the cached update.
			SelnolinApplication.getGuiService().helperUpdated(helper);
		} catch(final Exception ex) {
			
		}
		
	}
	
	
	// HUDS IN MEMORY
	
	private final HashMap<Integer, Helper> helpersInMemory = new HashMap<Integer, Helper>();
	
	
	/**
	 * Returns null for an id that is not cached as a HUD, including profile ids.
	 */
	public Helper getHudInMemory(int helperId) {
		return getHudsInMemory().get(helperId);
	}
	
	/**
	 * Returns the live cache map itself; callers that change it change the service state.
	 */
	public HashMap<Integer, Helper> getHudsInMemory() {
		return helpersInMemory;
	}
	
	/**
	 * Returns a new list sorted by the natural order of Helper. defaultHudIdChanged takes its
	 * first element as the fallback default.
	 */
	public TotalList<Helper> getHudsListInMemory() {
		final TotalList<Helper> helpers = new TotalList<Helper>();
		helpers.addAll(getHudsInMemory().values());
		Collections.sort(helpers);
		return helpers;
	}
	
	
	
	
	// PROFILE IN MEMORY
	
	private final HashMap<Integer, Helper> profilesInMemory = new HashMap<Integer, Helper>();
	
	
	public Helper getProfileInMemory(int helperId) {
		return getProfilesInMemory().get(helperId);
	}
	
	public HashMap<Integer, Helper> getProfilesInMemory() {
		return profilesInMemory;
	}
	
	/**
	 * Unlike the HUD list, this one is not sorted, so its order is the map's iteration order.
	 */
	public TotalList<Helper> getProfilesListInMemory() {
		final TotalList<Helper> helpers = new TotalList<Helper>();
		helpers.addAll(getProfilesInMemory().values());
		return helpers;
	}
	
	
	// DATABASE
	
	public Helper getHelper(int helperId) {
		
        // Reads the stored node by id and wraps it in a Helper.
        final FilterNode node = SelnolinApplication.getFilterService().getFilterNode(helperId);
        // For profiles, every filter except "xml" is dropped, so a profile is rebuilt only from
        // its serialised configuration.
        if(node.getTab()==10) {
        	final String xmlFilter = node.getFilterString("xml");
        	node.getFilters().clear();
        	node.getFilters().put("xml", xmlFilter);
        }
        	
		return new Helper(node);
	}

	/**
	 * Loads every helper of a tab from the database. An exception is logged and ends the loop, so
	 * the caller gets the helpers built up to that point, or an empty list.
	 */
	public TotalList<Helper> getHelpers(int tab) {
		final TotalList<Helper> configs =new TotalList<Helper>();
		try {
			final TotalList<FilterNode> nodes = SelnolinApplication.getFilterService().getFilterNodesInDB(tab, 0);
			for(FilterNode node : nodes) {
				// Same profile-only filter stripping as getHelper, keeping both load paths
				// consistent.
				if(tab==10) {
					final String xmlFilter = node.getFilterString("xml");
                	node.getFilters().clear();
                	node.getFilters().put("xml", xmlFilter);
				}
				final Helper config = new Helper(node);
				configs.add(config);
			}
	        
		} catch(Exception ex) {
			SelnolinUtils.error(ex.getMessage(), ex);
		}
		
		return configs;
	}
	
	/**
	 * Lets the repository create its default data, then inserts the locale's default helper and
	 * makes it the default everywhere. Older helpers are loaded last, and only when the repository
	 * reports existing data.
	 */
	public void createDefaultHelpers() {
		
		final boolean hasData = helperRepository.createDefaultHelpers();

		try {
			// The resource path is built from the current locale's language and country, so each
			// supported locale needs its own default-helper.xml.
			final Document helperDoc = XMLHelper.getDocumentFromInputStream(getClass().getResourceAsStream("/i18n/content/"+I18NManager.getCurrentLocale().getLanguage()+"/"+I18NManager.getCurrentLocale().getCountry()+"/default-helper.xml"));
			final int helperId = insertDefaultHelperFile(I18NManager.getMessage("default.helper"), helperDoc);
			
			// update default helper id
			SelnolinApplication.getParametersService().updateProperty("globaltab.10.1.filter", helperId);
			SelnolinApplication.getParametersService().updateProperty("globaltab.10.2.filter", helperId);
			// Seat counts 2 to 10 inclusive, so nine huds.default properties all point at the new
			// helper.
			for(int nbSeats=2;nbSeats<=10;nbSeats++) 
				updateDefaultHudId(nbSeats, helperId);
			
		}catch(Exception ex) {
			SelnolinUtils.error(ex.getMessage(), ex);
		}
		
		// Loading older helpers happens after the new default exists, whether or not the XML step
		// above succeeded.
		if(hasData) SelnolinApplication.getHudDisplayService().loadHelpersFromV1();
	}
	
	/**
	 * Builds a helper from a parsed default-helper document and inserts it as a default (non-user)
	 * node. It returns the generated id, or -1 if parsing or insertion throws.
	 */
	private int insertDefaultHelperFile(String name, Document helperDoc) {
		int id = -1;
		try {
			final Helper helper = new Helper(name);

			final Element root = helperDoc.getDocumentElement();

			// Every attribute of the <filters> element becomes one helper filter, named by the
			// attribute and valued by its text.
			final Node filtersNode= XPathAPI.selectSingleNode(root, "filters");
			final NamedNodeMap filtersNodes = filtersNode.getAttributes();
			for (int k=0;k<filtersNodes.getLength();k++) {
				final Node filterElement = filtersNodes.item(k);
				final String filterName = filterElement.getNodeName();
				final String value = filterElement.getNodeValue();
				helper.setFilter(filterName, value);
			}

			// Each of the four data configurations is read from the root child element of the same
			// name.
			helper.setDataConfiguration("hud", new DataConfiguration(helper, "hud", (Element)XPathAPI.selectSingleNode(root, "hud")));
			helper.setDataConfiguration("profile", new DataConfiguration(helper, "profile", (Element)XPathAPI.selectSingleNode(root, "profile")));
			helper.setDataConfiguration("notes", new DataConfiguration(helper, "notes", (Element)XPathAPI.selectSingleNode(root, "notes")));
			helper.setDataConfiguration("categories", new DataConfiguration(helper, "categories", (Element)XPathAPI.selectSingleNode(root, "categories")));

			// Each HUD statistic is passed to updateSameStatisticConfigurations so that matching
			// statistics elsewhere in the helper stay in step with it; this must happen before the
			// helper is serialised on insert.
			for (StatisticConfiguration stat : helper.getDataConfiguration("hud").getAllStatisticConfigurations()) {
				helper.updateSameStatisticConfigurations(stat);
			}
			
			insertHelper(helper, false);
			
			id = helper.getId();
		}catch(Exception ex) {
			SelnolinUtils.error(ex.getMessage(), ex);
		}
		return id;
	}

	/**
	 * Counts how many seat counts from 2 to 10 use this HUD as their default, so the result lies
	 * between 0 and 9.
	 */
	public int getHudNbDefaultUses(int helperId) {
		int nb = 0;
		for (int nbSeats=2; nbSeats<=10; nbSeats++) 
			if(helperId == SelnolinApplication.getParametersService().getPropertyInt("huds.default."+nbSeats))
				nb++;
		return nb;
	}
	
	/**
	 * Counts the cached HUDs whose profile_id filter equals this profile id; profiles themselves
	 * are not scanned.
	 */
	public int getProfileNbDefaultUses(int profileId) {
		int nb = 0;
		for(Helper h : getHudsInMemory().values()) {
			if (profileId == h.getFilterInt("profile_id"))
				nb++;
		}
		
		return nb;
	}
	
	public int getDefaultProfileId() {
		return SelnolinApplication.getParametersService().getPropertyInt("profiles.default");
	}
	
	public void setDefaultProfileId(int profileId) {
		SelnolinApplication.getParametersService().updateProperty("profiles.default", profileId);
	}

	/**
	 * Default HUD ids are stored per seat count under huds.default.<seats>, for example
	 * huds.default.6 for six seats.
	 */
	public int getDefaultHudId(int nbSeats) {
		return SelnolinApplication.getParametersService().getPropertyInt("huds.default."+nbSeats);
	}
	
	public void updateDefaultHudId(int nbSeats, int helperId) {
		SelnolinApplication.getParametersService().updateProperty("huds.default."+nbSeats, helperId);
	}
	

	/**
	 * Reassigns every seat count whose default was the removed HUD. The replacement is the first
	 * HUD in sorted order, or 0 when no HUD is left. Seat counts that pointed elsewhere keep their
	 * value.
	 */
	private void defaultHudIdChanged(int id) {
		int newId = 0;
		final TotalList<Helper> helpers = getHudsListInMemory();
		
		if (!helpers.isEmpty()) newId = helpers.get(0).getId();
		
		for(int nbSeats=2; nbSeats<=10; nbSeats++) {
			if(id == SelnolinApplication.getParametersService().getPropertyInt("huds.default."+nbSeats)){
				SelnolinApplication.getParametersService().updateProperty("huds.default."+nbSeats, newId);
			}
			
		}
	}
	
	
	/**
	 * Picks the first profile from the database as the replacement. It changes the global default
	 * only when it pointed at the removed profile, tells the GUI, and then re-points and saves
	 * every cached HUD that referenced the removed profile.
	 */
	private void defaultProfileIdChanged(int id) {
		int newId = 0;
		final List<Helper> profiles = getHelpers(10);
		
		// The replacement comes from the database, not the profile cache, so it reflects the state
		// after the node deletion.
		newId = profiles.get(0).getId();
		
		if(getDefaultProfileId() == id) setDefaultProfileId(newId);
		
		SelnolinApplication.getGuiService().defaultProfileIdChanged(id, newId, getDefaultProfileId());
		
		for(Helper h : getHudsInMemory().values()) {
			if(h.getFilterInt("profile_id") == id) {
				// Each re-pointed HUD is saved immediately, which also refreshes its cache entry.
				h.setFilter("profile_id", newId);
				updateHelper(h);
			}
				
		}
	}
	
	/**
	 * Builds an unsaved helper whose filters and HUD layout come from the locale's
	 * default-helper.xml. Its profile, notes and categories are generated with an empty model,
	 * which takes the non-heads-up, non-full-ring branch (3 to 6 players, VPIP 30 and preflop-call
	 * 15 limits).
	 */
	public Helper createNewHelper() {
		
		final Helper helper = new Helper(I18NManager.getMessage("default.helper"));
		try {
			final Document helperDoc = XMLHelper.getDocumentFromInputStream(getClass().getResourceAsStream(
					"/i18n/content/" + I18NManager.getCurrentLocale().getLanguage() + "/"
							+ I18NManager.getCurrentLocale().getCountry() + "/default-helper.xml"));
			final Element root = helperDoc.getDocumentElement();

			final Node filtersNode = XPathAPI.selectSingleNode(root, "filters");
			final NamedNodeMap filtersNodes = filtersNode.getAttributes();
			for (int k = 0; k < filtersNodes.getLength(); k++) {
				final Node filterElement = filtersNodes.item(k);
				final String filterName = filterElement.getNodeName();
				final String value = filterElement.getNodeValue();
				helper.setFilter(filterName, value);
			}
			
			helper.setDataConfiguration("hud", new DataConfiguration(helper, "hud", (Element)XPathAPI.selectSingleNode(root, "hud")));
			helper.setDataConfiguration("profile", getDefaultProfile(helper, "", false));
			helper.setDataConfiguration("notes", getDefaultBadges(helper, "", false));
			helper.setDataConfiguration("categories", getDefaultCategorisation(helper, ""));
			
			for (StatisticConfiguration stat : helper.getDataConfiguration("hud").getAllStatisticConfigurations()) {
				helper.updateSameStatisticConfigurations(stat);
			}
			
			// The id is set to -1 before serialising so that the stored "xml" filter carries that
			// id.
			helper.setId(-1);
			helper.setFilter("xml", helper.getConfigurationString());
			
		} catch (Exception ex) {
			SelnolinUtils.error(ex.getMessage(), ex);
		}
		
		// The new-filter flag is set outside the try, so it is set even when loading the XML
		// failed and only the named helper remains.
		helper.setNewFilter(true);
		
		return helper;
	}
	
	
	/**
	 * Builds an unsaved helper entirely in code for a game-format model. The model is compared
	 * with the string form of GameFormat.HEADS_UP and FULL_RING, and any other value gets
	 * 3-to-6-player defaults. The name comes from the message key default.helper.<model>.
	 */
	public Helper createHelperModel(boolean simple, String model) {
		final Helper helper = new Helper(I18NManager.getMessage("default.helper."+model));
		try {
			
			final Hashtable<String, String> filters = getFilters(helper, model, simple);

			for(String filterName : filters.keySet()) {
				final String value = filters.get(filterName);
				helper.setFilter(filterName, value);
			}
			
			helper.setDataConfiguration("hud", getDefaultHUDS(helper, model, simple));
			helper.setDataConfiguration("profile", getDefaultProfile(helper, model, simple));
			helper.setDataConfiguration("notes", getDefaultBadges(helper, model, simple));
			helper.setDataConfiguration("categories", getDefaultCategorisation(helper, model));
			
			// Same synchronisation of matching statistics as the XML paths, done before the
			// configuration is serialised below.
			for (StatisticConfiguration stat : helper.getDataConfiguration("hud").getAllStatisticConfigurations()) {
				helper.updateSameStatisticConfigurations(stat);
			}
			
			helper.setId(-1);
			helper.setFilter("xml", helper.getConfigurationString());
			
		} catch (Exception ex) {
			SelnolinUtils.error(ex.getMessage(), ex);
		}
		
		return helper;
	}
	

	public void exportHUDS(StringBuffer strOutput) {

		helperRepository.exportHUDS(strOutput);
	}

	/**
	 * Builds a single-tab "categories" configuration that sorts players into four categories by
	 * VPIP and preflop call. Each category is one bloc followed by its two statistic ranges, and
	 * every range needs at least 40 hands.
	 */
	public DataConfiguration getDefaultCategorisation(Helper helper, String model) {
		
		final Hashtable<Integer, List<StatisticConfiguration>> configs = new Hashtable<Integer, List<StatisticConfiguration>>();
		
		int limitVPIP, limitPFC;
		
		// Thresholds depend on the model. Heads-up uses 55/30, full ring 25/12, and anything else
		// 30/15.
		if (model.equals(""+PokerVariables.GameFormat.HEADS_UP)) {
			limitVPIP = 55;
			limitPFC = 30;
			
		} else if(model.equals(""+PokerVariables.GameFormat.FULL_RING)) {
			limitVPIP = 25;
			limitPFC = 12;
		} else {
			limitVPIP = 30; 
			limitPFC = 15;
		}
			
		// Low VPIP, high preflop call
		StatisticConfiguration vpip = new StatisticConfiguration(Statistic.Vpip);
		vpip.setLevel(1, 0);
		vpip.setLevel(2, limitVPIP);
		vpip.setMinimumHands(40);
		
		StatisticConfiguration pfc = new StatisticConfiguration(Statistic.PreflopCall);
		// Ranges are inclusive integers split at the limit, so low is 0..limit and high is
		// limit+1..100 and they never overlap. For full ring, VPIP 20 with preflop call 13 lands
		// in category 1.
		pfc.setLevel(1, limitPFC+1);
		pfc.setLevel(2, 100);
		pfc.setMinimumHands(40);
		
		List<StatisticConfiguration> stats = new ArrayList<StatisticConfiguration>();
		stats.add(vpip);stats.add(pfc);
		configs.put(1, stats);
		
		
		// High VPIP, high preflop call
		vpip = new StatisticConfiguration(Statistic.Vpip);
		vpip.setLevel(1, limitVPIP+1);
		vpip.setLevel(2, 100);
		vpip.setMinimumHands(40);
		
		pfc = new StatisticConfiguration(Statistic.PreflopCall);
		pfc.setLevel(1, limitPFC+1);
		pfc.setLevel(2, 100);
		pfc.setMinimumHands(40);
		stats = new ArrayList<StatisticConfiguration>();
		stats.add(vpip);stats.add(pfc);
		configs.put(3, stats);
		
		
		// Low VPIP, low preflop call
		vpip = new StatisticConfiguration(Statistic.Vpip);
		vpip.setLevel(1, 0);
		vpip.setLevel(2, limitVPIP);	
		vpip.setMinimumHands(40);
		
		pfc = new StatisticConfiguration(Statistic.PreflopCall);
		pfc.setLevel(1, 0);
		pfc.setLevel(2, limitPFC);
		pfc.setMinimumHands(40);
		stats = new ArrayList<StatisticConfiguration>();
		stats.add(vpip);stats.add(pfc);
		configs.put(7, stats);
		
		// High VPIP, low preflop call
		vpip = new StatisticConfiguration(Statistic.Vpip);
		vpip.setLevel(1, limitVPIP+1);	
		vpip.setLevel(2, 100);
		vpip.setMinimumHands(40);
		
		pfc = new StatisticConfiguration(Statistic.PreflopCall);
		pfc.setLevel(1, 0);
		pfc.setLevel(2, limitPFC);
		pfc.setMinimumHands(40);
		stats = new ArrayList<StatisticConfiguration>();
		stats.add(vpip);stats.add(pfc);
		configs.put(9, stats);
		
		final DataConfiguration dataConfiguration = new DataConfiguration(helper, "categories");
		
		DataTabConfiguration dataTabConfiguration = new DataTabConfiguration(dataConfiguration, "", 0);
		dataConfiguration.addTab(0,dataTabConfiguration);
		DataBlocConfiguration dataBlocConfiguration;
		StatisticConfiguration statConfig;
		
		// Hashtable key order is not ascending, so the blocs for categories 1, 3, 7 and 9 may
		// appear in any order. Each bloc is still directly followed by its own two statistics.
		for(Integer category : configs.keySet()) {
			// Add empty bloc
			dataBlocConfiguration = new DataBlocConfiguration(dataTabConfiguration);
			dataBlocConfiguration.setCategoryAuto(category);
			dataTabConfiguration.addTabElement(dataBlocConfiguration);
			for(StatisticConfiguration statConf : configs.get(category)) {
				statConfig = statConf;
				dataTabConfiguration.addTabElement(statConfig);
			}
		}
		
		dataConfiguration.setTabPlacement("North");	
		
		return dataConfiguration;
	}

	
	
	
	
	/**
	 * Builds a one-tab HUD. The seat range from the model is applied to every statistic, and the
	 * name/hands/stack line always comes first. The simple, heads-up and default models then add
	 * different lines.
	 */
	private DataConfiguration getDefaultHUDS(Helper helper, String model, boolean simple) {
		
		int nbPlayersMin, nbPlayersMax;
		
		if (model.equals(""+PokerVariables.GameFormat.HEADS_UP)) {
			
			nbPlayersMin = 2;
			nbPlayersMax = 2;
			
		} else if(model.equals(""+PokerVariables.GameFormat.FULL_RING)) {
			nbPlayersMin = 7;
			nbPlayersMax = 10;
		} else {
			nbPlayersMin = 3;
			nbPlayersMax = 6;
		}
			
		final DataConfiguration dataConfiguration = new DataConfiguration(helper, "hud");
		// Starts with all data shown; only the heads-up layout below switches irrelevant-data
		// hiding on.
		dataConfiguration.setHideUnrelevantData(false);
		
		DataTabConfiguration dataTabConfiguration = new DataTabConfiguration(dataConfiguration, "1", 0);
		dataConfiguration.addTab(0,dataTabConfiguration);
		DataBlocConfiguration dataBlocConfiguration = new DataBlocConfiguration("",dataTabConfiguration, true);
		dataBlocConfiguration.setShowBlocName(false);
		dataBlocConfiguration.setTextBold(true);
		dataBlocConfiguration.setDisplayType(3);
		dataTabConfiguration.addTabElement(dataBlocConfiguration);
		Statistic[] stats;
		// Add Name, nbhands, BB
		if (simple) stats = new Statistic[]{Statistic.pseudo_short, Statistic.nbhands, Statistic.nbbb};
		else stats = new Statistic[]{Statistic.pseudo_short, Statistic.nbhands, Statistic.nbbb, Statistic.bb_100_ev};			
		addHudLine(dataTabConfiguration, stats,nbPlayersMin,nbPlayersMax, false);
		
		// Layer 2
		if (simple) {
			// Simple layout: one extra line of three statistics, shown with their names.
			dataBlocConfiguration = new DataBlocConfiguration("",dataTabConfiguration, true);
			dataBlocConfiguration.setShowBlocName(false);
			dataBlocConfiguration.setTextBold(true);
			dataBlocConfiguration.setDisplayType(3);
			dataTabConfiguration.addTabElement(dataBlocConfiguration);
			stats = new Statistic[]{Statistic.Vpip, Statistic.PreflopRaise, Statistic.AF_factor_Postflop};
			addHudLine(dataTabConfiguration, stats,nbPlayersMin,nbPlayersMax, true);
		}
		else if (model.equals(""+PokerVariables.GameFormat.HEADS_UP)) {
			// Heads-up layout splits statistics by position: small-blind preflop and postflop
			// lines under a titled bloc, then the same for the big blind.
			dataConfiguration.setHideUnrelevantData(true);
			dataBlocConfiguration = new DataBlocConfiguration("Small Blind",dataTabConfiguration, true);
			dataBlocConfiguration.setShowBlocName(true);
			dataBlocConfiguration.setTextBold(true);
			dataBlocConfiguration.setDisplayType(2);
			dataTabConfiguration.addTabElement(dataBlocConfiguration);
			stats = new Statistic[]{Statistic.OpenRaise, Statistic.OpenLimp, Statistic.StoleBlindsThenFoldAtThreeBet,Statistic.StoleBlindsThenCallAtThreeBet,Statistic.StoleBlindsThenFourBet};
		
			addHudLineHU(PokerVariables.Position.SMALL_BLIND, dataTabConfiguration, stats,nbPlayersMin,nbPlayersMax, true);
			
			dataBlocConfiguration = new DataBlocConfiguration("",dataTabConfiguration, true);
			dataBlocConfiguration.setShowBlocName(false);
			dataBlocConfiguration.setTextBold(true);
			dataBlocConfiguration.setDisplayType(2);
			dataTabConfiguration.addTabElement(dataBlocConfiguration);
			stats = new Statistic[]{Statistic.postflop_R_CBf, Statistic.postflop_R_CBFf, 
									Statistic.postflop_R_CBf_CBt, Statistic.postflop_R_CBf_CBFt, 
									Statistic.postflop_R_NOCBf_Bt, Statistic.postflop_R_CBf_CBt_CBr};

			addHudLineHU(PokerVariables.Position.SMALL_BLIND, dataTabConfiguration, stats,nbPlayersMin,nbPlayersMax, true);
		
			
				
			dataBlocConfiguration = new DataBlocConfiguration("Big Blind",dataTabConfiguration, true);
			dataBlocConfiguration.setShowBlocName(true);
			dataBlocConfiguration.setTextBold(true);
			dataBlocConfiguration.setDisplayType(2);
			dataTabConfiguration.addTabElement(dataBlocConfiguration);
			stats = new Statistic[]{Statistic.CallAtRaise, Statistic.PreflopCheck, Statistic.ThreeBetPreflop,Statistic.CalledAt4Bet, Statistic.fiveBetPreflop};
		
			addHudLineHU(PokerVariables.Position.BIG_BLIND, dataTabConfiguration, stats,nbPlayersMin,nbPlayersMax, true);
		
			dataBlocConfiguration = new DataBlocConfiguration("",dataTabConfiguration, true);
			dataBlocConfiguration.setShowBlocName(false);
			dataBlocConfiguration.setTextBold(true);
			dataBlocConfiguration.setDisplayType(2);
			dataTabConfiguration.addTabElement(dataBlocConfiguration);
			stats = new Statistic[]{Statistic.postflop_COOP_CHCCBf, Statistic.postflop_COOP_CHRCBf, 
									Statistic.postflop_COOP_DKf, Statistic.postflop_COOP_CHCCBf_CHCCBt, 
									Statistic.postflop_COOP_CHCCBf_CHRCBt, Statistic.postflop_COOP_CHCCBf_CHCCBt_CHCCBr};
		
			addHudLineHU(PokerVariables.Position.BIG_BLIND, dataTabConfiguration, stats,nbPlayersMin,nbPlayersMax, true);
			
			
			
		} else {
			// Default layout: three unnamed lines of five statistics each, without statistic
			// names.
			dataBlocConfiguration = new DataBlocConfiguration("",dataTabConfiguration, true);
			dataBlocConfiguration.setShowBlocName(false);
			dataBlocConfiguration.setTextBold(true);
			dataBlocConfiguration.setDisplayType(3);
			dataTabConfiguration.addTabElement(dataBlocConfiguration);
			stats = new Statistic[]{Statistic.Vpip, Statistic.PreflopRaise, Statistic.AF_factor_Postflop, Statistic.FOLD, Statistic.WTSD};
			addHudLine(dataTabConfiguration, stats,nbPlayersMin,nbPlayersMax, false);
		
			
			dataBlocConfiguration = new DataBlocConfiguration("",dataTabConfiguration, true);
			dataBlocConfiguration.setShowBlocName(false);
			dataBlocConfiguration.setTextBold(true);
			dataBlocConfiguration.setDisplayType(3);
			dataTabConfiguration.addTabElement(dataBlocConfiguration);
			stats = new Statistic[]{Statistic.OpenLimp, Statistic.RaiseFirstInEarly, Statistic.StealBlinds, Statistic.ThreeBetPreflop,Statistic.CallAtRaise};
			addHudLine(dataTabConfiguration, stats,nbPlayersMin,nbPlayersMax, false);
		
			dataBlocConfiguration = new DataBlocConfiguration("",dataTabConfiguration, true);
			dataBlocConfiguration.setShowBlocName(false);
			dataBlocConfiguration.setTextBold(true);
			dataBlocConfiguration.setDisplayType(3);
			dataTabConfiguration.addTabElement(dataBlocConfiguration);
			stats = new Statistic[]{Statistic.continuationBetPostflop, Statistic.foldedContinuationBetPostflop, 
					Statistic.calledContinuationBetPostflop, Statistic.raisedContinuationBetPostflop, 
					Statistic.donkBetPostflop};
			addHudLine(dataTabConfiguration, stats,nbPlayersMin,nbPlayersMax, false);
		}
		return dataConfiguration;
	}
	
	/**
	 * Builds the seat-count and hand-window filters for a model. Heads-up sets only a maximum of 2
	 * and full ring only a minimum of 7, while any other model sets both bounds, 3 and 6.
	 */
	private Hashtable<String, String> getFilters(Helper helper, String model, boolean simple) {
		final Hashtable<String, String> filters = new Hashtable<String, String>();
		
		if (model.equals(""+PokerVariables.GameFormat.HEADS_UP)) filters.put("nbplayers_max", "2");
		else if(model.equals(""+PokerVariables.GameFormat.FULL_RING)) filters.put("nbplayers_min", "7");
		else {
			filters.put("nbplayers_min", "3");
			filters.put("nbplayers_max", "6");
		}
		
		// Caps the hand window at 10000 hands and uses the session-hands statistics method for the
		// hero.
		filters.put("hand_max_hands", "10000");
		filters.put("hud_method_hero", ""+StatisticMethod.HUD_STATISTICS_METHOD_SESSION_HANDS);
		
		return filters;
	}

	/**
	 * Appends one statistic per entry in order, each limited to the given seat range and named
	 * from the statistics.<name> message key.
	 */
	private void addHudLine(DataTabConfiguration dataTabConfiguration, Statistic[] statistics, int nbPlayersMin, int nbPlayersMax, boolean showStatName) {
		StatisticConfiguration statConfig;
		for(Statistic statistic : statistics) {
			statConfig = new StatisticConfiguration(statistic, nbPlayersMin, nbPlayersMax, true);
			statConfig.setShowStatName(showStatName);
			statConfig.setName(I18NManager.getMessage("statistics."+statistic));
			dataTabConfiguration.addTabElement(statConfig);
		}
	}
	
	private void addHudLineHU(PokerVariables.Position position, DataTabConfiguration dataTabConfiguration, Statistic[] statistics, int nbPlayersMin, int nbPlayersMax, boolean showStatName) {
		StatisticConfiguration statConfig;
		for(Statistic statistic : statistics) {
			statConfig = new StatisticConfiguration(statistic, nbPlayersMin, nbPlayersMax, true);
			statConfig.setShowStatName(showStatName);
			String name = I18NManager.getMessage("statistics."+statistic);
			// Cuts the localised name at its first parenthesis, so a name such as "Open raise
			// (SB)" becomes "Open raise " with the trailing space kept; names without one stay
			// whole.
			if(name.contains("(")) name = name.substring(0, name.indexOf("("));
			statConfig.setName(name);
			// Pins the statistic to a position so the same statistic can appear once for each
			// blind.
			statConfig.setPosition(position);
			dataTabConfiguration.addTabElement(statConfig);
		}
	}
	
	
	/**
	 * Builds the multi-tab profile. In order, it holds a preflop tab, an aggression tab, one tab
	 * per street from flop to river, and an overall postflop tab, with currentTab giving each the
	 * next index. Statistic lists come from the statistic service, per category, context and
	 * action type.
	 */
	private DataConfiguration getDefaultProfile(Helper helper, String model, boolean simple) {		
		
		int nbPlayersMin, nbPlayersMax;
		
		if (model.equals(""+PokerVariables.GameFormat.HEADS_UP)) {
			nbPlayersMin = 2;
			nbPlayersMax = 2;
			
		} else if(model.equals(""+PokerVariables.GameFormat.FULL_RING)) {
			nbPlayersMin = 7;
			nbPlayersMax = 10;
		} else {
			nbPlayersMin = 3;
			nbPlayersMax = 6;
		}
		
		int currentTab = 0;
		
		final DataConfiguration dataConfiguration = new DataConfiguration(helper, "profile");
		dataConfiguration.setHideUnrelevantData(true);
		
		final DataTabConfiguration dataTabConfigurationPreflop= new DataTabConfiguration(dataConfiguration, I18NManager.getMessage("statistics.category."+GlobalStatisticType.STAT_PREFLOP), 0);
		dataConfiguration.addTab(currentTab++,dataTabConfigurationPreflop);
		// Preflop covers only the raise and 3-bet-plus contexts. Their bold context blocs are
		// added even when none of their action groups has statistics.
		for(StreetContext context : new StreetContext[]{StreetContext.CONTEXT_RAISE,StreetContext.CONTEXT_3BET_PLUS}) {
	
			DataBlocConfiguration dataBlocConfigurationAction = new DataBlocConfiguration(I18NManager.getMessage("filter.navigation.actionPreflop"+context),dataTabConfigurationPreflop, true);
			dataBlocConfigurationAction.setShowBlocName(true);
			dataBlocConfigurationAction.setTextBold(true);
			dataTabConfigurationPreflop.addTabElement(dataBlocConfigurationAction);
			for(StatisticActionType type : StatisticActionType.getActionTypes()) {
				final StatisticActionType currentType = type;
				DataBlocConfiguration dataBlocConfiguration = new DataBlocConfiguration(I18NManager.getMessage("statistics.tabs.general.group."+type),dataTabConfigurationPreflop, true);
				dataBlocConfiguration.setShowBlocName(true);
				dataBlocConfiguration.setTextBold(false);
				final List<Statistic> statistics =  SelnolinApplication.getStatisticService().getDefaultStatisticList(GlobalStatisticType.STAT_PREFLOP, context, currentType, model.equals(""+PokerVariables.GameFormat.HEADS_UP), simple);
				// An action-group bloc is added only when its list is non-empty, so empty groups
				// leave no header.
				if(statistics.size()>0) 
					dataTabConfigurationPreflop.addTabElement(dataBlocConfiguration);
				
				for(Statistic statistic : statistics) {
					StatisticConfiguration statConfig = new StatisticConfiguration(statistic, nbPlayersMin,nbPlayersMax, true);
					dataTabConfigurationPreflop.addTabElement(statConfig);
				}
			}

		}
		
		
		final DataTabConfiguration dataTabConfigurationAgression= new DataTabConfiguration(dataConfiguration, I18NManager.getMessage("statistics."+Statistic.AF_Postflop) , 0);
		dataConfiguration.addTab(currentTab++,dataTabConfigurationAgression);
		
		// One bold bloc per street context, added only when that context has aggression
		// statistics.
		for(StreetContext context : StreetContext.getContexts()) {
			DataBlocConfiguration dataBlocConfigurationContext = new DataBlocConfiguration(I18NManager.getMessage("statistics.tabs.postflop."+context),dataTabConfigurationAgression, true);
			dataBlocConfigurationContext.setShowBlocName(true);
			dataBlocConfigurationContext.setTextBold(true);
		
			final List<Statistic> statistics =  SelnolinApplication.getStatisticService().getDefaultStatisticList(GlobalStatisticType.STAT_AGRESSION, context, StatisticActionType.AGRESSION, model.equals(""+PokerVariables.GameFormat.HEADS_UP), simple);
			if(statistics.size()>0) 
				dataTabConfigurationAgression.addTabElement(dataBlocConfigurationContext);
				
			for(Statistic statistic : statistics) {
				StatisticConfiguration statConfig = new StatisticConfiguration(statistic, nbPlayersMin,nbPlayersMax, false);
				dataTabConfigurationAgression.addTabElement(statConfig);
			}
		}
		
		//postflop
		
		for(int street=GlobalStatisticType.STAT_FLOP.getId(); street<=GlobalStatisticType.STAT_RIVER.getId(); street++){
			final DataTabConfiguration dataTabConfigurationStreet= new DataTabConfiguration(dataConfiguration, I18NManager.getMessage("statistics.category."+street) , 0);
			dataConfiguration.addTab(currentTab++,dataTabConfigurationStreet);

		
				for(StreetContext context : StreetContext.getContexts()) {
					DataBlocConfiguration dataBlocConfigurationContext = new DataBlocConfiguration(I18NManager.getMessage("statistics.tabs.postflop."+context),dataTabConfigurationStreet, true);
					dataBlocConfigurationContext.setShowBlocName(true);
					dataBlocConfigurationContext.setTextBold(true);
					// The context bloc is added once, just before the first non-empty action
					// group. A context with no statistics for any group leaves no header at all.
					boolean blocAdd = false;
					for(StatisticActionType type : StatisticActionType.getActionTypes()) {
						final StatisticActionType currentType = type;
						DataBlocConfiguration dataBlocConfiguration = new DataBlocConfiguration(I18NManager.getMessage("statistics.tabs.general.group."+type),dataTabConfigurationStreet, true);
						dataBlocConfiguration.setShowBlocName(true);
						dataBlocConfiguration.setTextBold(false);
						
						
						List<Statistic> statistics =  SelnolinApplication.getStatisticService().getDefaultStatisticList(GlobalStatisticType.get(street), context, currentType, model.equals(""+PokerVariables.GameFormat.HEADS_UP), simple);
						if(statistics.size()>0) {
							if(!blocAdd) {
								dataTabConfigurationStreet.addTabElement(dataBlocConfigurationContext);
								blocAdd=true;
							}
							
							dataTabConfigurationStreet.addTabElement(dataBlocConfiguration);
						}
							
						for(Statistic statistic : statistics) {
							StatisticConfiguration statConfig = new StatisticConfiguration(statistic, nbPlayersMin,nbPlayersMax, false);
							dataTabConfigurationStreet.addTabElement(statConfig);
						}
					}
				}
		}
		
		
		// The overall postflop tab repeats the per-street layout, using the STAT_POSTFLOP category
		// for all streets together.
		final DataTabConfiguration dataTabConfigurationPostflop= new DataTabConfiguration(dataConfiguration, I18NManager.getMessage("statistics.category."+GlobalStatisticType.STAT_POSTFLOP) , 0);
		dataConfiguration.addTab(currentTab++,dataTabConfigurationPostflop);

		
			for(StreetContext context : StreetContext.getContexts()) {
				DataBlocConfiguration dataBlocConfigurationContext = new DataBlocConfiguration(I18NManager.getMessage("statistics.tabs.postflop."+context),dataTabConfigurationPostflop, true);
				dataBlocConfigurationContext.setShowBlocName(true);
				dataBlocConfigurationContext.setTextBold(true);
				boolean blocAdd = false;
				for(StatisticActionType type : StatisticActionType.getActionTypes()) {
					final StatisticActionType currentType = type;
					DataBlocConfiguration dataBlocConfiguration = new DataBlocConfiguration(I18NManager.getMessage("statistics.tabs.general.group."+type),dataTabConfigurationPostflop, true);
					dataBlocConfiguration.setShowBlocName(true);
					dataBlocConfiguration.setTextBold(false);
					
					
					List<Statistic> statistics =  SelnolinApplication.getStatisticService().getDefaultStatisticList(GlobalStatisticType.STAT_POSTFLOP, context, currentType, model.equals(""+PokerVariables.GameFormat.HEADS_UP), simple);
					if(statistics.size()>0) {
						if(!blocAdd) {
							dataTabConfigurationPostflop.addTabElement(dataBlocConfigurationContext);
							blocAdd=true;
						}
						
						dataTabConfigurationPostflop.addTabElement(dataBlocConfiguration);
					}
						
					for(Statistic statistic : statistics) {
						StatisticConfiguration statConfig = new StatisticConfiguration(statistic, nbPlayersMin,nbPlayersMax, false);
						dataTabConfigurationPostflop.addTabElement(statConfig);
					}
				}
			}
		
		return dataConfiguration;
	}
	

	
	/**
	 * Adds one badge as a coloured, bold, size-8 bloc named from badge.<name> and described by
	 * badge.desc.<name>. It is followed by the single statistic whose level 1..level 2 range and
	 * minimum hands decide when the badge applies.
	 */
	private void addBadge(DataTabConfiguration dataTabConfiguration, Color color, String name, Statistic statistic, int level1, int level2, int minimumHands) {
		DataBlocConfiguration dataBlocConfiguration = new DataBlocConfiguration(dataTabConfiguration);
		dataBlocConfiguration.setShowBlocName(true);
		dataBlocConfiguration.setColor(color);
		dataBlocConfiguration.setFontSize(8);
		dataBlocConfiguration.setTextBold(true);
		dataBlocConfiguration.setName(I18NManager.getMessage("badge."+name));
		dataBlocConfiguration.setDescription(I18NManager.getMessage("badge.desc."+name));
		dataTabConfiguration.addTabElement(dataBlocConfiguration);
		
		StatisticConfiguration stat = new StatisticConfiguration(statistic);
		stat.setLevel(1, level1); stat.setLevel(2, level2);
		stat.setMinimumHands(minimumHands);
		dataTabConfiguration.addTabElement(stat);
	}
	
	private DataConfiguration getDefaultBadges(Helper helper, String model, boolean simple) {
		
		final DataConfiguration dataConfiguration = new DataConfiguration(helper, "notes");
		// Simple models place the notes tabs at the south edge; other models get the "NEVER"
		// placement.
		dataConfiguration.setTabPlacement(simple ? "South" : "NEVER");
		dataConfiguration.setHideUnrelevantData(true);
		
		boolean HU;
		if (model.equals(""+PokerVariables.GameFormat.HEADS_UP)) {
			HU = true;
		} else HU = false;
		
		DataTabConfiguration dataTabConfiguration = new DataTabConfiguration(dataConfiguration, "GLOBAL", 0);
		
		dataConfiguration.addTab(0,dataTabConfiguration);
		// Heads-up widens the thresholds. The reg badge covers preflop call 0..20 instead of
		// 0..10, and the limp badge covers open limp 20..100 instead of 10..100, needing only 5
		// hands.
		addBadge(dataTabConfiguration, orangeColor, "reg", Statistic.PreflopCall, 0, HU?20:10, 50);
		addBadge(dataTabConfiguration, COLOR_PASSIVITY_SELNOLIN_2, "limp", Statistic.OpenLimp, HU?20:10, 100, 5);
		addBadge(dataTabConfiguration, COLOR_AGRESSION_SELNOLIN_2, "agg", Statistic.AF_factor_Postflop, 26, 990, 50);
		
		// The second tab holds the street badges, one aggression, one passivity and one resistance
		// badge for each of flop, turn and river.
		dataTabConfiguration = new DataTabConfiguration(dataConfiguration, "POSTFLOP", 1);
		dataConfiguration.addTab(1,dataTabConfiguration);
		
		addBadge(dataTabConfiguration, COLOR_AGRESSION_SELNOLIN_2, "flop_agg", Statistic.AF_factor_Flop, 30, 990, 50);
		addBadge(dataTabConfiguration, COLOR_PASSIVITY_SELNOLIN_2, "flop_pas", Statistic.AF_factor_Flop, 0, 22, 50);
		addBadge(dataTabConfiguration, COLOR_RESISTANCE_SELNOLIN_2, "flop_res", Statistic.FOLD_FLOP, 30, 100, 50);
		
		addBadge(dataTabConfiguration, COLOR_AGRESSION_SELNOLIN_2, "turn_agg", Statistic.AF_factor_Turn, 30, 990, 50);
		addBadge(dataTabConfiguration, COLOR_PASSIVITY_SELNOLIN_2, "turn_pas", Statistic.AF_factor_Turn, 0, 22, 50);
		addBadge(dataTabConfiguration, COLOR_RESISTANCE_SELNOLIN_2, "turn_res", Statistic.FOLD_TURN, 25, 100, 50);
		
		addBadge(dataTabConfiguration, COLOR_AGRESSION_SELNOLIN_2, "river_agg", Statistic.AF_factor_River, 30, 990, 50);
		addBadge(dataTabConfiguration, COLOR_PASSIVITY_SELNOLIN_2, "river_pas", Statistic.AF_factor_River, 0, 22, 50);
		addBadge(dataTabConfiguration, COLOR_RESISTANCE_SELNOLIN_2, "river_res", Statistic.FOLD_RIVER, 25, 100, 50);
		
		return dataConfiguration;
	}
	
	
	/**
	 * Delegates the reset to the repository, then re-runs the parameters service init after the
	 * repository change.
	 */
	public void reloadDefaultHudPosition(int sid) {
		helperRepository.reloadDefaultHudPosition(sid);
		SelnolinApplication.getParametersService().init();
	}
	
}
