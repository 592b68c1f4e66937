/*
 * Navigation tab 8 for players, holding one PlayerModule for tournaments (session type 1) and one
 * for cash games (session type 2).
 */
package com.selnolin.gui.player;

import com.selnolin.gui.navigation.GlobalTab;
import com.selnolin.x3.common.GlobalVariables;

public class PlayerGlobalTab
	extends GlobalTab implements GlobalVariables
{
	/** Constructor */
	public PlayerGlobalTab()
	{
		super(8);
	}

	/** Add modules */
	protected void initModules()
	{
		this.addModule(new PlayerModule(1), tournamentsIcon);
		this.addModule(new PlayerModule(2)  , cashgameIcon);
	}
}
