/*
 * A line segment from (_x0, _y0) to (_x1, _y1) with public double coordinates; the no-argument
 * constructor leaves all four at 0.
 */
package torrerio.util;

public class FLine {

public double _x0;
public double _y0;
public double _x1;
public double _y1;

public FLine() {
    super();
}

public FLine(double x0, double y0, double x1, double y1) {
    _x0 = x0;
    _y0 = y0;
    _x1 = x1;
    _y1 = y1;
}

}
