/*
 * Maps a bucket index to a color by interpolating hue, saturation and brightness in straight-line
 * pieces, each along its own list of control points. Points are added in code or read from a file,
 * and both ways append to the lists already held. Each list needs at least one point, in ascending
 * x, before color is called.
 */
package torrerio.mapping;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import torrerio.data.Classification;

public class ContinuousColorScheme extends ColorScheme {
	protected Vector _h = new Vector();
	protected Vector _s = new Vector();
	protected Vector _v = new Vector();
public void addHControlPoint(float x, float y) {
	_h.addElement(new ControlPoint(x, y));
}
public void addSControlPoint(float x, float y) {
	_s.addElement(new ControlPoint(x, y));
}
public void addVControlPoint(float x, float y) {
	_v.addElement(new ControlPoint(x, y));
}
public Color color(int n, int size) {
	if (n == Classification.NULL_BUCKET) return _unknown;
	// t runs from 0 for the first bucket to 1 for the last; for example, n=2 with size=5 gives
	// 0.5.
	float t = (float) n / (size - 1); 
	int rgb = Color.HSBtoRGB(getColorComponent(_h, t), getColorComponent(_s, t), getColorComponent(_v, t));
	return new Color(rgb);
}
private float getColorComponent(Vector v, float t) {
	// Below the first point the result is clamped to that point's y, past the last point it is
	// clamped to the last y, and in between it is interpolated in a straight line. With points
	// (0,0) and (1,1), t=0.25 gives 0.25.
	int size = v.size();
	for (int i = 0; i < size; i++) {
		ControlPoint cp = (ControlPoint) v.elementAt(i);
		if (t <= cp.x) {
			if (i == 0) {
				return cp.y;
			} else {
				ControlPoint prevCp = (ControlPoint) v.elementAt(i - 1);
				return prevCp.y + (t - prevCp.x) * (cp.y - prevCp.y) / (cp.x - prevCp.x);
			}	
		}
	}
	return ((ControlPoint) v.elementAt(size - 1)).y;
}
public void importColors(String colorFileName) throws IOException, NumberFormatException {
	// Expected file: a line with min, a line with max, then for H, S and V in turn a count line
	// followed by that many "x y" lines, each scaled by min and max.
	FileInputStream stream = new FileInputStream(colorFileName);
	BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
	try {
		float min = Float.valueOf(reader.readLine()).floatValue();
		float max = Float.valueOf(reader.readLine()).floatValue();
		readControlPoints(reader, _h, min, max);
		readControlPoints(reader, _s, min, max);
		readControlPoints(reader, _v, min, max);
	} finally {
		reader.close();
	}
}
private void readControlPoints(BufferedReader reader, Vector v, float min, float max) throws IOException {
	int n = Integer.parseInt(reader.readLine());
	for (int i = 0; i < n; i++) {
		String line = reader.readLine();
		ControlPoint cp = new ControlPoint(line, min, max);
		v.addElement(cp);
	}
}
}
