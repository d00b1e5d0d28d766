package com.ibm.leakbot.io;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * An icon that shows up as a horizontal bar.  Height, width, and amount are configurable.
 */
public class BarIcon implements Icon {
	
	String _text = null;
	
	protected Color _color;  //Color of the fill area of the bar.
	protected int _height = 8,
		_width = 32;
	protected Color _border = null;  //The border of the bar.  Null when no border is drawn; createBarIcon sets it only if the fill color equals the component's background.

	protected double _value = 0.0,  //The current value, relative to _minimum and _maximum.
		_minimum = 0.0,
		_maximum = 0.0;
	
	public BarIcon(
	Color background_color, 
	Color border_color
	) {
		_color = background_color;
		_border = border_color;
	}
	
	public Color color() { return _color; }
	
	public static BarIcon createBarIcon(Color background_color, Component forComponent) {
		// Uses a black border only when the fill would be invisible against the component's
		// background; otherwise no border is drawn.
		return new BarIcon(background_color, (background_color.equals(forComponent.getBackground())) ? Color.black : null);
	}

	/* (non-Javadoc)
	 * @see javax.swing.Icon#getIconHeight()
	 */
	public int getIconHeight() {
		return _height;
	}

	/* (non-Javadoc)
	 * @see javax.swing.Icon#getIconWidth()
	 */
	public int getIconWidth() {
		return _width;
	}

	/* (non-Javadoc)
	 * @see javax.swing.Icon#paintIcon(java.awt.Component, java.awt.Graphics, int, int)
	 */
	public void paintIcon(Component c, Graphics g, int offset_x, int offset_y) {
		g.setColor(_color);
		
		int width;
		try {
			// Scales the value's position within [min, max] to the icon width. For example, value
			// 5 in [0, 10] with width 32 fills 16 pixels.
			width = (_maximum == _minimum) ? 0 : (int)((_value - _minimum) * _width / (_maximum - _minimum));
		}
		catch(ArithmeticException ae) {
			width = 0;
		}
		
		g.fillRect(offset_x, offset_y, width, _height);
		
		if (_border != null) {
			g.setColor(_border);
			g.drawRect(offset_x, offset_y, width, _height);
		}
		
		if (_text != null) {
			g.setColor(Color.darkGray);
			//Center the font along the vertical center.
			int vertical_padding = Math.max(0, (_height - g.getFontMetrics().getHeight()) / 2);
			// The text baseline is the bottom edge raised by the padding. The padding is never
			// negative, so a font taller than the bar sits on the bottom edge.
			g.drawString(_text, offset_x, offset_y + _height - vertical_padding);
		}

		
	}
	
	public void setText(String s) {
		_text = s;
	}
	
	public void setColor(Color c) {
		_color = c;
	}
	
	public void setHeight(int h) {
		_height = h;
	}
	
	public void setValues(double min, double max, double value) {
		_minimum = min;
		_maximum = max;
		_value = value;
	}
	
	/**
	 * Height and width set here also change what getIconHeight and getIconWidth report for layout.
	 */
	public void setValues(int h, int w, double min, double max, double value) {
		_height = h;
		_width = w;
		_minimum = min;
		_maximum = max;
		_value = value;
	}
	
	public void setWidth(int w) {
		_width = w;
	}

}
