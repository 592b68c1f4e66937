/*
 * Maps a chip stack amount to the replayer chip image whose file name is that amount.
 */
package com.selnolin.gui.replayer;

import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.x3.common.GlobalVariables;

import javax.swing.ImageIcon;

public class ChipDescription implements GlobalVariables {

	float stackAmount;
	
	public ChipDescription(float stackAmount) {
		this.stackAmount = stackAmount;
	}
	
	public float getStackAmount() {
		return stackAmount;
	}

	public void setStackAmount(float stackAmount) {
		this.stackAmount = stackAmount;
	}
	
	public ImageIcon getImageIcon() {
		// Float.toString gives "5.0" for 5, which is cut to "5" and loads
		// /images/replayer/chips/5.png. 0.5 keeps "0.5".
		String value = "" + stackAmount;
		if (value.contains(".00") || value.endsWith(".0")) {
			value = value.substring(0, value.indexOf("."));
		}
		
        return XImageIcon.getIcon(new String ("/images/replayer/chips/" + value + ".png"));
	}
}
