/*
 * Modal progress dialog that shuts the application down. Calling setVisible(true) starts two
 * threads. One reveals the kill button after 10 seconds. The other runs the shutdown in stages:
 * stop the import, wait for loading and compilation, log out, stop services, optionally stop the
 * database, schedule a forced process kill, optionally relaunch, then exit. Closing the window
 * (unless bypass) sets the stop flag, which the worker checks between stages; when it sees the
 * flag it only hides the dialog. The worker thread is published through a static getter.
 */
package com.selnolin.gui.exit;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.XDialog;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.launch.Relauncher;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.gui.notification.NotificationService;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.data.EvCatchUp;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.apache.commons.exec.ShutdownHookProcessDestroyer;

public class ClosingDialog extends XDialog implements GlobalVariables {

	private final JProgressBar progressBar = new JProgressBar();
	private final JLabel progressLabel = new JLabel("", SwingConstants.CENTER);
	private final JHandButton closeButton = new JHandButton(I18NManager.getMessage("general.buttons.kill"));
	/**
	 * Set only by stop() and never reset here, so once an instance is cancelled, showing it again
	 * just hides it after the first 200 ms pause.
	 */
	private boolean stop = false;
	/**
	 * Replaced each time closeApp runs, so it always refers to the most recently started worker.
	 */
	private static volatile Thread closingThread = null;

	public static Thread getClosingThread() {
		return closingThread;
	}

	/**
	 * With bypass, the main window is marked as exiting at once, and closing the dialog window no
	 * longer cancels the shutdown.
	 */
	public ClosingDialog(final boolean bypass) {
		super(SelnolinWindow.getWindow());

		setModal(true);
		
		if (bypass){
			SelnolinWindow.getWindow().setExiting(true);
		}
		
		setTitle(I18NManager.getMessage("closing_frame.title"));

		// la fermeture de la fenetre annule l'arret, sauf en mode bypass
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				if (!bypass){
					stop();
				}
			}
		});

		JPanel centerPanel = new JPanel(new BorderLayout(20, 0));
		centerPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		centerPanel.add(new JLabel(XImageIcon.getIcon(new String("/images/icone-32x32.png"))), BorderLayout.WEST);

		// Two rows: the progress bar on top, the status label below.
		JPanel progressPanel = new JPanel(new GridLayout(2, 1, 0, 20));
		progressBar.setMinimum(0);
		progressBar.setMaximum(100);
		progressBar.setValue(0);
		progressBar.setStringPainted(true);
		progressBar.putClientProperty("Synthetica.background", new Color(255, 64, 0));
		progressBar.putClientProperty("Synthetica.background.alpha", 1.0f);
		progressPanel.add(progressBar);

		progressPanel.add(progressLabel);
		centerPanel.add(GuiUtils.createCenteredPanel(progressPanel), BorderLayout.CENTER);

		JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JHandButton cancelButton = new JHandButton(I18NManager.getMessage("general.buttons.cancel"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				stop();
			}
		});

		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				kill();
			}
		});
		// Stays hidden until the delayed thread started in closeApp shows it.
		closeButton.setVisible(false);
		

		
		
		buttonsPanel.add(closeButton);
		centerPanel.add(buttonsPanel, BorderLayout.SOUTH);

		add(centerPanel, BorderLayout.CENTER);

		setSize(350, 175);

		setModal(true);
		setResizable(false);

	}

	/**
	 * The threads are started before super.setVisible because the dialog is modal:
	 * setVisible(true) blocks the caller until the dialog is hidden. A setVisible(false) call
	 * starts nothing and only hides.
	 */
	public void setVisible(boolean visible) {
		// Dans les premieres 10 secondes on peut pas envoyer Kill
		if (visible){
			closeApp();
		}
		super.setVisible(visible);
	}

	/**
	 * Also clears restartSoftware, so a cancelled shutdown does not relaunch the application
	 * later.
	 */
	private void stop(){
		stop = true;
		SelnolinWindow.getWindow().setExiting(false);
		SelnolinWindow.getWindow().restartSoftware = false;
	}

	/**
	 * Only a YES answer exits, with status 0, skipping all remaining shutdown stages.
	 */
	private void kill(){
		int answer = JOptionPane.showConfirmDialog(SelnolinWindow.getWindow(), I18NManager.getMessage("closing_frame.kill.message"),
				I18NManager.getMessage("closing_frame.kill.title"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		if (answer == JOptionPane.YES_OPTION) {
			SelnolinUtils.exit(0);
		}
	}

	private void closeApp(){
		// This thread ignores both stop and interruption, so the button is revealed after about 10
		// s in every case.
		new Thread("Close"){
			public void run(){
				
				try{
					Thread.sleep(10*1000);
				}catch (Exception e) {}
				
				closeButton.setVisible(true);
			}
		}.start();
		Thread t = new Thread("CLOSING APPLICATION") {
			
			public void run() {

				// Progress runs 0, 15, 60, 80, 90, then 95 only if the database is stopped, then
				// 100.
				progressBar.setValue(0);
				progressLabel.setText(I18NManager.getMessage("closing_frame.messages.hud"));			

				try {
					sleep(200);
				} catch (Exception e) {
					SelnolinUtils.error(e.getMessage(), e);
				}
				
				progressBar.setValue(15);
				progressLabel.setText(I18NManager.getMessage("closing_frame.messages.import"));

				// Each nested stop check falls back to setVisible(false), which hides the dialog
				// and releases the caller blocked in setVisible(true).
				if (!stop){
					if (SelnolinApplication.getGameService().isLoading() ){
						SelnolinUtils.info("IMPORT SHUTDOWN");
						SelnolinApplication.getGameService().stopImport();
						SelnolinUtils.info("IMPORT SHUTDOWNED");
					}

					// Polls every 100 ms while a loading thread exists and has not finished;
					// setting stop ends the wait early.
					while (
							((SelnolinApplication.getGameService().getLoadingThread() != null) && (!SelnolinApplication.getGameService().getLoadingThread().isFinished())) 
							&& (!stop)
							){
						try {
							SelnolinUtils.info("LOADING THREAD STILL ALIVE, finished : " + SelnolinApplication.getGameService().getLoadingThread().isFinished());
							sleep(100);
						} catch (Exception e) {
							SelnolinUtils.error(e.getMessage(), e);
						}					
					}
					SelnolinUtils.info("AVANT STOP");
					if (!stop){
						progressBar.setValue(60);
						progressLabel.setText(I18NManager.getMessage("closing_frame.messages.compilation_import"));
						// Waits in 100 ms steps, logging at error level on each pass, until
						// compilation for import ends or stop is set.
						while (SelnolinApplication.getGameService().isCompilingForImport() && (!stop)) {
							try {
								SelnolinUtils.error("COMPILING IMPORT STILL ALIVE");
								sleep(100);
							} catch (Exception e) {
								SelnolinUtils.error(e.getMessage(), e);
							}
						}

						progressBar.setValue(80);
						progressLabel.setText(I18NManager.getMessage("closing_frame.messages.compilation_hud"));
						while (SelnolinApplication.getGameService().isCompilingForHud() && (!stop)) {
							try {
								SelnolinUtils.error("COMPILING HUD STILL ALIVE");
								sleep(100);
							} catch (Exception e) {
								SelnolinUtils.error(e.getMessage(), e);
							}
						}

						// This is the last stop check; after it the shutdown can no longer be
						// cancelled.
						if (!stop){

							setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

							progressBar.setValue(90);
							progressLabel.setText(I18NManager.getMessage("closing_frame.messages.loggin_out"));

							try{
								SelnolinUtils.info("LOGGING OUT");
								// Each following step sits in its own try/catch, so a failure is
								// logged and the next step still runs.
								if (SelnolinApplication.getApplicationService().isLoggedOut()){
									SelnolinApplication.getApplicationService().checkAuthentication(
											SelnolinApplication.getParametersService().getPropertyString("login_pseudo"), 
											SelnolinApplication.getApplicationService().getLoginPassword(),									
											false,
											true,
											"ClosingDialog",
											false,
											true);
								}
							}catch (Exception e){
								SelnolinUtils.error(e.getMessage(), e);
							}


							try{
								SelnolinApplication.getHudDisplayService().stop();
							} catch(Exception e){
								SelnolinUtils.error(e.getMessage(), e);
							}


							try{
								// Catches Throwable, not just Exception, so even an Error here
								// does not end the shutdown.
								EvCatchUp.stop(10000);
							} catch(Throwable e){
								SelnolinUtils.error(e.getMessage(), e);
							}

							//on close le SGBD
							if (SelnolinApplication.getDataRepository().mustClose() || SelnolinApplication.getParametersService().getPropertyBoolean("close_database_v3")){
								progressBar.setValue(95);
								progressLabel.setText(I18NManager.getMessage("closing_frame.messages.stopping_database"));
								try{
									SelnolinApplication.getNativeWindowManager().stop();
								}catch (Exception e) {
									SelnolinUtils.error(e.getMessage(), e);
								}
								try{
									SelnolinUtils.info("STOPPING SGBD");
									SelnolinApplication.getDataRepository().stop();
									SelnolinUtils.info("STOPPED SGBD");
								}catch (Exception e) {
									SelnolinUtils.error(e.getMessage(), e);
								}
							}

							progressBar.setValue(100);

							try{
								SelnolinApplication.getApplicationService().shutdown();
							}catch (Exception e){}
							
							try{
								MainPanel.getReplayer().shutdown();
							}catch (Exception e){}
							
							// These two calls are not wrapped in try/catch: an exception here ends
							// the worker before the kill timer, the relaunch and the exit.
							NotificationService.getService().shutdown();
							SelnolinApplication.getSyncService().shutdown();

							try{
								SelnolinUtils.info("UNINSTALL");								
								ShutdownHookProcessDestroyer destroyer = new ShutdownHookProcessDestroyer();
								destroyer.run();								
								SelnolinApplication.getNativeWindowManager().shutDownHook();
								SelnolinUtils.info("UNINSTALLED");
							}catch (Exception e) {
								SelnolinUtils.error(e.getMessage(), e);
							}

							//on verifie que l'application soit bien ferme
							Timer timer = new Timer("closingDialog");
							// new Timer(String) uses a non-daemon thread, which calls
							// killCurrentProcess 10000 ms later if the process is still alive.
							timer.schedule(new	TimerTask() { 

								@Override
								public void run() {
									SelnolinApplication.getNativeWindowManager().killCurrentProcess();
								}

							}, 10000);

							// restartSoftware is cleared by stop(), but stop cannot reach this
							// point, so this reads the value set elsewhere before shutdown began.
							if (SelnolinWindow.getWindow().restartSoftware) {
								boolean started = Relauncher.start(new File(SelnolinUtils.getInstallFolder()), new File(SelnolinUtils.getTmpFolder(), "relauncher.log"),
										I18NManager.getMessage("restart.failed"));
								SelnolinUtils.info("v2-1560 relaunch " + (started ? "started" : "not started"));
							}							
							SelnolinUtils.info("BEFORE EXITING");
							SelnolinUtils.exit(0);
						}else{
							setVisible(false);
						}
					}else{
						setVisible(false);
					}
				}else{
					setVisible(false);
				}
			}
		};
		
		// Published before start, so getClosingThread already returns this thread while it runs.
		closingThread = t;
		t.start();
	}

}
