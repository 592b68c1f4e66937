/*
 * Finds one hand in a file of XML-style hand records and returns its markup. Each <HAND ...> to
 * </HAND> fragment, which may span lines, is joined without separators, wrapped in an <xml> root
 * and parsed to a DOM. Its id attribute is then compared with the requested number. Loading the
 * class creates one instance and registers it with the application.
 */
package com.selnolin.x3.server.game.everestfr;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.server.game.GameImportService;
import com.selnolin.x3.server.game.everestfr.common.EverestFrVariables;
import com.selnolin.x3.server.room.common.Room;
import com.selnolin.x3.server.utils.XMLHelper;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class MacOSEverestFrImportService implements GameImportService, EverestFrVariables {


	
	static{
		MacOSEverestFrImportService imService = new MacOSEverestFrImportService();
		SelnolinApplication.setEverestFrImportService(imService);
	}

	public MacOSEverestFrImportService(){
		SelnolinUtils.info(getClass().getName() + " created");
	}

	public void init() {
	

	}

	/**
	 * Returns "" when no hand matches or when any exception occurs. FileReader uses the platform
	 * default charset.
	 */
	public String getTextOfHand(File file, long handNum, long tid ,String sessionName ) {

		String text = "";
		
		BufferedReader buff = null;
		Reader readerFile = null;

		try {
			readerFile = new FileReader(file);
			buff = new BufferedReader(readerFile);
			String ligne = buff.readLine();
			String textHand ;

			while (ligne != null) {
				textHand =  "<xml>";
				// on arrive a la 1ere main
				while (ligne != null && !ligne.contains("<HAND ")) {
					ligne = buff.readLine();
				}
				if (ligne != null) {
					// Any text before "<HAND " on the same line is dropped.
					textHand = textHand + ligne.substring(ligne.indexOf("<HAND "));
					// If the file ends before a closing tag, the null line is appended as "null"
					// and the substring call below throws. That exception is logged and "" is
					// returned.
					while (ligne!=null && !ligne.contains("</HAND>")) {

						// on ajoute la ligne au texte de la main
						ligne = buff.readLine();
						textHand = textHand + ligne;
					}
					// The rest of the line after the closing tag is kept and searched first, so a
					// hand starting on that same line is not skipped.
					ligne = ligne.substring(ligne.indexOf("</HAND>") + "</HAND>".length());
					textHand = textHand.substring(0, textHand.indexOf("</HAND>") + "</HAND>".length());
					textHand = textHand + "</xml>";
					Document doc = XMLHelper.getDocumentFromString(textHand);
					Node nodeHand = XPathAPI.selectSingleNode(doc, "//HAND");
					NamedNodeMap attHand = nodeHand.getAttributes();
					Node nodeIdHand = attHand.getNamedItem("id");
					String idHand =  nodeIdHand.getNodeValue();
					// A non-numeric id throws here and ends the whole search with "".
					long currentHandNum = Long.parseLong(idHand);
					if(currentHandNum == handNum){
						// Tabs become line breaks, and the <xml> wrapper stays in the returned
						// text.
						text = textHand.replace("\t", "\n");
						break;
					}

				}

			}

		
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(),e);
		} finally {
			
			try {
				readerFile.close();	
			} catch (Exception e) {
			}
		
			
			try {
				buff.close();
			} catch (Exception e) {
		
			}

		}
		
		

		return text;
	}


	public void checkFolders(Room site) {
	
	}
}
