/*
 * Modal dialog that asks for a pseudo and a poker room, which the caller reads through getPseudo
 * and getRoomType once it closes. Typing in the field and picking a room both run checkValues,
 * which stores the trimmed text and enables Apply only when a room is chosen and the text is not
 * blank. Apply leaves both values set, while Cancel and the window's close box clear them to null,
 * so null tells the caller nothing was chosen.
 */
package com.selnolin.gui.imports;

import com.selnolin.gui.component.common.JHandApplyButton;
import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.XDialog;
import com.selnolin.gui.component.common.XHandDropDownButton;
import com.selnolin.gui.component.common.XMenuItem;
import com.selnolin.gui.utils.GuiUtils;
import com.selnolin.x3.application.SelnolinApplication;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.room.common.Room;
import com.selnolin.x3.server.room.common.RoomVariables;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;

public class PseudoCreateDialog extends XDialog implements GlobalVariables {

    /**
     * Stays disabled until checkValues finds both a room and a non-blank pseudo.
     */
    private final JHandApplyButton applyButton = new JHandApplyButton(I18NManager.getMessage("general.buttons.apply"));
    private final JHandButton cancelButton = new JHandButton(I18NManager.getMessage("general.buttons.cancel"));
    private JTextField pseudoTextField = new JTextField();
    private XHandDropDownButton roomDropDown = SelnolinApplication.getGuiService().createHandDropDownButton();

    private RoomVariables.RoomType roomType = null;
    /**
     * Only recorded once a room has been picked, since checkValues returns before reading the
     * field while roomType is null.
     */
    private String pseudo = null;

    public PseudoCreateDialog(Window parent) {
	super(parent);
	setTitle(I18NManager.getMessage("my_profiles.dialog.create"));
	setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	setModal(true);
	// The window's close box cancels, as the Cancel button does.
	addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent e) {
		cancel();
	    }
	});

	// Construction du panel central de la fenetre
	final JPanel centerPanel = new JPanel(new GridLayout(2, 1, 0, 8));
	centerPanel.setBorder(new EmptyBorder(12, 12, 12, 12));
	add(centerPanel, BorderLayout.CENTER);

	// Panel de l edition de l alias
	JPanel line = new JPanel(new BorderLayout(8, 0));
	JLabel label = new JLabel(I18NManager.getMessage("players.columns.pseudo"));
	label.setPreferredSize(new Dimension(75, 20));
	line.add(label, BorderLayout.WEST);
	line.add(pseudoTextField, BorderLayout.CENTER);
	centerPanel.add(line);

	// Panel de l edition du site relatif a l alias
	line = new JPanel(new BorderLayout(8, 0));
	label = new JLabel(I18NManager.getMessage("imports.columns.site"));
	label.setPreferredSize(new Dimension(75, 20));
	line.add(label, BorderLayout.WEST);
	line.add(roomDropDown.getComponent(), BorderLayout.CENTER);
	centerPanel.add(line);

	// On ecoute le field du pseudo
	pseudoTextField.addKeyListener(new KeyListener() {

	    // Checking on all three key events ensures the field is read again after the keystroke has
	    // changed its text.
	    public void keyTyped(KeyEvent arg0) {
		checkValues();
	    }

	    public void keyReleased(KeyEvent arg0) {
		checkValues();
	    }

	    public void keyPressed(KeyEvent arg0) {
		checkValues();
	    }
	});

	// On configure le bouton de choix de la room
	roomDropDown.setHorizontalTextPosition(SwingConstants.RIGHT);
	roomDropDown.setHorizontalAlignment(SwingConstants.LEFT);
	roomDropDown.setIconTextGap(2);
	roomDropDown.setContentAreaFilled(false);
	roomDropDown.setPreferredSize(new Dimension(100, 70));
	roomDropDown.setForeground(Color.WHITE);
	roomDropDown.setBorder(new LineBorder(greyColor));
	roomDropDown.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent arg0) {
		// The menu is emptied and rebuilt on every click, so it follows the room service's current
		// sites and their order.
		roomDropDown.getPopupMenu().removeAll();
		for (final Room room : SelnolinApplication.getRoomService().getSitesInOrder()) {
		    JMenuItem item = new XMenuItem(I18NManager.getMessage("sites." + room.getId() + ".name"), GuiUtils.getIcon(room));
		    item.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
			    // Records the room's type, shows its name and icon on the button and checks again,
			    // since the room may have been the last missing value.
			    setRoomType(room.getRoomType());
			    roomDropDown.setText(I18NManager.getMessage("sites." + room.getId() + ".name"));
			    roomDropDown.setIcon(GuiUtils.getIcon(room));

			    checkValues();
			}
		    });

		    roomDropDown.getPopupMenu().add(item);
		}
	    }
	});

	// Panel de la toolbar globale
	JPanel globalToolbar = new JPanel(new BorderLayout(0, 0));
	globalToolbar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
	globalToolbar.setBackground(toolbarColor);

	// Panel de la toolbar
	JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
	toolbar.setOpaque(false);

	// Apply button
	applyButton.setEnabled(false);
	applyButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent evt) {
		apply();
	    }
	});
	toolbar.add(applyButton);

	// Cancel button
	cancelButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent evt) {
		cancel();
		close();
	    }
	});
	toolbar.add(cancelButton);

	globalToolbar.add(toolbar, BorderLayout.EAST);

	add(globalToolbar, BorderLayout.SOUTH);

	// PARAMETRE DE LA FENETRE
	setPreferredSize(new Dimension(350, 150));
	pack();
	setResizable(false);
	setLocationRelativeTo(parent);

    }

    /**
     * Example: with a room chosen, a field holding "  bob " stores "bob" and enables Apply, while
     * a field of spaces stores "" and disables it. If reading the document fails, pseudo is
     * cleared and Apply disabled.
     */
    private void checkValues() {
	try {
	    if (roomType == null) {
		applyButton.setEnabled(false);
		return;
	    }
	    setPseudo(pseudoTextField.getDocument().getText(0, pseudoTextField.getDocument().getLength()).trim());

	    if (getPseudo().length() > 0) {
		applyButton.setEnabled(true);
	    } else {
		applyButton.setEnabled(false);
	    }

	} catch (Exception e) {
	    SelnolinUtils.error(e.getMessage(), e);
	    pseudo = null;
	    applyButton.setEnabled(false);
	}
    }

    /**
     * Clearing both values is how the caller tells a cancel from an apply.
     */
    private void cancel() {
	setPseudo(null);
	setRoomType(null);
    }

    /**
     * Only closes; the values left by the last checkValues are the result, and Apply can only be
     * pressed when both are set.
     */
    private void apply() {
	close();
    }

    // //////////////////////////////////////////////////////////////
    // //////////////////// GETTER & SETTER /////////////////////////
    // //////////////////////////////////////////////////////////////

    public RoomVariables.RoomType getRoomType() {
	return roomType;
    }

    public void setRoomType(RoomVariables.RoomType roomType) {
	this.roomType = roomType;
    }

    public String getPseudo() {
	return pseudo;
    }

    public void setPseudo(String pseudo) {
	this.pseudo = pseudo;
    }

}
