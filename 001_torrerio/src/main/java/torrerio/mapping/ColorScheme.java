/*
 * Base class for schemes that map a bucket index n, out of size buckets, to a color, and that keep
 * a separate color for unknown values. Subclasses supply color and importColors. The class also
 * holds a stock scheme, built when the class loads, and static helpers that mix colors and fade
 * them.
 */
package torrerio.mapping;

import java.awt.Color;
import java.io.IOException;
import java.io.Serializable;

/**
 * COLOR SCHEME
 * ------------
 *
 * Inherits from: Object
 *
 *
 */

public abstract class ColorScheme implements Serializable {
	protected String _description;
	protected Color _unknown = Color.black;

	public static ColorScheme brightColorScheme;
/**
 * By default add only prints a message to stderr; DiscreteColorScheme overrides it to store the
 * color.
 */
public void add(Color color) {
	System.err.println("Function not available for this type of color scheme");
}
protected static Color blend(Color c1, Color c2) {
	// Each channel is averaged with integer division, so red values of 255 and 0 give 127.
	int r = (c1.getRed() + c2.getRed()) / 2;
	int g = (c1.getGreen() + c2.getGreen()) / 2;
	int b = (c1.getBlue() + c2.getBlue()) / 2;
	return new Color(r, g, b);
}
public abstract Color color(int n, int size);
public String description() {
	return _description;
}
public abstract void importColors(String colorFileName) throws IOException, NumberFormatException;
public static void initStockColorSchemes() {
	// Builds the stock scheme of eight colors, with light gray for unknown; the static initializer
	// calls this when the class loads.
	brightColorScheme = new DiscreteColorScheme();
	brightColorScheme.add(Color.green);
	brightColorScheme.add(Color.blue);
	brightColorScheme.add(Color.red);
	brightColorScheme.add(Color.magenta);
	brightColorScheme.add(Color.orange);
	brightColorScheme.add(Color.cyan);
	brightColorScheme.add(Color.yellow.darker());
	brightColorScheme.add(Color.pink);
	brightColorScheme.setUnknown(Color.lightGray);
}
public void setDescription(String text) {
	_description = text;
}
public void setUnknown(Color color) {
	_unknown = color;
}
public Color unknown() {
	return _unknown;
}
public static Color visibleColor(Color color, float visibility) {
	// Fades toward white: saturation is scaled by the visibility and brightness is pulled toward
	// 1. For example, a visibility of 0.5 turns a brightness of 0.4 into 1 - 0.6 * 0.5 = 0.7.
	if (visibility == 1.0f) {
		return color;
	} else if (visibility == 0.0f) {
		return Color.white;
	} else {
		float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
		return Color.getHSBColor(hsb[0], hsb[1] * visibility, 1.0f - (1.0f - hsb[2]) * visibility);
	}
}

static { initStockColorSchemes(); }
}
