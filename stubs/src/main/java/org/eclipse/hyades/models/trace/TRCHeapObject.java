// Stand-in for the TPTP class org.eclipse.hyades.models.trace.TRCHeapObject: only the members this
// project calls.
package org.eclipse.hyades.models.trace;

/**
 * An object found in a heap.
 */
public interface TRCHeapObject extends TRCObject {
}
