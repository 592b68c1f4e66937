/*
 * Keeps the record as one generic password item of the login Keychain, running the security
 * command for each access. load reads the item and decodes it from lowercase hex; save writes it
 * in interactive mode and then calls load to confirm. run starts the process, feeds stdin,
 * collects stdout and destroys the process after TIMEOUT_MS.
 */
package com.selnolin.x3.application.service;

import com.google.common.io.BaseEncoding;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Timer;
import java.util.TimerTask;

/**
 * DeviceVaultMac.java (Selnolin)
 *
 * Login Keychain through the security command (/usr/bin/security, or the one
 * the system property security.command names). The
 * secret travels hex-coded and never on the command line : the find output
 * is what comes back, the add is sent to security in interactive mode.
 */
final class DeviceVaultMac implements DeviceVault {
	
    /**
     * Read once when the class loads; forThisComputer checks this same path before creating the
     * vault.
     */
    static final String SECURITY = System.getProperty("security.command", "/usr/bin/security");
  
    private static final String SERVICE = "com.selnolin.device";
    private static final String ACCOUNT = "device-v1";

	// security find-generic-password : 44 = the item does not exist.
	private static final int ITEM_NOT_FOUND = 44;

	// The security process is destroyed after this delay.
    private static final long TIMEOUT_MS = 60000;

    /** The record : null when the Keychain has no item, a failure when it can not be known. */
    @Override
    public String load() throws Exception {
    	
        Result result = run(null, SECURITY,
                    "find-generic-password", "-s", SERVICE, "-a", ACCOUNT, "-w");

        if (result.exit == ITEM_NOT_FOUND)
			return null;
		
		if (result.exit != 0)
			throw new IOException("security find-generic-password: exit " + result.exit);
		
        // trim drops the newline security prints after the value, before the hex decoding.
        return new String(BaseEncoding.base16().lowerCase().decode(result.out.trim()), StandardCharsets.UTF_8);
	}

	@Override
    public void save(String secret) throws Exception {
    	
    	// Hex keeps the newlines of the record out of the interactive command line, e.g. "v1"
    	// becomes "7631".
    	String hex = BaseEncoding.base16().lowerCase().encode(secret.getBytes(StandardCharsets.UTF_8));
		
        // Interactive mode keeps the secret off the process list.
		run(
            "add-generic-password -U -s " + SERVICE + " -a " + ACCOUNT + " -w " + hex + "\n",
            SECURITY, "-i");

        // The exit code is not checked: reading the item back is the test.
        if (!secret.equals(load()))
		 
			throw new IOException("security add-generic-password: not kept");
	}

	private static final class Result {
		
		int exit;
		String out;
	}

	private static Result run(String input, String... command) throws Exception {
		
		ProcessBuilder builder = new ProcessBuilder(command);
		
		// stderr is discarded, so only stdout fills the output.
		builder.redirectError(ProcessBuilder.Redirect.to(new File("/dev/null")));
		
        Process process = builder.start();
		
        // A security process that never comes back is destroyed.
        final Timer watchdog = new Timer("DeviceVaultMac", true);
		
        // destroy ends the process, so the stdout read below reaches its end and waitFor returns
        // instead of blocking.
        watchdog.schedule(new TimerTask() {
			
			public void run() {
				
                process.destroy();
			}
			
        }, TIMEOUT_MS);
		
		try {
			
            OutputStream stdin = process.getOutputStream();
			
            if (input != null)
                stdin.write(input.getBytes(StandardCharsets.UTF_8));
            // Closing stdin ends the interactive session after the single add command, and lets
            // find-generic-password run without waiting for input.
            stdin.close();
			
            ByteArrayOutputStream out = new ByteArrayOutputStream();
			
            InputStream stdout = process.getInputStream();
			
            byte[] buffer = new byte[1024];
			
            // stdout is read to its end before waitFor, so a full output pipe cannot stall the
            // process.
            for (int n; (n = stdout.read(buffer)) != -1; )
                out.write(buffer, 0, n);
			
			Result result = new Result();
			
			result.exit = process.waitFor();
			
            result.out = new String(out.toByteArray(), StandardCharsets.UTF_8);
			return result;
			
		} finally {
			
			watchdog.cancel();
		}
	}


}
