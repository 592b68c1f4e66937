/*
 * Static helpers for the server: cached host and MAC lookups, folders under the install folder,
 * rounding and display formatting of numbers and sizes, HTTP client setup, statistic descriptions
 * built from I18N messages, logging, finish and entry-count bucketing with matching SQL fragments,
 * and per-OS disk-type probes. setInstallFolder should run first, since the folder, log and tmp
 * helpers resolve against installFolder, which starts empty. initOutputs must run before any
 * error, info or warn call, because those write through the static logger, which stays null until
 * then. Many formatters build on each other; the shortcut formatters, for instance, round through
 * get1Float or get2Float before adding a unit suffix.
 */
package com.selnolin.x3.server.utils;

import com.sun.management.OperatingSystemMXBean;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.application.common.ApplicationVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.filter.common.FilterVariables;
import com.selnolin.x3.server.statistic.common.StatisticVariables;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.methods.PostMethod;

import oshi.SystemInfo;
import oshi.hardware.HWDiskStore;
import oshi.hardware.HardwareAbstractionLayer;
import oshi.software.os.FileSystem;
import oshi.software.os.OSFileStore;
import oshi.software.os.OperatingSystem;

public class SelnolinUtils implements ApplicationVariables, StatisticVariables, FilterVariables {

	/**
	 * When true, initOutputs also logs the software version, disk details and memory sizes after
	 * the handlers are set up.
	 */
	public static boolean initAllSystem = true;

	/**
	 * Each entry becomes "key=value" in the map's iteration order, so {A=1} gives ["A=1"]; an
	 * empty map gives an empty array.
	 */
	public static String[] mapToStringArray(Map<String, String> map) {
		String[] strings = new String[map.size()];
		int i = 0;
		for (Map.Entry<String, String> e : map.entrySet()) {
			strings[i] = e.getKey() + '=' + e.getValue();
			i++;
		}
		return strings;
	}
	
	/**
	 * Cache for getHostName; it stays null until a lookup succeeds.
	 */
	private static String hostname = null;

	/**
	 * Tries the COMPUTERNAME environment variable first, then HOSTNAME, then the local host's
	 * resolved name, and caches the result. On UnknownHostException it logs and returns null,
	 * leaving the cache null so the next call tries again. It logs through info, so initOutputs
	 * must have run.
	 */
	public static String getHostName() {
		if (hostname == null) {
			SelnolinUtils.info("Discovering hostname");
			try {
				Map<String, String> env = System.getenv();
				if (env.containsKey("COMPUTERNAME"))
					hostname = env.get("COMPUTERNAME");
				else if (env.containsKey("HOSTNAME"))
					hostname = env.get("HOSTNAME");
				else {
					InetAddress addr = InetAddress.getLocalHost();
					hostname = addr.getHostName();
				}
				return hostname;
			} catch (UnknownHostException e) {
				SelnolinUtils.error(e.getMessage(), e);
				return null;
			}
		}

		SelnolinUtils.info("Hostname already set");
		return hostname;
	}
	
	/**
	 * Set to "" before the lookup starts, so a failed or partial lookup is cached as well and
	 * never retried.
	 */
	private static String strMacAddress = null;
	
	/**
	 * Finds the network interface bound to the local host address and formats its hardware
	 * address. If the interface or address is missing, or any exception occurs, the cached result
	 * stays "".
	 */
	public static String getMacAddress() {
		if (strMacAddress == null) {
			strMacAddress = "";
			try {
				InetAddress address = InetAddress.getLocalHost();
				NetworkInterface ni = NetworkInterface.getByInetAddress(address);
				if (ni != null) {
					byte[] mac = ni.getHardwareAddress();
					if (mac != null) {
						strMacAddress = "";
						for (int i = 0; i < mac.length; i++) {
							// Each byte becomes two uppercase hex digits, with '-' between pairs;
							// a negative byte such as -1 prints as "FF", so bytes 0x0A, 0xFF give
							// "0A-FF".
							strMacAddress += String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : "");
						}
					} else {
						SelnolinUtils.warn("Address doesn't exist or is not accessible.");
					}
				} else {
					SelnolinUtils.warn("Network Interface for the specified address is not found.");
				}
			} catch (Exception e) {
				SelnolinUtils.error("Error while getting mac address", e);
			}
		}
		return strMacAddress;
	}

	/**
	 * Base directory for the processed, tmp and logs folders and for selnolin.log; it stays ""
	 * until setInstallFolder is called.
	 */
	private static String installFolder = "";

	/**
	 * @return the installFolder
	 */
	public static String getInstallFolder() {
		return installFolder;
	}

	/**
	 * @param installFolder the installFolder to set
	 */
	public static void setInstallFolder(String installFolder) {
		SelnolinUtils.installFolder = installFolder;
	}

	/**
	 * Falls back to install/processed, creating it, when the import_moveprocessed_folder property
	 * is unset or empty or names a path that does not exist. In every case the chosen absolute
	 * path is written back to the property, so later reads see a concrete existing folder.
	 */
	public static File getProcessedFolder() {
		String importFolder = SelnolinApplication.getParametersService().getPropertyString("import_moveprocessed_folder");
		
		File processedFolder = new File(SelnolinUtils.getInstallFolder());
		
		if ( importFolder == null || importFolder.isEmpty() ){
			processedFolder = new File(processedFolder , "processed");
			processedFolder.mkdirs();
			SelnolinApplication.getParametersService().updateProperty("import_moveprocessed_folder", processedFolder.getAbsolutePath());
		}
		else{
			processedFolder = new File(importFolder);
			if ( !processedFolder.exists() ){
				processedFolder = new File(SelnolinUtils.getInstallFolder());
				processedFolder = new File(processedFolder , "processed");
				processedFolder.mkdirs();	
			}
			String dir = processedFolder.getAbsolutePath();
			SelnolinApplication.getParametersService().updateProperty("import_moveprocessed_folder",dir);
		}
		return processedFolder;
	}
	
	/**
	 * Same resolution as getProcessedFolder, but it creates nothing, does not check existence and
	 * leaves the property unchanged.
	 */
	public static File getConfiguredProcessedFolder() {
		String importFolder = SelnolinApplication.getParametersService().getPropertyString("import_moveprocessed_folder");
		
		if ( importFolder == null || importFolder.isEmpty() ){
			return new File(new File(SelnolinUtils.getInstallFolder()), "processed");
		}
		else {
			return new File(importFolder);
		}
		
	}

	/**
	 * mkdir creates only the tmp level, not missing parents. Its result is ignored, so the
	 * returned File is not guaranteed to exist.
	 */
	public static File getTmpFolder() {
		File folder = new File(SelnolinUtils.getInstallFolder(), "tmp");
		folder.mkdir();
		return folder;
	}
	
	/**
	 * Formats with Locale.US, then drops the whole fraction when the text contains ".00" or ends
	 * in ".0". With 2 decimals, 5.0f gives "5.00" and then "5", while 2.5f stays "2.50". A tiny
	 * negative such as -0.001f yields "-0", which the one-argument wrappers map to "0".
	 */
	public static String getDecimalFloat(float f,int nbDecimals) {		
		String str = String.format(Locale.US,"%."+nbDecimals+"f", f);
		if ( str.contains(".00") || str.endsWith(".0"))			
			str = str.substring(0, str.indexOf("."));
		if ( nbDecimals == 2 )
		for ( int k = 0; k<= 9 ; k++){
			if ( str.endsWith("."+k) || str.endsWith(","+k)){
				str += "0";
				break;
			}
		}
		
		return str;
	}
	
	/**
	 * The space grouping separator overrides the default locale's, and the pattern has no fraction
	 * part, so 1234567 gives "1 234 567".
	 */
	public static String formatWithSpaces(long value) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator(' ');
        DecimalFormat formatter = new DecimalFormat("#,###", symbols);
        return formatter.format(value);	    
	}
	
	/**
	 * Compares after rounding both sides to two decimals, so 1.004f (100.4 + 0.5 truncates to 100)
	 * and 1.0f both become 1.0 and count as equal.
	 */
	public static boolean equals2Float(float f1,float f2){
		return get2Float (f1).equals(get2Float(f2));
	}
	
	/**
	 * Whole values pass through unchanged. Other values are scaled by 100, shifted by 0.5 away
	 * from zero, and truncated by the int cast, giving half-away-from-zero rounding: 1.236f gives
	 * 123.6 + 0.5 = 124.1, then 124, then 1.24.
	 */
	public static Float get2Float(float f){
		int floatInteger = (int)f;
		if ( floatInteger == f )
			return f;
		float float2 = 0;
		if ( f < 0 )
			float2 = (int) ((f*100 ) - 0.5f ) / 100f;
		else
			float2 = (int) ((f*100 ) + 0.5f ) / 100f;
		return float2;
	} 
	
	/**
	 * Same scheme at one decimal: 12.34f gives 123.4 + 0.5 = 123.9, truncated to 123, then 12.3.
	 */
	public static Float get1Float(float f){
		int floatInteger = (int)f;
		if ( floatInteger == f )
			return f;
		float float1 = 0;
		if ( f < 0 )
			float1 = (int) ((f*10 ) - 0.5f ) / 10f;
		else
			float1 = (int) ((f*10 ) + 0.5f ) / 10f;
		return float1;
	} 

	/**
	 * Rounds half away from zero to an int, so 2.5 gives 3 and -2.5 gives -3.
	 */
	public static int get0Float(float f){
		int value = 0;
		if ( f < 0 )
			value = (int) ( f  - 0.5f );
		else
			value = (int) ( f  + 0.5f );
		return value;
	} 
	
	/**
	 * Pads a single fraction digit from the scaled string to two, so "1.5" becomes "1.50".
	 */
	public static String getBigDecimal(float f) {
		String str = getBigDecimal(f, 2);
		if ( str.contains(".") ){
			String splits[] = str.split("\\.");
			if ( splits.length > 0 && splits[splits.length-1].length() == 1){
				str += "0";
			}
		}
		return str;
	}
		
	/**
	 * The BigDecimal starts from the float's exact binary value and is rounded HALF_EVEN to scale.
	 * It is then turned back into a float, so the text is Float.toString output, e.g. 2.0f gives
	 * "2.0" whatever the scale.
	 */
	public static String getBigDecimal(float f, int scale) {
		BigDecimal decimal = new BigDecimal(f).setScale(scale, RoundingMode.HALF_EVEN);
		String str = "" + decimal.floatValue();
		
		return str;
	}
	
	/**
	 * Magnitudes up to 0.009 print as "0". Other values start from Float.toString's short decimal
	 * text, are rounded HALF_UP to two places, have trailing zeros stripped, and use a comma
	 * separator: 12.345f gives 12.35 and then "12,35", and 1.50f gives "1,5".
	 */
	public static String getPrintableNumber(float f) {
		if (Math.abs(f) > 0.009f)
			return new BigDecimal(Float.toString(f)).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString().replace(".", ",");
		else
			return "0";
	}
	
	/**
	 * "-0" comes from the Locale.US format of small negatives, such as -0.001f giving "-0.00",
	 * which is trimmed to "-0".
	 */
	public static String getDecimalFloat(float f) {
		String decimalFloat = getDecimalFloat(f, 2);
		if (decimalFloat.equals("-0")){
			return "0";
		}
		return decimalFloat;
	}
	
	public static String getDecimal1Float(float f) {
		String decimalFloat = getDecimalFloat(f, 1);
		if (decimalFloat.equals("-0")){
			return "0";
		}
		return decimalFloat;
	}

	/**
	 * Uses the default locale with thousands grouping and up to nbDecimals optional digits ('#'
	 * drops trailing zeros). A single remaining fraction digit is padded whatever nbDecimals is:
	 * 1234.5 in a US locale formats as "1,234.5" and becomes "1,234.50". The padding loop checks
	 * both '.' and ',' rather than only the locale separator.
	 */
	public static String getDecimalFloat(double f,int nbDecimals) {
		String strFormat = "###,###,###,###,###,###";
		if ( nbDecimals > 0 ){
			strFormat += ".";
			for ( int k = 0; k< nbDecimals  ; k++)
				strFormat += "#";
		}
		DecimalFormat format = new DecimalFormat(strFormat);
		char sep = format.getDecimalFormatSymbols().getDecimalSeparator();
		String str = "" + format.format(f);
		
		if ( str.contains(sep + "00") || str.endsWith(sep + "0"))				
			str = str.substring(0, str.indexOf(sep));
		for ( int k = 0; k<= 9 ; k++){
			if ( str.endsWith("."+k) || str.endsWith(","+k)){
				str += "0";
				break;
			}
		}
		
		return str;
	}
	
	public static String getDecimalFloat(double f) {
		String decimalFloat = getDecimalFloat(f, 2);
		if (decimalFloat.equals("-0")){
			return "0";
		}
		return decimalFloat;
	}
	
	/**
	 * Adds "+" only for strictly positive inputs: 2.5 gives "+2.50" and -2.5 gives "-2.50", while
	 * values that format to "-0" return "0".
	 */
	public static String getSignedDecimalFloat(double f,int decimals) {
		String decimalFloat = getDecimalFloat(f, decimals);
		if (decimalFloat.equals("-0")){
			return "0";
		}
		if (f > 0)
			decimalFloat = "+" + decimalFloat;
		return decimalFloat;
	}

	public static String getSignedDecimalFloat(double f) {
		String decimalFloat = getDecimalFloat(f, 2);
		if (decimalFloat.equals("-0")){
			return "0";
		}
		if (f > 0)
			decimalFloat = "+" + decimalFloat;
		return decimalFloat;
	}

	 /**
	  * Logs the raw free, total and max heap figures through error, so they appear at SEVERE
	  * level, before computing the percentage.
	  */
	 public static int getUsedMemory(){
		 Runtime runtime = Runtime.getRuntime();
		 	error("free memory="+runtime.freeMemory() + "/total=" + runtime.totalMemory() + ", /max= " + runtime.maxMemory());
	        // Percentage of the maximum heap in use (allocated minus free): 800 MB allocated with
	        // 200 MB free, of a 1000 MB max, gives 60.
	        int used = (int) (((runtime.totalMemory() - runtime.freeMemory()) * 100) / runtime.maxMemory());
	        return used;
	}

	/**
	 * Copies the last-modified and creation times from originalFile to destFile and stamps the
	 * last-access time with the current time. Any failure, such as a missing file, is logged
	 * rather than thrown.
	 */
	public static void copyAttributes(File originalFile, File destFile) {
		// get paths to the original and new file
		try {
			Path originalPath = Paths.get(originalFile.getAbsolutePath());
			Path newPath = Paths.get(destFile.getAbsolutePath());

			// create views for both
			BasicFileAttributeView newView = Files.getFileAttributeView(newPath, BasicFileAttributeView.class);
			BasicFileAttributeView originalView = Files.getFileAttributeView(originalPath,
					BasicFileAttributeView.class);

			// read the timestamp attributes from the
			// original file and set them on the new file
			BasicFileAttributes attributes = originalView.readAttributes();
			FileTime lastModifedTime = attributes.lastModifiedTime();
			FileTime createTime = attributes.creationTime();
			long currentTime = Calendar.getInstance().getTimeInMillis();
			FileTime lastAccessTime = FileTime.fromMillis(currentTime);

			newView.setTimes(lastModifedTime, lastAccessTime, createTime);
		} catch (Exception e) {
			error(e.getMessage(), e);
		}
	}

	/**
	 * Setting http.keepAlive changes a JVM-wide property read by java.net URL connections, not by
	 * this PostMethod. The request itself is given browser-style headers, including its own
	 * Connection header.
	 */
	public static PostMethod getPostMethod(String url) {
		System.setProperty("http.keepAlive", "false");

		PostMethod method = new PostMethod(url);
		method.setRequestHeader("Connection", "keep-alive");
		method.setRequestHeader("Cache-control", "max-age=0");
		method.setRequestHeader("Accept",
				"text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
		method.setRequestHeader("User-Agent",
				"Mozilla/5.0 (Windows NT 5.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36");
		method.setRequestHeader("Accept-Encoding", "gzip,deflate,sdch");
		method.setRequestHeader("Accept-Language", "fr-FR,fr;q=0.8,en-US;q=0.6,en;q=0.4");
		return method;
	}

	/**
	 * Sets java.net.useSystemProxies for the whole process. The connection and socket timeouts are
	 * 10000 ms, with the socket timeout set twice to the same value. Each client gets a fresh
	 * HttpState, so cookies are not shared between clients, and cookies follow RFC 2109. The
	 * header-like values are stored as client parameters.
	 */
	public static HttpClient getHttpClient() {
		System.setProperty("java.net.useSystemProxies", "true");

		HttpClient httpClient = new HttpClient();
		HttpState initialState = new HttpState();

		httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(10000);
		httpClient.getParams().setParameter("http.socket.timeout", new Integer(10000));
		httpClient.getParams().setSoTimeout(10000);
		httpClient.getParams().setParameter("http.protocol.content-charset", "UTF-8");

		httpClient.getParams().setParameter("Connection", "keep-alive");
		httpClient.getParams().setParameter("Cache-control", "max-age=0");
		httpClient.getParams().setParameter("Accept",
				"text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
		httpClient.getParams().setParameter("User-Agent",
				"Mozilla/5.0 (Windows NT 5.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36");
		httpClient.getParams().setParameter("Accept-Encoding", "gzip,deflate,sdch");
		httpClient.getParams().setParameter("Accept-Language", "fr-FR,fr;q=0.8,en-US;q=0.6,en;q=0.4");

		httpClient.setState(initialState);
		httpClient.getParams().setCookiePolicy("rfc2109");

		return httpClient;
	}

	/**
	 * Magnitudes of a million or more become millions at one decimal, and thousands become "k",
	 * with a ".0" before the suffix removed. 2,500,000 gives "2.5M", 3,000,000 gives "3M", and
	 * 1,234 gives 1.234, rounded to 1.2, then "1.2k". Smaller numbers print as plain integers.
	 */
	public static String getNumberWithShortcuts(int number) {
		if (number >= 1000000 || number <= -1000000) {
			String str = SelnolinUtils.get1Float(number / 1000000f) + "M";
			return str.replace(".0M", "M");
		} else if (number >= 1000 || number <= -1000) {
			String str = SelnolinUtils.get1Float(number / 1000f) + "k";
			return str.replace(".0k", "k");
		} else {
			return number+"";
		}

	}
	
	/**
	 * Only the million shortcut applies here; below it the float overload of getDecimalFloat
	 * prints two decimals without grouping, so 1500.5f gives "1500.50".
	 */
	public static String getNumberWithShortcuts(float number) {
		if (number >= 1000000f || number <= -1000000f) {
			String str = SelnolinUtils.get1Float(number / 1000000f) + "M";
			return str.replace(".0M", "M");
		} else {
			return SelnolinUtils.getDecimalFloat(number);
		}

	}
	
	public static String getNumberWithShortcutsMTT(float number) {
		return SelnolinUtils.getNumberWithShortcutsMTT(number, 0);		
	}
	
	/**
	 * Uses two-decimal rounding before the suffix, so 1,234,567 gives "1.23M" and 1500 gives
	 * "1.5k". Below a thousand, nbDecimals of 0 or less rounds with Math.round, so 999.5f gives
	 * "1000"; otherwise the Locale.US float formatter is used.
	 */
	public static String getNumberWithShortcutsMTT(float number,int nbDecimals) {
		if (number >= 1000000f || number <= -1000000f) {
			String str = SelnolinUtils.get2Float(number / 1000000f) + "M";
			return str.replace(".0M", "M");
		} else if (number >= 1000 || number <= -1000) {
			String str = SelnolinUtils.get2Float(number / (float) 1000) + "k";
			return str.replace(".0k", "k");
		} else {
			if ( nbDecimals <= 0 ){
				return Math.round(number) + "";
			}
			else{
				return SelnolinUtils.getDecimalFloat(number,nbDecimals);			
			}
		}
	}

	public static String getDescription(Statistic statistic,boolean statName) {
		return getDescription(statistic, statName, false);
	}
	
	/**
	 * Message keys end with the statistic's string form. In html mode, the name is bold and the
	 * description sits on the next line, all wrapped in <html> tags.
	 */
	public static String getDescription(Statistic statistic,boolean statName,boolean html) {
		String description = "";
		if ( html )
			description += "<html><b>";
		description += I18NManager.getMessage("statistics.name."+statistic) + " : ";
		if ( html )
			description += "</b><br>";
		description += I18NManager.getMessage("statistics.description."+statistic) ;
		if ( html )
			description += "</html>";
		return description;	
	}
	
	/**
	 * For PREFLOP_1 and PREFLOP_2 statistics with a non-empty street context, the context
	 * description is prefixed, followed by <br> in html mode.
	 */
	public static String getDescriptionWeb(Statistic statistic,boolean statName,boolean html) {
		String description = "";
		if ( html )
			description += "<html>";
		
		if (statistic.getStatisticType() == StatisticType.PREFLOP_1 || statistic.getStatisticType() == StatisticType.PREFLOP_2) {
			StreetContext context = statistic.getStreetContext();
			if (context.isNotEmpty()) {
				description += I18NManager.getMessage("statistics.context.description."+context);
				if ( html )
					description += "<br>";
			}
		}
		
		description += I18NManager.getMessage("statistics.description."+statistic) ;
		
		if ( html )
			description += "</html>";
		return description;	
	}
	
	/**
	 * Here the context message is added for every type except PREFLOP_1 and PREFLOP_2, joined to
	 * the statistic description with no separator.
	 */
	public static String getSimpleDescription(Statistic statistic,boolean statName) {		
		if (statistic.getStatisticType() == StatisticType.PREFLOP_1 || statistic.getStatisticType() == StatisticType.PREFLOP_2) {
			return I18NManager.getMessage("statistics.description."+statistic);
		} else {
			return I18NManager.getMessage("statistics.context.description."+statistic.getStreetContext()) +
					I18NManager.getMessage("statistics.description."+statistic);
		}
	}

	/**
	 * Asks the default ProxySelector which proxies apply to an http URI and returns the first
	 * entry. It returns null when the lookup throws or the list is empty.
	 */
	public static Proxy getProxy() {
		List<Proxy> l = null;
		try {
			ProxySelector def = ProxySelector.getDefault();
			l = def.select(new URI("http://foo/bar"));
		} catch (Exception e) {
			error(e.getMessage(), e);
		}
		if (l == null)
			return null;
		Iterator<Proxy> iter = l.iterator();
		while (iter.hasNext()) {
			Proxy proxy = iter.next();
			return proxy;
		}
		return null;
	}

	/**
	 * Shared by the logging wrappers below; it stays null until initOutputs runs.
	 */
	private static Logger logger = null;
	private static FileHandler fileHandler;
	private static ConsoleHandler consoleHandler;

	/**
	 * Resetting the LogManager removes all existing handlers, so only the file and console
	 * handlers added here produce output. Lock files are deleted before the FileHandler is
	 * created, selnolin.log is truncated on each start, and every regular file in the logs folder
	 * is removed.
	 */
	public static void initOutputs() {
		LogManager.getLogManager().reset();
		logger = Logger.getLogger(SelnolinUtils.class.getName());
		try {
			try{
				// listFiles returns null when the install folder is missing; the resulting
				// exception is swallowed by the inner catch, and setup continues.
				File[] files = new File(SelnolinUtils.getInstallFolder()).listFiles();
				for (File file : files) {
					// A stale selnolin.log.lck left by an earlier run would make FileHandler pick a
					// new name such as selnolin.log.1. Deleting the lock files first keeps logging
					// on selnolin.log.
					if (file.isFile() && file.getName().endsWith(".lck")) {
						file.delete();
					}
			    }
			}
			catch(Exception e){
				
			}
			// The append flag is false, so each run starts selnolin.log empty.
			fileHandler = new FileHandler(
					new File(SelnolinUtils.getInstallFolder(), "selnolin.log").getAbsolutePath(), false);
			fileHandler.setFormatter(new SelnolinLogFormatter());
			logger.addHandler(fileHandler);

			consoleHandler = new ConsoleHandler();
			consoleHandler.setFormatter(new SelnolinLogFormatter());
			logger.addHandler(consoleHandler);

			// clean up
			File folder = new File(SelnolinUtils.getInstallFolder(), "logs");
			if (folder.exists()) {
				Calendar now = Calendar.getInstance();
				now.add(Calendar.DAY_OF_YEAR, -7);
				File[] files = folder.listFiles();
				for (File file : files) {
					if (file.isFile())
						file.delete();
				}
				folder.deleteOnExit();
			}

		} catch (Exception e) {
			// Printed to stderr because the logger may have no working handler at this point.
			e.printStackTrace();
		}
		// The com.sun.management bean provides total physical memory, which is divided by 1024
		// three times and rounded to one decimal; for example, 17179869184 bytes gives "16.0 Go".
		// The allocated size is divided by 1000 instead. Disk details are skipped when the OS type
		// is MacOS.
		if (initAllSystem){
			try {
				long maxMemory = Runtime.getRuntime().maxMemory();
				OperatingSystemMXBean osBean = (OperatingSystemMXBean) ManagementFactory
			          .getOperatingSystemMXBean();
				long memorySize = osBean.getTotalPhysicalMemorySize();
				long allocatedSize = SelnolinApplication.getGuiService().getRAM();
				SelnolinUtils.info("---------------------");
				SelnolinUtils.info("Version:"+ GuiUtils.getSoftwareVersion());
				if ( !GuiUtils.getOSType().equals("MacOS") )
					showDiskInfo();
				SelnolinUtils.info("RAM:"+ SelnolinUtils.get1Float(memorySize / 1024f / 1024f / 1024f)+" Go");
				SelnolinUtils.info("Max mem:"+ SelnolinUtils.get1Float(maxMemory/1024f/1024f/1024f)+" Go");
				SelnolinUtils.info("Allocated mem:"+ SelnolinUtils.get1Float(allocatedSize / 1000f)+" Go");
				SelnolinUtils.info("---------------------");
		    } catch (Exception e) {
			   SelnolinUtils.error("Error while retrieving OS config", e);
		    }
		}
	}
	
    /**
     * Uses OSHI to list the physical disks (name, model, size and a type guessed from the model
     * text) and then the mounted file stores (label, mount, type, total and usable space), logging
     * each at INFO.
     */
    public static void showDiskInfo() {
        SystemInfo si = new SystemInfo();
        HardwareAbstractionLayer hal = si.getHardware();
        OperatingSystem os = si.getOperatingSystem();
        FileSystem fs = os.getFileSystem();

        // ---- CHAP 1: physical disks ----
        SelnolinUtils.info("=== Physical drives===");
        for (HWDiskStore disk : hal.getDiskStores()) {
        	SelnolinUtils.info("Name     : " + disk.getName());
        	SelnolinUtils.info("Model  : " + disk.getModel());
        	SelnolinUtils.info("Size  : " + formatSize(disk.getSize()));
            // guess the type from the model name
        	String model = disk.getModel() == null ? "" : disk.getModel().toLowerCase();
        	SelnolinUtils.info("Type    : " + (model.contains("ssd") ? "SSD" : model.contains("hdd") ? "HDD" : "Unknown"));
        	SelnolinUtils.info("");
        }
        // ---- CHAP 2 : volumes / systèmes de fichiers ----
        SelnolinUtils.info("=== Volumes / File systems ===");
        for (OSFileStore store : fs.getFileStores()) {
        	SelnolinUtils.info("Label   : " + store.getName());
        	SelnolinUtils.info("Mount : " + store.getMount());
        	SelnolinUtils.info("Type    : " + store.getType());
        	SelnolinUtils.info("Total   : " + formatSize(store.getTotalSpace()));
        	SelnolinUtils.info("Free   : " +formatSize(store.getUsableSpace()));
        	SelnolinUtils.info("");
        }
    }

    /**
     * The unit index is the floor of log base 1024 of bytes: 1,572,864 gives index 2 and 1.5,
     * printed as "1.50 MB". The decimal separator follows the default locale, and zero or negative
     * sizes print "0 B".
     */
    private static String formatSize(long bytes) {
        if (bytes <= 0) return "0 B";
        String[] units = {"B", "KB", "MB", "GB", "TB", "PB"};
        int i = (int)(Math.log(bytes) / Math.log(1024));
        return String.format("%.2f %s", bytes / Math.pow(1024, i), units[i]);
    }

	/**
	 * Closing the FileHandler flushes selnolin.log and releases its lock file; it requires
	 * initOutputs to have created the handler.
	 */
	public static void stop() {
		fileHandler.close();
	}

	public static void error(String message) {
		logger.log(Level.SEVERE, message);
	}

	/**
	 * Logs the exception text and then each stack frame as its own SEVERE record prefixed with
	 * "at", giving a printed-stack look; causes are not included.
	 */
	public static void error(Exception e) {
		logger.log(Level.SEVERE, e.toString());
		for (StackTraceElement message : e.getStackTrace()) {
			logger.log(Level.SEVERE, "\t\t\tat " + message.toString());
		}
	}

	/**
	 * Passing the throwable lets the formatter render it with the record.
	 */
	public static void error(String message, Throwable error) {
		logger.log(Level.SEVERE, message, error);
	}

	/**
	 * The extra arguments are not passed to the logger; only message is logged, as is also the
	 * case for warn.
	 */
	public static void info(String message, Object... messages) {
		logger.log(Level.INFO, message);
	}

	public static void warn(String message, Object... messages) {
		logger.log(Level.WARNING, message);
	}

	/**
	 * Writes straight to standard output, bypassing the logger, so debug text never reaches
	 * selnolin.log.
	 */
	public static void debug(String message, Object... messages) {
		System.out.println(message);
	}	

	/**
	 * Divides by 1024 until the value is below 1024, then rounds half up to two decimals, so 1536
	 * gives 1.5 and then "1.5 Ko". Negative sizes stay in "octets".
	 */
	public static String getFormattedFileSize(long size) {
		String[] suffixes = new String[] { "octets", "Ko", "Mo", "Go", "To" };
		double tmpSize = size;
		int i = 0;
		while (tmpSize >= 1024) {
			tmpSize /= 1024;
			i++;
		}
		tmpSize *= 100;
		tmpSize = (int) (tmpSize + 0.5);
		tmpSize /= 100;

		return tmpSize + " " + suffixes[i];
	}
	
	
	/**
	 * Positions 1 to 5 have their own groups; 6-10, 11-29, 30-99, 100-499, 500-1999 and 2000+ map
	 * to groups 6 to 11, and anything below 1 maps to 12. getFinishGroupFilter turns a group back
	 * into a SQL condition, so finish 42 gives group 8 and "FINISH >= 30 AND FINISH <= 99 AND ".
	 */
	public static int getFinishGroup(int finish) {
		if (finish < 1)
			return 12;
		else if (finish == 1)
			return 1;
		else if (finish == 2)
			return 2;
		else if (finish == 3)
			return 3;
		else if (finish == 4)
			return 4;
		else if (finish == 5)
			return 5;
		else if (finish <= 10)
			return 6;
		else if (finish <= 29)
			return 7;
		else if (finish <= 99)
			return 8;
		else if (finish <= 499)
			return 9;
		else if (finish <= 1999)
			return 10;
		else
			return 11;
	}
	
	/**
	 * The ratio places the finish on a scale from 0 (first) to 1 (last). Category 5 is the best
	 * tenth and 1 the worst: 100 players and finish 12 give 11/99, about 0.11, so category 4. One
	 * player or fewer returns 0 before the division by players - 1.
	 */
	public static int getFinishCategory(int finish,int players) {
		if ( players<=1 )
			return 0;
		double ratio = (finish-1)/ (double)(players-1);
		if ( ratio >= 0.9)
			return 1;
		else if ( ratio >= 0.7)
			return 2;
		else if ( ratio >= 0.3)
			return 3;
		else if ( ratio >= 0.1)
			return 4;
		else
			return 5;
	}
	
	/**
	 * Each fragment ends in "AND " so further conditions can be appended. Group 12 and any unknown
	 * group fall to the default fragment.
	 */
	public static String getFinishGroupFilter(int finish) {
		switch (finish) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			return "FINISH = " + finish + " AND ";
		case 6:
			return  "FINISH >= 6 AND FINISH <= 10 AND ";
		case 7:
			return  "FINISH >= 11 AND FINISH <= 29 AND ";
		case 8:
			return  "FINISH >= 30 AND FINISH <= 99 AND ";
		case 9:
			return  "FINISH >= 100 AND FINISH <= 499 AND ";
		case 10:
			return  "FINISH >= 500 AND FINISH <= 1999 AND ";
		case 11:
			return  "FINISH >= 2000 AND ";
		default:
			return  "FINISH < 1 AND ";
		}
	}
	
	
	/**
	 * Entry counts 2 to 6 map to categories 1 to 5 (count minus one); 7-8, 9-10, 11-29, 30-99,
	 * 100-499, 500-1999 and 2000+ map to 6 to 12, and fewer than 2 maps to 13.
	 */
	public static int getEntriesCategoryOf(int entries) {
		if (entries < 2)
			return 13;
		else if (entries == 2)
			return 1;
		else if (entries == 3)
			return 2;
		else if (entries == 4)
			return 3;
		else if (entries == 5)
			return 4;
		else if (entries == 6)
			return 5;
		else if (entries <= 8)
			return 6;
		else if (entries <= 10)
			return 7;
		else if (entries <= 29)
			return 8;
		else if (entries <= 99)
			return 9;
		else if (entries <= 499)
			return 10;
		else if (entries <= 1999)
			return 11;
		else
			return 12;
	}

	public static String getEntriesCategoryFilter(int entries) {
		switch (entries) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			// Inverts the one-off mapping of getEntriesCategoryOf: category 3 gives "PLAYERS = 4
			// AND ".
			return "PLAYERS = "+(entries+1) + " AND ";
		case 6:
			return  "PLAYERS >= 7 AND PLAYERS <= 8 AND ";
		case 7:
			return  "PLAYERS >= 9 AND PLAYERS <= 10 AND ";
		case 8:
			return  "PLAYERS >= 11 AND PLAYERS <= 29 AND ";
		case 9:
			return  "PLAYERS >= 30 AND PLAYERS <= 99 AND ";
		case 10:
			return  "PLAYERS >= 100 AND PLAYERS <= 499 AND ";
		case 11:
			return  "PLAYERS >= 500 AND PLAYERS <= 1999 AND ";
		case 12:
			return  "PLAYERS >= 2000 AND ";
		default:
			return  "PLAYERS < 1 AND ";
		}
	}
	
	/**
	 * Deletes depth-first, because File.delete removes only empty directories. Entries that are
	 * symbolic links are not recursed into. For a plain file, listFiles returns null and the file
	 * is deleted directly; each result is logged.
	 */
	public static void deleteDir(File file) {
	    File[] contents = file.listFiles();
	    if (contents != null) {
	        for (File f : contents) {
	            if ( !Files.isSymbolicLink(f.toPath())) {
	                deleteDir(f);
	            }
	        }
	    }
	    boolean deleted = file.delete();
	    SelnolinUtils.info("deleting " + file.getAbsolutePath() + " : " + deleted );
	}
	
    /**
     * Binary multiples: K is 1024, and each following constant is 1024 times the previous.
     */
    private static final long K = 1024;
    private static final long M = K * K;
    private static final long G = M * K;
    private static final long T = G * K;

    /**
     * Picks the largest unit not above value, so 1,536 gives "1.5 KB" and 1,048,576 gives "1 MB".
     * Values below 1 are rejected with an exception.
     */
    public static String convertToStringRepresentation(final long value){
        final long[] dividers = new long[] { T, G, M, K, 1 };
        final String[] units = new String[] { "TB", "GB", "MB", "KB", "B" };
        if(value < 1)
            throw new IllegalArgumentException("Invalid file size: " + value);
        String result = null;
        for(int i = 0; i < dividers.length; i++){
            final long divider = dividers[i];
            if(value >= divider){
                result = format(value, divider, units[i]);
                break;
            }
        }
        return result;
    }

    private static String format(final long value,
        final long divider,
        final String unit){
        // The "#,##0.#" pattern keeps at most one decimal with HALF_EVEN rounding and groups by
        // the default locale.
        final double result =
            divider > 1 ? (double) value / (double) divider : (double) value;
        return new DecimalFormat("#,##0.#").format(result) + " " + unit;
    }
    
    public static File[] getResourceFolderFiles (String folder) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        URL url = loader.getResource(folder);
        // URI.create(...).getPath() decodes percent escapes such as %20 in the resource URL.
        // listFiles returns null when the resulting path is not a directory on disk.
        String path = URI.create(url.getPath()).getPath();
        File file = new File(path);
        return file.listFiles();
    }
    
    public static void exit(int code) {
    	// System.exit still runs deleteOnExit requests, such as the logs folder scheduled by
    	// initOutputs.
    	System.exit(code);
    }
    
    public static String formatDateForLocale(Date date, Locale locale) {
    	DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, locale);
        // Remplace tous les séparateurs par des '/'
        if (dateFormat instanceof SimpleDateFormat) {
        	String pattern = ((SimpleDateFormat) dateFormat).toPattern();
            // Exemple : "dd.MM.yy" deviendra "dd/MM/yy"
            pattern = pattern.replaceAll("[^dMy]", "/");
            // Only the separators change; the fields and their order stay the locale's own. A
            // short format that is not a SimpleDateFormat is used unchanged.
            dateFormat = new SimpleDateFormat(pattern, locale);
        }
        return dateFormat.format(date);
    }
    
    
    /**
     * Chooses the probe from os.name. An exception, or an OS matching none of the three checks,
     * yields "Unknown"; the Windows probe reports its own "Unknown0" and "Unknown1" variants.
     */
    public static String getDiskType(String deviceId) {
        String os = System.getProperty("os.name").toLowerCase();

        try {
            if (os.contains("win")) {
                return getDiskTypeWindows(deviceId);
            } else if (os.contains("mac")) {
                return getDiskTypeMac(deviceId);
            } else if (os.contains("nux") || os.contains("nix")) {
                return getDiskTypeLinux();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "Unknown";
    }

    // -------------------- WINDOWS --------------------

    private static String getDiskTypeWindows(String deviceId) {
		// Runs wmic and scans its lines lowercased, skipping blanks and the header. It decides
		// from the first line that contains deviceId: "SSD" or "HDD" by keyword, otherwise
		// "Unknown1". "Unknown0" means no line matched or the command failed; a null deviceId
		// fails inside the try and also gives "Unknown0".
		try {
			Process process = Runtime.getRuntime().exec(
					new String[] { "wmic", "diskdrive", "get", "DeviceID,Model,MediaType" });
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(process.getInputStream()));

			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim().toLowerCase();

				if (line.isEmpty() || line.contains("deviceid")) {
					continue;
				}
				System.err.println("deviceId:"+deviceId);
				
				if (line.contains(deviceId.toLowerCase())) {
					if (line.contains("ssd")) {
						reader.close();
						return "SSD";
					} else if (line.contains("hdd")) {
						reader.close();
						return "HDD";
					} else {
						reader.close();
						return "Unknown1";
					}
				}
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "Unknown0";
	}


    // -------------------- MAC --------------------

    private static String getDiskTypeMac(String deviceId) {
        if (deviceId == null || deviceId.trim().isEmpty()) {
            return "Unknown";
        }

        // A blank id returns before any process is started. Otherwise the diskutil info output is
        // searched for a "solid state:" line, where yes means SSD and no means HDD.
        try {
            Process process = Runtime.getRuntime().exec(
                new String[]{"diskutil", "info", deviceId});

            BufferedReader reader = new BufferedReader(
                new InputStreamReader(process.getInputStream()));

            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim().toLowerCase();

                if (line.startsWith("solid state:")) {
                    if (line.contains("yes")) {
                        reader.close();
                        return "SSD";
                    } else if (line.contains("no")) {
                        reader.close();
                        return "HDD";
                    }
                }
            }

            reader.close();
        } catch (Exception e) {
            // pas de log ni de stacktrace
        }

        return "Unknown";
    }


    // -------------------- LINUX --------------------

    private static String getDiskTypeLinux() {
        // No device id is taken here. Block devices are scanned in listing order, and the first
        // one whose queue/rotational file reads 0 (non-rotational, SSD) or 1 (HDD) gives the
        // answer.
        try {
            File sysBlock = new File("/sys/block");
            File[] devices = sysBlock.listFiles();

            if (devices != null) {
                for (File device : devices) {
                    File rotationalFile = new File(device, "queue/rotational");
                    if (rotationalFile.exists()) {
                        BufferedReader br = new BufferedReader(new FileReader(rotationalFile));
                        String value = br.readLine().trim();
                        br.close();
                        if ("0".equals(value))
                            return "SSD";
                        else if ("1".equals(value))
                            return "HDD";
                    }
                }
            }
        } catch (Exception e) {
            // No stacktrace
        }
        return "Unknown";
    }

}
