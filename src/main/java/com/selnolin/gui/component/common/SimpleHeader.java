/*
 * Builds a padded, opaque bar in the toolbar colour holding a transparent column with a white bold
 * title over a white description. The text column takes CENTER, leaving the other BorderLayout
 * sides free for subclasses, and setTitle and setDescription can change the text at any time.
 */
package com.selnolin.gui.component.common;

import com.selnolin.x3.common.GlobalVariables;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Dialog header with a bold title above a description, on the toolbar colour.
 */
public class SimpleHeader extends JPanel implements GlobalVariables {

    protected final JLabel titleLabel = new JLabel();
    protected final JLabel descriptionLabel = new JLabel();

    public SimpleHeader(String title, String description) {
        // The 10-pixel horizontal gap separates the text column from anything a subclass adds at
        // the sides.
        super(new BorderLayout(10, 0));
        setOpaque(true);
        setBackground(toolbarColor);
        // 8 pixels of padding above and below, 10 on the left and right.
        setBorder(new EmptyBorder(8, 10, 8, 10));
        // Bold 14 point derived from the look and feel's label font, so its family is kept.
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 14f));
        titleLabel.setForeground(Color.WHITE);
        descriptionLabel.setForeground(Color.WHITE);
        // The SwingX VerticalLayout stacks the two labels with 4 pixels between them.
        JPanel textPanel = new JPanel(new VerticalLayout(4));
        // Transparent, so the header's own background shows behind the labels.
        textPanel.setOpaque(false);
        textPanel.add(titleLabel);
        textPanel.add(descriptionLabel);
        add(textPanel, BorderLayout.CENTER);
        // Called last, once the labels are in place; a null leaves the label empty.
        setTitle(title);
        setDescription(description);
    }

    public void setTitle(String title) {
        titleLabel.setText(title);
    }

    public void setDescription(String description) {
        descriptionLabel.setText(description);
    }
}
