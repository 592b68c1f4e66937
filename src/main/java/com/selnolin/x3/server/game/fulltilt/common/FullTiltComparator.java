/*
 * Orders files by a stake value taken from each file name, the second-to-last '-'-separated field
 * with $, € and "K" handled. When two values are equal, it opens both files and compares the hand
 * numbers on their first lines instead.
 */
package com.selnolin.x3.server.game.fulltilt.common;

import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Comparator;

public class FullTiltComparator implements Comparator<File>, GlobalVariables{

	@Override
	public int compare(File obj1, File obj2) {
		
	    // For example, "X - Y - $2K - Z.txt" splits into four fields; field [2], " $2K ", trims to
	    // "$2K", becomes "2000" and parses to 2000.
	    String[] file1 = obj1.getName().split("-");
	    String[] file2 = obj2.getName().split("-");
	    float value1 = 0;
	    float value2 = 0;
	    // If either name has fewer than three fields, both values stay 0, and the files are
	    // compared by hand number.
	    if (file1.length > 2 && file2.length > 2) {
	    	String strValue1 = file1[file1.length - 2].trim();
	    	// A field such as "$100 Ante $10" keeps only its first word, "$100", which parses to
	    	// 100.
	    	if (strValue1.contains(" Ante ")) {
	    		strValue1 = strValue1.split(" ")[0];
	    	}
	    	strValue1 = strValue1.replace("$", "");
	    	strValue1 = strValue1.replace("\u20ac", "");
	    	try {
	    		value1 = Float.parseFloat(strValue1.replace("K", "000"));
	    	}
	    	catch (NumberFormatException e) {
	    		// A field that can't be parsed counts as 0.
	    		value1 = 0;
	    	}
	    	
	    	String strValue2 = file2[file2.length - 2].trim();
	    	if (strValue2.contains(" Ante ")) {
	    		strValue2 = strValue2.split(" ")[0];
	    	}
	    	strValue2 = strValue2.replace("$", "");
	    	strValue2 = strValue2.replace("\u20ac", "");
	    	try {
	    		value2 = Float.parseFloat(strValue2.replace("K", "000"));
	    	}
	    	catch (NumberFormatException e) {
	    		value2 = 0;
	    	}
	    }
	    if (value1 == value2) {
	    	//compare on the hand number in the first line of each file
	    	//this might be slow !
	    	Reader reader = null;
		    BufferedReader buffer = null;
		    try {
		    	reader = new InputStreamReader(new FileInputStream(obj1), "UTF-16");
			    // wrap in buffered reader so we can use readLine()
			    buffer = new BufferedReader(reader);
			    String line1 = buffer.readLine();
		    	reader.close();
			    SelnolinUtils.error("line1=" + line1);
			    // The text between the first '#' and the first ':' is parsed directly, without
			    // removing dashes, so a number like "12-345" throws and falls to the catch below.
			    value1 = Float.parseFloat(line1.substring(line1.indexOf("#") + 1, line1.indexOf(":")));
			    
		    	reader = new InputStreamReader(new FileInputStream(obj2), "UTF-16");
			    // wrap in buffered reader so we can use readLine()
			    buffer = new BufferedReader(reader);
			    String line2 = buffer.readLine();
		    	reader.close();
			    SelnolinUtils.error("line2=" + line2);
			    value2 = Float.parseFloat(line2.substring(line2.indexOf("#") + 1, line2.indexOf(":")));
		    }
		    catch (Exception e) {
		    	SelnolinUtils.error("error sorting ftp files : " + e.getMessage());
		    	// On any read or parse failure, the two values are made equal, so compare returns
		    	// 0.
		    	value1 = value2;
		    }
		    finally {
		    	try {
			    	  reader.close();
				} catch (Exception e) {
				}
			    try {
			    	  buffer.close();
				} catch (Exception e) {
				}
		    }
	    }
	    // Returns 1, -1 or 0, so files sort in ascending order of value.
	    if (value1 > value2){
	        return 1;
	    }
	    else if (value1 < value2){
	        return -1;
	    }
	    else{
	        return 0;
	    }
	}
}
