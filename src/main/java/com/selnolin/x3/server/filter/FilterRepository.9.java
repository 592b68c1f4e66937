package com.selnolin.x3.server.filter;
import com.selnolin.x3.server.data.common.MysqlVariables;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables;

/**
 * Implements the three variable interfaces, which provide the StatisticVariables.Statistic and
 * HandFinalResult types used below. The class has no fields, so one instance can serve any number
 * of calls.
 */
public class FilterRepository implements StatisticVariables, FilterVariables, MysqlVariables {

    /*
     * Builds the SQL WHERE fragment for a postflop statistic; each fragment ends with " AND ".
     * When vilain is set, the columns of the opponent (VILAIN_ prefix) are used.
     */
    public String getWhereActionPostflopGlobal(StatisticVariables.Statistic statistic, boolean vilain){

        // Every fragment is appended or returned with a trailing " AND ". The caller must follow
        // it with another condition or trim it before the query is complete. For example, vilain
        // true with AF_Flop gives "VILAIN_NB_BR_F > 0 AND VILAIN_ACTION_FLOP_1 > 0 AND ". A
        // statistic with no case here leaves out empty, so the caller gets "" and no restriction
        // is added. A null statistic throws NullPointerException at the switch.
        String out="";
        String vilainAdd="";
        // The prefix goes in front of every column name in a fragment, not only the first, so one
        // fragment never mixes the player's columns with the opponent's. Any new case has to
        // prepend vilainAdd to each column it names.
        if(vilain) vilainAdd="VILAIN_";
        switch (statistic){
            // The plain AF cases pair a bet/raise count with an action check on a street. Postflop
            // and Flop use ACTION_FLOP_1, Turn uses ACTION_TURN_1 and River uses ACTION_RIVER_1.
            // Postflop counts NB_BR, not a per-street count. Each NotDone case differs from its
            // partner only by "= 0" instead of "> 0". Together the pair covers every row that
            // passes the action check, and no row matches both.
            case AF_Postflop_NotDone:
                out+=vilainAdd+"NB_BR = 0 AND "+vilainAdd+"ACTION_FLOP_1 > 0 AND ";
                break;
            case AF_Postflop:
                out+=vilainAdd+"NB_BR > 0 AND "+vilainAdd+"ACTION_FLOP_1 > 0 AND ";
                break;
            case AF_Flop_NotDone:
                out+=vilainAdd+"NB_BR_F = 0 AND "+vilainAdd+"ACTION_FLOP_1 > 0 AND ";
                break;
            case AF_Flop:
                out+=vilainAdd+"NB_BR_F > 0 AND "+vilainAdd+"ACTION_FLOP_1 > 0 AND ";
                break;
            case AF_Turn_NotDone:
                out+=vilainAdd+"NB_BR_T = 0 AND "+vilainAdd+"ACTION_TURN_1 > 0 AND ";
                break;
            case AF_Turn:
                out+=vilainAdd+"NB_BR_T > 0 AND "+vilainAdd+"ACTION_TURN_1 > 0 AND ";
                break;
            case AF_River_NotDone:
                out+=vilainAdd+"NB_BR_R = 0 AND "+vilainAdd+"ACTION_RIVER_1 > 0 AND ";
                break;
            case AF_River:
                out+=vilainAdd+"NB_BR_R > 0 AND "+vilainAdd+"ACTION_RIVER_1 > 0 AND ";
                break;

            // The context cases replace the action check with CONTEXT_POSTFLOP =
            // statistic.getStreetContext(), so no ACTION_*_1 condition is added. A NotDone case
            // here can therefore match rows with no recorded action on that street, as long as the
            // count and the context fit. The context value is concatenated unquoted, so its string
            // form must be something CONTEXT_POSTFLOP can be compared with.
            case AF_R_Postflop_NotDone:
                out+=vilainAdd+"NB_BR = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_R_Postflop:
                out+=vilainAdd+"NB_BR > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_R_Flop:
                // With vilain false, AF_R_Flop gives "NB_BR_F > 0 AND CONTEXT_POSTFLOP = ", then
                // the context value, then " AND ".
                out+=vilainAdd+"NB_BR_F > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_R_Flop_NotDone:
                out+=vilainAdd+"NB_BR_F = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_R_Turn:
                out+=vilainAdd+"NB_BR_T > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_R_Turn_NotDone:
                out+=vilainAdd+"NB_BR_T = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_R_River:
                out+=vilainAdd+"NB_BR_R > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_R_River_NotDone:
                out+=vilainAdd+"NB_BR_R = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;

            // This block and the CIP, C3IP, COOP, C3OOP and NR blocks below repeat the R fragments
            // character for character. The rows chosen differ only by what getStreetContext
            // returns for each constant. Changing that value changes the filter without any edit
            // to this file.
            case AF_3B_Postflop_NotDone:
                out+=vilainAdd+"NB_BR = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_3B_Postflop:
                out+=vilainAdd+"NB_BR > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_3B_Flop:
                out+=vilainAdd+"NB_BR_F > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_3B_Flop_NotDone:
                out+=vilainAdd+"NB_BR_F = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_3B_Turn:
                out+=vilainAdd+"NB_BR_T > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_3B_Turn_NotDone:
                out+=vilainAdd+"NB_BR_T = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_3B_River:
                out+=vilainAdd+"NB_BR_R > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_3B_River_NotDone:
                out+=vilainAdd+"NB_BR_R = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;

            case AF_CIP_Postflop_NotDone:
                out+=vilainAdd+"NB_BR = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_CIP_Postflop:
                out+=vilainAdd+"NB_BR > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_CIP_Flop:
                out+=vilainAdd+"NB_BR_F > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_CIP_Flop_NotDone:
                out+=vilainAdd+"NB_BR_F = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_CIP_Turn:
                out+=vilainAdd+"NB_BR_T > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_CIP_Turn_NotDone:
                out+=vilainAdd+"NB_BR_T = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_CIP_River:
                out+=vilainAdd+"NB_BR_R > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_CIP_River_NotDone:
                out+=vilainAdd+"NB_BR_R = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;

            case AF_C3IP_Postflop_NotDone:
                out+=vilainAdd+"NB_BR = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_C3IP_Postflop:
                out+=vilainAdd+"NB_BR > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_C3IP_Flop:
                out+=vilainAdd+"NB_BR_F > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_C3IP_Flop_NotDone:
                out+=vilainAdd+"NB_BR_F = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_C3IP_Turn:
                out+=vilainAdd+"NB_BR_T > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_C3IP_Turn_NotDone:
                out+=vilainAdd+"NB_BR_T = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_C3IP_River:
                out+=vilainAdd+"NB_BR_R > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_C3IP_River_NotDone:
                out+=vilainAdd+"NB_BR_R = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;

            case AF_COOP_Postflop_NotDone:
                out+=vilainAdd+"NB_BR = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_COOP_Postflop:
                out+=vilainAdd+"NB_BR > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_COOP_Flop:
                out+=vilainAdd+"NB_BR_F > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_COOP_Flop_NotDone:
                out+=vilainAdd+"NB_BR_F = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_COOP_Turn:
                out+=vilainAdd+"NB_BR_T > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_COOP_Turn_NotDone:
                out+=vilainAdd+"NB_BR_T = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_COOP_River:
                out+=vilainAdd+"NB_BR_R > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_COOP_River_NotDone:
                out+=vilainAdd+"NB_BR_R = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;

            case AF_C3OOP_Postflop_NotDone:
                out+=vilainAdd+"NB_BR = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_C3OOP_Postflop:
                out+=vilainAdd+"NB_BR > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_C3OOP_Flop:
                out+=vilainAdd+"NB_BR_F > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_C3OOP_Flop_NotDone:
                out+=vilainAdd+"NB_BR_F = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_C3OOP_Turn:
                out+=vilainAdd+"NB_BR_T > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_C3OOP_Turn_NotDone:
                out+=vilainAdd+"NB_BR_T = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_C3OOP_River:
                out+=vilainAdd+"NB_BR_R > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_C3OOP_River_NotDone:
                out+=vilainAdd+"NB_BR_R = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;

            case AF_NR_Postflop_NotDone:
                out+=vilainAdd+"NB_BR = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_NR_Postflop:
                out+=vilainAdd+"NB_BR > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_NR_Flop:
                out+=vilainAdd+"NB_BR_F > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_NR_Flop_NotDone:
                out+=vilainAdd+"NB_BR_F = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_NR_Turn:
                out+=vilainAdd+"NB_BR_T > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_NR_Turn_NotDone:
                out+=vilainAdd+"NB_BR_T = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_NR_River:
                out+=vilainAdd+"NB_BR_R > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_NR_River_NotDone:
                out+=vilainAdd+"NB_BR_R = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;

            // The AF_factor cases build exactly the same fragments as the matching AF cases,
            // including the ACTION_*_1 checks. This method does not tell the two families apart,
            // so a change made to only one family makes their row sets diverge.
            case AF_factor_Postflop_NotDone:
                out+=vilainAdd+"NB_BR = 0 AND "+vilainAdd+"ACTION_FLOP_1 > 0 AND ";
                break;
            case AF_factor_Postflop:
                out+=vilainAdd+"NB_BR > 0 AND "+vilainAdd+"ACTION_FLOP_1 > 0 AND ";
                break;
            case AF_factor_Flop_NotDone:
                out+=vilainAdd+"NB_BR_F = 0 AND "+vilainAdd+"ACTION_FLOP_1 > 0 AND ";
                break;
            case AF_factor_Flop:
                out+=vilainAdd+"NB_BR_F > 0 AND "+vilainAdd+"ACTION_FLOP_1 > 0 AND ";
                break;
            case AF_factor_Turn_NotDone:
                out+=vilainAdd+"NB_BR_T = 0 AND "+vilainAdd+"ACTION_TURN_1 > 0 AND ";
                break;
            case AF_factor_Turn:
                out+=vilainAdd+"NB_BR_T > 0 AND "+vilainAdd+"ACTION_TURN_1 > 0 AND ";
                break;
            case AF_factor_River_NotDone:
                out+=vilainAdd+"NB_BR_R = 0 AND "+vilainAdd+"ACTION_RIVER_1 > 0 AND ";
                break;
            case AF_factor_River:
                out+=vilainAdd+"NB_BR_R > 0 AND "+vilainAdd+"ACTION_RIVER_1 > 0 AND ";
                break;

            // The AF_factor context blocks likewise equal the AF context blocks and are told apart
            // only through getStreetContext.
            case AF_factor_R_Postflop_NotDone:
                out+=vilainAdd+"NB_BR = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_R_Postflop:
                out+=vilainAdd+"NB_BR > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_R_Flop:
                out+=vilainAdd+"NB_BR_F > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_R_Flop_NotDone:
                out+=vilainAdd+"NB_BR_F = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_R_Turn:
                out+=vilainAdd+"NB_BR_T > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_R_Turn_NotDone:
                out+=vilainAdd+"NB_BR_T = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_R_River:
                out+=vilainAdd+"NB_BR_R > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_R_River_NotDone:
                out+=vilainAdd+"NB_BR_R = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;

            case AF_factor_3B_Postflop_NotDone:
                out+=vilainAdd+"NB_BR = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_3B_Postflop:
                out+=vilainAdd+"NB_BR > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_3B_Flop:
                out+=vilainAdd+"NB_BR_F > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_3B_Flop_NotDone:
                out+=vilainAdd+"NB_BR_F = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_3B_Turn:
                out+=vilainAdd+"NB_BR_T > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_3B_Turn_NotDone:
                out+=vilainAdd+"NB_BR_T = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_3B_River:
                out+=vilainAdd+"NB_BR_R > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_3B_River_NotDone:
                out+=vilainAdd+"NB_BR_R = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;

            case AF_factor_CIP_Postflop_NotDone:
                out+=vilainAdd+"NB_BR = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_CIP_Postflop:
                out+=vilainAdd+"NB_BR > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_CIP_Flop:
                out+=vilainAdd+"NB_BR_F > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_CIP_Flop_NotDone:
                out+=vilainAdd+"NB_BR_F = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_CIP_Turn:
                out+=vilainAdd+"NB_BR_T > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_CIP_Turn_NotDone:
                out+=vilainAdd+"NB_BR_T = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_CIP_River:
                out+=vilainAdd+"NB_BR_R > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_CIP_River_NotDone:
                out+=vilainAdd+"NB_BR_R = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;

            case AF_factor_C3IP_Postflop_NotDone:
                out+=vilainAdd+"NB_BR = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_C3IP_Postflop:
                out+=vilainAdd+"NB_BR > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_C3IP_Flop:
                out+=vilainAdd+"NB_BR_F > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_C3IP_Flop_NotDone:
                out+=vilainAdd+"NB_BR_F = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_C3IP_Turn:
                out+=vilainAdd+"NB_BR_T > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_C3IP_Turn_NotDone:
                out+=vilainAdd+"NB_BR_T = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_C3IP_River:
                out+=vilainAdd+"NB_BR_R > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_C3IP_River_NotDone:
                out+=vilainAdd+"NB_BR_R = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;

            case AF_factor_COOP_Postflop_NotDone:
                out+=vilainAdd+"NB_BR = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_COOP_Postflop:
                out+=vilainAdd+"NB_BR > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_COOP_Flop:
                out+=vilainAdd+"NB_BR_F > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_COOP_Flop_NotDone:
                out+=vilainAdd+"NB_BR_F = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_COOP_Turn:
                out+=vilainAdd+"NB_BR_T > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_COOP_Turn_NotDone:
                out+=vilainAdd+"NB_BR_T = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_COOP_River:
                out+=vilainAdd+"NB_BR_R > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_COOP_River_NotDone:
                out+=vilainAdd+"NB_BR_R = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;

            case AF_factor_C3OOP_Postflop_NotDone:
                out+=vilainAdd+"NB_BR = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_C3OOP_Postflop:
                out+=vilainAdd+"NB_BR > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_C3OOP_Flop:
                out+=vilainAdd+"NB_BR_F > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_C3OOP_Flop_NotDone:
                out+=vilainAdd+"NB_BR_F = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_C3OOP_Turn:
                out+=vilainAdd+"NB_BR_T > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_C3OOP_Turn_NotDone:
                out+=vilainAdd+"NB_BR_T = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_C3OOP_River:
                out+=vilainAdd+"NB_BR_R > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_C3OOP_River_NotDone:
                out+=vilainAdd+"NB_BR_R = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;

            case AF_factor_NR_Postflop_NotDone:
                out+=vilainAdd+"NB_BR = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_NR_Postflop:
                out+=vilainAdd+"NB_BR > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_NR_Flop:
                out+=vilainAdd+"NB_BR_F > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_NR_Flop_NotDone:
                out+=vilainAdd+"NB_BR_F = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_NR_Turn:
                out+=vilainAdd+"NB_BR_T > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_NR_Turn_NotDone:
                out+=vilainAdd+"NB_BR_T = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_NR_River:
                out+=vilainAdd+"NB_BR_R > 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case AF_factor_NR_River_NotDone:
                out+=vilainAdd+"NB_BR_R = 0 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;

            // WTSD needs both flop action and SHOWDOWN = 1, so a showdown row with ACTION_FLOP_1 =
            // 0 is not counted.
            case WTSD :
                out+=vilainAdd+"ACTION_FLOP_1 > 0 AND "+vilainAdd+"SHOWDOWN = 1 AND ";
                break;
            // WTSD_WIN and WTSD_LOOSE test RESULT only, with no SHOWDOWN or ACTION_FLOP_1
            // condition. Their lists leave out the PREFLOP_ showdown results. How their rows line
            // up with WTSD rows therefore depends on how RESULT is stored, not on this method.
            case WTSD_WIN :
                // The HandFinalResult values are concatenated unquoted into the IN list. Their
                // string form must match the values stored in RESULT. The list always holds three
                // entries here: flop, turn and river.
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_WIN_SHOWDOWN+","+StatisticVariables.HandFinalResult.TURN_WIN_SHOWDOWN+","+StatisticVariables.HandFinalResult.RIVER_WIN_SHOWDOWN+") AND ";
                break;
            case WTSD_LOOSE :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_LOOSE_SHOWDOWN+","+StatisticVariables.HandFinalResult.TURN_LOOSE_SHOWDOWN+","+StatisticVariables.HandFinalResult.RIVER_LOOSE_SHOWDOWN+") AND ";
                break;
            // FOLD and COLLECT cover flop, turn and river only. PREFLOP_FOLD and PREFLOP_COLLECT
            // appear only in TOTAL_LOOSE and TOTAL_WIN.
            case FOLD :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_FOLD+","+StatisticVariables.HandFinalResult.TURN_FOLD+","+StatisticVariables.HandFinalResult.RIVER_FOLD+") AND ";
                break;
            // The single-street variants compare RESULT with one value instead of an IN list.
            // FOLD_FLOP, FOLD_TURN and FOLD_RIVER together select the same RESULT values as FOLD.
            case FOLD_FLOP :
                out+=vilainAdd+"RESULT ="+StatisticVariables.HandFinalResult.FLOP_FOLD+" AND ";
                break;
            case FOLD_TURN :
                out+=vilainAdd+"RESULT ="+StatisticVariables.HandFinalResult.TURN_FOLD+" AND ";
                break;
            case FOLD_RIVER :
                out+=vilainAdd+"RESULT ="+StatisticVariables.HandFinalResult.RIVER_FOLD+" AND ";
                break;
            // The CALL cases test only the call count for one street. No action check or context
            // condition is added.
            case CALL_FLOP :
                out+=vilainAdd+"NB_C_F > 0 AND ";
                break;
            case CALL_TURN :
                out+=vilainAdd+"NB_C_T > 0 AND ";
                break;
            case CALL_RIVER :
                out+=vilainAdd+"NB_C_R > 0 AND ";
                break;
            // COLLECT and its per-street variants follow the same pattern as FOLD: one IN list of
            // three values, or one value per street.
            case COLLECT :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_COLLECT+","+StatisticVariables.HandFinalResult.TURN_COLLECT+","+StatisticVariables.HandFinalResult.RIVER_COLLECT+") AND ";
                break;
            case COLLECT_FLOP :
                out+=vilainAdd+"RESULT ="+StatisticVariables.HandFinalResult.FLOP_COLLECT+" AND ";
                break;
            case COLLECT_TURN :
                out+=vilainAdd+"RESULT ="+StatisticVariables.HandFinalResult.TURN_COLLECT+" AND ";
                break;
            case COLLECT_RIVER :
                out+=vilainAdd+"RESULT ="+StatisticVariables.HandFinalResult.RIVER_COLLECT+" AND ";
                break;

            // Each R variant appends the context test to the fragment of the matching
            // unconditioned case. The 3B, CIP, C3IP, COOP, C3OOP and NR groups below repeat these
            // texts and differ only through getStreetContext. The NR group has its WTSD cases here
            // and its FOLD_NR and COLLECT_NR cases after WWSF and LWSF. Case order in a switch
            // does not change the result.
            case WTSD_R :
                out+=vilainAdd+"ACTION_FLOP_1 > 0 AND "+vilainAdd+"SHOWDOWN = 1 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case WTSD_WIN_R :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_WIN_SHOWDOWN+","+StatisticVariables.HandFinalResult.TURN_WIN_SHOWDOWN+","+StatisticVariables.HandFinalResult.RIVER_WIN_SHOWDOWN+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case WTSD_LOOSE_R :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_LOOSE_SHOWDOWN+","+StatisticVariables.HandFinalResult.TURN_LOOSE_SHOWDOWN+","+StatisticVariables.HandFinalResult.RIVER_LOOSE_SHOWDOWN+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case FOLD_R :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_FOLD+","+StatisticVariables.HandFinalResult.TURN_FOLD+","+StatisticVariables.HandFinalResult.RIVER_FOLD+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case COLLECT_R :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_COLLECT+","+StatisticVariables.HandFinalResult.TURN_COLLECT+","+StatisticVariables.HandFinalResult.RIVER_COLLECT+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;

            case WTSD_3B :
                out+=vilainAdd+"ACTION_FLOP_1 > 0 AND "+vilainAdd+"SHOWDOWN = 1 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case WTSD_WIN_3B :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_WIN_SHOWDOWN+","+StatisticVariables.HandFinalResult.TURN_WIN_SHOWDOWN+","+StatisticVariables.HandFinalResult.RIVER_WIN_SHOWDOWN+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case WTSD_LOOSE_3B :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_LOOSE_SHOWDOWN+","+StatisticVariables.HandFinalResult.TURN_LOOSE_SHOWDOWN+","+StatisticVariables.HandFinalResult.RIVER_LOOSE_SHOWDOWN+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case FOLD_3B :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_FOLD+","+StatisticVariables.HandFinalResult.TURN_FOLD+","+StatisticVariables.HandFinalResult.RIVER_FOLD+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case COLLECT_3B :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_COLLECT+","+StatisticVariables.HandFinalResult.TURN_COLLECT+","+StatisticVariables.HandFinalResult.RIVER_COLLECT+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;

            case WTSD_CIP :
                out+=vilainAdd+"ACTION_FLOP_1 > 0 AND "+vilainAdd+"SHOWDOWN = 1 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case WTSD_WIN_CIP :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_WIN_SHOWDOWN+","+StatisticVariables.HandFinalResult.TURN_WIN_SHOWDOWN+","+StatisticVariables.HandFinalResult.RIVER_WIN_SHOWDOWN+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case WTSD_LOOSE_CIP :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_LOOSE_SHOWDOWN+","+StatisticVariables.HandFinalResult.TURN_LOOSE_SHOWDOWN+","+StatisticVariables.HandFinalResult.RIVER_LOOSE_SHOWDOWN+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case FOLD_CIP :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_FOLD+","+StatisticVariables.HandFinalResult.TURN_FOLD+","+StatisticVariables.HandFinalResult.RIVER_FOLD+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case COLLECT_CIP :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_COLLECT+","+StatisticVariables.HandFinalResult.TURN_COLLECT+","+StatisticVariables.HandFinalResult.RIVER_COLLECT+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;

            case WTSD_C3IP :
                out+=vilainAdd+"ACTION_FLOP_1 > 0 AND "+vilainAdd+"SHOWDOWN = 1 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case WTSD_WIN_C3IP :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_WIN_SHOWDOWN+","+StatisticVariables.HandFinalResult.TURN_WIN_SHOWDOWN+","+StatisticVariables.HandFinalResult.RIVER_WIN_SHOWDOWN+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case WTSD_LOOSE_C3IP :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_LOOSE_SHOWDOWN+","+StatisticVariables.HandFinalResult.TURN_LOOSE_SHOWDOWN+","+StatisticVariables.HandFinalResult.RIVER_LOOSE_SHOWDOWN+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case FOLD_C3IP :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_FOLD+","+StatisticVariables.HandFinalResult.TURN_FOLD+","+StatisticVariables.HandFinalResult.RIVER_FOLD+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case COLLECT_C3IP :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_COLLECT+","+StatisticVariables.HandFinalResult.TURN_COLLECT+","+StatisticVariables.HandFinalResult.RIVER_COLLECT+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;

            case WTSD_COOP :
                out+=vilainAdd+"ACTION_FLOP_1 > 0 AND "+vilainAdd+"SHOWDOWN = 1 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case WTSD_WIN_COOP :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_WIN_SHOWDOWN+","+StatisticVariables.HandFinalResult.TURN_WIN_SHOWDOWN+","+StatisticVariables.HandFinalResult.RIVER_WIN_SHOWDOWN+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case WTSD_LOOSE_COOP :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_LOOSE_SHOWDOWN+","+StatisticVariables.HandFinalResult.TURN_LOOSE_SHOWDOWN+","+StatisticVariables.HandFinalResult.RIVER_LOOSE_SHOWDOWN+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case FOLD_COOP :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_FOLD+","+StatisticVariables.HandFinalResult.TURN_FOLD+","+StatisticVariables.HandFinalResult.RIVER_FOLD+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case COLLECT_COOP :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_COLLECT+","+StatisticVariables.HandFinalResult.TURN_COLLECT+","+StatisticVariables.HandFinalResult.RIVER_COLLECT+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;

            case WTSD_C3OOP :
                out+=vilainAdd+"ACTION_FLOP_1 > 0 AND "+vilainAdd+"SHOWDOWN = 1 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case WTSD_WIN_C3OOP :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_WIN_SHOWDOWN+","+StatisticVariables.HandFinalResult.TURN_WIN_SHOWDOWN+","+StatisticVariables.HandFinalResult.RIVER_WIN_SHOWDOWN+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case WTSD_LOOSE_C3OOP :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_LOOSE_SHOWDOWN+","+StatisticVariables.HandFinalResult.TURN_LOOSE_SHOWDOWN+","+StatisticVariables.HandFinalResult.RIVER_LOOSE_SHOWDOWN+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case FOLD_C3OOP :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_FOLD+","+StatisticVariables.HandFinalResult.TURN_FOLD+","+StatisticVariables.HandFinalResult.RIVER_FOLD+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case COLLECT_C3OOP :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_COLLECT+","+StatisticVariables.HandFinalResult.TURN_COLLECT+","+StatisticVariables.HandFinalResult.RIVER_COLLECT+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;

            case WTSD_NR :
                out+=vilainAdd+"ACTION_FLOP_1 > 0 AND "+vilainAdd+"SHOWDOWN = 1 AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case WTSD_WIN_NR :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_WIN_SHOWDOWN+","+StatisticVariables.HandFinalResult.TURN_WIN_SHOWDOWN+","+StatisticVariables.HandFinalResult.RIVER_WIN_SHOWDOWN+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case WTSD_LOOSE_NR :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_LOOSE_SHOWDOWN+","+StatisticVariables.HandFinalResult.TURN_LOOSE_SHOWDOWN+","+StatisticVariables.HandFinalResult.RIVER_LOOSE_SHOWDOWN+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;

            // WWSF takes the collect and won-showdown results for flop, turn and river. LWSF takes
            // the fold and lost-showdown results for the same streets. Both sit behind
            // ACTION_FLOP_1 > 0. The two lists share no value, so a row can satisfy at most one of
            // them.
            case WWSF :
                out+=vilainAdd+"ACTION_FLOP_1 > 0 AND "+vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_COLLECT+","+StatisticVariables.HandFinalResult.TURN_COLLECT+","+StatisticVariables.HandFinalResult.RIVER_COLLECT+","+StatisticVariables.HandFinalResult.FLOP_WIN_SHOWDOWN+","+StatisticVariables.HandFinalResult.TURN_WIN_SHOWDOWN+","+StatisticVariables.HandFinalResult.RIVER_WIN_SHOWDOWN+") AND ";
                break;
            case LWSF :
                out+=vilainAdd+"ACTION_FLOP_1 > 0 AND "+vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_FOLD+","+StatisticVariables.HandFinalResult.TURN_FOLD+","+StatisticVariables.HandFinalResult.RIVER_FOLD+","+StatisticVariables.HandFinalResult.FLOP_LOOSE_SHOWDOWN+","+StatisticVariables.HandFinalResult.TURN_LOOSE_SHOWDOWN+","+StatisticVariables.HandFinalResult.RIVER_LOOSE_SHOWDOWN+") AND ";
                break;

            case FOLD_NR :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_FOLD+","+StatisticVariables.HandFinalResult.TURN_FOLD+","+StatisticVariables.HandFinalResult.RIVER_FOLD+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;
            case COLLECT_NR :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.FLOP_COLLECT+","+StatisticVariables.HandFinalResult.TURN_COLLECT+","+StatisticVariables.HandFinalResult.RIVER_COLLECT+") AND "+vilainAdd+"CONTEXT_POSTFLOP = "+statistic.getStreetContext()+" AND ";
                break;

            // The totals add the PREFLOP_ results and drop the flop action check, so they also
            // count hands that ended before the flop. TOTAL_LOOSE and TOTAL_WIN share no value, so
            // no row matches both.
            case TOTAL_LOOSE :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.PREFLOP_FOLD+","+StatisticVariables.HandFinalResult.FLOP_FOLD+","+StatisticVariables.HandFinalResult.TURN_FOLD+","+StatisticVariables.HandFinalResult.RIVER_FOLD+","+StatisticVariables.HandFinalResult.PREFLOP_LOOSE_SHOWDOWN+","+StatisticVariables.HandFinalResult.FLOP_LOOSE_SHOWDOWN+","+StatisticVariables.HandFinalResult.TURN_LOOSE_SHOWDOWN+","+StatisticVariables.HandFinalResult.RIVER_LOOSE_SHOWDOWN+") AND ";
                break;    
            case TOTAL_WIN :
                out+=vilainAdd+"RESULT IN ("+StatisticVariables.HandFinalResult.PREFLOP_COLLECT+","+StatisticVariables.HandFinalResult.FLOP_COLLECT+","+StatisticVariables.HandFinalResult.TURN_COLLECT+","+StatisticVariables.HandFinalResult.RIVER_COLLECT+","+StatisticVariables.HandFinalResult.PREFLOP_WIN_SHOWDOWN+","+StatisticVariables.HandFinalResult.FLOP_WIN_SHOWDOWN+","+StatisticVariables.HandFinalResult.TURN_WIN_SHOWDOWN+","+StatisticVariables.HandFinalResult.RIVER_WIN_SHOWDOWN+") AND ";
                break;                
            // The INV cases return at once instead of appending to out. Since out is still empty
            // at this point the result is the same. Any text added to out before the switch would
            // be lost for these cases, though.
            case INV : 
                // If both counts are non-negative, the sum is above zero exactly when either count
                // is. For example, NB_C = 0 and NB_BR = 2 give 2 > 0, so the row matches. A NULL
                // in either column makes the sum NULL, and that row does not match. With vilain,
                // the prefix goes on both operands: "VILAIN_NB_C + VILAIN_NB_BR > 0 AND ".
                return vilainAdd+"NB_C + "+vilainAdd+"NB_BR > 0 AND ";
            case INV_FLOP : 
                return vilainAdd+"NB_C_F + "+vilainAdd+"NB_BR_F > 0 AND ";
            case INV_TURN : 
                return vilainAdd+"NB_C_T + "+vilainAdd+"NB_BR_T > 0 AND ";
            case INV_RIVER : 
                return vilainAdd+"NB_C_R + "+vilainAdd+"NB_BR_R > 0 AND ";

            // These labels fall through to a single delegation, which receives statistic and
            // vilain unchanged.
            case continuationBetPostflop : 
            case checkedCbetSituationPostflop : 
            case donkBetPostflop : 
            case checkedDonkBetSituationPostflop : 
            case calledContinuationBetPostflop : 
            case raisedContinuationBetPostflop : 
            case foldedContinuationBetPostflop : 
            case calledDonkBetPostflop : 
            case raisedDonkBetPostflop : 
            case foldedDonkBetPostflop : 
            case checkCalledPostflop : 
            case checkRaisedPostflop : 
            case checkFoldedPostflop : 
            case calledWhenRaisedPostflop : 
            case ThreeBetWhenRaisedPostflop : 
            case foldedWhenRaisedPostflop : 
            case calledInPositionPostflop : 
            case raisedInPositionPostflop : 
            case foldedInPositionPostflop :      
                // This is the last statement of the switch, so no break is needed. A case added
                // after it needs a break here first, or these statistics would also run the new
                // case's code. The returned text is appended as is, so it has to keep the trailing
                // " AND " form for the combined result to stay consistent.
                out+=getWhereActionPostflopFilter(statistic, vilain);       
        }
        return out;

    }

}
