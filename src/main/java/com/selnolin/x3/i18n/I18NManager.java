/*
 * Loads the user's chosen locale from lang.txt in the install folder and builds the message
 * bundle, preferring a properties file in the install folder over the packaged bundle. It then
 * resolves keys to text, and text back to keys. All state is static and shared: currentLocale,
 * messages and the two key maps. The lookup methods call init lazily while messages is null, and
 * getMessage records each missing key for writeUnknownedKeys to dump. resetLanguage saves which
 * category names still equal the old language's defaults, rewrites lang.txt, re-runs init, then
 * renames filter nodes and those categories in the new language. The content helpers read
 * resources under /i18n/content/, most of them in a language/country subfolder.
 */
package com.selnolin.x3.i18n;

import static com.selnolin.x3.server.utils.SelnolinUtils.error;
import static com.selnolin.x3.server.utils.SelnolinUtils.getInstallFolder;
import static com.selnolin.x3.server.utils.SelnolinUtils.info;

import com.selnolin.gui.utils.ColorUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.common.poker.PokerVariables;
import com.selnolin.x3.server.filter.common.FilterNode;
import com.selnolin.x3.server.filter.common.GlobalNavigationNode;
import com.selnolin.x3.server.statistic.common.StatisticVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * 
 * Gestion de l'internationalisation
 * 
 */
public class I18NManager implements StatisticVariables, GlobalVariables {

	/**
	 * Default used only until init replaces it from lang.txt, or by the en_EN fallback.
	 */
	private static Locale currentLocale = new Locale("fr", "FR");
	/**
	 * Applied as the JVM default zone at the start of each init, so a value set through
	 * setCurrentTimeZone takes effect on the next init.
	 */
	private static TimeZone currentTimeZone = TimeZone.getTimeZone("Africa/Ceuta");

	/**
	 * Stays null until init runs; the lookup methods test this to trigger init lazily.
	 */
	private static ResourceBundle messages;

	/**
	 * Maps every bundle key to its trimmed text and serves the reverse lookup in getKey. init adds
	 * to it without clearing, so a new bundle overwrites keys present in both bundles.
	 */
	private static HashMap<String, String> keysKnown = new HashMap<String, String>();
	/**
	 * Keys requested through getMessage but missing from the bundle, each mapped to itself.
	 */
	private static HashMap<String, String> keysUnkwonwed = new HashMap<String, String>();

	public static final String[] availableLanguages = new String[] { "fr_FR", "en_EN", "pt_PT", "it_IT" };

	/**
	 * Builds the same language_country form that lang.txt stores, for example fr_FR.
	 */
	public static String getLanguage() {
		return getCurrentLocale().getLanguage() + "_" + getCurrentLocale().getCountry();
	}

	public static void init() {
		Reader r = null;
		BufferedReader buf = null;
		try {
			TimeZone.setDefault(currentTimeZone);
		} catch (Exception e) {
			error(e.getMessage(), e);
		}

		try {
			File langFile = new File(getInstallFolder(), "lang.txt");

			// First run: create lang.txt holding fr_FR and use French.
			if (!langFile.exists()) {
				langFile.createNewFile();
				FileWriter fw = new FileWriter(langFile);
				fw.write("fr_FR");
				fw.close();

				setCurrentLocale(new Locale("fr", "FR"));
			} else {
				r = new InputStreamReader(new FileInputStream(langFile), "UTF-8");
				buf = new BufferedReader(r);

				// A line without an underscore reuses the language, upper-cased, as the country:
				// "en" gives en_EN, while "pt_PT" gives pt and PT. An empty file makes readLine
				// return null, and the NullPointerException lands in the en_EN fallback below.
				String[] splits = buf.readLine().split("_");

				if (splits.length == 1) {
					String language = splits[0];
					String country = splits[0].toUpperCase();
					setCurrentLocale(new Locale(language, country));
				} else {
					String language = splits[0];
					String country = splits[1];
					setCurrentLocale(new Locale(language, country));
				}
			}

			// An install-folder file such as MessagesBundle_it_IT.properties, if present, replaces
			// the packaged bundle.
			File file = new File(getInstallFolder(), "MessagesBundle_" + currentLocale.getLanguage() + "_"
					+ currentLocale.getCountry() + ".properties");
			if (file.exists()) {
				messages = SelnolinApplication.getGuiService().getBundle(file);
			} else {
				messages = SelnolinApplication.getGuiService().getBundle("i18n/MessagesBundleX3",
						currentLocale);

			}
		} catch (Exception e) {
			// Any failure while reading lang.txt or loading the bundle falls back to en_EN with
			// the packaged bundle.
			e.printStackTrace();

			setCurrentLocale(new Locale("en", "EN"));
			messages = SelnolinApplication.getGuiService().getBundle("i18n/MessagesBundleX3",
					currentLocale);

		} finally {
			// r and buf are still null when lang.txt was just created; the resulting exceptions
			// are swallowed.
			try {
				r.close();
			} catch (Exception ex) {
			}
			try {
				buf.close();
			} catch (Exception ex) {
			}
		}

		// Swing dialogs and components take the same locale as the loaded messages.
		Locale.setDefault(getCurrentLocale());
		JOptionPane.setDefaultLocale(Locale.getDefault());
		JComponent.setDefaultLocale(Locale.getDefault());

		// Copies every key of the freshly loaded bundle into keysKnown, so getKey and
		// containsValue see the current language.
		Enumeration<String> keys = messages.getKeys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			String message = messages.getString(key).trim();
			keysKnown.put(key, message);
		}

		ColorUtils.init();
	}

	/**
	 * Runs only when the marker file i18n.txt exists, and deletes it. For a language other than
	 * fr_FR it switches to French and then back, so resetLanguage rewrites the default category
	 * names through French before returning to the saved language.
	 */
	public static void checkI18NFirstStart() {
		try {
			File i18nFile = new File(getInstallFolder(), "i18n.txt");
			if (i18nFile.exists()) {
				error("resetting !!!");
				i18nFile.delete();
				String language = I18NManager.getLanguage();

				if (!I18NManager.getLanguage().equals("fr_FR")) {
					I18NManager.resetLanguage("fr_FR");
					I18NManager.resetLanguage(language);
				}
			}
		} catch (Exception e) {
			error(e.getMessage(), e);
		}
	}

	/**
	 * Overwrites i18n Tests/unfound_V2.txt under the install folder with one key=key line per
	 * unknown key.
	 */
	public static void writeUnknownedKeys() {

		info("I18NManager.writeUnknownedKeys()");
		FileOutputStream outStream = null;
		OutputStreamWriter output = null;

		try {
			File dest = new File(getInstallFolder());
			dest = new File(dest, "i18n Tests");
			dest.mkdirs();

			File fileUsed = new File(dest, "unfound_V2.txt");
			outStream = new FileOutputStream(fileUsed, false);
			output = new OutputStreamWriter(outStream, "UTF-8");

			StringBuffer strOutput = new StringBuffer();

			// The TreeMap orders the lines by natural String order of the keys.
			Map<String, String> sortedMap = new TreeMap<String, String>(keysUnkwonwed);

			Iterator<String> it = sortedMap.keySet().iterator();

			while (it.hasNext()) {
				String key = it.next();
				strOutput.append(key + "=" + sortedMap.get(key)
						+ System.getProperty("line.separator"));
			}

			output.write(strOutput.toString());
		} catch (Exception e) {
			error(e.getMessage(), e);
		} finally {
			// The writer is closed before the stream so its buffered text is flushed into the
			// file.
			try {
				output.close();
			} catch (Exception ex) {
			}

			try {
				outStream.close();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Tests the bundle's keys.
	 */
	public static boolean containsMessage(String entry) {
		if (messages == null) {
			init();
		}
		return messages.containsKey(entry);
	}

	/**
	 * Checks the keys of keysKnown, so it answers for keys, not for message text.
	 */
	public static boolean containsValue(String entry) {
		if (messages == null) {
			init();
		}
		return keysKnown.containsKey(entry);
	}

	/**
	 * Linear scan returning the first key whose value equals the given one. With duplicate values,
	 * HashMap order decides which key wins; a null value throws a NullPointerException.
	 */
	public static <T, E> T getKeyByValue(Map<T, E> map, E value) {

		for (Map.Entry<T, E> entry : map.entrySet()) {

			if (value.equals(entry.getValue())) {

				return entry.getKey();
			}
		}

		return null;
	}

	/**
	 * Reverse lookup from displayed text to key. Empty text, or text not found in keysKnown, comes
	 * back unchanged; a null entry is logged, and null is returned.
	 */
	public static String getKey(String entry) {
		if (messages == null) {
			init();
		}

		try {
			if (entry.length() <= 0)

				return entry;

			if (getKeyByValue(keysKnown, entry) == null) {

				return entry;

			}

			return getKeyByValue(keysKnown, entry);

		} catch (Exception e) {
			error("error for i18n message " + entry);
			error(e.getMessage(), e);
		}

		return entry;
	}

	/**
	 * Empty keys give "". A missing key is recorded in keysUnkwonwed and returned as its own text,
	 * so the UI shows the raw key.
	 */
	public static String getMessage(String entry) {
		if (messages == null) {
			init();
		}
		try {
			if (entry.length() <= 0)

				return "";

			if (messages.containsKey(entry)) {
				return messages.getString(entry);
			}

			keysUnkwonwed.put(entry, entry);

			return entry;

		} catch (Exception e) {
			error("error for i18n message " + entry);
			error(e.getMessage(), e);
		}

		return entry;
	}

	/**
	 * Reads /i18n/content/<language>/<country>/<entry> as UTF-8. A missing resource makes the
	 * reader constructor throw, which is logged, and the result is "".
	 */
	public static String getContent(String entry) {
		StringBuffer content = new StringBuffer();
		try {
			InputStream is = I18NManager.class.getResourceAsStream("/i18n/content/"
					+ currentLocale.getLanguage() + "/" + currentLocale.getCountry() + "/" + entry);
			Reader reader = new InputStreamReader(is, "UTF-8");

			int c = -1;

			while ((c = reader.read()) != -1) {
				content.append((char) c);
			}

			is.close();

		} catch (Exception e) {
			error(e.getMessage(), e);
		}
		return content.toString();
	}

	/**
	 * Returns null when the resource is missing; the caller owns and closes the stream.
	 */
	public static InputStream getContentInputStream(String entry) {
		InputStream is = null;
		try {
			is = I18NManager.class.getResourceAsStream("/i18n/content/" + currentLocale.getLanguage()
					+ "/" + currentLocale.getCountry() + "/" + entry);
		} catch (Exception e) {
			error(e.getMessage(), e);
		}
		return is;
	}

	/**
	 * The path is used exactly as given, so a leading slash makes it absolute on the classpath.
	 */
	public static InputStream getBaseContentInputStream(String entry) {
		InputStream is = null;
		try {
			is = I18NManager.class.getResourceAsStream(entry);
		} catch (Exception e) {
			error(e.getMessage(), e);
		}
		return is;
	}

	/**
	 * Each byte is cast to a char, so only single-byte characters come out as expected; a
	 * multi-byte UTF-8 character becomes several chars.
	 */
	public static String getBaseContent(String entry) {
		StringBuffer content = new StringBuffer();
		try {
			InputStream is = I18NManager.class.getResourceAsStream(entry);

			int c = -1;

			while ((c = is.read()) != -1) {
				content.append((char) c);
			}

			is.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return content.toString();
	}

	/**
	 * The reader decodes with the platform default charset, unlike the UTF-8 reader in getContent.
	 */
	public static Reader getBaseContentReader(String entry) {
		Reader reader = null;
		try {
			InputStream is = I18NManager.class.getResourceAsStream(entry);
			reader = new InputStreamReader(is);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reader;
	}

	/**
	 * Not locale-specific: resolves directly under /i18n/content/.
	 */
	public static InputStream getResourceInputStream(String entry) {
		InputStream is = null;
		try {
			is = I18NManager.class.getResourceAsStream("/i18n/content/" + entry);
		} catch (Exception e) {
			error(e.getMessage(), e);
		}
		return is;
	}

	/**
	 * Same byte-to-char reading as getBaseContent, with the path under /i18n/content/.
	 */
	public static String getResource(String entry) {
		StringBuffer content = new StringBuffer();
		try {
			InputStream is = I18NManager.class.getResourceAsStream("/i18n/content/" + entry);

			int c = -1;

			while ((c = is.read()) != -1) {
				content.append((char) c);
			}

			is.close();

		} catch (Exception e) {
			error(e.getMessage(), e);
		}
		return content.toString();
	}

	/**
	 * Returns null when no resource exists for the current locale.
	 */
	public static URL getUrl(String entry) {
		URL url = null;
		try {
			url = I18NManager.class.getResource("/i18n/content/" + getCurrentLocale().getLanguage()
					+ "/" + getCurrentLocale().getCountry() + "/" + entry);
		} catch (Exception e) {
			error(e.getMessage(), e);
		}
		return url;
	}

	public static Locale getCurrentLocale() {
		return currentLocale;
	}

	public static void setCurrentLocale(Locale currentLocale) {
		I18NManager.currentLocale = currentLocale;
	}

	public static ResourceBundle getMessages() {
		return messages;
	}

	public static void setMessages(ResourceBundle messages) {
		I18NManager.messages = messages;
	}

	public static TimeZone getCurrentTimeZone() {
		return currentTimeZone;
	}

	public static void setCurrentTimeZone(TimeZone currentTimeZone) {
		I18NManager.currentTimeZone = currentTimeZone;
	}

	/**
	 * Builds a word-cloud page from statistics.0 to statistics.999 (skipping text with "-" or
	 * "("), tabs 2 to 4, session types 1 and 2 and every Money constant. It sorts the words,
	 * writes hashtag.html and opens it with the desktop handler.
	 */
	public static void createHashTags() {
		try {
			File file = new File(getInstallFolder(), "hashtag.html");

			List<String> strs = new ArrayList<String>();

			for (int k = 0; k < 1000; k++) {

				if (I18NManager.containsMessage("statistics." + k)) {
					String str = I18NManager.getMessage("statistics." + k);

					if (!str.contains("-") && !str.contains("(")) {
						strs.add(str);
					}
				}
			}

			for (int tab = 2; tab <= 4; tab++) {
				String str = I18NManager.getMessage("tabs." + tab);
				strs.add(str);
			}

			for (int sessionType = 1; sessionType <= 2; sessionType++) {
				String str = I18NManager.getMessage("tabs.mypoker.filters.game.session_type."
						+ sessionType);
				strs.add(str);
			}

			for (PokerVariables.Money money : PokerVariables.Money.values()) {
				String str = I18NManager.getMessage("tabs.mypoker.filters.game.money." + money);
				strs.add(str);
			}

			String[] sorted = new String[strs.size()];
			strs.toArray(sorted);

			Arrays.sort(sorted);

			FileWriter fw = new FileWriter(file);
			fw.write("<html><body bgcolor=#000 color=#FFF><center>");
			for (String str : sorted) {
				// Math.random() * 20 truncates to 0..19; values below 4 are raised to 4, so each
				// font size falls in 4..19.
				int size = (int) (Math.random() * 20.0);
				if (size < 4) {
					size = 4;
				}
				fw.write(" <font color=#FFF size=\"" + size + "\">" + str + "</font>");
			}

			fw.write("</center></body></html>");
			fw.close();

			Desktop.getDesktop().open(file);

		} catch (Exception e) {
			error(e.getMessage(), e);
		}
	}

	/**
	 * Changes the UI language while keeping user-customised names. Node keys and the old default
	 * names are captured before init reloads the bundle.
	 */
	public static void resetLanguage(String language) {

		HashMap<FilterNode, String> nodes = SelnolinApplication.getFilterService()
				.getI18NNodesToTranslate();

		HashMap<GlobalNavigationNode, String> globalNodes = SelnolinApplication.getFilterService()
				.getI18NGlobalNodesToTranslate();

		// Sauvegardes ancienne catégorisation

		HashMap<Integer, String> lastPlayersStandardCategories = new HashMap<Integer, String>();
		HashMap<Integer, String> lastPlayersUsedCategories = new HashMap<Integer, String>();

		// For players, the old default text is always stored; the used name is the default when
		// the property matches it, otherwise the custom name.
		for (int i = 0; i < 10; i++) {
			String name = I18NManager.getMessage("categories." + i).trim();

			lastPlayersStandardCategories.put(i, name);

			if (SelnolinApplication.getParametersService().getPropertyString("category_" + i + "_name")
					.equals(name)) {
				// nécessite une réécriture de ce nom
				lastPlayersUsedCategories.put(i, name);
			} else {
				lastPlayersUsedCategories.put(
						i,
						SelnolinApplication.getParametersService().getPropertyString(
								"category_" + i + "_name"));
			}
		}

		HashMap<Integer, String> lastHandsUsedCategories = new HashMap<Integer, String>();

		error("--------------HANDS---------------");

		// For hands and sessions, only indices whose property still equals the old default are
		// recorded, since only those get rewritten.
		for (int i = 0; i < 10; i++) {

			String name = I18NManager.getMessage("categories_hands." + i).trim();

			if (SelnolinApplication.getParametersService()
					.getPropertyString("category_hands_" + i + "_name").equals(name)) {
				error(name
						+ "/"
						+ SelnolinApplication.getParametersService().getPropertyString(
								"category_hands_" + i + "_name"));
				// nécessite une réécriture de ce nom
				lastHandsUsedCategories.put(i, name);

			}

		}
		error("-----------------------------------");

		HashMap<Integer, String> lastSessionsUsedCategories = new HashMap<Integer, String>();

		for (int i = 0; i < 10; i++) {

			String name = I18NManager.getMessage("categories_sessions." + i).trim();

			if (SelnolinApplication.getParametersService().getPropertyString(
					"category_sessions_" + i + "_name").equals(name)) {

				// nécessite une réécriture de ce nom
				lastSessionsUsedCategories.put(i, name);
			}
		}

		// Réinitialisation

		try {
			// lang.txt is written before init so that init reads the new language from it.
			File langFile = new File(SelnolinUtils.getInstallFolder(), "lang.txt");

			if (!langFile.exists()) {
				langFile.createNewFile();
			}

			FileWriter fw = new FileWriter(langFile);
			fw.write(language);
			fw.close();
		} catch (Exception e) {
			error(e.getMessage(), e);
		}

		I18NManager.init();

		// Each captured filter node is renamed from its stored key, now resolved in the new
		// language, and then persisted.
		for (FilterNode node : nodes.keySet()) {
			node.setName(I18NManager.getMessage(nodes.get(node)));
			SelnolinApplication.getFilterService().updateFilterNode(node);
		}

		SelnolinApplication.getParametersService().initFilterNodes();

		for (GlobalNavigationNode node : globalNodes.keySet()) {
			node.setName(I18NManager.getMessage(globalNodes.get(node)));
			SelnolinApplication.getFilterService().updateGlobalNavigationNodeName(node.getName(),
					node);
		}

		// A player category is rewritten only when its name matched the old default. For example,
		// if category_3_name equaled the old text of categories.3, it becomes the new language's
		// text; a custom name is left untouched.
		for (int i = 0; i < 10; i++) {

			error(lastPlayersUsedCategories.get(i) + "/"
					+ lastPlayersStandardCategories.get(i));

			if (lastPlayersUsedCategories.get(i).equals(lastPlayersStandardCategories.get(i))) {
				String name = I18NManager.getMessage("categories." + i);
				SelnolinApplication.getParametersService().updateProperty("category_" + i + "_name",
						name);
			}
		}

		for (int i = 0; i < 10; i++) {

			if (lastHandsUsedCategories.containsKey(i)) {
				String name = I18NManager.getMessage("categories_hands." + i);
				SelnolinApplication.getParametersService().updateProperty(
						"category_hands_" + i + "_name", name);
			}
		}

		// Runs after the hand category names are updated.
		SelnolinApplication.getHandService().initCategorisationColors();

		for (int i = 0; i < 10; i++) {
			if (lastSessionsUsedCategories.containsKey(i)) {
				String name = I18NManager.getMessage("categories_sessions." + i);
				SelnolinApplication.getParametersService().updateProperty(
						"category_sessions_" + i + "_name", name);
			}
		}

		SelnolinApplication.getGameService().initCategorisationColors();

	}
}
