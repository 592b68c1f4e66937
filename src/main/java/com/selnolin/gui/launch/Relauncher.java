/*
 * Restarts the application on Windows once the current JVM has exited. start() runs inside the
 * application and launches this class's main in a separate javaw process, passing the pid, a
 * message, a working directory and the command to run. That process's output goes to a log file.
 * main() runs in the helper and polls tasklist every half second until the pid is gone or two
 * minutes pass, then starts the command. On a timeout or any error it logs the cause, shows a
 * warning dialog with the message and exits.
 */
package com.selnolin.gui.launch;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.JOptionPane;

/**
 * Watches for the running process. When that process exits, the given command is
 * executed. Then this process terminates too.
 */
public final class Relauncher {

	/**
	 * Limit for waitUntilGone; at one poll every 500 ms this allows about 240 tasklist checks.
	 */
	private static final long PROCESS_TIMEOUT = 120000; // 2 min

	
	private Relauncher() {
	}

	public static boolean isSupported() {
		// True only when os.name starts with "windows" in any letter case; a missing property
		// counts as unsupported.
		return System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH).startsWith("windows");
	}
	
	/**
	 * Launch an independent process which waits for our pid, then relaunches the given command.
	 * @param installFolder 
	 * @param logFile 
	 * @param message 
	 * @return whether the process was started
	 */
	public static boolean start(File installFolder, File logFile, String message) {
		if (!isSupported()) {
			return false;
		}
		try {
			// The runtime name commonly has the form "1234@host", so the part before "@" is taken
			// as the pid.
			String pid = ManagementFactory.getRuntimeMXBean().getName().split("@")[0];
			File workingDirectory = new File(System.getProperty("user.dir"));
			List<String> cmd = new ArrayList<>();
			// The arguments follow the order main() reads them: pid, message, working directory,
			// then the command to run from index 3 on.
			cmd.add(javaw());
			cmd.add("-cp");
			cmd.add(System.getProperty("java.class.path"));
			cmd.add(Relauncher.class.getName());
			cmd.add(pid);
			cmd.add(message);
			// When the xVersion property is set, the command is the executable inside the install
			// folder, which is also its working directory.
			if (System.getProperty("xVersion") != null) {
				// Windows installer: launch program
				cmd.add(installFolder.getAbsolutePath());
				cmd.add(new File(installFolder, "selnolin-update.exe").getAbsolutePath());
			} else {
				// Relaunch current process
				cmd.add(workingDirectory.getAbsolutePath());
				cmd.add(javaw());
				// JVM options are copied except those with the listed debug or agent prefixes,
				// e.g. -Xmx512m is kept and -agentlib:jdwp=... is dropped.
				for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
					if (arg.startsWith("-agentlib") || arg.startsWith("-Xdebug")
							|| arg.startsWith("-Xrunjdwp") || arg.startsWith("-javaagent")) {
						// Ignore debug agents
					} else {
						cmd.add(arg);
					}
				}
				cmd.add("-cp");
				cmd.add(System.getProperty("java.class.path"));
				// The main class or jar and its arguments are split on runs of spaces, e.g.
				// "app.Main -x 1" gives app.Main, -x and 1.
				cmd.addAll(Arrays.asList(System.getProperty("sun.java.command", "").trim().split(" +")));
			}
		
			ProcessBuilder builder = new ProcessBuilder(cmd);
			builder.directory(workingDirectory);
			// stderr is merged into stdout and written to logFile, so that file receives the
			// helper's log() lines.
			builder.redirectErrorStream(true);
			builder.redirectOutput(logFile);
			// The helper is not waited on; start returns as soon as it has been launched.
			builder.start();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Execute the given commands.
	 */
	public static void main(String[] args) {
		// With no message argument, "Selnolin" is shown. A missing directory argument throws and
		// ends in fail().
		String loadingMessage = args.length > 1 ? args[1] : "Selnolin";
		try {
			String pid = args[0];
			File workingDirectory = new File(args[2]);
			// Everything from index 3 on is the command, so the relaunched program keeps its own
			// arguments in order.
			List<String> cmd = Arrays.asList(args).subList(3, args.length);
			log("waiting for process " + pid + ", then " + cmd);
			// If the pid outlives the timeout, fail() ends the helper; otherwise the command
			// starts in the given directory.
			if (!waitUntilGone(pid)) {
				fail(loadingMessage, "process " + pid + " still running after " + PROCESS_TIMEOUT + " ms");
				return;
			}
			// The relaunched process is not waited on; the helper then exits with status 0.
			new ProcessBuilder(cmd).directory(workingDirectory).start();
			log("relaunched");
		} catch (Throwable t) {
			fail(loadingMessage, t.toString());
			return;
		}
		System.exit(0);
	}

	private static boolean waitUntilGone(String pid) throws Exception {
		long end = System.currentTimeMillis() + PROCESS_TIMEOUT;
		while (System.currentTimeMillis() < end) {
			boolean running = false;
			// /NH drops the header and /FO CSV quotes each field, so the pid wrapped in quotes
			// marks a live process, and the quotes stop pid 12 from matching 123.
			for (String line : run("tasklist", "/FI", "PID eq " + pid, "/NH", "/FO", "CSV")) {
				if (line.contains("\"" + pid + "\"")) {
					running = true;
				}
			}
			// No matching line, including when tasklist prints only its no-match message, counts
			// as gone.
			if (!running) {
				return true;
			}
			Thread.sleep(500);
		}
		return false;
	}

	/**
	 * Runs a command to completion and returns its merged stdout and stderr as trimmed lines.
	 */
	private static List<String> run(String... command) throws Exception {
		Process process = new ProcessBuilder(command)
			.redirectErrorStream(true)
			.start();
		// Closing stdin at once means a command that reads input sees end of stream instead of
		// waiting.
		process.getOutputStream().close();
		List<String> lines = new ArrayList<>();
		BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream()));
		try {
			String line;
			while ((line = r.readLine()) != null) {
				lines.add(line.trim());
			}
		} finally {
			r.close();
		}
		// Waits only after the output is drained, so a full pipe cannot stall the child before it
		// exits.
		process.waitFor();
		return lines;
	}

	/**
	 * Handles both a timeout and an error: the reason goes only to the log, and the dialog shows
	 * only loadingMessage.
	 */
	private static void fail(String loadingMessage, String reason) {
		log("not relaunched: " + reason);
		try {
			JOptionPane.showMessageDialog(null, loadingMessage, "Selnolin", JOptionPane.WARNING_MESSAGE);
		} catch (Throwable t) {
			log("no dialog: " + t);
		}
		System.exit(0);
	}

	private static void log(String text) {
		// Each line gets a timestamp to the second and is flushed at once, so it reaches the log
		// file even if the process exits right after.
		System.out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + text);
		System.out.flush();
	}

	private static String javaw() {
		// Points at javaw.exe under the running JVM's home, so the parent, the helper and a
		// relaunched process all use the same Java runtime.
		return new File(System.getProperty("java.home"), "bin" + File.separator + "javaw.exe").getAbsolutePath();
	}
}
