/*
 * Keeps the client's session, licence and login state, and carries every exchange with the login
 * server as a form post made through the browser instance. On creation a background thread finds a
 * free loopback port and serves two static web contexts on it. checkAuthentication is the main
 * path. It reads the states file through checkOpenChips, builds a login, logout or check request
 * from the credentials and machine and usage parameters, and posts it. It then hands the JSON
 * answer to manageLoginAnswer, which sets the licence mode, validity and user id, keeps any device
 * token, and writes the last licence and validity into PREFERENCES. When the server cannot be
 * reached, those PREFERENCES rows and the offline login proof decide whether a login is let in.
 * Passwords move between sessionPassword, passwordOutOfBase and the base: keepPasswordInSession
 * and keepOfflineLoginInSession take values out of the base, and saveRememberedPassword puts them
 * back.
 */
package com.selnolin.x3.application.service;

import com.fasterxml.jackson.core.JsonLocation;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.io.BaseEncoding;
import com.sun.net.httpserver.HttpServer;
import com.selnolin.cloud.auth.generator.LoginResponse;
import com.selnolin.gui.SelnolinWindow;
import com.selnolin.gui.login.MacAddressProblemMessageDialog;
import com.selnolin.gui.login.MultiLoginProblemMessageDialog;
import com.selnolin.gui.login.SubscriptionEndedMessageDialog;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.BrowserInstanceManager;
import com.selnolin.x3.application.IBrowserInstance;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.application.common.ApplicationVariables;
import com.selnolin.x3.application.common.XGetMethod;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.http.WebResourceHandler;
import com.selnolin.x3.server.parameter.ParameterService;
import com.selnolin.x3.server.room.common.Room;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.apache.commons.dbutils.DbUtils;

/**
 * Several methods reach the service through SelnolinApplication.getApplicationService() rather
 * than this, for example to get the login password or to post. Those calls go to whatever instance
 * that accessor returns.
 */
public class ApplicationService implements ApplicationVariables, GlobalVariables {
    /**
     * These values equal the answer codes 3, 4 and 10 that manageLoginAnswer passes to
     * registerMacAddress on a login. registerMacAddress sends num=2 only for SECONDARY_ADDRESS and
     * num=1 for the other two.
     */
    public static final int MAIN_ADDRESS = 3;
    public static final int SECONDARY_ADDRESS = 4;
    public static final int MAIN_ADDRESS_FREE = 10;
    /**
     * Created on the first call to getBrowser. Every download and post in this class goes through
     * it.
     */
    private IBrowserInstance instance;
    /**
     * Holds 8099 until the constructor's thread finds a free port, so getServerPort returns 8099
     * before that search ends, whether or not 8099 was free.
     */
    private int serverPort = 8099;
    // the password of this session, kept in memory only
    private volatile String sessionPassword = null;
    // this computer's credentials
    private final DeviceCredentials deviceCredentials = DeviceCredentials.forThisComputer();
    // whether the answer to the last login issued a device token, null while it is not known
    private volatile Boolean loginIssuedToken;
    // the password taken out of the base, saved back by saveRememberedPassword
    private volatile String passwordOutOfBase;
    // the offline login proof taken out of the base, saved back the same way
    private volatile String offlineLoginProof;

    /**
     * This computer's credentials.
     */
    public DeviceCredentials getDeviceCredentials() {
        return deviceCredentials;
    }

    /**
     * Keeps a saved password in the session; it becomes the session password when there is none
     * yet.
     */
    public void keepPasswordInSession(final String password) {
        // passwordOutOfBase is always replaced, but sessionPassword is filled only when empty. A
        // password already set in this session therefore wins over the saved one. For example,
        // after keepLoginPassword("bob", "x"), keepPasswordInSession("y") leaves the session
        // password "x".
        passwordOutOfBase = password;
        if (sessionPassword == null) {
            sessionPassword = password;
        }
    }

    /**
     * Takes the offline login proof out of the base and keeps it in memory until
     * {@link #saveRememberedPassword()}.
     *
     * @return whether a proof was found and taken out
     */
    public boolean keepOfflineLoginInSession() {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet res = null;
        try {
            conn = SelnolinApplication.getDataRepository().getConnection("keepOfflineLoginInSession");
            // Only the newest non-empty row, by ID, is read, so older rows of the same name are
            // ignored.
            pstmt = conn.prepareStatement("SELECT VALUE FROM PREFERENCES WHERE NAME=? AND VALUE<>'' ORDER BY ID DESC LIMIT 1");
            pstmt.setString(1, "login_offline");
            res = pstmt.executeQuery();
            // With no such row nothing is cleared, and offlineLoginProof keeps its earlier value.
            if (!res.next()) {
                return false;
            }
            offlineLoginProof = res.getString(1);
            res.close();
            pstmt.close();
            // cleared in the base, kept in memory only
            pstmt = conn.prepareStatement("UPDATE PREFERENCES SET VALUE='' WHERE NAME=?");
            pstmt.setString(1, "login_offline");
            pstmt.executeUpdate();
            // The in-memory parameter is blanked as well. isOfflineLoginAccepted then finds it
            // empty and falls back to the offlineLoginProof field.
            SelnolinApplication.getParametersService().setProperty("login_offline", "");
            return true;
        } catch (Exception e) {
            SelnolinUtils.error("offline login proof not taken out of the base: " + e, e);
            return false;
        } finally {
            // pstmt was reassigned after the first statement was closed, so this closes the update
            // statement together with the connection and result set.
            DbUtils.closeQuietly(conn, pstmt, res);
        }
    }

    /**
     * The password of the saved login: none when a device token is held for its pseudo,
     * otherwise the session password, or the saved one when the session has none.
     */
    public String getLoginPassword() {
        // A null return tells the callers, which pass it to deviceCredentials.addParameters, that
        // the device token stands in for the password.
        if (this.deviceCredentials.holds(SelnolinApplication.getParametersService().getPropertyString("login_pseudo"))) {
            return null;
        }
        final String password = sessionPassword;
        // Falls back to the saved login_password, which is null when none is saved.
        return password != null ? password : SelnolinApplication.getParametersService().getPropertyString("login_password");
    }

    /**
     * The password saved for the given pseudo.
     *
     * @return the empty string when no password is saved for this pseudo or a device token is
     *         held for it
     */
    public String getSavedPassword(final String pseudo) {
        if (pseudo == null || this.deviceCredentials.holds(pseudo)) {
            return "";
        }
        final String saved = SelnolinApplication.getParametersService().getPropertyString("login_password", "");
        final String kept = SelnolinApplication.getParametersService().getPropertyString("login_pseudo");
        // The pseudos are compared trimmed and ignoring case, so " Bob " matches "bob". A
        // different pseudo gets the empty string, never another account's password.
        return kept != null && kept.trim().equalsIgnoreCase(pseudo.trim()) ? saved : "";
    }

    /**
     * Keeps the password of a login in the session, and in the base only when the login is
     * remembered and its answer issued no device token.
     */
    public void keepLoginPassword(final String pseudo, final String password) {
        if (this.deviceCredentials.holds(pseudo)) {
            // a device token is held: no password is stored
            if (!SelnolinApplication.getParametersService().getPropertyString("login_password", "").isEmpty()) {
                SelnolinApplication.getParametersService().forgetStoredPassword();
            }
            return;
        }
        // The session always keeps the password, whatever is decided below about the base.
        this.sessionPassword = password;
        final boolean remember = SelnolinApplication.getParametersService().getPropertyBoolean("login_remember", true);
        final Boolean issued = this.loginIssuedToken;
        // loginIssuedToken is reset to null when checkAuthentication starts a login and is set by
        // manageLoginAnswer. A call between the two leaves the base unchanged.
        if (remember && issued == null) {
            // the answer to the login is not known yet
            return;
        }
        // issued can be null here only when remember is false, and then && stops before unboxing
        // it. With remember true, issued false and a vault, the password is stored. With issued
        // true, it is forgotten instead.
        if (remember && !issued && this.deviceCredentials.hasVault()) {
            SelnolinApplication.getParametersService().updateProperty("login_password", password);
        } else {
            SelnolinApplication.getParametersService().forgetStoredPassword();
        }
    }

    /**
     * Saves back the password and the offline login proof taken out of the base.
     */
    public void saveRememberedPassword() {
        // The field is read and cleared before use, so a second call writes nothing again.
        final String password = this.passwordOutOfBase;
        this.passwordOutOfBase = null;
        if (password != null && !password.isEmpty()) {
            // A password is written back only while login_remember holds, which defaults to true.
            // Without it the value taken out of the base is dropped.
            if (SelnolinApplication.getParametersService().getPropertyBoolean("login_remember", true)) {
                SelnolinApplication.getParametersService().updateProperty("login_password", password);
            }
        }
        final String proof = this.offlineLoginProof;
        // The proof is restored whatever login_remember says, and the field is cleared only after
        // the write.
        if (proof != null) {
            SelnolinApplication.getParametersService().updateProperty("login_offline", proof);
            this.offlineLoginProof = null;
        }
    }

    public int getServerPort() {
        return this.serverPort;
    }

    public ApplicationService() {
        SelnolinUtils.info(this.getClass().getName() + " created");
        // The port search and both servers run on this thread, so the constructor returns before
        // either server is up.
        new Thread(this.getClass().getName()) {
            @Override
            public void run() {
                final InetAddress loopback = InetAddress.getLoopbackAddress();
                boolean go = true;
                int k = 0;
                // the loop seeks a free port
                while (go) {
                    try {
                        // Each attempt binds port 8099 + k on the loopback address and increments
                        // k on any failure. If 8099 is taken, for example, 8100 is tried next. The
                        // loop keeps going until one bind succeeds.
                        ServerSocket s = new ServerSocket(8099 + k, 0, loopback);
                        System.out.println("listening on port: "
                                + +s.getLocalPort());
                        ApplicationService.this.serverPort = s.getLocalPort();
                        // The probe socket is closed so that the HttpServer can bind the same port
                        // just below.
                        s.close();
                        go = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        k++;
                    }
                }
                // served on the loopback address first, then on the loopback of the other IP
                // version
                try {
                    // A failure here is only logged, and the second server is still tried.
                    startServer(new InetSocketAddress(loopback, ApplicationService.this.serverPort));
                } catch (Exception e) {
                    SelnolinUtils.error("Couldn't start server", e);
                }
                try {
                    // A 4-byte loopback address is IPv4, so the second server goes on ::1;
                    // otherwise it goes on 127.0.0.1. Both use the same port found above.
                    final InetAddress other = InetAddress.getByName(loopback.getAddress().length == 4 ? "::1" : "127.0.0.1");
                    startServer(new InetSocketAddress(other, ApplicationService.this.serverPort));
                } catch (Exception e) {
                    // When the other IP version is not available, only the first server runs, and
                    // this is logged at info level.
                    SelnolinUtils.info("local server on " + loopback.getHostAddress() + " only: " + e.getMessage());
                }
            }
        }.start();
    }
    private static void startServer(final InetSocketAddress address) throws Exception {
        final HttpServer server = HttpServer.create(address, 0);
        // Each context passes a URL prefix, a resource folder and an index file name to
        // WebResourceHandler.
        server.createContext("/opencards", new WebResourceHandler("/opencards/", "/static/opencards/", "index.html"));
        server.createContext("/chat", new WebResourceHandler("/chat/", "/static/chat/", "index.html"));
        // With a null executor the HttpServer uses its default, which handles requests on the
        // thread created by start.
        server.setExecutor(null);
        server.start();
    }

    public IBrowserInstance getBrowser() {
        // The instance is built once, with BrowserInstanceManager(true), and reused for every
        // later call.
        if (this.instance == null) {
            this.instance = SelnolinApplication.getBrowserService().getInstance(new BrowserInstanceManager(true));
        }
        return this.instance;
    }

    private boolean inited = false;
    public boolean isInited() {
        return this.inited;
    }
    public void setInited(final boolean inited) {
        this.inited = inited;
    }


    /**
     * The pseudo starts as "Account" until setPseudo is called. userId stays 0 until
     * manageLoginAnswer copies the user id from an answer.
     */
    private String pseudo = "Account";
    private int userId = 0;
    public String getPseudo() {
        return this.pseudo;
    }
    public void setPseudo(final String pseudo) {
        this.pseudo = pseudo;
    }
    public int getUserId() {
        return this.userId;
    }
    public void setUserId(final int userId) {
        this.userId = userId;
    }

    /**
     * SERVER is the fallback for getServer when params has no server.main. BASE_STATES_PATH may be
     * replaced by checkServers. STATES_PATH stays null until checkServers runs, and checkOpenChips
     * downloads it. The two OPEN_CHIPS flags keep these defaults until a states file is read.
     */
    private String SERVER = "https://www.app-server.example";
    private String BASE_STATES_PATH = "https://states.app-server.example/";
    private String STATES_PATH = null;
    /**
     * These two flags steer checkAuthentication and manageLoginAnswer toward licence 5; only
     * checkOpenChips changes them.
     */
    private boolean OPEN_CHIPS = false;
    private boolean OPEN_CHIPS_CONNECTED = true;
    public String getServer() {
        return ParameterService.getParamsPropertiesString("server.main", this.SERVER);
    }
    /**
     * @return the url of the user backup server, without a trailing slash
     */
    public String getUserBackupServer() {
        return ParameterService.getParamsPropertiesString("server.backup", "https://backup.app-server.example/prod");
    }

    public void checkServers() {
        BufferedReader buf = null;
        Reader reader = null;
        File file;
        String content;
        try {
            file = new File(SelnolinUtils.getInstallFolder(), "test.txt");
            // test.txt in the install folder switches DOWNLOAD_TEST. parseBoolean gives true only
            // for "true" in any case, so an empty or missing first line gives false.
            reader = new FileReader(file);
            buf = new BufferedReader(reader);
            content = buf.readLine();
            this.DOWNLOAD_TEST = Boolean.parseBoolean(content);
            buf.close();
            reader.close();
            SelnolinUtils.info("test : " + this.DOWNLOAD_TEST);
        } catch (Exception e) {
        } finally {
            try {
                buf.close();
            } catch (Exception e1) {
            }
            try {
                reader.close();
            } catch (Exception e1) {
            }
        }
        try {
            file = new File(SelnolinUtils.getInstallFolder(), "params.properties");
            reader = new FileReader(file);
            buf = new BufferedReader(reader);
            final Properties props = new Properties();
            props.load(buf);
            // server.states is assigned before updater is read. If updater is missing, the
            // toString call throws, but the new states path is already kept.
            this.BASE_STATES_PATH = props.getProperty("server.states", this.BASE_STATES_PATH);
            this.TEST_VERSION_UPDATER = props.getProperty("updater").toString();
        } catch (Exception e) {
        } finally {
            try {
                buf.close();
            } catch (Exception e1) {
            }
            try {
                reader.close();
            } catch (Exception e1) {
            }
        }

        SelnolinUtils.debug("DOWNLOAD TEST MODE=" + this.DOWNLOAD_TEST);
        SelnolinUtils.debug("CONNECTION TEST MODE=" + CONNECTION_TEST);
        // The file name depends on CONNECTION_TEST: with a base ending in "/", this gives base +
        // "state-test.txt" or base + "state.txt".
        if (CONNECTION_TEST) {
            this.STATES_PATH = this.BASE_STATES_PATH + "state-test.txt";
        } else {
            this.STATES_PATH = this.BASE_STATES_PATH + "state.txt";
        }
        System.err.println("STATES_PATH:" + this.BASE_STATES_PATH);
        System.err.println("STATES_PATH:" + this.STATES_PATH);
        SelnolinUtils.info("MAIN SERVER:" + this.getServer());
        SelnolinUtils.info("USER BACKUP SERVER:" + this.getUserBackupServer());
    }

    public boolean isOpenChips() {
        return this.OPEN_CHIPS;
    }

    public boolean isOpenChipsConnected() {
        return this.OPEN_CHIPS_CONNECTED;
    }

    private boolean DOWNLOAD_TEST = false;
    private boolean CONNECTION_TEST = false;
    private String TEST_VERSION_UPDATER = null;

    public String downloadDocument(String url) {
        // Delegates with html false.
        return this.downloadDocument(url, false);
    }

    public String downloadDocument(String url, final boolean html) {
        return this.getBrowser().downloadDocument(url, html);
    }

    /**
     * Posts a form body to the given url.
     */
    public String postDocument(final String url, final String body) {
        // Every server request in this class goes through here. Callers treat a null answer as an
        // unreachable server.
        return this.getBrowser().postDocument(url, body, false);
    }

    public String getAuthCode() {
        try {
            final XGetMethod method = new XGetMethod(this.getServer() + "/common-authcode-test.php");
            // The login is the saved pseudo followed by a fixed suffix, base64-encoded.
            method.addParameter("login", BaseEncoding.base64().encode((SelnolinApplication.getParametersService().getPropertyString("login_pseudo") + "-X-SELNOLIN_ENCODED-2025").getBytes()));
            // The password comes from getLoginPassword, which is null when a device token is held.
            // The credentials object then decides what to send.
            this.deviceCredentials.addParameters(method, SelnolinApplication.getParametersService().getPropertyString("login_pseudo"), SelnolinApplication.getApplicationService().getLoginPassword());
            final String answer = this.postDocument(method.getUrl(), method.getBody());
            // Only an answer of exactly 64 lowercase hexadecimal characters is taken as a code.
            // Anything else, such as an error text, returns null.
            if (answer != null && answer.matches("[0-9a-f]{64}")) {
                return answer;
            } else {
                return null;
            }
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Logs this user into the cloud server for the support.
     *
     * @return the answer, or null when the cloud server refused the login or is unreachable
     */
    public LoginResponse requestCloudLogin(final String pseudo, final String password) {
        try {
            final XGetMethod loginMethod = new XGetMethod(this.getServer() + "/common-login-token-test.php");
            loginMethod.addParameter("isLogin", "false");
            loginMethod.addParameter("isLogout", "false");
            // The pseudo and password are each suffixed and base64-encoded the same way as in
            // checkAuthentication.
            loginMethod.addParameter("login", BaseEncoding.base64().encode((pseudo + "-X-SELNOLIN_ENCODED-2025").getBytes()));
            loginMethod.addParameter("password", BaseEncoding.base64().encode((password + "-X-SELNOLIN_ENCODED-2025").getBytes(StandardCharsets.UTF_8)));
            loginMethod.addParameter("mac", SelnolinUtils.getMacAddress());
            loginMethod.addParameter("os_name", System.getProperty("os.name"));
            loginMethod.addParameter("os_version", System.getProperty("os.version"));
            loginMethod.addParameter("host", SelnolinUtils.getHostName());
            loginMethod.addParameter("lang", I18NManager.getLanguage());
            loginMethod.addParameter("validity", "true");
            loginMethod.addParameter("check", "false");
            final String answer = this.postDocument(loginMethod.getUrl(), loginMethod.getBody());
            if (answer == null) {
                return null;
            }
            // The answer is parsed as JSON. An unparsable answer jumps to the catch below and
            // returns null.
            final LoginResponse response = new ObjectMapper().readValue(answer, LoginResponse.class);
            // An answer without a non-empty token counts as a refusal, which also gives null.
            if (response.getToken() != null && !response.getToken().isEmpty()) {
                return response;
            }
            return null;
        } catch (Exception
                e) {
            // Only the exception's class and JSON position are logged, never its message. The
            // password and the answer text therefore stay out of the log.
            SelnolinUtils.error("support login: " + unreadable(e));
            return null;
        }
    }

    /**
     * Describes an exception by its class name and, for the Jackson exceptions, the position
     * of the error, without the input itself.
     */
    private static String unreadable(final Exception e) {
        final String name = e.getClass().getSimpleName();
        final JsonLocation where = e instanceof JsonProcessingException ? ((JsonProcessingException) e).getLocation() : null;
        return where == null ? name : name + " at line " + where.getLineNr() + ", column " + where.getColumnNr();
    }

    private static String coreVersion = null;

    /**
     * Synchronized and cached in a static field, so the resource is read at most once per process.
     */
    private static synchronized String getCoreVersion() {
        if (coreVersion == null) {
            // the fallback when no pom is present
            coreVersion = "MANUAL";
            final InputStream in = ApplicationService.class.getResourceAsStream("/META-INF/maven/com.selnolin.core/crossplatform/pom.properties");
            if (in != null) {
                try {
                    final Properties pom = new Properties();
                    pom.load(in);
                    // A pom.properties file without a version key also keeps "MANUAL".
                    coreVersion = pom.getProperty("version", coreVersion);
                } catch (Exception e) {
                    SelnolinUtils.error("core version not read, " + e);
                } finally {
                    try {
                        in.close();
                    } catch (Exception e1) {
                    }
                }
            }
        }
        return coreVersion;
    }

    public String getAutologinUrl(final String url) {
        // Each autologin URL costs one request to the server for a fresh code.
        final String code = this.getAuthCode();
        if (code == null) {
            return null;
        } else {
            try {
                // The target is URL-encoded, so "a b&c" becomes "a+b%26c" and cannot break the
                // query.
                return this.getServer() + "/autologin-test.php" + "?c=" + code + "&r=" + URLEncoder.encode(url, "UTF-8");
            } catch (Exception e) {
                SelnolinUtils.error(e.getMessage(), e);
                return null;
            }
        }
    }

    public File downloadFile(final String url, final JLabel label) {
        return this.getBrowser().downloadFile(url, label);
    }

    public boolean isTestDownload() {
        return this.DOWNLOAD_TEST;
    }

    public String getTestUpdaterVersion() {
        return this.TEST_VERSION_UPDATER;
    }

    /**
     * mode_licence is 0 until setModeLicence runs. The code here sets 5 in the open-chips cases, 2
     * when the stored validity has passed, and 1 as the disconnected default. aborted is reset to
     * false at the end of every checkAuthentication.
     */
    private int mode_licence = 0;
    private boolean aborted = false;

    private boolean logged = false;
    private boolean loggedOut = true;
    /**
     * Together these give the check period: 1000 × 60 × 15 = 900,000 ms, which is fifteen minutes.
     */
    private static final int NB_CHECK_MINUTES = 15;
    private static final int NB_CHECK_SECONDS = 60;

    public int getModeLicense() {
        return this.mode_licence;
    }

    /**
     * Whether the user holds the given right, such as RIGHT_MANUAL_IMPORT. The answers of the
     * login server grant no right, so none is held.
     */
    public boolean hasRight(final int right) {
        return false;
    }

    public void setModeLicence(final int mode) {
        // The mode is stored before the window is told, so a failing initLicense is only logged
        // and the new mode stays. Every call refreshes the window, even when the value is
        // unchanged.
        this.mode_licence = mode;
        try {
            SelnolinWindow.getWindow().initLicense();
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        }
    }

    public boolean isLogged() {
        return this.logged;
    }

    public void setLogged(final boolean logged) {
        this.logged = logged;
    }

    public void setLogout(final boolean b) {
        this.loggedOut = b;
    }

    public boolean isLoggedOut() {
        return this.loggedOut;
    }

    public boolean isAborted() {
        return this.aborted;
    }

    public void setAborted(final boolean aborted) {
        this.aborted = aborted;
    }

    private void checkOpenChips() {
        try {
            // STATES_PATH is set by checkServers, so checkOpenChips depends on checkServers having
            // run first.
            final String file = this.downloadDocument(this.STATES_PATH);
            if (file != null) {
                final Properties props = new Properties();
                final StringReader reader = new StringReader(file);
                // The file is read as properties. For example, "open=true" and "connected=false"
                // set OPEN_CHIPS true and OPEN_CHIPS_CONNECTED false, which makes
                // checkAuthentication skip the server and set licence 5.
                props.load(reader);
                reader.close();

                // A missing key gives false, because parseBoolean(null) is false.
                this.OPEN_CHIPS = Boolean.parseBoolean(props.getProperty("open"));
                this.OPEN_CHIPS_CONNECTED = Boolean.parseBoolean(props.getProperty("connected"));

                SelnolinUtils.debug("OPEN_CHIPS:" + this.OPEN_CHIPS);
                SelnolinUtils.debug("OPEN_CHIPS_CONNECTED:" + this.OPEN_CHIPS_CONNECTED);
            } else {
                // When the download fails, both flags keep the values from the last successful
                // read, or their defaults.
                SelnolinUtils.error("WARNING : STATES not retrieved, using hard coded states (true/false)");
            }
        } catch (Exception e) {
            SelnolinUtils.error(e.getMessage(), e);
        }
    }


    public void startMultiLoginChecks() {
        // Every call creates its own Timer thread, so two calls give two independent series of
        // checks.
        final Timer timer = new Timer("Mult");
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                SelnolinApplication.getApplicationService().checkServers();
                // Each run rereads the local files, then makes a check that is neither a login nor
                // a logout, with the saved pseudo and the login password. The first run comes
                // fifteen minutes after the call.
                ApplicationService.this.checkAuthentication(SelnolinApplication.getParametersService().getPropertyString("login_pseudo"), SelnolinApplication.getApplicationService().getLoginPassword(), false, false, "startMultiLoginChecks");
            }
        }, 1000L * NB_CHECK_SECONDS * NB_CHECK_MINUTES, 1000L * NB_CHECK_SECONDS * NB_CHECK_MINUTES);
    }

    public void checkAuthentication(final String pseudo, final String pass, final boolean isLogin, final boolean isLogout, final String REASON) {
        // Defaults check to false.
        this.checkAuthentication(pseudo, pass, isLogin, isLogout, REASON, false);
    }

    public void checkAuthentication(final String pseudo, final String pass, final boolean isLogin, final boolean isLogout, final String REASON, final boolean check) {
        // Defaults revoke to false.
        this.checkAuthentication(pseudo, pass, isLogin, isLogout, REASON, check, false);
    }

    /**
     * Tells the server about a login, a logout or a check.
     *
     * @param revoke on a logout authenticated by a session token, asks the server to revoke
     *               that token
     */
    public void checkAuthentication(final String pseudo, final String pass, final boolean isLogin, final boolean isLogout, final String REASON, final boolean check, final boolean revoke) {
        // a login waits for its own answer to know whether a device token was issued
        if (isLogin) {
            this.loginIssuedToken = null;
        }
        // we look for the status of the licenses
        this.checkOpenChips();
        try {
            // With open chips and no connection, the server is never contacted and the licence is
            // 5. A login sets logged, a logout clears it, and a plain check changes nothing else.
            if (this.OPEN_CHIPS && !this.OPEN_CHIPS_CONNECTED) {
                this.setModeLicence(5);
                if (isLogin) {
                    this.setLogged(true);
                } else if (isLogout) {
                    this.setLogged(false);
                }
            } else {
                XGetMethod loginMethod;
                // Logouts post to the logout page. Logins and checks both post to the login-token
                // page, and isLogin and check tell them apart.
                if (isLogout) {
                    loginMethod = new XGetMethod(this.getServer() + "/common-logout.php");
                } else {
                    loginMethod = new XGetMethod(this.getServer() + "/common-login-token-test.php");
                }
                loginMethod.addParameter("isLogin", "" + isLogin);
                loginMethod.addParameter("isLogout", "" + isLogout);
                loginMethod.addParameter("login", BaseEncoding.base64().encode((pseudo + "-X-SELNOLIN_ENCODED-2025").getBytes()));
                // a logout sends the credentials, a login the login parameters with the remember
                // choice; both tell whether the device token was used
                final boolean byToken = isLogout
                        ? this.deviceCredentials.addParameters(loginMethod, pseudo, pass)
                        : this.deviceCredentials.addLoginParameters(loginMethod, pseudo, pass, SelnolinApplication.getParametersService().getPropertyBoolean("login_remember", true));
                // a confirmed logout by a session token asks the server to revoke that token
                final boolean revoked = isLogout && revoke && byToken && this.deviceCredentials.isSessionToken();
                if (revoked) {
                    loginMethod.addParameter("revoke", "1");
                }
                // Machine, environment and version parameters follow. They are the same for a
                // login, a logout and a check.
                loginMethod.addParameter("mac", SelnolinUtils.getMacAddress());
                loginMethod.addParameter("version", SelnolinApplication.getParametersService().getPropertyString("selnolin"));
                loginMethod.addParameter("os_name", System.getProperty("os.name"));
                loginMethod.addParameter("os_version", System.getProperty("os.version"));
                loginMethod.addParameter("app_version", String.valueOf(GuiUtils.getVersion()));
                loginMethod.addParameter("core_version", getCoreVersion());
                loginMethod.addParameter("platform", GuiUtils.getOSType());
                loginMethod.addParameter("os_arch", System.getProperty("os.arch"));
                loginMethod.addParameter("java_version", System.getProperty("java.version"));
                loginMethod.addParameter("host", SelnolinUtils.getHostName());
                // "pt" and "hm" carry the two flags reported by the native window manager, and
                // "po" is always false.
                loginMethod.addParameter("pt", "" + SelnolinApplication.getNativeWindowManager().hasPokerTracker());
                loginMethod.addParameter("hm", "" + SelnolinApplication.getNativeWindowManager().hasHoldemManager());
                loginMethod.addParameter("po", "false");
                loginMethod.addParameter("lang", I18NManager.getLanguage());
                loginMethod.addParameter("validity", "true");
                loginMethod.addParameter("check", "" + check);

                // adding the number of hands per room
                System.err.println("mac address:" + SelnolinUtils.getMacAddress());
                final List<Room> sites = SelnolinApplication.getRoomService().getRooms();
                for (final Room site : sites) {
                    // Adds one parameter per room with its hand count. A room with id 7 and 1200
                    // hands, for example, adds sid_7=1200.
                    loginMethod.addParameter("sid_" + site.getId(), "" + site.getNbHands());
                }
                // retrieving user data info
                final HashMap<String, String> userDataInfos = SelnolinApplication.getDataRepository().getMacroUserDataInfo();
                final Iterator<String> keys = userDataInfos.keySet().iterator();
                String name;
                String value;
                while (keys.hasNext()) {
                    name = keys.next();
                    value = userDataInfos.get(name);
                    // Every entry of the macro user data is added as its own parameter, with its
                    // key as the name.
                    loginMethod.addParameter(name, value);
                }
                String answer;
                // On a logout the answer is handled only when isLogin is also true, so a plain
                // logout does nothing beyond the post and the optional forget.
                if (isLogout) {
                    try {
                        answer = SelnolinApplication.getApplicationService().postDocument(loginMethod.getUrl(), loginMethod.getBody());
                        // the revoked token is forgotten here too
                        if (revoked) {
                            this.deviceCredentials.forget();
                        }
                        if (answer != null) {
                            if (isLogin) {
                                this.setLogged(this.manageLoginAnswer(answer, pseudo, pass, isLogin, "checkAuthentication(logout=" + isLogout + ")/" + REASON, check, byToken));
                            } else if (!isLogout) {
                                this.manageLoginAnswer(answer, pseudo, pass, false, "checkAuthentication(" + isLogout + ")/" + REASON, check, byToken);
                            }
                        } else {
                            if (!this.aborted && isLogin) {
                                JOptionPane.showMessageDialog(SelnolinWindow.getWindow(), I18NManager.getMessage("login_dialog.messages.-3").replace("[CODE]", "404"), I18NManager.getMessage("login_dialog.messages.title"), JOptionPane.ERROR_MESSAGE);
                            }
                        }
                    } catch (Exception e) {
                        if (isLogin && !this.aborted) {
                            JOptionPane.showMessageDialog(SelnolinWindow.getWindow(), I18NManager.getMessage("login_dialog.messages.-2"), I18NManager.getMessage("login_dialog.messages.title"), JOptionPane.ERROR_MESSAGE);
                        }
                    }
                } else {
                    answer = this.postDocument(loginMethod.getUrl(), loginMethod.getBody());
                    if (answer != null) {
                        // Any answer, even one that later fails to parse, leaves disconnected
                        // mode.
                        this.disconnected = false;
                        if (isLogin) {
                            final boolean isLogged = this.manageLoginAnswer(answer, pseudo, pass, isLogin, "checkAuthentication(logout=" + isLogout + ")/" + REASON, check, byToken);
                            // A check made as a login parses the answer but leaves logged
                            // unchanged.
                            if (!check) {
                                this.setLogged(isLogged);
                            }
                        } else if (!isLogout) {
                            // A periodic check updates the licence, validity and token state
                            // through the answer, and its result is ignored.
                            this.manageLoginAnswer(answer, pseudo, pass, false, "checkAuthentication(" + isLogout + ")/" + REASON, check, byToken);
                        }
                    } else {
                        // A null answer means the server could not be reached. An aborted call
                        // skips all of disconnected mode.
                        if (!this.aborted) {
                            // if the server cannot be reached, then we check if the
                            // disconnected mode has been filled or not
                            SelnolinUtils.info("Disconnected mode");
                            this.disconnected = true;

                            // The licence and validity come from the newest last_licence and
                            // last_validity rows, giving 1 and 0 when these are missing.
                            this.setModeLicence(this.getDisconnectedLicenceStatus());
                            this.validity = this.getDisconnectedValidityStatus();
                            // A validity in the past gives licence 2. With no stored validity it
                            // is 0, which is always past, so missing rows end in licence 2 rather
                            // than 1.
                            if (Calendar.getInstance().getTimeInMillis() > this.validity) {
                                this.validity = 0;
                                this.setModeLicence(2);
                            }
                            if (isLogin || check) {
                                // checkDisconnectedStatus sets the licence again from the stored
                                // rows. It returns false when either row is missing.
                                final boolean noStatus = !this.checkDisconnectedStatus();
                                // Missing rows show the 404 dialog only on a real login. A check
                                // with missing rows stays silent.
                                if (noStatus && !check) {
                                    System.err.println("no disconnected mode info");
                                    JOptionPane.showMessageDialog(SelnolinWindow.getWindow(), I18NManager.getMessage("login_dialog.messages.-3").replace("[CODE]", "404"), I18NManager.getMessage("login_dialog.messages.title"), JOptionPane.ERROR_MESSAGE);
                                } else if (!noStatus && isLogin) {
                                    // only the pseudo and password last accepted online are let in
                                    if (this.isOfflineLoginAccepted(pseudo, pass)) {
                                        this.setLogged(true);
                                    } else {
                                        SelnolinUtils.info("Disconnected mode: refused, not the pseudo and password last accepted online");
                                        JOptionPane.showMessageDialog(SelnolinWindow.getWindow(), I18NManager.getMessage("login_dialog.messages.offline"), I18NManager.getMessage("login_dialog.messages.title"), JOptionPane.WARNING_MESSAGE);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception in the request path is logged. A dialog is shown only for a login that
            // was not aborted.
            if (isLogin && !this.aborted) {
                JOptionPane.showMessageDialog(SelnolinWindow.getWindow(), I18NManager.getMessage("login_dialog.messages.-2"), I18NManager.getMessage("login_dialog.messages.title"), JOptionPane.ERROR_MESSAGE);
            }
            SelnolinUtils.error(e.getMessage(), e);
        } finally {
            // The reset runs in finally, so an abort covers only the call in progress.
            this.aborted = false;
        }
    }

    private boolean checkDisconnectedStatus() {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet res = null;
        try {
            conn = SelnolinApplication.getDataRepository().getConnection("checkDisconnectedStatus");
            // Both rows are needed. The newest by ID of each is read, which matches what
            // updateDisconnectedStatus keeps.
            pstmt = conn.prepareStatement("SELECT VALUE FROM PREFERENCES WHERE NAME='last_licence' ORDER BY ID DESC LIMIT 1");
            res = pstmt.executeQuery();
            if (res.next()) {
                int lastLicence = res.getInt(1);
                pstmt.close();
                res.close();
                pstmt = conn.prepareStatement("SELECT VALUE FROM PREFERENCES WHERE NAME='last_validity' ORDER BY ID DESC LIMIT 1");
                res = pstmt.executeQuery();
                if (res.next()) {
                    final Timestamp lastValidity = new Timestamp(res.getLong(1));
                    // A validity already past turns the licence into 2. It still returns true,
                    // because only missing rows count as no status.
                    if (lastValidity.before(new Timestamp(Calendar.getInstance().getTimeInMillis()))) {
                        // Zeroing the timestamp only changes the value printed below.
                        lastValidity.setTime(0);
                        lastLicence = 2;
                    }
                    this.setModeLicence(lastLicence);
                    System.err.println("last licence:" + lastLicence);
                    System.err.println("last validity:" + lastValidity);
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtils.closeQuietly(conn, pstmt, res);
        }
        // Reached after an exception, which makes a failed read count as no status.
        return false;
    }

    private long getDisconnectedValidityStatus() {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet res = null;
        try {
            conn = SelnolinApplication.getDataRepository().getConnection("checkDisconnectedStatus");
            pstmt = conn.prepareStatement("SELECT VALUE FROM PREFERENCES WHERE NAME='last_validity' ORDER BY ID DESC LIMIT 1");
            res = pstmt.executeQuery();
            if (res.next()) {
                final Timestamp lastValidity = new Timestamp(res.getLong(1));
                // The value is stored in milliseconds, so the Timestamp round trip returns the
                // same long.
                return lastValidity.getTime();
            } else {
                // No row gives 0, which checkAuthentication treats as already expired.
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtils.closeQuietly(conn, pstmt, res);
        }
        return 0;
    }

    private int getDisconnectedLicenceStatus() {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet res = null;
        try {
            conn = SelnolinApplication.getDataRepository().getConnection("checkDisconnectedStatus");
            pstmt = conn.prepareStatement("SELECT VALUE FROM PREFERENCES WHERE NAME='last_licence' ORDER BY ID DESC LIMIT 1");
            res = pstmt.executeQuery();
            if (res.next()) {
                final int licence = res.getInt(1);
                return licence;
            } else {
                // No row gives licence 1. A read failure also ends at 1 through the final return.
                return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtils.closeQuietly(conn, pstmt, res);
        }
        return 1;
    }

    private void updateLicenceStatus(final int licence) {
        // The licence is stored as a long and read back with getInt.
        this.updateDisconnectedStatus("last_licence", licence);
    }

    private void updateValidityStatus(final long validity) {
        this.updateDisconnectedStatus("last_validity", validity);
    }

    private void updateDisconnectedStatus(final String NAME, final long value) {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet res = null;
        try {
            conn = SelnolinApplication.getDataRepository().getConnection("updateDisconnectedStatus");
            // the new value is inserted, then the older rows of the same name are deleted
            pstmt = conn.prepareStatement("INSERT INTO PREFERENCES (NAME,VALUE) VALUES (?,?)", Statement.RETURN_GENERATED_KEYS);
            pstmt.setString(1, NAME);
            pstmt.setLong(2, value);
            pstmt.execute();
            res = pstmt.getGeneratedKeys();
            // Older rows are deleted only when the insert reports its generated key. If no key is
            // reported, older rows remain, but every reader takes the highest ID. For example,
            // rows 5 and 9 followed by an insert with id 12 delete 5 and 9.
            if (res.next()) {
                final long id = res.getLong(1);
                res.close();
                pstmt.close();

                pstmt = conn.prepareStatement("DELETE FROM PREFERENCES WHERE NAME=? AND ID<?");
                pstmt.setString(1, NAME);
                pstmt.setLong(2, id);
                pstmt.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtils.closeQuietly(conn, pstmt, res);
        }
    }

    /**
     * When the device token was first refused outside a login, 0 after any answer that is not
     * a refusal. The licence of a refusing answer applies only once the refusals last past
     * TOKEN_REFUSAL_DELAY.
     */
    private final AtomicLong firstTokenRefusal = new AtomicLong();
    /**
     * 10 × 60 × 1000 = 600,000 ms, which is ten minutes.
     */
    private static final long TOKEN_REFUSAL_DELAY = 10 * 60 * 1000;

    /**
     * @param fromToken whether the request was authenticated by the device token
     */
    private boolean manageLoginAnswer(final String answer, final String pseudo, final String pass, final boolean isLogin, final String from, final boolean check, final boolean fromToken) {
        boolean ok = false;
        LoginResponse response = null;
        try {
            // If parsing fails, control goes to the catch with response still null. ok is then
            // false, so the code after the catch never reads response.
            response = new ObjectMapper().readValue(answer, LoginResponse.class);
            final int code = response.getCode();
            // a login remembers whether its answer issued a device token
            if (isLogin && !check) {
                this.loginIssuedToken = response.getDeviceToken() != null;
            }
            // Code 0 on a request authenticated by the device token is taken as a refusal of that
            // token.
            if (fromToken && code == 0) {
                if (isLogin) {
                    // the device token refused at login is forgotten
                    this.deviceCredentials.forget();
                } else {
                    // Example: a first refusal at time T is recorded as T. Refusals until T +
                    // 599,999 ms keep the current licence and return false. From T + 600,000 ms
                    // on, the answer is applied. A check never records a refusal and always keeps
                    // the licence.
                    final long now = System.currentTimeMillis();
                    if (!check) {
                        // the time of the first refusal
                        this.firstTokenRefusal.compareAndSet(0, now);
                    }
                    if (check || now - this.firstTokenRefusal.get() < TOKEN_REFUSAL_DELAY) {
                        // within the delay the licence in place is kept
                        SelnolinUtils.info("device token refused (" + from + "), the licence stays");
                        return false;
                    }
                    SelnolinUtils.info("device token refused again (" + from + "), the licence of the answer applies");
                }
            } else if (code != 0) {
                // an answer that is not a refusal resets the delay
                this.firstTokenRefusal.set(0);
            }
            // a check takes no device token; a token accepted right away is not kept again below
            String issued = check ? null : response.getDeviceToken();
            // keepDeviceToken is first called with accepted false. If the token is taken at once,
            // issued becomes null so it is not handed over again after the switch.
            if (issued != null && this.keepDeviceToken(pseudo, issued, false)) {
                issued = null;
            }
            this.setUserId(response.getUserId());
            final int license = response.getLicense();
            final String otherAccount = response.getOtherAccount();
            // The answer gives validity in seconds, which are turned into milliseconds: 86,400
            // becomes 86,400,000.
            this.validity = response.getValidity() * 1000L;
            final long registerDate = response.getRegisterDate();
            // The licence is applied before the code is examined, so refusals past the delay, and
            // checks too, change the mode.
            if (this.OPEN_CHIPS && this.OPEN_CHIPS_CONNECTED) {
                this.setModeLicence(5);
            } else {
                this.setModeLicence(license);
            }
            SelnolinUtils.debug("REPONSE=" + code);
            SelnolinUtils.debug("LICENSE=" + getModeLicense());
            SelnolinUtils.debug("CHECK=" + check);
            // Checks skip the switch. ok then stays false, and nothing is persisted and no token
            // is kept.
            if (!check) {
                switch (code) {
                    case 1:
                        ok = true;
                        break;
                    case 2:
                        // While running, the dialog appears unless both flags are already set; it
                        // then sets the first one. On a login, or once both flags are set, the
                        // code just counts as success.
                        if (!isLogin && !check && (!SelnolinApplication.getParametersService().getPropertyBoolean("eval_ended_asked_while_running") || !SelnolinApplication.getParametersService().getPropertyBoolean("eval_ended_dont_ask"))) {
                            SelnolinApplication.getParametersService().updateProperty("eval_ended_asked_while_running", true);
                            final SubscriptionEndedMessageDialog dialog = new SubscriptionEndedMessageDialog();
                            dialog.setLocationRelativeTo(SelnolinWindow.getWindow());
                            dialog.setVisible(true);
                            if (dialog.isLogin()) {
                                ok = true;
                            } else {
                                // When the user declines, a logout is sent, and ok stays false.
                                this.checkAuthentication(pseudo, pass, false, true, "EVAL HAS ENDED");
                            }
                        } else {
                            ok = true;
                        }
                        break;
                    case 10:
                        if (isLogin) {
                            // Codes 10, 3 and 4 register this computer under the matching type on
                            // a login. ok is true whether or not the registration worked, because
                            // its result is ignored.
                            SelnolinApplication.getApplicationService().registerMacAddress(MAIN_ADDRESS_FREE, pseudo, pass, null);
                            ok = true;
                        } else {
                            ok = true;
                        }
                        break;
                    case 3:
                        if (isLogin) {
                            SelnolinApplication.getApplicationService().registerMacAddress(MAIN_ADDRESS, pseudo, pass, null);
                            ok = true;
                        } else {
                            ok = true;
                        }
                        break;
                    case 4:
                        if (isLogin) {
                            SelnolinApplication.getApplicationService().registerMacAddress(SECONDARY_ADDRESS, pseudo, pass, null);
                            ok = true;
                        } else {
                            ok = true;
                        }
                        break;
                    case 5:
                        if (isLogin) {
                            // Codes 5, 6 and 9 show the address dialog on a login and leave ok
                            // false, which refuses the login.
                            final MacAddressProblemMessageDialog dialog = new MacAddressProblemMessageDialog(5, otherAccount, registerDate);
                            dialog.setLocationRelativeTo(SelnolinWindow.getWindow());
                            dialog.setVisible(true);
                        }
                        break;
                    case 6:
                        if (isLogin) {
                            final MacAddressProblemMessageDialog dialog = new MacAddressProblemMessageDialog(6, otherAccount, registerDate);
                            dialog.setLocationRelativeTo(SelnolinWindow.getWindow());
                            dialog.setVisible(true);
                        }
                        break;
                    case 9:
                        if (isLogin) {
                            final MacAddressProblemMessageDialog dialog = new MacAddressProblemMessageDialog(9, otherAccount, registerDate);
                            dialog.setLocationRelativeTo(SelnolinWindow.getWindow());
                            dialog.setVisible(true);
                        }
                        break;
                    case 8:
                        if (isLogin) {
                            // Code 8 shows the multi-login dialog on a login and leaves ok false.
                            final MultiLoginProblemMessageDialog dialog = new MultiLoginProblemMessageDialog();
                            dialog.setLocationRelativeTo(SelnolinWindow.getWindow());
                            dialog.setVisible(true);
                        }
                        break;
                    case 20:
                        ok = true;
                        break;
                    case 666:
                        final MacAddressProblemMessageDialog dialog666 = new MacAddressProblemMessageDialog(666, otherAccount, registerDate);
                        dialog666.setLocationRelativeTo(SelnolinWindow.getWindow());
                        dialog666.setVisible(true);
                        // Besides the dialog, code 666 sets the "selnolin" and "images" properties
                        // to 0 before quitting.
                        SelnolinApplication.getParametersService().updateProperty("selnolin", 0);
                        SelnolinApplication.getParametersService().updateProperty("images", 0);
                        // A logged session quits through the window with loggedOut false.
                        // Otherwise the process exits at once.
                        if (this.isLogged()) {
                            this.loggedOut = false;
                            SelnolinWindow.getWindow().exit(true);
                        } else {
                            SelnolinUtils.exit(0);
                        }
                        break;
                    case 999:
                        final MacAddressProblemMessageDialog dialog999 = new MacAddressProblemMessageDialog(999, otherAccount, registerDate);
                        dialog999.setLocationRelativeTo(SelnolinWindow.getWindow());
                        dialog999.setVisible(true);
                        if (this.isLogged()) {
                            this.loggedOut = false;
                            SelnolinWindow.getWindow().exit(true);
                        } else {
                            SelnolinUtils.exit(0);
                        }
                        break;
                    default:
                        // Covers code 0 and any unlisted code. A token refusal shows the device
                        // message; otherwise the key is built from the code, so code 7 gives
                        // "login_dialog.messages.7".
                        if (isLogin) {
                            JOptionPane.showMessageDialog(SelnolinWindow.getWindow(), I18NManager.getMessage((fromToken && code == 0) ? "login_dialog.messages.device" : "login_dialog.messages." + code), I18NManager.getMessage("login_dialog.messages.title"), JOptionPane.WARNING_MESSAGE);
                        }
                        break;
                }
                // a device token not yet kept is kept only when the login went through
                if (ok && issued != null) {
                    this.keepDeviceToken(pseudo, issued, true);
                }
            }
        } catch (Exception e) {
            // only the shape of the error is logged, not the answer
            SelnolinUtils.error("login answer not handled: " + unreadable(e));
            if (isLogin && !this.aborted) {
                // On a login that was not aborted, the stack trace is added to the error dialog.
                final StringBuffer errorBuffer = new StringBuffer();
                final StackTraceElement[] errors = e.getStackTrace();
                for (final StackTraceElement error : errors) {
                    errorBuffer.append(error.toString() + "\n");
                }
                JOptionPane.showMessageDialog(SelnolinWindow.getWindow(), I18NManager.getMessage("login_dialog.messages.-1") + "\n" + errorBuffer, I18NManager.getMessage("login_dialog.messages.title"), JOptionPane.ERROR_MESSAGE);
            }
        }
        if (ok) {
            // Only a successful answer updates the rows used by disconnected mode. The licence
            // stored is the one in the answer, never the 5 set for open chips, and it is skipped
            // entirely while open chips are fully on.
            this.updateValidityStatus(this.validity);
            if (!this.OPEN_CHIPS || !this.OPEN_CHIPS_CONNECTED) {
                this.updateLicenceStatus(response.getLicense());
            }
            if (isLogin) {
                // Only a successful login saves the offline proof. Later checks keep the existing
                // proof.
                this.saveOfflineLogin(pseudo, pass);
            }
        }
        // The sync token is updated after every successful answer that is not a check, except one
        // whose from is "registerMacAddress".
        if (ok && !from.equals("registerMacAddress") && !check) {
            SelnolinApplication.getSyncService().setToken(response.getToken());
        }
        return ok;
    }

    /**
     * Hands a device token to this computer's credentials; once it is accepted, the password
     * is no longer kept, in memory or in the base.
     *
     * @return whether the token was accepted
     */
    private boolean keepDeviceToken(final String pseudo, final String token, final boolean accepted) {
        // When the credentials reject the token, nothing else changes.
        if (!this.deviceCredentials.accept(pseudo, token, SelnolinApplication.getParametersService().getPropertyBoolean("login_remember", true), accepted)) {
            return false;
        }
        // Clearing both in-memory passwords means saveRememberedPassword writes no password back
        // later.
        this.sessionPassword = null;
        this.passwordOutOfBase = null;
        SelnolinUtils.info("device token received, the password is no longer kept");
        if (!SelnolinApplication.getParametersService().getPropertyString("login_password", "").isEmpty()) {
            SelnolinApplication.getParametersService().forgetStoredPassword();
        }
        return true;
    }

    /**
     * Whether this login may be let in without the server.
     *
     * @return true for an empty password when a device token is saved for the pseudo; otherwise
     *         whether the pair matches the offline login proof, or, when there is none, the
     *         saved pseudo and password
     */
    private boolean isOfflineLoginAccepted(final String pseudo, final String pass) {
        // An empty password is accepted only when a device token is saved for this pseudo.
        if ((pass == null || pass.isEmpty()) && this.deviceCredentials.holdsSaved(pseudo)) {
            return true;
        }
        // The parameter value is tried first. It is blank after keepOfflineLoginInSession, and the
        // proof kept in memory is tried then.
        String proof = SelnolinApplication.getParametersService().getPropertyString("login_offline");
        if (proof == null || proof.isEmpty()) {
            proof = this.offlineLoginProof;
        }
        if (proof != null && !proof.isEmpty()) {
            return OfflineLogin.matches(proof, pseudo, pass);
        }
        final String saved = SelnolinApplication.getParametersService().getPropertyString("login_password");
        final String oldPseudo = SelnolinApplication.getParametersService().getPropertyString("login_pseudo");
        // The last fallback needs a non-empty saved password equal to pass, and pseudos equal
        // after trimming and ignoring case.
        return saved != null && !saved.isEmpty() && saved.equals(pass) && pseudo != null && oldPseudo != null && pseudo.trim().equalsIgnoreCase(oldPseudo.trim());
    }

    /**
     * Saves the offline login proof of an accepted login, in the background.
     */
    private void saveOfflineLogin(final String pseudo, final String pass) {
        // A login without a password, such as one made by token, keeps the previous proof.
        if (pseudo == null || pass == null || pass.isEmpty()) {
            return;
        }
        // The login path does not wait for the proof. A failure is only logged.
        new Thread("OfflineLogin") {
            @Override
            public void run() {
                try {
                    SelnolinApplication.getParametersService().updateProperty("login_offline", OfflineLogin.create(pseudo, pass));
                } catch (Exception e) {
                    SelnolinUtils.error("offline login proof not saved: " + e, e);
                }
            }
        }.start();
    }

    public boolean registerMacAddress(final int type, final String pseudo, final String pass, final JDialog dialogToHide) {
        boolean ok = false;
        try {
            SelnolinUtils.debug("type=" + type);
            final XGetMethod loginMethod = new XGetMethod(this.getServer() + "/common-register-computer-token.php");
            // SECONDARY_ADDRESS sends num=2, and every other type sends num=1.
            if (type == SECONDARY_ADDRESS) {
                loginMethod.addParameter("num", "2");
            } else {
                loginMethod.addParameter("num", "1");
            }
            loginMethod.addParameter("login", BaseEncoding.base64().encode((pseudo + "-X-SELNOLIN_ENCODED-2025").getBytes()));
            // The credentials decide whether the token or the password is sent, as in a logout.
            this.deviceCredentials.addParameters(loginMethod, pseudo, pass);
            loginMethod.addParameter("mac", SelnolinUtils.getMacAddress());
            loginMethod.addParameter("version", SelnolinApplication.getParametersService().getPropertyString("selnolin"));
            loginMethod.addParameter("os_name", System.getProperty("os.name"));
            loginMethod.addParameter("os_version", System.getProperty("os.version"));
            loginMethod.addParameter("host", SelnolinUtils.getHostName());
            // adding the number of hands per room
            final List<Room> sites = SelnolinApplication.getRoomService().getRooms();
            for (final Room site : sites) {
                loginMethod.addParameter("sid_" + site.getId(), "" + site.getNbHands());
            }
            // retrieving user data info
            final HashMap<String, String> userDataInfos = SelnolinApplication.getDataRepository().getMacroUserDataInfo();
            final Iterator<String> keys = userDataInfos.keySet().iterator();
            String name;
            String value;
            while (keys.hasNext()) {
                name = keys.next();
                value = userDataInfos.get(name);
                loginMethod.addParameter(name, value);
            }
            final String answer = this.postDocument(loginMethod.getUrl(), loginMethod.getBody());
            // Any non-null answer counts as success, and its content is not read.
            if (answer != null) {
                try {
                    // The dialog is hidden only after a successful post.
                    if (dialogToHide != null) {
                        dialogToHide.setVisible(false);
                    }
                    ok = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A null answer and an exception both show the same -2 error dialog and return
                // false.
                JOptionPane.showMessageDialog(SelnolinWindow.getWindow(), I18NManager.getMessage("login_dialog.messages.-2"), I18NManager.getMessage("login_dialog.messages.title"), JOptionPane.ERROR_MESSAGE);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(SelnolinWindow.getWindow(), I18NManager.getMessage("login_dialog.messages.-2"), I18NManager.getMessage("login_dialog.messages.title"), JOptionPane.ERROR_MESSAGE);
            SelnolinUtils.error(e.getMessage(), e);
        }
        SelnolinUtils.debug("HIDING FIRST DIALOG");
        SelnolinUtils.debug("RETURNING OK");
        return ok;
    }

    /**
     * Cleared by any answer in checkAuthentication, and set when the server cannot be reached and
     * the call was not aborted.
     */
    boolean disconnected = false;

    public boolean isDisconnected() {
        return this.disconnected;
    }

    /**
     * In milliseconds. It comes from the last answer or the stored row, and is 0 once it has
     * expired in disconnected mode.
     */
    long validity = 0;

    public long getValidity() {
        return this.validity;
    }

    public void shutdown() {
        // Uses the field directly rather than getBrowser, so it never creates an instance.
        this.instance.shutdown();
    }

}
