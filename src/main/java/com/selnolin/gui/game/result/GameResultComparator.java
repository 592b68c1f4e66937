/*
 * Orders GameResult rows for a results table: the order key picks one metric, the two rows' values
 * are compared numerically to give -1, 0 or 1, and the direction then keeps or flips that sign.
 * The key and direction are fixed when the comparator is built, so changing the sort needs a new
 * comparator. An order key that matches no branch makes every pair compare equal. Ties and NaN
 * values also give 0, because neither > nor < holds for them.
 */
package com.selnolin.gui.game.result;

import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.game.common.GameResult;

import java.util.Comparator;

public class GameResultComparator implements Comparator<GameResult>, FilterVariables {

    String order = "";
    String direction = "";

    /**
     * Both strings are read with equals on every compare call, so they must not be null or compare
     * throws NullPointerException.
     */
    public GameResultComparator(String order, String direction) {
        this.order = order;
        this.direction = direction;
    }

    public int compare(GameResult object1, GameResult object2) {

        // Stays 0 on a tie or an unknown key; branches only ever set 1 or -1, so the sign flip at
        // the end cannot overflow.
        int result = 0;

        // Every branch follows one pattern: read the same metric from both results, then set 1
        // when the first is larger and -1 when it is smaller; e.g. rake rates 0.05 and 0.03 give
        // 1.
        if (order.equals("results.columns.rake_rate")) {
            float value1 = object1.getRakeRate();
            float value2 = object2.getRakeRate();
            if (value1 > value2) {
                result = 1;
            } else if (value1 < value2) {
                result = -1;
            }
        } else if (order.equals("hands.results.column.rake")) {
            float value1 = object1.getRake();
            float value2 = object2.getRake();
            if (value1 > value2) {
                result = 1;
            } else if (value1 < value2) {
                result = -1;
            }
        } else if (order.equals("hands.results.column.net")) {
            float value1 = object1.getNetGain();
            float value2 = object2.getNetGain();
            if (value1 > value2) {
                result = 1;
            } else if (value1 < value2) {
                result = -1;
            }
        } else if (order.equals("hands.results.column.netev")) {
            float value1 = object1.getNetEvGain();
            float value2 = object2.getNetEvGain();
            if (value1 > value2) {
                result = 1;
            } else if (value1 < value2) {
                result = -1;
            }
        } else if (order.equals("hands.results.column.netvshero")) {
            float value1 = object1.getNetVsHero();
            float value2 = object2.getNetVsHero();
            if (value1 > value2) {
                result = 1;
            } else if (value1 < value2) {
                result = -1;
            }
        } else if (order.equals("hands.results.column.nbhands") || order.equals("hands.results.column.percentage")) {
            int value1 = object1.getNbHands();
            int value2 = object2.getNbHands();
            if (value1 > value2) {
                result = 1;
            } else if (value1 < value2) {
                result = -1;
            }
        } else if (order.equals("hands.results.column.nbsessions")) {
            int value1 = object1.getNbSessions();
            int value2 = object2.getNbSessions();
            if (value1 > value2) {
                result = 1;
            } else if (value1 < value2) {
                result = -1;
            }
        } else if (order.equals("hands.results.column.nbentries")) {
            // Entries per session are players divided by sessions, rounded to an int, so close
            // averages collapse; e.g. 12 and 11 players over 5 sessions both give 2 and tie.
            int value1 = Math.round(object1.getNbPlayers() / object1.getNbSessions());
            int value2 = Math.round(object2.getNbPlayers() / object2.getNbSessions());
            if (value1 > value2) {
                result = 1;
            } else if (value1 < value2) {
                result = -1;
            }
        } else if (order.equals("hands.results.column.roi")) {
            int value1 = object1.getROI();
            int value2 = object2.getROI();
            if (value1 > value2) {
                result = 1;
            } else if (value1 < value2) {
                result = -1;
            }
        } else if (order.equals("results.columns.itm")) {
            float value1 = object1.getITM();
            float value2 = object2.getITM();
            if (value1 > value2) {
                result = 1;
            } else if (value1 < value2) {
                result = -1;
            }
        } else if (order.equals("results.columns.average_buyin")) {
            float value1 = object1.getAverageBuyIn();
            float value2 = object2.getAverageBuyIn();
            if (value1 > value2) {
                result = 1;
            } else if (value1 < value2) {
                result = -1;
            }
        } else if (order.equals("results.columns.average_net")) {
            float value1 = object1.getAverageNet();
            float value2 = object2.getAverageNet();
            if (value1 > value2) {
                result = 1;
            } else if (value1 < value2) {
                result = -1;
            }
        } else if (order.equals("results.columns.average_time")) {
            float value1 = object1.getAverageTime();
            float value2 = object2.getAverageTime();
            if (value1 > value2) {
                result = 1;
            } else if (value1 < value2) {
                result = -1;
            }
        } else if (order.equals("results.columns.hourly_net")) {
            float value1 = object1.getNetHourly();
            float value2 = object2.getNetHourly();
            if (value1 > value2) {
                result = 1;
            } else if (value1 < value2) {
                result = -1;
            }
        } else if (order.equals("results.columns.hourly_nbhands")) {
            float value1 = object1.getNbHandsHourly();
            float value2 = object2.getNbHandsHourly();
            if (value1 > value2) {
                result = 1;
            } else if (value1 < value2) {
                result = -1;
            }
        } else if (order.equals("results.columns.amount_global")) {
            float value1 = object1.getTotalBuyins();
            float value2 = object2.getTotalBuyins();
            if (value1 > value2) {
                result = 1;
            } else if (value1 < value2) {
                result = -1;
            }
        } else if (order.equals("results.columns.gain")) {
            float value1 = object1.getRawGain();
            float value2 = object2.getRawGain();
            if (value1 > value2) {
                result = 1;
            } else if (value1 < value2) {
                result = -1;
            }
        } else if (order.equals("hands.results.column.net100")) {
            float value1 = object1.getNet100();
            float value2 = object2.getNet100();
            if (value1 > value2) {
                result = 1;
            } else if (value1 < value2) {
                result = -1;
            }
        } else if (order.equals("hands.results.column.evChips")) {
            float value1 = object1.getEvChipsPerGame();
            float value2 = object2.getEvChipsPerGame();
            if (value1 > value2) {
                result = 1;
            } else if (value1 < value2) {
                result = -1;
            }
        } else if (order.equals("hands.results.column.name")) {

            // The indexes are widened to double so the 1.5 slot used below can sit between two
            // whole indexes.
            double value1 = object1.getIndex();
            double value2 = object2.getIndex();

            // some filter types need a few indexes remapped so that they sort in display order
            if (object1.getFilterType() == 32) {
                if (value1 == 1) {
                    value1 = 8;
                }
                if (value2 == 1) {
                    value2 = 8;
                }
            } else if (object1.getFilterType() == 22) {
                if (value1 == 4) {
                    value1 = 0;
                } else if (value1 == 5) {
                    value1 = 1.5;
                }

                if (value2 == 4) {
                    value2 = 0;
                } else if (value2 == 5) {
                    value2 = 1.5;
                }
            }

            if (value1 > value2) {
                result = 1;
            } else if (value1 < value2) {
                result = -1;
            }
        }

        // Any direction other than the exact string "ASC", including "asc" or "", reverses the
        // order; e.g. a result of 1 becomes -1 and puts the larger value first.
        if (direction.equals("ASC")) {
            return result;
        } else {
            return -result;
        }
    }
}
