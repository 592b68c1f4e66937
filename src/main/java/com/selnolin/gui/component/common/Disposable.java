/*
 * Contract pairing a dispose() call with access to the backing Component.
 */
package com.selnolin.gui.component.common;

import java.awt.Component;

public interface Disposable {

    void dispose();
    
    Component getComponent();

}
