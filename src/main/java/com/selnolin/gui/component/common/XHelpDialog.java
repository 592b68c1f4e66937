/*
 * Only adds constructors to XDialog: each delegates to the three-argument one, which builds the
 * dialog through XDialog and then sets its modality.
 */
package com.selnolin.gui.component.common;

import java.awt.Window;

/**
 * XDialog that can be modal, the base of the dialogs opened from the menus and tool bars. The
 * title defaults to empty and the dialog to modeless.
 */
public class XHelpDialog extends XDialog {

    public XHelpDialog(Window parent) {
        this(parent, "", false);
    }

    public XHelpDialog(Window parent, String title) {
        this(parent, title, false);
    }

    public XHelpDialog(Window parent, boolean modal) {
        this(parent, "", modal);
    }

    public XHelpDialog(Window parent, String title, boolean modal) {
        super(parent, title);
        // Set before the dialog is first shown; on a visible dialog a change of modality may take
        // effect only after it is hidden and shown again.
        setModal(modal);
    }
}
