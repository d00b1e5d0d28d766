// Stand-in for the TPTP class org.eclipse.hyades.loaders.util.XMLLoader: only the members this
// project calls.
package org.eclipse.hyades.loaders.util;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.hyades.models.hierarchy.TRCAgent;

/**
 * Takes trace-XML event lines for an agent. The stand-in builds no model: it keeps each event
 * line, in order, for getEvents.
 */
public class XMLLoader {
	private final TRCAgent agent;

	private final HierarchyContext context = new HierarchyContext();

	private final List events = new ArrayList();

	public XMLLoader(TRCAgent agent) {
		this.agent = agent;
	}

	public HierarchyContext getContext() {
		return context;
	}

	/**
	 * Loads one event: the first length bytes of buffer, read as UTF-8.
	 *
	 * @throws InvalidXMLException if the trimmed text does not start with '&lt;' and end with '&gt;'
	 */
	public void loadEvent(byte[] buffer, int length) throws InvalidXMLException {
		String event = new String(buffer, 0, Math.min(length, buffer.length), StandardCharsets.UTF_8).trim();
		if (!event.startsWith("<") || !event.endsWith(">")) {
			throw new InvalidXMLException(event);
		}
		events.add(event);
	}

	/**
	 * @return the event lines loaded so far, as Strings
	 */
	public List getEvents() {
		return events;
	}
}
