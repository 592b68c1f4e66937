/*
 * An interface only: the implementing window supplies its own placement, its scaling flag and its
 * fallback size, and nothing here holds state or code.
 */
package com.selnolin.gui.utils;

import java.awt.Dimension;

/**
 * A window that places itself on the screens: position applies its saved bounds, kept inside the
 * screens, and runs again when the screens change (see GraphicsUtils.checkScreenModifications).
 */
public interface ScreenPositionable {

    void position();

    boolean isScaled();

    /**
     * The size used when no bounds are saved or the saved ones do not fit.
     */
    Dimension getInitDimension();
}
