/*
 * Computes win/split equity for two-card hands against a shared board of 0, 3, 4 or 5 cards.
 * Callers add hands and optionally set the board, then call calculate, which records results in
 * each hand's HandEquityValue and in a shared split tally. calculate first builds the deck of
 * cards not held by any hand or the board. It then completes the board: random sampling when the
 * board is empty, every turn/river pair on a flop, every river on a turn, or the board as given.
 * The static helpers convert PokerCard lists into strings and run a fresh calculator.
 */
package com.selnolin.x3.server.hand.common;

import com.google.common.base.Joiner;
import com.selnolin.x3.common.poker.PokerCard;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Holds the board and hands between calls, so rankings and values in the added EquityHand objects
 * are written to by calculate.
 */
public class EquityCalculator
{
  /**
   * Number of random boards drawn, used only when the board is empty.
   */
  private long mMaxIterations;
  /**
   * Seed for the random generator; reset replaces it with the current time, so empty-board results
   * repeat only after setSeed.
   */
  private long mSeed;

  /**
   * Tally across all completed boards, replaced with a fresh object at the start of each
   * calculate.
   */
  HandEquityValue splitEquity = null;
  private ArrayList<EquityHand> mHands;
  /**
   * calculate temporarily pads this list with null slots and fills them; it restores the original
   * size before returning, except that an empty board is cleared.
   */
  private ArrayList<EquityCard> boardCards;

  /**
   * reset runs first and leaves mMaxIterations untouched, so the default of 200000 is set
   * afterwards.
   */
  public EquityCalculator()
  {
    reset();
    mMaxIterations = 200000L;
  }

  /**
   * Clears board and hands and reseeds from the clock; the iteration count is kept.
   */
  public EquityCalculator reset()
  {
    this.boardCards = new ArrayList<>();
    this.mHands = new ArrayList<>();
    this.mSeed = System.currentTimeMillis();

    return this;
  }

  public void setSeed(long seed) {
    this.mSeed = seed;
  }

  public void setMaxIterations(long iterations) {
    this.mMaxIterations = iterations;
  }

  public long getMaxIterations() {
    return this.mMaxIterations;
  }

  public EquityCalculator addHand(EquityHand h)
  {
    this.mHands.add(h);
    return this;
  }

  /**
   * Checks that no hand repeats its own card, that no two hands share a card (each pair i<j is
   * compared once), and that no hand card is on the board. Board cards are not compared with each
   * other.
   */
  public void verifyDuplicateCards() throws Exception
  {
    for (int i = 0; i < this.mHands.size(); i++) {
      EquityCard c1 = this.mHands.get(i).getCard(0);
      EquityCard c2 = this.mHands.get(i).getCard(1);

      if (c1.equals(c2)) {
        throw new Exception("Duplicate cards found");
      }
      for (int j = i + 1; j < this.mHands.size(); j++) {
        EquityCard c3 = this.mHands.get(j).getCard(0);
        EquityCard c4 = this.mHands.get(j).getCard(1);

        if ((c1.equals(c3)) || (c1.equals(c4)) || (c2.equals(c3)) || 
          (c2.equals(c4))) {
          throw new Exception("Duplicate cards found");
        }
      }

      // On a hand/board clash this prints the first card of every hand and the whole board before
      // throwing.
      for (EquityCard c3 : this.boardCards) {
        boolean duplicate = false;

        if ((c1.equals(c3)) || (c2.equals(c3))) {
          duplicate = true;
          System.out.print("duplicate found:" + c1 + "," + c2 + "," + c3);
          System.out.println();
        }

        if (duplicate) {
          System.out.print("duplicate:");
          for (EquityHand h : this.mHands) {
            EquityCard e = h.getCard(0);

            System.out.print(e + ",");
          }

          System.out.print("board:");

          for (EquityCard e : this.boardCards) {
            System.out.print(e + ",");
          }

          System.out.println();

          throw new Exception("Duplicate cards found");
        }
      }
    }
  }

  /**
   * Replaces the board only when the argument count is valid; otherwise the existing board is left
   * unchanged.
   */
  public EquityCalculator setBoard(EquityCard... cards) throws Exception {
    if ((cards.length != 3) && (cards.length != 4) && (cards.length != 5)) {
      throw new Exception("Board must contain 3, 4 or 5 cards");
    }

    this.boardCards.clear();

    for (EquityCard c : cards) {
      this.boardCards.add(c);
    }

    return this;
  }

  /**
   * Strips whitespace and commas, then reads two-character chunks. For example, "Ah Kd, 7c"
   * becomes "AhKd7c", which yields three cards. A trailing odd character is ignored.
   */
  public EquityCalculator setBoardFromString(String boardString) throws Exception {
    // The board is cleared before parsing, so a bad count still leaves the parsed cards in place
    // when the exception is thrown.
    this.boardCards.clear();

    boardString = boardString.replaceAll("\\s", "");
    boardString = boardString.replaceAll(",", "");

    for (int i = 0; i + 1 < boardString.length(); i += 2) {
      this.boardCards.add(EquityCard.fromString(boardString.substring(i, i + 2)));
    }

    if ((this.boardCards.size() != 3) && (this.boardCards.size() != 4) && 
      (this.boardCards.size() != 5)) {
      throw new Exception("Board must contain 3, 4 or 5 cards");
    }

    return this;
  }

  public boolean boardIsEmpty() {
    return this.boardCards.isEmpty();
  }

  /**
   * Returns the live list, so callers that modify it change the board used by calculate.
   */
  public ArrayList<EquityCard> getBoardCards()
  {
    return this.boardCards;
  }

  /**
   * Swaps in the caller's list without the 3/4/5 size check that setBoard applies.
   */
  public void setBoardCards(ArrayList<EquityCard> boardCards)
  {
    this.boardCards = boardCards;
  }

  public void printBoard()
  {
    if (!boardIsEmpty()) {
      String boardStr = "";
      for (EquityCard c : this.boardCards) {
        if (!boardStr.isEmpty()) {
          boardStr = boardStr + " - ";
        }
        boardStr = boardStr + String.format("%s", new Object[] { c });
      }

      System.out.println(String.format("Board: %s", new Object[] { boardStr }));
    }
  }

  public HandEquityValue getSplitEquity() {
    return this.splitEquity;
  }

  /**
   * verifyDuplicateCards must pass first. For every completed board, the method ranks each hand on
   * seven cards and finds the highest ranking. It counts how many hands match it (nbBests), then
   * calls addPossibleHand on splitEquity and on each hand's value. The log flag is passed to
   * HandRanking and enables detailed output in the four-card branch.
   */
  public void calculate(boolean log) throws Exception {
    verifyDuplicateCards();

    this.splitEquity = new HandEquityValue();

    ArrayList<EquityCard> remainingCards = new ArrayList<>();

    // build remaining card list
    for (EquityCard.Suit suit : EquityCard.Suit.values()) {
      // A card counts as remaining only if it matches no board card and neither card of any hand.
      for (CardRank rank : CardRank.values()) {
        EquityCard newCard = new EquityCard(suit, rank);
        boolean isCardUsed = false;

        for (EquityCard c2 : this.boardCards) {
          if (c2.equals(newCard)) {
            isCardUsed = true;
            break;
          }
        }

        if (!isCardUsed) {
          for (EquityHand h : this.mHands) {
            if ((h.getCard(0).equals(newCard)) || 
              (h.getCard(1).equals(newCard))) {
              isCardUsed = true;
              break;
            }
          }

          if (!isCardUsed) {
            remainingCards.add(newCard);
          }
        }
      }

    }

    /* calculate board */
    int boardCount = this.boardCards.size();
    int handsCount = this.mHands.size();
    int remainingCount = remainingCards.size();

    // With no board, five cards are sampled per iteration instead of enumerating every board.
    if (boardCount == 0)
    {
      for (EquityHand h : this.mHands) {
        // Seeds each hand's ranking from its two hole cards before any board exists.
        HandRanking hr = HandRanking.evaluateRanking(log, new EquityCard[] { h.getCard(0), h.getCard(1) });
        h.setRanking(hr);
      }

      // Five null slots let the loop overwrite positions 0 to 4 with set rather than rebuilding
      // the list.
      this.boardCards.add(null);
      this.boardCards.add(null);
      this.boardCards.add(null);
      this.boardCards.add(null);
      this.boardCards.add(null);

      // Seeding from mSeed means the same seed, hands and iteration count give the same sampled
      // boards.
      Random generator = new Random(this.mSeed);

      for (long iterations = this.mMaxIterations; iterations > 0L; iterations -= 1L) {
        // Indices are redrawn until all five are distinct. This loops forever if fewer than five
        // cards remain, and nextInt throws if none remain.
        int card1Index = generator.nextInt(remainingCount);
        int card2Index;
        do {
          card2Index = generator.nextInt(remainingCount);
        }while (card2Index == card1Index);

        int card3Index;
        do {
          card3Index = generator.nextInt(remainingCount);
        }while ((card3Index == card2Index) || (card3Index == card1Index));

        int card4Index;
        do {
          card4Index = generator.nextInt(remainingCount);
        }while ((card4Index == card3Index) || 
          (card4Index == card2Index) || 
          (card4Index == card1Index));

        int card5Index;
        do {
          card5Index = generator.nextInt(remainingCount);
        }while ((card5Index == card4Index) || 
          (card5Index == card3Index) || 
          (card5Index == card2Index) || 
          (card5Index == card1Index));

        this.boardCards.set(0, remainingCards.get(card1Index));
        this.boardCards.set(1, remainingCards.get(card2Index));
        this.boardCards.set(2, remainingCards.get(card3Index));
        this.boardCards.set(3, remainingCards.get(card4Index));
        this.boardCards.set(4, remainingCards.get(card5Index));

        HandRanking highestRanking = null;

        for (EquityHand h : this.mHands) {
          // Resets each hand's ranking before the seven-card evaluation replaces it.
          h.setRanking(h.getInitialRanking());

          HandRanking hr = HandRanking.evaluateRanking(log, new EquityCard[] { h.getCard(0), h.getCard(1), this.boardCards.get(0), this.boardCards.get(1), this.boardCards.get(2), this.boardCards.get(3), this.boardCards.get(4) });
          h.setRanking(hr);

          if ((highestRanking == null) || (hr.compareTo(highestRanking) > 0)) {
            highestRanking = hr;
          }

        }

        // Hands tying the highest ranking share the board, so nbBests is the number of hands in
        // the split. For example, two of three tying gives nbBests = 2.
        int nbBests = 0;
        for (EquityHand h : this.mHands) {
          HandRanking hr = h.getRanking();

          if (hr.compareTo(highestRanking) == 0) {
            nbBests++;
          }

        }

        // The split tally receives the count of non-winning hands (handsCount - nbBests) whenever
        // at least one hand is best.
        if (nbBests == 0) {
          this.splitEquity.addPossibleHand(false, nbBests);
        } else {
          this.splitEquity.addPossibleHand(true, handsCount - nbBests);
        }

        // Every hand records the board, flagged as a win/share if it ties the highest ranking,
        // together with the number of hands sharing.
        for (EquityHand h : this.mHands) {
          HandRanking hr = h.getRanking();
          if (hr.compareTo(highestRanking) == 0) {
            h.getValue().addPossibleHand(true, nbBests);
          } else {
            h.getValue().addPossibleHand(false, nbBests);
          }
        }
      }

      // The sampled boards are discarded, so boardIsEmpty is true again after an empty-board run.
      this.boardCards.clear();
      return;
    }

    // On a flop, every unordered turn/river pair is enumerated. With R remaining cards this gives
    // R*(R-1)/2 boards; for example, 45 cards give 990.
    if (boardCount == 3)
    {
      for (EquityHand h : this.mHands) {
        HandRanking hr = HandRanking.evaluateRanking(log, new EquityCard[] { h.getCard(0), h.getCard(1), this.boardCards.get(0), this.boardCards.get(1), this.boardCards.get(2) });
        h.setRanking(hr);
      }

      // Slots 3 and 4 receive each turn/river pair and are removed after the loop, restoring the
      // three-card board.
      this.boardCards.add(null);
      this.boardCards.add(null);

      for (int i = 0; i < remainingCount; i++) {
        EquityCard c1 = remainingCards.get(i);

        // Starting j at i+1 visits each pair once and never pairs a card with itself.
        for (int j = i + 1; j < remainingCount; j++) {
          EquityCard c2 = remainingCards.get(j);

          this.boardCards.set(3, c1);
          this.boardCards.set(4, c2);

          HandRanking highestRanking = null;

          for (EquityHand h : this.mHands) {
            h.setRanking(h.getInitialRanking());
            HandRanking hr = HandRanking.evaluateRanking(log, new EquityCard[] { h.getCard(0), h.getCard(1), this.boardCards.get(0), this.boardCards.get(1), this.boardCards.get(2), this.boardCards.get(3), this.boardCards.get(4) });
            h.setRanking(hr);

            if ((highestRanking == null) || (hr.compareTo(highestRanking) > 0)) {
              highestRanking = hr;
            }
          }

          int nbBests = 0;
          for (EquityHand h : this.mHands) {
            HandRanking hr = h.getRanking();

            if (hr.compareTo(highestRanking) == 0) {
              nbBests++;
            }
          }

          if (nbBests == 0) {
            this.splitEquity.addPossibleHand(false, nbBests);
          } else {
            this.splitEquity.addPossibleHand(true, handsCount - nbBests);
          }

          for (EquityHand h : this.mHands) {
            HandRanking hr = h.getRanking();
            if (hr.compareTo(highestRanking) == 0) {
              h.getValue().addPossibleHand(true, nbBests);
            } else {
              h.getValue().addPossibleHand(false, nbBests);
            }
          }
        }
      }

      // Index 4 is removed before index 3 so the second removal still targets the turn slot.
      this.boardCards.remove(4);
      this.boardCards.remove(3);
    } 
    else if (boardCount == 4)
    {
      if (log) {
    	  SelnolinUtils.error("----START--------");
      }
      for (EquityHand h : this.mHands) {

    	if (log) {
    		SelnolinUtils.error("-------------------------");

    		SelnolinUtils.error("hand:" + h);
    	}
        // Six-card ranking for each hand before the river is known, logged when log is set.
        HandRanking hr = HandRanking.evaluateRanking(log, new EquityCard[] { h.getCard(0), h.getCard(1), this.boardCards.get(0), this.boardCards.get(1), this.boardCards.get(2), this.boardCards.get(3) });
        h.setRanking(hr);
    	if (log) {
    		SelnolinUtils.error("hand:" + h + ", ranking:" + hr);
    	}
      }

      // One null slot receives each remaining card in turn as the river.
      this.boardCards.add(null);

      if (log) {
    	  SelnolinUtils.error("remaining cards:" + remainingCards.size());
      }
      for (EquityCard c : remainingCards) {
        this.boardCards.set(4, c);

        if (log) {
        	SelnolinUtils.error("---------------REMAINING CARD-------------------");
        	SelnolinUtils.error("remaining card:" + c + ", board=" + Joiner.on(",").join(this.boardCards));
        }

        HandRanking highestRanking = null;

        // do a first pass to set the highest ranking
        for (EquityHand h : this.mHands) {
          // The first pass uses only each hand's initial ranking to seed highestRanking; the
          // second pass evaluates seven cards and can only raise it.
          h.setRanking(h.getInitialRanking());
          HandRanking hr = h.getRanking();

          if (log) {
            SelnolinUtils.error(h + ", hr=" + hr);
          }

          if ((highestRanking == null) || (hr.compareTo(highestRanking) > 0))
          {
            highestRanking = hr;
          }
        }

        if (log) {
          SelnolinUtils.error("highest=" + highestRanking);
        }

        // do a second pass to calculate ranking and set it
        for (EquityHand h : this.mHands) {

          if (log) {
            SelnolinUtils.error("-------------------------");
            SelnolinUtils.error("hand:" + h);
          }

          HandRanking hr = HandRanking.evaluateRanking(log, new EquityCard[] { h.getCard(0), h.getCard(1), this.boardCards.get(0), this.boardCards.get(1), this.boardCards.get(2), this.boardCards.get(3), this.boardCards.get(4) });
          h.setRanking(hr);

          if (log) {
            SelnolinUtils.error("hand:" + h + ", ranking:" + hr);
          }

          if ((highestRanking == null) || (hr.compareTo(highestRanking) > 0))
          {
            highestRanking = hr;
          }
        }

        int nbBests = 0;
        for (EquityHand h : this.mHands) {
          HandRanking hr = h.getRanking();

          if (hr.compareTo(highestRanking) == 0) {
            nbBests++;
          }

        }

        if (nbBests == 0) {
          this.splitEquity.addPossibleHand(false, nbBests);
        } else {
          this.splitEquity.addPossibleHand(true, handsCount - nbBests);
        }

        // One-based player number used only in log lines.
        int index = 1;

        if (log) {
        	SelnolinUtils.error("----results [board=" + Joiner.on(",").join(this.boardCards) + "]--------");
        }
        for (EquityHand h : this.mHands) {
          HandRanking hr = h.getRanking();

          if (log) {
            SelnolinUtils.error("Player " + index + " : " + hr + " > " + highestRanking);
          }
          if (hr.compareTo(highestRanking) == 0) {
            if (log) {
              SelnolinUtils.error("Player " + index + " : " + hr + " > true > " + nbBests);
            }

            h.getValue().addPossibleHand(true, nbBests);
          }
          else {
            if (log) {
              SelnolinUtils.error("Player " + index + " : " + hr + " > false > " + nbBests);
            }
            h.getValue().addPossibleHand(false, nbBests);
          }

          index++;
        }

        if (log) {
        	SelnolinUtils.error("----END results--------");
        }

      }

      // Removing the river slot restores the four-card board.
      this.boardCards.remove(4);
    }
    else if (boardCount == 5)
    {
      // Each hand is evaluated on the same seven cards here and again in the next loop, which also
      // tracks the highest ranking.
      for (EquityHand h : this.mHands) {
        HandRanking hr = HandRanking.evaluateRanking(log, new EquityCard[] { h.getCard(0), h.getCard(1), this.boardCards.get(0), this.boardCards.get(1), this.boardCards.get(2), this.boardCards.get(3), this.boardCards.get(4) });

        h.setRanking(hr);
      }

      // With a complete board there is exactly one outcome, recorded once.
      HandRanking highestRanking = null;

      for (EquityHand h : this.mHands) {
        HandRanking hr = HandRanking.evaluateRanking(log, new EquityCard[] { h.getCard(0), h.getCard(1), this.boardCards.get(0), this.boardCards.get(1), this.boardCards.get(2), this.boardCards.get(3), this.boardCards.get(4) });

        h.setRanking(hr);

        if ((highestRanking == null) || (hr.compareTo(highestRanking) > 0)) {
          highestRanking = hr;
        }
      }

      int nbBests = 0;
      for (EquityHand h : this.mHands) {
        HandRanking hr = h.getRanking();                  

        if (hr.compareTo(highestRanking) == 0) {
          nbBests++;
        }
      }

      if (nbBests == 0) {
        this.splitEquity.addPossibleHand(false, nbBests);
      } else {
        this.splitEquity.addPossibleHand(true, handsCount - nbBests);
      }

      for (EquityHand h : this.mHands) {
        HandRanking hr = h.getRanking();

        if (hr.compareTo(highestRanking) == 0) {
          h.getValue().addPossibleHand(true, nbBests);
        } else
          h.getValue().addPossibleHand(false, nbBests);
      }
    }
  }

  /**
   * Returns seat number to equity for each seat in seatCards. Exceptions are logged rather than
   * thrown, so on failure the map is empty.
   */
  public static HashMap<Integer, Float> getPourcent(List<PokerCard> boardCards, HashMap<Integer, List<PokerCard>> seatCards)
  {		
	  HashMap<Integer,Float> seatPercents = new HashMap<>();		
	  
	  Iterator<Integer> it = seatCards.keySet().iterator();

	  // seatArray and handArray are filled in the same key order, so index i in the hand list maps
	  // back to seatArray.get(i).
	  ArrayList<Integer> seatArray = new ArrayList<>();
	  ArrayList<String> handArray = new ArrayList<>();		
	  while (it.hasNext()) {
		  int seat = it.next();
		  
		  seatArray.add(seat);
		  
		  String cards = "";
		  
		  for (PokerCard card:seatCards.get(seat)) {
			  // Each card contributes its equity-string form, and the concatenation is parsed by
			  // EquityHand.fromString.
			  cards += card.getEquityCards();
		  }
		  
		  handArray.add(cards);
	  }
	  
	  String board = "";
	  
	  for (PokerCard card:boardCards) {
		  board += card.getEquityCards();
	  }
	  
	  EquityCalculator calculator = new EquityCalculator();

	  try {        		        	

		  // An empty board string skips setBoardFromString, which would reject zero cards, and
		  // leads calculate into the sampling branch.
		  if (!board.isEmpty()) {
			  calculator.setBoardFromString(board);
		  }

		  ArrayList<EquityHand> hands = new ArrayList<>();

		  for (int i=0;i<handArray.size();i++) {

			  EquityHand h = EquityHand.fromString(handArray.get(i));

			  hands.add(h);
			  calculator.addHand(h);
		  }

		  // The equity read below comes from values filled by this run, because the hands are new
		  // objects from fromString.
		  calculator.calculate(false);
		  
		  for (int i=0;i<hands.size();i++) {
			  EquityHand hand = hands.get(i);
			  HandEquityValue he = hand.getValue();
			  float equity = he.getEquity();
			  
			  int seat = seatArray.get(i);
			  
			  seatPercents.put(seat, equity);
		  }
	  } catch (Exception e) {
	    e.printStackTrace();
	    SelnolinUtils.error(e.getMessage(),e);
	  }

	  return seatPercents;
  }
  
  /**
   * Requires at least two hands, runs the calculation and logs each player's ranking and equity
   * through SelnolinUtils.info.
   */
  public static void getOdds(String board, ArrayList<String> handsArray) throws Exception {
        
        ArrayList<EquityHand> hands = new ArrayList<>();

        if (handsArray.size() < 2) {
            throw new Exception("You must enter at least 2 hands");
        }                
        
        EquityCalculator calculator = new EquityCalculator();
        
        if (!board.isEmpty()) {
            calculator.setBoardFromString(board);
        }

        for (int i=0;i<handsArray.size();i++) {

            EquityHand h = EquityHand.fromString(handsArray.get(i));

            hands.add(h);
            calculator.addHand(h);
        }

        // Detailed logging is turned on only when a board was given.
        calculator.calculate(calculator.getBoardCards().size() > 0);

        int index = 1;		

        for (EquityHand hand : hands) {

            HandRanking hr = hand.getRanking();
            HandEquityValue he = hand.getValue();					
            
            // After an empty-board run the board list is cleared, so the "~" prefix appears only
            // on sampled results.
            String preprend = (calculator.boardIsEmpty()) ? "~" : "";
            SelnolinUtils.info(String.format("Player %d: %s - %s --- %s%s", index, hand, hr, preprend, he));
            index++;
        }        
    }	
  
}
