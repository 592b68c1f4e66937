/*
 * Provides player lookups and updates by delegating to a PlayerRepository while keeping three
 * static in-memory caches that every instance shares: players by id, notes by room and pseudo, and
 * ids by pseudo and room. Reads check a cache first and fill it from the repository on a miss.
 * Writes to notes, categories and the used flag update the cached entry as well as the repository.
 * Changes to used or deleted players are followed by reloadAllMyPseudos, so the own-pseudo lists
 * are rebuilt after each such write, and category and note changes also notify the HUD display
 * service.
 */
package com.selnolin.x3.server.player;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.SimplePokerPlayer;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.PseudoAlias;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayerService implements GlobalVariables {
	PlayerRepository playerRepository = new PlayerRepository();
	
	public PlayerService() {
		SelnolinUtils.info(getClass().getName() + " created");
	}

	/**
	 * Static, so entries outlive any one service instance; it is filled by getPlayer(int) and this
	 * class never clears it.
	 */
	private static HashMap<Integer,PokerPlayer> playerIdsCache = new HashMap<Integer,PokerPlayer>();
	// Repere mémoire pour les notes joueurs
	private static HashMap<String,String> notesCache = new HashMap<String,String>();
	/**
	 * Keys are the pseudo, an underscore, then the room type, while notesCache keys put the room
	 * type first, so keys from the two maps are not interchangeable.
	 */
	private static HashMap<String,Integer> playerIdsByPseudo  = new HashMap<String,Integer>();
	
	public TotalList<PokerPlayer> searchPlayers(final int start, final int limit, final boolean perso, final String search, final String sort, final String dir) {
		return playerRepository.searchPlayers(start, limit, perso, search, sort, dir);
	}
	
	public TotalList<PokerPlayer> searchPlayers(final String search, final FilterNode node) {
		return playerRepository.searchPlayers(search, node);
	}

	public TotalList<PokerPlayer> getClientPlayers(final int sessionType) {
		return playerRepository.getClientPlayers(sessionType);
	}
	
	public TotalList<PokerPlayer> getUsedClientPlayers(final int sessionType) {
		return playerRepository.getUsedClientPlayers(sessionType);
	}
	
	public TotalList<PokerPlayer> getAllMyPlayers() {
		return playerRepository.getAllMyPlayers();
	}

	public TotalList<PokerPlayer> getClientPlayers(int sid, String sort, String dir) {
		return playerRepository.getClientPlayers(sid, sort, dir);
	}

	/**
	 * The session type is set on the returned object; for a cached id that object is a fresh copy,
	 * so the cached entry keeps its own session type.
	 */
	public PokerPlayer getPlayer(int id, int sessionType) {
		PokerPlayer player = getPlayer(id);
		player.setSessionType(sessionType);
		return player;
	}

	public PokerPlayer getPlayer(int id) {
		PokerPlayer player = null;
		// Ids of zero or below skip both the cache and the repository and fall through to the
		// placeholder.
		if (id > 0){
			// A hit returns a new PokerPlayer carrying the id, pseudo, perso flag, room type,
			// notes, used flag and manual category, so later setters on the result do not reach
			// the cached entry; no other fields of the cached object are carried over.
			if (playerIdsCache.containsKey(id)){
				player = playerIdsCache.get(id);
				PokerPlayer copyPlayer = new PokerPlayer(id, player.getPseudo(), player.isPerso(), player.getRoomType());
				copyPlayer.setNotes(player.getNotes());
				copyPlayer.setUsed(player.isUsed());
				copyPlayer.setManualCategory(player.getManualCategory());
				return copyPlayer;
			}
			// On a miss the repository object is both cached and returned, so this first caller
			// holds the same instance as the cache.
			player = playerRepository.getPlayer(id);
			if (player != null)
				playerIdsCache.put(id, player);
		}
		// Never returns null: an unknown or non-positive id yields a perso player with id 0, the
		// localized default pseudo and the REPLAYER room type.
		if ((player == null) || (id == 0))
			player = new PokerPlayer(0, I18NManager.getMessage("tabs.mypoker.filters.pseudos.0"), true, RoomVariables.RoomType.REPLAYER);
		return player;
	}

	public SimplePokerPlayer getSimplePlayer(int id) {
		return playerRepository.getSimplePlayer(id);
	}
	/**
	 * Each successful lookup refreshes the notes cache, so getPlayerNotes can answer later calls
	 * for the same room and pseudo without the repository.
	 */
	public PokerPlayer getPlayer(final String pseudo, final RoomVariables.RoomType roomType) {
		final PokerPlayer player = playerRepository.getPlayer(pseudo, roomType);
		if (player != null){			
			final String key = player.getRoomType()+"_"+player.getPseudo();
			notesCache.put(key, player.getNotes());
		}
		return player;
	}

	/**
	 * Returns -1 when the repository has no such player; misses are not cached, so each later call
	 * for that pseudo queries again.
	 */
	public int getPlayerId(final String pseudo, final RoomVariables.RoomType roomType) {
		String key = pseudo+"_"+roomType;
		if (playerIdsByPseudo.containsKey(key))
			return playerIdsByPseudo.get(key);
		else{
			final PokerPlayer player = getPlayer(pseudo, roomType);
			if (player != null){
				playerIdsByPseudo.put(key, player.getId());
				return player.getId();
			}
		}
		return -1;
	}

	public void getPlayersOfHand(List<PokerHand> hands) {
		playerRepository.getPlayersOfHand(hands);
	}

	/**
	 * Wraps the single hand in a list so that the repository's batch form can be reused.
	 */
	public void getPlayersOfHand(PokerHand hand) {
		List<PokerHand> hands = new ArrayList<PokerHand>();
		hands.add(hand);
		playerRepository.getPlayersOfHand(hands);
	}

	public TotalList<SimplePokerPlayer> getSimplePlayers(final int start, final int limit, final String sort, final String order, final int playerId, final FilterNode node) {
		return playerRepository.getSimplePlayers(start, limit, sort, order, playerId, node);
	}

	public TotalList<SimplePokerPlayer> getExportSimplePlayers(final String sort, final String order, final int playerId, final FilterNode node) throws Exception {
		return playerRepository.getExportSimplePlayers(sort, order, playerId, node);
	}

	public Map<Integer, SimplePokerPlayer> getExportSimplePlayersRows(final List<SimplePokerPlayer> players)  throws Exception {
		return playerRepository.getExportSimplePlayersRows(players);		
	}

	public void reloadAllMyPseudos() {
		playerRepository.reloadAllMyPseudos();
		
	}

	public int getNbSimplePlayers(FilterNode node, int playerId) {
		return playerRepository.getNbSimplePlayers(node, playerId);
	}

	public void loadPlayersNotes(BufferedReader buffer) {
		playerRepository.loadPlayersNotes(notesCache, buffer);		
	}

	/**
	 * Persists first, then patches the cached player if there is one, and finally asks the HUD to
	 * redraw that player's category for the room.
	 */
	public void updatePlayerCategoryManual(final int playerId, final String pseudo, final RoomVariables.RoomType roomType, final int category) {
		playerRepository.updatePlayerCategoryManual(playerId, pseudo, roomType, category);
		if (playerIdsCache.containsKey(playerId))
			playerIdsCache.get(playerId).setManualCategory(category);
		SelnolinApplication.getHudDisplayService().refreshPlayerCategory(roomType, playerId);
	}

	/**
	 * With a non-zero id the manual category comes through the id cache path; with id 0 the player
	 * is looked up by pseudo and room and its getCategory value is returned instead, or 0 when
	 * nothing is found.
	 */
	public int getManualPlayerCategory(final int playerId, final String pseudo, final RoomVariables.RoomType roomType) {
		PokerPlayer player;
		if (playerId != 0){
			player = getPlayer(playerId);
			if (player != null)
				return player.getManualCategory();
			else
				return 0;
		} else {
			player = getPlayer(pseudo, roomType);
			if (player == null)
				return 0;
			else
				return player.getCategory();
		}
	}

	public void exportPlayersCategories(final StringBuffer strOutput) {
		playerRepository.exportPlayersCategories(strOutput);		
	}

	public void loadPlayersCategories(BufferedReader buffer) {
		playerRepository.loadPlayersCategories(buffer);
	}

	public List<FilterNode> getModels(int moduleInt) {
		return playerRepository.getModels(moduleInt);
	}

	/**
	 * Answers from the notes cache when possible; otherwise a pseudo lookup both fills the cache
	 * and supplies the notes. Any exception is logged and an empty string is returned.
	 */
	public String getPlayerNotes(final PokerPlayer player) {
		String key = player.getRoomType()+"_"+player.getPseudo();
		try{
			if (notesCache.containsKey(key))
				return notesCache.get(key);
			else{
				PokerPlayer playerNoted = getPlayer(player.getPseudo(), player.getRoomType());
				if (playerNoted == null)
					return "";
				else
					return playerNoted.getNotes();
			}
		} catch (Exception e){
			SelnolinUtils.error(e.getMessage(), e);
		}
		return "";
	}

	/**
	 * Keeps the cached player, the argument, the repository row and the notes cache entry (keyed
	 * by room type, then pseudo) in step.
	 */
	public void updatePlayerNotes(final PokerPlayer player, final String notes) {
		if (playerIdsCache.containsKey(player.getId())){
			playerIdsCache.get(player.getId()).setNotes(notes);
		};
		player.setNotes(notes);
		playerRepository.updatePlayerNotes(player, notes);
		String key = player.getRoomType()+"_"+player.getPseudo();
		notesCache.put(key, notes);
		PokerPlayer memPlayer = getPlayer(player.getId()); 
		if (memPlayer != null)
			memPlayer.setNotes(notes);
		// A failure in the HUD notes check is ignored, so the stored notes stay updated even when
		// the display cannot be refreshed.
		try{
			SelnolinApplication.getHudDisplayService().checkNotes(player);
		} catch (Exception e){
			
		}
	}

	public void exportPlayersNotes(StringBuffer strOutput) {
		playerRepository.exportPlayersNotes(strOutput);		
	}

	public void updatePlayersUsed(List<PokerPlayer> players) {
		// A cached player is updated in place; an uncached one that the repository knows is loaded
		// through getPlayer, which caches it and returns that same instance, so the flag lands in
		// the cache too.
		for(PokerPlayer player : players){
			if (playerIdsCache.containsKey(player.getId()))
				playerIdsCache.get(player.getId()).setUsed(player.isUsed());
			else
				getPlayer(player.getId()).setUsed(player.isUsed());
		}
		// After the flags are persisted, the own-pseudo lists are reloaded so that they reflect
		// the new used set.
		playerRepository.updatePlayersUsed(players);
		reloadAllMyPseudos();
	}

	public void deleteUnusedPlayer(final PokerPlayer player) {
		playerRepository.deleteUnusedPlayer(player);
		reloadAllMyPseudos();
	}

	/**
	 * Marks the player as one's own and registers its id as one of my pseudos, and also as a used
	 * pseudo only if it is already used, before persisting.
	 */
	public void updatePlayerPerso(PokerPlayer player) {
		player.setPerso(true);
		SelnolinApplication.getParametersService().addMyPseudo(player.getId());
		if (player.isUsed())
			SelnolinApplication.getParametersService().addMyPseudoUsed(player.getId());
		playerRepository.updatePlayerPerso(player);
	}

	public void bookmarkPlayer(SimplePokerPlayer player) {
		playerRepository.bookmarkPlayer(player);		
	}

	public void recentViewPlayer(int playerId) {
		playerRepository.recentViewPlayer(playerId);
	}
	public List<String> getAllPseudoNames(final RoomVariables.RoomType roomType) {
		return playerRepository.getAllPseudoNames(roomType);
	}
	public void createPseudo(final String pseudo, final RoomVariables.RoomType roomType) {
		playerRepository.createPseudo(pseudo, roomType);
	}

	public void initAliases() {
		playerRepository.initAliases();
	}

	public Collection<PseudoAlias> getAliases(boolean hero) {
		return playerRepository.getAliases(hero);
	}

	public void updateAliases(Collection<PseudoAlias> aliases) {
		playerRepository.updateAliases(aliases);
	}
	public List<Integer> getAliases(int playerId) {
		return playerRepository.getAliases(playerId);
	}
	public PseudoAlias getAlias(int aliasId) {
		return playerRepository.getAlias(aliasId);
	}
}
