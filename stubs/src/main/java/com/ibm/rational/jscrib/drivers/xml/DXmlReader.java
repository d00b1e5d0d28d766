// Stand-in for the class com.ibm.rational.jscrib.drivers.xml.DXmlReader of the charting library the views draw
// their pie charts with, which no registry serves: only the members this project calls.
package com.ibm.rational.jscrib.drivers.xml;

import com.ibm.rational.jscrib.core.DColor;
import com.ibm.rational.jscrib.core.DFont;
import com.ibm.rational.jscrib.core.DStyle;
import com.ibm.rational.jscrib.core.DStyleRegistry;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the styles DXmlWriter writes.
 */
public class DXmlReader {
	private DStyleRegistry registry;

	/**
	 * @throws Exception if the input is not such XML
	 */
	public void read(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setExpandEntityReferences(false);
		Document document = factory.newDocumentBuilder().parse(in);
		DStyleRegistry read = new DStyleRegistry();
		NodeList styles = document.getDocumentElement().getElementsByTagName("style"); //$NON-NLS-1$
		for (int i = 0; i < styles.getLength(); i++) {
			Element element = (Element) styles.item(i);
			DFont font = null;
			Element fontElement = child(element, "font"); //$NON-NLS-1$
			if (fontElement != null) {
				font = new DFont(fontElement.getAttribute("family"), null, //$NON-NLS-1$
						Integer.parseInt(fontElement.getAttribute("size")), //$NON-NLS-1$
						Integer.parseInt(fontElement.getAttribute("style"))); //$NON-NLS-1$
			}
			DStyle style = new DStyle(attribute(element, "name"), font, color(child(element, "fore")), //$NON-NLS-1$ //$NON-NLS-2$
					color(child(element, "back"))); //$NON-NLS-1$
			style.setNumberingFormat(attribute(element, "numbering")); //$NON-NLS-1$
			style.setWallpaper(attribute(element, "wallpaper")); //$NON-NLS-1$
			read.putStyle(style);
		}
		registry = read;
	}

	/**
	 * @return the styles last read, null before a read
	 */
	public DStyleRegistry getStyleRegistry() {
		return registry;
	}

	private static Element child(Element parent, String name) {
		NodeList list = parent.getElementsByTagName(name);
		return list.getLength() == 0 ? null : (Element) list.item(0);
	}

	private static String attribute(Element element, String name) {
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	private static DColor color(Element element) {
		if (element == null)
			return null;
		String[] rgb = element.getAttribute("rgb").split(","); //$NON-NLS-1$ //$NON-NLS-2$
		return new DColor(Integer.parseInt(rgb[0].trim()), Integer.parseInt(rgb[1].trim()),
				Integer.parseInt(rgb[2].trim()));
	}
}
