/*
 * Builds a non-modal, fixed-size dialog that edits display settings in three
 * DataBlocDefaultConfigurationPanel blocks: huds, profiles and notes. Its three toolbar buttons
 * move between two states. The constructor, cancel() and apply() leave only "apply on huds"
 * enabled, and enableApply() enables save and cancel instead. applyEverywhere() pushes the
 * settings to every hud and profile helper held in memory by the HUD service, then refreshes or
 * hides the main window's related views.
 */
package com.selnolin.gui.hud.edition;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.component.common.JHandApplyButton;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.XDialog;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.gui.component.common.SelnolinHeader;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.hud.common.Helper;
import com.selnolin.x3.server.hud.common.HudVariables;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;

import org.jdesktop.swingx.VerticalLayout;

public class DisplayDialog extends XDialog implements HudVariables {

	/**
	 * Cancel and save are always enabled or disabled together; enableApply, cancel and apply each
	 * set both.
	 */
	private final JHandApplyButton cancelButton = new JHandApplyButton(I18NManager.getMessage("general.buttons.cancel"));
	
	/**
	 * This button is disabled whenever save is enabled, so it can only be pressed when no edits
	 * are pending.
	 */
	private final JHandButton applyOnHud = new JHandButton(I18NManager.getMessage("general.buttons.apply_huds"));

	private final JHandApplyButton saveButton = new JHandApplyButton(I18NManager.getMessage("general.buttons.save"));
	
	JPanel centerPanel = new JPanel( new BorderLayout() );
	
	/**
	 * The three blocks are assigned in the constructor before cancel() runs there, and cancel()
	 * calls loadProperties() on each of them.
	 */
	private final DataBlocDefaultConfigurationPanel configHud;
	private final DataBlocDefaultConfigurationPanel configProfil;
	private final DataBlocDefaultConfigurationPanel configBadge; 

	
	public DisplayDialog(Window parent) {
		super(parent, I18NManager.getMessage("window.menu.config.hud.display"));
		// Non-modal, so the rest of the application stays usable while the dialog is open.
		this.setModal(false);
		this.setSize(700,440);
		this.setResizable(false);
    	// Closing through the window frame disposes the dialog, while the cancel button only hides
    	// it.
    	this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    	
    	// we create the center panel (with 3 panels): 1 on the left and 2 on the right
    	JPanel centerPanel = new JPanel( new GridLayout(1,2,5,5) );
    	
    		// 1. We add the left panel : Helpers Settings -> Huds
    		JPanel hudPanel = new JPanel( new VerticalLayout(0) );
    		hudPanel.setBorder(GuiUtils.createTitledBorder(I18NManager.getMessage("frames.hud.tabs.hud")));
        	// Each block receives this dialog, which gives it access to public methods such as
        	// enableApply().
        	configHud = new DataBlocDefaultConfigurationPanel(this, "hud");
        	hudPanel.add(configHud);
    		centerPanel.add(hudPanel);
    		
    		// 2. We add the rigth panel : Helpers Settings -> Profile  + notes
        	JPanel rightPanel = new JPanel( new GridLayout(2,1,0,0) );
        		JPanel profilPanel = new JPanel( new VerticalLayout(0) );
        		profilPanel.setBorder(GuiUtils.createTitledBorder(I18NManager.getMessage("frames.hud.tabs.profile")));
        		configProfil = new DataBlocDefaultConfigurationPanel(this, "profile");
            	profilPanel.add(configProfil);
            rightPanel.add(profilPanel);
            
            JPanel badgePanel = new JPanel( new VerticalLayout(0) );
            badgePanel.setBorder(GuiUtils.createTitledBorder(I18NManager.getMessage("frames.hud.tabs.notes")));
            configBadge = new DataBlocDefaultConfigurationPanel(this, "notes");
            badgePanel.add(configBadge);
            rightPanel.add(badgePanel);
            
        centerPanel.add(rightPanel);
		
    	this.add( centerPanel, BorderLayout.CENTER);
    	
		// we add the global toolbar (always onscreen)
    	JPanel globalToolbar = new JPanel( new BorderLayout(0,0) );
    	globalToolbar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
    	globalToolbar.setBackground(toolbarColor);

			JPanel toolbar = new JPanel( new FlowLayout(FlowLayout.RIGHT,0,0) );
			toolbar.setOpaque(false);
			
			// Save writes the edits but leaves the dialog open.
			saveButton.addActionListener(new ActionListener() {
				@Override
	            public void actionPerformed(ActionEvent evt)  {
					apply();
				}
			});
			toolbar.add(saveButton);
			
			applyOnHud.addActionListener(new ActionListener() {
				@Override
	            public void actionPerformed(ActionEvent evt)  {
					applyEverywhere();
				}
			});
			toolbar.add(applyOnHud);
			
			// The three blocks are reverted to their stored properties before the dialog is
			// hidden, so reopening the same instance shows stored values rather than discarded
			// edits.
			cancelButton.addActionListener(new ActionListener() {
				@Override
	            public void actionPerformed(ActionEvent evt)  {
					cancel();
					setVisible(false);
				}
			});
			toolbar.add(cancelButton);
			
		globalToolbar.add(toolbar, BorderLayout.EAST);
		
    	this.add( globalToolbar, BorderLayout.SOUTH );
    	
    	// created the title and description header panel
  		SelnolinHeader header = new SelnolinHeader();
  		Icon icon = XImageIcon.getIcon("/images/profiles/profiles-32x32.png");
  		header.setTitle(I18NManager.getMessage("frames.huds.display.title"));
  		header.setDescription(I18NManager.getMessage("frames.huds.display.description"));
  		header.setIcon(icon);
  		this.add(header, BorderLayout.NORTH);
  		
  		// load the properties and disable save and cancel buttons
    	cancel();
	}
	
	/**
	 * Hud helpers are processed before profile helpers. Afterwards the main panel is reloaded only
	 * when the "globaltab" parameter equals 4. The last detailed and profile hud dialogs are
	 * hidden if they exist, and the two helper configuration dialogs are hidden only when they
	 * exist and are visible. Hidden dialogs are not disposed.
	 */
	private void applyEverywhere(){
		
		// on applique sur les hud open mémoire
		for( Helper helper : SelnolinApplication.getHUDService().getHudsListInMemory() ){
			// updateDisplay() runs before updateHelper(), so the service receives the refreshed
			// helper.
			helper.updateDisplay();
			SelnolinApplication.getHUDService().updateHelper(helper);
		}
		// on applique sur les profils open mémoire
		for( Helper helper : SelnolinApplication.getHUDService().getProfilesListInMemory() ){
			helper.updateDisplay();
			SelnolinApplication.getHUDService().updateHelper(helper);
		}

		// si on est dans l'onglet 4 on reload l'onglet
		if( SelnolinApplication.getParametersService().getPropertyInt("globaltab") == 4 )
			MainPanel.getMainPanel().reloadData();

		// on close le hud détaillé si besoin
		if( SelnolinWindow.getWindow().getLastDetailedHudDialog() != null )
			SelnolinWindow.getWindow().getLastDetailedHudDialog().setVisible(false);

		// on close le hud de profil si besoin
		if( SelnolinWindow.getWindow().getLastProfileHudDialog() != null )
			SelnolinWindow.getWindow().getLastProfileHudDialog().setVisible(false);

		// on close la fenêtre config des helpers de hud si besoin
		if( MainPanel.getMainPanel().getLastManageHudHelpersConfigDialog() != null && MainPanel.getMainPanel().getLastManageHudHelpersConfigDialog().isVisible() )
			MainPanel.getMainPanel().getLastManageHudHelpersConfigDialog().setVisible(false);
		
		// on close la fenêtre config des helpers de profil si besoin
		if( MainPanel.getMainPanel().getLastManageProfileHelpersConfigDialog() != null && MainPanel.getMainPanel().getLastManageProfileHelpersConfigDialog().isVisible() )
			MainPanel.getMainPanel().getLastManageProfileHelpersConfigDialog().setVisible(false);
	}
	
	/**
	 * Switches to the pending-edits state: save and cancel on, apply on huds off. It is public,
	 * and nothing in this class calls it.
	 */
	public void enableApply(){
		saveButton.setEnabled(true);
		cancelButton.setEnabled(true);
		applyOnHud.setEnabled(false);
	}

	/**
	 * Discards pending edits by reloading each block's stored properties, in the order hud,
	 * profile, notes.
	 */
	public void cancel(){
		cancelButton.setEnabled(false);
		saveButton.setEnabled(false);
		applyOnHud.setEnabled(true);
		configHud.loadProperties();
		configProfil.loadProperties();
		configBadge.loadProperties();
	}

	/**
	 * Writes each block's edits with updateProperties() and returns to the idle state. Unlike
	 * cancel(), it reloads nothing, so the blocks keep the values just written.
	 */
	public void apply(){
		cancelButton.setEnabled(false);
		saveButton.setEnabled(false);
		applyOnHud.setEnabled(true);
		
		configHud.updateProperties();
		configProfil.updateProperties();
		configBadge.updateProperties();
	}
}
