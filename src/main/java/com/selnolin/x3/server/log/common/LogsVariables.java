/*
 * Integer codes for log categories, import result types and subtypes, used by implementing classes
 * such as LogService. LogService sets 1000 or 1500 as the type of game entries. It treats 3000,
 * like 0, as a signal to reset its unrecognized-file set when clearing.
 */
package com.selnolin.x3.server.log.common;

import com.selnolin.x3.common.GlobalVariables;

public interface LogsVariables extends GlobalVariables {

    public static final int LOG_SITES = 1;
    public static final int LOG_SITES_REP = 2;
    public static final int LOG_HUD = 3;
    public static final int LOG_IMPORT = 4;

    public static final int LOG_IMPORT_TYPE_OK = 1000;
    public static final int LOG_IMPORT_TYPE_SUMMARY = 1500;
    public static final int LOG_IMPORT_TYPE_DOUBLON = 2000;
    public static final int LOG_IMPORT_TYPE_ERROR = 3000;
    public static final int LOG_IMPORT_TYPE_UNKNOWN = 4000;

    public static final int LOG_IMPORT_GLOBAL = 11;
    public static final int LOG_IMPORT_ENTETE = 12;
    public static final int LOG_IMPORT_HAND = 13;
    public static final int LOG_IMPORT_TS = 14;
    public static final int LOG_IMPORT_UNKWOWN = 15;

    public static final int LOG_DEBUG_CALCUL = 21;

    /**
     * Subtype values repeat across groups: 1 is used for site detection, HUD start and replayer
     * hand loading. A subtype therefore only has meaning together with its type.
     */
    public static final int LOG_SUB_TYPE_DETECTION_SITE_REP = 1;
    public static final int LOG_SUB_TYPE_DETECTION_SITE_WND = 2;
    public static final int LOG_SUB_TYPE_FOLDER_ADD_MANUAL = 3;
    public static final int LOG_SUB_TYPE_FOLDER_REMOVE_MANUAL = 4;
    public static final int LOG_SUB_TYPE_FOLDER_ADD_AUTO = 5;
    public static final int LOG_SUB_TYPE_FOLDER_REMOVE_AUTO = 6;

    public static final int LOG_SUB_TYPE_CALCUL_NB_BB = 11;

    public static final int LOG_SUB_TYPE_START_HUD = 1;

    public static final int LOG_SUB_TYPE_REPLAYER_LOAD_HAND = 1;
    public static final int LOG_SUB_TYPE_REPLAYER_INIT_HUD = 2;
    public static final int LOG_SUB_TYPE_REPLAYER_REPLAYER_INFO = 3;
    public static final int LOG_SUB_TYPE_REPLAYER_OPEN_SESSION = 4;

}
