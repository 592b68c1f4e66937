package com.selnolin.x3.gui.hud.common;

/**
 * Constants of the first HUD version; none is used today.
 */
public interface HudsVariablesV1 {
}
