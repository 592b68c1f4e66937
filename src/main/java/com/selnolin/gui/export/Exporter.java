/*
 * Renders a component into an off-screen RGB image by calling its paint method, then either writes
 * that image as JPEG or wraps a scaled copy in a centred label. setComp must be called before
 * either export, and each export paints the component again, so the picture shows its current
 * state.
 */
package com.selnolin.gui.export;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Takes a picture of a component, as it is painted on screen, and writes it to a JPEG file or
 * shows it reduced as a preview.
 */
public class Exporter {

	/**
	 * Must be set through setComp before createFile or getPreviewLabel is called.
	 */
	private JComponent comp;

	public void setComp(JComponent comp) {
		this.comp = comp;
	}

	private BufferedImage createImage() {
		// Each side is at least 1, because BufferedImage rejects a zero width or height, for
		// example for a component that was never laid out.
		BufferedImage image = new BufferedImage(Math.max(1, comp.getWidth()), Math.max(1, comp.getHeight()), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		comp.paint(g);
		g.dispose();
		return image;
	}

	public void createFile(File file) throws IOException {
		ImageIO.write(createImage(), "jpg", file);
	}

	/**
	 * The picture scaled to fit in maxWidth by maxHeight, keeping its proportions; a smaller
	 * picture keeps its size.
	 */
	public Component getPreviewLabel(int maxWidth, int maxHeight) {
		BufferedImage image = createImage();
		// The factor is the tighter of the two ratios, capped at 1 so the picture is never
		// enlarged; an 800 by 600 picture with limits 400 by 400 gets min(0.5, 0.667) = 0.5,
		// giving 400 by 300.
		double scale = Math.min(1d, Math.min((double) maxWidth / image.getWidth(), (double) maxHeight / image.getHeight()));
		Image preview = image.getScaledInstance(Math.max(1, (int) (image.getWidth() * scale)), Math.max(1, (int) (image.getHeight() * scale)), Image.SCALE_SMOOTH);
		return new JLabel(new ImageIcon(preview), SwingConstants.CENTER);
	}
}
