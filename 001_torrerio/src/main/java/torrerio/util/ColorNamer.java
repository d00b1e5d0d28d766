package torrerio.util;

import java.awt.Color;

/**
 * Gives a color the name of the java.awt.Color constant it equals, or else its RGB components.
 */
public final class ColorNamer {
	static final Color[] colors = {
		Color.black, Color.blue, Color.cyan, Color.darkGray, Color.gray, Color.green,
		Color.lightGray, Color.magenta, Color.orange, Color.pink, Color.red, Color.white,
		Color.yellow
	};
	static final String[] names = {
		"black", "blue", "cyan", "darkGray", "gray", "green",
		"lightGray", "magenta", "orange", "pink", "red", "white",
		"yellow"
	};

	/**
	 * Alpha is ignored, so new Color(255, 0, 0) gives "red" and new Color(1, 2, 3) gives
	 * "rgb(1,2,3)".
	 */
	public static String name(Color c) {
		int rgb = c.getRGB() & 0xffffff;
		for (int i = 0; i < colors.length; i++) {
			if ((colors[i].getRGB() & 0xffffff) == rgb)
				return names[i];
		}
		return "rgb(" + c.getRed() + "," + c.getGreen() + "," + c.getBlue() + ")";
	}
}
