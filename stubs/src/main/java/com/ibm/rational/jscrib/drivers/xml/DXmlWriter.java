// Stand-in for the class com.ibm.rational.jscrib.drivers.xml.DXmlWriter of the charting library the views draw
// their pie charts with, which no registry serves: only the members this project calls.
package com.ibm.rational.jscrib.drivers.xml;

import com.ibm.rational.jscrib.core.DColor;
import com.ibm.rational.jscrib.core.DFont;
import com.ibm.rational.jscrib.core.DStyleRegistry;
import com.ibm.rational.jscrib.core.IDStyle;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;

/**
 * Writes the styles of a registry as XML, which DXmlReader reads back:
 * <pre>
 * &lt;styles&gt;
 *   &lt;style name="Default" numbering="..." wallpaper="..."&gt;
 *     &lt;font family="Monospace" size="10" style="0"/&gt;
 *     &lt;fore rgb="0,0,0"/&gt; &lt;back rgb="255,255,255"/&gt;
 *   &lt;/style&gt;
 * &lt;/styles&gt;
 * </pre>
 * Parts of a style that are null are left out.
 */
public class DXmlWriter {
	public void write(OutputStream out, DStyleRegistry registry) throws IOException {
		Writer writer = new OutputStreamWriter(out, "UTF-8"); //$NON-NLS-1$
		writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<styles>\n"); //$NON-NLS-1$
		for (Iterator i = registry.iterator(); i.hasNext();) {
			IDStyle style = (IDStyle) i.next();
			writer.write("  <style"); //$NON-NLS-1$
			attribute(writer, "name", style.getName()); //$NON-NLS-1$
			attribute(writer, "numbering", style.getNumberingFormat()); //$NON-NLS-1$
			attribute(writer, "wallpaper", style.getWallpaper()); //$NON-NLS-1$
			writer.write(">\n"); //$NON-NLS-1$
			DFont font = style.getFont();
			if (font != null) {
				writer.write("    <font"); //$NON-NLS-1$
				attribute(writer, "family", font.getFamily()); //$NON-NLS-1$
				attribute(writer, "size", Integer.toString(font.getSize())); //$NON-NLS-1$
				attribute(writer, "style", Integer.toString(font.getStyle())); //$NON-NLS-1$
				writer.write("/>\n"); //$NON-NLS-1$
			}
			color(writer, "fore", style.getForeColor()); //$NON-NLS-1$
			color(writer, "back", style.getBackColor()); //$NON-NLS-1$
			writer.write("  </style>\n"); //$NON-NLS-1$
		}
		writer.write("</styles>\n"); //$NON-NLS-1$
		writer.flush();
	}

	private static void color(Writer writer, String element, DColor color) throws IOException {
		if (color == null)
			return;
		writer.write("    <" + element); //$NON-NLS-1$
		attribute(writer, "rgb", color.getRed() + "," + color.getGreen() + "," + color.getBlue()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		writer.write("/>\n"); //$NON-NLS-1$
	}

	private static void attribute(Writer writer, String name, String value) throws IOException {
		if (value == null)
			return;
		writer.write(' ' + name + "=\""); //$NON-NLS-1$
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '<': writer.write("&lt;"); break; //$NON-NLS-1$
			case '>': writer.write("&gt;"); break; //$NON-NLS-1$
			case '&': writer.write("&amp;"); break; //$NON-NLS-1$
			case '"': writer.write("&quot;"); break; //$NON-NLS-1$
			default: writer.write(c);
			}
		}
		writer.write('"');
	}
}
