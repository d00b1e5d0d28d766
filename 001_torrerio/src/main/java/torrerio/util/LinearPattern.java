package torrerio.util;

import java.util.Vector;

/** Finds pattern in linear function (that is, in a sequence).  Provides
  * information on maximal repetition of a linear sequence of values.<p>
  *
   * Building the linear pattern incrementally is easy: loop and call
   * <code>LinearPattern.add</code> for each newly encountered element.<p>
   *
   * The pattern is then computed from the completed set of data by
   * calling <code>LinearPattern.compute</code>.<p>
   *
   * The developer should interpret values from a LinearPattern as follows.  In
   * the worst case, there are no patterns discovered other than sequences of
   * length one.  In this case, every element i has a length value of one and
   * a repetition value of one.  Otherwise, an element i that starts a
   * repeated run has the run's length and repetition count, and the elements
   * covered by that run have length and repetition zero.
   */

public class LinearPattern {

  private IntegerVector _repet;   // set of repetitions
  private IntegerVector _length = new IntegerVector(); // set of pattern lengths
  private Vector _series;         // the series

  /** Creates an empty sequence store. */

  public LinearPattern() {
    _repet = new IntegerVector();
    _series = new Vector();
  }
  
  /** Adds <code>obj</code> to the sequence. */
  
  public void add(Object obj) {
		// The three vectors always grow together, so an index means the same element in each.
		_series.addElement(obj);				// add element
		_length.addElement(1);					// default length is 1
		_repet.addElement(1);						// so is repetition
  }

  /** Computes a sequence which describes the linear series. */
  
  public void compute() {
    int aux = 0;
    // Positions before end already belong to a recorded run, so candidate starts j never reach
    // back into one.
    int end = 0;
    int size = size();

    // A word [j, i) is recorded only if it appears at least three times back to back. Example: A B
    // A B A B gives index 0 length 2 and repetition 3, with indices 1 to 5 set to 0. A B A B alone
    // records nothing.
    for(int i=1; i < size; i++) {
      for(int j = end; j < i; j++) {
				int len = i - j;
				if (wordCompare(i, j, len)) {				// words the same?
					if (wordCompare(i, i+len, len)) {	// words the same?
						int r = _repet.elementAt(j);
						_repet.setElementAt(r+1, j);
						_length.setElementAt(len, j);
						i += len;
						end = i;
						// Extend the run while further copies follow. The bounds check in
						// wordCompare ends this at the end of the series.
						while (wordCompare( j, end, len ) ) {
							r = _repet.elementAt(j);
							_repet.setElementAt(r+1, j);
							i += len;
							end = i;
						}
						// Elements inside a run get length and repetition 0, so only its first
						// index describes it.
						for (int k = j+1; k < end ; k++) {	// clear tail
							_repet.setElementAt( 0, k );
							_length.setElementAt( 0, k );
						}
						break;
					}
				}
      }
    }
  }

  /** Returns <code>true</code> if this pattern exhibits any repetition;
   * <code>false</code> otherwise.  If this method returns <code>true</code>
   * then there is some non-trivial length run of the input sequence which
   * repeats another run somewhere in the sequence. 
   */

  public boolean hasRepetition() {
		int size = size();
		for (int i = 0; i < size; i++) {
			// Only compute sets a repetition above 1, so this is false before compute runs.
			if (_repet.elementAt(i) > 1)
				return true;
		}
		return false;
  }
  
  /** Returns the pattern length of the sequence element <code>i</code>. */
  
  public int length(int i) {
		return _length.elementAt(i);
  }
  
  /** Returns the repetition for the sequence element <code>i</code>. */
  
  public int repetition(int i) {
		return _repet.elementAt(i);
  }
  
  /** Returns number of elements in the sequence. */
  
  public int size() {
		return _series.size();
  }
  
  /** Returns string representation of the sequence. */
  
  public String toString() {
		int last = size() - 1;
		StringBuffer buf = new StringBuffer();
	  
		buf.append("[ i, element, length, repetition \n");
		for (int i=0; i <= last; i++) {
			String str = _series.elementAt(i).toString();
			buf.append(""+i+" ");
			buf.append(str);
			buf.append(", ");
			buf.append(Integer.toString(length(i)));
			buf.append(", ");
			buf.append(Integer.toString(repetition(i)));
			if (i<last) {
				buf.append(", ");
			}
			buf.append("\n");
		}
		buf.append("]");
		return buf.toString();  
  }

  /** Compares two sub-strings starting at <code>start</code> and
    * <code>j</code> of length <code>len</code>. */

  protected boolean wordCompare(int start, int j, int len) {

    // A window that is negative or runs past the end counts as no match.
    if (start < 0 || j < 0 ||len < 0)
      return false;
    if ((start + len) > size() || (j + len) > size())
      return false;

    for (int k = 0; k < len; k++) {
      // Elements are compared with equals, so a null element at start + k throws
      // NullPointerException.
      if (!(_series.elementAt(start + k).equals(_series.elementAt(j + k))))
				return false;
    }
  
    return true;

 }

}
