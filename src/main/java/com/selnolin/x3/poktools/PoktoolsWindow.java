/*
 * Browser-backed frame for the tool pages, opened at the local home URL with a bridge object
 * injected into the browser. A static list tracks visible instances through setVisible. A static
 * timer checks every 100 ms for a native window of any room type other than REPLAYER, and if one
 * exists it hides every listed window and shows a notification. Each instance's number keys its
 * saved size, position and maximized state, and the toolbar button opens further instances with
 * increasing numbers.
 */
package com.selnolin.x3.poktools;

import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.JHandCheckBox;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.gui.utils.ScreenPositionable;
import com.selnolin.x3.application.BrowserInstanceManager;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.gui.X3Frame;
import com.selnolin.x3.gui.monitoring.common.INativeWindow;
import com.selnolin.x3.gui.notification.NotificationService;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.parameter.ParameterService;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JPanel;

public class PoktoolsWindow extends X3Frame  implements GlobalVariables,ScreenPositionable{
	
	PoktoolsBridge bridge = SelnolinApplication.getGuiService().getPoktoolsBridge();
	
	/**
	 * Holds only visible windows, kept in step by setVisible, and is read by the timer thread.
	 */
	private static final List<PoktoolsWindow> windows = new ArrayList<PoktoolsWindow>();
	
	private static final Timer checkTimer = new Timer("PoktoolsWindow");
	static{
		// Runs from class load, with no initial delay, every 100 ms.
		checkTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				List<INativeWindow> ws=SelnolinApplication.getNativeWindowManager().getAllWindows();
				for(INativeWindow w : ws){
					if(w.getRoomType()!=null &&  w.getRoomType() != RoomVariables.RoomType.REPLAYER && windows.size()>0 ){
						
						NotificationService.getService().notify(TrayIcon.MessageType.ERROR,"TITAN", I18NManager.getMessage("poktools.closing"));
						SelnolinUtils.info("Closing TITAN while playing");
						// Walks backwards because setVisible(false) removes each window from the
						// list. After the first match the list is empty, so the notice fires once
						// per tick.
						for(int k=windows.size()-1;k>=0;k--){
							PoktoolsWindow window=windows.get(k);
							window.setVisible(false);
						}
					}
				}
			}
		}, 0, 100);
	}
	
	
	/**
	 * Counter for numbers handed out by the new-window button only; numbers passed straight to the
	 * constructor do not update it.
	 */
	private static int lastWindowNumber=0;
	
	private final int windowNumber;
	
	private final JHandButton openNewWindowButton = new JHandButton(I18NManager.getMessage("poktools.new_window"));
	
	
	public PoktoolsWindow(int windowNumber){
		super("Selnolin - Titan","/images/poktools/poktools-24x24.png");
		
		this.windowNumber=windowNumber;
		this.initWindowProperties();
		
		this.position();
		
		JPanel toolbar=new JPanel(new BorderLayout(0, 0));
		
		final JHandCheckBox alwaysOnTopCheckBox=new JHandCheckBox(I18NManager.getMessage("frames.always_on_top"));
		alwaysOnTopCheckBox.setSelected(ParameterService.getParamsPropertiesBoolean("poktools.always_on_top",true));
		alwaysOnTopCheckBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				ParameterService.updateParamsProperties("poktools.always_on_top", alwaysOnTopCheckBox.isSelected());		
				setAlwaysOnTop(alwaysOnTopCheckBox.isSelected());
			}
		});
		
		// Applies the saved choice at construction; the default is true.
		setAlwaysOnTop(alwaysOnTopCheckBox.isSelected());
		
		toolbar.add(alwaysOnTopCheckBox, BorderLayout.WEST);
		
		openNewWindowButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// This window is set on top while the new one is created and shown. It is then set
				// not on top, whatever the checkbox says.
				PoktoolsWindow.this.setAlwaysOnTop(true);
				lastWindowNumber++;
				new PoktoolsWindow(lastWindowNumber).setVisible(true);
				PoktoolsWindow.this.setAlwaysOnTop(false);
			}
		});
		
		
		toolbar.add(GuiUtils.createCenteredPanel(openNewWindowButton),BorderLayout.CENTER);
		
		getCenterPanel().add(toolbar, BorderLayout.SOUTH);
	}
	
	public int getWindowNumber(){
		return this.windowNumber;
	}
	
	@Override
	public Dimension getInitDimension(){
		return new Dimension(1000,700);
	}
	
	@Override
	protected void initWindowProperties() {
		DEBUG_PROPERTY="poktools.debug";
		// Keys carry the window number, so each numbered window keeps its own bounds; for example,
		// window 2 reads poktools.location.x.2.
		this.prop_WINDOW_MAXIMIZED="poktools.maximized."+this.windowNumber;
		this.prop_WINDOW_WIDTH="poktools.bounds.width."+this.windowNumber;
		this.prop_WINDOW_HEIGHT="poktools.bounds.height."+this.windowNumber;
		this.prop_WINDOW_LOCATION_X="poktools.location.x."+this.windowNumber;
		this.prop_WINDOW_LOCATION_Y="poktools.location.y."+this.windowNumber;
		
		this.WINDOW_MAXIMIZED=ParameterService.getParamsPropertiesBoolean(prop_WINDOW_MAXIMIZED,false);
		// The position also shifts by 20 pixels per window number: a stored x of 100 for window 3
		// gives 160.
		this.WINDOW_LOCATION_X=ParameterService.getParamsPropertiesInt(prop_WINDOW_LOCATION_X,-1)+20*this.windowNumber;
		this.WINDOW_LOCATION_Y=ParameterService.getParamsPropertiesInt(prop_WINDOW_LOCATION_Y,-1)+20*this.windowNumber;
		this.WINDOW_WIDTH=ParameterService.getParamsPropertiesInt(prop_WINDOW_WIDTH,getInitDimension().width);
		this.WINDOW_HEIGHT=ParameterService.getParamsPropertiesInt(prop_WINDOW_HEIGHT,getInitDimension().height);
	}

	@Override
	protected void injectBridges(BrowserInstanceManager manager) {
		manager.getInstance().setBrowserProperty("bridge", bridge);
	}

	@Override
	protected void loadInitUrl() {
		// The random t parameter makes each URL differ; DEBUG switches to a localhost address with
		// no port.
		String url="http://localhost:"+SelnolinApplication.getServerPort()+"/opencards/"+I18NManager.getCurrentLocale().getLanguage().toLowerCase()+"/app/poktools/home/?t="+Math.random();
		
		if(DEBUG){
			url="http://localhost/opencards/"+I18NManager.getCurrentLocale().getLanguage().toLowerCase()+"/app/poktools/home/?t="+Math.random();
		}
		System.err.println("poktools url : "+url);
		super.browse(url);
	}
	
	@Override
	public void setVisible(boolean visible){
		super.setVisible(visible);
		// Showing adds the window only once; hiding removes it, and an empty list stops the timer
		// from acting.
		if(!visible)windows.remove(this);
		else if(!windows.contains(this))windows.add(this);
	}

}
