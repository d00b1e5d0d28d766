// Stand-in for the TPTP class org.eclipse.hyades.loaders.util.LookupServiceExtensions: only the
// members this project calls.
package org.eclipse.hyades.loaders.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.hyades.models.trace.TRCHeapDump;

/**
 * Model objects registered for a loading context, so that a loader taking data for that context
 * fills them instead of making new ones. The stand-in looks up heap dumps by id.
 */
public class LookupServiceExtensions {
	private static final LookupServiceExtensions instance = new LookupServiceExtensions();

	/** HierarchyContext -> List of objects, each once, in the order registered */
	private final Map registered = new WeakHashMap();

	public static LookupServiceExtensions getInstance() {
		return instance;
	}

	/**
	 * Registers an object for the context; registering it again changes nothing.
	 */
	public synchronized void register(HierarchyContext context, Object object) {
		if (context == null || object == null) {
			return;
		}
		List objects = (List) registered.get(context);
		if (objects == null) {
			objects = new ArrayList();
			registered.put(context, objects);
		}
		if (!objects.contains(object)) {
			objects.add(object);
		}
	}

	/**
	 * @return the heap dump of that id registered last for the context, null if none
	 */
	public synchronized TRCHeapDump locateHeapDump(HierarchyContext context, int id) {
		List objects = (List) registered.get(context);
		TRCHeapDump found = null;
		if (objects != null) {
			for (Iterator it = objects.iterator(); it.hasNext();) {
				Object object = it.next();
				if (object instanceof TRCHeapDump && ((TRCHeapDump) object).getId() == id) {
					found = (TRCHeapDump) object;
				}
			}
		}
		return found;
	}
}
