/*
 * Builds an accumulator by passing each element of an int array, double array or Enumeration to
 * add, in order. Enumeration elements go through extractValue, which casts to Number by default
 * and can be overridden to map other objects to values.
 */
package torrerio.statistics;

import java.util.Enumeration;

/*
 * This class calculates standard statistics over a set of values
 * passed through in the constructor
 */
public class SetStatistics extends AbstractStatistic {

	public SetStatistics() {
		super();
	}

	public SetStatistics(double values[]) {
		super();
		for (int i = 0; i < values.length; i++) {
			add(values[i]);
		}
	}

	public SetStatistics(int values[]) {
		super();
		for (int i = 0; i < values.length; i++) {
			add(values[i]);
		}
	}

	public SetStatistics(Enumeration objects) {
		super();
		while (objects.hasMoreElements()) {
			add(extractValue(objects.nextElement()).doubleValue());
		}
	}

	protected Number extractValue(Object obj) {
		return (Number)obj;
	}

	/**
	 * Consumes the enumeration; an empty one gives 0 because the bounds keep their placeholders.
	 */
	public static double max(Enumeration objects) {
		return new SetStatistics(objects).max();
	}

	public static double min(Enumeration objects) {
		return new SetStatistics(objects).min();
	}
}
