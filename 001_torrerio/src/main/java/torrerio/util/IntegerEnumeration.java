package torrerio.util;

/**
 * An Enumeration over int values, without boxing them.
 */
public interface IntegerEnumeration {

boolean hasMoreElements();

int nextElement();

}
