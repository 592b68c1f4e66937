package com.selnolin.x3.common;

import com.selnolin.gui.common.ColorVariables;
import com.selnolin.gui.common.GuiVariables;
import com.selnolin.gui.common.IconVariables;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.server.parameter.common.ParameterVariables;
import com.selnolin.x3.server.room.common.RoomVariables;

import javax.swing.SwingConstants;

/**
 * This interface contains all common variables and constants
 * 
 *
 */
public interface GlobalVariables extends SwingConstants, StringVariables, PokerVariables, GuiVariables, IconVariables, ColorVariables, RoomVariables, ParameterVariables {

}
