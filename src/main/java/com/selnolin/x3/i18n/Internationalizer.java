/*
 * Builds translation files from the application's message bundles. Helpers turn a ResourceBundle
 * into a map or into a sorted list of unique keys. sortBundle rewrites one bundle as a key-sorted
 * UTF-8 properties file. preparelanguageFile walks the origin bundle's sorted keys and writes each
 * one to a full destination file, and only some of them to a to-translate file, reusing existing
 * translations where the French text has not changed since V1. Newlines in values are escaped as
 * \n, and errors are logged rather than thrown.
 */
package com.selnolin.x3.i18n;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

public class Internationalizer {
	
	/**
	 * Copies every key that getKeys reports, which for a ResourceBundle includes keys inherited
	 * from parent bundles, with its resolved getString value.
	 */
	public static HashMap<String, String> getHashMap (ResourceBundle bundle){
		
		HashMap<String, String> hash = new HashMap<String, String>();
		String key;
		Enumeration<String> keys = bundle.getKeys();
		while (keys.hasMoreElements()) {
			key = (String) keys.nextElement();
			String value = bundle.getString(key);
			hash.put(key, value);
		}
		return hash;
	}
	
	/**
	 * Returns the keys in natural String order, so uppercase sorts before lowercase; the contains
	 * check drops repeats at a cost growing with the square of the key count.
	 */
	public static List<String> getKeysList (ResourceBundle bundle){
		
		Enumeration<String> keys = bundle.getKeys();
		List<String> keysElements = new ArrayList<String>();
		String key;
		while (keys.hasMoreElements()) {
			key = (String) keys.nextElement();
			if( !keysElements.contains(key))
				keysElements.add(key);
		}
		
		String[] keysList = new String[keysElements.size()]; 
		keysElements.toArray(keysList);
		
		Arrays.sort(keysList);
		Arrays.sort(keysList);
		
		List<String> list = new ArrayList<String>();
		for(String name: keysList){
			list.add(name);
		}
		
		return list;
	}
	
	
	/**
	 * Overwrites a file named from folder used as a path prefix: "out/Messages" with fr_FR gives
	 * out/Messages_fr_FR.properties. Apart from newlines, values are written as they are.
	 */
	public static void sortBundle(String folder,ResourceBundle bundle, Locale locale){
		FileOutputStream outStream = null;
		OutputStreamWriter output = null;
		
		try{
			List<String> keysList = getKeysList(bundle);
			
			String value;
			File file = new File(folder + "_"+locale.getLanguage()+"_"+locale.getCountry()+".properties");
			outStream = new FileOutputStream(file, false);
			output = new OutputStreamWriter(outStream, "UTF-8");
			StringBuffer strOutput = new StringBuffer();
			for(String key : keysList){
				value = bundle.getString(key);
				strOutput.append(key+ "="+value.replace("\n", "\\n")+ System.getProperty("line.separator"));
			}
			output.write(strOutput.toString());
		}catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
		finally{
			// Each close has its own try, so a failure in one does not skip the other. This
			// includes a null writer left when opening the file failed.
			try{
				output.close();
			}catch (Exception e) {
			}
			
			try{
				outStream.close();
			}catch (Exception e) {
			}
		}
	}
	
	/**
	 * Writes two files for destLocale: the full .properties file with every origin key, and a
	 * -totranslate.properties file. A value comes first from the newly translated bundle, then
	 * from the old V1 destination bundle when the French text is unchanged, else from the origin
	 * bundle.
	 */
	public static void preparelanguageFile(String folder,Locale originLocale, Locale destLocale){
		
		ResourceBundle oldV1FR = getBundleV1(new Locale("fr","FR"));
		ResourceBundle newV1FR = getBundleX2(new Locale("fr","FR"));
		
		ResourceBundle oldV1Dest = getBundleV1(destLocale);
		ResourceBundle newlyTranslatedBundle = SelnolinApplication.getGuiService().getBundle("i18n/MessagesBundleTranslated",destLocale);
		
		List<String> oldV1FRList = getKeysList(oldV1FR);
		List<String> oldV1DestList = getKeysList(oldV1Dest);
		
		List<String> newlyTranslatedDestList = getKeysList(newlyTranslatedBundle);
		
		ResourceBundle bundle = SelnolinApplication.getGuiService().getBundle("i18n/MessagesBundle",originLocale);
		
		FileOutputStream outStreamToTranslate = null;
		OutputStreamWriter outputToTranslate = null;
		FileOutputStream outStreamTranslated = null;
		OutputStreamWriter outputTranslated = null;
		
		try{
			List<String> keysList = getKeysList(bundle);
			
			String value;
			File fileToTranslate = new File(folder + "_"+destLocale.getLanguage()+"_"+destLocale.getCountry()+"-totranslate.properties");
			outStreamToTranslate = new FileOutputStream(fileToTranslate, false);
			outputToTranslate = new OutputStreamWriter(outStreamToTranslate, "UTF-8");
			
			File fileTranslated = new File(folder + "_"+destLocale.getLanguage()+"_"+destLocale.getCountry()+".properties");
			outStreamTranslated = new FileOutputStream(fileTranslated, false);
			outputTranslated = new OutputStreamWriter(outStreamTranslated, "UTF-8");
			
			// Texts already seen in the final fallback branch. A later key with the same text goes
			// only to the full file, so each text is offered for translation once.
			List<String> values = new ArrayList<String>();
			
			for(String key : keysList){
				
				// String.split takes a regex in which "." matches any character, so dots are first
				// replaced by a marker. For example, "filter.hour.btn.3" gives four parts.
				String[] splits = key.replace(".","______").split("______");
				
				value = bundle.getString(key);
				
				// Every key starts as needing translation. The chain below may mark it common,
				// meaning copied unchanged, and the checks after the chain may switch it to an
				// existing translation.
				boolean translate = true;
				boolean common = false;
				boolean translated = false;
				boolean newlyTranslated = false;
				
				// Only the first matching prefix is tested. "statistics.12" becomes common, while
				// "statistics.vpip" fails the parse, stays to translate and never reaches the
				// duplicate-text check.
				if( ( splits.length==2 && splits[0].equals("statistics") ) ){
					
					try{
						Integer.parseInt( splits[1] );
						translate = false;
						common = true;
					}catch (Exception e) {
					}
				} 
				else if( ( splits.length==2 && splits[0].equals("action") ) ){
					
					try{
						Integer.parseInt( splits[1] );
						translate = false;
						common = true;
					}catch (Exception e) {
					}
				}
				else if( ( splits.length==3 && splits[0].equals("statistics") && splits[1].equals("name") ) ){
					
					try{
						Integer.parseInt( splits[2] );
						translate = false;
						common = true;
					}catch (Exception e) {
					}
				}
				else if( ( splits.length==4 && splits[0].equals("filter") && splits[1].equals("hour") && splits[2].equals("btn") ) ){
					
					translate = false;
					common = true;
				}
				else if( ( splits.length==5 && splits[0].equals("filter") && splits[1].equals("navigation") && splits[2].equals("place") && splits[3].equals("btn") ) ){
					
					translate = false;
					common = true;
				}
				else if( ( splits.length==5 && splits[0].equals("filter") && splits[1].equals("navigation") && splits[2].equals("position") && splits[3].equals("btn") ) ){
					
					translate = false;
					common = true;
				}
				else if( ( splits.length==5 && splits[0].equals("statistics") && splits[1].equals("charts") && splits[2].equals("by_zone") && splits[3].equals("columns") ) ){
					
					translate = false;
					common = true;
				}
				else if( ( splits.length==4 && splits[0].equals("statistics") && splits[1].equals("by_nbplayers") && splits[2].equals("columns") ) ){
					
					translate = false;
					common = true;
				}
				else if( ( splits.length==3 && splits[0].equals("login_dialog") && splits[1].equals("language") ) ){
					
					translate = false;
					common = true;
				}
				else if( ( splits.length==4 && splits[0].equals("hands") && splits[1].equals("columns") && splits[2].equals("position") ) ){
					
					translate = false;
					common = true;
				}
				else if( ( splits.length==5 && splits[0].equals("filter") && splits[1].equals("statistic") && splits[2].equals("amounts") && splits[3].equals("postflop") ) ){
					
					translate = false;
					common = true;
				}
				else if( ( splits.length==6 && splits[0].equals("filter") && splits[1].equals("statistic") && splits[2].equals("amounts") && splits[3].equals("preflop") ) ){
					
					translate = false;
					common = true;
				}
				else if( ( splits.length==5 && splits[0].equals("filter") && splits[1].equals("statistic") && splits[2].equals("amounts_opp") && splits[3].equals("postflop") ) ){
					
					translate = false;
					common = true;
				}
				else if( ( splits.length==6 && splits[0].equals("filter") && splits[1].equals("statistic") && splits[2].equals("amounts_opp") && splits[3].equals("preflop") ) ){
					
					translate = false;
					common = true;
				}
				else if( ( splits.length==5 && splits[0].equals("filter") && splits[1].equals("navigation") && splits[2].equals("invest") && splits[3].equals("btn") ) ){
					
					translate = false;
					common = true;
				}				
				else if( splits[splits.length-1].equals("url") || value.contains("/manuel/") || value.contains("/manuel-v2/") || value.startsWith("/fr/") || value.startsWith("/en/") || value.contains("/manuel-v2/") || value.contains("[END_TIME]") || value.contains("[END_FULL]") ){
					translate = false;
					common = true;
				}
				else{
					
					//Verifications sur le texte
					try{
						Integer.parseInt(value);
						translate = false;
						common = true;
					}catch (Exception e) {
					}
					
					if(values.contains(value)){
						translate = false;
					}
					else{
						values.add(value);
					}
				}
				
				
				// Reuses the old destination text only when both V1 bundles have the key and the
				// current French text equals the V1 French text. If the current French bundle
				// lacks the key, getString throws and the outer catch ends the whole run.
				if( oldV1FRList.contains(key) && oldV1DestList.contains(key) && newV1FR.getString(key).equals(oldV1FR.getString(key)) ){ 
					
					translate = false;
					common = false;
					translated = true;
					newlyTranslated = false;
				}
				
				// Keys already present in the newly translated bundle are written to the full file
				// with that translation, and not to the to-translate file.
				if( newlyTranslatedDestList.contains(key) ){ 
					
					translate = false;
					common = false;
					translated = false;
					newlyTranslated = true;
				}
				
				// Each key gets exactly one line in the full file; only keys still flagged
				// translate also reach the to-translate file.
				if(common){
					
					outputTranslated.write(key+ "="+value.replace("\n", "\\n")+ System.getProperty("line.separator"));
				}
				else if(translated){
					outputTranslated.write(key+ "="+oldV1Dest.getString(key).replace("\n", "\\n")+ System.getProperty("line.separator"));
				}
				else if(newlyTranslated){
					
					outputTranslated.write(key+ "="+newlyTranslatedBundle.getString(key).replace("\n", "\\n")+ System.getProperty("line.separator"));
				}
				else{ 
					if(translate){
						
						outputToTranslate.write(key+ "="+value.replace("\n", "\\n")+ System.getProperty("line.separator"));
	 					outputTranslated.write(key+ "="+value.replace("\n", "\\n")+ System.getProperty("line.separator"));
 					}
					else{
						outputTranslated.write(key+ "="+value.replace("\n", "\\n")+ System.getProperty("line.separator"));
					}
				}
				
				
				
				
				
			}
			
		}
		catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}finally{
			// Each writer is closed before its stream, so its buffered text is flushed even after
			// an error.
			try{
				outputTranslated.close();
			}catch (Exception e) {
			}
			
			try{
				outStreamTranslated.close();
			}catch (Exception e) {
			}
			
			try{
				outputToTranslate.close();
			}catch (Exception e) {
			}
			try{
				outStreamToTranslate.close();
			}catch (Exception e) {
			}
		}
		
	}
	
	public static ResourceBundle getBundleV1(Locale locale){
		ResourceBundle bundle = SelnolinApplication.getGuiService().getBundle("i18n/MessagesBundleV1",locale);
		return bundle;
	}
	
	/**
	 * Loads the current i18n/MessagesBundle, the same base name used for the origin bundle.
	 */
	public static ResourceBundle getBundleX2(Locale locale){
		ResourceBundle bundle = SelnolinApplication.getGuiService().getBundle("i18n/MessagesBundle",locale);
		return bundle;
	}
}
