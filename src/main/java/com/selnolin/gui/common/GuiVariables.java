/*
 * Shared GUI constants: a notes length cap, sort direction strings, dotted configuration keys for
 * column settings, and integer ids for tabs, their modules and their submodules. Every field is
 * implicitly public static final because it sits in an interface, even where final is omitted, and
 * each is initialized with a literal, so it is a compile-time constant inlined into the classes
 * that read it; changing a value needs those classes recompiled. Ids are unique only within their
 * group, since the nesting shown by indentation is not encoded in the numbers.
 */
package com.selnolin.gui.common;

public interface GuiVariables {

	public final static int NOTES_MAX_LENGTH = 1024;
        
        // ########### TABS / MODULES / SUBMODULES #########
		
		public static String dir_ASC = "ASC";
		public static String dir_DESC = "DESC";
		
        // ########### CONFIGURATION #########
        public static final String KEY_COLUMN_OPEN = "general.columns.open";
        
        // ########### IMPORTS #########
        public static final String KEY_COLUMN_DETAILS_FOLDERS = "imports.details.columns.folder";
        
        // ########### NEWS  #########
        public static final String KEY_COLUMN_FEED = "news.columns.feed";
        public static final String KEY_COLUMN_URL = "news.columns.url";
        public static final String KEY_COLUMN_NEWS_TITLE = "news.columns.title";

        
        // TABS
            public static int TAB_GAMES = 2;
            /**
             * TAB ids run 2 to 10 and then jump to 20; none uses 0 or 1.
             */
            public static int TAB_HANDS = 3;
            public static int TAB_STATS = 4;
                // MODULES
                public static int MDL_TOURNAMENT_KEY = 1;
                public static int MDL_CASHGAME_KEY = 2;
                    // SUBMODULES
                    public static int SUBMDL_DATA_KEY = 1;
                    public static int SUBMDL_RESULTS_KEY = 2;
                    public static int SUBMDL_EVOLUTION_KEY = 3;

            public static int TAB_IMPORT = 5;
                // MODULES
                public static int MDL_IMPORT_CONFIG_KEY = 1;
                    // SUBMODULES
                    public static int MDL_IMPORT_CONFIG_DATA_KEY = 1;
                /**
                 * Module ids under the import tab restart at 1 and each has its own submodule
                 * numbered 1, so a submodule id means something only together with its module and
                 * tab.
                 */
                public static int MDL_IMPORT_DASHBOARD_KEY = 2;
                    // SUBMODULES
                    public static int SUBMDL_IMPORT_DASHBOARD_DATA_KEY = 1;
                public static int MDL_IMPORT_ERRORS_KEY = 3;
                    // SUBMODULES
                    public static int SUBMDL_IMPORT_ERRORS_DATA_KEY = 1;
                    
            public static int TAB_HUDS = 6;
            
            public static int TAB_NEWS = 7;
                // MODULES
                public static int MDL_NEWS_SUMMARY_KEY = 3;
                
            public static int TAB_PLAYERS = 8;
            
            public static int TAB_SEATS = 9;
                // MODULES
                public static int MDL_HELPERS_SEATS_KEY = 3;
                    // SUBMODULES
                    public static int SUBMDL_HELPERS_SEATS_DATA_KEY = 1;
            
            public static int TAB_PROFILES = 10;
            public static int TAB_STATISTIC_HANDS = 20;

	/**
	 * SUBMDL_NONE, SUBMDL_FAVORITES_MINE, SUBMDL_GAMES, SUBMDL_HUD_CONFIG and SUBMDL_IMPORT_SITES
	 * all equal 1, so a switch using two of them as case labels fails to compile as a duplicate
	 * case.
	 */
	public static int SUBMDL_NONE = 1;
	public static int SUBMDL_FAVORITES_MINE = 1;
	public static int SUBMDL_FAVORITES_SELNOLIN = 2;
	public static int SUBMDL_FAVORITES_FRIENDS = 3;
	public static int SUBMDL_GAMES = 1;
	public static int SUBMDL_HANDS = 2;
	public static int SUBMDL_PROFILS = 3;
	public static int SUBMDL_OTHER = 4;
	public static int SUBMDL_CONTEXT = 5;
	public static int SUBMDL_REPARTITION_HANDS = 6;
	public static int SUBMDL_OPPONENTS = 7;

	public static int SUBMDL_HUD_CONFIG = 1;
	public static int SUBMDL_HUD_FILTERS = 2;
	public static int SUBMDL_HUD_LEVELS = 3;
	
	public static int SUBMDL_IMPORT_SITES = 1;
	public static int SUBMDL_IMPORT_SEATS = 2;
	public static int SUBMDL_IMPORT_LOGS = 3;
	
	public static int MIN_FOR_GROUPING = 1000;
}
