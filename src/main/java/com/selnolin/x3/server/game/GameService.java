/*
 * Detects which poker room wrote a hand-history file, loads the file through that room's importer,
 * and controls the single active loading thread. It also checks parsed hands, builds per-hand
 * statistics and per-street hand ranks, tests games against licence limits, and parses room date
 * strings. Most other public methods pass their arguments straight to a GameRepository that init
 * creates. Room detection samples the first non-empty lines of a file, trying UTF-8 and then
 * UTF-16, and the first rule that matches wins. Import start and stop share a volatile loading
 * flag and an importGate lock, so only one thread is recorded as active at a time.
 */
package com.selnolin.x3.server.game;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.application.common.ApplicationVariables;
import com.selnolin.x3.common.poker.HandValueSummary;
import com.selnolin.x3.common.poker.HoleCards;
import com.selnolin.x3.common.poker.PokerAction;
import com.selnolin.x3.common.poker.PokerCard;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.PokerStep;
import com.selnolin.x3.common.poker.PokerVariables.Currency;
import com.selnolin.x3.common.poker.PokerVariables.GameType;
import com.selnolin.x3.common.poker.PokerVariables.Step;
import com.selnolin.x3.common.poker.SimplePokerGame;
import com.selnolin.x3.gui.hud.common.HUD;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.common.EvolutionResult;
import com.selnolin.x3.server.common.LimitsConfiguration;
import com.selnolin.x3.server.common.TotalList;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.game.barriere.BarriereImport;
import com.selnolin.x3.server.game.betclic.BetclicImport;
import com.selnolin.x3.server.game.cake.CakeImport;
import com.selnolin.x3.server.game.coinpoker.CoinpokerImport;
import com.selnolin.x3.server.game.common.GameMatcher;
import com.selnolin.x3.server.game.common.GameResult;
import com.selnolin.x3.server.game.common.ImportFile;
import com.selnolin.x3.server.game.common.ImportVariables;
import com.selnolin.x3.server.game.common.RoomImport;
import com.selnolin.x3.server.game.eightpoker.EightPokerImport;
import com.selnolin.x3.server.game.everestfr.EverestFrImport;
import com.selnolin.x3.server.game.fulltilt.FullTiltImport;
import com.selnolin.x3.server.game.fulltilt.common.FullTiltComparator;
import com.selnolin.x3.server.game.ggpoker.GGPokerImport;
import com.selnolin.x3.server.game.igaming.IGamingImport;
import com.selnolin.x3.server.game.ongame.OngameImport;
import com.selnolin.x3.server.game.partouche.PartoucheImport;
import com.selnolin.x3.server.game.partygaming.PartyGamingImport;
import com.selnolin.x3.server.game.peoplesnetwork.PeoplesNetworkImport;
import com.selnolin.x3.server.game.pokerstars.PokerStarsImport;
import com.selnolin.x3.server.game.relaxgaming.RelaxGamingImport;
import com.selnolin.x3.server.game.swcpoker.SwcPokerImport;
import com.selnolin.x3.server.game.winamax.WinamaxImport;
import com.selnolin.x3.server.game.winningnetwork.WinningNetworkImport;
import com.selnolin.x3.server.room.common.Room;
import com.selnolin.x3.server.room.common.RoomVariables.RoomType;
import com.selnolin.x3.server.statistic.common.ColorsConfiguration;
import com.selnolin.x3.server.statistic.common.PourcentageOmaha;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.IOUtils;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import javax.swing.JProgressBar;

import org.pojava.datetime.DateTime;
import org.pojava.datetime.Duration;

/**
 * Instance state is the repository plus the import and compile flags declared further down. The
 * matcher list is static, so every instance shares it.
 */
public class GameService implements ApplicationVariables, StatisticVariables, FilterVariables,ImportVariables {
	
	/**
	 * Stays null until init runs. Every delegating method below dereferences it, so calling any of
	 * them before init throws a NullPointerException.
	 */
	private GameRepository repository;
	
	/**
	 * Starts empty and is only ever replaced by a new list, never changed in place. A reader
	 * holding the old reference keeps a complete list while a new one is loading.
	 */
	public static List<GameMatcher> betclicMatchers=new ArrayList<GameMatcher>();
	
	public GameService(){
		
		SelnolinUtils.info(this.getClass().getName()+" created");

	}
	
	
	public GameRepository getRepository() {
		return repository;
	}


	/**
	 * Creates and initialises the repository on the calling thread, then returns while a
	 * background thread fetches the matcher list. Code that reads the list right after init may
	 * still see the empty or previous list.
	 */
	public void init(){
		
		SelnolinUtils.info(this.getClass().getName()+" inited");
		
		repository=new GameRepository();
		
		getRepository().init();
				
		new Thread("betclic matchers"){
			
			public void run(){
				
				try{
				
					SelnolinUtils.info("Downloading betclic game matchers");
					
					// The remote copy is tried first. A failed download or parse falls through to
					// the bundled copy.
					String matchersFile=SelnolinApplication.getApplicationService().downloadDocument("https://cdn.example/update/matchers/betclic.json");
										
					List<GameMatcher> matchers=GameMatcher.loadGameMatchers(matchersFile);
					
					// A null result, like an exception in the outer catch, triggers the fallback to
					// the bundled copy.
					if(matchers!=null){
						
						for(GameMatcher obj:matchers){
							System.out.println(obj);
						}
						
						// Assigned only after a parse gives a non-null list, so a bad remote file
						// never clears a list that is already loaded.
						betclicMatchers=matchers;
					}else{
						
						SelnolinUtils.error("Betclic remote json error");
						
						loadLocalBetclicMatchers();
						
					}
					
				}catch(Exception e){
					
					// When the download or parse throws, the bundled copy is loaded too.
					SelnolinUtils.error("Betclic remote json error",e);
					
					loadLocalBetclicMatchers();
					
				}
							
			}
		}.start();
	
	}
	
	/**
	 * Loads the bundled betclic matchers. If that also fails, the list keeps its previous value.
	 */
	private void loadLocalBetclicMatchers(){
		
		try{
									
			SelnolinUtils.info("Using local betclic game matchers");
			
			// Reads the copy bundled with the application resources. Any exception from reading or
			// parsing is caught below and only logged.
			String matchersFile=I18NManager.getBaseContent("/matchers/betclic.json");
		
			List<GameMatcher> matchers=GameMatcher.loadGameMatchers(matchersFile);
			
			if(matchers!=null){
				
				for(GameMatcher obj:matchers){
					System.out.println(obj);
				}
				
				betclicMatchers=matchers;
			}else{
				
				SelnolinUtils.error("Betclic local json error");
			}

		}catch(Exception e){
			SelnolinUtils.error("Couldn't load betclic game matchers",e);
		}
		
	}
	
	
	
	public void initCards(){
		getRepository().initCards();
	}


	/**
	 * Filter node, player id, sort column and sort direction are passed through unchanged, and the
	 * repository builds the paged list.
	 */
	public TotalList<SimplePokerGame> getGameList(FilterNode node,int playerId,String order,String direction) {
		return getRepository().getGameList(node,playerId,order,direction);
	}


	public void setGameFilePaths(int moduleID,SimplePokerGame game) {
		getRepository().setGameFilePaths(moduleID,game);
	}


	public Hashtable<String, HoleCards> getHoleCards() {
		return getRepository().getHoleCards();
	}

	public HoleCards getHoleCards(int index){
		return getRepository().getHoleCards(index);
	}
	
	public HoleCards getNewHoleCards(int index){
		return getRepository().getNewHoleCards(index);
	}
	
	
	public Hashtable<Integer, HoleCards> getHoleCardsIndex() {
		return getRepository().getHoleCardsIndex();
	}



	public void setHoleCardsIndex(Hashtable<Integer, HoleCards> holeCardsIndex) {
		getRepository().setHoleCardsIndex(holeCardsIndex);
	}



	public void setHoleCardsNewIndex(Hashtable<Integer, HoleCards> holeCardsNewIndex) {
		getRepository().setHoleCardsNewIndex(holeCardsNewIndex);
	}


	public void setHoleCards(Hashtable<String, HoleCards> holeCards) {
		getRepository().setHoleCards(holeCards);
	}



	public void initCategorisationColors() {
		getRepository().initCategorisationColors();		
	}

	public Color getCategorisationColor(int category){
		return getRepository().getCategorisationColor(category);
	}
	
	public ColorsConfiguration getCategorisationColorsConfig(){
		return getRepository().getCategorisationColorsConfig();
	}
	
	public String getCategorisationName(int category){
		return getRepository().getCategorisationName(category);
	}

	/**
	 * Forwards to the repository method spelled getLimitsConfiguration. Callers of this service
	 * use the lower-case spelling.
	 */
	public LimitsConfiguration getLimitsconfiguration(int moduleID) {
		return getRepository().getLimitsConfiguration(moduleID);
	}

	public void updateCategorisationColorsConfiguration(ColorsConfiguration config) {
		getRepository().updateCategorisationColorsConfiguration(config);
	}



	/**
	 * The progress bar is handed to the repository, which updates it while the tournament limit
	 * details are recomputed.
	 */
	public void updateLimitDetailsTournaments(JProgressBar progress) {
		getRepository().updateLimitDetailsTournaments(progress);
	}



	public void updateLimitDetailsCashgame(JProgressBar progress) {
		getRepository().updateLimitDetailsCashgame(progress);		
	}



	/**
	 * Both configurations are saved in one call, so the tournament and cash-game limits change
	 * together.
	 */
	public void updateLimitsConfiguration(LimitsConfiguration configMTT, LimitsConfiguration configCash, JProgressBar progress) {
		getRepository().updateLimitsConfiguration(configMTT,configCash, progress);
	}




/**
 * Volatile because several methods read it without holding importGate: isLoading,
 * startOrStopImport, isSyncBatchRunning, and stopImport, which also writes it. The volatile read
 * means callers on other threads see the latest value.
 */
private volatile boolean loading=false;
	
	
	/**
	 * Lock under which the active loading thread is checked, replaced and started as one step.
	 * startThread, startSyncImport and stopImportOf all hold it.
	 */
	private final Object importGate=new Object();
	
	/**
	 * Plain flag set through its setter. Unlike loading, it is not volatile.
	 */
	private boolean compilingDatas=false;
	
	private boolean deplacing=false;
	
	private boolean compilingForHud=false;
		
	private boolean compilingForImport=false;
	
	private boolean hasJustMigrated=false;
	
	/**
	 * Passed to every repository save and cleared by stopImport, so it lasts for one import run.
	 */
	private boolean justFilePaths=false;
	
	/**
	 * How many lines hasSwcPokerHeaderAfterAHandEnd reads. A header that first appears after this
	 * many lines is not found.
	 */
	private static final int MAX_LINES_BEFORE_SWCPOKER_HEADER=400;
	
	/**
	 * 
	 * @return is the import loading 
	 */
	public boolean isLoading(){
		return loading;		
	}


	/**
	 * 
	 * @return is the just migrated flag
	 */
	public boolean hasJustMigrated() {
		// Only the setter below changes this flag. Nothing in this class clears it on its own.
		return hasJustMigrated;
	}

	public void setJustMigrated(boolean hasJustMigrated) {
		this.hasJustMigrated = hasJustMigrated;
	}

	public boolean isJustFilePaths() {
		return justFilePaths;
	}

	public void setJustFilePaths(boolean justFilePaths) {
		this.justFilePaths = justFilePaths;
	}

	/**
	 * 
	 * @return are the datas being compiled for the HUD
	 */
	public boolean isCompilingForHud(){
		return compilingForHud;
	}
	
	public void setCompilingForHud(boolean compilingForHud){
		this.compilingForHud=compilingForHud;
	}
	
	
	public boolean isDeplacing() {
		return deplacing;
	}

	public void setDeplacing(boolean deplacing) {
		this.deplacing = deplacing;
	}


	
	/**
	 * 
	 * @return the datas are being compiled
	 */
	public boolean isCompilingDatas() {
		return compilingDatas;
	}
	
	public void setCompilingDatas(boolean compilingDatas) {
		this.compilingDatas = compilingDatas;
	}
	

	

	

	/**
	 * 
	 * @return the loading thread in progress
	 */
	public GameLoadingThread getLoadingThread(){
		// The active thread is stored in the repository, not in this service, so getLoadingThread
		// and setLoadingThread both go there.
		return getRepository().getLoadingThread();
	}


	public void setLoadingThread(GameLoadingThread loadingThread) {
		getRepository().setLoadingThread(loadingThread);
	}

		


	
	public List<String> getFilePaths() {
		return getRepository().getFilePaths();
	}





	
	


	/**
	 * Returns true if the text contains client_version anywhere. Otherwise it needs an XML
	 * declaration, then skips processing instructions, doctype lines and comments, and checks that
	 * the first element is session, game or general. Example: a sample starting with the
	 * declaration, then a comment, then <session id=...> loses the declaration and the comment and
	 * then matches session.
	 */
	static boolean isIGamingContent(String firstLines) {
		if(firstLines.contains("client_version")){
			return true;
		}
		// Only the exact declaration prefix is accepted. Leading whitespace or a sample with no
		// declaration is rejected here, even if it holds a matching element.
		if(!firstLines.startsWith("<?xml version=")){
			return false;
		}
		String content=firstLines.trim();
		while(content.startsWith("<?")||content.startsWith("<!")){
			// A comment ends only at "-->", so a '>' inside the comment text does not end it
			// early. Any other prolog item ends at its first '>'.
			String end=content.startsWith("<!--")?"-->":">";
			int index=content.indexOf(end);
			// A declaration or comment that does not close within the sampled lines means no
			// element can be found, so the text is rejected.
			if(index==-1){
				return false;
			}
			content=content.substring(index+end.length()).trim();
		}
		// The element name is matched without regard to case. Example: <GAME/> matches game, but
		// <gamesession> does not.
		return startsWithElement(content,"session")||startsWithElement(content,"game")||startsWithElement(content,"general");
	}

	/**
	 * Returns true when the content opens with '<' plus the name and the next character is '>',
	 * '/' or whitespace. This keeps a longer name that shares the prefix from matching.
	 */
	private static boolean startsWithElement(String content,String name){
		// The length test makes sure the character after the name exists. Example: content "<game"
		// has length 5, equal to 4+1, so it returns false instead of reading past the end.
		if(content.length()<=name.length()+1||!content.toLowerCase(Locale.ENGLISH).startsWith("<"+name)){
			return false;
		}
		char next=content.charAt(name.length()+1);
		return next=='>'||next=='/'||Character.isWhitespace(next);
	}


	/**
	 * Returns the room found from the file's contents, which overrides any room already set on the
	 * ImportFile. When nothing matches it returns null, which also drops that preset room.
	 * Unmatched non-blank samples are logged.
	 */
	public static Room findFileRoom(ImportFile file){
		
		Room site=file.getRoom();		
		
		// One fixed file name is mapped straight to its room without reading the file. The
		// four-argument loadGame returns null for that same name.
		if(file.getFile().getName().equals("winamax_positioning_file.dat")){
			
			return SelnolinApplication.getRoomService().getRoom(RoomType.WINAMAX);
			
		}
		
		String firstLines="";
		String charset="UTF-8";		
		
		// UTF-16 is chosen first when the preset room is the type that forces it, or when the name
		// starts with "FT" and is longer than ten characters. Example: "FT12345.txt" (11
		// characters) is read as UTF-16, while "FT1.txt" is read as UTF-8.
		if((file.getRoom()!=null&&site.getRoomType()==RoomType.FULLTILT)||(file.getFile().getName().startsWith("FT")&&file.getFile().getName().length()>10)){
			charset="UTF-16";			
		}
		
		// The sample joins up to ten non-empty lines with no separator. So startsWith tests only
		// the first line, while contains tests look through the whole sample and can even match
		// across the place where two lines join.
		firstLines=getFirstLines(file.getFile(),charset);
		
		// A leading character 65279 is removed so that the startsWith prefixes below can still
		// match the first line.
		if(firstLines.startsWith(""+Character.toChars(65279)[0])){
			firstLines=firstLines.substring(1);
		}
		
		// A leading '?' is removed for the same reason, before any prefix test runs.
		if(firstLines.startsWith("?")){
			firstLines=firstLines.substring(1);
		}
		
		// Rules are tested top to bottom and the first match wins, so their order is part of the
		// detection logic. Moving a broad rule above a narrower one would change which room gets a
		// file.
		if(firstLines.startsWith("Full Tilt Poker")||firstLines.startsWith("Résumé du tournoi Full Tilt Poker")
			||firstLines.startsWith("Riepilogo torneo Full Tilt Poker")||firstLines.startsWith("Resumen de torneo Full Tilt Poker")){
			
			
			site=SelnolinApplication.getRoomService().getRoom(RoomType.FULLTILT);
			
		}else if(firstLines.contains("PokerStars ")||firstLines.contains(" Home Game PokerStars ")
				||firstLines.startsWith("Main PokerStars ")||firstLines.startsWith("Partie PokerStars ")||
				firstLines.startsWith("Transcript for ")||firstLines.startsWith("Copie pour vos ")
				||firstLines.startsWith("Mano de PokerStars ")||firstLines.startsWith("Mano de Zoom ")||firstLines.startsWith("Mano de Home Games ")
				||firstLines.startsWith("Sisal Hand ")||firstLines.startsWith("Sisal Zoom Hand ")||firstLines.startsWith("Snai Hand ")
				||firstLines.startsWith("Snai Zoom Hand ")||firstLines.startsWith("Betfair Hand ")||firstLines.startsWith("Betfair Zoom Hand ")){
			
			
			site=SelnolinApplication.getRoomService().getRoom(RoomType.POKERSTARS);
			
		}else if(firstLines.contains("CoinPoker Hand #")){
			
			site=SelnolinApplication.getRoomService().getRoom(RoomType.COINPOKER);
			
		}else if(firstLines.contains("Unibet Hand #")
				||firstLines.contains("Unibet Tournament #")){
			
			site=SelnolinApplication.getRoomService().getRoom(RoomType.RELAXGAMING);
			
		}else if(firstLines.contains("SwCPoker Hand #")){
			
			site=SelnolinApplication.getRoomService().getRoom(RoomType.SWCPOKER);
			
		}else if(firstLines.contains("Poker Hand #")||firstLines.startsWith("Tournament #")){
			
			site=SelnolinApplication.getRoomService().getRoom(RoomType.GGPOKER);
		
		}else if(firstLines.startsWith("Winamax Poker ")
				||(firstLines.startsWith("PokerTracker 4 Tournament Summary")&&firstLines.contains("Site: Winamax"))){
		
			site=SelnolinApplication.getRoomService().getRoom(RoomType.WINAMAX);
		
		}else if(firstLines.contains("AAMS - Session ID")){
			
			site=SelnolinApplication.getRoomService().getRoom(RoomType.PEOPLES_NETWORK);
					
		}else if(firstLines.startsWith("Game #")||firstLines.contains("***** Hand History for Game")
				||firstLines.contains("***** Hand History For Game")){
			
			site=SelnolinApplication.getRoomService().getRoom(RoomType.PARTYGAMING);
			
		}else if(firstLines.startsWith("#Game No : ")&&(firstLines.contains("***** Hand History for Game")||
				firstLines.contains("Hand histories are only displayed for hands that you were dealt cards"))){
			
			site=SelnolinApplication.getRoomService().getRoom(RoomType.PARTYGAMING);
			
		}else if(isIGamingContent(firstLines)){
			
			site=SelnolinApplication.getRoomService().getRoom(RoomType.IGAMING);
									
		}else if(firstLines.startsWith("<SESSION ")){
			
			site=SelnolinApplication.getRoomService().getRoom(RoomType.EVEREST_BETCLIC_FR);
			
		}else if(firstLines.startsWith("***** History")){
			
			site=SelnolinApplication.getRoomService().getRoom(RoomType.ONGAME);
			
		}else if(firstLines.startsWith("Partouche Poker")||firstLines.startsWith("*** Hand history for game")
				||firstLines.startsWith("*** Summary for tournament ")){
					
			site=SelnolinApplication.getRoomService().getRoom(RoomType.PARTOUCHE);
			
		}else if(firstLines.startsWith("BarrierePoker.fr Game")||firstLines.startsWith("Data missing")||
			firstLines.startsWith("Preferred seat is")||firstLines.startsWith("Version: ")||
			firstLines.startsWith("Prefered seat is")){
			
			site=SelnolinApplication.getRoomService().getRoom(RoomType.BARRIERE);

		}else if(firstLines.startsWith("ï»¿Hand#")||firstLines.startsWith("Hand#")){
			
			site=SelnolinApplication.getRoomService().getRoom(RoomType.CAKE_POKER);
			
		}else if(firstLines.startsWith("#Game No : ")&&!firstLines.contains("Hand histories are only displayed for hands that you were dealt cards")){
					
			site=SelnolinApplication.getRoomService().getRoom(RoomType.NETWORK_888);
			
		}else if(firstLines.contains("Tournament Summary *****Tournament ID:")){
						
			site=SelnolinApplication.getRoomService().getRoom(RoomType.NETWORK_888);

		}else if(!firstLines.contains("₮")&&(firstLines.startsWith("Game Hand #")||firstLines.startsWith("Hand #")||firstLines.contains("spec_version"))){
			
			site=SelnolinApplication.getRoomService().getRoom(RoomType.WINNING_NETWORK);

		}else if(firstLines.contains("₮")&&(firstLines.startsWith("Hand #"))){
			
			site=SelnolinApplication.getRoomService().getRoom(RoomType.COINPOKER);
			
		}else if(firstLines.contains("ExportHH_")||firstLines.contains("*** HEADER ***")){
			
			site=SelnolinApplication.getRoomService().getRoom(RoomType.BETCLIC);
			
		}else if(charset.equals("UTF-8")&&hasSwcPokerHeaderAfterAHandEnd(file.getFile())){

			site=SelnolinApplication.getRoomService().getRoom(RoomType.SWCPOKER);
			
		}else{
			//tests with UTF-16
			if(charset.equals("UTF-8")){
					
				charset="UTF-16";
				
				firstLines=getFirstLines(file.getFile(),charset);
				
				if(firstLines.startsWith("Full Tilt Poker")||firstLines.startsWith("Résumé du tournoi Full Tilt Poker")
							||firstLines.startsWith("Riepilogo torneo Full Tilt Poker")||firstLines.startsWith("Resumen de torneo Full Tilt Poker")){
					
					site=SelnolinApplication.getRoomService().getRoom(RoomType.FULLTILT);

				}else if(firstLines.startsWith("PokerStars ")||firstLines.contains(" Home Game PokerStars ")
					||firstLines.startsWith("Main PokerStars ")||firstLines.startsWith("Partie PokerStars ")||
						firstLines.startsWith("Transcript for ")||firstLines.startsWith("Copie pour vos ")
					||firstLines.startsWith("Mano de PokerStars ")||firstLines.startsWith("Mano de Zoom ")||firstLines.startsWith("Mano de Home Games ")){
					

					site=SelnolinApplication.getRoomService().getRoom(RoomType.POKERSTARS);
					
				}else if(firstLines.contains("CoinPoker Hand #")){

					site=SelnolinApplication.getRoomService().getRoom(RoomType.COINPOKER);
					
				}else if(firstLines.contains("Unibet Hand #")
						||firstLines.contains("Unibet Tournament #")){
					
					site=SelnolinApplication.getRoomService().getRoom(RoomType.RELAXGAMING);
					
				}else if(firstLines.contains("SwCPoker Hand #")){
					
					site=SelnolinApplication.getRoomService().getRoom(RoomType.SWCPOKER);
					
				}else if(firstLines.contains("Poker Hand #")||firstLines.startsWith("Tournament #")){
					
					site=SelnolinApplication.getRoomService().getRoom(RoomType.GGPOKER);
					
				}else if(firstLines.startsWith("Winamax Poker ")){
										
					site=SelnolinApplication.getRoomService().getRoom(RoomType.WINAMAX);
					
				}else if(firstLines.contains("AAMS - Session ID")){
					
					site=SelnolinApplication.getRoomService().getRoom(RoomType.PEOPLES_NETWORK);
					
				}else if(firstLines.startsWith("Game #")){
					
					site=SelnolinApplication.getRoomService().getRoom(RoomType.PARTYGAMING);
					
				}else if(isIGamingContent(firstLines)){
					
					site=SelnolinApplication.getRoomService().getRoom(RoomType.IGAMING);
															
				}else if(firstLines.startsWith("<SESSION ")){
					
					site=SelnolinApplication.getRoomService().getRoom(RoomType.EVEREST_BETCLIC_FR);
					
				}else if(firstLines.startsWith("***** History")){
					
					site=SelnolinApplication.getRoomService().getRoom(RoomType.ONGAME);
				
				}else if(firstLines.startsWith("Partouche Poker")||firstLines.startsWith("*** Hand history for game")){
					
					site=SelnolinApplication.getRoomService().getRoom(RoomType.PARTOUCHE);
					
				}else if(firstLines.startsWith("BarrierePoker.fr Game")||firstLines.startsWith("Data missing")||
						firstLines.startsWith("Preferred seat is")||firstLines.startsWith("Version: ")){
					
					site=SelnolinApplication.getRoomService().getRoom(RoomType.BARRIERE);

				}else if(firstLines.startsWith("ï»¿Hand#")||firstLines.startsWith("Hand#")){
					
					site=SelnolinApplication.getRoomService().getRoom(RoomType.CAKE_POKER);

				}else if(firstLines.startsWith("#Game No : ")&&!firstLines.startsWith("Hand histories are only displayed for hands that you were dealt cards")){
					
					site=SelnolinApplication.getRoomService().getRoom(RoomType.NETWORK_888);

				}else if(firstLines.contains("Tournament Summary *****Tournament ID:")){
					
					site=SelnolinApplication.getRoomService().getRoom(RoomType.NETWORK_888);

				}else if(!firstLines.contains("₮")&&(firstLines.startsWith("Game Hand #")||firstLines.startsWith("Hand #")||firstLines.contains("spec_version"))){
					
					site=SelnolinApplication.getRoomService().getRoom(RoomType.WINNING_NETWORK);

				}else if(firstLines.contains("₮")&&(firstLines.startsWith("Hand #"))){
					
					site=SelnolinApplication.getRoomService().getRoom(RoomType.COINPOKER);
					
				}else if(firstLines.contains("ExportHH_")||firstLines.contains("*** HEADER ***")){
					
					site=SelnolinApplication.getRoomService().getRoom(RoomType.BETCLIC);

				}else{
					
					site=null;					
					if(firstLines.trim().length()>0){
						SelnolinApplication.getLogService().logUnrecognizedFile(file.getFile(),firstLines);
					}
					
				}
				
			}else{
				
				site=null;
				if(firstLines.trim().length()>0){
					SelnolinApplication.getLogService().logUnrecognizedFile(file.getFile(),firstLines);
				}
				
			}
		}
		
		return site;
		
	}
	
	/**
	 * Accepts a file when its name looks like a history export. For the first room type tested,
	 * that means a currency symbol, "...", "). (", no dot at all, or .txt or .log. The second type
	 * needs .txt. Other rooms also accept .xml and .ots, and accept .zip only if the importer's
	 * zip check passes. Example: "Table 5 $0.10.dat" passes on the dollar sign whatever its
	 * extension.
	 */
	public static boolean hasRequiredExtension(File file,RoomType roomType){
		if(roomType==RoomType.PARTYGAMING){
			if(file.getName().indexOf("€")!=-1||file.getName().indexOf("$")!=-1
					||file.getName().indexOf("£")!=-1||file.getName().indexOf(".")==-1
					||file.getName().indexOf("...")!=-1||file.getName().indexOf("). (")!=-1
					||file.getName().endsWith(".txt")||file.getName().endsWith(".log")){
				return true;
			}
			return false;			
		}else if(roomType==RoomType.WINAMAX){			
			if(file.getName().endsWith(".txt")){
				return true;				
			}
			return false;			
		}else{
			
			if(file.getName().indexOf("€")!=-1||file.getName().indexOf("$")!=-1
					||file.getName().indexOf("£")!=-1||
					file.getName().indexOf("...")!=-1
					||file.getName().indexOf("). (")!=-1
					||file.getName().endsWith(".txt")||file.getName().endsWith(".log")
					||file.getName().endsWith(".xml")||file.getName().endsWith(".ots")){
				return true;				
			}else if(file.getName().endsWith(".zip")){
				
				if(BetclicImport.checkZip(file)){
					return true;
				}
				
			}
			return false;				
		}
	}

	/**
	 * This is not the same rule as the File overload. It returns false only for names that look
	 * like some other kind of file, so a name with no dot passes. For the first room type, '£' is
	 * not checked.
	 */
	public static boolean hasRequiredExtension(String fileName, RoomType roomType) {
		if(roomType==RoomType.PARTYGAMING){
			// Reaching the inner block means the name has a dot and none of the accepted markers.
			// It is then rejected only when the part after the last dot is three characters or
			// fewer.
			if(fileName.indexOf("€")==-1&&fileName.indexOf("$")==-1
					&&fileName.indexOf(".")!=-1
					&&fileName.indexOf("...")==-1&&fileName.indexOf("). (")==-1
					&&!fileName.endsWith(".txt")&&!fileName.endsWith(".log")
					&&fileName.indexOf(".")!=-1){
				
				if(fileName.lastIndexOf(".")!=-1){
					// Splitting on a literal dot and taking the last piece gives the extension.
					// Example: "notes.cfg" gives "cfg" (3 characters) and returns false, while
					// "table.12345" gives "12345" and returns true.
					String[] splits=fileName.split("\\.");
					if(splits[splits.length-1].length()>3){
						return true;
					}
				}
				return false;
							
			}
			return true;			
		}else if(roomType==RoomType.WINAMAX){			
			// Besides .txt names, the fixed file name that findFileRoom maps without reading is
			// accepted here.
			if(fileName.endsWith(".txt")||fileName.equals("winamax_positioning_file.dat")){
				return true;				
			}
			return false;			
		}else{
			// For other rooms, a dotted name fails unless it has one of the accepted endings or
			// markers. Example: "archive.zip" returns false, while "session" with no dot returns
			// true.
			if(fileName.indexOf(".")!=-1
					&&fileName.indexOf("...")==-1&&fileName.indexOf("). (")==-1
					&&!fileName.endsWith(".txt")&&!fileName.endsWith(".log")
					&&!fileName.endsWith(".xml")&&!fileName.endsWith(".ots")){
				return false;				
			}
			return true;				
		}
	}

	
	/**
	 * Returns up to ten non-empty lines joined with no separator. It returns an empty string when
	 * the file does not exist or every read attempt fails. The read runs on its own thread, but
	 * the caller waits on join, so the call is effectively synchronous.
	 */
	public static String getFirstLines(final File file, final String charset) {
		
		// The worker thread fills this buffer and the caller reads it only after join, which makes
		// the worker's appends visible to the caller.
		final StringBuffer lines=new StringBuffer();
		
		if(file.exists()){
			
			Thread t=new Thread("GameService"){
			
				public void run(){
					
					Reader reader=null;
					BufferedReader br = null;
					FileInputStream input=null;
					
					int loop=0;
					
					int maxLoops=5;
					
					boolean readDone=false;
					
					// Because loop is incremented before each attempt and the test is loop<=5, up
					// to six attempts are made. Each failure is followed by a 500 ms pause, so a
					// file that stays locked holds the caller for about three seconds.
					while(readDone==false&&loop<=maxLoops){
						
						loop++;
						
						try {
													
							input=new FileInputStream(file);
							
							reader = new InputStreamReader(input,charset);
		
							br = new BufferedReader(reader);
							String line = null;
		
							int nbLines = 0;
		
							// readLine runs before the count test, so the line after the tenth
							// kept line is read and thrown away. Blank lines are skipped and do
							// not count toward the ten.
							while ((line = br.readLine()) != null && nbLines < 10) {
		
								if(!line.isEmpty()) {
									nbLines++;
									lines.append(line);
								}
		
							}
							
							readDone=true;
							
						} catch (Exception e) {
							
							SelnolinUtils.info("Couldn't read the file " + file.getAbsolutePath()+" yet, loop="+loop);
							try{
								sleep(500);
							}catch(Exception e1){}
							
						}
						
					}
					
					
					// Each close has its own guard because any of the three may still be null if
					// opening the file failed.
					try {
						input.close();
					} catch (Exception eio) {				
					}

					try {
						br.close();
					} catch (Exception eio) {				
					}

					try {
						reader.close();
					} catch (Exception eio1) {				
					}
					
				}
			};
			t.start();
			
			// If the caller is interrupted while waiting, the interruption is only logged, and
			// whatever the buffer holds at that moment is returned.
			try{
				t.join();
			}catch(Exception e){
				SelnolinUtils.error(e.getMessage(), e);
			}
			
			
		}

		return lines.toString();
		
	}
	
	static boolean hasSwcPokerHeaderAfterAHandEnd(File file) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String line;
			int nbLines = 0;
			while ((line = reader.readLine()) != null && nbLines++ < MAX_LINES_BEFORE_SWCPOKER_HEADER) {
				if (line.startsWith("SwCPoker Hand #")) {
					return true;
				}
			}
		} catch (Exception exc) {
			// an unreadable file counts as having no header
		} finally {
			IOUtils.closeQuietly(reader);
		}
		return false;
	}

	
	

	
	/**
	 * Works as a toggle. A running ordinary import is stopped. In every other case, including a
	 * running sync batch, a new loading thread is started, and startThread first asks the batch to
	 * stop.
	 */
	public void startOrStopImport(final boolean justCount,final boolean showEnd){
		
		// A running sync batch is never stopped from here. Its presence sends control to the start
		// branch instead.
		if(loading && !isSyncBatchRunning()){
			
			stopImport();
			
		}else{
			
			// The import panel is told to start only after the application has finished
			// initialising, so this call also works during start-up.
			if(SelnolinApplication.getApplicationService().isInited()){
				SelnolinWindow.getWindow().getImportPanel().startImport();
			}
			
			GameLoadingThread newThread=new GameLoadingThread(justCount,showEnd);
			startThread(newThread);
		}
					
	}

	/**
	 * 
	 * @return whether a sync batch is currently the active import
	 */
	private boolean isSyncBatchRunning(){
		// Returns true only if the recorded thread is marked as a sync batch and is still alive,
		// on top of the loading flag being set.
		GameLoadingThread thread=getLoadingThread();
		return loading && thread!=null && thread.isSyncBatch() && thread.isAlive();
	}
	
	/**
	 * Under the gate, a live sync batch is told to stop and is handed to the new thread through
	 * setWaitFor. Setting the flag, recording the thread and starting it happen together, so no
	 * other gated caller sees loading set while an old thread is still recorded.
	 */
	private void startThread(GameLoadingThread thread){
		synchronized(importGate){
			GameLoadingThread running=getLoadingThread();
			if(running!=null && running.isSyncBatch() && running.isAlive()){
				running.stopThis(true);
				thread.setWaitFor(running);
			}
			loading=true;
			setLoadingThread(thread);
			thread.start();
		}
	}
	
	/**
	 * 
	 * @return false if an import is already running, in which case nothing is started
	 */
	public boolean startSyncImport(List<File> files){
		// Refuses whenever loading is set, whatever kind of import is running. It returns before
		// any thread is created.
		synchronized(importGate){
			if(loading){
				return false;
			}
			GameLoadingThread thread=new GameLoadingThread(false,false);
			thread.setSyncBatch(true);
			// The list is copied into an array, and the manual flag passed with it is true.
			thread.setManualFiles(files.toArray(new File[files.size()]),true);
			loading=true;
			setLoadingThread(thread);
			try{
				thread.start();
			}catch(RuntimeException|Error e){
				// a throwing start() must not leave the gate held
				stopImportOf(thread);
				throw e;
			}
			return true;
		}
	}
	
	/**
	 * releases the gate if the given thread is still the active import
	 * 
	 * @param thread
	 */
	public void stopImportOf(GameLoadingThread thread){
		// The identity check under the gate means a thread that was replaced cannot clear loading
		// and the other flags for the thread that replaced it.
		synchronized(importGate){
			if(getLoadingThread()==thread){
				stopImport();
			}
		}
	}
	
	/**
	 * When manual is true, manualFiles must have at least one entry, because its first element is
	 * read without a check.
	 */
	public void startImport(File[] manualFiles,boolean manual){
		
		if(manual){
			// A single directory is remembered as itself. A single file, or several entries, are
			// remembered by the folder that holds the first entry.
			if(manualFiles.length<=1&&!manualFiles[0].isFile()){
				SelnolinApplication.getParametersService().updateProperty("manual_import_last_folder",manualFiles[0].getAbsolutePath());
			}else{
				SelnolinApplication.getParametersService().updateProperty("manual_import_last_folder",manualFiles[0].getParentFile().getAbsolutePath());
			}
		}
		
		if(SelnolinApplication.getApplicationService().isInited()){
			SelnolinWindow.getWindow().getImportPanel().startImport();
		}
		
		GameLoadingThread newThread =new GameLoadingThread(false,true);
		newThread.setManualFiles(manualFiles, manual);
		startThread(newThread);
	
	}
	
	/**
	 * Does not touch the thread object. It only clears three flags, including the version-sync
	 * flag that synchronizeVersionsData sets. It does not take importGate unless it is called
	 * through stopImportOf.
	 */
	public void stopImport(){	
	
		justFilePaths=false;
		SelnolinApplication.getSyncService().setSynchronizingVersionsData(false);
		loading=false;
	
	}
	
	/**
	 * starts loading imported datas, synchronizing versions data
	 */
	public void synchronizeVersionsData(List<File> files){
		
		// The sync flag is set before the thread is created, so it is already on when the thread
		// starts. Only stopImport clears it.
		SelnolinApplication.getSyncService().setSynchronizingVersionsData(true);
		
		if(SelnolinApplication.getApplicationService().isInited()){
			SelnolinWindow.getWindow().getImportPanel().startImport();
		}
		
		GameLoadingThread newThread=new GameLoadingThread(false,false);
		
		// The files are passed with the manual flag set to false, unlike reimportFiles, which
		// passes the same kind of list with it set to true.
		newThread.setManualFiles(files, false);
		
		startThread(newThread);
		
	}
	
	
	/**
	 * reimports files
	 */
	public void reimportFiles(List<File> files){
				
		if(SelnolinApplication.getApplicationService().isInited()){
			SelnolinWindow.getWindow().getImportPanel().startImport();
		}
		
		GameLoadingThread newThread=new GameLoadingThread(false,false);
		
		newThread.setManualFiles(files, true);
		
		startThread(newThread);
		
	}

	
	
	public void reimportProcessed(boolean showEnd){
		
		if(SelnolinApplication.getApplicationService().isInited()){
			SelnolinWindow.getWindow().getImportPanel().startImport();
		}
		
		// The whole processed folder is passed as a single manual entry, so its contents are
		// imported again.
		File dest=SelnolinUtils.getProcessedFolder();
		GameLoadingThread thread=new GameLoadingThread(false,showEnd);
		
		thread.setManualFiles(new File[]{dest}, true);
		
		startThread(thread);
		
	}

	

	/**
	 * Passes createId through to the repository, which decides whether to assign an id to a game
	 * it does not find.
	 */
	public int gameExists(PokerGame game, boolean createId) {
		return getRepository().gameExists(game,createId);
	}



	public HashMap<Long, Integer> getAllGameHandIdsByHandNums(int gameId, int sessionType) {
		return getRepository().getAllGameHandIdsByHandNums(gameId,sessionType);
	}





	public boolean isCompilingForImport() {
		return compilingForImport;
	}





	public void setCompilingForImport(boolean compilingForImport) {
		this.compilingForImport = compilingForImport;
	}


@SuppressWarnings("resource")
public void loadHUDGame(File sessionFile, RoomType roomType, PokerGame game) throws Exception {
		
		if (roomType == RoomType.POKERSTARS) {
			
			RoomImport manager = game.getRoomImport();
			
			PokerStarsImport importManager;
			if (manager != null && manager instanceof PokerStarsImport) {
				importManager=(PokerStarsImport)manager;
			} else {				
				importManager=new PokerStarsImport(game);
			}
		
			importManager.loadHUDGame(sessionFile, roomType);

		} else if(roomType == RoomType.WINAMAX){
			
			RoomImport manager = game.getRoomImport();
			
			WinamaxImport importManager;
			
			if (manager != null && manager instanceof WinamaxImport) {
				importManager=(WinamaxImport)manager;
			} else {				

				
				// Hero names come from both client-player lists, getClientPlayers(2) and
				// getClientPlayers(1). Only pseudonyms registered for this room are given to the
				// importer.
				TotalList<PokerPlayer> heroes=SelnolinApplication.getPlayerService().getClientPlayers(2);
				heroes.addAll(SelnolinApplication.getPlayerService().getClientPlayers(1));
				
				List<String> roomHeroes=new ArrayList<String>();
				for(PokerPlayer player:heroes){
					if(player.getRoomType()==RoomType.WINAMAX){
						roomHeroes.add(player.getPseudo());
					}
				}				
				
				importManager=new WinamaxImport(game,roomHeroes);
			
			}
		
			importManager.loadHUDGame(sessionFile, roomType);
			
		}else if (roomType == RoomType.EVEREST_BETCLIC_FR) {
			
			RoomImport manager=game.getRoomImport();
			
			EverestFrImport importManager;
			if (manager != null && manager instanceof EverestFrImport) {
				importManager=(EverestFrImport)manager;
			} else {				
				importManager=new EverestFrImport(game);
			}
		
			importManager.loadHUDGame(sessionFile, roomType);

		}else if(roomType==RoomType.PARTYGAMING){		
			
			RoomImport manager = game.getRoomImport();
			
			PartyGamingImport importManager;
			if (manager != null && manager instanceof PartyGamingImport) {
				importManager=(PartyGamingImport)manager;
			} else {				
				importManager=new PartyGamingImport(game);
			}
		
			importManager.loadHUDGame(sessionFile, roomType);		
			
			
		}else if(roomType==RoomType.ONGAME){        
	        
	        RoomImport manager=game.getRoomImport();
	        
	        OngameImport importManager;
	        
	        if(manager!=null&&manager instanceof OngameImport){
	           importManager=(OngameImport)manager;
	       }else{
	           
	           importManager=new OngameImport(game);
	           
	       }
	        
	        importManager.loadHUDGame(sessionFile, roomType);
	     
	
		}else if(roomType==RoomType.BARRIERE){
		
			RoomImport manager=game.getRoomImport();
			
			BarriereImport importManager;
			if(manager!=null&&manager instanceof BarriereImport){
				importManager=(BarriereImport)manager;
			}else{					
				importManager=new BarriereImport(game);
			}
			
			importManager.loadHUDGame(sessionFile, roomType);
	
		}else if(roomType==RoomType.PARTOUCHE){
	    
			RoomImport manager=game.getRoomImport();
			
			PartoucheImport importManager;			
			if(manager!=null&&manager instanceof PartoucheImport){
				importManager=(PartoucheImport)manager;				
			}else{					
				importManager=new PartoucheImport(game);
			}
			
			importManager.loadHUDGame(sessionFile, roomType);
			
		}else if(roomType==RoomType.IGAMING){
			
			RoomImport manager=game.getRoomImport();
			
			IGamingImport importManager;
			
			if(manager!=null&&manager instanceof IGamingImport){
				importManager=(IGamingImport)manager;
			}else{
				importManager=new IGamingImport(game);
			}
			
			// This importer and the next several take only the file. Their loadHUDGame signatures
			// have no room-type argument.
			importManager.loadHUDGame(sessionFile);

		}else if(roomType==RoomType.FULLTILT){
			
			RoomImport manager=game.getRoomImport();
			
			FullTiltImport importManager;
			if(manager!=null&&manager instanceof FullTiltImport){
				importManager=(FullTiltImport)manager;
			}else{					
				importManager=new FullTiltImport(game);
			}
			
			importManager.loadHUDGame(sessionFile);
			
		}else if(roomType==RoomType.CAKE_POKER){
			
			RoomImport manager=game.getRoomImport();
			
			CakeImport importManager;
			if(manager!=null&&manager instanceof CakeImport){
				importManager=(CakeImport)manager;
			}else{					
				importManager=new CakeImport(game);
			}
			
			importManager.loadHUDGame(sessionFile);
			
		}else if(roomType==RoomType.NETWORK_888){
			
			RoomImport manager=game.getRoomImport();
			
			EightPokerImport importManager;
			if(manager!=null&&manager instanceof EightPokerImport){
				importManager=(EightPokerImport)manager;
			}else{					
				importManager=new EightPokerImport(game);
			}
			
			importManager.loadHUDGame(sessionFile);
			
		}else if(roomType==RoomType.PEOPLES_NETWORK){
			
			RoomImport manager=game.getRoomImport();
			
			PeoplesNetworkImport importManager;
			if(manager!=null&&manager instanceof PeoplesNetworkImport){
				importManager=(PeoplesNetworkImport)manager;
			}else{					
				importManager=new PeoplesNetworkImport(game);
			}
			
			importManager.loadHUDGame(sessionFile);
			
		}else if(roomType==RoomType.WINNING_NETWORK){
			
			RoomImport manager=game.getRoomImport();
			
			WinningNetworkImport importManager;
			if(manager!=null&&manager instanceof WinningNetworkImport){
				importManager=(WinningNetworkImport)manager;
			}else{					
				importManager=new WinningNetworkImport(game);
			}
			
			importManager.loadHUDGame(sessionFile, roomType);
			
		}else if(roomType==RoomType.RELAXGAMING){
			
			RoomImport manager=game.getRoomImport();
			
			RelaxGamingImport importManager;
			if(manager!=null&&manager instanceof RelaxGamingImport){
				importManager=(RelaxGamingImport)manager;
			}else{					
				importManager=new RelaxGamingImport(game);
			}
			
			importManager.loadHUDGame(sessionFile);
			
		}else if(roomType==RoomType.SWCPOKER){
			
			RoomImport manager=game.getRoomImport();
			
			SwcPokerImport importManager;
			if(manager!=null&&manager instanceof SwcPokerImport){
				importManager=(SwcPokerImport)manager;
			}else{					
				importManager=new SwcPokerImport(game);
			}
			
			importManager.loadHUDGame(sessionFile, roomType);
			
		}
		
}


	/**
	 * Lists the session file's folder once so the importer can find related files. The list is
	 * sorted with FileComparator only for the two room types whose branches scan it.
	 */
	public PokerGame loadGame(File sessionFile, RoomType roomType,boolean keepBuffersForHud) throws Exception {		
		
		File[] dirFiles=sessionFile.getParentFile().listFiles();
		
		if(roomType==RoomType.PARTYGAMING||roomType==RoomType.FULLTILT){
			Arrays.sort(dirFiles,new FileComparator());
		}
						
		// The result may be a session object from the importer rather than the game built inside,
		// so the room type is set on whatever comes back. A null result, from the fixed
		// positioning file, is passed on as is.
		PokerGame game = loadGame(sessionFile,dirFiles,roomType,keepBuffersForHud);
		if (game != null) {
			game.setRoomType(roomType);
		}

		return game;
	}

	/**
	 * Creates one PokerGame and dispatches on room type. Most branches load only the given file,
	 * while two also collect related files from dirFiles. An unknown room type logs a parsing
	 * error and returns the empty game.
	 */
	public PokerGame loadGame(File sessionFile,File[] dirFiles,RoomType roomType,boolean keepBuffersForHud) throws Exception {
		
		String name=sessionFile.getName();
			
		PokerGame game = new PokerGame("LOAD GAME");
		
		SelnolinUtils.info("importing session file=" + sessionFile.getAbsolutePath());

		if (roomType == RoomType.POKERSTARS) {
		
			List<File> allFiles = new ArrayList<File>();
			allFiles.add(0, sessionFile);
			
			PokerStarsImport roomImport=new PokerStarsImport(game);
			roomImport.loadGame(allFiles,keepBuffersForHud);
			
			return game;

		}else if(roomType == RoomType.GGPOKER){
			
			List<File> allFiles = new ArrayList<File>();
			allFiles.add(0, sessionFile);
				
			GGPokerImport roomImport=new GGPokerImport(game);
			roomImport.loadGame(allFiles,keepBuffersForHud);
						
			// Returns the importer's session object, which may not be the game created at the
			// start of this method.
			return roomImport.getSession();
		
		}else if(roomType == RoomType.FULLTILT){
		
			try{
				
				
				List<File> allFiles=new ArrayList<File>();
				
				String nameSession=sessionFile.getName();
				
				File summaryFile=null;
				
				
				// A summary file is loaded on its own, with no hand files and a null summary
				// argument.
				if(sessionFile.getName().contains("- Summary")){
					
					List<File> files=new ArrayList<File>();
					files.add(0,sessionFile);
					
					FullTiltImport roomImport=new FullTiltImport(game);
					game.setRoomImport(roomImport);
					
					roomImport.loadGame(files,keepBuffersForHud,null);
										
					return game;
					
				}else{
					
					// The matching key is the text from the last '(' up to but not including the
					// last ')'. Example: "Event (987654), Table 3.txt" gives "(987654". A name
					// containing either of the two excluded phrases keeps its full name as the
					// key.
					if(nameSession.contains(")")&&!nameSession.contains("(heads up)")&&!nameSession.contains("(New to the Game")){
						nameSession=nameSession.substring(nameSession.lastIndexOf("("),nameSession.lastIndexOf(")"));
					}
					
				}
		
				// For a name containing "), Entry ", no related files are collected, so only the
				// session file is loaded.
				if(!sessionFile.getName().contains("), Entry ")){
					
					
					for(File other:dirFiles){
				
						String currentFile=other.getName();
							
						// Sibling names are cut the same way, with " - " replaced by a space. A
						// name whose last ')' comes before its last '(' throws here, and the outer
						// catch then ends the load.
						if(currentFile.contains(")")){							
							currentFile=currentFile.substring(currentFile.lastIndexOf("("),currentFile.lastIndexOf(")"));
							if(currentFile.contains(" - ")){
								currentFile=currentFile.replace(" - "," ");
							}							
						}
						
						if(currentFile.equals(nameSession)&&!other.getName().equals(sessionFile.getName())){
							if(other.isFile()){
								// Matching summary files are kept apart from the hand files. If
								// several match, the last one in dirFiles wins, which is one
								// reason the folder list is sorted first.
								if(other.getName().contains("Summary")){
									summaryFile=other;
								}else{						
									allFiles.add(other);
								}
							}
						}
						
					}				
					
				}
							
				// The session file is put first before duplicates are removed and the list is
				// sorted, so the sort alone decides its final position.
				allFiles.add(0,sessionFile);
			
				
				//on enlève les doublons potentiels
				List<File> filesNotDuplicate=new ArrayList<File>();
				filesNotDuplicate.addAll(allFiles);
				
				for(File file:allFiles){
					
				    String currentFileName1=file.getName();
				    
				    // Each file is compared with every other file that has a different name. When
				    // both names contain '_' and share the same suffix from the last '_', the
				    // smaller file is removed. Files of equal size both stay.
				    for(int y=filesNotDuplicate.size()-1;y>=0;y--){
				        
				       File other=filesNotDuplicate.get(y);
				       String currentFileName2=other.getName();
				       
				       if(currentFileName1.equals(currentFileName2)){
				            continue;
				       }else if(currentFileName1.contains("_")&&currentFileName2.contains("_")){
				           // The suffix includes the underscore. Example: "a_2.txt" of 10 KB and
				           // "b_2.txt" of 4 KB share "_2.txt", so "b_2.txt" is removed.
				           String withoutIndex1=currentFileName1.substring(currentFileName1.lastIndexOf("_"));
				           String withoutIndex2=currentFileName2.substring(currentFileName2.lastIndexOf("_"));
				           
				           if(withoutIndex1.equals(withoutIndex2)){
				               
				               if(file.length()>other.length()){
				                   
				                   //on enlève de la liste
				                   filesNotDuplicate.remove(other);
				                   
				               }
				               
				           }
				       }
				        
				   }
		
				}
								
				File[] filesToSort=new File[filesNotDuplicate.size()];
		
				
				filesNotDuplicate.toArray(filesToSort);
				
				try{		
					// If the comparator throws, the error is logged and the list after duplicate
					// removal is loaded in its unsorted order.
					Arrays.sort(filesToSort, new FullTiltComparator());
				}catch(Exception e){					
					SelnolinUtils.error(e.getMessage(),e);					
				}
	
				allFiles.clear();				
				
				for(File file:filesToSort){
					allFiles.add(file);
				}

				FullTiltImport roomImport=new FullTiltImport(game);
				roomImport.loadGame(allFiles,keepBuffersForHud,summaryFile);
							
			}catch(Exception e){
				
				SelnolinUtils.error(e.getMessage(),e);
				
				
				SelnolinApplication.getLogService().logParsingError("Bug on sorting of Fulltilt files" + sessionFile.getAbsolutePath(),game,50);
	
				
			}
			
			return game;
						
		}else if(roomType == RoomType.WINAMAX){
			
			// The fixed positioning file produces no game. This is the only branch that returns
			// null, so callers must check for it.
			if(sessionFile.getName().equals("winamax_positioning_file.dat")){
				
				return null;
				
			}
			
			List<File> allFiles = new ArrayList<File>();
			allFiles.add(0, sessionFile);
			
			TotalList<PokerPlayer> heroes=SelnolinApplication.getPlayerService().getClientPlayers(2);
			heroes.addAll(SelnolinApplication.getPlayerService().getClientPlayers(1));
			
			List<String> roomHeroes=new ArrayList<String>();
			for(PokerPlayer player:heroes){
				if(player.getRoomType()==RoomType.WINAMAX){
					roomHeroes.add(player.getPseudo());
				}
			}
			
			WinamaxImport roomImport=new WinamaxImport(game,roomHeroes);
			game.setRoomImport(roomImport);
			roomImport.loadGame(allFiles,keepBuffersForHud);
			
			return roomImport.getSession();
			
		}else if(roomType == RoomType.ONGAME){
			
			List<File> allFiles = new ArrayList<File>();
			
			// Routing example: "handhistory_1.txt" goes to the cash-game parser below, while
			// "handhistoryHH_1.txt" and "table.txt" go through loadGame.
			if(!name.startsWith("handhistory")||name.contains("HH_")){
				
				allFiles.add(0, sessionFile);
				
				OngameImport roomImport=new OngameImport(game);
				game.setRoomImport(roomImport);
				roomImport.loadGame(allFiles,keepBuffersForHud);
				
				return game;
				
			}else{
				
				OngameImport roomImport=new OngameImport(game);
				game.setRoomImport(roomImport);
				// This parser takes an absolute path, not a file list, so the file list is set on
				// the game by hand afterwards.
				roomImport.parseHHCashGameBwin(sessionFile.getAbsolutePath(), keepBuffersForHud);
				
				List<File> files=new ArrayList<File>();
				files.add(sessionFile);						
				game.setFiles(files);
				
				return game;
				
			}	
						
		}else if(roomType == RoomType.PARTYGAMING){
		
			List<File> allFiles = new ArrayList<File>();
			allFiles.add(sessionFile);
			
			// Related tournament files are collected only for a full import. HUD loads use the
			// single file.
			if(!keepBuffersForHud){
				
				// The tournament id is the text between the first '(' and ") Table #" (or ") -
				// Table n°"). Example: "Event (12345) Table #2.txt" gives 12345. A '(' at position
				// 0, or text that is not a number, leaves the id at -1.
				int indexTournament1=sessionFile.getName().indexOf("(");
				int indexTournament2=sessionFile.getName().indexOf(") Table #");
				if(indexTournament2==-1){
					indexTournament2=sessionFile.getName().indexOf(") - Table n°");
				}
				int numTournament=-1;
		
				if(indexTournament1>0&&indexTournament2>0){
		
					try{
						
						String idStr=sessionFile.getName().substring(indexTournament1+1,indexTournament2);
						numTournament=Integer.parseInt(idStr);
						
					}catch(Exception e){
						numTournament=-1;
					}
					
				}
		
				// Only positive ids start the folder scan, so a failed parse loads just the
				// session file.
				if(numTournament>0){
					for(File other:dirFiles){
						if(!other.getName().equals(sessionFile.getName())){
		
							int numOtherTournament=-1;
							indexTournament1=other.getName().indexOf("(");
							indexTournament2=other.getName().indexOf(") Table #");
							if(indexTournament2==-1){
								indexTournament2=other.getName().indexOf(") - Table n°");
							}
		
							if(indexTournament1>0&&indexTournament2>0){
		
								try{
		
									String idStr=other.getName().substring(indexTournament1+1,indexTournament2);
									numOtherTournament=Integer.parseInt(idStr);
		
								}catch(Exception e){
									numOtherTournament=-1;
								}
		
							}
		
							if(numOtherTournament==numTournament){
								if(other.isFile()){
									allFiles.add(other);
								}
							}
						}
					}
				}
				
			}
		
			// Sorted by last-modified time, oldest first. Collections.sort is stable, so files
			// with equal times keep the order they were collected in.
			Collections.sort(allFiles, new Comparator<File>(){
		
				public int compare(File file1, File file2) {
			
					long file1Long=file1.lastModified();
					long file2Long=file2.lastModified();
		
					
					int result=new Long(file1Long).compareTo(new Long(file2Long));
		
					return result;
		
				}
			});
		
		
			PartyGamingImport roomImport=new PartyGamingImport(game);
			game.setRoomImport(roomImport);
			roomImport.loadGame(allFiles, keepBuffersForHud);
				
			return game;
		
		}else if(roomType == RoomType.EVEREST_BETCLIC_FR){	
        
			SelnolinUtils.info("EVEREST");
			List<File> allFiles = new ArrayList<File>();
			allFiles.add(0, sessionFile);
				
			EverestFrImport roomImport=new EverestFrImport(game);
			game.setRoomImport(roomImport);
			
			roomImport.loadGame(allFiles,keepBuffersForHud);
				
			return game;
				
		}else if(roomType == RoomType.PARTOUCHE){
			
			SelnolinUtils.info("PARTOUCHE");
			List<File> allFiles = new ArrayList<File>();				
			allFiles.add(0, sessionFile);	
			
			PartoucheImport roomImport=new PartoucheImport(game);				
			roomImport.loadGame(allFiles,keepBuffersForHud);
				
			return game;
												
		}else if(roomType == RoomType.BARRIERE){
			
			List<File> allFiles = new ArrayList<File>();				
			allFiles.add(0, sessionFile);	
			
			BarriereImport roomImport=new BarriereImport(game);
			game.setRoomImport(roomImport);
			roomImport.loadGame(allFiles,keepBuffersForHud);
				
			return game;
	
		}else if(roomType==RoomType.IGAMING){
			
			List<File> allFiles = new ArrayList<File>();				
			allFiles.add(0, sessionFile);	
			
			IGamingImport roomImport=new IGamingImport(game);
			game.setRoomImport(roomImport);
			roomImport.loadGame(allFiles, keepBuffersForHud);
					
			return game;
										
		}else if(roomType==RoomType.BETCLIC){
			
			// This importer takes the single file directly, with no list and no HUD flag.
			BetclicImport roomImport=new BetclicImport(game);
			
			game.setRoomImport(roomImport);
			
			roomImport.loadGame(sessionFile);
			
			return game;
												
		}else if(roomType==RoomType.CAKE_POKER){
			
			List<File> allFiles = new ArrayList<File>();				
			allFiles.add(0, sessionFile);	
			
			CakeImport roomImport=new CakeImport(game);
			game.setRoomImport(roomImport);
			roomImport.loadGame(allFiles, keepBuffersForHud);
					
			return game;
														
		}else if(roomType==RoomType.NETWORK_888){	
			
			List<File> allFiles = new ArrayList<File>();				
			allFiles.add(0, sessionFile);	
			
			EightPokerImport roomImport=new EightPokerImport(game);
			game.setRoomImport(roomImport);
			roomImport.loadGame(allFiles,keepBuffersForHud);
				
			return game;
												
		}else if(roomType==RoomType.PEOPLES_NETWORK){
			
			List<File> allFiles = new ArrayList<File>();				
			allFiles.add(0, sessionFile);	
			
			PeoplesNetworkImport roomImport=new PeoplesNetworkImport(game);				
			roomImport.loadGame(allFiles,keepBuffersForHud);
				
			return game;
												
		}else if(roomType==RoomType.WINNING_NETWORK){
			
			List<File> allFiles = new ArrayList<File>();				
			allFiles.add(0, sessionFile);	
			
			WinningNetworkImport roomImport=new WinningNetworkImport(game);				
			roomImport.loadGame(allFiles,keepBuffersForHud);
				
			return game;
												
		}else if(roomType==RoomType.COINPOKER){	
			CoinpokerImport roomImport=new CoinpokerImport(game);				
			roomImport.loadGame(sessionFile);				
			return game;
												
		}else if(roomType==RoomType.RELAXGAMING){	
			
			RelaxGamingImport roomImport=new RelaxGamingImport(game);				
			roomImport.loadGame(sessionFile,keepBuffersForHud);				
			return game;
												
		}else if(roomType==RoomType.SWCPOKER){
			
			List<File> allFiles = new ArrayList<File>();
			allFiles.add(0, sessionFile);		
			
			SwcPokerImport roomImport=new SwcPokerImport(game);
			roomImport.loadGame(allFiles,keepBuffersForHud);			
			return game;
			
		}
			
		// Reached only when no branch matched. The unloaded game is still returned, not null.
		SelnolinApplication.getLogService().logParsingError("Site unknown" + sessionFile.getAbsolutePath(),game,50);

			
		return game;
		
	}



	public void save(PokerGame game, int origin,boolean checkLimit) {
		// The justFilePaths flag for the current run goes with every save, so the repository knows
		// which mode the import is in.
		getRepository().save(game,origin,checkLimit,isJustFilePaths());
	}

	

	public void saveGameNameFromHUD(PokerGame game, String gameName) {
		getRepository().saveGameNameFromHUD(game,gameName);
	}


	public List<FilterNode> getModels(int moduleID) {
		return getRepository().getModels(moduleID);
	}


	public void updateFinishGroupsInDB(PokerGame game) {
		getRepository().updateFinishGroupsInDB(game);
	}


	public void bookmark(PokerGame game) {
		getRepository().bookmark(game);
		
	}
	
	public int getGameCategory(PokerGame game){
		return getRepository().getGameCategory(game);
	}
	

	public int updateGameCategory(PokerGame game, int category) {
		return getRepository().updateCategory(game,category);
	}
	

	public int updateGameCategory(SimplePokerGame game, int category) {
		return getRepository().updateGameCategory(game,category);
	}


	public boolean updateTournamentSummaries(PokerGame game) {
		return getRepository().updateTournamentSummaries(game);
	}
	

	public int getGameId(RoomType roomType, long tournamentId, int moduleId) {
		return getRepository().getGameId(roomType,tournamentId,moduleId);
	}


	public PokerGame getGame(int gameId, int playerId, int sessionType) {
		return getRepository().getGame(gameId,playerId,sessionType);
	}


	public TotalList<PokerHand> getGameHands(PokerGame game) {
		return getRepository().getGameHands(game);
	}
	

	public List<PokerHand> getGameHands(int limit, PokerGame game, int playerId) {
		return getRepository().getGameHands(limit,game,playerId);
	}


	public PokerGame getTournamentWithTid(long _tid, int playerId) {
		return getRepository().getTournamentWithTid(_tid,playerId);
	}
	
	
	
	public PokerGame getHeroTournamentWithTid(long tournamentId) {
		return getRepository().getHeroTournamentWithTid(tournamentId);
	}




	public PokerGame getGameByTid(long tournamentId, RoomType roomType,
			int moduleID) {
		return getRepository().getGameByTid(tournamentId,roomType,moduleID);
	}


	public List<String> getHeroesByTid(long tournamentId, RoomType roomType,
			int moduleID) {
		return getRepository().getHeroesByTid(tournamentId,roomType,moduleID);
	}
	
	public PokerGame getGameByHand(long handNumber, RoomType roomType, int moduleID) {
		return getRepository().getGameByHand(handNumber,roomType,moduleID);
	}


	public List<String> getPlayersOfTournaments(long tournamentId,
			RoomType roomType) {
		return getRepository().getTournamentPlayers(tournamentId,roomType);
	}


	public PokerHand getReplayHand(String log, PokerGame game) {
		return getRepository().getReplayHand(log,game);
	}

	public PokerHand getGameHand(int handId, int sessionType,
			boolean includeReplay,Connection conn) {
		return getRepository().getGameHand(handId,sessionType,includeReplay,conn);
	}
	public PokerHand getGameHand(int handId, int sessionType,
			boolean includeReplay) {
		return getRepository().getGameHand(handId,sessionType,includeReplay,null);
	}


	public void resetRunningSesssion(){
		getRepository().resetRunningSesssion();
	}


	public void setSimpleGame(SimplePokerGame compiledGame) {
		getRepository().setSimpleGame(compiledGame);
	}
	
	

	public boolean updateTournament(PokerGame game) {
		return getRepository().updateTournament(game);
	}

	public void noteGame(PokerGame game, String notes) {
		getRepository().noteGame(game,notes);		
	}


	public void noteGame(SimplePokerGame game, String notes) {
		getRepository().noteGame(game,notes);		
	}


	public String getGameNotes(int sessionId, int moduleID) {
		return getRepository().getGameNotes(sessionId,moduleID);
	}
	
	/**
	 * Copies tournament summary values into HUD games already in memory, so an open HUD shows them
	 * without reloading from the database.
	 */
	public void addSummaryInMemory(int finish,float win,long tid, RoomType room,float rake,int nbRebuys, int nbPlayers, float prize){
		
		for(HUD hud:HUD.getActiveHUDs()){
			
			// Only HUD games with the same room and tournament id that have no hands loaded yet
			// are updated.
			if(hud.getGame()!=null&&hud.getGame().getRoomType()==room&&hud.getGame().getTid()==tid&&hud.getGame().getHands().size()==0){
				
				PokerGame gameInMemory=hud.getGame();
				
				if(gameInMemory.getHero()!=null){
					// Only positive values overwrite, so passing 0 or a negative number leaves
					// that field unchanged. A finish cannot be cleared this way.
					if(finish>0){
						gameInMemory.getHero().setFinish(finish);
					}
					if(win>0){
						gameInMemory.getHero().setRawGain(win);
					}
					if(nbPlayers>0){
						gameInMemory.setNbPlayers(nbPlayers);
					}
					if(prize>0){
						gameInMemory.setPrizepool(prize);
					}
					if(nbRebuys>0){
						gameInMemory.getHero().setNbRebuys(nbRebuys);
					}
					
				}	
				
			}
			
		}
		
	}
	
	
	/**
	 * Runs its checks in a fixed order and returns false at the first failure, logging a parsing
	 * error with a code. limitOk is never set to false, so a hand that passes returns true. A
	 * missing big blind is logged but does not reject the hand.
	 */
	public boolean checkHand(PokerHand hand,PokerGame game, boolean hud) {
		
		boolean limitOk=true;

		try{

			if(hand.getNbPlayers()<2){

				SelnolinUtils.info("checkHand, nbPlayers<2");
				
				SelnolinApplication.getLogService().logParsingError("Players Missed [" + hand.getHandNum() + "]",game,15);
				
				return false;
			}

			
			for(PokerPlayer player:hand.getPlayers()){

				// Empty seats are skipped. One player with zero or negative starting chips rejects
				// the whole hand.
				if(player!=null&&player.getStartingChips()<=0){
					
					SelnolinApplication.getLogService().logParsingError(player.getPseudo()+"("+player.getStartingChips()+") [" + hand.getHandNum() + "]",game,16);
					
					SelnolinUtils.info("checkHand, startingChips<=0 for player "+player.getPseudo());
					return false;

				}

			}

			// The button seat must hold a player. makeStats can fill in a missing button through
			// defineTheButton, but this check does not.
			if(hand.getPlayer(hand.getButtonSeat())==null){

				SelnolinApplication.getLogService().logParsingError("checkHand, Button not set [" + hand.getHandNum() + "]",game,27);
				return false;

			}

			// A board whose first card is set but whose second is not counts as incomplete. A
			// board with no cards at all passes.
			if(hand.getCardNum(1)>0&&hand.getCardNum(2)==0){

				SelnolinApplication.getLogService().logParsingError("checkHand, Board incomplet [" + hand.getHandNum() + "]",game,29);
				return false;

			}



			if(hand.getBigBlindOfHand()==0){

				SelnolinApplication.getLogService().logParsingError("checkHand, Blind not set ["+hand.getHandNum()+"]",game,28);
				
			}

			// The hero must exist and have a non-blank pseudonym. A null pseudonym throws, and the
			// catch below turns that into false.
			if(hand.getHero()==null||hand.getHero().getPseudo().trim().length()==0){


				SelnolinApplication.getLogService().logParsingError("checkHand, Hero not set on hand "+hand.getHandNum(),game,21);
				
				return false;

			}

			// Both hero hole cards are required, except in the one room type that is exempt.
			if((hand.getHero().getCardNum(1)==0||hand.getHero().getCardNum(2)==0)&&game.getRoomType()!=RoomType.COINPOKER){

				SelnolinApplication.getLogService().logParsingError("checkHand, Hero cards not set on hand ["+hand.getHandNum()+"]",game,29);
				return false;

			}
			
			for(int seat:hand.getWinnerSeats()){

				PokerPlayer winner=hand.getPlayer(seat);
				if(winner==null){

					SelnolinApplication.getLogService().logParsingError("checkHand, Winner not set ["+hand.getHandNum()+"]",game,23);					
					return false;
				}
			}
			
			Calendar cal=Calendar.getInstance();
			cal.setTime(hand.getStartDate());

			// Years from 1990 to 2035 inclusive pass. Example: 1989 or 2036 rejects the hand.
			if(cal.get(Calendar.YEAR)<1990||cal.get(Calendar.YEAR)>2035){

				SelnolinApplication.getLogService().logParsingError("checkHand, Hand has bad date:"+cal,game,20);

				return false;

			}

		}catch(Exception exc){

			// Any exception, such as a null start date, rejects the hand. It prints a stack trace
			// but writes no parsing-error entry.
			exc.printStackTrace();
			
			
			return false;
		}

		return limitOk;

	}


	/**
	 * Runs the same checks in the same order as checkHand, but reports through the error log
	 * instead of the parsing-error log. The two methods must be kept in step.
	 */
	public boolean checkHandNoLog(PokerHand hand,PokerGame game, boolean hud) {
		
		boolean limitOk=true;

		try{

			if(hand.getNbPlayers()<2){

				SelnolinUtils.info("checkHand, nbPlayers<2");
				
				SelnolinUtils.error("Players Missed [" + hand.getHandNum() + "]");				
				
				return false;
			}

			
			for(PokerPlayer player:hand.getPlayers()){

				if(player!=null&&player.getStartingChips()<=0){
					
					SelnolinUtils.error(player.getPseudo()+"("+player.getStartingChips()+") [" + hand.getHandNum() + "]");
					
					SelnolinUtils.info("checkHand, startingChips<=0 for player "+player.getPseudo());
					return false;

				}

			}

			if(hand.getPlayer(hand.getButtonSeat())==null){

				SelnolinUtils.error("checkHand, Button not set [" + hand.getHandNum() + "]");

				return false;

			}

			if(hand.getCardNum(1)>0&&hand.getCardNum(2)==0){


				SelnolinUtils.error("checkHand, Board incomplet [" + hand.getHandNum() + "]");

				return false;

			}



			if(hand.getBigBlindOfHand()==0){

				SelnolinUtils.error("checkHand, Blind not set ["+hand.getHandNum()+"]");
				
			}

			if(hand.getHero()==null||hand.getHero().getPseudo().trim().length()==0){


				SelnolinUtils.error("checkHand, Hero not set on hand "+hand.getHandNum());
				
				return false;

			}

			if((hand.getHero().getCardNum(1)==0||hand.getHero().getCardNum(2)==0)&&game.getRoomType()!=RoomType.COINPOKER){

				SelnolinUtils.error("checkHand, Hero cards not set on hand ["+hand.getHandNum()+"]");

				return false;

			}
			
			for(int seat:hand.getWinnerSeats()){

				PokerPlayer winner=hand.getPlayer(seat);
				if(winner==null){

					SelnolinUtils.error("checkHand, Winner not set ["+hand.getHandNum()+"]");
										
					return false;
				}
			}
			
			Calendar cal=Calendar.getInstance();
			cal.setTime(hand.getStartDate());

			if(cal.get(Calendar.YEAR)<1990||cal.get(Calendar.YEAR)>2035){

				SelnolinUtils.error("checkHand, Hand has bad date:"+cal);
									
				return false;

			}

		}catch(Exception exc){

			exc.printStackTrace();
			
			
			return false;
		}

		return limitOk;

	}




	public void deleteGames(List<SimplePokerGame> gamesToDelete, int gameType,boolean showDialog) {
		
		// The showDialog flag is passed on, so the repository decides whether to ask the user for
		// confirmation.
		getRepository().deleteGames(gamesToDelete,gameType,showDialog);
		
	}

	

	public TotalList<Integer> getAllGameHandIds(int gameId, int playerId, int moduleID) {
		return getRepository().getAllGameHandIds(gameId,playerId,moduleID);
	}


	public long getSessionGameId(int sessionId, int moduleID) {
		return getRepository().getSessionGameId(sessionId,moduleID);
	}


	public void updateTournamentProblems(PokerGame game,boolean newDate) {
		// flush the deferred summaries of this tournament first
		RecordedSummaries.flushDeferred(game.getRoomType(),game.getTid());
		// Runs after the deferred summaries are flushed, so the repository sees them.
		getRepository().updateTournamentProblems(game,newDate);
	}


	public void updateCashgameProblems(PokerGame game,boolean newDate) {
		getRepository().updateCashgameProblems(game,newDate);
	}


	/**
	 * Every session's deferred summaries are flushed before the single repository call for the
	 * whole list.
	 */
	public void updateTournamentProblems(List<SimplePokerGame> sessions) {
		for(SimplePokerGame session:sessions){
			RecordedSummaries.flushDeferred(session.getRoomType(),session.getTid());
		}
		getRepository().updateTournamentProblems(sessions);
	}


	public void updateCashgameProblems(List<SimplePokerGame> sessions) {
		
		getRepository().updateCashgameProblems(sessions);
		
	}
	
	
	public EvolutionResult getEvolutionResult(int moduleID, FilterNode filterNode,int rightPlayerID, int selectedGroupBy){		
		
		return getRepository().getEvolutionResult(moduleID,filterNode,rightPlayerID,selectedGroupBy);
		
	}


	public void recentViewGame(int recentGameId, int moduleID) {
		getRepository().recentViewGame(recentGameId,moduleID);
	}
	
	
	/**
	 * Starts at 70 and only goes up, through incrementSessionsErrorId.
	 */
	private long sessionErrorId=70;
	
	/**
	 * Shared by the tournament and cash-game limit checks, so one out-of-limit notice is shown per
	 * service instance across both.
	 */
	private boolean limitKOMessageEverShown=false;
		
	
	public long getSessionsErrorId() {
		return sessionErrorId;
	}


	public void incrementSessionsErrorId() {
		sessionErrorId++;
	}

	

	public boolean isLimitKOMessageEverShown() {
		return limitKOMessageEverShown;
	}


	public void setLimitKOMessageEverShown(boolean limitKOMessageEverShown) {
		this.limitKOMessageEverShown = limitKOMessageEverShown;
	}


	/**
	 * Shows the out-of-limit notice at most once, only when asked, and only if the
	 * DontShowMessageKOLimitHUD property is off. The result comes from checkLimitMTTAux either
	 * way.
	 */
	public boolean checkLimitMTT(PokerGame game,boolean showMessageIfKO){
		
		boolean limitOk=checkLimitMTTAux(game);
		
		if(showMessageIfKO&&!limitOk&&!isLimitKOMessageEverShown()&&!SelnolinApplication.getParametersService().getPropertyBoolean("DontShowMessageKOLimitHUD")){			
			setLimitKOMessageEverShown(true);
			SelnolinApplication.getGuiService().hudIsdOutOfLimit();			
		}
		
		return limitOk;
		
	}
	
	
	
	/**
	 * Licence modes 5 and 10 skip every check, and mode 1 accepts everything. Otherwise, a game
	 * that needs the full licence fails, play money passes, and unknown, freeroll and FPP games
	 * need mode 3 or higher. The remaining modes compare the buy-in including rake against a limit
	 * per currency.
	 */
	public boolean checkLimitMTTAux(PokerGame game) {
		
		float buyin=game.getBuyInWithRake();
		Currency currency=game.getCurrency();
		
		if(SelnolinApplication.getApplicationService().getModeLicense()!=5
				&&SelnolinApplication.getApplicationService().getModeLicense()!=10){
			
		
			if(SelnolinApplication.getApplicationService().getModeLicense()==1){
				
				return true;
				
			}
			
			// This full-licence test exists only for tournaments. checkLimitCGAux has no matching
			// test.
			if(game.isOnlyFullLicense()){
				return false;
			}
						
			
			if(currency==Currency.PLAYMONEY){
				
				return true;
				
			}else if(currency==Currency.UNKNOWN
					||currency==Currency.FREEROLL||currency==Currency.FPP){
				
				if(SelnolinApplication.getApplicationService().getModeLicense()>=3){
					
					return true;
					
				}
				
				return false;
				
			}else if(SelnolinApplication.getApplicationService().getModeLicense()==4){
				switch(currency){

				case EURO:case DOLLAR:
					if(buyin>100.01) {
						return false;
					}else{
						return true;
					}
				case STERLING:
					if(buyin>80.01) {
						return false;
					}else{
						return true;
					}
				case YEN:
					if(buyin>15000.01) {
						return false;
					}else{
						return true;
					}
				case UBTC:
					if(buyin>1500.01) {
						return false;
					}else{
						return true;
					}
				default:
					return false;
				}

			}else if(SelnolinApplication.getApplicationService().getModeLicense()==3){

				switch(currency){

				case EURO:case DOLLAR:
					if(buyin>20.01) {
						return false;
					}else{
						return true;
					}
				case STERLING:
					if(buyin>15.01) {
						return false;
					}else{
						return true;
					}
				case YEN:
					if(buyin>3000.01) {
						return false;
					}else{
						return true;
					}
				case UBTC:
					if(buyin>300.01) {
						return false;
					}else{
						return true;
					}
				case CHP:
					if(buyin>2500.01) {
						return false;
					}else{
						return true;
					}
				default:
					return false;
				}

			}else if(SelnolinApplication.getApplicationService().getModeLicense()==6){

				switch(currency){

				case EURO:case DOLLAR:
					if(buyin>5.01) {
						return false;
					}else{
						return true;
					}
				case STERLING:
					if(buyin>4.01) {
						return false;
					}else{
						return true;
					}
				case YEN:
					if(buyin>800.01) {
						return false;
					}else{
						return true;
					}
				case UBTC:
					if(buyin>75.01) {
						return false;
					}else{
						return true;
					}
				case CHP:
					if(buyin>125.01) {
						return false;
					}else{
						return true;
					}
				default:
					return false;
				}

			}else{

				// In any other mode, a buy-in above 0.01, or the value -1, is rejected. A buy-in
				// of 0 then passes only when game.isFreeLicense() is true.
				if((buyin>0.01)||(buyin==-1)){
					return false;
				}else{
					return game.isFreeLicense();
				}

			}
			
		}
		
		return true;
	}


	/**
	 * Order matters here. Fill in the button, add showdown actions, reset card and pot state,
	 * compute stats from actions when importing, finalise the hand, set street ranks, then rebuild
	 * the step list and check the button again.
	 */
	public void makeStats(PokerHand hand,boolean importing) {
		
		// Runs before the stats so that position-based stats have a button seat to work from.
		if(hand.getPlayer(hand.getButtonSeat())==null){
			
			defineTheButton(hand);
			
		}
				
		showdown(hand);
				
		hand.resetHasCards();
		hand.setPotSizeForAmount(0.0f);
		
		List<PokerStep> stepAtShowDown=new ArrayList<>();
		
		// Action stats are built only when importing. During the same pass, steps with no actions
		// are set aside, so they can be removed and possibly re-added after the showdown.
		if(importing){
			
			for(PokerAction action:hand.getStepInit().getActions()){
				hand.getStepInit().makeStatOfPokerAction(action);
			}		
				
			for(PokerStep step:hand.getSteps()){
				
				if(step.getActions().size()==0){
					stepAtShowDown.add(step);
				}else{
						
					for(PokerAction action:step.getActions()){					
						step.makeStatOfPokerAction(action);
					}
					
				}
			}
		}
		
		hand.finaliseHand(false,true);
		
		setFinalsHands(hand);
	
		
		// Rebuilt order: the init step first, then the steps with actions, then the showdown step
		// and the set-aside empty steps only if the showdown has actions, then the summary step.
		// If the showdown has no actions, the empty steps are dropped.
		for(PokerStep stepToRemove:stepAtShowDown){					
			hand.getSteps().remove(stepToRemove);					
		}
	
		hand.getSteps().add(0, hand.getStepInit());
		
		if(hand.getStepShowdown().getActions().size()>0){					
			hand.addStep(hand.getStepShowdown());				
			
			for(PokerStep stepToPut:stepAtShowDown){					
				hand.getSteps().add(stepToPut);					
			}
		}
		
		hand.addStep(hand.getStepSummary());	
				
		// Checked again after finalising, since the button may still be unset at this point.
		if(hand.getPlayer(hand.getButtonSeat())==null){
			
			defineTheButton(hand);
			
		}
		
		
	}


	/**
	 * Takes the seat just below the small blind, or below the big blind if there is no small
	 * blind, and walks down until it finds an occupied seat. Seat numbers 1 to 10 are assumed, and
	 * seats above 10 are never chosen.
	 */
	public void defineTheButton(PokerHand hand) {
		
		int button=0;
		
		// If more than one player is flagged as small blind, the last one found wins.
		for(PokerPlayer player:hand.getPlayers()){
			
			if(player!=null&&player.isSmallBlind()){
				button=player.getSeat();
			}
			
		}
		
		if(button==0){
			
			for(PokerPlayer player:hand.getPlayers()){
				
				if(player!=null&&player.isBigBlind()){
					button=player.getSeat();
				}
				
			}
			
		}

		if(button==0){
			
			SelnolinApplication.getLogService().logParsingError("Blind not set ["+hand.getHandNum()+"]", hand.getGame(),28);
			
		}
		
		// Example: a small blind in seat 4 starts the search at 3, then tries 2, then 1. A blind
		// in seat 1, or no blind found, starts the search at 10.
		if(button>1){
			button--;
		}else{
			button=10;
		}
		
		while(button>0){
			
			if(hand.getPlayer(button)!=null){
				hand.setButtonSeat(button);
				break;
			}
			
			button--;
			
		}

		// If the downward walk found nobody, the highest occupied seat from 10 down is used.
		// Example: small blind in seat 2 with seat 1 empty gives the highest occupied seat.
		if(hand.getPlayer(hand.getButtonSeat())==null){
			
			button=10;
			
			while(button>0){
				
				if(hand.getPlayer(button)!=null){
					hand.setButtonSeat(button);
					return;
				}
				
				button--;
				
			}
			
		}
				
	}
	
	

	/**
	 * Adds a zero-amount showdown action for each occupied seat, but only when more than one seat
	 * still has cards. A hand won without a showdown gets none.
	 */
	private void showdown(PokerHand hand) {
		
		if(hand.getSeatsWithCards().size()>1){
			
			for(int seat:hand.getSeatsWithCards()){
				
				if(hand.getPlayer(seat)!=null){
					
					PokerAction action=new PokerAction(hand.getPlayer(seat),HandEventType.AT_SHOWDOWN,0.0f,Step.SHOWDOWN);
					hand.getStepShowdown().addPokerActionShowdown(action);
					
				}
				
			}			
		}
		
	}


	/**
	 * Stores flop, turn and river ranks for each player. Hold'em expects two hole cards, and every
	 * other game type takes the four-card Omaha path. A rank that is 0, or was not computed,
	 * becomes -1 for a folded player and 1 otherwise, so a stored rank is never 0.
	 */
	public void setFinalsHands(PokerHand hand) {
		
		if(hand.getGameVariant().getGameType()==GameType.HOLDEM){
			
			for(PokerPlayer playerOfHand:hand.getPlayers()){
				
				if(playerOfHand!=null){
				
					boolean cardsKnown=playerOfHand.getCardNum(1)>0;
					
					int finishHandflop=0;
					
					// Computed only when the first hole card is known, the player reached the
					// flop, exactly two hole cards are held, and at least three board cards exist.
					// Only the first three board cards are used.
					if(cardsKnown&&playerOfHand.isAtFlop()&&playerOfHand.getCards().size()==2
							&& hand.getCards().size()>=3){
		
						List<PokerCard> handValueCards=new ArrayList<>();
						handValueCards.addAll(hand.getCards().subList(0, 3));
						
						HandValueSummary handValue;
						
						handValue = new HandValueSummary(handValueCards);
						
						finishHandflop=handValue.getHandRankSummary(playerOfHand.getCards(),false);
		
					}
					
					// Example: a player who folded before the flop ends with -1 on all three
					// streets, while a non-folded player with unknown cards gets 1 on all three.
					if(finishHandflop==0){
						
						if(playerOfHand.isFolded()){
							finishHandflop=-1;
						}else{
							finishHandflop=1;
						}
								
					}
					
					int finishHandTurn=0;
										
					if(cardsKnown&&playerOfHand.isAtTurn()&&playerOfHand.getCards().size()==2&&hand.getCards().size()>=4){
						
						
						List<PokerCard> handValueCards=new ArrayList<>();
						handValueCards.addAll(hand.getCards().subList(0, 4));
						
						HandValueSummary handValue;
						
						handValue = new HandValueSummary(handValueCards);
						
						finishHandTurn=handValue.getHandRankSummary(playerOfHand.getCards(),false);
						
					}	
					
					if(finishHandTurn==0){
						
						if(playerOfHand.isFolded()){
							finishHandTurn=-1;
						}else{
							finishHandTurn=1;
						}
								
					}
					
					
					int finishHandRiver=0;
					
					// The river needs exactly five board cards. It alone passes true to the
					// ranking call.
					if(cardsKnown&&playerOfHand.isAtRiver()&&playerOfHand.getCards().size()==2&&hand.getCards().size()==5){
										
							List<PokerCard> handValueCards=new ArrayList<PokerCard>();
							handValueCards.addAll(hand.getCards());
							
							HandValueSummary handValue;
							
							handValue = new HandValueSummary(handValueCards);

							finishHandRiver=handValue.getHandRankSummary(playerOfHand.getCards(),true);
					}
					
					if(finishHandRiver==0){
						
						if(playerOfHand.isFolded()){
							finishHandRiver=-1;
						}else{
							finishHandRiver=1;
						}
								
					}
									
					playerOfHand.setHandRankFlop(finishHandflop);
					playerOfHand.setHandRankTurn(finishHandTurn);
					playerOfHand.setHandRankRiver(finishHandRiver);
					
				
				}
				
			}
						
			
		}else{
			
			// Any game type that is not Hold'em takes this branch. A variant whose hand does not
			// have exactly four cards therefore gets only the -1 or 1 defaults.
			for(PokerPlayer playerOfHand:hand.getPlayers()){
				
				if(playerOfHand!=null){
				
					boolean cardsKnown=playerOfHand.getCardNum(1)>0;
					
					int finishHandflop=0;
					
					if(cardsKnown&&playerOfHand.isAtFlop()&&playerOfHand.getCards().size()==4&&hand.getCards().size()>=3){
						
						List<PokerCard> boards=new ArrayList<PokerCard>();
						boards.addAll(hand.getCards().subList(0, 3));
						
						finishHandflop=PourcentageOmaha.getPLOHandRanks(playerOfHand.getCards(), boards,false);
											
					}
					
					if(finishHandflop==0){
						
						if(playerOfHand.isFolded()){
							finishHandflop=-1;
						}else{
							finishHandflop=1;
						}
								
					}
					
					int finishHandTurn=0;
										
					if(cardsKnown&&playerOfHand.isAtTurn()&&playerOfHand.getCards().size()==4&&hand.getCards().size()>=4){		
						
						List<PokerCard> boards=new ArrayList<PokerCard>();
						boards.addAll(hand.getCards().subList(0, 4));
						
						finishHandTurn=PourcentageOmaha.getPLOHandRanks(playerOfHand.getCards(), boards,false);
						
					}
					
					if(finishHandTurn==0){
						
						if(playerOfHand.isFolded()){
							finishHandTurn=-1;
						}else{
							finishHandTurn=1;
						}
								
					}
					
					
					int finishHandRiver=0;
					
					if(cardsKnown&&playerOfHand.isAtRiver()&&playerOfHand.getCards().size()==4&&hand.getCards().size()==5){
					
								
							List<PokerCard> boards=new ArrayList<PokerCard>();
							boards.addAll(hand.getCards());
							
							finishHandRiver=PourcentageOmaha.getPLOHandRanks(playerOfHand.getCards(), boards,true);
					}
					
					if(finishHandRiver==0){
						
						if(playerOfHand.isFolded()){
							finishHandRiver=-1;
						}else{
							finishHandRiver=1;
						}
								
					}
					
					
					playerOfHand.setHandRankFlop(finishHandflop);
					playerOfHand.setHandRankTurn(finishHandTurn);
					playerOfHand.setHandRankRiver(finishHandRiver);
					
				}
				
			}
			
			
		}
		
		
	}


	/**
	 * Uses the same one-time flag as checkLimitMTT, so a notice already shown for a tournament
	 * also silences this one.
	 */
	public boolean checkLimitCG(PokerGame game,boolean showMessageIfKO){
		
		boolean limitOk=checkLimitCGAux(game);
		
		if(showMessageIfKO&&!limitOk&&!isLimitKOMessageEverShown()&&!SelnolinApplication.getParametersService().getPropertyBoolean("DontShowMessageKOLimitHUD")){			
			setLimitKOMessageEverShown(true);
			SelnolinApplication.getGuiService().hudIsdOutOfLimit();			
		}
		
		return limitOk;
		
	}
		
	
	/**
	 * Same structure as checkLimitMTTAux but based on the cash-game big blind. There is no
	 * full-licence test, and in the remaining modes there is no -1 or free-licence case.
	 */
	public boolean checkLimitCGAux(PokerGame game) {
	
		float bigBlind=game.getBbCashGame();
		Currency currency=game.getCurrency();
	
		if(SelnolinApplication.getApplicationService().getModeLicense()!=5
				&&SelnolinApplication.getApplicationService().getModeLicense()!=10){	
												
			if(SelnolinApplication.getApplicationService().getModeLicense()==1){
				
				return true;
				
			}
			
			if(currency==Currency.PLAYMONEY){
				
				return true;
				
			}else if(currency==Currency.UNKNOWN
					||currency==Currency.FREEROLL||currency==Currency.FPP){
				
				if(SelnolinApplication.getApplicationService().getModeLicense()>=3){
					
					return true;
					
				}
				
				return false;
				
			}else if(SelnolinApplication.getApplicationService().getModeLicense()==4){
				switch(currency){
	
				case EURO:case DOLLAR:
					if(bigBlind>1.01) {
						return false;
					}else{
						return true;
					}
				case STERLING:
					if(bigBlind>0.81) {
						return false;
					}else{
						return true;
					}
				case YEN:
					if(bigBlind>150.01) {
						return false;
					}else{
						return true;
					}
				case UBTC:
					if(bigBlind>15.01) {
						return false;
					}else{
						return true;
					}
				default:
					return false;
				}
	
			}else if(SelnolinApplication.getApplicationService().getModeLicense()==3){
	
				switch(currency){
	
				case EURO:case DOLLAR:
					if(bigBlind>0.21) {
						return false;
					}else{
						return true;
					}
				case STERLING:
					if(bigBlind>0.16) {
						return false;
					}else{
						return true;
					}
				case YEN:
					if(bigBlind>30.01) {
						return false;
					}else{
						return true;
					}
				case UBTC:
					if(bigBlind>3.01) {
						return false;
					}else{
						return true;
					}
				default:
					return false;
				}
	
			}else if(SelnolinApplication.getApplicationService().getModeLicense()==6){
	
				switch(currency){
	
				case EURO:case DOLLAR:
					if(bigBlind>0.06) {
						return false;
					}else{
						return true;
					}
				case STERLING:
					if(bigBlind>0.05) {
						return false;
					}else{
						return true;
					}
				case YEN:
					if(bigBlind>8.01) {
						return false;
					}else{
						return true;
					}
				case UBTC:
					if(bigBlind>0.76) {
						return false;
					}else{
						return true;
					}
				case CHP:
					if(bigBlind>25.01) {
						return false;
					}else{
						return true;
					}
				default:
					return false;
				}
	
			}else{
	
				// In any other mode, a big blind above 0.01 is rejected and everything else
				// passes.
				if(bigBlind>0.01){
					return false;
				}else{
					return true;
				}
	
			}
		
		}
		
		return true;
		
	}


	/**
	 * Starts from the current time, which is returned unchanged if every parse fails. Two room
	 * types are parsed outside the try, so their parse errors go to the caller instead of being
	 * logged here.
	 */
	public long loadDateInMillis(String line, RoomType roomType, boolean deltaToUse) {
		
		long dateInMillis=Calendar.getInstance().getTimeInMillis();
		int decalage=0;
	
		if(roomType==RoomType.WINAMAX) {
			
			DateTime date=new DateTime(line);
			return date.toMillis();
			
		}else if(roomType==RoomType.NETWORK_888) {
				
			// Expects space-separated day, month, year and time, and rebuilds them as
			// year/month/day followed by the time. Fewer than four tokens throws an
			// ArrayIndexOutOfBoundsException to the caller, and tokens after the fourth are
			// ignored.
			String[] dayMonthYearOther=line.trim().split(" ");
			
			String day=dayMonthYearOther[0];
			String month=dayMonthYearOther[1];
			String year=dayMonthYearOther[2];
			String hour=dayMonthYearOther[3];
	
			line=year+"/"+month+"/"+day+" "+hour;
			
			DateTime date=new DateTime(line);
			return date.toMillis();
	
		}else if(!line.contains(" CET")&&line.contains(" ET")) {
			
			decalage=4;
		}
	
		try{
			
			DateTime date=new DateTime(line);
			
			if(deltaToUse&&decalage!=0){			
				
				
				// The duration is built from 3600 times the offset, so 14400 for an offset of 4,
				// with 0 as the second argument. It is then added to the parsed date.
				Duration durToAdd=new Duration(3600*decalage, 0);
				
				date=date.add(durToAdd);
									
			}
			
			dateInMillis=date.toMillis();
	
		}catch(Exception e){
	
			String[] dayMonthOther=null;
	
			try{
				
				
				// The separator is chosen in this order: dots when the line contains "MEZ",
				// otherwise '-' when present, otherwise '/'. Example: "d-m-y hh:mm" becomes "y/m/d
				// hh:mm " with a trailing space, and the offset is applied again if needed.
				if(line.contains("MEZ")){
					
					 dayMonthOther=line.split("\\.");
					
				}else if(line.contains("-")){
	
					dayMonthOther=line.split("-");
	
				}else{
					dayMonthOther=line.split("/");
				}
	
				String day=dayMonthOther[0];
				String month=dayMonthOther[1];
				String other=dayMonthOther[2];
	
				String[] yearHour=other.split(" ");
	
				String year=yearHour[0];
				String hour="";
	
				for(int i=1;i<yearHour.length;i++){
					hour+=yearHour[i]+" ";
				}
	
				line=year+"/"+month+"/"+day+" "+hour;
	
				DateTime date=new DateTime(line);
	
				if(deltaToUse&&decalage!=0){			
	
					Duration durToAdd=new Duration(3600*decalage, 0);
	
					date=date.add(durToAdd);
					
				}
				dateInMillis=date.toMillis();
	
			}catch(Exception e2){
				
				// Both the reordered line and the first parse's exception are logged. dateInMillis
				// keeps the time taken at the start of the call.
				SelnolinUtils.error("ERROR IN PARSING DATE : " + line);
				SelnolinUtils.error(e.getMessage(),e);

			}	
		}
	
		return dateInMillis;
		
	}


	public List<Long> getGameSessions(int moduleID) {
		return getRepository().getGameSessions(moduleID);
	}


	public void updateGameSessionId(PokerGame game) {
		// The session id comes from the application-level game repository accessor, not from this
		// service's repository field. Only then is the game written back.
		game.setGameSessionId(SelnolinApplication.getGameRepository().getCurrentGameSessionId());
		getRepository().updateGameSessionId(game);
	}

	/**
	 * These result queries use the field directly instead of getRepository. They reach the same
	 * object, which is also null before init.
	 */
	public List<GameResult> getResultsTournament(int repartitionType, FilterNode node, int playerId, boolean live) {
		return repository.getResultsTournament(repartitionType,node,playerId,live);		
	}
	
	public List<GameResult> getResultsCashGamePeriod(FilterNode node, int repartitionType, int playerId){
		return repository.getResultsCashGamePeriod(node,repartitionType,playerId);
	}
	
	public List<GameResult> getResultsTournamentPeriod(FilterNode node, int repartitionType,int playerId){
		return repository.getResultsTournamentPeriod(node,repartitionType,playerId);
	}

	public List<GameResult> getResultsCashGamePlayer(FilterNode node, int playerId){
		return repository.getResultsCashGamePlayer(node,playerId);
	}

	public List<GameResult> getResultsCashGameAlias(FilterNode node, int playerId) {
		return repository.getResultsCashGameAlias(node,playerId);
	}

	public List<GameResult> getResultsTournamentPlayer(FilterNode node, int playerId) {
		return repository.getResultsTournamentPlayer(node,playerId);
	}

	public List<GameResult> getResultsTournamentAlias(FilterNode node, int playerId) {
		return repository.getResultsTournamentAlias(node,playerId);
	}

	public List<GameResult> getResultsTournamentPrizepool(FilterNode node, int playerId) {
		return repository.getResultsTournamentPrizepool(node, playerId);
	}

	public List<GameResult> getResultsTournamentSpinX(FilterNode node, int playerId) {
		return repository.getResultsTournamentSpinX(node, playerId);
	}

	public List<GameResult> getResultsCashgame(int repartitionType, FilterNode node, int playerId,boolean live) {
		return repository.getResultsCashgame(repartitionType,node,playerId,live);		
	}

	/**
	 * onlyResult is passed through unchanged, and the repository decides what it filters.
	 */
	public int getNbGames(FilterNode node, int playerId, boolean onlyResult) {
		return repository.getNbGames(node, playerId, onlyResult);
	}
	
	
}
