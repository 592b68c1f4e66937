/*
 * Keeps the record as a file encrypted with DPAPI for the current user, with ENTROPY as extra
 * entropy that decryption must repeat. load returns null for a missing or undecryptable file; save
 * encrypts, writes a temporary file beside the target and moves it into place.
 */
package com.selnolin.x3.application.service;

import com.sun.jna.platform.win32.Crypt32Util;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * DeviceVaultWin.java (Selnolin)
 *
 * DPAPI through jna-platform : the record is kept encrypted in a file.
 */
final class DeviceVaultWin implements DeviceVault {
	
    // Not a secret : it only binds the record to Selnolin.
    static final byte[] ENTROPY = "Selnolin-device-v1".getBytes(StandardCharsets.UTF_8);

    private final File file;
    private final byte[] entropy;

    DeviceVaultWin(File file, byte[] entropy) {
    	
		this.file = file;
		// Copied, so a caller changing its array later cannot change the entropy used.
		this.entropy = entropy.clone();
	}

	/** The record, null when the file does not exist: that is not an error. 
	 * A file that can not be decrypted is treated as empty and replaced by
	 * the next save.
 	**/ 
    @Override
    public String load() throws Exception {
    	
        if (!file.isFile())
			return null;
		
        // Read errors such as an IOException reach the caller; only the decryption failure below
        // is turned into null.
        byte[] encrypted = Files.readAllBytes(file.toPath());
		
        try {
            // 1 = CRYPTPROTECT_UI_FORBIDDEN
            return new String(
			    Crypt32Util.cryptUnprotectData(
                        encrypted, entropy, 1, null),
                        StandardCharsets.UTF_8);
			
        } catch (RuntimeException e) {

            // Only the exception class is logged, not its message.
            SelnolinUtils.info("device vault unreadable, replaced at the next save: " + e.getClass().getSimpleName());
			return null;
		}
	}

	@Override
    public void save(String secret) throws Exception {
    	
        // The description "Selnolin" is stored with the blob; flag 1, as in load, forbids any
        // prompt.
        byte[] encrypted = Crypt32Util.cryptProtectData(
                secret.getBytes(StandardCharsets.UTF_8), entropy,
                1, "Selnolin", null);
		
        File folder = file.getParentFile();
		
		// Creates the folder on the first save. A path that exists but is not a directory fails
		// here.
		if (!folder.isDirectory() && !folder.mkdirs())
			throw new IOException("cannot create " + folder);
		
		// Same directory, atomic replacement: a half written file is never read.
		File written = new File(folder, file.getName() + ".tmp");
		
		Files.write(written.toPath(), encrypted);
		
		Files.move(written.toPath(), file.toPath(),
                StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
	}

}
