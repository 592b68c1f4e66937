package com.selnolin.x3.server.game.barriere.common;

import com.selnolin.x3.common.GlobalVariables;

/**
 * Static variables
 */
public interface BarriereVariables extends GlobalVariables {
	
	/** encoding of imported files */
	String charset = "UTF-8"; //$NON-NLS-1$
	
	// variables communes MTT, STT & sessions 
	/** separateur entre la svaleur de la SB et de la BB dans la partie blindsup */
	String BLIND_MTT_SEPARATOR = "/"; //$NON-NLS-1$
	
	// limites
	String NO_LIMIT_HOLDEM_TEXT = "No Limit Hold'em"; //$NON-NLS-1$
	/**
	 * Contains LIMIT_HOLDEM_TEXT, as NO_LIMIT_HOLDEM_TEXT does, so a contains test must try both
	 * longer texts before "Limit Hold'em".
	 */
	String POT_LIMIT_HOLDEM_TEXT = "Pot Limit Hold'em"; //$NON-NLS-1$
	/**
	 * As a substring of both texts above, this also hits every No Limit and Pot Limit Hold'em
	 * line.
	 */
	String LIMIT_HOLDEM_TEXT = "Limit Hold'em"; //$NON-NLS-1$
	/**
	 * Contains both LIMIT_OMAHA_TEXT and OMAHA_TEXT, so test it before either of them.
	 */
	String POT_LIMIT_OMAHA_TEXT = "Pot Limit Omaha"; //$NON-NLS-1$
	/**
	 * Also found inside POT_LIMIT_OMAHA_TEXT.
	 */
	String LIMIT_OMAHA_TEXT = "Limit Omaha"; //$NON-NLS-1$
	
	// divers
	String WIN_TOURNAMENT_TICKET_1 = "won a ticket of "; //$NON-NLS-1$
	/**
	 * Second wording of a ticket win. WIN_TOURNAMENT_TICKET below aliases only the first wording.
	 */
	String WIN_TOURNAMENT_TICKET_2 = "won a seat of "; //$NON-NLS-1$
	/** separateur entre la svaleur du rake et du buyin dans la clé du tournoi */
	String SEPARATOR_RAKE_BUYIN = "+"; //$NON-NLS-1$

	// debut du traitement
	/** filtre de lecture de la premiere ligne */
	String FILTER_ENTETE_FICHIER_EN = "BarrierePoker.fr Game"; //$NON-NLS-1$
	
	// / 	//limiteTournoi
	
	/** suffixe present lorsqu'il s'agit d'un tournoi SNG */
	String TYPE_SNG = " STT"; //$NON-NLS-1$
	/** suffixe present lorsqu'il s'agit d'un tournoi */
	String TYPE_MTT = " MTT"; //$NON-NLS-1$
	
	/** prefixe de la limite de la table pour le format de base (en cash game) */
	String LIMIT_CASHGAME_PREFIX = " - "; //$NON-NLS-1$
	/** suffixe de la limite de la table pour le format de base (en cash game) */
	String LIMIT_CASHGAME_SUFFIX = " - "; //$NON-NLS-1$

	/** suffixe de la limite de la table pour le format de base (en tournoi) */
	String LIMIT_TOURNAMENT_SUFFIX = " - "; //$NON-NLS-1$
	
	// / 	//idTournoi
	/** suffixe de l'id de session pour le format 2 (en tournoi) */
	String SESSION_ID_TOURNAMENT_SUFFIX_2 = " - "; //$NON-NLS-1$
	/** suffixe de l'id de session pour le format 1 (en tournoi) */
	String SESSION_ID_TOURNAMENT_SUFFIX_1 = ", "; //$NON-NLS-1$
	
	/** prefixe de l'id de session pour le format de base (en cash game) */
	String SESSION_ID_CASHGAME_PREFIX = "#"; //$NON-NLS-1$
	/** suffixe de l'id de session pour le format de base (en cash game) */
	String SESSION_ID_CASHGAME_SUFFIX = ":"; //$NON-NLS-1$
		
	// / 	//couples blindes
	/** separateur entre la svaleur de la SB et de la BB dans la partie couples blindes */
	String CASHGAME_SEPARATOR_BLINDS = "/"; //$NON-NLS-1$
	
	// /		//buyIn
	
	/** prefixe de buyin du tournoi pour le format de base */
	String BUYIN_TOURNAMENT_PREFIX1 = " - "; //$NON-NLS-1$
	/** suffixe de buyin du tournoi pour le format de base */
	String BUYIN_TOURNAMENT_SUFFIX = " - "; //$NON-NLS-1$
	
	/** prefixe du nom de tournoi */
	String TOURNAMENT_NAME_PREFIX = "Tournament #"; //$NON-NLS-1$
	/** suffixe du nom de tournoi */
	String TOURNAMENT_NAME_SUFFIX = ", "; //$NON-NLS-1$

	/** prefixe du nom de table de cash game en seconde ligne */
	String CASHGAME_NAME_PREFIX_SECONDLINE = "Table '"; //$NON-NLS-1$
	/** suffixe du nom de table de cash game en seconde ligne */
	String CASHGAME_NAME_SUFFIX = "'"; //$NON-NLS-1$

	/** texte du jeu holdem */
	String HOLDEM_TEXT = "Hold'em"; //$NON-NLS-1$
	/** texte du jeu omaha */
	String OMAHA_TEXT = "Omaha"; //$NON-NLS-1$
	/** texte du jeu mixte holdem / omaha pot limit */
	String MIXED_HOLDEM_OMAHA_TEXT = "Mixed PLH/PLO"; //$NON-NLS-1$

	String STUD_TEXT = "7 Card Stud"; //$NON-NLS-1$
	String FIVE_CARDS_TEXT = "5 Card Draw"; //$NON-NLS-1$
	/**
	 * Contains OMAHA_TEXT, so a check for "Omaha" alone also hits H/L lines. Test this text first.
	 */
	String OMAHA_HIGH_LOW_TEXT = "Omaha H/L"; //$NON-NLS-1$
	String RAZZ_TEXT = "Razz"; //$NON-NLS-1$
	/**
	 * Not a substring of STUD_TEXT, so each stud form needs its own test.
	 */
	String STUD_HIGH_LOW_TEXT = "Stud H/L"; //$NON-NLS-1$

	/** texte du niveau no limit */
	String NO_LIMIT_TEXT = "No Limit"; //$NON-NLS-1$
	/** texte du niveau pot limit */
	String POT_LIMIT_TEXT = "Pot Limit"; //$NON-NLS-1$
	/** texte du niveau limit */
	String LIMIT_TEXT = "Limit"; //$NON-NLS-1$
	/** texte du freeroll en euros */
	String FREEROLL_TEXT = "Gratuit"; //$NON-NLS-1$
	
	/** caractere pour l'euro */
	char EURO_CARACT = '\u20AC';
	/** texte ajoute pour l'euro */
	String EURO_TEXT1 = "\u20AC"; //$NON-NLS-1$
	/** texte ajoute pour l'euro */
	String EURO_TEXT2 = "EUR"; //$NON-NLS-1$
	/** texte ajoute pour le dollar */
	String DOLLAR_TEXT1 = "$"; //$NON-NLS-1$
	/** texte ajoute pour le dollar */
	String DOLLAR_TEXT2 = "USD"; //$NON-NLS-1$
	/** texte ajoute pour les points */
	String POINTS_TEXT1 = "FPP"; //$NON-NLS-1$
	/** texte ajoute pour les points */
	String POINTS_TEXT2 = "FPPs"; //$NON-NLS-1$

	/**
	 * getTextOfHand reads the hand number after the first "#" on the header line, so that "#" must
	 * come before any other. Same value as SESSION_ID_CASHGAME_PREFIX.
	 */
	String HAND_ID_PREFIX = "#"; //$NON-NLS-1$
	/**
	 * The first ":" after that "#" ends the number. Dashes inside it are removed before parsing.
	 */
	String HAND_ID_SUFFIX = ":"; //$NON-NLS-1$

	/**
	 * Several prefixes and suffixes above share the value " - ". Which field is found depends on
	 * where the search starts, not on the marker text.
	 */
	String DATE_END_PREFIX = " - "; //$NON-NLS-1$

	// tourneJeton
	
	/** prefixe d'indication du changement de niveau dans un tournoi */
	String LEVEL_PREFIX = "Level "; //$NON-NLS-1$
	/** suffixe d'indication du changement de niveau dans un tournoi */
	String LEVEL_SUFFIX = " "; //$NON-NLS-1$
	
	// blindeMise
	
	/** flag d'indication de la presence d'une ante dans les blinds du tournoi */
	String BLIND_MTT_ANTE = " Antes "; //$NON-NLS-1$
	/** prefixe d'indication du debut des blinds du tournoi */
	String BLIND_MTT_PREFIX_2 = " - "; //$NON-NLS-1$

	/** temps ecoule avant le niveau recherche (BLIND_MTT_PREFIX_BIS) */
	int BLIND_MTT_NB_TIME_PREFIX_BIS = 0;
	
	// joueur

	/** suffixe de l'id du joueur */
	String SEAT_SUFFIX = ": "; //$NON-NLS-1$

	/** prefixe d'apres pseudo */
	String PSEUDO_PREFIX = ": "; //$NON-NLS-1$
	/** suffixe d'apres pseudo */
	String PSEUDO_SUFFIX = " ("; //$NON-NLS-1$
	/** prefixe d'apres chipsMise */
	String CHIPS_PREFIX = " ("; //$NON-NLS-1$
	/** suffixe d'apres chipsMise */
	String CHIPS_SUFFIX = ")"; //$NON-NLS-1$

	/** texte d'apres chipsMise dans un shows cartes */
	String END_PSEUDO1 = " "; //$NON-NLS-1$
	/** texte d'apres chipsMise dans un out of hand */
	String OUT_OF_HAND = ") out of hand "; //$NON-NLS-1$

	// bouton

	/** prefixe d'indication de la position du bouton */
	String BUTTON_PREFIX1 = "The button is in seat #"; //$NON-NLS-1$
	
	// cartesCommunautaires
	/** prefixe des cartes communautaires */
	String CARDS_COMMUNITY_PREFIX = "["; //$NON-NLS-1$
	/** suffixe des cartes communautaires */
	String CARDS_COMMUNITY_SUFFIX = "]"; //$NON-NLS-1$
	
	// cartesJoueur
	
	/** prefixe des cartes de joueur */
	String CARDS_PREFIX = "["; //$NON-NLS-1$
	/** suffixe des cartes de joueur */
	String CARDS_SUFFIX = "]"; //$NON-NLS-1$
	
	/** prefixe des cartes de joueur en cas de showdown */
	String SHOW_PREFIX1 = "shows "; //$NON-NLS-1$
	/** prefixe des cartes de joueur en cas de distribution aux heros */
	String DEALT_TO_TEXT = "Dealt to "; //$NON-NLS-1$
	/** suffixe des cartes du heros */
	String DEALT_TO_END_PSEUDO = " ["; //$NON-NLS-1$
	
	/** mot clef en cas de foldShow */
	String MUCK_TEXT = "mucks "; //$NON-NLS-1$
	/** mot clef en cas de foldShow */
	String REALLY_MUCK_TEXT1 = "mucks hand"; //$NON-NLS-1$
	/** mot clef en cas de foldShow */
	String REALLY_MUCK_TEXT2 = "doesn't show"; //$NON-NLS-1$
	
	/** wording pour mucks, doesn't show the hand ou shows [] (a four of a kind)*/
	String WITH_TEXT = " with "; //$NON-NLS-1$
	
	// debutTour
	
	/** prefixe de la phrase de debut de tour */
	String STEP_PREFIX1 = "***"; //$NON-NLS-1$
	
	// phaseJeu
	/** 	indicateur dans le texte de debut de la phase pre-flop */
	String PREFLOP_TEXT = "*** HOLE CARDS ***"; //$NON-NLS-1$
	/** 	indicateur dans le texte de debut de la phase flop */
	String FLOP_TEXT = "*** FLOP *** "; //$NON-NLS-1$
	/** 	indicateur dans le texte de debut de la phase turn */
	String TURN_TEXT = "*** TURN *** "; //$NON-NLS-1$
	/**	indicateur dans le texte de debut de la phase river */
	String RIVER_TEXT = "*** RIVER *** "; //$NON-NLS-1$
	/**	indicateur dans le texte de debut de la phase showdown */
	String SHOWDOWN_TEXT = "*** SHOWDOWN ***"; //$NON-NLS-1$
	
	/**
	 * Like the phase markers, it begins with STEP_PREFIX1, so a bare STEP_PREFIX1 check also hits
	 * the summary line.
	 */
	String SUMMARY_TEXT = "*** SUMMARY ***"; //$NON-NLS-1$
	
	/**	indicateur dans le texte de debut de la phase showdown all-in */
	String ALLIN_SHOWDOWN_TEXT = "***ALL-IN SHOWDOWN ***"; //$NON-NLS-1$
	
	// details dans les actions des joueurs dans la phase de jeu

	
	/** check */
	String CHECK_TEXT = "checks"; //$NON-NLS-1$
	/** fold */
	String FOLD_TEXT = "folds"; //$NON-NLS-1$
	/** raise */
	String RAISE_TEXT = "raises "; //$NON-NLS-1$
	/** to raise */
	String TO_RAISE_TEXT = " to "; //$NON-NLS-1$
	/** call */
	String CALL_TEXT = "calls "; //$NON-NLS-1$
	/** bet */
	String BET_TEXT = "bets "; //$NON-NLS-1$
	/** ante */
	String POST_ANTE_TEXT = "posts the ante of "; //$NON-NLS-1$
	/** small blind */
	String POST_SB_TEXT = "posts the small blind of "; //$NON-NLS-1$
	/** big blind */
	String POST_BB_TEXT = "posts the big blind of "; //$NON-NLS-1$
	
	/** post both blind */
	String POST_SB_BB_TEXT = "posts small & big blinds"; //$NON-NLS-1$
	
	/** dead blind */
	String POST_DEAD_BB_TEXT = "posts the dead blind of"; //$NON-NLS-1$
	
	/** all-in va apparaitre dans le traitement des mises */
	String AND_ALLIN_TEXT = " and is all-in"; //$NON-NLS-1$
	
	/** tempsRestant */
	String TIMING_SUFFIX = "')"; //$NON-NLS-1$

	/** 	gagnantMain */
	/* si gagnant et alt dans une ligne identique il faut gérer cela */
	/** collecte d'un joueur quand il reste la place pour un ante et non un nombre pour la blind*/
	String COLLECTED_TEXT_1 = "collects "; //$NON-NLS-1$
	/** mise non appelee */
	String UNCALLED_BET_TEXT = "Uncalled bet of "; //$NON-NLS-1$
	/** 	texte de pot */
	String TOTAL_POT_PREFIX = "Total pots "; //$NON-NLS-1$
	/** 	indique la presence d'un side pot */
	String SIDE_POT_SUFFIX = "."; //$NON-NLS-1$

	/** début de la détermination du gagnant, mais ne devrait apparaitre que l'affichage de la zone des gagnants */
	String WIN_PREFIX = "collected "; //$NON-NLS-1$
	/**
	 * Ends the amount that WIN_PREFIX starts.
	 */
	String WIN_SUFFIX = " "; //$NON-NLS-1$
	/**
	 * Contains WIN_PREFIX ("collected "), so summary lines also match WIN_PREFIX. Test this form
	 * first when both could apply.
	 */
	String WIN_SUMMARY_PREFIX = " collected ("; //$NON-NLS-1$
	
	/** 	handPot */
	String RAKE_PREFIX_CG = " | Rake "; //$NON-NLS-1$

	/** 	chatJoueur */
	String CHAT_PREFIX = "said, \""; //$NON-NLS-1$
	/**
	 * Closing quote. The chat text lies between CHAT_PREFIX and this marker.
	 */
	String CHAT_SUFFIX = "\""; //$NON-NLS-1$
	
	/** mots contenus dans une ligne qu'il ne faut pas traites */
	String USELESS_CONTAINS1 = " leaves the table"; //$NON-NLS-1$
	/** mots contenus dans une ligne qu'il ne faut pas traites */
	String USELESS_CONTAINS2 = " will be allowed to play after the button"; //$NON-NLS-1$
	/** mots contenus dans une ligne qu'il ne faut pas traites */
	String USELESS_CONTAINS3 = " has returned"; //$NON-NLS-1$
	/** mots contenus dans une ligne qu'il ne faut pas traites */
	String USELESS_CONTAINS4 = "has timed out"; //$NON-NLS-1$
	/** mots contenus dans une ligne qu'il ne faut pas traites */
	String USELESS_CONTAINS5 = " is sitting out"; //$NON-NLS-1$
	/** mots contenus dans une ligne qu'il ne faut pas traites */
	String USELESS_CONTAINS6 = "joins the table at seat #"; //$NON-NLS-1$
	/** mots contenus dans une ligne qu'il ne faut pas traites */
	String USELESS_CONTAINS7 = "was removed from the table"; //$NON-NLS-1$
	/** mots contenus dans une ligne qu'il ne faut pas traites */
	String BET_CAPPED = "Betting is capped"; //$NON-NLS-1$
	/**
	 * DECONNECT_TEXT does not contain this text, because "disconnected" is not preceded by " is ",
	 * so each status needs its own test.
	 */
	String CONNECT_TEXT = " is connected"; //$NON-NLS-1$
	String DECONNECT_TEXT = " is disconnected"; //$NON-NLS-1$
	String TANK_TEXT = "seconds left to act"; //$NON-NLS-1$
	String SIT_IN_TEXT = "sits down"; //$NON-NLS-1$
	String SIT_OUT_TEXT = "sits out"; //$NON-NLS-1$
	/**
	 * Contains REBUY_TEXT_2, so the "and receives" form must be tested before the shorter one.
	 */
	String REBUY_TEXT_1 = " re-buys and receives "; //$NON-NLS-1$
	String REBUY_TEXT_2 = " re-buys ";
	String ADDON_TEXT_1 = "takes the add-on of "; //$NON-NLS-1$
	/**
	 * The rebuy amount follows " for ".
	 */
	String REBUY_AMOUNT_SUFFIX = " for ";
	
	/**
	 * The spelling is part of the matched text, so changing it changes which lines are found.
	 */
	String PREFERED_SEAT_TEXT = "Prefered seat is #"; //$NON-NLS-1$
	
	/**
	 * The bounty amount lies between WIN_BOUNTY_PREFIX and WIN_BOUNTY_SUFFIX. For example, "wins
	 * the 5 bounty for eliminating" gives "5".
	 */
	String WIN_BOUNTY_PREFIX = "wins the "; //$NON-NLS-1$
	String WIN_BOUNTY_SUFFIX = " bounty for eliminating"; //$NON-NLS-1$
	
	/**
	 * The cash session table name lies between ": Table " and the next " - ".
	 */
	String PREFIX_NAME_TABLE_SESSION_CASH = ": Table ";
	String SUFFIX_NAME_TABLE_SESSION_CASH = " - ";
	
	/**
	 * The surrounding spaces keep it from matching inside a longer word, while V4's
	 * LIMIT_TOURNAMENT_PREFIX is the bare word.
	 */
	String TEXT_VERSION_4 = " Handed ";
	
	String FINISH_TOURNAMENT = "finished the tournament in ";
	/**
	 * Aliases WIN_TOURNAMENT_TICKET_1 only, so "won a seat of " lines still need
	 * WIN_TOURNAMENT_TICKET_2.
	 */
	String WIN_TOURNAMENT_TICKET = WIN_TOURNAMENT_TICKET_1;
	
	String WIN_MONEY = " and won ";
}
