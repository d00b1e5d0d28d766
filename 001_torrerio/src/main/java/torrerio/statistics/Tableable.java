package torrerio.statistics;

/*
 * Something shown in a table as a single value under a default header name.
 */
public interface Tableable {

	String defaultPrintHeaderName();

	double defaultValue();
}
