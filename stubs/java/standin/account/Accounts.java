// Part of the stand-in for the product's account server (see AccountServer): the accounts and the
// tokens it issued, kept in files of the stand-ins' folder so that the other stand-ins
// (backup, sync, xsync) can check the tokens the program sends them.
//   accounts.properties  <pseudo in lower case>.password=<password>, <pseudo>.id=<user id>
//   tokens.properties    sync.<token>=<pseudo>, device.<token>=<pseudo> <device id>, code.<code>=<pseudo>
package standin.account;

import standin.cloud.Http;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Base64;
import java.util.Locale;
import java.util.Properties;

public final class Accounts {

	/** The suffix the program appends to the login and the password before base64. */
	public static final String SUFFIX = "-X-SELNOLIN_ENCODED-2025";

	private final File accounts;
	private final File tokens;

	public Accounts(File folder) {
		folder.mkdirs();
		accounts = new File(folder, "accounts.properties");
		tokens = new File(folder, "tokens.properties");
	}

	/** A base64 value of the program, the suffix taken off; null when absent. */
	public static String decode(String value) {
		if (value == null) return null;
		String decoded = new String(Base64.getDecoder().decode(value.trim()), StandardCharsets.UTF_8);
		return decoded.endsWith(SUFFIX) ? decoded.substring(0, decoded.length() - SUFFIX.length()) : decoded;
	}

	/** The key of a pseudo: logins that differ in case only are one account. */
	public static String key(String pseudo) {
		return pseudo.trim().toLowerCase(Locale.ROOT);
	}

	/** A folder name for the account's files. */
	public static String folderName(String pseudo) {
		return URLEncoder.encode(key(pseudo), StandardCharsets.UTF_8);
	}

	public synchronized boolean checkPassword(String pseudo, String password) throws IOException {
		String kept = pseudo == null ? null : load(accounts).getProperty(key(pseudo) + ".password");
		return kept != null && !kept.isEmpty() && kept.equals(password);
	}

	public synchronized int userId(String pseudo) throws IOException {
		return Integer.parseInt(load(accounts).getProperty(key(pseudo) + ".id", "0"));
	}

	/** Issues a new token of the kind (sync, device, code) for the value, and keeps it. */
	public synchronized String issue(String kind, String value) throws IOException {
		String token = Http.random(32);
		Properties all = load(tokens);
		all.setProperty(kind + "." + token, value);
		save(tokens, all);
		return token;
	}

	/** The value a token was issued for, null when it was not or was revoked. */
	public synchronized String holder(String kind, String token) throws IOException {
		return token == null ? null : load(tokens).getProperty(kind + "." + token);
	}

	public synchronized void revoke(String kind, String token) throws IOException {
		Properties all = load(tokens);
		if (all.remove(kind + "." + token) != null) save(tokens, all);
	}

	/** Whether the device token was issued to this pseudo on this device. */
	public boolean deviceHolds(String token, String pseudo, String deviceId) throws IOException {
		return pseudo != null && (key(pseudo) + " " + deviceId).equals(holder("device", token));
	}

	/**
	 * The pseudo of a SelnolinAuth header (base64 login with the suffix, "------", the sync token
	 * of a login), null unless the token was issued to that pseudo.
	 */
	public String syncLogin(String header) throws IOException {
		if (header == null || !header.contains("------")) return null;
		String pseudo = decode(header.substring(0, header.indexOf("------")));
		String holder = holder("sync", header.substring(header.indexOf("------") + 6));
		return holder != null && holder.equals(key(pseudo)) ? holder : null;
	}

	private static Properties load(File file) throws IOException {
		Properties props = new Properties();
		if (file.isFile()) {
			try (Reader in = new FileReader(file, StandardCharsets.UTF_8)) {
				props.load(in);
			}
		}
		return props;
	}

	private static void save(File file, Properties props) throws IOException {
		File part = new File(file.getPath() + "." + Http.random(4) + ".part");
		try (Writer out = new FileWriter(part, StandardCharsets.UTF_8)) {
			props.store(out, null);
		}
		Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
	}
}
