/*
 * Holds one (x, y) point of a color curve. The constructor that takes a line parses two numbers
 * separated by whitespace and rescales both with the same min and max.
 */
package torrerio.mapping;

import java.util.StringTokenizer;

class ControlPoint {
	public float x, y;
public ControlPoint(float x, float y) {
	this.x = x;
	this.y = y;
}
public ControlPoint(String line, float min, float max) throws NumberFormatException {
	StringTokenizer st =  new StringTokenizer(line);
	x = Float.valueOf(st.nextToken()).floatValue();
	x = this.scale(x, min, max);
	y = Float.valueOf(st.nextToken()).floatValue();
	y = this.scale(y, min, max);
}
private float scale(float z, float min, float max) {
	// The range 0..1 is used as it is; otherwise the value is mapped linearly, so min 0 and max
	// 255 turn 51 into 0.2.
	if (min == 0.0 && max == 1.0) {
		return z;
	} else {
		return (z - min) / (max - min);
	}
}
}
