package com.selnolin.x3.gui.monitoring.winamax;

/**
 * The game a WinamaxTable belongs to. The Winamax client does not send it and nothing sets it
 * yet, so it holds nothing.
 */
public class WinamaxGame {
}
