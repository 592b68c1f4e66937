package com.selnolin.x3.gui.hud.common;

/**
 * Constants of the hand history monitors; none is used today.
 */
public interface HandHistoryVariables {
}
