/*
 * A text field that holds a whole number. Its document drops every non-digit character that is
 * typed or pasted, and the value is read and written through a locale number format that parses
 * integers only.
 */
package torrerio.util;

import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class WholeNumberField extends JTextField {
	private NumberFormat	_integerFormatter	= NumberFormat.getNumberInstance();
	static final int	DEFAULT_NUM_COLUMNS	= 6;

	public WholeNumberField(int value) {
		this(value, DEFAULT_NUM_COLUMNS);
	}

	public WholeNumberField(int value, int columns) {
		super(columns);
		_integerFormatter.setParseIntegerOnly(true);
		// setText goes through the document's insertString, so grouping separators added by the
		// format are filtered out. For example, in an English locale 1234 formats as "1,234", and
		// the field shows "1234".
		setValue(value);
	}

	public int getValue() {
		int retVal	= 0;
		try {
			retVal = _integerFormatter.parse(getText()).intValue();
		} catch(ParseException e) {
			// Unparsable text, e.g. an empty field, yields 0.
		}
		return retVal;
	}

	public void setValue(int value) {
		setText(_integerFormatter.format(value));
	}

  protected Document createDefaultModel() {
		return new WholeNumberDocument();
	}

	protected class WholeNumberDocument extends PlainDocument {
		/**
		 * Only the digits of the inserted text are kept, in their original order, so "a1b2"
		 * inserts "12".
		 */
		public void insertString(int offs, String str, AttributeSet a)	throws BadLocationException {
			char[]	chars	= str.toCharArray();
			char[]	nums	= new char[chars.length];
			int	nNumChar	= 0;

			for(int i = 0; i < nums.length; i++) {
				if(Character.isDigit(chars[i])) {
					nums[nNumChar++] = chars[i];
				}
			}
			super.insertString(offs, new String(nums, 0, nNumChar), a);
		}
	}
}
