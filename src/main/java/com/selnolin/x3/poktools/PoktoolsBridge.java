/*
 * Object that PoktoolsWindow gives to its embedded browser as the "bridge" property. Page scripts
 * can use it to read the encrypted user id, a 1/0 licence flag and replayer display settings, and
 * to open the subscription page.
 */
package com.selnolin.x3.poktools;

import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.application.common.ApplicationVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.parameter.ParameterService;

import java.net.URI;

public class PoktoolsBridge implements ApplicationVariables{	
	public String getCrypt(){
		return PoktoolsSecurityManager.getUserCrypt();
	}
	
	public int hasValidLicence(){
		int licence = SelnolinApplication.getApplicationService().getModeLicense();
		// Returns 1 when the licence mode is 10 or the poktools.override parameter is true,
		// otherwise 0.
		return (licence == 10 || ParameterService.getParamsPropertiesBoolean("poktools.override",false,false))?1:0;
	}
	
	public String getReplayerBackground(){
		return SelnolinApplication.getParametersService().getPropertyString("replayer.background","Dark2");
	}
	
	public int getReplayerTable(){
		return SelnolinApplication.getParametersService().getPropertyInt("replayer.table",1);
	}
	
	public void subscribeClicked() {
		try{
			GuiUtils.browseNoAutologin(new URI(SelnolinApplication.getApplicationService().getServer()+I18NManager.getMessage("urls.subscribe")));
		}catch(Exception exc){
			exc.printStackTrace();
		}
	}
}
