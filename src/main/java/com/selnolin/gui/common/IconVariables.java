/*
 * Holds shared Swing icons and cursors as constants of an interface, so any class that implements
 * it, or names it, reads them without qualification. Every field is implicitly public static
 * final, and none is a compile-time constant. All of them are therefore filled in textual order
 * the first time any one is read, which loads every image at once through XImageIcon.getIcon.
 * Small icons, 32x32 forms, selected states and index-addressed arrays sit side by side, and
 * callers pick one by field name or array index. If any initializer throws, the whole interface
 * fails to initialize and none of its fields can be read afterwards.
 */
package com.selnolin.gui.common;

import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.statistic.view.ColoredImageIcon;
import com.selnolin.x3.common.poker.PokerVariables;

import java.awt.Color;
import java.awt.Cursor;

import javax.swing.ImageIcon;

/**
 * Extending PokerVariables passes its members on, so an implementing class sees both sets of names
 * unqualified; a field declared here with the same name as an inherited one hides it.
 */
public interface IconVariables extends PokerVariables {

	/**
	 * The first four status icons are typed XImageIcon rather than ImageIcon, so callers can use
	 * XImageIcon's own members on them without a cast.
	 */
	public static final XImageIcon GENERAL_OK_ICON = XImageIcon.getIcon("/images/ok-12x12.png");
	public static final XImageIcon GENERAL_WARNING_ICON = XImageIcon.getIcon("/images/warning-12x12.png");
	public static final XImageIcon GENERAL_NOK_ICON = XImageIcon.getIcon("/images/nok-12x12.png");
	public static final XImageIcon GENERAL_DISABLED_ICON = XImageIcon.getIcon("/images/disabled-12x12.png");
	/**
	 * Not loaded from a resource: Color(0,0,0,0) has zero alpha, so this icon paints nothing
	 * visible, built with the arguments 16 and 16. It is typed ImageIcon, so it cannot be stored
	 * in the XImageIcon arrays below.
	 */
	public static final ImageIcon GENERAL_EMPTY_ICON = new ColoredImageIcon(new Color(0,0,0,0), 16, 16);

	/**
	 * Uses a different file from GENERAL_WARNING_ICON above ("warning-icon" versus "warning"), so
	 * the two images can be changed independently.
	 */
	public static final XImageIcon warningIcon = XImageIcon.getIcon("/images/warning-icon-12x12.png");
	/**
	 * Wrapping the literal in new String only builds a fresh copy of the same text; the path
	 * handed to getIcon is unchanged, so these entries behave like the plain literals further
	 * down.
	 */
	public static final ImageIcon logoIcon = XImageIcon.getIcon(new String("/images/icone-16x16.png"));
	public static final ImageIcon opencardsIcon = XImageIcon.getIcon(new String("/images/opencards-16x16.png"));
	public static final ImageIcon reviewIcon = XImageIcon.getIcon(new String("/images/sessions/review-16x16.png"));
	public static final ImageIcon startHudIcon = XImageIcon.getIcon(new String("/images/hud/play.png"));
	public static final ImageIcon stopHudIcon = XImageIcon.getIcon(new String("/images/hud/stop.png"));
	
	/**
	 * globalIcon and replayerIcon below are built from the same resource path, so replacing that
	 * image changes both, while repointing one field leaves the other as it is.
	 */
	public static final ImageIcon globalIcon = XImageIcon.getIcon(new String("/images/sites/icons/0.png"));
	public static final ImageIcon saveIcon = XImageIcon.getIcon(new String("/images/buttons/save-16x16.png"));
	public static final ImageIcon homeIcon = XImageIcon.getIcon(new String("/images/home/home-16x16.png"));
	public static final ImageIcon roomsIcon = XImageIcon.getIcon(new String("/images/import/import-16x16.png"));
	
	public static final ImageIcon hudIcon = XImageIcon.getIcon(new String("/images/hud/hud-16x16.png"));
	public static final ImageIcon gameIcon = XImageIcon.getIcon(new String("/images/sessions/sessions-16x16.png"));
	public static final ImageIcon handsIcon = XImageIcon.getIcon(new String("/images/hands/hands-16x16.png"));
	public static final ImageIcon omahaHandsIcon = XImageIcon.getIcon(new String("/images/hands/hands-omaha-16x16.png"));
	public static final ImageIcon playersIcon = XImageIcon.getIcon(new String("/images/players/players-16x16.png"));
	public static final ImageIcon replayerIcon = XImageIcon.getIcon(new String("/images/sites/icons/0.png"));
	
	/**
	 * The Big fields match the 16x16 icons above by name but load separate 32x32 files; nothing
	 * ties the two sizes together, so a renamed image must be updated in both places.
	 */
	public static final ImageIcon sessionsBigIcon = XImageIcon.getIcon(new String("/images/sessions/sessions-32x32.png"));
	public static final ImageIcon handsBigIcon = XImageIcon.getIcon(new String("/images/hands/hands-32x32.png"));
	public static final ImageIcon playersBigIcon = XImageIcon.getIcon(new String("/images/players/players-32x32.png"));
	
	
	/**
	 * notFilteredSquareIcon loads its own square file and is not derived from notFilteredIcon, so
	 * changing one does not change the other.
	 */
	public static final ImageIcon singleSelectionIcon = XImageIcon.getIcon(new String("/images/single-selection-16x16.png"));
	public static final ImageIcon filteredIcon = XImageIcon.getIcon(new String("/images/checked-16x16.png"));
	public static final ImageIcon notFilteredIcon = XImageIcon.getIcon(new String("/images/not-checked-16x16.png"));
	public static final ImageIcon notFilteredSquareIcon = XImageIcon.getIcon(new String("/images/not-checked-square-16x16.png"));
	
	/**
	 * Bookmark and signet icons come in on and off pairs, and the bookmark pair also comes in
	 * 24x24; code that swaps between the states needs both fields of a pair.
	 */
	public static final ImageIcon bookmarkIcon = XImageIcon.getIcon(new String("/images/buttons/bookmark-16x16.png"));
	public static final ImageIcon bookmarkIconBig = XImageIcon.getIcon(new String("/images/buttons/bookmark-24x24.png"));
	public static final ImageIcon noBookmarkIcon = XImageIcon.getIcon(new String("/images/buttons/no-bookmark-16x16.png"));
	public static final ImageIcon noBookmarkIconBig = XImageIcon.getIcon(new String("/images/buttons/no-bookmark-24x24.png"));
	public static final ImageIcon signetsListIcon = XImageIcon.getIcon(new String("/images/buttons/bookmark-list-16x16.png"));
	public static final ImageIcon signetIcon = XImageIcon.getIcon(new String("/images/buttons/signet-16x16.png"));
	public static final ImageIcon noSignetIcon = XImageIcon.getIcon(new String("/images/buttons/no-signet-16x16.png"));
	
	/**
	 * notesIcon and notesExistsIcon are distinct files, so a caller can show whether notes are
	 * present by choosing between them.
	 */
	public static final ImageIcon notesIcon = XImageIcon.getIcon(new String("/images/buttons/notes-16x16.png"));
	public static final ImageIcon notesExistsIcon = XImageIcon.getIcon(new String("/images/buttons/notes-exist-16x16.png"));
	public static final ImageIcon logsIcon = XImageIcon.getIcon(new String("/images/buttons/info-16x16.png"));
	public static final ImageIcon info24Icon = XImageIcon.getIcon(new String("/images/buttons/info-24x24.png"));
	public static final ImageIcon dataIcon = XImageIcon.getIcon(new String("/images/buttons/data-16x16.png"));
	public static final ImageIcon resultsIcon = XImageIcon.getIcon(new String("/images/hands/results-16x16.png"));
	public static final ImageIcon evolutionIcon = XImageIcon.getIcon(new String("/images/hands/evolution-16x16.png"));
	public static final ImageIcon realTimeIcon = XImageIcon.getIcon(new String("/images/real-time-16x16.png"));
	public static final ImageIcon showdownIcon = XImageIcon.getIcon(new String("/images/hands/showdown-16x16.png"));
	public static final ImageIcon replayIcon = XImageIcon.getIcon(new String("/images/replayer/play-16x16.png"));
	
	public static final ImageIcon statisticsIcon = XImageIcon.getIcon(new String("/images/profiles/statistics-16x16.png"));
	public static final ImageIcon contextsIcon = XImageIcon.getIcon(new String("/images/profiles/contexts-16x16.png"));
	public static final ImageIcon ideaIcon = XImageIcon.getIcon(new String("/images/buttons/idea-16x16.png"));
	/**
	 * fileIcon and rootIcon further down are built from the same root image path.
	 */
	public static final ImageIcon fileIcon = XImageIcon.getIcon(new String("/images/buttons/root-16x16.png"));
	public static final ImageIcon folderIcon = XImageIcon.getIcon(new String("/images/import/folder-16x16.png"));
	
	public static final ImageIcon recentIcon = XImageIcon.getIcon(new String("/images/recent-16x16.png"));
	public static final ImageIcon refreshIcon = XImageIcon.getIcon(new String("/images/buttons/refresh-16x16.png"));
	public static final ImageIcon refreshSmallIcon = XImageIcon.getIcon(new String("/images/buttons/refresh-12x12.png"));
	public static final ImageIcon helpIcon = XImageIcon.getIcon(new String("/images/buttons/help-16x16.png"));
	public static final ImageIcon helpBigIcon = XImageIcon.getIcon(new String("/images/buttons/help-32x32.png"));
	
	public static final ImageIcon forumIcon = XImageIcon.getIcon(new String("/images/forum/forum-16x16.png"));
	public static final ImageIcon rootIcon = XImageIcon.getIcon(new String("/images/buttons/root-16x16.png"));

	/**
	 * From here to the arrays the paths are plain literals and the fields run in alphabetical
	 * order of name.
	 */
	public static final ImageIcon actionsIcon = XImageIcon.getIcon("/images/buttons/actions-16x16.png");
	public static final ImageIcon bottomIcon = XImageIcon.getIcon("/images/buttons/bottom-16x16.png");
	/**
	 * calendarIcon and concentrationIcon load from /icons rather than /images, unlike the other
	 * fields here.
	 */
	public static final ImageIcon calendarIcon = XImageIcon.getIcon("/icons/calendar-16x16.png");

	/**
	 * Cash game icons come as a small image plus plain and selected 32x32 forms, all named by the
	 * digit 2 under sessions/types; the tournament trio further down uses 1 the same way.
	 */
	public static final ImageIcon cashgameIcon = XImageIcon.getIcon("/images/sessions/types/2.png");
	public static final ImageIcon cashgameIconBig = XImageIcon.getIcon("/images/sessions/types/2-32x32.png");
	public static final ImageIcon cashgameIconBigSelected = XImageIcon.getIcon("/images/sessions/types/2-selected-32x32.png");
	
	public static final ImageIcon categorizeIcon = XImageIcon.getIcon("/images/buttons/categorize-16x16.png");
	public static final ImageIcon closeIcon = XImageIcon.getIcon("/images/buttons/close-16x16.png");
	public static final ImageIcon concentrationIcon = XImageIcon.getIcon("/icons/concentration-24x24.png");
	public static final ImageIcon copyIcon = XImageIcon.getIcon("/images/buttons/copy-16x16.png");
	
	public static final ImageIcon createIcon = XImageIcon.getIcon("/images/buttons/add-16x16.png");
	public static final ImageIcon deleteIcon = XImageIcon.getIcon("/images/buttons/delete-16x16.png");
	public static final ImageIcon editIcon = XImageIcon.getIcon("/images/buttons/edit-16x16.png");
	public static final ImageIcon emoticonIcon = XImageIcon.getIcon("/images/emoticons/happy.png");
	public static final ImageIcon exportIcon = XImageIcon.getIcon("/images/buttons/export-16x16.png");
    public static final ImageIcon exportImageIcon = XImageIcon.getIcon("/images/buttons/export-image-16x16.png");
	public static final ImageIcon feedSourceIcon = XImageIcon.getIcon("/images/news/feed-16x16.png");
	/**
	 * The file name is the string form of the GameFormat constant plus ".png", so changing that
	 * constant's value changes which file is loaded. GameFormat is not imported, so it resolves to
	 * a member type inherited through PokerVariables or to a type in this package.
	 */
	public static final ImageIcon fullRingIcon = XImageIcon.getIcon("/images/sessions/format/" + GameFormat.FULL_RING + ".png");
	public static final ImageIcon headsUpIcon = XImageIcon.getIcon("/images/sessions/format/" + GameFormat.HEADS_UP + ".png");
	public static final ImageIcon importIcon = XImageIcon.getIcon("/images/buttons/import-16x16.png");
	public static final ImageIcon leftIcon = XImageIcon.getIcon("/images/buttons/left-16x16.png");
	public static final ImageIcon linkIcon = XImageIcon.getIcon("/images/buttons/web-16x16.png");
	public static final ImageIcon loaderIcon = XImageIcon.getIcon("/images/loader.gif");
	public static final ImageIcon lockClosedIcon = XImageIcon.getIcon("/images/parameters/lockClosed-16x16.png");
	/**
	 * lockClosedIcon and lockOpeneddIcon are two separate files under parameters, one for each
	 * lock state.
	 */
	public static final ImageIcon lockOpeneddIcon = XImageIcon.getIcon("/images/parameters/lockOpened-16x16.png");
	public static final ImageIcon maximizeFrameIcon = XImageIcon.getIcon("/images/buttons/maximize-16x16.png");
	public static final ImageIcon minimizeFrameIcon = XImageIcon.getIcon("/images/buttons/minimize-16x16.png");
	public static final ImageIcon normalFrameIcon = XImageIcon.getIcon("/images/buttons/normal-16x16.png");
	public static final ImageIcon openIcon = XImageIcon.getIcon("/images/buttons/open-16x16.png");
	/**
	 * optionsIcon and parametersIcon are built from the same path, so they show one image under
	 * two names.
	 */
	public static final ImageIcon optionsIcon = XImageIcon.getIcon("/images/parameters/parameters-16x16.png");
	public static final ImageIcon parametersIcon = XImageIcon.getIcon("/images/parameters/parameters-16x16.png");
	/**
	 * The only 64x64 file loaded here.
	 */
	public static final ImageIcon parametersIconBig = XImageIcon.getIcon("/images/parameters/parameters-64x64.png");
	public static final ImageIcon quickEditIcon = XImageIcon.getIcon("/images/buttons/quick-edit-16x16.png");
	public static final ImageIcon rightIcon = XImageIcon.getIcon("/images/buttons/right-16x16.png");
	public static final ImageIcon seatsIcon = XImageIcon.getIcon("/images/hud/hud-seats-16x16.png");
	public static final ImageIcon searchIcon = XImageIcon.getIcon("/images/buttons/search-16x16.png");
	public static final ImageIcon selectAllIcon = XImageIcon.getIcon("/images/buttons/select-all-16x16.png");
	public static final ImageIcon sendIcon = XImageIcon.getIcon("/images/send-24x24.png");
	public static final ImageIcon shortHandedIcon = XImageIcon.getIcon("/images/sessions/format/" + GameFormat.SHORT_HANDED + ".png");
	public static final ImageIcon topIcon = XImageIcon.getIcon("/images/buttons/top-16x16.png");
	public static final ImageIcon tournamentsIcon = XImageIcon.getIcon("/images/sessions/types/1.png");
	public static final ImageIcon tournamentsIconBig = XImageIcon.getIcon("/images/sessions/types/1-32x32.png");
	public static final ImageIcon tournamentsIconBigSelected = XImageIcon.getIcon("/images/sessions/types/1-selected-32x32.png");

	/**
	 * Index n holds format image n+1, so iconsFormat[0] is 1.png and iconsFormat[2] is 3.png. The
	 * arrays are created as XImageIcon[] though declared ImageIcon[], so storing a plain ImageIcon
	 * into one throws ArrayStoreException at run time. final fixes only the array reference, and
	 * any caller can still replace its elements.
	 */
	public static final ImageIcon[] iconsFormat = new XImageIcon[] {
			XImageIcon.getIcon(new String("/images/sessions/format/1.png")), 
			XImageIcon.getIcon(new String("/images/sessions/format/2.png")),
			XImageIcon.getIcon(new String("/images/sessions/format/3.png"))};
	/**
	 * Same numbering as iconsFormat: iconsMoney[1] is 2-32x32.png, and iconsMoneySelected holds
	 * the matching selected image at each index, so one index picks both states.
	 */
	public static final ImageIcon[] iconsMoney = new XImageIcon[] {
			XImageIcon.getIcon(new String("/images/sessions/money/1-32x32.png")), 
			XImageIcon.getIcon(new String("/images/sessions/money/2-32x32.png")),
			XImageIcon.getIcon(new String("/images/sessions/money/3-32x32.png"))};
	public static final ImageIcon[] iconsMoneySelected = new XImageIcon[] {
			XImageIcon.getIcon(new String("/images/sessions/money/1-selected-32x32.png")), 
			XImageIcon.getIcon(new String("/images/sessions/money/2-selected-32x32.png")),
			XImageIcon.getIcon(new String("/images/sessions/money/3-selected-32x32.png"))};
	/**
	 * Five entries, so the valid indices are 0 to 4 and reading index 5 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final ImageIcon[] iconsVariant = new XImageIcon[] {
		XImageIcon.getIcon(new String("/images/sessions/variant/1.png")), 
		XImageIcon.getIcon(new String("/images/sessions/variant/2.png")),
		XImageIcon.getIcon(new String("/images/sessions/variant/3.png")), 
		XImageIcon.getIcon(new String("/images/sessions/variant/4.png")),
		XImageIcon.getIcon(new String("/images/sessions/variant/4.png"))};
	/**
	 * iconsVariantBig and iconsVariantSelectedBig line up index for index; index 4, for example,
	 * gives 5-32x32.png in one and 5-selected-32x32.png in the other.
	 */
	public static final ImageIcon[] iconsVariantBig = new XImageIcon[] {
		XImageIcon.getIcon(new String("/images/sessions/variant/1-32x32.png")), 
		XImageIcon.getIcon(new String("/images/sessions/variant/2-32x32.png")),
		XImageIcon.getIcon(new String("/images/sessions/variant/3-32x32.png")), 
		XImageIcon.getIcon(new String("/images/sessions/variant/4-32x32.png")),
		XImageIcon.getIcon(new String("/images/sessions/variant/5-32x32.png"))};
	public static final ImageIcon[] iconsVariantSelectedBig = new XImageIcon[] {
		XImageIcon.getIcon(new String("/images/sessions/variant/1-selected-32x32.png")), 
		XImageIcon.getIcon(new String("/images/sessions/variant/2-selected-32x32.png")),
		XImageIcon.getIcon(new String("/images/sessions/variant/3-selected-32x32.png")), 
		XImageIcon.getIcon(new String("/images/sessions/variant/4-selected-32x32.png")),
		XImageIcon.getIcon(new String("/images/sessions/variant/5-selected-32x32.png"))};
	
	/**
	 * Predefined cursors are fetched once here and shared by every caller, rather than being
	 * looked up wherever a component changes its pointer.
	 */
	public static final Cursor handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
	/**
	 * The south-east resize shape from AWT's predefined set.
	 */
	public static final Cursor gripCursor = Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
	/**
	 * Lets a component set back the ordinary arrow after showing handCursor or gripCursor.
	 */
	public static final Cursor defaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
}
//------------------------------------------------------------------------
//EOF
//------------------------------------------------------------------------
