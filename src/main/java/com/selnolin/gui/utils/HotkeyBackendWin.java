/*
 * Registers system-wide hotkeys on Windows through user32, called via JNA, all on one daemon
 * thread that owns a message queue. Register and unregister requests are wrapped in FutureTasks,
 * added to a queue and announced with a posted wake message. The thread runs them after each
 * message it takes, and a WM_HOTKEY message carrying a registered id invokes that id's callback on
 * the same thread. The constructor blocks until the thread has created its queue and published its
 * id.
 */
package com.selnolin.gui.utils;

import com.sun.jna.Native;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinUser;
import com.sun.jna.win32.StdCallLibrary;
import com.sun.jna.win32.W32APIOptions;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Windows global hotkeys via RegisterHotKey (user32, JNA), handled on a
 * dedicated message-loop thread. MOD_NOREPEAT is tried first; if it is refused
 * for any reason other than the combination being taken, registration is
 * retried without it.
 */
public class HotkeyBackendWin implements HotkeyBackend {

    /**
     * Modifier flags ORed into fsModifiers; for example ctrl plus alt gives 0x0002 | 0x0001 =
     * 0x0003.
     */
    private static final int MOD_ALT = 0x0001;
    private static final int MOD_CONTROL = 0x0002;
    private static final int MOD_SHIFT = 0x0004;
    private static final int MOD_WIN = 0x0008;
    private static final int MOD_NOREPEAT = 0x4000;
    private static final int WM_HOTKEY = 0x0312;
    /**
     * Private message posted only to wake GetMessage so that queued tasks get run.
     */
    private static final int WM_WAKE = 0x0401;
    private static final int PM_NOREMOVE = 0x0000;
    /**
     * The one failure for which the retry without MOD_NOREPEAT is skipped.
     */
    private static final int ERROR_HOTKEY_REGISTERED = 1409;

    public interface User32Ex extends StdCallLibrary {
        User32Ex INSTANCE = Native.load("user32", User32Ex.class, W32APIOptions.DEFAULT_OPTIONS);

        boolean RegisterHotKey(WinDef.HWND hWnd, int id, int fsModifiers, int vk);

        boolean UnregisterHotKey(WinDef.HWND hWnd, int id);

        int GetMessage(WinUser.MSG lpMsg, WinDef.HWND hWnd, int min, int max);

        boolean PeekMessage(WinUser.MSG lpMsg, WinDef.HWND hWnd, int min, int max, int removeMsg);

        boolean PostThreadMessage(int threadId, int msg, WinDef.WPARAM wParam, WinDef.LPARAM lParam);
    }

    public interface Kernel32Ex extends StdCallLibrary {
        Kernel32Ex INSTANCE = Native.load("kernel32", Kernel32Ex.class, W32APIOptions.DEFAULT_OPTIONS);

        int GetCurrentThreadId();
    }

    /**
     * Hotkey id to callback; an entry is added only after RegisterHotKey succeeds.
     */
    private final Map<Integer, GlobalHotkeys.HotkeyCallback> callbacks = new ConcurrentHashMap<>();
    private final ConcurrentLinkedQueue<FutureTask<?>> tasks = new ConcurrentLinkedQueue<>();
    private final CountDownLatch ready = new CountDownLatch(1);
    /**
     * Win32 id of the hotkeys thread, the target of PostThreadMessage; stays 0 if the thread
     * failed before reading it.
     */
    private volatile int threadId;
    /**
     * Read and changed only inside tasks on the hotkeys thread, so it needs no lock.
     */
    private int nextId = 100;

    public HotkeyBackendWin() throws InterruptedException {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                loop();
            }
        }, "hotkeys");
        thread.setDaemon(true);
        thread.start();
        // ready is released in a finally block, so a thread that fails early wakes the
        // constructor, which then finds threadId still 0.
        if (!ready.await(5, TimeUnit.SECONDS) || threadId == 0)
            throw new IllegalStateException("hotkeys thread not started");
    }

    private void loop() {
        WinUser.MSG msg = new WinUser.MSG();
        try {
            User32Ex.INSTANCE.PeekMessage(msg, null, 0, 0, PM_NOREMOVE); // create the queue
            threadId = Kernel32Ex.INSTANCE.GetCurrentThreadId();
        } finally {
            ready.countDown();
        }
        // GetMessage returns 0 on WM_QUIT and -1 on error, and either ends the loop; hotkeys
        // registered with a null window post WM_HOTKEY to this thread, with the id in wParam.
        while (User32Ex.INSTANCE.GetMessage(msg, null, 0, 0) > 0) {
            if (msg.message == WM_HOTKEY) {
                GlobalHotkeys.HotkeyCallback cb = callbacks.get(msg.wParam.intValue());
                if (cb != null)
                    cb.onHotkey();
            }
            // Queued tasks are drained after every message, so both wake messages and hotkey
            // messages run pending requests.
            FutureTask<?> task;
            while ((task = tasks.poll()) != null)
                task.run();
        }
        SelnolinUtils.error("hotkeys thread stopped");
    }

    private <T> T call(Callable<T> request) throws Exception {
        FutureTask<T> task = new FutureTask<>(request);
        tasks.add(task);
        // The wake message makes GetMessage return so the task runs; if posting fails, the task is
        // taken back off the queue so it never runs later.
        if (!User32Ex.INSTANCE.PostThreadMessage(threadId, WM_WAKE,
                new WinDef.WPARAM(0), new WinDef.LPARAM(0))) {
            tasks.remove(task);
            throw new IllegalStateException("PostThreadMessage error " + Native.getLastError());
        }
        // Waits up to 5 seconds; a timeout raises TimeoutException.
        return task.get(5, TimeUnit.SECONDS);
    }

    @Override
    public int registerHotkey(GlobalHotkeys.ParsedShortcut sc, final GlobalHotkeys.HotkeyCallback cb) throws Exception {
        final int vk = WindowsKeyMap.getVK(sc.key);
        final int modifiers = (sc.ctrl ? MOD_CONTROL : 0) | (sc.shift ? MOD_SHIFT : 0)
                | (sc.alt ? MOD_ALT : 0) | (sc.cmd ? MOD_WIN : 0);
        return call(new Callable<Integer>() {
            @Override
            public Integer call() {
                // Hotkey ids stay below 0xC000; wrap around to 100
                int id = nextId < 0xBFFF ? nextId++ : (nextId = 100);
                // Registered from the hotkeys thread because a hotkey with a null window is tied
                // to the registering thread's message queue.
                boolean ok = User32Ex.INSTANCE.RegisterHotKey(null, id, modifiers | MOD_NOREPEAT, vk);
                int error = ok ? 0 : Native.getLastError();
                if (!ok && error != ERROR_HOTKEY_REGISTERED) {
                    // MOD_NOREPEAT refused: retry without it
                    ok = User32Ex.INSTANCE.RegisterHotKey(null, id, modifiers, vk);
                    error = ok ? 0 : Native.getLastError();
                }
                if (!ok) {
                    SelnolinUtils.info("RegisterHotKey " + sc.key + " modifiers=" + modifiers
                            + " error " + error);
                    return -1;
                }
                // Added on the thread that dispatches WM_HOTKEY, before GetMessage is called
                // again, so no message for this id is seen without its callback.
                callbacks.put(id, cb);
                return id;
            }
        });
    }

    @Override
    public void unregisterHotkey(final int id) throws Exception {
        call(new Callable<Void>() {
            @Override
            public Void call() {
                callbacks.remove(id);
                // The callback is removed even if UnregisterHotKey fails; the failure is only
                // logged.
                if (!User32Ex.INSTANCE.UnregisterHotKey(null, id))
                    SelnolinUtils.info("UnregisterHotKey " + id + " error " + Native.getLastError());
                return null;
            }
        });
    }
}
