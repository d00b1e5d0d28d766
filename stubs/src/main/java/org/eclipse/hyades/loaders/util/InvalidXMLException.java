// Stand-in for the TPTP class org.eclipse.hyades.loaders.util.InvalidXMLException: only the
// members this project calls.
package org.eclipse.hyades.loaders.util;

import java.io.IOException;

/**
 * Thrown by XMLLoader.loadEvent for a line that is not an XML element. It is an IOException, as
 * LeakRegionXmlLoaderInvoker lets it through consumeLine.
 */
public class InvalidXMLException extends IOException {
	public InvalidXMLException(String message) {
		super(message);
	}
}
