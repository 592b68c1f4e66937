package com.selnolin.gui;

import com.selnolin.gui.component.common.JHandButton;
import com.selnolin.gui.component.common.XHelpDialog;
import com.selnolin.gui.component.common.XImageIcon;
import com.selnolin.x3.common.GlobalVariables;
import com.selnolin.x3.i18n.I18NManager;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * About screen
 */
public class AboutScreen extends XHelpDialog implements GlobalVariables {

	public static final long serialVersionUID = 664123497856L;

	public AboutScreen() {
		super(SelnolinWindow.getWindow(), I18NManager.getMessage("window.menu.about"), true);

		setSize(492, 440);

		// If the icon cannot be loaded, the error is logged and setIconImage is passed null.
		Image image = null;
		try {
			image = XImageIcon.getIcon("/images/icone.png").getImage();
		} catch (Exception e) {
			SelnolinUtils.error(e.getMessage(), e);
		}
		setIconImage(image);

		// Reset so that a failed load of the about image does not reuse the icon image. This
		// failure is shown to the user in a message dialog rather than logged.
		image = null;
		try {
			image = XImageIcon.getIcon("/images/about.png").getImage();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(AboutScreen.this, "Spash error : " + e);
		}
		JLabel imageLabel = new JLabel(XImageIcon.getIcon(image));

		JPanel centerPanel = new JPanel(new BorderLayout(0, 0));
		centerPanel.setBackground(Color.BLACK);

		// The "[YEAR]" placeholder in the localized text is replaced by the current calendar year.
		// The html wrapper lets the label render markup and wrap long text.
		JLabel copyrightLabel = new JLabel(
				"<html>" + I18NManager.getMessage("about.copyright").replace("[YEAR]", "" + Calendar.getInstance().get(Calendar.YEAR)) + "</html>");
		// The wide left and right insets (50 px) narrow the text column under the image.
		copyrightLabel.setBorder(new EmptyBorder(10, 50, 30, 50));

		centerPanel.add(imageLabel, BorderLayout.CENTER);
		centerPanel.add(copyrightLabel, BorderLayout.SOUTH);

		add(centerPanel, BorderLayout.CENTER);

		JPanel globalToolbar = new JPanel(new BorderLayout(0, 0));
		globalToolbar.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		globalToolbar.setBackground(toolbarColor);

		JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		toolbar.setOpaque(false);

		JHandButton closeButton = new JHandButton(I18NManager.getMessage("general.buttons.close"));
		closeButton.setEnabled(true);
		closeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Closing only hides the dialog; nothing here disposes it.
				setVisible(false);
			}
		});
		toolbar.add(closeButton);

		globalToolbar.add(toolbar, BorderLayout.EAST);

		add(globalToolbar, BorderLayout.SOUTH);

		setModal(true);
		setResizable(false);

		doLayout();
	}

}
