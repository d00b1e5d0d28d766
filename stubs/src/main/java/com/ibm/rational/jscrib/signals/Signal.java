// Stand-in for the class com.ibm.rational.jscrib.signals.Signal of the charting library the views draw
// their pie charts with, which no registry serves: only the members this project calls.
package com.ibm.rational.jscrib.signals;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Calls back the receivers connected, by reflection, in the order they were connected.
 * <p>
 * A receiver's slot is a public method named with its parameter types, as
 * "refreshView(java.util.List)"; a type may be given by its simple name ("String"). The slot is
 * found by its name and parameter types only, so the signal's own signature (like
 * "updateContents(java.util.List)") does not have to share the name. A slot may take fewer
 * parameters than the signal hands out: the extra values are dropped.
 */
public class Signal {
	private final String signature;
	private final ArrayList receivers = new ArrayList();
	private final ArrayList slots = new ArrayList();
	private int blocked;

	public Signal() {
		this(null);
	}

	/**
	 * @param signature what is emitted, as "name(type, ...)"; for documentation
	 */
	public Signal(String signature) {
		this.signature = signature;
	}

	public String getSignature() {
		return signature;
	}

	/**
	 * Connects the slot of the receiver; a slot connected already is not connected twice.
	 *
	 * @throws IllegalArgumentException if the receiver has no such public method
	 */
	public void connect(Object receiver, String slot) {
		Method method = findSlot(receiver.getClass(), slot);
		for (int i = 0; i < receivers.size(); i++) {
			if (receivers.get(i) == receiver && slots.get(i).equals(method))
				return;
		}
		receivers.add(receiver);
		slots.add(method);
	}

	/**
	 * Disconnects every slot of the receiver.
	 */
	public void disconnect(Object receiver) {
		for (int i = receivers.size() - 1; i >= 0; i--) {
			if (receivers.get(i) == receiver) {
				receivers.remove(i);
				slots.remove(i);
			}
		}
	}

	/**
	 * Disconnects all.
	 */
	public void clear() {
		receivers.clear();
		slots.clear();
	}

	/**
	 * @return whether emitting is blocked, during an emit of this signal
	 */
	public boolean isBlocked() {
		return blocked > 0;
	}

	public void emit() {
		emit(new Object[0]);
	}

	public void emit(Object value) {
		emit(new Object[] { value });
	}

	/**
	 * Calls the slots with the values, each with as many as it takes. While the slots run the
	 * signal is blocked, and an emit from a slot is dropped.
	 */
	public void emit(Object[] values) {
		if (blocked > 0)
			return;
		Object[] currentReceivers = receivers.toArray();
		Object[] currentSlots = slots.toArray();
		blocked++;
		try {
			for (int i = 0; i < currentReceivers.length; i++) {
				Method method = (Method) currentSlots[i];
				Object[] args = new Object[method.getParameterTypes().length];
				System.arraycopy(values, 0, args, 0, Math.min(args.length, values.length));
				try {
					method.invoke(currentReceivers[i], args);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				} catch (InvocationTargetException e) {
					Throwable cause = e.getCause();
					if (cause instanceof RuntimeException)
						throw (RuntimeException) cause;
					if (cause instanceof Error)
						throw (Error) cause;
					throw new IllegalStateException(cause);
				}
			}
		} finally {
			blocked--;
		}
	}

	private static Method findSlot(Class type, String slot) {
		int open = slot.indexOf('(');
		int close = slot.lastIndexOf(')');
		if (open <= 0 || close < open)
			throw new IllegalArgumentException(slot);
		String name = slot.substring(0, open).trim();
		String list = slot.substring(open + 1, close).trim();
		String[] typeNames = list.length() == 0 ? new String[0] : list.split(","); //$NON-NLS-1$
		Method[] methods = type.getMethods();
		for (int m = 0; m < methods.length; m++) {
			if (!methods[m].getName().equals(name))
				continue;
			Class[] parameters = methods[m].getParameterTypes();
			if (parameters.length != typeNames.length)
				continue;
			boolean match = true;
			for (int i = 0; i < parameters.length && match; i++) {
				String typeName = typeNames[i].trim();
				match = typeName.equals(parameters[i].getName())
						|| (typeName.indexOf('.') < 0 && typeName.equals(parameters[i].getSimpleName()));
			}
			if (match) {
				try {
					methods[m].setAccessible(true);
				} catch (RuntimeException e) {
					// a public method of a public class needs none
				}
				return methods[m];
			}
		}
		throw new IllegalArgumentException(type.getName() + " has no public " + slot); //$NON-NLS-1$
	}
}
