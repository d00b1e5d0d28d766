/*
 * Mutable point with double coordinates; the constructors, setLocation and translate all write
 * through setX and setY, and toPoint converts to an AWT Point.
 */
package torrerio.views;

import java.awt.Point;

public class DoublePoint {

  public DoublePoint() {
    this(0D, 0D);
  }

  public DoublePoint (double x, double y) {
    setLocation(x, y);
  }

  public DoublePoint(DoublePoint DoublePoint) {
    this(DoublePoint.getX(), DoublePoint.getY());
  }

  public double getX() {
    return _x;
  }

  public double getY() {
    return _y;
  }

  public void setLocation(double x, double y) {
    setX(x);
    setY(y);
  }

  public void setX(double x) {
    _x = x;
  }

  public void setY(double y) {
    _y = y;
  }

  public Point toPoint() {
    // The int casts truncate toward zero, so (2.7, -1.5) becomes (2, -1).
    return new Point((int)getX(), (int)getY());
  }

  public void translate(double dx, double dy){
    setX(getX() + dx);
    setY(getY() + dy);
  }

  private double _x;
  private double _y;
}
