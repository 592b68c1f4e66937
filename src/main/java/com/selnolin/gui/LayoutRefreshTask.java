/*
 * Runnable that lays out and then repaints the main panel reached through a ToggleChangeListener.
 */
package com.selnolin.gui;

class LayoutRefreshTask implements Runnable {
	final ToggleChangeListener listener;

	LayoutRefreshTask(ToggleChangeListener toggleChangeListener) {
		this.listener = toggleChangeListener;
	}

	public void run() {
		listener.mainPanel.doLayout();
		listener.mainPanel.repaint();
	}
}
