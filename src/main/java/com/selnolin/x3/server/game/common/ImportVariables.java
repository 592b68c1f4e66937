/*
 * Compile-time constants shared through one interface: integer status codes and literal text
 * markers, grouped by site name. Interface fields are implicitly public static final, and the
 * interface extends GlobalVariables, so any class implementing it sees both sets of constants
 * unqualified. The status codes are spread over the range 1 to 100, with the marker texts held as
 * exact literals, including their leading or trailing spaces.
 */
package com.selnolin.x3.server.game.common;

import com.selnolin.x3.common.GlobalVariables;

public interface ImportVariables extends GlobalVariables
{

   /**
    * Being a constant false flag, any branch guarded only by this value is never taken.
    */
   final boolean SYNCHRO_ENABLED=false;

   final int NBSESSIONS_BEFORE_REINIT=200;
   /**
    * Computed in int arithmetic and widened to long: 600 * 1000 = 600000 milliseconds, which is
    * ten minutes and well inside int range.
    */
   final long nbMillisToCutCGSession=600*1000;

   /**
    * Codes in this first block run from 1 to 6.
    */
   final int ERROR_OTHERGAMES=1;
   final int ERROR_SESSION_NOT_ACCEPTED=2;
   final int ERROR_SESSION_WITH_OTHER_HERO=3;
   final int ERROR_NO_HANDS=4;
   final int ERROR_TS_WITHOUT_HH=5;
   final int ERROR_TS_NOT_FINISH=6;

   /**
    * This block runs from 10 to 16, with 13 not assigned here.
    */
   final int ERROR_BUYIN_NOT_FOUND=10;
   final int ERROR_TOURNAMENTSUMMARY=11;
   final int ERROR_HAND_MISSED=12;
   final int ERROR_NUM_TABLE=14;
   final int ERROR_PLAYERS_UNRECOGNIZED=15;
   final int ERROR_CHIPS=16;

   /**
    * This block runs from 20 to 32, with 24 not assigned here.
    */
   final int ERROR_DATE=20;
   final int ERROR_HERO=21;
   final int ERROR_ENTETE=22;
   final int ERROR_WINNER=23;
   final int ERROR_STREET=25;
   final int ERROR_TCHAT=26;
   final int ERROR_BUTTON=27;
   final int ERROR_BLINDS=28;
   final int ERROR_CARDS=29;
   final int ERROR_ACTION=30;
   final int ERROR_LOADSUMMARY=31;
   final int ERROR_TOO_OLD=32;


   final int ERROR_UNKWON=50;

   /**
    * These two codes sit just below NO_ERROR, apart from the numbered error blocks.
    */
   final int UNRECOGNIZED_FILE=98;
   final int DOUBLON=99;

   /**
    * NO_ERROR is 100, the highest value in the set, so it cannot collide with any error code
    * above.
    */
   final int NO_ERROR=100;

   final String FULLTILT_STARTTEXT_1= "Full Tilt Poker";
   /**
    * The non-ASCII letters are written as Unicode escapes, so the source file stays plain ASCII
    * whatever its encoding.
    */
   final String FULLTILT_STARTTEXT_2= "R\u00e9sum\u00e9 du tournoi Full Tilt Poker";
   final String FULLTILT_STARTTEXT_3= "Riepilogo torneo Full Tilt Poker";
   final String FULLTILT_STARTTEXT_4= "Resumen de torneo Full Tilt Poker";


   /**
    * Several of these markers keep a trailing space as part of the text, so any comparison against
    * them must include that space.
    */
   final String POKERSTARS_STARTTEXT_1="PokerStars ";
   final String POKERSTARS_STARTTEXT_2=" Home Game PokerStars ";
   final String POKERSTARS_STARTTEXT_3="Main PokerStars ";
   final String POKERSTARS_STARTTEXT_4="Partie PokerStars ";
   final String POKERSTARS_STARTTEXT_5="Transcript for ";
   final String POKERSTARS_STARTTEXT_6="Copie pour vos ";
   final String POKERSTARS_STARTTEXT_7="Mano de PokerStars ";
   final String POKERSTARS_STARTTEXT_8="Mano de Zoom ";
   final String POKERSTARS_STARTTEXT_9="Mano de Home Games ";

   final String POKERSTARS_SISAL_STARTTEXT="Sisal Hand ";
   final String POKERSTARS_SISAL_ZOOM_STARTTEXT="Sisal Zoom Hand ";

   final String POKERSTARS_SNAI_STARTTEXT		="Snai Hand ";
   final String POKERSTARS_SNAI_ZOOM_STARTTEXT	="Snai Zoom Hand ";

   final String POKERSTARS_BETFAIR_STARTTEXT		="Betfair Hand ";
   final String POKERSTARS_BETFAIR_ZOOM_STARTTEXT	="Betfair Zoom Hand ";

   final String GGPOKER_STARTTEXT="Poker Hand #";
   final String GGPOKER_SUMMARY_STARTTEXT="Tournament #";

   final String WINAMAX_STARTTEXT_1="Winamax Poker ";

   final String PT4_SUMMARY_STARTTEXT="PokerTracker 4 Tournament Summary";
   final String PT4_SUMMARY_SITE_WINAMAX="Site: Winamax";

   final String PARTY_STARTTEXT_1="Game #";
   final String PARTY_STARTTEXT_PT4_1="***** Hand History for Game";
   /**
    * This differs from PARTY_STARTTEXT_PT4_1 only in the capital F of "For", so the two are
    * distinct strings.
    */
   final String PARTY_STARTTEXT_SUPPORT_1="***** Hand History For Game";

   /**
    * The text is identical to NETWORK_888_STARTTEXT_1, and the next constant is identical to
    * PARTY_STARTTEXT_PT4_1.
    */
   final String PARTY_STARTTEXT_MISSING="#Game No : ";
   final String PARTY_STARTTEXT_MISSING_LINE_2="***** Hand History for Game";


   final String IGAMMING_STARTTEXT_1="<?xml version=";
   final String IGAMMING_STARTTEXT_2="client_version";

   final String EVEREST_STARTTEXT_1="<SESSION ";

   final String ONGAME_STARTTEXT_1="***** History";

   final String PARTOUCHE_STARTTEXT_1="Partouche Poker";
   final String PARTOUCHE_STARTTEXT_2="*** Hand history for game";
   final String PARTOUCHE_STARTTEXT_3="*** Summary for tournament "; // pas le crlf car regex tournamentsummary

   final String BARRIERE_STARTTEXT_1="BarrierePoker.fr Game";
   final String BARRIERE_STARTTEXT_2="Data missing";
   final String BARRIERE_STARTTEXT_3="Preferred seat is";
   final String BARRIERE_STARTTEXT_4="Version: ";
   final String BARRIERE_STARTTEXT_5="Prefered seat is";


   final String NETWORK_888_STARTTEXT_1="#Game No : ";
   final String NETWORK_888_STARTTEXT_DISCARD="Hand histories are only displayed for hands that you were dealt cards";
   final String NETWORK_888_CONTAINS_1			="Tournament Summary *****Tournament ID:";
   
   /**
    * The first three characters are given as escapes ahead of the same text held in
    * CAKEPOKER_STARTTEXT_2.
    */
   final String CAKEPOKER_STARTTEXT_1="\u00ef\u00bb\u00bfHand#";
   final String CAKEPOKER_STARTTEXT_2="Hand#";

   final String MERGE_STARTTEXT_1="<description type=";

    final String PEOPLES_STARTTEXT="AAMS - Session ID";

    /**
     * WINNING_STARTTEXT_OLD and COINPOKER_STARTTEXT hold the same "Hand #" text.
     */
    final String WINNING_STARTTEXT_OLD="Hand #";
    final String WINNING_STARTTEXT="Game Hand #";
    final String WINNING_SUMMARY_STARTTEXT="spec_version";

    final String BETCLIC_STARTTEXT_ZIP="ExportHH_";
    final String BETCLIC_STARTTEXT="*** HEADER ***";

    /**
     * The currency sign is stored as a single escaped character.
     */
    final String COINPOKER_CURRENCY="\u20ae";
    final String COINPOKER_STARTTEXT="Hand #";
    final String COINPOKER_NEW_STARTTEXT="CoinPoker Hand #";

    final String UNIBET_STARTTEXT="Unibet Hand #";
    final String UNIBET_SUMMARY_STARTTEXT="Unibet Tournament #";

    final String SWCPOKER_STARTTEXT="SwCPoker Hand #";

}
