/*
 * Static helpers for the embedded tool pages: one builds localhost URLs for a tool, another
 * produces an encrypted user id. getUserCrypt calls encrypt with the fixed key and a fresh random
 * IV on every call, so the same user id yields a different token each time.
 */
package com.selnolin.x3.poktools;

import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.i18n.I18NManager;

import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PoktoolsSecurityManager implements PoktoolsVariables{
	
	private static String ENCRYPT_NAME="AES/CBC/PKCS5PADDING";
	private static int ENCRYPT_KEY_L=16;
	
	private static String  _KEY="AES_KEY_PLACEHOLDER";
	private static String  _NSERIE="2112121211212121";
	
	private static final SecureRandom RANDOM = new SecureRandom();
	
	/**
	 * Construction des url vers les titan tool
	 */
	public static String getPoktoolsUrl(POKTOOLS tool, boolean debug) {
		
		if(debug){
			return "http://localhost/opencards/"+I18NManager.getCurrentLocale().getLanguage().toLowerCase()+"/poktools/"+tool.getUrl()+"?t="+Math.random();
		}else{
			return "http://localhost:"+SelnolinApplication.getServerPort()+"/opencards/"+I18NManager.getCurrentLocale().getLanguage().toLowerCase()+"/poktools/"+tool.getUrl()+"?t="+Math.random();
		}
	}
	
	
	/**
	 * Recuperation de l'utilisateur crypte
	 */
	public static String getUserCrypt() {
		return encrypt(_KEY, randomIv() , "" + SelnolinApplication.getApplicationService().getUserId());
	}
	
	/**
	 * Makes an IV of random ASCII digits, as long as _NSERIE (16 characters); UTF-8 turns these
	 * into the 16 bytes that AES/CBC requires.
	 */
	private static String randomIv() {
		char[] iv = new char[_NSERIE.length()];
		for(int i = 0; i < iv.length; i++){
			iv[i] = (char) ('0' + RANDOM.nextInt(10));
		}
		return new String(iv);
	}
	
	/**
	 * Perform an AES encryption
	 */
	public static String encrypt(String key, String iv, String data) {
		
		try {
			// Forces the key to exactly 16 characters: "abc" gets 13 '0's appended, and a
			// 20-character key loses its last 4.
			if(key.length() < ENCRYPT_KEY_L){
				int numPad = ENCRYPT_KEY_L - key.length();

				for(int i = 0; i < numPad; i++){
					key += "0"; //0 pad to len 16 bytes
				}
			}
			else if(key.length() > ENCRYPT_KEY_L){
				key = key.substring(0, ENCRYPT_KEY_L); //truncate to 16 bytes
			}
		   
			IvParameterSpec initVector = new IvParameterSpec(iv.getBytes("UTF-8"));
		   
			SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
			Cipher cipher = Cipher.getInstance(ENCRYPT_NAME);
			cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, initVector);
			
		   	byte[] encryptedData = cipher.doFinal((data.getBytes()));
		   
	   		String base64_EncryptedData = Base64.getEncoder().encodeToString(encryptedData);
		   	String base64_IV = Base64.getEncoder().encodeToString(iv.getBytes("UTF-8"));
			
		   	// The token is base64(ciphertext):base64(IV). For example, user id "42" pads to one
		   	// 16-byte block, giving 24 + 1 + 24 = 49 characters.
		   	return base64_EncryptedData+":"+base64_IV;
		   
		}catch (Exception ex) {
		
			ex.printStackTrace();
		
		}
		// Reached only after an exception, so callers such as getUserCrypt may get null.
		return null;

	}
	
}
