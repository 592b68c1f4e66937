/*
 * Shows a modal, always-on-top dialog that lists the given players as radio buttons labelled with
 * their pseudo. Clicking a button stores that player and enables Apply. Apply closes the window
 * and keeps the stored player, while Cancel clears it before closing. The caller shows the dialog
 * and then reads getSelectedPlayer; a null result means Cancel was pressed or no player was
 * picked.
 */
package com.selnolin.x3.server.game.coinpoker;

import com.selnolin.gui.component.common.JHandApplyButton;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.XDialog;
import com.selnolin.x3.common.poker.PokerPlayer;
import com.selnolin.x3.i18n.I18NManager;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

public class CoinpokerNameSelectionDialog extends XDialog {
    
/**
 * Written only by the radio listeners and by Cancel, so it holds the last clicked player or null.
 */
private PokerPlayer selectedPlayer = null;
    
    private final JHandApplyButton applyButton = new JHandApplyButton(I18NManager.getMessage("general.buttons.apply"));
	
	private final JHandButton cancelButton = new JHandButton(I18NManager.getMessage("general.buttons.cancel"));

    public CoinpokerNameSelectionDialog(Frame parent, List<PokerPlayer> players) {
        super(parent);
        setModal(true);
        setAlwaysOnTop(true);
        setTitle(I18NManager.getMessage("coinpoker.select_hero.title"));
        // Définir le layout en BorderLayout
        setLayout(new BorderLayout(0, 10));  // Espacement vertical de 10px
        
        // Panneau en haut pour le message
        JLabel label = new JLabel("<html>" + I18NManager.getMessage("coinpoker.select_hero.message") + "</html>");
        label.setBorder(new EmptyBorder(10, 10, 10, 10)); // Marges de 10px
        add(label, BorderLayout.NORTH);
        
        // Panneau au centre pour les boutons radio
        JPanel radioPanel = new JPanel();
        radioPanel.setLayout(new BoxLayout(radioPanel, BoxLayout.Y_AXIS));
        // The group allows only one selected button at a time, so the stored player matches the
        // visible choice.
        ButtonGroup group = new ButtonGroup();
        // With an empty list no buttons are created and Apply stays disabled, so Cancel is the
        // only button that closes the dialog.
        final JRadioButton[] radioButtons = new JRadioButton[players.size()];
        
        for (int i = 0; i < players.size(); i++) {
        	// A new final local on each pass lets each listener capture its own player; clicking
        	// the second of three buttons stores players.get(1).
        	final PokerPlayer player = players.get(i);
            radioButtons[i] = new JRadioButton(player.getPseudo());
            group.add(radioButtons[i]);
            radioPanel.add(radioButtons[i]);
            radioButtons[i].addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    selectedPlayer = player;
                    applyButton.setEnabled(true);
                }
            });
        }
        
        // Panneau en bas pour les boutons de validation/annulation
        JPanel buttonPanel = new JPanel();
        // Stays disabled until a radio click, so Apply cannot close the dialog with nothing
        // chosen.
        applyButton.setEnabled(false);
        applyButton.addActionListener(new ActionListener() {
	            @Override
	            public void actionPerformed(ActionEvent e) {
	            	dispose();
	            }
	        });
	    cancelButton.addActionListener(new ActionListener() {
	        @Override
	        public void actionPerformed(ActionEvent e) {
	        	// Cleared before closing so that a player clicked before Cancel is not returned.
	        	selectedPlayer = null;
	        	dispose();
	        }
	    });
	        
        buttonPanel.add(applyButton);
        buttonPanel.add(cancelButton);
        
        // Ajout des panneaux au layout
        add(radioPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);  // Juste sous radioPanel
        
        // Sizes the window to its contents, so it must come after every add.
        pack();
	}
    
    /**
     * @return the selectedPlayer
     */
    public PokerPlayer getSelectedPlayer() {
        return selectedPlayer;
    }
}
