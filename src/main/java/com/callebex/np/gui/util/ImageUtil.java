package com.callebex.np.gui.util;

import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.log4j.Category;

/** Images and icons read from the classpath, relative to a class (or absolute with a leading '/'). */
public class ImageUtil {
	static Category logger = Category.getInstance(ImageUtil.class);

	/** The image, or null when the resource is missing or unreadable. */
	public static Image getImage(Class<?> c, String path) {
		URL url = c.getResource(path);
		if (url == null) {
			logger.error("image not found: " + path);
			return null;
		}
		try {
			return ImageIO.read(url);
		} catch (Exception e) {
			logger.error("image not readable: " + path, e);
			return null;
		}
	}

	public static Icon getIcon(Class<?> c, String path) {
		Image image = getImage(c, path);
		if (image == null)
			return null;
		return new ImageIcon(image);
	}

	/** A paint that tiles the image from the origin. */
	public static Paint createTexturePaint(Image image) {
		BufferedImage bi;
		if (image instanceof BufferedImage) {
			bi = (BufferedImage) image;
		} else {
			ImageIcon icon = new ImageIcon(image);
			bi = new BufferedImage(Math.max(1, icon.getIconWidth()), Math.max(1, icon.getIconHeight()),
					BufferedImage.TYPE_INT_ARGB);
			bi.getGraphics().drawImage(image, 0, 0, null);
		}
		return new TexturePaint(bi, new Rectangle(0, 0, bi.getWidth(), bi.getHeight()));
	}
}
