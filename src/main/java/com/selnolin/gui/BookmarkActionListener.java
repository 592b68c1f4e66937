/*
 * When a bookmark entry is chosen, moves the main panel to the stored navigation node, reaching
 * the panel through the BackupsMenuListener it was built with.
 */
package com.selnolin.gui;

import com.selnolin.x3.server.filter.common.GlobalNavigationNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BookmarkActionListener implements ActionListener {

	final BackupsMenuListener listener;

	private final GlobalNavigationNode bookmark;

	BookmarkActionListener(BackupsMenuListener backupsMenuListener, GlobalNavigationNode bookmark) {
		this.listener = backupsMenuListener;
		this.bookmark = bookmark;
	}

	public void actionPerformed(ActionEvent e) {
		// The last argument is true only when the bookmark's tab differs by reference from the
		// current node's tab. The current node must be non-null.
		listener.mainPanel.setCurrentGlobalNavigationNode(bookmark, true, bookmark.getTab() != listener.mainPanel.getCurrentGlobalNavigationNode().getTab());
	}
}
