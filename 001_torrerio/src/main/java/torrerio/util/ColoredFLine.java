/*
 * A double-precision line segment that also carries a color; the no-argument constructor leaves
 * _color null.
 */
package torrerio.util;

import java.awt.Color;

public class ColoredFLine extends FLine {

public Color _color;

public ColoredFLine() {
    super();
}

public ColoredFLine(double x0, double y0, double x1, double y1, Color c) {
    super(x0, y0, x1, y1);
    _color = c;
}

}
