package torrerio.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

// --* BarIcon ---------------------------------------
public class BarIcon 
  implements Icon {

  // -- Instance variables

                                       // - fill color (mutable)
  protected Color    _color;
                                       // - height of this icon (mutable)
  protected int      _height = 8;
                                       // - width of this icon (mutable)
  protected int      _width = 32;
                                       // - border for this icon (immutable);
                                       //   use null if no border, 
                                       //   color if you want one
  protected Color    _border = null;

                                       // - current value (mutable)
  protected double   _value = 0;
                                       // - low bound for normalizing _value (mutable)
  protected double   _minimum = 0;
                                       // - high bound for normalizing _value (mutable)
  protected double   _maximum = 0;


  // -- Construction

  // ---( BarIcon | method )-----------------------------------------
  public BarIcon(Color fill, Color outline) {
    _color = fill;
    _border = outline;
  }

  // -- Access

  // ---( BarIcon | method )-----------------------------------------
  public Color color() {
    return _color;
  }

  // -- Accessing

  // ---( BarIcon | static method )-----------------------------------------
  public static BarIcon createBarIcon(Color fill, 
                      Component component) {

    // Black outline only when the fill matches the component background, so the bar stays visible;
    // otherwise no outline.
    return new BarIcon(fill, 
                       fill.equals(component.getBackground()) ? 
                       Color.black : null);
  }

  // ---( Icon | method )-----------------------------------------
  public int getIconHeight() {
    return _height;
  }

  // ---( Icon | method )-----------------------------------------
  public int getIconWidth() {
    return _width;
  }

  // -- Icon

  // ---( BarIcon | method )-----------------------------------------
  public void paintIcon(Component component, 
                        Graphics g, 
                        int x, 
                        int y) {
    g.setColor(_color);
    int scaledvalue = 0;

    try {
      // Maps _value linearly onto 0.._width: minimum 0, maximum 10, value 5, width 32 gives 16
      // pixels. Values above the range give a bar wider than the icon; below it, none.
      if (_maximum != _minimum) {
        scaledvalue = (int)((_value-_minimum)*_width/(_maximum-_minimum));
      }
    } catch (ArithmeticException e) {
      // ignore;
    }
    // Only the scaled length is filled; the rest of the icon area is left untouched.
    g.fillRect(x, y, scaledvalue, _height);
    if(_border != null) {
      g.setColor(_border);
      // drawRect covers one pixel more than fillRect in each direction, so the outline ends just
      // past the fill.
      g.drawRect(x, y, scaledvalue, _height);
    }
  }

  // -- Setting

  // ---( BarIcon | method )-----------------------------------------
  public void setColor(Color color) {
    _color = color;
  }

  // ---( BarIcon | method )-----------------------------------------
  public void setHeight(int height) {
    _height = height;
  }

  // ---( BarIcon | method )-----------------------------------------
  public void setValues(double minimum, double maximum, double value) {
    // Keeps the current size; only the range and value change.
    _minimum = minimum;
    _maximum = maximum;
    _value = value;
  }

  // ---( BarIcon | method )-----------------------------------------
  public void setValues(int height, 
            int width, 
            double minimum, 
            double maximum, 
            double value) {
    _height = height;
    _width = width;
    _minimum = minimum;
    _maximum = maximum;
    _value = value;
  }

  // ---( BarIcon | method )-----------------------------------------
  public void setWidth(int width) {
    _width = width;
  }

}
