package torrerio.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

// --* ColorIcon ---------------------------------------
public class ColorIcon implements Icon {

  // -- Instance variables

  // - fill color (immutable)

  protected Color    _color;
  // - width of this icon (immutable)

  protected int      _width = 32;
  // - height of this icon (immutable)

  protected int      _height = 8;
  // - border for this icon (immutable);

  // use null if no border, color if you want one
  protected Color    _border = null;

  // -- Construction

  // ---( ColorIcon | method )-----------------------------------------
  public ColorIcon(Color fill, Color outline) {
    _color = fill;
    _border = outline;
  }

  // -- Access

  // ---( ColorIcon | method )-----------------------------------------
  public Color color() {
    return _color;
  }

  // -- Accessing

  // ---( ColorIcon | static method )-----------------------------------------
  public static ColorIcon createColorIcon(Color fill,
                      Component component) {

      // Black outline only when the fill equals the component's background; otherwise the icon has
      // no outline.
      return new ColorIcon(fill,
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

  // ---( ColorIcon | method )-----------------------------------------
  public void paintIcon(Component component,
                Graphics g,
                int x,
                int y) {
    g.setColor(_color);
    // Fills the whole icon; there is no value scaling here.
    g.fillRect(x,y,_width, _height);
    if (_border != null) {
      g.setColor(_border);
      // drawRect spans width+1 by height+1 pixels, one pixel beyond the reported icon size.
      g.drawRect(x,y,_width, _height);
    }
  }

}
