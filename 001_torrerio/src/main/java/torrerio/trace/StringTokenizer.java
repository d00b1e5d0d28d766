/*
 * Splits a string into tokens around a set of delimiter characters, tracking a cursor into the
 * string. With returnTokens set, each delimiter character comes back as its own one-character
 * token instead of being skipped; for "a,b" split on commas that gives "a", ",", "b". countTokens
 * runs the same scan on a local cursor, so it does not consume tokens.
 */
package torrerio.trace;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public
class StringTokenizer implements Enumeration {
	private int currentPosition;
	private int maxPosition;
	private String str;
	private String delimiters;
	private boolean retTokens;

	public StringTokenizer(String str) {
		// The default delimiters are space, tab, newline and carriage return.
		this(str, " \t\n\r", false);
	}

	public StringTokenizer(String str, String delim) {
		this(str, delim, false);
	}

	public StringTokenizer(String str, String delim, boolean returnTokens) {
		currentPosition = 0;
		this.str = str;
		maxPosition = str.length();
		delimiters = delim;
		retTokens = returnTokens;
	}

	public int countTokens() {
		int count = 0;
		int currpos = currentPosition;
		while (currpos < maxPosition) {
			while (!retTokens && currpos < maxPosition
				   && delimiters.indexOf(str.charAt(currpos)) >= 0) {
				currpos++;
			}

			if (currpos >= maxPosition)
				break;

			int start  = currpos;
			while (currpos < maxPosition
				   && delimiters.indexOf(str.charAt(currpos)) < 0)
				currpos++;
			if (retTokens && start == currpos
				   && delimiters.indexOf(str.charAt(currpos)) >= 0) {
				currpos++;
			}
			count++;
		}
		return count;
	}

	public boolean hasMoreElements() {
		return hasMoreTokens();
	}

	/**
	 * Also moves the cursor past any leading delimiters, so the next nextToken starts at a token.
	 */
	public boolean hasMoreTokens() {
		skipDelimiters();
		return currentPosition < maxPosition;
	}

	public Object nextElement() {
		return nextToken();
	}

	/**
	 * Throws NoSuchElementException once only delimiters or nothing remain.
	 */
	public String nextToken() {
		skipDelimiters();

		if (currentPosition >= maxPosition) {
			throw new NoSuchElementException();
		}

		int start = currentPosition;

		while (currentPosition < maxPosition
			   && delimiters.indexOf(str.charAt(currentPosition)) < 0) {
			currentPosition++;
		}

		/*
		 * If the current character is a delimiter and the retTokens flag is
		 * set, then skip this character and return it as a token.
		 */
		if (retTokens && start == currentPosition
			   && delimiters.indexOf(str.charAt(currentPosition)) >= 0)
			currentPosition++;

		char[] buf = new char[currentPosition - start];
		str.getChars(start, currentPosition, buf, 0);

		return new String(buf);
	}

	/**
	 * The new delimiter set stays in effect for all later calls.
	 */
	public String nextToken(String delim) {
		delimiters = delim;

		return nextToken();
	}

	private void skipDelimiters() {
		while (!retTokens && currentPosition < maxPosition
			   && delimiters.indexOf(str.charAt(currentPosition)) >= 0) {
			currentPosition++;
		}
	}
}
