/*
 * Contract for a poker table window being watched, typed by its native window. It holds the game,
 * HUD, seat layout, the last two hands, an id, and flags for table change, initialisation and
 * attachment.
 */
package com.selnolin.x3.gui.monitoring.common;

import com.selnolin.x3.common.poker.PokerGame;
import com.selnolin.x3.common.poker.PokerHand;
import com.selnolin.x3.gui.hud.common.HUD;
import com.selnolin.x3.gui.hud.common.HudSeatsConfig;
import com.selnolin.x3.server.room.common.RoomVariables;

import java.awt.Window;

public interface IMonitoredWindow<T extends INativeWindow> {

    /**
     * Returns the base INativeWindow type rather than T, so callers that need T must cast.
     */
    INativeWindow getWindow();

    void setWindow(T window);

    RoomVariables.RoomType getRoomType();

    long getTid();

    PokerGame getGame();

    void setGame(PokerGame pokerGame);

    HUD getHud();

    void setHud(HUD hud);

    HudSeatsConfig getHudSeatsConfig();

    void setHudSeatsConfig(HudSeatsConfig config);

    PokerHand getLastHand();

    PokerHand getBeforeLastHand();

    int getId();

    void setId(int id);

    boolean isTableChanged();

    void setTableChanged(boolean tableChanged);

    Window getReferenceDialog();

    /**
     * Redeclaring equals here does not force implementers to override it, since Object already
     * supplies an implementation.
     */
    @Override
    boolean equals(Object obj);

    void updateHudSeatsConfig();

    void init();

    boolean isInited();

    void setInited(boolean inited);

    boolean isAttach();
}
