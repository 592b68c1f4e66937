/*
 * Collects static Swing helpers shared by the GUI. They cover panel factories that wrap one
 * component in a layout for centering or alignment, window placement relative to a component or
 * the main window, and browser opening through the application service's server and autologin
 * lookup. They also provide event-grouped undo for text components, room state mapping to icons,
 * colors and titles, and color contrast adjustment. The OS type and version strings are mutable
 * static state read by isMac, the shortcut key names and the version label. The undo support
 * stores its manager on the text component as a client property, so forgetUndo only acts after
 * installUndo. The contrast helpers chain relativeLuminance into contrast, and the two public
 * color methods compare its result against 4.5 or against each other.
 */
package com.selnolin.gui.utils;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.application.common.ApplicationVariables;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.room.common.Room;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.JTextComponent;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;

/**
 * Implements GlobalVariables and ApplicationVariables so their constants, such as logsIcon,
 * greyColor and the state icons, are used without qualification.
 */
public class GuiUtils implements GlobalVariables,ApplicationVariables{

  
   /**
    * Compared verbatim with "MacOS" by isMac, so any other spelling or case counts as non-Mac;
    * setOSType replaces it for every caller since it is static.
    */
   private static String OSType="WinOS";
   public static String getOSType() {
 	return OSType;
    }

    public static void setOSType(String oSType) {
 	OSType = oSType;
    }
 
    /**
     * Shown after "V" in getSoftwareVersion; replaced through setVersion.
     */
    private static String version="[TEST]";
    public static final String txt="txt";
    public static final String jpeg="jpeg";
    public static final String jpg="jpg";
    public static final String gif="gif";
    public static final String tiff="tiff";
    public static final String tif="tif";
    public static final String png="png";
    public static final String csv="csv";
    public static final String json="json";
    
    /**
     * Milliseconds; starts at 250 but the static block below overwrites it with the desktop
     * setting when one is present.
     */
    public static int multiClickInterval=250;
    
    /**
     * Client-property key under which installUndo stores the GroupedUndo and forgetUndo looks it
     * up.
     */
    private static final String UNDO_KEY = "selnolin.undo";
    
    
    /**
     * State codes produced by getState; getStateIcon and getStateColor switch on their literal
     * values 2, 3 and 4, and getStateTitle appends the code to a message key, so renumbering them
     * changes all three.
     */
    public static final int INSTALLATION_COMPLETED=1;
    public static final int POTENTIAL_PROBLEMS=2;
    public static final int INSTALLATION_INCOMPLETE=3;
    public static final int DESACTIVATED=4;
    /**
     * Minimum contrast ratio that getReadableForeground accepts, on a scale from 1 (same
     * luminance) to 21 (black on white).
     */
    private static final double READABLE_CONTRAST = 4.5D;
    
    static{
    	    //Gets user preference as double-click click interval.
            Object o = Toolkit.getDefaultToolkit().getDesktopProperty("awt.multiClickInterval");
            // The desktop property may be absent or not an Integer; in that case the 250 ms
            // default is kept.
            int doubleClickDelay =  o instanceof Integer ? (Integer) o : 250;
            multiClickInterval=doubleClickDelay;
    }
    
    
    public static String getVersion() {
    	return version;
    }
    	    
    public static void setVersion(String newVersion) {
    	version = newVersion;
    }
    	    
    public static boolean isMac() {
     	return getOSType().equals("MacOS");
    }
 
    public static String getSoftwareVersion(){
    	// With the defaults this gives "SELNOLIN - V[TEST] - WinOS".
    	return "SELNOLIN - V"+getVersion()+" "+"-"+" "+getOSType();
    }
    
    /**
     * Returns the lower-cased text after the last dot, or null when there is none: "photo.JPG"
     * gives "jpg" and "a.tar.gz" gives "gz", while ".bashrc" (dot at index 0) and "file." (dot at
     * the end) both give null.
     */
    public static String getExtension(File f) {
        String ext = null;
        String s = f.getName();
        int i = s.lastIndexOf('.');

        if (i > 0 &&  i < s.length() - 1) {
            ext = s.substring(i+1).toLowerCase();
        }
        return ext;
    }
    
    /**
     * A single-cell GridBagLayout centers its child by default, which the overloads below rely on;
     * the panel is transparent so the parent background shows through.
     */
    public static JPanel createCenteredPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setOpaque(false);
		return panel;
	}

	public static JPanel createCenteredPanel(final Component componentToCenter) {
		final JPanel panel = createCenteredPanel();
		final GridBagConstraints c = new GridBagConstraints();
		// Fill NONE with zero weight keeps the component at its preferred size, and the spare
		// space around it is split evenly, leaving it centered.
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridx = 0;
		c.gridy = 0;
		panel.add(componentToCenter, c);
		return panel;
	}
	
	public static JPanel createCenteredBoxPanel(final Component componentToCenter) {
		final JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		// Glue above and below absorbs extra height equally, centering the component along the Y
		// axis.
		panel.add(Box.createGlue());
		panel.add(componentToCenter);
		panel.add(Box.createGlue());
		return panel;
	}
	
	public static JPanel createCenteredPanel(final Component componentToCenter, Color backgroundColor) {
		final JPanel panel =createCenteredPanel(componentToCenter);
		panel.setOpaque(true);
		panel.setBackground(backgroundColor);
		return panel;
	}
	
	public static JPanel createCenteredPanel(final Component componentToCenter, Color backgroundColor,Dimension preferredSize) {
		final JPanel panel =createCenteredPanel(componentToCenter);
		panel.setOpaque(true);
		panel.setBackground(backgroundColor);
		panel.setPreferredSize(preferredSize);
		return panel;
	}
	
	public static JPanel createCenteredTitledPanel(final Component componentToCenter, String title) {
		// The inner empty border adds a 5-pixel gap between the component and the titled frame
		// drawn on the outer panel.
		final JPanel panel =createCenteredBorderLayoutPanel(componentToCenter);
		panel.setBorder(new EmptyBorder(5,5,5,5));
		
		final JPanel panelWithTitle= new JPanel(new BorderLayout(0,0));
		panelWithTitle.setOpaque(false);
		panelWithTitle.add(panel, BorderLayout.CENTER);
		panelWithTitle.setBorder(createTitledBorder(title));
		return panelWithTitle;
	}
	
	public static JPanel createCenteredPanel(final Component componentToCenter, final int fill) {
		final JPanel panel = createCenteredPanel();
		panel.setOpaque(false);
		final GridBagConstraints c = new GridBagConstraints();
		// Unlike the other overloads the weights are 1, so the cell takes all free space and the
		// given fill constant (for example BOTH) decides whether the component stretches into it.
		c.fill = fill;
		c.weightx = 1;
		c.weighty = 1;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridx = 0;
		c.gridy = 0;
		panel.add(componentToCenter, c);
		return panel;
	}
	
	public static JPanel createCenteredBorderLayoutPanel(final Component componentToCenter) {
		final JPanel panel = new JPanel(new BorderLayout(0,0));
		panel.setOpaque(false);
		panel.add(componentToCenter, BorderLayout.CENTER);
		return panel;
	}
	
	public static JPanel createCenteredOpaquePanel(final Component componentToCenter) {
		final JPanel panel = createCenteredPanel();
		panel.setOpaque(true);
		final GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridx = 0;
		c.gridy = 0;
		panel.add(componentToCenter, c);
		return panel;
	}
	
	public static JPanel createCenteredOpaquePanel(final Component componentToCenter, Color bkg) {
		final JPanel panel = createCenteredOpaquePanel(componentToCenter);
		panel.setBackground(bkg);
		return panel;
	}
	
	public static JPanel createOpaquePanel(final Component componentToCenter) {
		final JPanel panel = new JPanel(new BorderLayout(0,0));
		panel.setBorder(new EmptyBorder(0,5,0,0));
		panel.setOpaque(true);
		panel.add(componentToCenter, BorderLayout.CENTER);
		return panel;
	}
	
	public static JPanel createLeftAlignedPanel(final Component componentToAlign) {
		final JPanel panel = new JPanel(new BorderLayout(0,0));
		panel.setOpaque(false);
		// Wrapping in a centered panel keeps the component at its preferred size inside the WEST
		// region, which would otherwise stretch it to the full height.
		panel.add(createCenteredPanel(componentToAlign), BorderLayout.WEST);
		return panel;
	}
	
	public static JLabel createInfoIcon(String comment) {
	    // The label shows logsIcon with the comment as its tooltip and a hand cursor; a 5-pixel
	    // left gap separates it from preceding content.
	    JLabel headactionlabel = new JLabel(logsIcon);
	    headactionlabel.setBorder(new EmptyBorder(0,5,0,0));
	    headactionlabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	    headactionlabel.setToolTipText(comment);
	    headactionlabel.addMouseListener(new MouseAdapter() {
	    	// Holds the delay saved on entry; -1 marks that nothing was saved, so an exit without
	    	// a prior entry leaves the shared setting alone.
	    	int dismissDelay=-1;
			@Override
			public void mouseEntered(MouseEvent e) {
				dismissDelay=ToolTipManager.sharedInstance().getDismissDelay();
				// The tooltip manager is shared by the whole application, so the maximal delay
				// keeps this tooltip open while hovered and is put back on exit.
				ToolTipManager.sharedInstance().setDismissDelay(Integer.MAX_VALUE);
			}
			@Override
			public void mouseExited(MouseEvent e) {
				if(dismissDelay>=0){
					ToolTipManager.sharedInstance().setDismissDelay(dismissDelay);
				}
			}

	        
	    });
		return headactionlabel;
	}
	
	public static JPanel createLeftAlignedBorderPanel(final Component componentToAlign) {
		final JPanel panel = new JPanel(new BorderLayout(0,0));
		panel.setOpaque(false);
		panel.add(componentToAlign, BorderLayout.WEST);
		return panel;
	}
	
	public static JPanel createLeftAlignedPanel(final Component componentToAlign,Dimension dimension) {
		final JPanel panel = new JPanel(new BorderLayout(0,0));
		panel.setOpaque(false);
		panel.add(createCenteredPanel(componentToAlign), BorderLayout.WEST);
		panel.setPreferredSize(dimension);
		return panel;
	}
	
	public static JPanel createLeftAlignedPanel(final Component componentToAlign,Color color) {
		final JPanel panel = new JPanel(new BorderLayout(0,0));
		panel.setOpaque(true);
		panel.add(createCenteredPanel(componentToAlign), BorderLayout.WEST);
		panel.setBackground(color);
		return panel;
	}
	
	public static JPanel createRightAlignedPanel(final Component componentToAlign) {
		final JPanel panel = new JPanel(new BorderLayout(0,0));
		panel.setOpaque(false);
		panel.add(createCenteredPanel(componentToAlign), BorderLayout.EAST);
		return panel;
	}
	
	public static JPanel createCenteredPanel(final Component componentToCenter, Dimension preferredSize){
		final JPanel panel =createCenteredPanel(componentToCenter);
		panel.setPreferredSize(preferredSize);
		return panel;
	}
	
	public static JPanel createTransparentPanel(Component componentToAdd){
		JPanel panel=new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.setOpaque(false);
		panel.add(componentToAdd);
		return panel;
	}

	/**
	 * Positions the frame centered over the specified component and shows it.
	 * The frame is centered on the screen when the application is not yet
	 * initialised, or when it is a dialog and the main window is hidden or iconified.
	 */
	public static void setLocationRelativeTo(final Window frame, final Component comp) {
		// Bounds are read up front, so the frame should already be sized (for example packed) or
		// the centering math below uses a zero size.
		Rectangle frameSize = frame.getBounds();
		// Before the application is initialised, any target other than the main window is ignored
		// and the frame goes to the screen center.
		if (!SelnolinApplication.getApplicationService().isInited() && comp!=SelnolinWindow.getWindow()) {
			frame.setLocationRelativeTo(null);
			frame.setVisible(true);
		} else if(comp==SelnolinWindow.getWindow()){
			// When the main window is hidden or iconified, a dialog is centered on the screen
			// rather than over it.
			if(frame instanceof JDialog && (!SelnolinWindow.getWindow().isVisible() || SelnolinWindow.getWindow().getState()==JFrame.ICONIFIED)){
				((JDialog)frame).setLocationRelativeTo(null);
				frame.setVisible(true);
			} else {
				// Otherwise the main window is brought up through showWindow before its on-screen
				// position is read.
				SelnolinWindow.getWindow().showWindow();
				if (comp != null && comp.isVisible()) {
					Point compSize = comp.getLocationOnScreen();
					Rectangle compBounds = comp.getBounds();
					// Centers over the component: with the component at (100,200) sized 400x300
					// and a 200x100 frame, x = 100+200-100 = 200 and y = 200+150-50 = 300.
					int x = (int) ((compSize.getX() + compBounds.getWidth() / 2) - (frameSize.getWidth() / 2));
					int y = (int) ((compSize.getY() + compBounds.getHeight() / 2) - (frameSize.getHeight() / 2));
					frame.setLocation(x, y);
					frame.setVisible(true);
				} else {
					// Window.setLocationRelativeTo centers on the screen when comp is null or not
					// showing.
					frame.setLocationRelativeTo(comp);
					frame.setVisible(true);
				}
			}
		} else if (comp != null && comp.isVisible()) {
			Point compSize = comp.getLocationOnScreen();
			Rectangle compBounds = comp.getBounds();
			int x = (int) ((compSize.getX() + compBounds.getWidth() / 2) - (frameSize.getWidth() / 2));
			int y = (int) ((compSize.getY() + compBounds.getHeight() / 2) - (frameSize.getHeight() / 2));
			frame.setLocation(x, y);
			frame.setVisible(true);
		} else {
			frame.setLocationRelativeTo(comp);
			frame.setVisible(true);
		}
	}

	/**
	 * Like {@link SwingUtilities#getWindowAncestor(Component)} but returns the component itself when it is a window.
	 *
	 * @param component The component from which to find the ancestor.
	 * @return The window for the component.
	 */
	public static Window getWindowAncestor(final Component component) {
		if(component instanceof SelnolinWindow){
			return (SelnolinWindow)component;
		}
		if(component instanceof JDialog){
			return (JDialog)component;
		}
		if (component instanceof Window) {
			return (Window) component;
		}
		return SwingUtilities.getWindowAncestor(component);
	}
	
	public static TitledBorder createTitledBorder(String title){
		TitledBorder titledBorder=new TitledBorder(title);
		titledBorder.setTitleColor(Color.WHITE);
		titledBorder.setTitleJustification(TitledBorder.CENTER);
		// Title text is white and centered; the frame line is one pixel wide in greyColor darkened
		// twice.
		titledBorder.setBorder(new LineBorder(greyColor.darker().darker(), 1));
		return titledBorder;
	}
	
	public static void openAccount() {
		try {
			// The account path comes from the localized message bundle and is appended to the
			// server address; any failure, such as a malformed URI, is only printed.
			browse(new URI(SelnolinApplication.getApplicationService().getServer()+I18NManager.getMessage("urls.account")));
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	public static void openSupport() {
		try {
			browse(new URI(SelnolinApplication.getApplicationService().getServer()+I18NManager.getMessage("urls.support")));
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}
	
	public static void browse(URI uri) {
		// For a URI on the application server, the server prefix is stripped so getAutologinUrl
		// receives only the path: with server S and uri S + "/account", it gets "/account".
		String search = SelnolinApplication.getApplicationService().getServer();
		try {
			String url = uri.toString();
			try {
				if (url.indexOf(search) != -1) {
					url = url.substring(url.indexOf(search) + search.length());
				}
			} catch (Exception e) {
			}
			// A non-null autologin address takes precedence; otherwise a path starting with "/" is
			// rejoined to the server, and any other string opens the URI as given.
			String autologin = SelnolinApplication.getApplicationService().getAutologinUrl(url);
			if (autologin != null) {
				Desktop.getDesktop().browse(new URI(autologin));
			} else {
				Desktop.getDesktop().browse(url.startsWith("/") ? new URI(SelnolinApplication.getApplicationService().getServer() + url) : uri);
			}
		} catch (Exception exc) {
			// Failures from the lookup or the desktop browser are shown in a details dialog over
			// the main window as well as printed.
			SelnolinApplication.getGuiService().showDetailsDialog(SelnolinWindow.getWindow(), null, I18NManager.getMessage("browse.error"), exc);
			exc.printStackTrace();
		}
	}
	
	/**
	 * Opens the URI directly, skipping both the server-prefix stripping and the autologin lookup
	 * done by browse.
	 */
	public static void browseNoAutologin(URI uri) {
		try {
			Desktop.getDesktop().browse(uri);
		} catch (Exception exc) {
			SelnolinApplication.getGuiService().showDetailsDialog(SelnolinWindow.getWindow(), null, I18NManager.getMessage("browse.error"), exc);
			exc.printStackTrace();
		}
	}
	
	/**
	 * Installs a simple undo manager for the given text component.
	 * 
	 * Supported keyboard shortcuts are CMD/CTRL-Z for undo, and CMD/CTRL-Y and CMD/CTRL-SHIFT-Z for redo.
	 * 
	 * @param area The text area to apply the undo manager to.
	 */
	public static void installUndo(final JTextComponent area) {
		// One manager per call, stored as a client property so forgetUndo can find it later.
		final GroupedUndo undo = new GroupedUndo();
		area.putClientProperty(UNDO_KEY, undo);
		area.getDocument().addUndoableEditListener(undo);
		// The menu shortcut mask is the platform's menu modifier, Command on macOS and Ctrl
		// elsewhere, matching getCtrlShortcutKeyName.
		int shortcut = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
		area.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, shortcut), "selnolinUndo");
		area.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, shortcut), "selnolinRedo");
		// Shift plus the shortcut on Z adds a second redo binding.
		area.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, shortcut | InputEvent.SHIFT_MASK), "selnolinRedo");
		area.getActionMap().put("selnolinUndo", new AbstractAction() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// The open group is not yet in the manager's list, so it is closed first;
				// otherwise the last typed run could not be undone.
				undo.close();
				if (undo.canUndo()) {
					undo.undo();
				}
			}
		});
		area.getActionMap().put("selnolinRedo", new AbstractAction() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Closing before redo commits any open group; UndoManager.addEdit drops redoable
				// edits, so redo after fresh typing does nothing.
				undo.close();
				if (undo.canRedo()) {
					undo.redo();
				}
			}
		});
	}

	/**
	 * Removes the current user change history list, such that current edits can't be undone.
	 * 
	 * @param area The text area to apply the changes to. Must have had the undo manager installed via {@link GuiUtils#installUndo(javax.swing.text.JTextComponent)}. Otherwise it is ignored.
	 */
	public static void forgetUndo(final JTextComponent area) {
		final Object undoKey = area.getClientProperty(UNDO_KEY);
		if (undoKey instanceof GroupedUndo) {
			((GroupedUndo) undoKey).forget();
		}
	}

	/**
	 * Internal helper class that groups the edits caused by a single user action so they are undone and redone in one go.
	 */
	private static class GroupedUndo extends UndoManager {
		/**
		 * The event that produced the current group; further edits from the same event join that group.
		 */
		private Object event;

		/**
		 * If not null, a collective undo that groups up multiple edit events according to the event ID.
		 */
		private CompoundEdit group;

		@Override
		public synchronized void undoableEditHappened(final UndoableEditEvent e) {
			// Edits raised while the same AWT event is dispatched, such as the remove and insert
			// of one paste over a selection, share one CompoundEdit.
			final Object current = EventQueue.getCurrentEvent();
			// A new group starts when none is open, when the edit arrives outside event dispatch
			// (current is null), or when the event differs from the one that opened the group; the
			// previous group is committed first.
			if ((group == null || current == null) || current != event) {
				close();
				group = new CompoundEdit();
				group.addEdit(e.getEdit());
				event = current;
			} else {
				group.addEdit(e.getEdit());
			}
		}

		/**
		 * Closes the current compound edit (if any).
		 */
		synchronized void close() {
			if (group != null) {
				// end() seals the compound edit before it is handed to the manager as a single
				// undoable step.
				group.end();
				addEdit(group);
				group = null;
			}
		}

		/**
		 * Drops the current group and discards all recorded edits.
		 */
		synchronized void forget() {
			// The open group is dropped without being added, so its edits are lost along with the
			// history.
			group = null;
			discardAllEdits();
		}
	}
	
	/**
	 * Blocks the calling thread until a helper thread has slept the given time; interruptions of
	 * either thread are swallowed, so the wait can end early without notice.
	 */
	public static void doSleep(final long milliseconds) {
		Thread t = new Thread("doSleep") {
			@Override
			public void run() {
				try {
					sleep(milliseconds);
				} catch (Exception e) {
					//Nothing to do here
				}
			}
		};
		t.start();
		try {
			t.join();
		} catch (Exception e) {
			//Nothing to do here
		}
	}

	public static ImageIcon getScaledIcon(String path, int width, int height){
		ImageIcon imageIcon=XImageIcon.getIcon(path);
		Image image = imageIcon.getImage();
		// Width and height are applied as given, so the aspect ratio is kept only if the caller
		// passes matching values; SCALE_SMOOTH favours quality over speed.
		Image newimg = image.getScaledInstance(width, height,java.awt.Image.SCALE_SMOOTH);
		imageIcon = new ImageIcon(newimg);
		return imageIcon;
	}
	
	/**
	 * Thresholds are strict: 150 gives COLOR_SELECTION_SELNOLIN_2, 151 gives
	 * COLOR_SELECTION_SELNOLIN_3, and 10 or less falls to COLOR_AGRESSION_SELNOLIN_3.
	 */
	public static Color getNbBBColor(int nbBB){
		if(nbBB>150)return COLOR_SELECTION_SELNOLIN_3;
		if(nbBB>80)return COLOR_SELECTION_SELNOLIN_2;
		if(nbBB>50)return COLOR_RESISTANCE_SELNOLIN_3;
		if(nbBB>20)return COLOR_RESISTANCE_SELNOLIN_2;
		if(nbBB>10)return COLOR_AGRESSION_SELNOLIN_2;
		return COLOR_AGRESSION_SELNOLIN_3;
	}
	
	public static int getState(Room room){
		// Deactivation takes priority: an inactive room is DESACTIVATED even with no hand history
		// folders, an active room with none is INSTALLATION_INCOMPLETE, and otherwise
		// INSTALLATION_COMPLETED.
		int state=INSTALLATION_COMPLETED;
		if(!room.isActivated()){
			state=DESACTIVATED;
		} else if(room.getHandHistoryFolders().size()<=0){
			state=INSTALLATION_INCOMPLETE;
		}
		
		return state;
	}
	
	public static XImageIcon getStateIcon(Room room){
		// The OK icon is the default, used for INSTALLATION_COMPLETED and any code not listed in
		// the switch.
		XImageIcon stateIcon=GENERAL_OK_ICON;
		int state=getState(room);
		switch(state){
		case 3 : stateIcon=GENERAL_NOK_ICON;break;
		case 2 : stateIcon=GENERAL_WARNING_ICON;break;
		case 4 : stateIcon=GENERAL_DISABLED_ICON;break;
		}
		return stateIcon;
	}
	
	public static Color getStateColor(Room room){
		int state=getState(room);
		// Blue is the default for completed rooms; codes 3, 2 and 4 map to red, orange and grey.
		Color color=blueColor;
		switch(state){
		case 3 : color=redColor;break;
		case 2 : color=orangeColor;break;
		case 4 : color=greyColor;break;
		}
		return color;
	}

	public static String getStateTitle(Room room){
		int state=getState(room);
		// The state code is appended to the key, so state 3 reads "tabs.5.1.legend.3".
		String title=I18NManager.getMessage("tabs.5.1.legend."+state);
		return title;
	}
	
	
	public static XImageIcon getIcon(Room room){
		// Icons are looked up by id under the sites icon folder, so id 7 gives
		// "/images/sites/icons/7.png"; the big variants live in the 32x32 subfolder.
		return XImageIcon.getIcon(new String("/images/sites/icons/"+room.getId()+".png"));
	}
	
	public static XImageIcon getIcon(RoomVariables.RoomType roomType){
		return XImageIcon.getIcon(new String("/images/sites/icons/"+roomType.getId()+".png"));
	}
	
	public static XImageIcon getBigIcon(Room room){
		return XImageIcon.getIcon(new String("/images/sites/icons/32x32/"+room.getId()+".png"));
	}
	
	public static XImageIcon getBigIcon(RoomVariables.RoomType roomType){
		return XImageIcon.getIcon(new String("/images/sites/icons/32x32/"+roomType.getId()+".png"));
	}
	
	@SuppressWarnings("unused")
	public static void listActiveThreads(){
		// Counts threads per state and collects the waiting ones; only those whose names start
		// with the HUD window prefix are logged at the end, sorted by name.
		Map<Thread.State,Integer> states=new HashMap<Thread.State,Integer>();
		Map<Thread, StackTraceElement[]> allThreads = Thread.getAllStackTraces();
		int nb=0;
		SelnolinUtils.info("-----------Threads--------------");
		List<Thread> threads=new ArrayList<Thread>();
		for(Thread thread:allThreads.keySet()){
			Thread.State state=thread.getState();
			if(!states.containsKey(state)){
				states.put(state,0);
			}

			// TIMED_WAITING falls through to WAITING, so both kinds are collected for the name
			// listing.
			switch(state){
				case TIMED_WAITING : 
				case WAITING : threads.add(thread);
				
				break;
				default :
			}
			// get never returns null here because each state was seeded with 0 just above.
			states.put(state, states.get(state)+1);
			nb++;
		}
		SelnolinUtils.info("Threads : "+nb);
		for(Thread.State state:states.keySet()){
			SelnolinUtils.info("Threads "+state.name()+" : "+states.get(state));
		}
		Collections.sort(threads, new ThreadComparator());
		for(Thread thread:threads){
			if(thread.getName().startsWith("com.selnolin.x3.gui.hud.common.HudPlayerWindow"))SelnolinUtils.info("Thread ["+thread.getName()+"] "+thread.getState().name());
		}
	}
	
	private static class ThreadComparator implements Comparator<Thread>{

		@Override
		public int compare(Thread o1, Thread o2) {
			// Plain lexical, case-sensitive order of thread names.
			return o1.getName().compareTo(o2.getName());
		}
		
	}
	
	private static double relativeLuminance(Color c) {

        // Channels are scaled to 0..1, linearised with the sRGB transfer curve, then weighted by
        // green-heavy coefficients, so white gives 1.0 and black 0.0.
        double r = c.getRed() / 255.0;
        double g = c.getGreen() / 255.0;
        double b = c.getBlue() / 255.0;

        r = (r <= 0.03928) ? (r / 12.92) : Math.pow((r + 0.055) / 1.055, 2.4);
        g = (g <= 0.03928) ? (g / 12.92) : Math.pow((g + 0.055) / 1.055, 2.4);
        b = (b <= 0.03928) ? (b / 12.92) : Math.pow((b + 0.055) / 1.055, 2.4);
        return 0.2126 * r + 0.7152 * g + 0.0722 * b;

    }

    private static double contrast(Color c1, Color c2) {

        double l1 = relativeLuminance(c1);
        double l2 = relativeLuminance(c2);

        double lighter = Math.max(l1, l2);
        double darker = Math.min(l1, l2);

        // Adding 0.05 keeps the ratio finite for black: black on white gives (1 + 0.05) / (0 +
        // 0.05) = 21, equal colors give 1, and argument order does not matter.
        return (lighter + 0.05) / (darker + 0.05);

    }

    public static Color getReadableForeground(Color foreground, Color background) {

        if (contrast(foreground, background) >= READABLE_CONTRAST) {
            return foreground;
        }

        // A passing color is returned as is; otherwise it is blended toward black or white,
        // whichever contrasts more with the background.
        Color toward = getContrastingForeground(background);

        for (int step = 1; step < 10; step++) {

            // Blends in 10 percent steps from 10 to 90 and returns the first mix that passes; red
            // 200 blended 30 percent toward black is 200 + (0 - 200) * 0.3 = 140.
            float t = step / 10f;

            // Each mix keeps the foreground's alpha, whereas the fallback below returns opaque
            // white or black.
            Color mixed = new Color(
                    Math.round(foreground.getRed() + (toward.getRed() - foreground.getRed()) * t),
                    Math.round(foreground.getGreen() + (toward.getGreen() - foreground.getGreen()) * t),
                    Math.round(foreground.getBlue() + (toward.getBlue() - foreground.getBlue()) * t),
                    foreground.getAlpha()
            );

            if (contrast(mixed, background) >= READABLE_CONTRAST) {
                return mixed;
            }

        }

        // If even the 90 percent mix falls short, the pure contrasting color is used.
        return toward;

    }

    public static Color getContrastingForeground(Color background) {

        Color white = Color.WHITE;
        Color black = Color.BLACK;

        double contrastWithWhite = contrast(background, white);
        double contrastWithBlack = contrast(background, black);

        // Ties go to white.
        return contrastWithWhite >= contrastWithBlack ? white : black;

    }
    
    public static String getCtrlShortcutKeyName(){
    	// Follows isMac, so the result depends on the OS type string set through setOSType.
    	if (GuiUtils.isMac()) {
            return "Command";
    	} else {
    		return "Ctrl";
    	}
    }

    public static String getOptionShortcutKeyName(){
    	if (GuiUtils.isMac()) {
            return "Option";
    	} else {
    		return "Alt";
    	}
    }

}
