/*
 * Shared constants for the replayer: integer codes for action types and a set of button and table
 * icons. Each icon comes from XImageIcon.getIcon with a classpath-style image path. The int codes
 * are compile-time constants, so reading one does not initialize the interface. The first read of
 * any icon field initializes the interface, and that creates every icon in it at once.
 */
package com.selnolin.gui.replayer;

import com.selnolin.gui.component.common.XImageIcon;

/**
 * Fields declared in an interface are implicitly public, static and final, so the modifiers
 * written below add nothing.
 */
public interface ReplayerVariables {

	// Action Types
	static final int ACTION_HANDS = 3;
	static final int ACTION_RESULTS = 4;
	static final int ACTION_EVOLUTION = 5;
	static final int ACTION_REPLAY = 6;
	static final int ACTION_EDITION = 8;
	static final int ACTION_STATS = 10;
	static final int ACTION_PLAYERS = 11;

	/**
	 * Table-level images: a card image, the table button, the background and two logo images.
	 */
	static final XImageIcon cardIcon = XImageIcon.getIcon(new String("/images/cards/replayer/0.png"));
	static final XImageIcon tableButtonIcon = XImageIcon.getIcon(new String("/images/replayer/button.png"));
	static final XImageIcon replayerBackgroundIcon = XImageIcon.getIcon(new String("/images/replayer/background-x2.png"));
	static final XImageIcon replayerLogoIcon = XImageIcon.getIcon(new String("/images/login/logo.png"));
	static final XImageIcon replayerLogoBigIcon = XImageIcon.getIcon(new String("/images/login/loading.png"));

	/**
	 * Hand-navigation buttons come in four variants each, told apart by file suffix: plain for
	 * normal, -over for mouse-over, -pressed and -disabled.
	 */
	static final XImageIcon firstHandIcon = XImageIcon.getIcon(new String("/images/replayer/first-hand.png"));
	static final XImageIcon firstHandOverIcon = XImageIcon.getIcon(new String("/images/replayer/first-hand-over.png"));
	static final XImageIcon firstHandPressedIcon = XImageIcon.getIcon(new String("/images/replayer/first-hand-pressed.png"));
	static final XImageIcon firstHandDisabledIcon = XImageIcon.getIcon(new String("/images/replayer/first-hand-disabled.png"));
	static final XImageIcon previousHandIcon = XImageIcon.getIcon(new String("/images/replayer/previous-hand.png"));
	static final XImageIcon previousHandOverIcon = XImageIcon.getIcon(new String("/images/replayer/previous-hand-over.png"));
	static final XImageIcon previousHandPressedIcon = XImageIcon.getIcon(new String("/images/replayer/previous-hand-pressed.png"));
	static final XImageIcon previousHandDisabledIcon = XImageIcon.getIcon(new String("/images/replayer/previous-hand-disabled.png"));
	static final XImageIcon nextHandIcon = XImageIcon.getIcon(new String("/images/replayer/next-hand.png"));
	static final XImageIcon nextHandOverIcon = XImageIcon.getIcon(new String("/images/replayer/next-hand-over.png"));
	static final XImageIcon nextHandPressedIcon = XImageIcon.getIcon(new String("/images/replayer/next-hand-pressed.png"));
	static final XImageIcon nextHandDisabledIcon = XImageIcon.getIcon(new String("/images/replayer/next-hand-disabled.png"));
	static final XImageIcon lastHandIcon = XImageIcon.getIcon(new String("/images/replayer/last-hand.png"));
	static final XImageIcon lastHandOverIcon = XImageIcon.getIcon(new String("/images/replayer/last-hand-over.png"));
	static final XImageIcon lastHandPressedIcon = XImageIcon.getIcon(new String("/images/replayer/last-hand-pressed.png"));
	static final XImageIcon lastHandDisabledIcon = XImageIcon.getIcon(new String("/images/replayer/last-hand-disabled.png"));

	/**
	 * Action-step and playback buttons follow the same suffix scheme. Play has only normal, over
	 * and pressed variants, while stop also has a disabled one.
	 */
	static final XImageIcon previousActionIcon = XImageIcon.getIcon(new String("/images/replayer/previous.png"));
	static final XImageIcon previousActionOverIcon = XImageIcon.getIcon(new String("/images/replayer/previous-over.png"));
	static final XImageIcon previousActionPressedIcon = XImageIcon.getIcon(new String("/images/replayer/previous-pressed.png"));
	static final XImageIcon previousActionDisabledIcon = XImageIcon.getIcon(new String("/images/replayer/previous-disabled.png"));
	static final XImageIcon nextActionIcon = XImageIcon.getIcon(new String("/images/replayer/next.png"));
	static final XImageIcon nextActionOverIcon = XImageIcon.getIcon(new String("/images/replayer/next-over.png"));
	static final XImageIcon nextActionPressedIcon = XImageIcon.getIcon(new String("/images/replayer/next-pressed.png"));
	static final XImageIcon nextActionDisabledIcon = XImageIcon.getIcon(new String("/images/replayer/next-disabled.png"));
	static final XImageIcon playIcon = XImageIcon.getIcon(new String("/images/replayer/play.png"));
	static final XImageIcon playOverIcon = XImageIcon.getIcon(new String("/images/replayer/play-over.png"));
	static final XImageIcon playPressedIcon = XImageIcon.getIcon(new String("/images/replayer/play-pressed.png"));
	static final XImageIcon stopIcon = XImageIcon.getIcon(new String("/images/replayer/stop.png"));
	static final XImageIcon stopOverIcon = XImageIcon.getIcon(new String("/images/replayer/stop-over.png"));
	static final XImageIcon stopPressedIcon = XImageIcon.getIcon(new String("/images/replayer/stop-pressed.png"));
	static final XImageIcon stopDisabledIcon = XImageIcon.getIcon(new String("/images/replayer/stop-disabled.png"));

}
