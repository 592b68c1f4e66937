/*
 * Stand-in for SelnolinServer.app, the native window helper that MacOSNativeWindowManager opens on
 * macOS (a separate program, not part of this tree). This one does the helper's work on the X
 * display named by $DISPLAY (Xlib through JNA): every second it sends the program, on loopback port
 * 6619, one line holding the JSON list of the visible top-level windows, frontmost first, with the
 * field names of MacOSWindowInfo. It stops once the process that started it (stubs/start.sh) is gone.
 *
 * Usage: WindowHelper            runs the helper
 *        WindowHelper OPEN|EXIT  sends that command to the program on port 6620, as the helper does
 *                                when it is opened again or quit, then ends
 */
package standin.windows;

import com.google.gson.Gson;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.platform.unix.X11;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.NativeLongByReference;
import com.sun.jna.ptr.PointerByReference;
import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WindowHelper {

	private static final X11 X = X11.INSTANCE;
	/** Windows closed while being read give BadWindow errors, which Xlib would otherwise end the process on. */
	private static final X11.XErrorHandler IGNORE_ERRORS = (display, error) -> 0;

	public static void main(String[] args) throws Exception {
		if (args.length > 0) {
			try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 6620)) {
				socket.getOutputStream().write((args[0] + "\n").getBytes(StandardCharsets.UTF_8));
			}
			return;
		}
		X11.Display display = X.XOpenDisplay(null);
		if (display == null) {
			throw new IllegalStateException("cannot open the X display " + System.getenv("DISPLAY"));
		}
		X.XSetErrorHandler(IGNORE_ERRORS);
		ProcessHandle parent = ProcessHandle.current().parent().orElse(null);
		Gson gson = new Gson();
		Writer out = null;
		while (parent == null || parent.isAlive()) {
			try {
				if (out == null) {
					out = new OutputStreamWriter(new Socket(InetAddress.getLoopbackAddress(), 6619).getOutputStream(), StandardCharsets.UTF_8);
				}
				out.write(gson.toJson(windows(display)) + "\n");
				out.flush();
			} catch (IOException e) {
				// the program is not listening (yet, or any more): connect again next time
				IOUtils.closeQuietly(out);
				out = null;
			}
			Thread.sleep(1000);
		}
	}

	/**
	 * The viewable top-level windows, frontmost first. A window manager lists the windows it manages
	 * in _NET_CLIENT_LIST_STACKING; without one they are the root's children. Both go bottom to top.
	 */
	static List<Map<String, Object>> windows(X11.Display display) {
		List<Map<String, Object>> list = new ArrayList<>();
		X11.Window rootWindow = X.XDefaultRootWindow(display);
		long[] ids = (long[]) property(display, rootWindow, "_NET_CLIENT_LIST_STACKING");
		if (ids == null) {
			X11.WindowByReference root = new X11.WindowByReference(), parent = new X11.WindowByReference();
			PointerByReference children = new PointerByReference();
			IntByReference count = new IntByReference();
			if (X.XQueryTree(display, rootWindow, root, parent, children, count) == 0) {
				return list;
			}
			ids = new long[count.getValue()];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = children.getValue().getNativeLong((long) i * NativeLong.SIZE).longValue();
			}
			if (children.getValue() != null) {
				X.XFree(children.getValue());
			}
		}
		X11.Atom above = X.XInternAtom(display, "_NET_WM_STATE_ABOVE", false);
		for (int i = ids.length - 1; i >= 0; i--) {
			X11.Window window = new X11.Window(ids[i]);
			X11.XWindowAttributes attributes = new X11.XWindowAttributes();
			if (X.XGetWindowAttributes(display, window, attributes) == 0 || attributes.map_state != X11.IsViewable) {
				continue;
			}
			byte[] name = (byte[]) property(display, window, "_NET_WM_NAME");
			String title = name != null ? new String(name, StandardCharsets.UTF_8) : fetchName(display, window);
			long[] pids = (long[]) property(display, window, "_NET_WM_PID");
			int pid = pids != null && pids.length > 0 ? (int) pids[0] : 0;
			boolean onTop = false;
			long[] states = (long[]) property(display, window, "_NET_WM_STATE");
			for (int k = 0; states != null && k < states.length; k++) {
				onTop |= states[k] == above.longValue();
			}

			// where the window is on the screen, inside any frame of a window manager
			IntByReference x = new IntByReference(), y = new IntByReference();
			X.XTranslateCoordinates(display, window, rootWindow, 0, 0, x, y, new X11.WindowByReference());
			Map<String, Object> bounds = new LinkedHashMap<>();
			bounds.put("x", x.getValue());
			bounds.put("y", y.getValue());
			bounds.put("width", attributes.width);
			bounds.put("height", attributes.height);
			Map<String, Object> info = new LinkedHashMap<>();
			info.put("windowNumber", (int) ids[i]);
			// 0 as a normal window, 3 as a floating one and 101 as a pop-up menu, as on macOS
			info.put("windowLayer", attributes.override_redirect ? 101 : onTop ? 3 : 0);
			info.put("windowOwnerPID", pid);
			info.put("windowOwnerName", owner(display, window, pid));
			info.put("windowTitle", title == null ? "" : title);
			info.put("windowIsOnscreen", true);
			info.put("windowBounds", bounds);
			info.put("topMostWindow", onTop ? 1 : 0);
			list.add(info);
		}
		return list;
	}

	/**
	 * The application name: the class of WM_CLASS. Java gives its windows the main class, dots as
	 * dashes, where macOS names a Java program by that class's simple name, which is kept here.
	 */
	private static String owner(X11.Display display, X11.Window window, int pid) {
		byte[] wmClass = (byte[]) property(display, window, "WM_CLASS");
		if (wmClass == null) {
			return "";
		}
		String[] names = new String(wmClass, StandardCharsets.ISO_8859_1).split("\0");
		String owner = names[names.length - 1];
		try {
			if (pid > 0 && Files.readString(Path.of("/proc/" + pid + "/comm")).trim().equals("java")) {
				owner = owner.substring(owner.lastIndexOf('-') + 1);
			}
		} catch (IOException e) {
			// the process ended meanwhile
		}
		return owner;
	}

	private static String fetchName(X11.Display display, X11.Window window) {
		PointerByReference name = new PointerByReference();
		if (X.XFetchName(display, window, name) == 0 || name.getValue() == null) {
			return "";
		}
		String title = name.getValue().getString(0, "ISO-8859-1");
		X.XFree(name.getValue());
		return title;
	}

	/** A property's value: byte[] for a format 8 one (text), long[] for a format 32 one; null when absent. */
	private static Object property(X11.Display display, X11.Window window, String name) {
		X11.AtomByReference type = new X11.AtomByReference();
		IntByReference format = new IntByReference();
		NativeLongByReference items = new NativeLongByReference(), after = new NativeLongByReference();
		PointerByReference data = new PointerByReference();
		if (X.XGetWindowProperty(display, window, X.XInternAtom(display, name, false), new NativeLong(0), new NativeLong(4096), false,
				new X11.Atom(X11.AnyPropertyType), type, format, items, after, data) != X11.Success || data.getValue() == null) {
			return null;
		}
		Pointer values = data.getValue();
		int n = items.getValue().intValue();
		Object value = null;
		if (format.getValue() == 8) {
			value = values.getByteArray(0, n);
		} else if (format.getValue() == 32) {
			// Xlib hands format 32 items over as native longs
			long[] longs = new long[n];
			for (int i = 0; i < n; i++) {
				longs[i] = values.getNativeLong((long) i * NativeLong.SIZE).longValue();
			}
			value = longs;
		}
		X.XFree(values);
		return value;
	}
}
