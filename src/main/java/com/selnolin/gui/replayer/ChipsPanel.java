/*
 * Shows the amount a replayer seat has on the table as one padded, coloured label. reload sets the
 * label from the player's action state and the hand: the step amount, the pot for a winner on the
 * summary, or blank. It then colours the label by the action and hides it when empty. The
 * alignment set with setAlign is applied only on the next reload.
 */
package com.selnolin.gui.replayer;

import com.selnolin.gui.replayer.model.PlayerActionState;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class ChipsPanel extends JPanel implements GlobalVariables {
	int align;
	private final JLabel chipsLabel;
	
	public ChipsPanel() {
		super(new FlowLayout(FlowLayout.CENTER, 0, 0));
	
		chipsLabel = new JLabel("", JLabel.CENTER);
		// Defaults to right alignment, while the constructor's layout starts centred until reload
		// replaces it.
		align = FlowLayout.RIGHT;
		
		this.setOpaque(false);
		add(chipsLabel);
	
		chipsLabel.setFont(chipsLabel.getFont().deriveFont(Font.BOLD));
		chipsLabel.setBorder(new LineBorder(Color.WHITE, 1));
		chipsLabel.setOpaque(true);
		chipsLabel.setBorder(new EmptyBorder(1, 1, 1, 1));
	}
	
	/**
	 * Derives from the current font, so the bold style set in the constructor is kept at either
	 * size.
	 */
	public void updateFont(boolean maximized) {
		if (maximized) {
			chipsLabel.setFont(chipsLabel.getFont().deriveFont(16.5f));
		} else {
			chipsLabel.setFont(chipsLabel.getFont().deriveFont(11f));
		}
	}
	
	
	/**
	 * The text is set in stages, and later stages overwrite earlier ones. The step amount is
	 * written first, the summary or non-playing rules may replace it, and the padding and
	 * visibility are applied last.
	 */
	public void reload(boolean summary, boolean winner, PlayerActionState state, PokerHand hand) {
		float amount = state.getStepAmountOnTable();

		setLayout(new FlowLayout(getAlign(), 0, 0));
		String currency = "";
		// Session type 1 shows no currency symbol. Other sessions use the localized logo for the
		// hand's currency code.
		if (hand.getSessionType() == 1){
			 currency = "";
		} else {
			 currency = I18NManager.getMessage("currency.logo." + hand.getCurrency());
		}
		chipsLabel.setText("");
		if (amount > 0) {
			if (SelnolinApplication.getParametersService().getPropertyBoolean("replayer_bb_mode", true)) {
				// In big-blind mode the amount is divided by the hand's big blind. For example, 3
				// on the table with a big blind of 2 shows 1.5 BB.
				chipsLabel.setText(SelnolinUtils.getDecimal1Float(amount / hand.getBigBlindOfHand()) + " " + "BB");
			} else {
				chipsLabel.setText(SelnolinUtils.getDecimalFloat(amount) + " " + currency);
			}
		}
		// On the summary only the winner keeps a label, showing the whole pot. A player who is no
		// longer playing is blanked outside the summary.
		if ((summary) || ((!state.isPlaying()))){
			if ((summary)) {
				if (winner) {
					if (SelnolinApplication.getParametersService().getPropertyBoolean("replayer_bb_mode", true)) {
						chipsLabel.setText(SelnolinUtils.getDecimal1Float(hand.getPotSize() / hand.getBigBlindOfHand()) + " " + "BB");
					} else {
						chipsLabel.setText(SelnolinUtils.getDecimalFloat(hand.getPotSize()) + " " + currency);
					}						
				} else {
					chipsLabel.setText("");
				}
			} else {
				chipsLabel.setText("");
			}
		}
		if ((state.getPokerAction() != null) 
				&& (state.getPokerAction().isAmountable())) {
			
			int amountType = state.getPokerAction().getAmountType();
			// Amountable actions with a positive amount type take the colour for their event
			// type's id from ACTION_COLORS. The text colour is chosen to contrast with it, and
			// other cases fall back to grey with black text.
			if (amountType > 0) {
				chipsLabel.setBackground(ACTION_COLORS[state.getEventType().getId()]);
				
				chipsLabel.setForeground(GuiUtils.getContrastingForeground(chipsLabel.getBackground()));
				
			} else {
				chipsLabel.setBackground(greyColor);
				chipsLabel.setForeground(Color.BLACK);
			}
		} else {
			chipsLabel.setBackground(greyColor);
			chipsLabel.setForeground(Color.BLACK);
		}
		chipsLabel.setText(" " + chipsLabel.getText() + " ");
		// The label is hidden when it holds only padding, so a blank amount shows no grey box.
		chipsLabel.setVisible(chipsLabel.getText().trim().length() > 0);
		
		chipsLabel.setText(" " + chipsLabel.getText().trim() + " ");
		
		repaint();
	}
	
	public int getAlign() {
		return align;
	}

	public void setAlign(int align) {
		this.align = align;
	}

	public JLabel getChipsLabel() {
		return chipsLabel;
	}
}
