/*
 * Holds the device id, login and server token of this computer in an immutable State that is
 * swapped whole, and mirrors them in a vault record of four lines. The constructor queues load on
 * a single daemon io thread; current() lets other threads wait for it, while the Swing thread gets
 * null. accept and forget change the state at once under this lock and queue the vault write
 * behind it, so writes reach the vault in call order. add and deviceId put the token or the
 * encoded password and the id into an XGetMethod, creating the id on first need; any vault failure
 * turns the vault off through disable.
 */
package com.selnolin.x3.application.service;

import com.google.common.io.BaseEncoding;
import com.selnolin.x3.application.common.XGetMethod;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

/**
 * DeviceCredentials : the current login, the device token and the device id
 * of this computer.
 *
 * Every vault access runs on the single io thread, in order and off the Swing
 * thread. The token is the one issued by the server, not the password we send.
 */
public class DeviceCredentials {
    /**
     * Appended to the password before base64 encoding, and sent base64-encoded alone as the
     * password when the device token is used instead.
     */
    private static final String ENCODED = "-X-SELNOLIN_ENCODED-2025";
    private static final String RECORD = "v1";
    private static final int NAME_MAX = 100;
    private static final long WAIT_S = 90;  // longest wait for the vault, in seconds

	/**
	 * Volatile: disable may set it to null on the io thread, and every task rereads it before use.
	 */
	private volatile DeviceVault vault;
	/**
	 * Null only until load has run. It is never mutated, only replaced, so a reader that copies it
	 * once sees one consistent set of fields.
	 */
	private volatile State state;	
	
	// What is known of the credentials of this computer.
    private static final class State {

        static final State NONE = new State(null, null, null, false);

        final String deviceId;	// null until an id was read or saved
        final String login;
        final String token;		// null when no login was accepted
        final boolean persist;	// the token is kept in the vault record

        State(String deviceId, String login, String token, boolean persist) {

            this.deviceId = deviceId;
            this.login = login;
            this.token = token;
            this.persist = persist;
        }

        /**
         * Compares trimmed and case-insensitively: a state for "Bob" holds " bob ", but a state
         * without a token never holds.
         */
        boolean holds(String pseudo) {

            return token != null && login != null && pseudo != null
                    && login.trim().equalsIgnoreCase(pseudo.trim());
        }
    }

    // Counted down once the vault has been read.
    private final CountDownLatch read = new CountDownLatch(1);

    private final ThreadPoolExecutor io;
    /**
     * Read and set under this lock, so that concurrent deviceId calls share one creation instead
     * of saving two ids.
     */
    private Future<String> idCreation; // the pending or last id creation

	public DeviceCredentials(DeviceVault vault) {
		this.vault = vault;

        // Without a vault there is no io thread: the state is empty at once and the latch is
        // released, so current() never waits.
        if (vault == null) {

            io = null;
            state = State.NONE;
            read.countDown();
            return;
        }

        // One thread and an unbounded queue: tasks run one at a time in submission order, so a
        // save cannot overtake an earlier one.
        io = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {

                    public Thread newThread(Runnable r) {

                        Thread t = new Thread(r, "DeviceVault");
                        t.setDaemon(true);  // never keeps the JVM open
                        return t;
                    }
                });
        io.allowCoreThreadTimeOut(true); // the writes are rare
        io.execute(new Runnable() {public void run() {load();}});
	}

    /**
     * The vault of this computer: DPAPI on Windows, the Keychain on macOS,
     * none elsewhere or on any failure. Without a vault the token is only
     * kept while Selnolin runs and the password is asked at each start.
     */
    static DeviceCredentials forThisComputer() {

    	DeviceVault vault = null;

        try {

        	String os = System.getProperty("os.name", "");

            if (os.startsWith("Windows")) {

            	String folder = System.getenv("LOCALAPPDATA");

                if (folder == null || folder.isEmpty())
                    folder = System.getenv("APPDATA");

                if (folder != null && !folder.isEmpty())
                    vault = new DeviceVaultWin(new File(new File(folder, "Selnolin"), "device.dat"),
                            DeviceVaultWin.ENTROPY);

            } else if ((os.startsWith("Mac") || System.getProperty("security.command") != null) && new File(DeviceVaultMac.SECURITY).canExecute()) {

                // On macOS, or wherever security.command is set, this vault is used only when the
                // command file is executable.
                vault = new DeviceVaultMac();
            }

        } catch (Throwable t) {

            SelnolinUtils.error("device vault unavailable, the password is asked at each start: " + t);
        }

        return new DeviceCredentials(vault);
    }

    /** The pseudo, device id and token of the current login. */
    public static final class Identity {

        public final String pseudo;
        public final String deviceId;
        public final String token;

        public Identity(String pseudo, String deviceId, String token) {

            this.pseudo = pseudo;
            this.deviceId = deviceId;
            this.token = token;
        }
    }

	/**
	 * The credentials of this login, null when there are none.
	 * The token is the one issued by the server, not the password we send.
	 */
	public Identity identity() {

        State s = current();

        if (s == null || s.token == null || s.login == null || s.deviceId == null)
            return null;

        return new Identity(s.login, s.deviceId, s.token);
	}

	/** A token is held for this pseudo : the password may be left empty. */
	public boolean holds(String pseudo) {
		
        State s = current();
		
		return s != null && s.holds(pseudo);
	}

	/**
	 * Like holds, and the token is also kept in the vault record.
	 */
	boolean holdsSaved(String pseudo) {
		
        State s = current();
		
		return s != null && s.holds(pseudo) && s.persist;
	}

	/**
	 * A token is held only while Selnolin runs, it is not in the vault record.
	 */
	boolean isSessionToken() {
		
        State s = state;
		
		return s != null && s.token != null && !s.persist;
	}

	/** Is the vault of this computer turned on? */
	public boolean hasVault() {
		return vault != null;
	}

	/**
	 * Keeps the credentials of an accepted login. The state changes at once,
	 * the save runs on the io thread.
	 *
	 * @param loginAccepted the server accepted the password we sent, the token
	 *        may replace a token saved for another pseudo.
	 */
	boolean accept(String pseudo, String issued, boolean persist, boolean loginAccepted) {

        // False while the state is unknown (Swing thread during loading) or without a pseudo; on
        // other threads current() may block up to WAIT_S.
        if (current() == null || pseudo == null)
            return false;

        // Only a 64-character lowercase hex token is accepted, the same shape load requires from
        // the record.
        if (issued == null || !issued.matches("[0-9a-f]{64}"))
            return false;

        synchronized (this) {

            State s = state;

            if (s.deviceId == null)
                return false;

			// A token saved for another pseudo is only replaced after an accepted login.
            if (!loginAccepted && s.token != null && s.persist && !s.holds(pseudo))
                return false;

            boolean kept = persist && vault != null;

            // A write happens when this token is kept, or when a saved token must be replaced.
            // With persist false and a saved token, the record becomes v1, the id and two empty
            // fields, which removes the old token from the vault while the new one lives only in
            // the state.
            if (kept || (s.token != null && s.persist))

                store(record(s.deviceId, kept ? issued : "", kept ? pseudo : ""),
                        kept ? issued : null);

            // persist is recorded as kept, so without a vault the token is a session token even
            // when persist was asked.
            state = new State(s.deviceId, pseudo, issued, kept);
		}

        return true;
	}

	/**
	 * Throws the token and keeps the id: the next start asks for the password.
	 * The state changes at once, also for a session token.
	 */
	void forget() {

    	if (current() == null) return;

        final String forgotten;
        final String id;

        synchronized (this) {

            State s = state;
			// A session token is not in the record, nothing on disk to undo.
            forgotten = s.token != null && s.persist ? s.token : null;
            id = s.deviceId;
            state = new State(s.deviceId, null, null, false);
        }

        if (forgotten == null) return;

        submit(new Runnable() {public void run() {

            DeviceVault v = vault;
            if (v == null) return;

            try {

                String kept = v.load();
                String[] parts = kept == null ? new String[0] : kept.split("\n", 4);
				// A newer accept put its own token in place, never throw that one.
                 if (parts.length == 4 && forgotten.equals(parts[2]))
                     v.save(record(id, "", ""));

            } catch (Throwable t) {

                disable(t, null);
            }
        }});
	}

	/**
	 * Adds the base64 password, or the device token in its place when the
	 * password is left empty and the token belongs to the pseudo.
	 * Returns true when the token was sent.
	 */
	boolean addParameters(XGetMethod method, String pseudo, String password) {
		
		return add(method, pseudo, password, false, false);
	}

	/**
	 * The login page : same as addParameters, plus the name of this machine
	 * and the persist flag when a password was typed.
	 */
	boolean addLoginParameters(XGetMethod method, String pseudo, String password,
		boolean persist) {

		return add(method, pseudo, password, true, persist);
	}

    private boolean add(XGetMethod method, String pseudo, String password, boolean loginPage,
                        boolean persist) {

        // Null and empty both count as not typed; only then may the held token stand in for the
        // password.
        boolean typed = password != null && !password.isEmpty();
        State s = current();

        if (!typed && s != null && s.holds(pseudo)) {

            // The token path sends the id held in the state and never calls deviceId, so it never
            // creates an id or waits.
            method.addParameter("password", BaseEncoding.base64().encode(ENCODED.getBytes(StandardCharsets.UTF_8)));
            method.addParameter("device_token", s.token);
            method.addParameter("device_id", s.deviceId);
            return true;
        }

        method.addParameter("password", BaseEncoding.base64().encode((password + ENCODED).getBytes(StandardCharsets.UTF_8)));
        // May create and save a new id and wait for it. A null id sends the password alone,
        // without id, name or persist.
        String id = deviceId();

        if (id != null) {

            method.addParameter("device_id", id);

            // Only a typed password may register this machine.
            if (loginPage && typed) {

                method.addParameter("device_name", deviceName());
                method.addParameter("persist", persist ? "1" : "0");
            }
        }

        return false;
    }

    /**
     * The id of this computer, created and saved on the io thread on the first
     * call. Never waits on the Swing thread; elsewhere waits 90 seconds at most.
     */
    private String deviceId() {

    	State s = current();

        // An id is created only when the state is known, holds no id, a vault exists and the
        // caller is not the Swing thread, which never waits; otherwise the held id or null is
        // returned.
        if (s != null && s.deviceId == null && vault != null && !SwingUtilities.isEventDispatchThread()) {

            final Future<String> creation;

            synchronized (this) {

                // Rechecked under the lock: another thread's creation may have finished since s
                // was read.
                if (state.deviceId != null)
                    return state.deviceId;

                // A pending creation is shared. A finished one that gave no id, after a failed
                // save, lets a later call try again with a new UUID.
                if (idCreation == null || idCreation.isDone()) {

                    final String id = UUID.randomUUID().toString();

                    idCreation = io.submit(new Callable<String>() {public String call() {

                        DeviceVault v = vault;
                        if (v == null) return null;

                        try {

                            v.save(record(id, "", ""));

                        } catch (Throwable t) {

                            disable(t, null);
                            return null;
                        }

                        synchronized (DeviceCredentials.this) {

                            State now = state;
							state = new State(id, now.login, now.token, now.persist);
                        }

                        return id;
                    }});
                }

                creation = idCreation;
            }

            try {

                // On timeout or failure this call gets null, but the creation keeps running and
                // later calls find the id in the state.
                return creation.get(WAIT_S, TimeUnit.SECONDS);

            } catch (Exception e) {

                return null; // no id this time
            }
        }

        return s == null ? null : s.deviceId;
    }

    private static String deviceName() {

    	String name = SelnolinUtils.getHostName();

        if (name == null) return "";

        // Host names longer than NAME_MAX are cut to their first 100 characters; no host name
        // gives an empty string.
        return name.length() > NAME_MAX ? name.substring(0, NAME_MAX) : name;
    }

    /**
     * The loading may be in progress on the io thread : the Swing thread
     * never waits and gets null until it is done, other threads wait for it.
     */
    private State current() {

    	State s = state;

        if (s == null && !SwingUtilities.isEventDispatchThread()) {

            try {

                // Waits until load counts down or WAIT_S passes; after a timeout or an interrupt
                // the state may still be null.
                read.await(WAIT_S, TimeUnit.SECONDS);

            } catch (InterruptedException e) {

                Thread.currentThread().interrupt();
            }

            s = state;
        }

        return s;
    }

	private void load() {
		
		State s = State.NONE;

        try {

        	// Any exception here, from the vault or from a malformed record, disables the vault
        	// and leaves the state NONE.
        	String secret = vault.load();
            String[] parts = secret == null ? new String[0] : secret.split("\n", 4);

			// Record: version, UUID device id, token, pseudo.
            if (parts.length == 4 && parts[0].equals(RECORD) && parts[1].matches("[0-9a-f-]{36}")) {

                if (parts[2].matches("[0-9a-f]{64}") && !parts[3].isEmpty())

                    s = new State(parts[1], parts[3], parts[2], true);
                else
                    s = new State(parts[1], null, null, false); // no token, keep the id
            }

		} catch (Throwable t) {

            disable(t, null);
			
		} finally {
			
            state = s;	// set in every case
            read.countDown();	// waiting readers go on
		}
	}

	private static String record(String id, String token, String pseudo) {
		
		// Four fields separated by newlines; record(id, "", "") gives v1, the id and two empty
		// fields. load splits with limit 4, so the pseudo is the rest of the text.
		return RECORD + "\n" + id + "\n" + token + "\n" + pseudo;
	}

	private void store(final String secret, final String token) {
		
		submit(new Runnable() {
			
			public void run() {

                DeviceVault v = vault;

				if (v == null) {

                    // token names a token that can no longer be saved; disable then marks it as a
                    // session token.
                    disable(null, token); //  the vault is already down
					return;
				}

                try {

                    v.save(secret);

                } catch (Throwable t) {

                    disable(t, token);
				}
			}
		});
	}

    private void submit(Runnable task) {
    	
        if (io != null)
            io.execute(task);
	}

	private void disable(Throwable t, String lost) {

        if (t != null)
            SelnolinUtils.error("device vault unavailable, the password is asked at the next start: " + t);

        vault = null;

        if (lost != null) synchronized (this) {

            State s = state;

            // Only the token that failed loses persist; a newer token from a later accept stays as
            // it is.
            if (s != null && lost.equals(s.token))

                state = new State(s.deviceId, s.login, s.token, false);
        }
	}
}
