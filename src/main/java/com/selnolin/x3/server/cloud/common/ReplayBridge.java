/*
 * Receives calls from the web replayer page and turns them into desktop actions. A publication
 * exchange uses a latch: a caller arms it with expectAnswer, waits in awaitAnswer, and replayReady
 * or publishFailed releases it. When the answer is a path, replayReady opens it, copies its full
 * address and shows a notification. The remaining methods pass page navigation, shortcut and
 * option events to the current replayer or store them as replayer parameters.
 */
package com.selnolin.x3.server.cloud.common;

import com.selnolin.gui.MainPanel;
import com.selnolin.gui.replayer.Replayer;
import com.selnolin.gui.replayer.WebReplayer;
import com.selnolin.gui.utils.GlobalHotkeys;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.gui.notification.NotificationService;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.net.URI;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Bridge between the web replayer page and the desktop application.
 */
public class ReplayBridge {

    /**
     * The count starts at zero, so awaitAnswer returns true at once until expectAnswer has armed a
     * new latch.
     */
    private volatile CountDownLatch answer = new CountDownLatch(0);

    public void expectAnswer() {
        // Must be called before the request is sent; otherwise a quick answer would count down the
        // old, already-open latch and the wait would then time out.
        answer = new CountDownLatch(1);
    }

    /**
     * Returns true if an answer released the latch within the given seconds, and false on timeout
     * or interrupt; the interrupt flag is restored so callers can still see it.
     */
    public boolean awaitAnswer(int seconds) {
        try {
            return answer.await(seconds, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public void publishFailed(String reason) {
        // Released before logging and notifying, so the waiting caller continues even if the
        // notification throws.
        answer.countDown();
        SelnolinUtils.info("Opencards publication failed: " + reason);
        NotificationService.getService().notify(TrayIcon.MessageType.ERROR, "Opencards",
                I18NManager.getMessage("opencards.publish_failed"));
    }

    public void replayReady(String url) {
        // a JSON payload instead of a path means the publication failed
        if (url == null || url.trim().startsWith("{")) {
            // A null answer is logged as "no answer"; otherwise runs of whitespace in the JSON
            // collapse to single spaces so the log entry stays on one line.
            publishFailed(url == null ? "no answer" : url.trim().replaceAll("\\s+", " "));
            return;
        }

        answer.countDown();
        // For example, with a French locale and the answer " abc " the path becomes
        // "/opencards/fr/w/abc".
        String fullUrl = "/opencards/" + I18NManager.getCurrentLocale().getLanguage().toLowerCase()
                + "/w/" + url.trim();

        try {
            if (WebReplayer.DEBUG) {
                // In debug mode the page is opened from localhost in the system browser, with no
                // clipboard copy and no notification.
                Desktop.getDesktop().browse(new URI("http://localhost" + fullUrl));
            } else {
                GuiUtils.browse(new URI(fullUrl));
                StringSelection stringSelection = new StringSelection(
                        SelnolinApplication.getApplicationService().getServer() + fullUrl);
                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                clipboard.setContents(stringSelection, null);
                NotificationService.getService().notify(TrayIcon.MessageType.INFO, "Opencards",
                        I18NManager.getMessage("opencards.url_copied"));
            }
        } catch (Exception e) {
            // The latch is already released by this point, so a failure to browse or copy does not
            // block the waiting caller.
            e.printStackTrace();
        }
    }

    ////////////////////
    // WEB REPLAYER
    ////////////////////

    public void setWinamaxNav(boolean winamaxNav) {
        GlobalHotkeys.setReplayerWinamaxNav(winamaxNav);
    }

    public boolean onKey(int keyCode, boolean ctrl, boolean alt, boolean shift, boolean meta, boolean repeat) {
        Replayer replayer = MainPanel.getReplayer();
        // Returns false when no replayer exists, and otherwise returns whatever the replayer
        // reports for the shortcut.
        return replayer != null && replayer.runShortcutFromPage(keyCode, ctrl, alt, shift, meta, repeat);
    }

    public void nextHand(boolean manual) {
        // A hidden replayer is stopped instead of advanced; a visible one advances automatically
        // only when continuous play is enabled, but always advances on a manual request.
        if (MainPanel.getReplayer().isVisible()) {
            if (manual || SelnolinApplication.getParametersService().isReplayerContinuousPlay())
                MainPanel.getReplayer().nextHand(manual);
        } else {
            MainPanel.getReplayer().stopReplayer();
        }
    }

    public void previousHand() {
        MainPanel.getReplayer().previousHand();
    }

    public void tenLessHand() {
        MainPanel.getReplayer().tenLessHand();
    }

    public void tenMoreHand() {
        MainPanel.getReplayer().tenMoreHand();
    }

    public void lastHand() {
        MainPanel.getReplayer().lastHand();
    }

    public void firstHand() {
        MainPanel.getReplayer().firstHand();
    }

    /**
     * Records only the toggles made through toggleFullscreen; it starts false, so the first call
     * maximizes.
     */
    private boolean fullScreen = false;

    public void toggleFullscreen() {
        fullScreen = !fullScreen;
        if (fullScreen) {
            MainPanel.getReplayer().maximize();
        } else {
            MainPanel.getReplayer().normal();
        }
    }

    public void setBackground(String background) {
        // Stored as the "replayer.background" parameter; setTable below stores "replayer.table"
        // the same way.
        SelnolinApplication.getParametersService().updateProperty("replayer.background", background);
    }

    public void setTable(int table) {
        SelnolinApplication.getParametersService().updateProperty("replayer.table", table);
    }

    public void setBbMode(String bbMode) {
        WebReplayer.setBbMode(bbMode);
    }

    public void setShowOptions(boolean showOptions) {
        MainPanel.getReplayer().setShowOptions(showOptions);
    }

    public void setShowShortcuts(boolean showShortcuts) {
        MainPanel.getReplayer().setShowShortcuts(showShortcuts);
    }

}
