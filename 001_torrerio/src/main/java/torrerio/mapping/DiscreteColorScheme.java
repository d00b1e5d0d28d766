/*
 * Color scheme backed by an ordered list of colors. Buckets are spread over the list in proportion
 * to their index. The list can be built in code, edited by index, or extended from a file of "r g
 * b" lines.
 */
package torrerio.mapping;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;

import torrerio.data.Classification;

public class DiscreteColorScheme extends ColorScheme {
	private Vector _colors = new Vector();
public void add(Color color) {
	_colors.addElement(color);
}
public Color color(int n, int size) {
	if (n == Classification.NULL_BUCKET) {
		return _unknown;
	} else {
		// The index is scaled to the list length and wraps once n reaches size; with 8 colors and
		// size 16, n=5 gives 40/16 = 2. The list must not be empty.
		n = (n * _colors.size() / size) % _colors.size();
		return (Color) _colors.elementAt(n);
	}
}
public void importColors(String colorFileName) throws IOException, NumberFormatException {
	FileInputStream stream = new FileInputStream(colorFileName);
	BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
	try {
	String line = null;
	// Each line must hold three integers, and the colors are appended after any existing entries.
	while ((line = reader.readLine()) != null) {
		StringTokenizer st = new StringTokenizer(line);
		int r = Integer.parseInt(st.nextToken());
		int g = Integer.parseInt(st.nextToken());
		int b = Integer.parseInt(st.nextToken());
		this.add(new Color((float) r / 256, (float) g / 256, (float) b / 256));
	}
	} finally {
		reader.close();
	}
}
public void remove(int n) {
	_colors.removeElementAt(n);
}
public void setColor(int n, Color c) {
	_colors.setElementAt(c, n);
}
}
