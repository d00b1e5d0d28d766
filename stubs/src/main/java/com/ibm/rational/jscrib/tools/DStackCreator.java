// Stand-in for the class com.ibm.rational.jscrib.tools.DStackCreator of the charting library the
// views draw their pie charts with, which no registry serves: only the members this project calls.
package com.ibm.rational.jscrib.tools;

import com.ibm.rational.jscrib.core.DItem;

import java.util.ArrayList;

/**
 * Builds a document tree top down: the item on top of the stack is the current one, new items
 * become its children.
 */
public class DStackCreator {
	private final ArrayList stack = new ArrayList();
	private DItem last;

	/**
	 * Adds the item to the current one (if any) and makes it current.
	 */
	public void push(DItem item) {
		add(item);
		stack.add(item);
	}

	/**
	 * Adds the item to the current one; with none the item is left alone.
	 *
	 * @return the item
	 */
	public DItem add(DItem item) {
		DItem current = get();
		if (current != null)
			current.addChild(item);
		last = item;
		return item;
	}

	/**
	 * @return the item last added or pushed, null with none
	 */
	public DItem getLast() {
		return last;
	}

	/**
	 * Makes the parent of the current item current again.
	 *
	 * @return the item that was current, null with none
	 */
	public DItem pop() {
		return stack.isEmpty() ? null : (DItem) stack.remove(stack.size() - 1);
	}

	/**
	 * @return the current item, null with none
	 */
	public DItem get() {
		return stack.isEmpty() ? null : (DItem) stack.get(stack.size() - 1);
	}
}
