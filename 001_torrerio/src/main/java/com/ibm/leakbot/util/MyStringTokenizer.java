package com.ibm.leakbot.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Re-implements StringTokenizer but allows caller to get remaining
 * tokens
 * 
 */
public class
MyStringTokenizer
	implements Enumeration
{

	/**
	 * Current position in string we're examining
	 */
	private int currentPosition;

	/**
	 * Next position
	 */
	private int newPosition;

	/**
	 * Max position in string
	 */
	private int maxPosition;

	/**
	 * String we're parsing
	 */
	private final String str;

	/**
	 * Whether we should return delimiters
	 */
	private final boolean retDelims;

	/**
	 * Whether delims have changed
	 */
	private boolean delimsChanged;

	/**
	 * Create a new parser starting at character position 'offset'.
	 *
	 * @param str the string to parse
	 * @param offset the character position to start parsing from
	 */
	public
	MyStringTokenizer(
		String str,
		int offset
		)
	{
		// The offset is not checked. An offset at or past the end yields no tokens, a negative one
		// makes charAt throw, and a null string throws on length().
		this.currentPosition = offset;
		// -1 means no position has been cached by hasMoreTokens.
		this.newPosition = -1;
		this.delimsChanged = false;
		this.str = str;
		this.maxPosition = str.length();
		this.retDelims = false;
	}

	/**
	 * Skip delims
	 *
	 * @param startPos start position
	 * @return new position
	 */
	private int
	skipDelimiters(
		int startPos
		)
	{
		int position = startPos;
		// Only space and tab are delimiters. retDelims is always false here, so runs of them are
		// always skipped.
		while (!retDelims && position < maxPosition) {
			char c = str.charAt(position);
			if ((c != ' ') && (c != '\t')) {
				break;
			}
			position++;
		}
		return position;
	}

	/**
	 * Scan token from string
	 *
	 * @param startPos start position
	 * @return end position of token
	 */
	private int
	scanToken(
		int startPos
		)
	{
		int position = startPos;
		while (position < maxPosition) {
			char c = str.charAt(position);

			if ((c == ' ') || (c == '\t')) {
				break;
			}
			position++;
		}
		if (retDelims && (startPos == position)) {
			char c = str.charAt(position);
			if ((c == ' ') || (c == '\t')) {
				position++;
			}
		}
		return position;
	}

	/**
	 * Return true if there are more tokens
	 *
	 * @return true if there are more tokens
	 */
	public boolean
	hasMoreTokens(
		)
	{
		// Caches the first non-delimiter position so the next nextToken need not rescan. The
		// tokenizer's own position does not move.
		newPosition = skipDelimiters(currentPosition);
		return (newPosition < maxPosition);
	}

	/**
	 * Return the next token
	 *
	 * @return the next token
	 */
	public String
	nextToken(
		)
	{
		// On "  a\tb" from offset 0, hasMoreTokens caches 2, and this call returns "a" and leaves
		// currentPosition at 3.
		currentPosition = ((newPosition >= 0) && !delimsChanged) ? newPosition
			: skipDelimiters(currentPosition);

		/**
		 * Reset these anyway
		 */
		delimsChanged = false;
		// Clearing the cache stops a later call from reusing a stale position.
		newPosition = -1;

		if (currentPosition >= maxPosition) {
			throw new NoSuchElementException();
		}
		int start = currentPosition;
		currentPosition = scanToken(currentPosition);
		return str.substring(start, currentPosition);
	}

	/**
	 * Override Enumeration method to invoke hasMoreTokens()
	 *
	 * @return true if there are more tokens
	 */
	public boolean
	hasMoreElements(
		)
	{
		return hasMoreTokens();
	}

	/**
	 * Override of Enumeration method to invoke nextToken()
	 * 
	 * @return the next token
	 */
	public Object
	nextElement(
		)
	{
		return nextToken();
	}

	/**
	 * Return the number of tokens remaining in the string using the
	 * current delimiter set.
	 *
	 * @return the number of tokens
	 */
	public int
	countTokens(
		)
	{
		int count = 0;
		// Works on a local copy so counting never moves the tokenizer.
		int currentPosition = this.currentPosition;
		while (currentPosition < maxPosition) {
			int start = skipDelimiters(currentPosition);
			if (start >= maxPosition) {
				break;
			}
			currentPosition = scanToken(start);
			count++;
		}
		return count;
	}

	/**
	 * Return the remaining string, skipping leading delimiters
	 * but without advancing past the next token.  Used when the
	 * remaining part of the string to be parsed needs to be gotten
	 * w/o messing with the delimiter set.
	 *
	 * @return the remaining string
	 */
	public String
	peekRemainingTokens(
		)
	{
		// Moves currentPosition past leading delimiters but not past the token. In the example
		// above, after "a" this returns "b". Throws NoSuchElementException when only delimiters
		// remain.
		currentPosition = ((newPosition >= 0) && !delimsChanged) ? newPosition
			: skipDelimiters(currentPosition);

		/**
		 * Reset these anyway
		 */
		delimsChanged = false;
		newPosition = -1;

		if (currentPosition >= maxPosition) {
			throw new NoSuchElementException();
		}
		int start = currentPosition;
		return str.substring(start);
	}
}
