/*
 * Maps any int or string to one of 512 cached colors, built on first use.
 */
package torrerio.util;

import java.awt.Color;

public class SpectrumColorMap {
	static final Color[] spectrum = new Color[512];

	public static Color color(int i) {
    i = Math.abs(i) % spectrum.length;
    if(spectrum[i] == null) {
			// The index's three 3-bit fields set red, green and blue in steps of 32: 73 gives 32,
			// 32, 32.
			int r = (i % 8) * 32;
			int g = ((i / 8) % 8) * 32;
			int b = ((i / 64) % 8) * 32;
			Color c = new Color(r, g, b);
			spectrum[i] = c;
    	return c;
    }
    return spectrum[i];
  }

	public static Color color(String s) {
    if(s == null)
      return color(0);
    return color(s.hashCode());
  }
}
