/*
 * Accumulates a running count, minimum, maximum, sum and sum of squares of double values, so that
 * mean, variance and standard deviation can be derived on demand without storing the values.
 * Values enter one at a time through add, or several accumulators are merged with combine. The
 * _first flag makes the first added value seed both min and max. The class is also a Number whose
 * numeric value is defaultValue, which is the mean unless a subclass overrides it, and toString
 * prints that value with at most two fraction digits.
 */
package torrerio.statistics;

import java.text.NumberFormat;

/*
 * An Abstract Statistic calculates standard statistics values like
 * count, sum, mean, standard deviation, min, max, etc.
 */
public abstract class AbstractStatistic extends Number implements Statistic, Tableable {

	protected int _num;
	protected double _min;
	protected double _max;
	protected double _total;
	protected double _totalOfSquares;
	/**
	 * True until a value is added; while it is true, _min and _max hold 0 placeholders rather than
	 * observed values.
	 */
	protected boolean _first;

	/**
	 * Shared by all instances through formatDouble and capped at two fraction digits by the static
	 * block, so 3.14159 prints as 3.14 using the default locale's separators.
	 */
	private static final NumberFormat _nf = NumberFormat.getInstance();
	
	static {
		_nf.setMaximumFractionDigits(2);
	}

	public AbstractStatistic() {
		super();
		_first = true;
		_num = 0;
		_min = 0;
		_max = 0;
		_total = 0;
		_totalOfSquares = 0;
	}

	public AbstractStatistic(AbstractStatistic oldStat) {
		super();
		_first = oldStat._first;
		_num = oldStat.num();
		_min = oldStat.min();
		_max = oldStat.max();
		_total = oldStat.total();
		_totalOfSquares = oldStat.totalOfSquares();
	}

	/**
	 * The first value sets both bounds, so adding 5 and then 3 gives min 3, max 5, total 8 and
	 * total of squares 34.
	 */
	public void add(double value) {
		_num++;
		if (_first) {
			_first = false;
			_max = value;
			_min = value;
		}
		else {
			if (value > _max) {
				_max = value;
			}
			if (value < _min) {
				_min = value;
			}
		}
		_total += value;
		_totalOfSquares += value * value;
	}

	protected void clear() {
		_first = true;
		_num = 0;
		_min = 0;
		_max = 0;
		_total = 0;
		_totalOfSquares = 0;
	}

	/**
	 * Replaces this accumulator's state with the merged state of stats; an empty array leaves it
	 * unchanged. Because counts, totals and squares add, the merged mean and variance equal those
	 * of all values taken together: {2,4} merged with {6} gives num 3, total 12 and mean 4.
	 */
	public void combine(AbstractStatistic stats[]) {
		if (stats.length > 0) {
			_num = stats[0].num();
			_min = stats[0].min();
			_max = stats[0].max();
			_total = stats[0].total();
			_totalOfSquares = stats[0].totalOfSquares();
			for (int i = 1; i < stats.length; i++) {
				if (stats[i]._min < this.min()) {
					_min = stats[i].min();
				}
				if (stats[i]._max > this.max()) {
					_max = stats[i].max();
				}
				_num += stats[i].num();
				_total += stats[i].total();
				_totalOfSquares += stats[i].totalOfSquares();
			}
			// The flag is reset to true only when the merged count is zero, so a later add can
			// seed min and max again.
			_first = _num == 0;
		}
	}

	public String defaultPrintHeaderName() {
		return "Mean";
	}

	public double defaultValue() {
		return mean();
	}

	/**
	 * Gives how many standard deviations n lies from the mean: mean 3, SD 1 and n 5 give 2. An SD
	 * of 0 yields infinity or NaN from double division instead of throwing.
	 */
	public static double deviationFromMean(Statistic stat, double n) {
		return (n - stat.mean()) / stat.SD();
	}

	public double doubleValue() {
		return defaultValue();
	}

	public float floatValue() {
		return (float)defaultValue();
	}

	protected String formatDouble(double number) {
		return _nf.format(number);
	}

	/**
	 * The cast truncates toward zero, so a mean of 2.9 gives 2.
	 */
	public int intValue() {
		return (int)defaultValue();
	}

	public long longValue() {
		return (long)defaultValue();
	}

	public double max() {
		return _max;
	}

	/**
	 * An empty accumulator reports 0 instead of dividing by zero.
	 */
	public double mean() {
		if (_num == 0)
			return 0;
		else
			return _total / _num;
	}

	protected double meanOfSquares() {
		if (_num == 0)
			return 0;
		else
			return _totalOfSquares / _num;
	}

	public double min() {
		return _min;
	}

	public int num() {
		return _num;
	}

	public double SD() {
		double theVariance = variance();
		return Math.sqrt(theVariance);
	}

	public String toString() {
		return formatDouble(defaultValue());
	}

	protected double total() {
		return _total;
	}

	protected double totalOfSquares() {
		return _totalOfSquares;
	}

	/**
	 * Population variance as mean of squares minus squared mean: for 2 and 4 this is 10 − 9 = 1,
	 * so SD is 1.
	 */
	public double variance() {
		return meanOfSquares() - (mean() * mean());
	}
}
