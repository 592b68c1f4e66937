/*
 * Holds the seat layout data for one site id. reload parses config/seats<sid>.xml under the
 * install folder into a DOM Document. getPosition builds each seat's rectangle from integer
 * parameters keyed by site id, table size and seat number.
 */
package com.selnolin.gui.parameter;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.server.utils.XMLHelper;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.w3c.dom.Document;

public class PreferredSeatsConfig implements GlobalVariables {

	public static final long serialVersionUID = 472145678451245L;

	private Document config = null;
	
	private final int sid;

	public PreferredSeatsConfig(int sid) {
		this.sid = sid;
	}

	/**
	 * Any failure to open or parse the file is logged, and the config keeps its previous value,
	 * which is null before the first successful load.
	 */
	public void reload() {
		InputStream configStream = null;
		try {
			configStream = new FileInputStream(new File(SelnolinUtils.getInstallFolder(),
					"config" + File.separator + "seats" + sid + ".xml"));
			
			config = XMLHelper.getDocumentFromInputStream(configStream);
			configStream.close();
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		} finally {
			try {
				configStream.close();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * For sid 3, seats 6 and seat 2, this reads "preferred_seat_3_6_2_top" and "..._left". With
	 * the default of 1, the result is left 1, top -1, 70 by 30.
	 */
	public Rectangle getPosition(int seat, int seats) {
		try {
			final int width = 70;
			final int height = 30;
			final int top = (SelnolinApplication.getParametersService().getPropertyInt("preferred_seat_" + sid + "_" + seats + "_" + seat + "_top", 1) - 2);
			final int left = (SelnolinApplication.getParametersService().getPropertyInt("preferred_seat_" + sid + "_" + seats + "_" + seat + "_left", 1));
			final Rectangle position = new Rectangle(left, top, width, height);
			return position;
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
			// Callers get null rather than an exception when the parameter lookup fails.
			return null;
		}
	}

	/**
	 * @return Returns the config.
	 */
	public Document getConfig() {
		return config;
	}

	/**
	 * @param config
	 *            The config to set.
	 */
	public void setConfig(Document config) {
		this.config = config;
	}
}
