package com.selnolin.x3.server.data.common;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

/**
 * Reuses already-opened JDBC connections instead of opening a new one for
 * every request. Connections handed out are proxies; closing one returns the
 * underlying connection to a small idle stack, unless its session state may
 * have been changed, in which case it is really closed.
 */
public final class ConnectionReuse {

    /** How many connections are kept around between queries. */
    static final int MAX_IDLE = 8;

    /**
     * A pooled connection is only checked for validity when it has sat idle
     * longer than this.
     */
    static final long CHECK_AFTER_MS = 30_000;

    /** The one, uniform way a connection is opened. */
    public interface Opener {
        Connection open() throws SQLException;
    }

    private static final class Idle {
        final Connection raw;
        final long since;

        Idle(Connection raw, long since) {
            this.raw = raw;
            this.since = since;
        }
    }

    private final Opener opener;
    private final Deque<Idle> idle = new ArrayDeque<>();
    private long opened;
    private long reused;

    public ConnectionReuse(Opener opener) {
        this.opener = opener;
    }

    /**
     * A connection that is ready to use -- reused if one is idle, freshly opened
     * otherwise. The caller closes it.
     */
    public Connection get() throws SQLException {
        Idle i;
        // The lock covers only the pop. Opening and validating happen outside it, so a slow
        // database does not block other callers or releases.
        synchronized (this) {
            i = idle.pollFirst();
        }
        if (i == null) {
            Connection raw = opener.open();
            synchronized (this) { opened++; }
            return wrap(raw);
        }
        if (!usable(i)) {
            closeQuietly(i.raw);
            // Each retry has already removed one idle entry, so the recursion ends once the stack
            // is empty and a new connection is opened.
            return get();
        }
        synchronized (this) { reused++; }
        return wrap(i.raw);
    }

    /** Closes every pooled connection. */
    public void clear() {
        List<Idle> all;
        synchronized (this) {
            // Copied under the lock and closed outside it, so slow closes do not hold up get or
            // release. Connections handed out at this moment are untouched and may still be pooled
            // when closed.
            all = new ArrayList<>(idle);
            idle.clear();
        }
        for (Idle i : all)
            closeQuietly(i.raw);
    }

    /** Reuse counters. */
    public synchronized String counts() {
        return opened + " opened, " + reused + " reused, " + idle.size() + " idle";
    }

    private static boolean usable(Idle i) {
        try {
            if (i.raw.isClosed()) return false;
            // Released at 10,000 ms and reused at 39,999 ms skips the check. At 40,000 ms isValid
            // runs, waiting at most 2 seconds.
            if (System.currentTimeMillis() - i.since < CHECK_AFTER_MS) return true;
            return i.raw.isValid(2);
        } catch (SQLException e) {
            return false;
        }
    }

    private void release(Connection raw, List<Statement> statements, boolean dirty) {
        // Statements are closed before the connection is judged, because a failure here must be
        // able to mark it dirty.
        for (Statement s : statements) {
            try {
                s.close();
            } catch (SQLException e) {
                dirty = true; // a statement that will not close makes the connection unsafe to reuse
            }
        }
        try {
            if (dirty || raw.isClosed()) {
                closeQuietly(raw);
                return;
            }
            // Reset transaction state before the connection is pooled.
            if (!raw.getAutoCommit()) {
                raw.rollback();
                raw.setAutoCommit(true);
            }
            raw.clearWarnings();
        } catch (SQLException e) {
            closeQuietly(raw);
            return;
        }
        synchronized (this) {
            // With 8 already idle, the returned connection is closed. Otherwise it goes on the
            // front, so the most recently used one is handed out next and is the least likely to
            // need the isValid check.
            if (idle.size() >= MAX_IDLE) {
                closeQuietly(raw);
            } else {
                idle.addFirst(new Idle(raw, System.currentTimeMillis()));
            }
        }
    }

    private static void closeQuietly(Connection raw) {
        try {
            raw.close();
        } catch (SQLException ignore) {
            // a connection that will not close is not going to be reused
        }
    }

    /**
     * Whether the SQL text starts with SET, SET@ or USE, i.e. may change the
     * state of the connection itself. Such statements hidden behind comments or
     * inside string literals are not detected.
     */
    static boolean changesSession(String sql) {
        // Locale.ROOT keeps the upper-casing independent of the default locale. A null sql throws
        // here; the proxies only pass values checked to be Strings. "  set names utf8" becomes
        // "SET NAMES UTF8" and matches, and "SET@x=1" matches without a space.
        String u = sql.trim().toUpperCase(Locale.ROOT);
        return u.startsWith("SET ") || u.startsWith("SET@") || u.startsWith("USE ");
    }

    private Connection wrap(Connection raw) {
        List<Statement> statements = new ArrayList<>();
        // One-element arrays give the anonymous handlers mutable state shared by all calls on this
        // connection and its statements.
        boolean[] dirty = { false };
        boolean[] closed = { false };
        return (Connection) Proxy.newProxyInstance(ConnectionReuse.class.getClassLoader(),
                new Class<?>[] { Connection.class }, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
                        String name = m.getName();
                        if (name.equals("close")) {
                            // Only the first close releases. A second close must not push the same
                            // raw connection onto the stack twice.
                            if (!closed[0]) {
                                closed[0] = true;
                                release(raw, statements, dirty[0]);
                            }
                            return null;
                        }
                        // Answered before the closed check, so isClosed still works after close
                        // instead of throwing.
                        if (name.equals("isClosed"))
                            return closed[0] || raw.isClosed();
                        if (closed[0] && !name.equals("toString") && !name.equals("hashCode")
                                && !name.equals("equals"))
                            throw new SQLException("connection already closed");

                        if (name.equals("setCatalog") || name.equals("setTransactionIsolation")
                                || name.equals("setReadOnly") || name.equals("setTypeMap")
                                || name.equals("setHoldability") || name.equals("setSchema")
                                || name.equals("setNetworkTimeout"))
                            dirty[0] = true;
                        // a is null for methods without arguments. Only a String first argument is
                        // inspected.
                        if ((name.equals("prepareStatement") || name.equals("prepareCall"))
                                && a != null && a[0] instanceof String
                                && changesSession((String) a[0]))
                            dirty[0] = true;

                        try {
                            Object r = m.invoke(raw, a);
                            if (r instanceof Statement) {
                                Statement s = (Statement) r;
                                // Keep the exact interface, so callers that ask a
                                // statement about itself still get the truth.
                                Class<?> type = (r instanceof CallableStatement) ? CallableStatement.class
                                        : (r instanceof PreparedStatement) ? PreparedStatement.class
                                        : Statement.class;
                                Statement w = statement(s, type, proxy, dirty, statements);
                                // The raw statement is registered, not the wrapper, so release
                                // closes the real one and the wrapper's close removes the same
                                // object.
                                statements.add(s);
                                return w;
                            }
                            return r;
                        } catch (InvocationTargetException e) {
                            // Rethrows the driver's own exception instead of the reflection
                            // wrapper.
                            throw e.getCause();
                        }
                    }
                });
    }

    /**
     * Wraps a statement so that it reports the proxied connection, unregisters
     * itself on close and marks the connection dirty once its SQL text can
     * change the state of the connection.
     */
    private static Statement statement(Statement s, Class<?> type, Object connection, boolean[] dirty,
                                       List<Statement> statements) {
        return (Statement) Proxy.newProxyInstance(ConnectionReuse.class.getClassLoader(),
                new Class<?>[] { type }, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
                        String name = m.getName();
                        if (name.equals("getConnection"))
                            return connection; // the proxied connection, not the raw one
                        if (name.equals("close")) {
                            // If this close throws, the statement stays registered and release
                            // tries it again, marking the connection dirty if that fails too.
                            s.close();
                            statements.remove(s);
                            return null;
                        }
                        // Covers execute, executeQuery, executeUpdate and the rest when SQL text
                        // is the first argument. Prepared statements run without text were already
                        // checked when prepared.
                        if (a != null && a.length >= 1 && a[0] instanceof String
                                && (name.startsWith("execute") || name.equals("addBatch"))
                                && changesSession((String) a[0]))
                            dirty[0] = true;
                        try {
                            return m.invoke(s, a);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                });
    }
}
