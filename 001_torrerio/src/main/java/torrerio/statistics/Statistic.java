package torrerio.statistics;

/*
 * A Statistic summarizes a set of values by their maximum, mean and
 * standard deviation.
 */
public interface Statistic {

	double max();

	double mean();

	double SD();
}
