/*
 * Extends the type-based change proxy with a neighbourhood: the classes, other than the exemplar's
 * own class, that the exemplar references. The set is filled only when the exemplar is a Sun/Java
 * object or its class name contains "Entry". It grows through evolve and is printed as an HTML
 * list with application classes in red. Equality and hashing are inherited and depend on the type
 * alone, so proxies with different neighbourhoods still compare equal.
 */
package com.ibm.leakbot.entities;

import com.ibm.leakbot.io.ObjectPrinter;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 *
 * Proxy implementation for regions with "interesting" neighborhood
 * parents.
 */
public class NeighborhoodIntensionalChangeProxy extends TypeIntensionalChangeProxy {

	final Set _neighborhood;

	public NeighborhoodIntensionalChangeProxy(LBObject exemplar){
		super(exemplar.instanceOf());

		// TODO: this definitely needs to be changed
		final LBClass owner = exemplar.instanceOf();
		_neighborhood = new HashSet();
		if(exemplar.isSunOrJava() || owner.name().indexOf("Entry") != -1) {
			int size = exemplar.numRefs();
			for(int i = 0; i < size; ++i) {
				LBObject target = exemplar.ref(i);
				if(target == null)continue;

				final LBClass c = target.instanceOf();
				if(c != owner)_neighborhood.add(c);
			}
		}
	}
	
	public String toString(ObjectPrinter usePrinter, boolean elementsOnly){
		if(elementsOnly) return "elements of type "+usePrinter.toString(getType());
		StringBuffer sb = new StringBuffer("<html>"+usePrinter.toString(getType()));
		neighborString(sb,usePrinter);
		sb.append("</html>");
		return sb.toString();
	}

	public String toString(){
		return toString(new ObjectPrinter(false),false);
	}

	void neighborString(StringBuffer sb, ObjectPrinter usePrinter){
		// Prints nothing for an empty neighbourhood. Otherwise it prints something like "->{A,B}",
		// in the set's iteration order.
		if(_neighborhood.size() > 0) {
			sb.append("->{");
			Iterator i = _neighborhood.iterator();
			for(;;) {
				LBClass f = (LBClass)i.next();
				boolean isApp = f.isApplication();
				if(isApp)sb.append("<font color=\"red\">");
				sb.append(usePrinter.toString(f));
				if(isApp)sb.append("</font>");
				if(!i.hasNext())break;
				sb.append(",");
			}
			sb.append("}");
		}
	}
	
	/**
	 * Only adds classes and never removes them. Proxies of any other kind are ignored.
	 */
	public void evolve(ChangeProxy newProxy){
		if(newProxy instanceof NeighborhoodIntensionalChangeProxy) {
			final NeighborhoodIntensionalChangeProxy f = (NeighborhoodIntensionalChangeProxy)newProxy;
			_neighborhood.addAll(f._neighborhood);
		}
	}
}
