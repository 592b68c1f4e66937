package com.selnolin.x3.application.service;

import com.google.common.io.BaseEncoding;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * OfflineLogin.java (Selnolin) : a salted, stretched proof (PBKDF2 with
 * HMAC-SHA1) of the login password, and its check.
 */
final class OfflineLogin {
	
	private OfflineLogin() {}
	
    // Property of the stored proof, in the form
    // "pbkdf2-sha1$<iterations>$<salt>$<hash>".
    static final String PROPERTY = "login_offline";

    static final String SCHEME = "pbkdf2-sha1";

    static final int ITERATIONS = 50000;

    private static final int SALT_BYTES = 16;
    private static final int HASH_BITS = 160;

    // A new proof with a random salt.
    static String create(String pseudo, String password) throws Exception {

        byte[] salt = new byte[SALT_BYTES];
        new SecureRandom().nextBytes(salt);

        BaseEncoding base64 = BaseEncoding.base64();

        return SCHEME + "$" + ITERATIONS + "$" + base64.encode(salt) + "$"

                + base64.encode(derive(pseudo, password, salt, ITERATIONS));
    }

    /**
     * Does the password match the proof?
     *
     * A proof of another scheme, a malformed one or one with an iteration
     * count out of range never matches.
     */
    static boolean matches(String proof, String pseudo, String password) {

        if (proof == null || pseudo == null || password == null || password.isEmpty())

            return false;

        String[] parts = proof.split("\\$");

        if (parts.length != 4 || !parts[0].equals(SCHEME))
            return false;

        try {

            int iterations = Integer.parseInt(parts[1]);

            if (iterations < 1 || iterations > 10000000)
                return false;

            BaseEncoding base64 = BaseEncoding.base64();

            return MessageDigest.isEqual(base64.decode(parts[3]),
                    derive(pseudo, password, base64.decode(parts[2]), iterations));

        } catch (Exception e) {

            return false;
        }
    }

    /**
     * The hash of the pseudo and the password with the given salt and
     * iteration count.
     */
    static byte[] derive(String pseudo, String password, byte[] salt, int iterations) throws Exception {

		// The pseudo is trimmed and lower-cased: its case and surrounding spaces do not matter.
        char[] chars = (pseudo.trim().toLowerCase(Locale.ROOT) + '\u0000' + password).toCharArray();

        PBEKeySpec spec = new PBEKeySpec(chars, salt, iterations, HASH_BITS);

        try {

            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1", "SunJCE")
					.generateSecret(spec).getEncoded();

        } finally {
			
            spec.clearPassword();
			Arrays.fill(chars, '\u0000');
		}
	}

}
