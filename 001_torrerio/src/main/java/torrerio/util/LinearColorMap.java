package torrerio.util;

import java.awt.Color;

/**
	Encapsulates a map from floats in the range 0.0 through 1.0
	to a color on a linear color spectrum.  A value of 1.0 maps to
	a deep red; a value of 0.0 (or less) maps to black. <p>
	
	Some colors are more perceptibly of higher intensity than others.
	As such, maximum value is perceived as red, against black background.
*/
public class LinearColorMap {

	private static Color[] spectrum = new Color[64];
	
	public static Color color( float low0to1 ) {
		if (low0to1 <= 0.0f) {
			return Color.black;
		}
		else {
			if (low0to1 > 0.99f)	// avoid some gotchas
				low0to1 = 0.99f;	// resulting from a value of 1.0
			// The value is capped at 0.99, so index runs from 0 to 62 (0.99 * 63 = 62.37) and slot
			// 63 stays unused. Colours are built lazily and cached per slot.
			int index = (int)(low0to1 * (spectrum.length - 1));
			if (spectrum[index] == null) {
				// Hue runs from 2/3 toward 1 and brightness from 0.75 toward 1 as the value rises.
				float hue0to1 = (2.0f / 3.0f ) + (low0to1 / 3.0f);
				float value = 0.75f + (low0to1 / 4.0f);
				Color c = new Color(Color.HSBtoRGB( hue0to1, 1.0f, value));
				spectrum[index] = c;
				return c;
			}
			else
				return spectrum[index];
		}
	}

}
