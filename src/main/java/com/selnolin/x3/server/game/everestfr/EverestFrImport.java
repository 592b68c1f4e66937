/*
 * Imports an XML poker session file into a PokerGame, one file per call. parseXML first reads the
 * whole file as a document to take the SESSION header: variant, session type, currency, table ids,
 * hero and cash-game blinds. It then checks licence limits and reads the same file line by line,
 * cutting out each HAND element as a small standalone document for getHand. getHand rebuilds
 * seats, blinds, actions, streets, winnings and shown cards into a PokerHand through the
 * RoomImport helpers. A cash session is split into separate games when consecutive hands are more
 * than ten minutes apart. loadHUDGame keeps its reader in fields between calls so it can pick up
 * appended hands, and destroy closes that reader.
 */
package com.selnolin.x3.server.game.everestfr;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.poker.PokerCard;
import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.common.poker.PokerStep;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.server.game.common.RoomImport;
import com.selnolin.x3.server.game.everestfr.common.EverestFrVariables;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.XMLHelper;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.pojava.datetime.DateTime;
import org.w3c.dom.Document;

/**
 * Session type 1 is a tournament and 2 is a ring (cash) game, as set in parseXML; getHand and
 * loadPlaceAndWin branch on this value, so it must be set before any hand is parsed.
 */
public class EverestFrImport extends RoomImport implements EverestFrVariables {

	/**
	 * Tags the game with the Everest room type before any file is read, so players and names built
	 * later use that room.
	 */
	public EverestFrImport(PokerGame game) {
		super(game);
		this.game.setRoomType(RoomVariables.RoomType.EVEREST_BETCLIC_FR);
	}

	/**
	 * Thin wrapper that forwards to the parent's parse-error logger; the integer is the error code
	 * passed through unchanged.
	 */
	private void loggerError(String message, int errorType) {
		super.loggerErrorParsingHand(message, errorType);
	}
	
	/**
	 * Only the first file of the list is parsed, though the whole list is stored on the game; the
	 * table-id suffix for cash games comes from that file's name.
	 */
	public void loadGame(List<File> allFiles, boolean keepBuffersForHud) throws Exception {
		// #Profile 
		SelnolinUtils.info(Thread.currentThread().getStackTrace()[1].getMethodName());
		
		File file = allFiles.get(0);
		this.game.setFiles(allFiles);

		// Recup xxxxxx sur le nom du fichier
		String nameFileEvp = file.getName();
		// The name is cut at the first "_", then "(", then ".", then space, in that order, so
		// "12345_abc (2).xml" becomes "12345"; a name with none of these marks is kept whole,
		// extension included.
		if (nameFileEvp.contains("_")) {
			nameFileEvp = nameFileEvp.substring(0, nameFileEvp.indexOf("_"));
		}
		if (nameFileEvp.contains("(")) {
			nameFileEvp = nameFileEvp.substring(0, nameFileEvp.indexOf("("));
		}
		if (nameFileEvp.contains(".")) {
			nameFileEvp = nameFileEvp.substring(0, nameFileEvp.indexOf("."));
		}
		if (nameFileEvp.contains(" ")) {
			nameFileEvp = nameFileEvp.substring(0, nameFileEvp.indexOf(" "));
		}

		// Chargement du contenu xml des hands
		parseXML(file.getAbsolutePath(), nameFileEvp, keepBuffersForHud);
	}

	/**
	 * Parses one HAND wrapped in an "<xml>" root and returns the built PokerHand, or null when no
	 * dealt player, no visible hole cards, no hero seat, or a rejection by endOfHand occurs. Seats
	 * first, then button, antes and blinds, then hero cards, then every child node in document
	 * order for actions and streets. Amounts in the XML are hundredths and are divided by 100
	 * throughout.
	 */
	public PokerHand getHand(String log, boolean keepBuffersForHud) throws Exception{

		// #Profile 
		SelnolinUtils.info(Thread.currentThread().getStackTrace()[1].getMethodName());
		
		// Players whose SHOW was already recorded in this hand, so a second SHOW for the same
		// player adds neither cards nor an action.
		List<String> pseudosShow = new ArrayList<String>();
		
		org.w3c.dom.Document docHand = XMLHelper.getDocumentFromString(log);
		// Parcours des hands
		org.w3c.dom.Node handNode = org.apache.xpath.XPathAPI.selectSingleNode(docHand, "//HAND");

		// Vérification de la validé de la hand
		@SuppressWarnings("unused")
		Float bigBlind = 0f;

		if (this.game.getHands().size() > 1) {
			bigBlind = this.game.getLastHand().getBigBlindOfHand();
		}

		PokerHand hand = new PokerHand(this.game);

		// Nombre de places à la table non identifiable
		int nbSeats = 10;
		// The table size cannot be read from the XML, so every hand is given ten seats.
		hand.setNbSeats(nbSeats);
		
		// The preflop step is added before any action so that the first COMMUNITY node can find it
		// as the last step and advance to the flop.
		PokerStep newStep = new PokerStep(PokerVariables.Step.PREFLOP, hand);
		hand.addStep(newStep);
		// Recup des attributs de la hand
		org.w3c.dom.NamedNodeMap attributshand = handNode.getAttributes();
		// Numero de hand
		String idHand = attributshand.getNamedItem("id").getNodeValue();
		// The hand id must be a plain integer; any other text throws out of getHand.
		hand.setHandNum(Long.parseLong(idHand));
		// Date
		String timeSTR = attributshand.getNamedItem("time").getNodeValue();
		// The time attribute is in seconds since the epoch and is turned into milliseconds.
		Timestamp startDate = new Timestamp(new DateTime(Long.parseLong(timeSTR) * 1000).toMillis());
		hand.setStartDate(startDate);
		// Blindes
		String blindsSTR = attributshand.getNamedItem("blinds").getNodeValue();
		SelnolinUtils.info("BlindStr ~~>" + blindsSTR);
		// Spaces and currency marks are stripped so only the "sb/bb" numbers remain.
		blindsSTR = blindsSTR.replace(" ", "").replace("$", "").replace("€", "").replace("\u00e2\u201a\u00ac", "");

		// In cash games a comma is a decimal mark ("0,25/0,50" gives 0.25 and 0.50), while in
		// tournaments it is a thousands separator ("1,000/2,000" gives 1000 and 2000).
		if (hand.getGame().getSessionType() == 2) {
			blindsSTR = blindsSTR.replace(",", ".");
		} else {
			blindsSTR = blindsSTR.replace(",", "");
		}
		
		// The blinds text must contain "/"; without it the second element is missing and the index
		// throws.
		String[] blinds = blindsSTR.split("/");
		float sB = formatAmount(blinds[0]);
		float bB = formatAmount(blinds[1]);
		hand.setSmallBlind(sB);
		hand.setBigBlind(bB);
		if (bB != bigBlind) {
			bigBlind = bB;
		}

		// Parcours du SEAT en position
		org.w3c.dom.NodeList seatHandNodes = org.apache.xpath.XPathAPI.selectNodeList(handNode, "SEAT");
		// Keyed by one-based seat position: the first map holds what each seat has put in on the
		// current street, the second the seat's player name for looking up later actions.
		HashMap<Integer, Float> tablePositionMise = new HashMap<Integer, Float>();
		HashMap<Integer, String> tablePositionPseudo = new HashMap<Integer, String>();

		for (int s = 0; s < seatHandNodes.getLength(); s++) {
			// Parcours des ligne de mise
			org.w3c.dom.Node seatHandNode = seatHandNodes.item(s);
			// Recup des attributs des action du joueur du coup
			org.w3c.dom.NamedNodeMap attributsSeat = seatHandNode.getAttributes();
			String pseudo = attributsSeat.getNamedItem("name").getNodeValue();
			float chips = Float.parseFloat(attributsSeat.getNamedItem("balance").getNodeValue());
			chips = chips / 100;
			// XML positions are zero-based, so 1 is added here, and every later lookup adds 1 the
			// same way; the HOLE query below subtracts it back.
			int position = Integer.parseInt(attributsSeat.getNamedItem("position").getNodeValue()) + 1;
			// On recup ses cartes
			org.w3c.dom.NodeList cardsDealtList = org.apache.xpath.XPathAPI.selectNodeList(handNode,
					"HOLE[@position=\"" + (position - 1) + "\"]");
			// Seuls les joueurs ayant reçu des cartes sont pris en compte
			if (cardsDealtList.getLength() > 0) {
				// Only seats with a HOLE element are entered in both maps and in the hand, so a
				// seated player dealt no cards is ignored entirely.
				tablePositionMise.put(position, 0f);
				tablePositionPseudo.put(position, pseudo);
				// Cash-game and tournament stacks go through different parent helpers; the
				// tournament one receives false as its last argument.
				if (this.game.getSessionType() == 2) {
					super.setInitialChipsCG(position, pseudo, chips, hand);
				} else {
					super.setInitialChipsMTT(position, pseudo, chips, hand, false);
				}
			}
		}

		// A hand with no dealt players is dropped before any further node is read.
		if (hand.getPlayers().size() == 0) {
			return null;
		}

		// Une fois toute les infos récup on initialise les joeurs de la hand et le bouton
		// On recup le bouton

		// Parcours du DEALER
		org.w3c.dom.Node dealerNode = org.apache.xpath.XPathAPI.selectSingleNode(handNode, "DEALER");
		org.w3c.dom.NamedNodeMap attributsDealer = dealerNode.getAttributes();
		// The button seat uses the same zero-to-one-based shift as the seats.
		int position =  Integer.parseInt(attributsDealer.getNamedItem("position").getNodeValue()) + 1;;

		hand.setButtonSeat(position);


		// On recup les Ante
		org.w3c.dom.NodeList anteNodes = org.apache.xpath.XPathAPI.selectNodeList(handNode, "ANTE");
		// Each ANTE is charged to the player at its position; antes do not touch the per-seat
		// street amounts, so they never count toward a call.
		for (int b = 0; b < anteNodes.getLength(); b++) {
			// Parcours des ligne de mise
			org.w3c.dom.Node anteNode = anteNodes.item(b);
			// Recup des attributs des action du joueur du coup
			org.w3c.dom.NamedNodeMap attributsBlind = anteNode.getAttributes();
			position =  Integer.parseInt(attributsBlind.getNamedItem("position").getNodeValue()) + 1;;
			float amount = Float.parseFloat(attributsBlind.getNamedItem("amount").getNodeValue());
			amount = amount / 100;
			String pseudoAnte = tablePositionPseudo.get(position);
			PokerPlayer playerAnte = hand.getPlayer(pseudoAnte);
			super.addPokerAction(playerAnte, hand, StatisticVariables.HandEventType.POSTS_ANTE, amount);
		}
		
		// The amount a player must reach to call on the current street; it starts at zero and is
		// set from the big blind below, then by bets and raises.
		float WaitingBet = 0f;
		// On recup les blind
		org.w3c.dom.NodeList blindNodes = org.apache.xpath.XPathAPI.selectNodeList(handNode, "BLIND");
		for (int b = 0; b < blindNodes.getLength(); b++) {
			// Parcours des ligne de mise
			org.w3c.dom.Node blindNode = blindNodes.item(b);
			// Recup des attributs des action du joueur du coup
			org.w3c.dom.NamedNodeMap attributsBlind = blindNode.getAttributes();
			position =  Integer.parseInt(attributsBlind.getNamedItem("position").getNodeValue()) + 1;;
			float amount = Float.parseFloat(attributsBlind.getNamedItem("amount").getNodeValue());
			amount = amount / 100;
			int penalty = Integer.parseInt(attributsBlind.getNamedItem("penalty").getNodeValue());
			// The blind counts as money already in on preflop, so a later call from this seat only
			// needs the difference.
			tablePositionMise.put(position, amount);
			String pseudoBlind = tablePositionPseudo.get(position);
			PokerPlayer playerBlind = hand.getPlayer(pseudoBlind);

			// A non-zero penalty is recorded as a dead big blind before the live blind itself.
			if(penalty!=0) {
				super.addPokerAction(playerBlind, hand, StatisticVariables.HandEventType.POSTS_DEAD_BB, penalty / 100f);

			}
			// si SB + BB ou que la BB en dernier
			if(b+1==blindNodes.getLength() && blindNodes.getLength()<3) {
				//BB
				WaitingBet=amount;
				// With one or two BLIND nodes the last is the big blind and sets the amount to
				// call (two blinds: first SB, second BB of 0.50 makes the call level 0.50). With
				// three or more, the first is the small blind, all others are big blinds, and the
				// call level stays zero, so the first preflop bet counts as a raise.
				super.addPokerAction(playerBlind, hand, StatisticVariables.HandEventType.POSTS_BB, amount);
			} else {
				// si ce n'est pas la premiere on considere que c'est une BB
				if(b>0) {
					//BB
					super.addPokerAction(playerBlind, hand, StatisticVariables.HandEventType.POSTS_BB, amount);
				} else {
					//SB
					super.addPokerAction(playerBlind, hand, StatisticVariables.HandEventType.POSTS_SB, amount);
				}
			}
		}
		
		// On recup maintenant le joeur (hero)
		org.w3c.dom.Node space = null;
		// Every HOLE text other than "--" is appended, space separated, and the whole string is
		// given to the hero below, so only the hero's cards are expected to be visible here.
		String holeCards = "";
		// Parcours du SEAT en position
		org.w3c.dom.NodeList holeNodes = org.apache.xpath.XPathAPI.selectNodeList(handNode, "HOLE");
		for (int ho = 0; ho < holeNodes.getLength(); ho++) {
			// Parcours des ligne de mise
			org.w3c.dom.Node holeNode = holeNodes.item(ho);
			// Recup des attributs des action du joueur du coup
			org.w3c.dom.NamedNodeMap attributsSeat = holeNode.getAttributes();
			space = org.apache.xpath.XPathAPI.selectSingleNode(holeNode, "text()");
			String strCard = space.getNodeValue();
			 
			// "--" marks hidden cards and is skipped.
			if(!strCard.equals("--")) {
			position =  Integer.parseInt(attributsSeat.getNamedItem("position").getNodeValue())+1;
			  holeCards=holeCards+strCard +" ";;
			}
		}
		// When no HOLE shows real cards, the hand has no hero cards and is dropped.
		if (holeCards == "") {
			return null;
		}
		List<PokerCard> cards = this.getCards(holeCards);
		// The hero is found by the pseudo taken from the session's screenName; if that name has no
		// dealt seat, the hand is logged with code 21 and dropped.
		PokerPlayer hero = hand.getPlayer(this.game.getPseudoHero());
		if (hero == null) {
			loggerError("HERO IS NOT SET IN HAND" + this.game.getPseudoHero(), 21);
			return null;
		}
		hero.setCards(cards);
		hand.setHero(hero);

		// On recup le contenu de la hand
		org.w3c.dom.NodeList nodes = handNode.getChildNodes();
		// Parcours du XML et enregistrement dans des objet
		for (int n = 0; n < nodes.getLength(); n++) {
			// Children are walked in document order, which fixes the order of actions and streets
			// in the hand.
			org.w3c.dom.Node node = nodes.item(n);
			// si ligne action
			if (node.getNodeName() == "BET") {
				// Each BET amount is what the player adds now; the player's running street total
				// decides whether it is a check, call, bet or raise.
				StatisticVariables.HandEventType type = StatisticVariables.HandEventType.CHECK;
				// Parcours des ligne de mise
				org.w3c.dom.NamedNodeMap attributsBet = node.getAttributes();
				float amount = Float.parseFloat(attributsBet.getNamedItem("amount").getNodeValue());
				amount = amount / 100;
				position =  Integer.parseInt(attributsBet.getNamedItem("position").getNodeValue())+1;
				String pseudoBet = tablePositionPseudo.get(position);
				// MISE OK
				PokerPlayer playerBet = hand.getPlayer(pseudoBet);
				// si on a miser 0 = check
				if (amount == 0) {
					// A zero bet is a check and resets the seat's street total to zero.
					tablePositionMise.put(position, 0f);
					type = StatisticVariables.HandEventType.CHECK;
				} else if (amount + tablePositionMise.get(position) <= WaitingBet) {
					// si la mise et inférieur ou égale à la mise en attente = call
					type = StatisticVariables.HandEventType.CALL;
					// A call is recorded with the added amount only, e.g. a small blind of 0.25
					// adding 0.25 against a call level of 0.50 reaches 0.50 and is a call of 0.25.
					tablePositionMise.put(position, amount + tablePositionMise.get(position));
				} else if (WaitingBet == 0) {
					// Si la mise en attente et a 0
					if (hand.getLastStep().getStep() == PokerVariables.Step.PREFLOP) {
						// Si on est au preflop c'est une relance
						WaitingBet = amount;
						// With nothing to call on preflop the first bet is still a raise, as
						// happens when three or more blinds leave the call level at zero.
						tablePositionMise.put(position, amount);
						type = StatisticVariables.HandEventType.RAISE;
					} else {
						// Sinon c'est une mise
						WaitingBet = amount;
						tablePositionMise.put(position, amount);
						type = StatisticVariables.HandEventType.BET;
					}
				} else {
					// A raise is recorded as the player's new street total, e.g. 0.50 already in
					// plus 1.00 added gives a raise to 1.50, which becomes the new call level;
					// get2Float is applied to this total.
					amount = amount + tablePositionMise.get(position);
					amount = SelnolinUtils.get2Float(amount);
					tablePositionMise.put(position, amount);
					WaitingBet = amount;
					type = StatisticVariables.HandEventType.RAISE;
				}
				// Every BET node produces one action, using the classification chosen above.
				super.addPokerAction(playerBet, hand, type, amount);
			}

			// FOLD
			if (node.getNodeName() == "FOLD") {
				// Parcours des ligne de mise
				org.w3c.dom.NamedNodeMap attributsFold = node.getAttributes();
				position =  Integer.parseInt(attributsFold.getNamedItem("position").getNodeValue())+1;
				String pseudoFold = tablePositionPseudo.get(position);
				PokerPlayer playerFold = hand.getPlayer(pseudoFold);

				// A fold clears the seat's street total so it no longer counts toward later calls.
				super.addPokerAction(playerFold, hand, StatisticVariables.HandEventType.FOLD, 0f);
				tablePositionMise.put(position, 0f);
			}

			// Flop/Turn/River
			if (node.getNodeName() == "COMMUNITY") {
				// Each new street starts with nothing to call.
				WaitingBet = 0f;
				space = org.apache.xpath.XPathAPI.selectSingleNode(node, "text()");
				String cartes = space.getNodeValue();
				cartes = cartes.replace(",", "");
				
				// The next street is the step whose id follows the last one, so the Step ids must
				// be consecutive in flop, turn, river order.
				PokerVariables.Step stepType = hand.getLastStep().getStep();
				// Step suivant pour connaitre flop/turn/river
				stepType = PokerVariables.Step.get(stepType.getId() + 1);

				cards = this.getCards(cartes);
				// Five cards at once mean the whole board came in one node: from preflop, flop and
				// turn steps are added empty, the loop stops at river, and the river step is added
				// after the cards.
				if (cards.size() == 5) {
					while (stepType != PokerVariables.Step.RIVER) {
						PokerStep step = new PokerStep(stepType, hand);
						hand.addStep(step);
						stepType = PokerVariables.Step.get(stepType.getId() + 1);
					}
				}
				hand.getCards().addAll(cards);
				PokerStep step = new PokerStep(stepType, hand);
				hand.addStep(step);
				// Every seat's street total is set back to zero for the new street.
				Iterator<Integer> keys = tablePositionMise.keySet().iterator();
				while (keys.hasNext()) {
					tablePositionMise.put(keys.next(), 0f);
				}
			}

			// UNCALLED
			if (node.getNodeName() == "PUSH") {
				// Parcours des ligne de mise
				org.w3c.dom.NamedNodeMap attributsPush = node.getAttributes();
				// PUSH is recorded as an uncalled bet returned to the player at that position.
				position =  Integer.parseInt(attributsPush.getNamedItem("position").getNodeValue())+1;
				float amount = Float.parseFloat(attributsPush.getNamedItem("amount").getNodeValue());
				amount = amount / 100;
				String pseudoReturn = tablePositionPseudo.get(position);
				PokerPlayer playerReturn = hand.getPlayer(pseudoReturn);
				super.addPokerAction(playerReturn, hand, StatisticVariables.HandEventType.UNCALLED_BET, amount);
			}

			// Si un joeur a gagner du pot
			if (node.getNodeName() == "WIN") {
				// Parcours des ligne de mise
				org.w3c.dom.NamedNodeMap attributsWin = node.getAttributes();
				position =  Integer.parseInt(attributsWin.getNamedItem("position").getNodeValue())+1;
				float amount = Float.parseFloat(attributsWin.getNamedItem("amount").getNodeValue());
				amount = amount / 100;
				float potAmount = Float.parseFloat(attributsWin.getNamedItem("potAmount").getNodeValue());
				potAmount = potAmount / 100;
				String pseudoWin = tablePositionPseudo.get(position);
				PokerPlayer playerWin = hand.getPlayer(pseudoWin);
				// The won amount is credited to the winner's seat as a collect.
				hand.addSeatCollect(playerWin.getSeat(), amount);
			}

			// Rake
			if (node.getNodeName() == "SWEEP") {
				// Parcours des ligne de mise
				org.w3c.dom.NamedNodeMap attributsSweep = node.getAttributes();
				float rake = Float.parseFloat(attributsSweep.getNamedItem("rake").getNodeValue());
				rake = rake / 100;
				float tax = Float.parseFloat(attributsSweep.getNamedItem("tax").getNodeValue());
				tax = tax / 100;
				// Rake and tax are added together and passed through get2Float; the result is
				// stored only for cash games, so tournament hands keep their default rake.
				rake = rake + tax;
				rake = SelnolinUtils.get2Float(rake);
				if (this.game.getSessionType() == 2) {
					hand.setRake(rake);
				}
			}
			// Cartes montrées
			if (node.getNodeName() == "SHOW") {
				// Parcours des ligne de mise
				org.w3c.dom.NamedNodeMap attributsShow = node.getAttributes();
				position =  Integer.parseInt(attributsShow.getNamedItem("position").getNodeValue())+1;
				space = org.apache.xpath.XPathAPI.selectSingleNode(node, "text()");
				String cartes = space.getNodeValue();
				String pseudoShow = tablePositionPseudo.get(position);
				// Only the first SHOW per player is kept; commas are removed from the card text
				// before it is split.
				if(!pseudosShow .contains(pseudoShow)) {
					PokerPlayer playerShow = hand.getPlayer(pseudoShow);
					playerShow.setCards(this.getCards(cartes.replace(",", "")));
					super.addPokerAction(playerShow, hand, StatisticVariables.HandEventType.SHOW, 0f);
					pseudosShow .add(pseudoShow);
				}
			}
			// Muck
			if (node.getNodeName() == "XSHOW") {
				// Parcours des ligne de mise
				org.w3c.dom.NamedNodeMap attributsShow = node.getAttributes();
				position =  Integer.parseInt(attributsShow.getNamedItem("position").getNodeValue())+1;
				String pseudoMuck = tablePositionPseudo.get(position);
				PokerPlayer playerMuck = hand.getPlayer(pseudoMuck);
				// A muck is recorded with no amount and no cards.
				super.addPokerAction(playerMuck, hand, StatisticVariables.HandEventType.MUCK, 0f);
			}
		}


		// The parent's end-of-hand check has the final say; a false result drops the hand.
		if (!super.endOfHand(hand, keepBuffersForHud)) {
			return null;
		}

		return hand;
	}
	
	/**
	 * Method getTempIdFileEverest.
	 * @param _path String
	 * @return String
	 */
	public static String getTempIdFileEverest(String _path) {
		// Returns the session's table name, cut before the first "-" for tournaments ("987654-12"
		// gives "987654"); any failure, including a tournament name without "-", returns an empty
		// string.
		SelnolinUtils.info(Thread.currentThread().getStackTrace()[1].getMethodName());
		
		Document config = null;
		try {
			config = XMLHelper.getDocumentFromFileAndAddXml(_path);
			org.w3c.dom.Node sessionNode = org.apache.xpath.XPathAPI.selectSingleNode(config.getDocumentElement(), "SESSION");
			org.w3c.dom.NamedNodeMap attributsSession = sessionNode.getAttributes();
			org.w3c.dom.Node tableNameNode = attributsSession.getNamedItem("tableName");
			org.w3c.dom.Node typeNode = attributsSession.getNamedItem("type");
			String game = tableNameNode.getNodeValue();
			if (typeNode.getNodeValue().equals("tournament")) {
				game = game.substring(0, game.indexOf("-"));
			} 
			return game;
		} catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * Method loadEndOfEverestTournament.
	 * @param _path String	
	 */
	public void loadEndOfEverestTournament(String _path) {
		// Reads only the tournament results of a file, with a fresh holder for player count and
		// prize pool; errors are logged and not rethrown.
		EverestFrConfig configEVP = new EverestFrConfig();
		Document config = null;
		try {
			config = XMLHelper.getDocumentFromFileAndAddXml(_path);
			loadPlaceAndWin(config, configEVP);
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(),e);
		}
	}

	/**
	 * Configures the game from the SESSION header and then adds every parsed hand. Header errors
	 * are logged with code 22 but do not stop the licence check and hand loop; a failed licence
	 * check or a cash session without hands stops the import.
	 */
	private void parseXML(String _path, String nameFile, boolean keepBuffersForHud) throws Exception {
		SelnolinUtils.info(Thread.currentThread().getStackTrace()[1].getMethodName());
		
		// The file is opened a second time as a UTF-8 line stream, separately from the document
		// read below, to extract HAND blocks one by one.
		Reader reader = new InputStreamReader(new FileInputStream(_path), "UTF-8");
		BufferedReader buffer = new BufferedReader(reader);
		
		try {
			// nombre de session CG si plusieur handhq et source id
			int numberOfCashGame = 0;
			// Base table id text, kept so a new cash session can append its counter to it.
			String tableIDSTR ="";
			// Collects player count and prize pool from the results, used after the hands for
			// head-up tournaments.
			EverestFrConfig configEVP = new EverestFrConfig();
			org.w3c.dom.Document config = null;
			try {
				// This document is kept for loadPlaceAndWin after all hands are read.
				config = XMLHelper.getDocumentFromFileAndAddXml(_path);

				org.w3c.dom.Node sessionNode = org.apache.xpath.XPathAPI.selectSingleNode(config.getDocumentElement(),
				"SESSION");
				org.w3c.dom.NamedNodeMap attributsSession = sessionNode.getAttributes();
				// TODO hold'em et omaha pour l'instant
				String gameName = attributsSession.getNamedItem("game").getNodeValue();
				String limitGame = attributsSession.getNamedItem("gametype").getNodeValue();
				String typeSession = attributsSession.getNamedItem("type").getNodeValue();

				// récup de la date
				long startDate = (Long.parseLong(attributsSession.getNamedItem("time").getNodeValue()) * 1000);
				// Year and month come from the session start time in the default time zone;
				// Calendar months are zero-based.
				Calendar dateSummary = Calendar.getInstance();
				dateSummary.setTimeInMillis(startDate);
				this.game.setYear(dateSummary.get(Calendar.YEAR));
				this.game.setMonth(dateSummary.get(Calendar.MONTH));

				// On regarde la limite pot limit, no limit ou fixe limit
				if (limitGame.equals("limit") || limitGame.equals("fixed-limit")) {
					// TODO trouver le fixe limit
					// fixe LIMITE
					if (gameName.equals("omaha-hi")) {
						// Only the listed game and limit pairs set a variant; an unlisted pair
						// leaves whatever variant the game already had, and an unknown limit text
						// falls back to no-limit hold'em.
						this.game.setGameVariant(PokerVariables.GameVariant.LIMIT_OMAHA);
					}
					if (gameName.equals("hold-em")) {
						this.game.setGameVariant(PokerVariables.GameVariant.LIMIT_HOLD_EM);
					}

				} else if (limitGame.equals("no-limit")) {
					if (gameName.equals("hold-em")) {
						this.game.setGameVariant(PokerVariables.GameVariant.NO_LIMIT_HOLD_EM);
					}
				} else if (limitGame.equals("pot-limit")) {
					// pot LIMITE
					if (gameName.equals("omaha-hi")) {
						this.game.setGameVariant(PokerVariables.GameVariant.POT_LIMIT_OMAHA);
					}
					if (gameName.equals("hold-em")) {
						this.game.setGameVariant(PokerVariables.GameVariant.POT_LIMIT_HOLD_EM);
					}
				} else {
					// Valeur par défaut
					this.game.setGameVariant(PokerVariables.GameVariant.NO_LIMIT_HOLD_EM);
				}
				

				// Tournoi ou cash game
				if (typeSession.equals("tournament")) {
					// Any type other than "tournament" or "ring" leaves the session type
					// unchanged.
					this.game.setSessionType(1);
				}
				if (typeSession.equals("ring")) {
					this.game.setSessionType(2);
				}
				
				// Sur everest l'euro peut aussi apparaitre sous forme de ?
				String currency = attributsSession.getNamedItem("money").getNodeValue();
				// The listed marks map to euro, "$" to dollar, and anything else to play money.
				if(currency.equals("€")||currency.equals("\u00e2\u201a\u00ac")||currency.equals("?")) {
					this.game.setCurrency(PokerVariables.Currency.EURO);
				} else if(currency.equals("$")) {
					this.game.setCurrency(PokerVariables.Currency.DOLLAR);
				} else {
					this.game.setCurrency(PokerVariables.Currency.PLAYMONEY);
				}
				
						
				// Set de l'id de table en donné de la session
					if (this.game.getSessionType() == 2) {
						// For cash games the file-name prefix is appended to the session id with
						// dots removed, e.g. id "12.34" and prefix "567" give "1234567".
						tableIDSTR = attributsSession.getNamedItem("id").getNodeValue().replace(".","") +nameFile;
					} else {
						tableIDSTR = attributsSession.getNamedItem("id").getNodeValue().replace(".","");
					}
					try {
						// The session counter is appended as text, so "1234567" with counter 0
						// gives 12345670; if that text is not a valid long, the id alone is parsed
						// and the counter is added numerically instead.
						this.game.setTid(Long.parseLong(tableIDSTR+ numberOfCashGame));
					} catch (Exception e) {
						this.game.setTid(Long.parseLong(attributsSession.getNamedItem("id").getNodeValue().replace(".",""))
								+ numberOfCashGame);
					}

				// Si c'est du CASH GAME
				if (this.game.getSessionType() == 2) {
					// Parcours des hands
					org.w3c.dom.Node hand = org.apache.xpath.XPathAPI.selectSingleNode(config.getDocumentElement(),
					"HAND");
					// A cash session without any HAND is logged with code 4 and stops the import.
					if (hand == null) {
						loggerError("Session has no hands", 4);
						return;
					}

					// Recup des attributs de la hand
					org.w3c.dom.NamedNodeMap attributshand = hand.getAttributes();
					// Blindes
					String blindsSTR = attributshand.getNamedItem("blinds").getNodeValue();
					// Cash-game blinds come from the first hand only and use a comma as decimal
					// mark; without "/" the game blinds are left unset.
					blindsSTR = blindsSTR.replace(" ", "").replace(",", ".").replace(" ", "").replace("$", "").replace("€","").replace("\u00e2\u201a\u00ac", "");
					if (blindsSTR.contains("/")) {
						String sbSTR = blindsSTR.split("/")[0];
						String bbSTR = blindsSTR.split("/")[1];
						this.game.setSbCashGame(Float.parseFloat(sbSTR));
						this.game.setBbCashGame(Float.parseFloat(bbSTR));
					}
					
					// Id de table
					this.game.setName(attributsSession.getNamedItem("tableName").getNodeValue());
					// For cash games the full table name serves as both display name and temporary
					// id.
					this.game.setTidTemp(attributsSession.getNamedItem("tableName").getNodeValue());

				} else {
					// Si c'est du Tournoi
					String table = attributsSession.getNamedItem("tableName").getNodeValue();
					// A tournament's temporary id is the table name before its first "-".
					table = table.substring(0, table.indexOf("-"));
					this.game.setTidTemp(table);
					
		

				}
				// Heros
				String pseudoHero = attributsSession.getNamedItem("screenName").getNodeValue();

				// A fresh hero player is built from the screenName attribute and stored on the
				// game with its pseudo, which getHand uses to find the hero seat.
				PokerPlayer ownerPlayer = new PokerPlayer(pseudoHero, RoomVariables.RoomType.EVEREST_BETCLIC_FR);

				this.game.setHero(ownerPlayer); 
				this.game.setPseudoHero(pseudoHero);

				// Si type de session inconnue
				if (this.game.getGameVariant() == PokerVariables.GameVariant.OTHER_VARIANT) {
					// A session whose variant is still OTHER_VARIANT is logged with code 1 and not
					// imported.
					loggerError("Session of unsupported games", 1);
					return;
				}
				if (this.game.getSessionType() == 1) {
					// Tournament buy-in and rake are unknown here and marked -1; the currency is
					// forced to euro, and loadPlaceAndWin may change it again.
					this.game.setBuyInWithRake(-1);
					this.game.setRake(-1);
					this.game.setCurrency(PokerVariables.Currency.EURO);
				}
			} catch (Exception e) {
				// A failed header read is logged but the method goes on, using whatever was set
				// before the failure.
				SelnolinUtils.error(e.getMessage(),e);
				loggerError("", 22);
			}

			Boolean isLicenceOk;
			if (this.game.getSessionType() == 2) {
				// The limit check differs by session type; on failure the tournament buy-in or the
				// cash big blind is logged with code 2 and no hand is read.
				isLicenceOk = super.checkLimitCG(this.game, keepBuffersForHud);
			} else {
				isLicenceOk = super.checkLimitMTT(this.game, keepBuffersForHud);
			}
			if (!isLicenceOk) {
				loggerError(
						(this.game.getSessionType() == 1 ? "BUYIN :" + this.game.getBuyInWithRake() : "bb : "
								+ this.game.getBbCashGame()), 2);
				return;
			}

			// On recup les noeud sur le fichier.

			// Parcours des hands
			try {
				// Lines are read one at a time; the text left after a closing tag is kept as the
				// current line so a following HAND on the same line is still found.
				String ligne = buffer.readLine();
				Timestamp dateLastHand = null;
				while (ligne != null) {
					
					// When hands are not kept for the HUD and the game service reports it is no
					// longer loading, the hands read so far are cleared and the import stops.
					if(!keepBuffersForHud && !SelnolinApplication.getGameService().isLoading()) {
						this.game.getHands().clear();
						return;
					}
					
					// ===== Parse de la hand et construction XML ======
					String handXml = "<xml>";
					// Lines before "<HAND " are skipped, then text is taken from that tag onward
					// and following lines are appended, without line breaks, until one contains
					// "</HAND>".
					while (ligne != null && !ligne.contains("<HAND ")) {
						ligne = buffer.readLine();
					}
					if (ligne == null) {
						break;
					}
					handXml += ligne.substring(ligne.indexOf("<HAND "));
					while (ligne != null && !ligne.contains("</HAND>")) {
						ligne = buffer.readLine();
						handXml += ligne;
					}
					// The seven characters of "</HAND>" are skipped so the rest of the line is
					// scanned again for the next hand.
					ligne = ligne.substring(ligne.indexOf("</HAND>") + 7);
					// Anything after the closing tag is cut off and the block is wrapped in an
					// "<xml>" root for parsing.
					handXml = handXml.substring(0, handXml.indexOf("</HAND>") + 7) + "</xml>";

					// Cash hands more than 600000 ms (ten minutes) apart start a new session, e.g.
					// hands at 20:00:00 and 20:10:01 are 601000 ms apart and split; a start time
					// that fails to load becomes 0 and never splits.
					if (dateLastHand != null && this.game.getSessionType() == 2) {
						Timestamp dateNewHand = new Timestamp(loadDateInMillis(handXml));
						long nbMillis = dateNewHand.getTime() - dateLastHand.getTime();
						if (nbMillis > 600000) {
							numberOfCashGame++;
							if(!keepBuffersForHud) {
								// Without HUD buffers the finished session is saved before the
								// game is reset; with them it is kept.
								this.game.save(1, true);
							}
							getNewSessionCashGame();
							this.game.setTid(Long.parseLong(tableIDSTR+ numberOfCashGame));
							String pseudoHero = this.game.getPseudoHero();
							PokerPlayer ownerPlayer = new PokerPlayer(pseudoHero, RoomVariables.RoomType.EVEREST_BETCLIC_FR);
							this.game.setHero(ownerPlayer);
							dateLastHand = null;
						}
					}
					

					// ===== Parse de la hand et construction Object méthode commune pour les autres rooms
					PokerHand hand = this.getHand(handXml, keepBuffersForHud);
					// Only accepted hands are added, and only they move the reference time for the
					// ten-minute gap.
					if(hand!=null) {
						this.game.addHand(hand, false, true);
						dateLastHand = hand.getStartDate();
					}

				}

				// Parse des place et des gains d'un tournois ClickBet
				loadPlaceAndWin(config, configEVP);

				// A file that yields no accepted hand is logged with code 4 and gets no name.
				if (this.game.getLastHand() == null) {
					loggerError("NO HANDS", 4);
					return;
				}

				if (this.game.getLastHand().getHero() == null) {
				}

				// For a two-player tournament the buy-in is half the prize pool and the rake a
				// tenth of that, e.g. a pool of 20 gives a buy-in of 10, rake 1 and buy-in with
				// rake 11.
				if (this.game.getSessionType() == 1 && configEVP.getNbPlayers() == 2 && this.game.getNbSeats() == 2) {
					// Si c'est un tournoi head up on deduit le buy-in et le rake du prize pool
					float buyIn = configEVP.getPrizePool() / 2;
					float rake = buyIn / 10;
					this.game.setRake(rake);
					this.game.setBuyInWithRake(buyIn + rake);
					this.game.setNbPlayers(2);
				}

				// On pense a initialiser le nom de la session pour le HUD et la grille
				if (this.game.getSessionType() == 2) {
					this.buildNameCASH(this.game, this.game.getName(), RoomVariables.RoomType.EVEREST_BETCLIC_FR);
				} else {
					this.buildNameMTT(false, this.game, "", RoomVariables.RoomType.EVEREST_BETCLIC_FR);
				}
				// The HUD always uses a ten-seat layout, matching the seat count given to each
				// hand.
				this.game.setNbSeatsForHud(10);

			} catch (Exception e) {
				SelnolinUtils.error(e.getMessage(),e);
				loggerError("NO HANDS", 50);
			}
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(),e);
		} 
		finally {
			// Both readers are closed whatever happened above, and close errors are ignored.
			try {
				buffer.close();
			} catch (Exception e) {
			}
			try {
				reader. close();
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Strips currency marks, "?" and spaces, and turns a comma into a decimal point; if the first
	 * character is then not a digit it is dropped and logged, e.g. "x12,50" gives 12.5. Only one
	 * leading character is removed, and an empty string throws from that fallback.
	 */
	private float formatAmount(String amountStr) {
		amountStr = amountStr.replace("$", "");
		amountStr = amountStr.replace("€", "");
		amountStr = amountStr.replace("\u00e2\u201a\u00ac", "");
		amountStr = amountStr.replace("?", "");
		amountStr = amountStr.replace("$", "");
		amountStr = amountStr.replace(",", ".");
		amountStr = amountStr.replace(" ", "");
				
		try {
			Integer.parseInt(amountStr.substring(0, 1));
		} catch (Exception e) {
			SelnolinUtils.error("Format amount "+amountStr);
			amountStr = amountStr.substring(1);
		}
		return Float.parseFloat(amountStr);
	}
	
	/**
	 * Returns the HAND time attribute in milliseconds, or 0 if the block cannot be parsed or has
	 * no time.
	 */
	private long loadDateInMillis(String handXml) {
		try {
			org.w3c.dom.Document docHand = XMLHelper.getDocumentFromString(handXml);
			// Parcours des hands
			org.w3c.dom.Node handNode = org.apache.xpath.XPathAPI.selectSingleNode(docHand, "//HAND");

			// Recup des attributs de la hand
			org.w3c.dom.NamedNodeMap attributshand = handNode.getAttributes();
			// Date
			String timeSTR = attributshand.getNamedItem("time").getNodeValue();
			return Long.parseLong(timeSTR) * 1000;
		} catch (Exception e) {
			return 0;
		}
	}
	
	
	/**
	 * Called when a cash session is split. After resetSession each field is written back from its
	 * own getter, so it keeps whatever value the reset left; only the hero object and the cash
	 * session type are set anew.
	 */
	private void getNewSessionCashGame() {
		this.game.resetSession();
		String pseudoHero = this.game.getPseudoHero();
		PokerPlayer ownerPlayer = new PokerPlayer(pseudoHero, RoomVariables.RoomType.EVEREST_BETCLIC_FR);

		this.game.setHero(ownerPlayer);
		this.game.setPseudoHero(pseudoHero);
		this.game.setGameVariant(this.game.getGameVariant());

		this.game.setSessionType(2);
		

		this.game.setCurrency(this.game.getCurrency());
		this.game.setSbCashGame(this.game.getSbCashGame());
		this.game.setBbCashGame(this.game.getBbCashGame());
		this.game.setName(this.game.getName());
		this.game.setTidTemp(this.game.getTidTemp());
		
		this.game.setPseudoHero(this.game.getPseudoHero());	
	}
	/**
	 * Method loadPlaceAndWin.
	 * @param config Document
	 * @param configEVP EverestFrConfig
	 */
	public void loadPlaceAndWin(org.w3c.dom.Document config, EverestFrConfig configEVP) {
		try {
			// PRIZE entries count players only when no PLACE entry exists, so the count is not
			// doubled.
			boolean countPrizes = true;
			if (config != null) {
				// Each PLACE sets a known player's finish place and adds one to the player count,
				// whether or not the name is in the game.
				org.w3c.dom.NodeList placesNodes = org.apache.xpath.XPathAPI.selectNodeList(config.getDocumentElement(), "PLACE");
				countPrizes = placesNodes.getLength() == 0;
				for (int s = 0; s < placesNodes.getLength(); s++) {
					org.w3c.dom.Node placeNode = placesNodes.item(s);
					org.w3c.dom.NamedNodeMap attributsPlace = placeNode.getAttributes();
					String pseudo = attributsPlace.getNamedItem("name").getNodeValue();
					int place = Integer.parseInt(attributsPlace.getNamedItem("place").getNodeValue());

					PokerPlayer player = this.game.getPlayer(pseudo);
					if (player != null) {
						this.game.getPlayer(player.getPseudo()).setFinish(place);
					}
					configEVP.setNbPlayers(configEVP.getNbPlayers() + 1);
				}
			} 

			// Every PRIZE adds its value to the prize pool, even when the named player is not in
			// the game.
			org.w3c.dom.NodeList prizesNodes = org.apache.xpath.XPathAPI.selectNodeList(config.getDocumentElement(),
			"PRIZE");
			for (int s = 0; s < prizesNodes.getLength(); s++) {
				// Each prize is parsed in its own try so one bad entry is logged with code 23 and
				// the others still count.
				try {
					org.w3c.dom.Node prizeNode = prizesNodes.item(s);
					org.w3c.dom.NamedNodeMap attributsPrize = prizeNode.getAttributes();
					String pseudoPrize = attributsPrize.getNamedItem("name").getNodeValue();
					PokerPlayer playerPrize = this.game.getPlayer(pseudoPrize);
					int placePrize = Integer.parseInt(attributsPrize.getNamedItem("place").getNodeValue());
					String prize = attributsPrize.getNamedItem("prize").getNodeValue();
					float amount = 0;
					// For "Step N Token + X" the step number is read between "Step " and " Token +
					// ", and a fixed amount from the switch is added to X, e.g. "10 Step 2 Token +
					// 15 €" gives 15 plus 4, that is 19; step numbers outside 1 to 5 add nothing.
					if (prize.contains("Step ") && prize.contains(" Token + ")) {
						
						// Exemple 10 Step 1 Token + 15 €
						int numberToken = Integer.parseInt(prize.substring(prize.indexOf("Step ") + 5, prize.indexOf(" Token + ")));
						amount = formatAmount(prize.substring(prize.indexOf(" + ") + 3));
						switch (numberToken) {
							case 1:
								amount = amount + 1;
								break;
							case 2:
								amount = amount + 4;
								break;
							case 3:
								amount = amount + 13;
								break;
							case 4:
								amount = amount + 43;
								break;
							case 5:
								amount = amount + 144;
								break;
							default:
								break;
						}
					} else if (prize.contains("Step ") && prize.contains(" + ")) {
						
						// Exemple 10 Step 1 + 15 €
						int numberToken = Integer.parseInt(prize.substring(prize.indexOf("Step ") + 5, prize.indexOf(" + ")));
						// Same as the token form but without the word "Token", e.g. "Step 3 + 5 €"
						// gives 5 plus 13, that is 18.
						amount = formatAmount(prize.substring(prize.indexOf(" + ") + 3));
						switch (numberToken) {
							case 1:
								amount = amount + 1;
								break;
							case 2:
								amount = amount + 4;
								break;
							case 3:
								amount = amount + 13;
								break;
							case 4:
								amount = amount + 43;
								break;
							case 5:
								amount = amount + 144;
								break;
							default:
								break;
						}
					} else if (prize.contains("Package ") && prize.contains(" + ")) {
						// Exemple Package Recharge Membership A + 3 13 €euro eTicket
						amount = formatAmount(prize.substring(prize.indexOf(" + ") + 3));
					} else if (prize.contains(" EURO eTicket") && prize.contains(" + ")) {
						
						// Exemple 10 EURO eTicket + 30 €
						String amountTicketStr = prize.substring(0, prize.indexOf(" EURO eTicket"));
						// For an eTicket prize the last word before " EURO eTicket" is the ticket
						// value, and the amount after " + " is added to it, e.g. "10 EURO eTicket
						// + 30 €" gives 40.
						amountTicketStr = amountTicketStr.substring(amountTicketStr.lastIndexOf(" ") + 1);
						amount = formatAmount(amountTicketStr);
						amount = amount + formatAmount(prize.substring(prize.indexOf(" + ") + 3));
					} else {
						// Any other prize is read as a plain amount after its currency marks are
						// removed.
						amount = formatAmount(prize.replace("$", "").replace("€","").replace("\u00e2\u201a\u00ac", "").replace("", "").replace("$", "")
								.replace(",", ".").replace(" ", ""));
					}
					
						
					// A listed winner also gets the prize place as finish place and the amount as
					// raw gain.
					if (playerPrize != null ) {
						this.game.getPlayer(playerPrize.getPseudo()).setFinish(placePrize);
						this.game.getPlayer(playerPrize.getPseudo()).addRawGain(amount);
					}
					configEVP.setPrizePool(configEVP.getPrizePool() + amount);
					if (countPrizes) {
						configEVP.setNbPlayers(configEVP.getNbPlayers() + 1);
					}
					// Sur everest l'euro peut aussi apparaitre sous forme de ?
					if(prize.contains("€")||prize.contains("\u00e2\u201a\u00ac")||prize.contains("?")) {
						// The game currency follows the marks in the last prize that parses; a
						// prize with none of them sets play money.
						this.game.setCurrency(PokerVariables.Currency.EURO);
					} else if(prize.contains("$")) {
						this.game.setCurrency(PokerVariables.Currency.DOLLAR);
					} else {
						this.game.setCurrency(PokerVariables.Currency.PLAYMONEY);
					}
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(),e);
					loggerError("", 23);
				}
			}
		} catch (Exception e) {
			SelnolinUtils.info("EverestFrSessionsManager.loadPlaceAndWin() error on place or win");
			loggerError("", 11);

			SelnolinUtils.error(e.getMessage(),e);
		}
	}
	
	/**
	 * Reader state kept between loadHUDGame calls; pendingHand holds the start of a HAND whose
	 * closing tag had not been read yet, so the next call resumes from it.
	 */
	Reader reader = null;
	BufferedReader buffer = null;
	private String pendingHand = null;
	
	/**
	 * Closes the readers opened by loadHUDGame; a reader that was never opened makes close throw,
	 * which is ignored.
	 */
	@Override
	public void destroy() {
		try {
			reader.close();
		} catch (Exception e) {
		}
		try {
			buffer.close();
		} catch (Exception e) {
		}
	}
	
	/**
	 * The reader is opened only on the first call. On that call one HAND block is skipped for each
	 * hand the game already holds, and the rest are parsed with buffers kept.
	 */
	public void loadHUDGame(File file, RoomVariables.RoomType roomType) throws Exception {
		try {
			// Already loaded hands are skipped only on the call that opens the file; later calls
			// go on from where the open reader stopped.
			boolean skipLoaded = reader == null;
			if(reader==null) {
				reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
				buffer = new BufferedReader(reader);
			}
			
			// A pending partial hand takes the place of a new line, so its start is joined with
			// the lines read now.
			String ligne = pendingHand != null ? pendingHand : buffer.readLine();
			pendingHand = null;
			
			// On saute les hands deja chargées
			for(int i=0;skipLoaded && i<this.game.getHands().size();i++) {
				// Each loop skips one complete HAND block without parsing it, one for each hand
				// the game already holds.
				String handXml = "<xml>";
				while (ligne != null && !ligne.contains("<HAND ")) {
					ligne = buffer.readLine();
				}
				if (ligne == null) {
					break;
				}
				handXml += ligne.substring(ligne.indexOf("<HAND "));
				while (ligne != null && !ligne.contains("</HAND>")) {
					ligne = buffer.readLine();
					handXml += ligne;
				}
				ligne = ligne.substring(ligne.indexOf("</HAND>") + 7);
				handXml = handXml.substring(0, handXml.indexOf("</HAND>") + 7) + "</xml>";
			}
			
			
			// Parcours des hands
			while (ligne != null) {
				
			
				
					// Same extraction as in parseXML, but a block cut off at the end of the file
					// is kept in pendingHand without its "<xml>" root and parsed on a later call.
					String handXml = "<xml>";
				   while (ligne != null && !ligne.contains("<HAND ")) {
						ligne = buffer.readLine();
					}
					if (ligne == null) {
						break;
					}
					handXml += ligne.substring(ligne.indexOf("<HAND "));
					while (ligne != null && !ligne.contains("</HAND>")) {
						ligne = buffer.readLine();
						if (ligne == null) {
							// The stored text starts at "<HAND ", so the next call finds the tag
							// again in its first loop.
							pendingHand = handXml.substring("<xml>".length());
							break;
						}
						handXml += ligne;
					}
					if (ligne == null) {
						break;
					}
					// The text after the closing tag is kept and scanned again for the next HAND.
					ligne = ligne.substring(ligne.indexOf("</HAND>") + 7);
					handXml = handXml.substring(0, handXml.indexOf("</HAND>") + 7) + "</xml>";

				

				// ===== Parse de la hand et construction Object méthode commune pour les autres rooms
				PokerHand hand = this.getHand(handXml, true);
				// Hands are always parsed with buffers kept for the HUD, and accepted ones are
				// added to the game.
				if(hand!=null) {
					this.game.addHand(hand, false, true);
				}

			}

			
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(),e);
		}
	}
	
	/**
	 * permet de transorfomer une string en List de carte
	 * @param strCards String
	 * @return List<PokerCard>
	 */
	@Override
	public List<PokerCard> getCards(String strCards){
		// Card codes used here: clubs 1 to 13, spades 14 to 26, hearts 27 to 39, diamonds 40 to
		// 52, each running from two up to ace, so "AC" is 13 and "2S" is 14.
		int card;
		List<PokerCard> cards = new ArrayList<PokerCard>();
		// Opening brackets are dropped and closing ones become spaces before the text is split on
		// single spaces; the trailing space left by getHand is trimmed away first.
		String strSplits [] = strCards.replace("[", "").replace("]", " ").trim().split(" ");
		for(String strSplit : strSplits) {
			String strCard = strSplit.toUpperCase();
			card=0;
			// Tokens are compared in upper case, so "ah" and "Ah" match; ten is written "10".
			if (strCard.equals("AC")) {
				card = 13;
			} else if (strCard.equals("2C")) {
				card = 1;
			} else if (strCard.equals("3C")) {
				card = 2;
			} else if (strCard.equals("4C")) {
				card = 3;
			} else if (strCard.equals("5C")) {
				card = 4;
			} else if (strCard.equals("6C")) {
				card = 5;
			} else if (strCard.equals("7C")) {
				card = 6;
			} else if (strCard.equals("8C")) {
				card = 7;
			} else if (strCard.equals("9C")) {
				card = 8;
			} else if (strCard.equals("10C")) {
				card = 9;
			} else if (strCard.equals("JC")) {
				card = 10;
			} else if (strCard.equals("QC")) {
				card = 11;
			} else if (strCard.equals("KC")) {
				card = 12;
			} else if (strCard.equals("AS")) {
				card = 26;
			} else if (strCard.equals("2S")) {
				card = 14;
			} else if (strCard.equals("3S")) {
				card = 15;
			} else if (strCard.equals("4S")) {
				card = 16;
			} else if (strCard.equals("5S")) {
				card = 17;
			} else if (strCard.equals("6S")) {
				card = 18;
			} else if (strCard.equals("7S")) {
				card = 19;
			} else if (strCard.equals("8S")) {
				card = 20;
			} else if (strCard.equals("9S")) {
				card = 21;
			} else if (strCard.equals("10S")) {
				card = 22;
			} else if (strCard.equals("JS")) {
				card = 23;
			} else if (strCard.equals("QS")) {
				card = 24;
			} else if (strCard.equals("KS")) {
				card = 25;
			} else if (strCard.equals("AH")) {
				card = 39;
			} else if (strCard.equals("2H")) {
				card = 27;
			} else if (strCard.equals("3H")) {
				card = 28;
			} else if (strCard.equals("4H")) {
				card = 29;
			} else if (strCard.equals("5H")) {
				card = 30;
			} else if (strCard.equals("6H")) {
				card = 31;
			} else if (strCard.equals("7H")) {
				card = 32;
			} else if (strCard.equals("8H")) {
				card = 33;
			} else if (strCard.equals("9H")) {
				card = 34;
			} else if (strCard.equals("10H")) {
				card = 35;
			} else if (strCard.equals("JH")) {
				card = 36;
			} else if (strCard.equals("QH")) {
				card = 37;
			} else if (strCard.equals("KH")) {
				card = 38;
			} else if (strCard.equals("AD")) {
				card = 52;
			} else if (strCard.equals("2D")) {
				card = 40;
			} else if (strCard.equals("3D")) {
				card = 41;
			} else if (strCard.equals("4D")) {
				card = 42;
			} else if (strCard.equals("5D")) {
				card = 43;
			} else if (strCard.equals("6D")) {
				card = 44;
			} else if (strCard.equals("7D")) {
				card = 45;
			} else if (strCard.equals("8D")) {
				card = 46;
			} else if (strCard.equals("9D")) {
				card = 47;
			} else if (strCard.equals("10D")) {
				card = 48;
			} else if (strCard.equals("JD")) {
				card = 49;
			} else if (strCard.equals("QD")) {
				card = 50;
			} else if (strCard.equals("KD")) {
				card = 51;
			}
			// A token that matches no card, including an empty one, still adds a card with code 0.
			cards.add(new PokerCard(card));
		}
		return cards;
	}
}
