/*
 * Registers system-wide hotkeys on macOS through Carbon, called via JNA, and routes their presses
 * to callbacks. Every registration and removal is wrapped in a FutureTask, queued to one daemon
 * "hotkeys" thread per instance and awaited by the caller. The first registration installs a
 * single static event handler, which looks up callbacks by hotkey id in a static map. Letter keys
 * are resolved against the current keyboard layout, which a callback dispatched to the main
 * dispatch queue reads and hands back through volatile fields and a latch; other keys use
 * MacKeyMap's fixed codes.
 */
package com.selnolin.gui.utils;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.NativeLongByReference;
import com.sun.jna.ptr.PointerByReference;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * macOS global hotkeys via the Carbon hotkey API (JNA).
 */
public class HotkeyBackendMac implements HotkeyBackend {

    /**
     * Absolute paths handed to Native.load and NativeLibrary.getInstance, so the framework
     * binaries are opened directly from these locations.
     */
    private static final String CARBON = "/System/Library/Frameworks/Carbon.framework/Carbon";
    private static final String CORE_FOUNDATION = "/System/Library/Frameworks/CoreFoundation.framework/CoreFoundation";
    private static final String CORE_SERVICES = "/System/Library/Frameworks/CoreServices.framework/CoreServices";
    private static final String LIB_SYSTEM = "/usr/lib/libSystem.B.dylib";

    /**
     * Carbon modifier masks, ORed together in registerHotkey; for example ctrl plus shift gives
     * 0x1000 | 0x0200 = 0x1200.
     */
    private static final int CMD_KEY = 0x0100;
    private static final int SHIFT_KEY = 0x0200;
    private static final int OPTION_KEY = 0x0800;
    private static final int CONTROL_KEY = 0x1000;

    private static final int K_EVENT_CLASS_KEYBOARD = 0x6b657962; // 'keyb'
    /**
     * Both kinds are listed when the handler is installed, and HANDLER tells them apart through
     * GetEventKind.
     */
    private static final int K_EVENT_HOT_KEY_PRESSED = 5;
    private static final int K_EVENT_HOT_KEY_RELEASED = 6;
    private static final int K_EVENT_PARAM_DIRECT_OBJECT = 0x2d2d2d2d; // '----'
    private static final int TYPE_EVENT_HOT_KEY_ID = 0x686b6964; // 'hkid'
    /**
     * Returned from HANDLER for events it does not claim, so Carbon passes them on to other
     * handlers.
     */
    private static final int EVENT_NOT_HANDLED_ERR = -9874;
    /**
     * Stamped into every EventHotKeyID this class registers; HANDLER ignores hotkey events whose
     * signature differs.
     */
    private static final int SIGNATURE = 1481856082;

    /**
     * Options for UCKeyTranslate in readLetterKeyCodes: ask for the character a key displays,
     * without entering a dead-key state.
     */
    private static final int K_UC_KEY_ACTION_DISPLAY = 3;
    private static final int K_UC_KEY_TRANSLATE_NO_DEAD_KEYS = 1;

    /**
     * Native signature of the Carbon event handler that HANDLER implements.
     */
    public interface EventHandlerProcPtr extends Callback {
        int callback(Pointer callRef, Pointer event, Pointer userData);
    }

    public interface Carbon extends Library {
        Carbon INSTANCE = Native.load(CARBON, Carbon.class);

        Pointer GetEventDispatcherTarget();

        /**
         * numTypes must equal the length of typeList, which must be one contiguous native array.
         */
        int InstallEventHandler(Pointer target, EventHandlerProcPtr handler, NativeLong numTypes,
                                EventTypeSpec[] typeList, Pointer userData, PointerByReference outRef);

        /**
         * The id travels by value and comes back inside hotkey events; outRef receives the handle
         * later passed to UnregisterEventHotKey.
         */
        int RegisterEventHotKey(int keyCode, int modifiers, EventHotKeyID.ByValue id,
                                Pointer target, int options, PointerByReference outRef);

        int UnregisterEventHotKey(Pointer ref);

        /**
         * Fills outData from the event; JNA copies the native structure back into its Java fields
         * after the call.
         */
        int GetEventParameter(Pointer event, int name, int desiredType, Pointer actualType,
                              NativeLong bufferSize, Pointer actualSize, EventHotKeyID outData);

        int GetEventKind(Pointer event);

        Pointer TISCopyCurrentKeyboardLayoutInputSource();

        Pointer TISCopyCurrentASCIICapableKeyboardLayoutInputSource();

        Pointer TISGetInputSourceProperty(Pointer source, Pointer key);

        byte LMGetKbdType();
    }

    public interface CoreFoundation extends Library {
        CoreFoundation INSTANCE = Native.load(CORE_FOUNDATION, CoreFoundation.class);

        Pointer CFDataGetBytePtr(Pointer data);

        void CFRelease(Pointer object);
    }

    public interface CoreServices extends Library {
        CoreServices INSTANCE = Native.load(CORE_SERVICES, CoreServices.class);

        int UCKeyTranslate(Pointer keyLayoutPtr, short virtualKeyCode, short keyAction, int modifierKeyState,
                           int keyboardType, int keyTranslateOptions, IntByReference deadKeyState,
                           NativeLong maxStringLength, NativeLongByReference actualStringLength,
                           short[] unicodeString);
    }

    /**
     * Work function for dispatch_async_f; it receives the context pointer, which is null in every
     * call here.
     */
    public interface DispatchFunction extends Callback {
        void invoke(Pointer context);
    }

    public interface Dispatch extends Library {
        Dispatch INSTANCE = Native.load(LIB_SYSTEM, Dispatch.class);

        /**
         * Queues work on the given dispatch queue and returns at once, so callers that need the
         * result wait on a latch.
         */
        void dispatch_async_f(Pointer queue, Pointer context, DispatchFunction work);
    }

    /**
     * The field order fixes the native layout of the two ints that Carbon reads.
     */
    @Structure.FieldOrder({"eventClass", "eventKind"})
    public static class EventTypeSpec extends Structure {
        public int eventClass;
        public int eventKind;
    }

    @Structure.FieldOrder({"signature", "id"})
    public static class EventHotKeyID extends Structure {
        public int signature;
        public int id;

        // By-value variant, because RegisterEventHotKey takes the id structure itself rather than
        // a pointer to it.
        public static class ByValue extends EventHotKeyID implements Structure.ByValue {
        }
    }

    /**
     * Hotkey id to callback, static because the one HANDLER serves every instance; ids come from
     * the static nextId, so they do not clash between instances.
     */
    private static final Map<Integer, GlobalHotkeys.HotkeyCallback> callbacks = new ConcurrentHashMap<>();

    /**
     * Hotkey id to the time in milliseconds of the last press that fired; cleared when a release
     * arrives or the hotkey is unregistered.
     */
    private static final Map<Integer, Long> downSince = new ConcurrentHashMap<>();

    /**
     * Example: a press at 0 ms fires, a repeat press at 1000 ms with no release is dropped, and
     * one at 1600 ms fires again because 1600 - 0 > 1500.
     */
    private static final long LOST_RELEASE_MS = 1500L;

    /**
     * Held in a static final field so JNA's callback object stays reachable for as long as Carbon
     * may call it; it runs on whatever thread Carbon delivers events on.
     */
    private static final EventHandlerProcPtr HANDLER = new EventHandlerProcPtr() {
        @Override
        public int callback(Pointer callRef, Pointer event, Pointer userData) {
            try {
                EventHotKeyID id = new EventHotKeyID();
                // Reads the hotkey id from the event into id, with a buffer size equal to the
                // two-int structure.
                int status = Carbon.INSTANCE.GetEventParameter(event, K_EVENT_PARAM_DIRECT_OBJECT,
                        TYPE_EVENT_HOT_KEY_ID, null, new NativeLong(id.size()), null, id);
                GlobalHotkeys.HotkeyCallback cb = callbacks.get(id.id);
                // Events whose read failed, whose signature is foreign, or whose id has no
                // callback (for example one just unregistered) are left to other handlers.
                if (status != 0 || id.signature != SIGNATURE || cb == null)
                    return EVENT_NOT_HANDLED_ERR;

                // Presses while the key is held fire once; a press more than
                // LOST_RELEASE_MS after the last one counts as new, in case
                // the release event was lost.
                long now = System.currentTimeMillis();
                Long since = downSince.get(id.id);
                // A release clears the entry so the next press fires at once.
                if (Carbon.INSTANCE.GetEventKind(event) == K_EVENT_HOT_KEY_RELEASED) {
                    downSince.remove(id.id);
                } else if (since == null || now - since > LOST_RELEASE_MS) {
                    downSince.put(id.id, now);
                    cb.onHotkey();
                }
                return 0; // noErr
            } catch (Throwable t) {
                return EVENT_NOT_HANDLED_ERR;
            }
        }
    };

    // Letter key codes of the current keyboard layout, filled by READ_LAYOUT
    // on the main queue
    private static volatile Map<Character, Integer> letters;
    /**
     * Latch of the layout read currently in flight; READ_LAYOUT counts down whichever latch was
     * stored when it started.
     */
    private static volatile CountDownLatch layoutRead;

    /**
     * Runs on the main queue; a failed or empty read keeps the previous letters map, and the latch
     * is released in every case, so an error never makes getKeyCode wait out its timeout.
     */
    private static final DispatchFunction READ_LAYOUT = new DispatchFunction() {
        @Override
        public void invoke(Pointer context) {
            CountDownLatch latch = layoutRead;
            try {
                Map<Character, Integer> map = readLetterKeyCodes();
                if (map != null)
                    letters = map;
            } catch (Throwable t) {
                SelnolinUtils.error("keyboard layout: " + t, t);
            } finally {
                latch.countDown();
            }
        }
    };

    /**
     * Tasks run one by one on the "hotkeys" thread, so refs is only touched there and needs no
     * locking; nextId is shared by every instance and taken under the class lock.
     */
    private final LinkedBlockingQueue<FutureTask<?>> tasks = new LinkedBlockingQueue<>();
    /**
     * Hotkey id to the Carbon handle returned by RegisterEventHotKey, needed later for
     * UnregisterEventHotKey.
     */
    private final Map<Integer, Pointer> refs = new HashMap<>();
    private final Pointer mainQueue;
    /**
     * Set once the static HANDLER is installed, so later registrations skip installing it.
     */
    private static boolean handlerInstalled;
    private static int nextId = 1;

    public HotkeyBackendMac() {
        // Address of the global main dispatch queue object, the value dispatch_get_main_queue
        // yields in C, used as the target for READ_LAYOUT.
        mainQueue = NativeLibrary.getInstance(LIB_SYSTEM).getGlobalVariableAddress("_dispatch_main_q");

        if (Carbon.INSTANCE == null || CoreFoundation.INSTANCE == null || CoreServices.INSTANCE == null
                || Dispatch.INSTANCE == null)
            throw new IllegalStateException("Carbon not loaded");

        // Worker that runs queued tasks in order; take blocks while the queue is empty, and an
        // interrupt ends the loop.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true)
                        tasks.take().run();
                } catch (InterruptedException ignored) {
                }
            }
        }, "hotkeys");
        // Daemon, so the blocked worker does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();

        // Read the keyboard layout once up front on the main queue
        layoutRead = new CountDownLatch(1);
        // Nothing waits on this first latch; the read only fills letters early.
        Dispatch.INSTANCE.dispatch_async_f(mainQueue, null, READ_LAYOUT);
    }

    /**
     * Queues the request for the worker thread and blocks for its result; get throws
     * TimeoutException after 5 seconds and ExecutionException if the request threw.
     */
    private <T> T call(Callable<T> request) throws Exception {
        FutureTask<T> task = new FutureTask<>(request);
        tasks.add(task);
        return task.get(5, TimeUnit.SECONDS);
    }

    @Override
    public int registerHotkey(final GlobalHotkeys.ParsedShortcut sc, final GlobalHotkeys.HotkeyCallback cb) throws Exception {
        return call(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // The handler is installed on the first registration only, for both pressed and
                // released hotkey events on the event dispatcher target.
                if (!handlerInstalled) {
                    // toArray allocates the two structures in one contiguous native block, as the
                    // typeList argument needs.
                    EventTypeSpec[] types = (EventTypeSpec[]) new EventTypeSpec().toArray(2);
                    types[0].eventClass = K_EVENT_CLASS_KEYBOARD;
                    types[0].eventKind = K_EVENT_HOT_KEY_PRESSED;
                    types[1].eventClass = K_EVENT_CLASS_KEYBOARD;
                    types[1].eventKind = K_EVENT_HOT_KEY_RELEASED;
                    int status = Carbon.INSTANCE.InstallEventHandler(
                            Carbon.INSTANCE.GetEventDispatcherTarget(), HANDLER,
                            new NativeLong(types.length), types, null, new PointerByReference());
                    if (status != 0)
                        throw new IllegalStateException("InstallEventHandler error " + status);
                    handlerInstalled = true;
                }

                // This runs on the worker thread, so the layout wait in getKeyCode blocks this
                // registration and every task queued behind it.
                int code = getKeyCode(sc.key);
                int modifiers = (sc.ctrl ? CONTROL_KEY : 0) | (sc.shift ? SHIFT_KEY : 0)
                        | (sc.alt ? OPTION_KEY : 0) | (sc.cmd ? CMD_KEY : 0);
                int id;
                // nextId is static, so the class lock keeps ids unique across instances whose
                // worker threads may run at the same time.
                synchronized (HotkeyBackendMac.class) {
                    id = nextId++;
                }
                EventHotKeyID.ByValue hotKeyId = new EventHotKeyID.ByValue();
                hotKeyId.signature = SIGNATURE;
                hotKeyId.id = id;
                PointerByReference ref = new PointerByReference();
                // Stored before RegisterEventHotKey so that an event arriving straight after
                // registration finds its callback; removed again if registration fails.
                callbacks.put(id, cb);
                int status = Carbon.INSTANCE.RegisterEventHotKey(code, modifiers, hotKeyId,
                        Carbon.INSTANCE.GetEventDispatcherTarget(), 0, ref);
                if (status != 0 || ref.getValue() == null) {
                    callbacks.remove(id);
                    SelnolinUtils.info("RegisterEventHotKey " + sc.key + " code=" + code
                            + " modifiers=" + modifiers + " error " + status);
                    // Failure is reported to the caller as -1 rather than as an exception.
                    return -1;
                }
                refs.put(id, ref.getValue());
                return id;
            }
        });
    }

    @Override
    public void unregisterHotkey(final int id) throws Exception {
        call(new Callable<Void>() {
            @Override
            public Void call() {
                // The callback and press state are removed first, so later events for this id are
                // no longer dispatched; an unknown id changes nothing.
                callbacks.remove(id);
                downSince.remove(id);
                Pointer ref = refs.remove(id);
                if (ref != null)
                    Carbon.INSTANCE.UnregisterEventHotKey(ref);
                return null;
            }
        });
    }

    private int getKeyCode(String key) throws InterruptedException {
        // Letters follow the current keyboard layout, read on the main queue;
        // everything else comes from MacKeyMap
        if (key.length() == 1 && key.charAt(0) >= 'A' && key.charAt(0) <= 'Z') {
            // A fresh latch is published before dispatching, so READ_LAYOUT counts down this one
            // and not a stale one; a timeout is only logged, and the last known letters map is
            // used.
            CountDownLatch latch = new CountDownLatch(1);
            layoutRead = latch;
            Dispatch.INSTANCE.dispatch_async_f(mainQueue, null, READ_LAYOUT);
            if (!latch.await(1, TimeUnit.SECONDS))
                SelnolinUtils.info("keyboard layout not read in time");
            Map<Character, Integer> map = letters;
            // Example: if the current layout yields 'Z' from key code 0x10, Z maps to 0x10 rather
            // than MacKeyMap's fixed 0x06; letters absent from the layout fall through to
            // MacKeyMap.
            Integer code = map == null ? null : map.get(key.charAt(0));
            if (code != null)
                return code;
        }
        return MacKeyMap.getCode(key);
    }

    private static Map<Character, Integer> readLetterKeyCodes() {
        // Dereferences the exported kTISPropertyUnicodeKeyLayoutData global to get the property
        // key itself.
        Pointer uchr = NativeLibrary.getInstance(CARBON)
                .getGlobalVariableAddress("kTISPropertyUnicodeKeyLayoutData").getPointer(0);
        // The Copy calls return a reference this method owns, so source is released both before
        // the ASCII-capable fallback and in the finally block; data is only borrowed from source
        // and is read before that release.
        Pointer source = Carbon.INSTANCE.TISCopyCurrentKeyboardLayoutInputSource();
        Pointer data = source == null ? null : Carbon.INSTANCE.TISGetInputSourceProperty(source, uchr);
        if (data == null) {
            if (source != null)
                CoreFoundation.INSTANCE.CFRelease(source);
            source = Carbon.INSTANCE.TISCopyCurrentASCIICapableKeyboardLayoutInputSource();
            data = source == null ? null : Carbon.INSTANCE.TISGetInputSourceProperty(source, uchr);
        }
        try {
            if (data == null)
                return null;
            Pointer layout = CoreFoundation.INSTANCE.CFDataGetBytePtr(data);
            // Keeps only the low byte, so the keyboard type is 0 to 255 rather than a negative
            // int.
            int keyboardType = Carbon.INSTANCE.LMGetKbdType() & 0xFF;
            Map<Character, Integer> map = new HashMap<>();
            IntByReference deadKeyState = new IntByReference();
            NativeLongByReference length = new NativeLongByReference();
            short[] chars = new short[4];
            // Each of the 128 key codes is translated with no modifiers and a reset dead-key
            // state; only results of exactly one UTF-16 unit that uppercase to A to Z are kept,
            // and the lowest code wins when two keys give the same letter.
            for (int code = 0; code < 128; code++) {
                deadKeyState.setValue(0);
                int status = CoreServices.INSTANCE.UCKeyTranslate(layout, (short) code,
                        (short) K_UC_KEY_ACTION_DISPLAY, 0, keyboardType, K_UC_KEY_TRANSLATE_NO_DEAD_KEYS,
                        deadKeyState, new NativeLong(chars.length), length, chars);
                if (status == 0 && length.getValue().intValue() == 1) {
                    // Masking with 0xFFFF reads the short as an unsigned char; for example, a key
                    // that displays 'a' is stored as 'A'.
                    char c = Character.toUpperCase((char) (chars[0] & 0xFFFF));
                    if (c >= 'A' && c <= 'Z' && !map.containsKey(c))
                        map.put(c, code);
                }
            }
            return map;
        } finally {
            if (source != null)
                CoreFoundation.INSTANCE.CFRelease(source);
        }
    }
}
