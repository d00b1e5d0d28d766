/*
 * Checked exception thrown by SignatureParser for malformed signature input.
 */
package torrerio.util;

public class ParseException extends Exception {

	public ParseException() {}

	public ParseException(String s) { super(s); }

}
