/*
 * Gathers constants shared by the tools screens: the main window's design width, a right number
 * and an enum of tool pages. Classes use these by implementing or referring to the interface.
 */
package com.selnolin.x3.poktools;

/**
 * Constants of the Titan tools and of the main window that shows them.
 */
public interface PoktoolsVariables {

	/** The width the main window is designed for. */
	int MAIN_WINDOW_WIDTH = 1280;

	/** The right to import files by hand, see ApplicationService.hasRight. */
	int RIGHT_MANUAL_IMPORT = 1;

	/**
	 * The Titan tools, each at its page under /poktools/ of the local opencards site. No tool is
	 * named by the current code.
	 */
	enum POKTOOLS {
		;

		private final String url;

		/**
		 * Each tool constant would carry its page path; the enum declares no constants yet.
		 */
		POKTOOLS(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}
}
