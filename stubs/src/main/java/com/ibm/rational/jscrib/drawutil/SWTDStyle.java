// Stand-in for the class com.ibm.rational.jscrib.drawutil.SWTDStyle of the charting library the views draw
// their pie charts with, which no registry serves: only the members this project calls.
package com.ibm.rational.jscrib.drawutil;

import com.ibm.rational.jscrib.core.DColor;
import com.ibm.rational.jscrib.core.DFont;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * The SWT resources of document styles, made once per display and disposed with it.
 */
public class SWTDStyle {
	private static final Map resources = new HashMap();

	/**
	 * @return the system font of the display, its height times scale
	 */
	public static Font getDefaultFont(Display display, float scale) {
		Font system = display.getSystemFont();
		if (scale == 1.0f)
			return system;
		FontData data = system.getFontData()[0];
		return getFont(display, data.getName(), Math.max(1, Math.round(data.getHeight() * scale)), data.getStyle());
	}

	/**
	 * @return the font of the document font, null for null
	 */
	public static Font getFont(Display display, DFont font) {
		if (font == null)
			return null;
		return getFont(display, font.getFamily(), font.getSize(), font.getStyle());
	}

	private static Font getFont(Display display, String family, int size, int style) {
		String key = "font:" + family + ':' + size + ':' + style; //$NON-NLS-1$
		Map map = resourcesOf(display);
		Font font = (Font) map.get(key);
		if (font == null) {
			font = new Font(display, family == null ? display.getSystemFont().getFontData()[0].getName() : family,
					Math.max(1, size), style);
			map.put(key, font);
		}
		return font;
	}

	/**
	 * @return the colour of the document colour; for null, the display's black
	 */
	public static SWTDColor getColor(Display display, DColor color) {
		if (color == null)
			return new SWTDColor(display.getSystemColor(org.eclipse.swt.SWT.COLOR_BLACK));
		String key = "color:" + color.getRed() + ':' + color.getGreen() + ':' + color.getBlue(); //$NON-NLS-1$
		Map map = resourcesOf(display);
		SWTDColor swtColor = (SWTDColor) map.get(key);
		if (swtColor == null) {
			swtColor = new SWTDColor(new Color(display, color.getRed(), color.getGreen(), color.getBlue()));
			map.put(key, swtColor);
		}
		return swtColor;
	}

	private static Map resourcesOf(final Display display) {
		synchronized (resources) {
			Map map = (Map) resources.get(display);
			if (map == null) {
				final Map created = new HashMap();
				map = created;
				resources.put(display, map);
				display.disposeExec(new Runnable() {
					public void run() {
						synchronized (resources) {
							resources.remove(display);
						}
						for (Iterator i = created.values().iterator(); i.hasNext();) {
							Object resource = i.next();
							if (resource instanceof Font)
								((Font) resource).dispose();
							else if (resource instanceof SWTDColor)
								((SWTDColor) resource).getColor().dispose();
						}
					}
				});
			}
			return map;
		}
	}
}
