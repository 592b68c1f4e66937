/*
 * A Swing frame that hosts an embedded browser view, restores its saved size and position, writes
 * later changes back through ParameterService, and pulls itself back on screen when it strays. The
 * constructor runs the initWindowProperties hook, sets the icon, tracks iconified state, calls
 * position() and shows a "WAIT" card. The first setVisible(true) calls initBrowser, which starts a
 * thread that obtains the browser instance. When a frame finishes loading, the browser card
 * replaces the wait card. Subclasses supply the property keys, injectBridges and loadInitUrl.
 */
package com.selnolin.x3.gui;

import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.component.common.WaitPanel;
import com.selnolin.gui.utils.DeviceConfig;
import com.selnolin.gui.utils.GraphicsUtils;
import com.selnolin.gui.utils.ScreenPositionable;
import com.selnolin.x3.application.BrowserInstanceManager;
import com.selnolin.x3.application.IBrowserInstance;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.server.parameter.ParameterService;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class X3Frame extends JFrame implements GlobalVariables,ScreenPositionable {

	/**
	 * Set by initBrowser from params.properties under the key in DEBUG_PROPERTY; if the file or
	 * key is missing, the exception is swallowed and DEBUG stays false.
	 */
	protected boolean DEBUG = false;
	protected String DEBUG_PROPERTY = "";
	protected IBrowserInstance instance;
	private final JPanel centerPanel = new JPanel(new BorderLayout(0, 0));
	protected JComponent view = null;
	
	/**
	 * Property keys that updatePosition passes to ParameterService.updateParamsProperties when it
	 * saves the window state.
	 */
	protected String prop_WINDOW_MAXIMIZED= "";
	protected String prop_WINDOW_WIDTH= "";
	protected String prop_WINDOW_HEIGHT= "";
	protected String prop_WINDOW_LOCATION_X= "";
	protected String prop_WINDOW_LOCATION_Y= "";



	/**
	 * Bounds that position() restores from; a WINDOW_LOCATION_X of -1 means no saved position, so
	 * the frame gets the init size and is centred on the main window.
	 */
	protected boolean WINDOW_MAXIMIZED = false;
	protected int WINDOW_WIDTH = 0;
	protected int WINDOW_HEIGHT = 0;
	protected int WINDOW_LOCATION_X=-1;
	protected int WINDOW_LOCATION_Y=-1;

		/**
		 * Toggled by the window listener; componentMoved and componentResized skip saving while it
		 * is true, so minimized coordinates are never persisted.
		 */
		private boolean iconified = false;

	// this layout is used to display waitPanel when browsing
	private final CardLayout cardLayout = new CardLayout();


	public X3Frame(String title, String iconPath) {
		super(title);
		// Runs before position() in this constructor, so WINDOW_* values set by an override are
		// the ones used for the first placement.
		initWindowProperties();

		BufferedImage image = null;

		try {
			image = ImageIO.read(getClass().getResource(iconPath));
		} catch (IOException e) {
			// On a read failure the error is logged and setIconImage receives null.
			SelnolinUtils.error(e.getMessage(), e);
		}

		setIconImage(image);

		addWindowListener(new WindowAdapter() {

			@Override
			public void windowDeiconified(WindowEvent arg0) {
				super.windowDeiconified(arg0);
				setIconified(false);
			}
			
			@Override
			public void windowIconified(WindowEvent evt) {
				super.windowIconified(evt);
				setIconified(true);
			}
			
			@Override
			public void windowOpened(WindowEvent evt) {
				repaint();
			}
		});
	
		position();
		
		
		// This application-wide listener records the ID of the latest mouse or motion event, which
		// componentResized uses to tell a user drag from other resizes.
		long eventMask = AWTEvent.MOUSE_EVENT_MASK
				| AWTEvent.MOUSE_MOTION_EVENT_MASK;
		
		Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
			public void eventDispatched(AWTEvent e) {
				lastMouseEvent = e.getID();
			}
		}, eventMask);


		// The component listener is attached only 700 ms after construction, so the placement done
		// by position() in this constructor is not written back.
		sleepTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				
				addComponentListener(new ComponentAdapter() {
					@Override
					public void componentResized(ComponentEvent e) {
						if (!isIconified()) {

							// While dragging, only one poller exists because of the null check.
							// Every 100 ms it checks whether the last mouse event is still a drag.
							// Once it is not, it cancels itself and recentres and saves only if
							// the window left the screen.
							if (lastMouseEvent == MouseEvent.MOUSE_DRAGGED) {
								
								// wait until the drag is over before checking the screen bounds
								if (lastMouseEventTimer == null) {
									lastMouseEventTimer = new Timer(getClass().getName());
									lastMouseEventTimer.schedule(new TimerTask() {
										
										@Override
										public void run() {
											if (lastMouseEvent != MouseEvent.MOUSE_DRAGGED) {
												lastMouseEventTimer.cancel();
												lastMouseEventTimer = null;
												if(!GraphicsUtils.isWindowInScreenBounds(X3Frame.this)) {
													setLocationRelativeTo(null);
													Rectangle bounds = getBounds();
													updatePosition(getExtendedState() == JFrame.MAXIMIZED_BOTH, bounds.width, bounds.height,
															bounds.x, bounds.y);
												}
											}
										}
									}, 100,100);
								}

							}else {

								// Non-drag resizes are saved at once; if the result is off screen,
								// the frame is centred and saved a second time.
								Rectangle bounds = getBounds();
								updatePosition(getExtendedState() == JFrame.MAXIMIZED_BOTH, bounds.width, bounds.height,
										bounds.x, bounds.y);
								if(!GraphicsUtils.isWindowInScreenBounds(X3Frame.this)) {
									setLocationRelativeTo(null);
									bounds = getBounds();
									updatePosition(getExtendedState() == JFrame.MAXIMIZED_BOTH, bounds.width, bounds.height,
											bounds.x, bounds.y);
								}
							}
						}
					}

					@Override
					public void componentMoved(ComponentEvent e) {
						if (!isIconified()) {

							Rectangle bounds = getBounds();
							updatePosition(getExtendedState() == JFrame.MAXIMIZED_BOTH, bounds.width, bounds.height,
									bounds.x, bounds.y);

						} else {
							System.err.println("not updating, iconified");
						}
					}
				});
				
				
			}
		}, 700);

		
		// CardLayout shows the first card added, so "WAIT" stays visible until
		// onFinishLoadingFrame adds the "BROWSER" card and calls last().
		getContentPane().setLayout(cardLayout);
		getContentPane().add(new WaitPanel(), "WAIT");
	}

	public boolean isInited() {
		return inited;
	}

	public void setInited(boolean inited) {
		this.inited = inited;
	}

	/**
	 * Becomes true after the first finished frame load, so centerPanel and the "BROWSER" card are
	 * added only once.
	 */
	private boolean inited = false;

	private void initBrowser() {
		Reader reader = null;
		BufferedReader buf = null;

		try {
			File file = new File(SelnolinUtils.getInstallFolder(), "params.properties");
			reader = new FileReader(file);
			buf = new BufferedReader(reader);

			Properties props = new Properties();
			props.load(buf);
			System.out.println("debug:" + DEBUG_PROPERTY);
			DEBUG = Boolean.parseBoolean(props.getProperty(DEBUG_PROPERTY).toString());
			System.out.println("debug:" + DEBUG);

		} catch (Exception e) {
		} finally {
			try {
				// Each close is wrapped separately because buf or reader stays null when opening
				// the file failed.
				buf.close();
			} catch (Exception e) {

			}
			try {
				reader.close();
			} catch (Exception e) {

			}
		}

		setResizable(true);

		// getMinimumSize() returns this value, and setVisible falls back to it when the frame is
		// off screen.
		setMinimumSize(getInitDimension());
				
		// The browser is created off the calling thread. Until this completes, instance and view
		// are null, and browse and shutdown depend on it having finished.
		new Thread(getClass().getName()) {
			
			@Override
			public void run() {
				try {
							
					instance = SelnolinApplication.getBrowserService().getInstance(new BrowserInstanceManager(false) {
						
						@Override
						public void onInit() {
							// Bridges are re-injected at init, on every new script context and
							// after every finished frame load.
							injectBridges(this);
						}
						
						@Override
						public void onScriptContextCreated() {
							injectBridges(this);
						}


						@Override
						public void onFinishLoadingFrame() {
							injectBridges(this);
							if(!inited) {
								centerPanel.add(view, BorderLayout.CENTER);
								getContentPane().add(centerPanel, "BROWSER");
								cardLayout.last(getContentPane());
								GraphicsUtils.checkScreenModifications(X3Frame.this);
							}
							inited = true;
						}
					});
					view = instance.getBrowserView();
					
					// The initial URL is loaded 100 ms later on sleepTimer, after view has been
					// assigned.
					sleepTimer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							loadInitUrl();
						}
					}, 100);

				} catch (Exception e) {
					e.printStackTrace();
				} 

			}
		}.start();
	}

	public IBrowserInstance getInstance() {
		return instance;
	}

	protected void injectBridges(BrowserInstanceManager manager) {
	}

	protected void loadInitUrl() {
	}

	@Override
	public boolean isScaled() {
		return false;
	}


	DeviceConfig lastDeviceConfig = null;
	
	@Override
	public void position() {
		
		try {
			lastDeviceConfig = GraphicsUtils.getDeviceConfig(this);
			
			Rectangle virtualBounds = GraphicsUtils.getVirtualBounds();
			
			int totalScreenWidth = virtualBounds.width;
			int totalScreenHeight = virtualBounds.height;
			
			int x = WINDOW_LOCATION_X;
			int y = WINDOW_LOCATION_Y;
			int width = WINDOW_WIDTH;
			int height = WINDOW_HEIGHT;
	
	
			// Example of the clamping below, with virtual bounds x=0 and width=1920: a saved
			// x=1500 with width=800 gives 1500+800 > 1920, so x becomes 1920+0-800 = 1120.
			if(x==-1) { // postion not initiated
				setSize(getInitDimension());
				SelnolinWindow.getWindow().showWindow();
				setLocationRelativeTo(SelnolinWindow.getWindow());
				
			}else {
				
				// checks that component is contained in the virtual screen bounds
	
				if(x < virtualBounds.x) { // too much left
					x = virtualBounds.x;
				}
	
				if(y < virtualBounds.y) { // too much top
					y = virtualBounds.y;	
				}
				
				if(x + width > totalScreenWidth + virtualBounds.x) { // too much right
					x = virtualBounds.width + virtualBounds.x - width;
				}
				
				if(y + height > totalScreenHeight + virtualBounds.y) { // too much bottom
					y = virtualBounds.height + virtualBounds.y - height;
				}
				
				
				// These checks compare against the total width and height without the virtual
				// origin. The second check uses the frame's current size rather than the saved
				// one. Either failure resets the frame to 800x600 at 0,0.
				if(x > totalScreenWidth ||  y > totalScreenHeight) { // too far out
					setSize(getInitDimension());
					setLocation(0, 0);
				}else {
					
					if ((x + getSize().getWidth() > totalScreenWidth) ||  y + getSize().getHeight() > totalScreenHeight) { // too far out down right 
						setSize(getInitDimension());
						setLocation(0, 0);
					}else {
						setSize(new Dimension(width,height));
						setLocation(x, y);	
					}
					
				}
			}

		}catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
		
	}

	@Override
	public Dimension getInitDimension() {
		return new Dimension(800, 600);
	}
	
	protected void initWindowProperties() {
	}

	public boolean isMaximized() {
		return WINDOW_MAXIMIZED;
	}

	boolean firstShow = true;
	private Timer lastMouseEventTimer;
	private int lastMouseEvent = 0;
	private Timer sleepTimer = new Timer(getClass().getName());
	
	@Override
	public void setVisible(boolean visible) {

		if (visible) {
			// Only the first show applies the saved maximized state, restores a normal state if
			// the frame is iconified, and starts the browser.
			if (firstShow) {
				System.err.println("first show start");
				boolean maximized = WINDOW_MAXIMIZED;
				if (maximized) {
					setExtendedState(getExtendedState() | JFrame.MAXIMIZED_BOTH);
				} else {
					if (isIconified()) {
						setExtendedState(JFrame.NORMAL);
					}
				}
				
				initBrowser();
				
				System.err.println("first show end");
			}
			firstShow = false;
			super.setVisible(true);
			
			// Runs on every show. An off-screen frame is shrunk to its minimum size, which is the
			// init dimension once initBrowser has run, and then centred.
			if(!GraphicsUtils.isWindowInScreenBounds(this)) {
				setSize(getMinimumSize());
				setLocationRelativeTo(null);
			}
		} else {
			super.setVisible(visible);
		}

		}

	/**
	 * The maximized flag is always saved. Size and location are saved only for a non-maximized
	 * frame, so the last normal bounds survive while the frame is maximized.
	 */
	private void updatePosition(boolean maximized, int width, int height, int x, int y) {

		ParameterService.updateParamsProperties(prop_WINDOW_MAXIMIZED, maximized + "");

		WINDOW_MAXIMIZED = maximized;
		if (!maximized) {
			ParameterService.updateParamsProperties(prop_WINDOW_WIDTH, width + "");

			ParameterService.updateParamsProperties(prop_WINDOW_HEIGHT, height + "");

			ParameterService.updateParamsProperties(prop_WINDOW_LOCATION_X, x + "");
			ParameterService.updateParamsProperties(prop_WINDOW_LOCATION_Y, y + "");
			
			WINDOW_LOCATION_X=x;
			WINDOW_LOCATION_Y=y;
			
			WINDOW_WIDTH=width;
			
			WINDOW_HEIGHT = height;		
		}
	}

	public void browse(String url) {
		instance.browse(url);
	}

	public JComponent getView() {
		return view;
	}

	public void shutdown() {
		instance.shutdown();
	}

	public boolean isIconified() {
		return iconified;
	}

	public void setIconified(boolean iconified) {
		this.iconified = iconified;
	}

	public JPanel getCenterPanel() {
		return centerPanel;
	}

}
