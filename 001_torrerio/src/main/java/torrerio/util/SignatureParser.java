package torrerio.util;

import torrerio.entities.JClass;
import torrerio.entities.JField;
import torrerio.entities.JMessage;
import torrerio.values.TupleValue;
import torrerio.values.Value;

/**
	Helps in parsing and interpreting Java method type signatures.
 */
public class SignatureParser {

	// signature characters
	public static final char SIGNATURE_ANY = 'A';
	public static final char SIGNATURE_ARRAY = '[';
	public static final char SIGNATURE_BYTE = 'B';
	public static final char SIGNATURE_CHAR = 'C';
	public static final char SIGNATURE_CLASS = 'L';
	public static final char SIGNATURE_ENDCLASS = ';';
	public static final char SIGNATURE_ENUM = 'E';
	public static final char SIGNATURE_FLOAT = 'F';
	public static final char SIGNATURE_DOUBLE = 'D';
	public static final char SIGNATURE_FUNC = '(';
	public static final char SIGNATURE_ENDFUNC = ')';
	public static final char SIGNATURE_INT = 'I';
	public static final char SIGNATURE_LONG = 'J';
	public static final char SIGNATURE_SHORT = 'S';
	public static final char SIGNATURE_VOID = 'V';
	public static final char SIGNATURE_BOOLEAN = 'Z';

	// additional, non-JVM signature characters
	public static final char SIGNATURE_FINAL_FIELD = '7';
	public static final char SIGNATURE_COLOR = '8';
	public static final char SIGNATURE_STRING = '9';

	public static char arrayElementType( JField field ) throws ParseException {
		return arrayElementType( field.signature() );
	}

	/** Returns the type signature character of the indicated array's elements. */
	public static char arrayElementType( String signature ) throws ParseException {
		// For "[[I" this returns 'I', and for object arrays 'L'. A signature made only of '['
		// makes charAt throw StringIndexOutOfBoundsException, not ParseException.
		int i = 0;
		// number of array dimensions == leading '[' characters in signature
		for (; i < signature.length() && signature.charAt(i) == SIGNATURE_ARRAY; i++)
			;
		if (i == 0)
			throw new ParseException( "Asked for array element type of non-array." );
		else
			return signature.charAt(i);
	}

	public static boolean equivalent( String sig1, String sig2 ) {
		int sig2len = sig2.length();
		// True when sig1 starts with sig2, case-sensitively. For example "[" matches every array
		// signature. A sig2 longer than sig1 gives false.
		return sig1.regionMatches(false,0,sig2,0,sig2len);
	}

	/**
	 * Looks through the fields defined in the indicated {@link torrerio.entities.JClass}
	 *  (or any of its superclasses) and returns the index, counted over the
	 *  fields of the requested static(ness), of the field which matches the given parameters.
	 *  If the field is not found, this function returns -1.
	 *  Note that the signature of the field in the database is expected to have the indicated
	 *  static(ness);
	 *  in addition to looking for a field of matching signature.
	 *  Thus if isStatic==true then only static fields will be considered.
	 *  If nameMustMatch is false, the last field with a matching signature
	 *  is returned when no field of the given name is found, and a warning is printed.
	 */
	public static int findMatchingFieldIndex( JClass theClass,
			String fieldName,
			boolean nameMustMatch,
			String fieldSignature,
			boolean isStatic
	) throws ParseException {
		// fieldIndex counts only fields of the requested staticness, first in theClass and then on
		// up through each superclass.
		int returnValue = -1;
		int tentativeReturnValue = -1;
		int fieldIndex = 0;
		boolean gotAMatchOnSignature = false;
		JField fieldOfBadName = null;

		for (JClass cls = theClass; cls != null; cls = (JClass)cls.superclass()) {
			for (int i=0; i<cls.numFields(); i++) {
				JField f = cls.field(i);

				boolean staticnessOK = (isStatic && f.isStatic() || !isStatic && !f.isStatic());

				if (!staticnessOK)
					continue;		// go to the next field without further action

				// A name match returns at once, even after a signature-only match. Otherwise each
				// later signature match overwrites the tentative one, so the last one wins.
				if (equivalent(f.signature(), fieldSignature)) {
					if (f.name().equals(fieldName)) {
						returnValue = fieldIndex;
						return returnValue;
					}
					if (!nameMustMatch) {
						gotAMatchOnSignature = true;
						tentativeReturnValue = fieldIndex;
						fieldOfBadName = f;
					}
				}
				// Incremented for every field of the right staticness, whether it matched or not.
				++fieldIndex;
			}
		}
		if (gotAMatchOnSignature) {
			System.err.println("WARNING: expected "+theClass.name()
					+" field called \""+fieldName+"\", but got this: "
					+fieldOfBadName.name()
					);
			returnValue = tentativeReturnValue;
		}
		return returnValue;
	}

	public static String getMethodArgumentType( JMessage message, int n )
	throws ParseException {
		String sig = message.signature();
		// n is zero-based. Example: "(I[Lpacka.ge.Channel;)V" with n = 1 gives
		// "packa.ge.Channel[]".
		short num = 0;
		int i = 0;

		int sigLen = sig.length();

		while (i < sigLen && num <= n) {
			switch (sig.charAt(i)) {
			case SIGNATURE_FUNC:
				break;
			case SIGNATURE_ENDFUNC:
				throw new ParseException( "Couldn't find desired argument "+n );
			case SIGNATURE_CLASS:
				if (num == n)
					return parse( sig, i );	// parse recursion
				num++;
				// Skip over the class name so that its letters are not counted as arguments.
				while ( sig.charAt(i) != SIGNATURE_ENDCLASS)
					i++;	// class
				break;
			case SIGNATURE_ARRAY:
				if (num == n)
					return parse( sig, i );
				num++;
				// Leave i on the element type. A class element is skipped up to its ';', and the
				// i++ below steps past it.
				while (sig.charAt(i) == SIGNATURE_ARRAY)
					i++;
				if (sig.charAt(i) == SIGNATURE_CLASS)
					while (sig.charAt(i) != SIGNATURE_ENDCLASS)
						i++;
				break;
			default:
				if (num == n)
					return parse( sig, i );
				else
					num++;
				break;
			}
			i++;
		}

		// Reached when the signature ends without a ')'.
		throw new ParseException( "Method type signature bad form: " + sig );
	}

	static int getReturnTypeIndex( String sig ) {
		// Example: "(I)V" gives 3. With no ')' this is 0, so a field signature's own first
		// character is used.
		int i = sig.lastIndexOf(SIGNATURE_ENDFUNC) + 1;
		return i;	// char at i is return type
	}

	public static boolean isArray( JField field ) {
		return field.signature().charAt(0) == SIGNATURE_ARRAY;
	}

	/** Determines if the field's signature is a Java type signature for an array of <c>dim</c> dimensions
	 * and returns <c>true</c> if it matches, <c>false</c> otherwise.
	 */
	public static boolean isArrayOfThisManyDimensions( int dim, JField field ) {
		return isArrayOfThisManyDimensions( dim, field.signature() );
	}

	/** Determines if <c>sig</c> is a Java type signature for an array of <c>dim</c> dimensions
	 * and returns <c>true</c> if <c>sig</c> matches, <c>false</c> otherwise.
	 */
	public static boolean isArrayOfThisManyDimensions( int dim, String sig ) {
		// Counts leading '['. A dim of 0 matches any non-array signature such as "I".
		int i = 0;
		for (; i < sig.length(); i++) {
			if (sig.charAt(i) != SIGNATURE_ARRAY)
				break;
		}
		int dimensionality = i;
		return dimensionality == dim;
	}

	public static String makeArrayTypePattern( char tchar ) {
		// The "" makes this string concatenation; two chars added alone would give an int.
		return SIGNATURE_ARRAY+""+tchar;
	}

	/** Makes an object array type pattern by prefixing <code>name</code> with <code>[</code>. */
	public static String makeObjectArrayTypePattern( String name ) {
		return '[' + name;
	}

	public static String makeUnitaryFunctionTypePattern( String argumentType, String returnType ) {
		return '(' + (argumentType == null ? "" : argumentType)
		+ ')' + (returnType == null ? "" : returnType);
	}

	/** Make object type pattern, e.g., <code>Ljava.lang.Object;</code>
	  * given the class.
	  */
	public static String makeObjectTypePattern( JClass cls ) {
		return SignatureParser.makeObjectTypePattern( cls.name() );
	}

	/** Make object type pattern, e.g., <code>Ljava.lang.Object;</code>
	  * given the fully-qualified name argument.
	  */
	public static String makeObjectTypePattern( String name ) {
		return ('L' + name + ';');
	}

	public static String makeScalarTypePattern( char tchar ) {
		// Adding "" turns the char into a one-character String.
		return tchar + "";
	}

	/** Returns number of regular arguments in the indicated method signature. */
	public static short numArgs( String sig ) throws ParseException {
		// Example: "(I[Lpacka.ge.Channel;)V" gives 2 and "()V" gives 0. A signature without ')'
		// throws.
		short num = 0;
		int i = 0;

		int sigLen = sig.length();

		while (i < sigLen) {
			switch (sig.charAt(i)) {
			case SIGNATURE_FUNC:
				break;
			case SIGNATURE_ENDFUNC:
				return num;
			case SIGNATURE_CLASS:
				num++;
				while ( sig.charAt(i) != SIGNATURE_ENDCLASS)
					i++;	// class
				break;
			case SIGNATURE_ARRAY:
				num++;
				while (sig.charAt(i) == SIGNATURE_ARRAY)
					i++;
				if (sig.charAt(i) == SIGNATURE_CLASS)
					while (sig.charAt(i) != SIGNATURE_ENDCLASS)
						i++;
				break;
			default:
				num++;
				break;
			}
			i++;
		}
		throw new ParseException( "Method type signature bad form: " + sig );
	}

	public static String parse( String sig ) throws ParseException {
		return parse( sig, 0 );
	}

	/** Converts a Java bytecode type signature into a "human-readable" type name. */
	static String parse( String sig, int index ) throws ParseException {

		// Example: "[[I" gives "int[][]" and "Lpacka.ge.Channel;" gives "packa.ge.Channel". A '('
		// returns the argument list unchanged with its parentheses, so "(I)V" gives "(I)".
		if (index >= sig.length())
			throw new ParseException( "Type signature bad form: " + sig );
		switch (sig.charAt(index)) {
		case SIGNATURE_ARRAY:
			String arraySpec = "";
			while (sig.charAt(index) == SIGNATURE_ARRAY) {
				arraySpec = arraySpec + "[]";
				index++;
			}
			return parse( sig, index )+arraySpec;

		case SIGNATURE_CLASS:
			int startIndex = index;
			while ( sig.charAt(index) != SIGNATURE_ENDCLASS)
				index++;
			return sig.substring( startIndex+1, index );

		case SIGNATURE_FUNC:
			int beginFunc = index;
			while (sig.charAt(index) != SIGNATURE_ENDFUNC)
				index++;
			return sig.substring( beginFunc, index+1 );

		default:
			return parsePrimitive( sig.charAt(index) );
		}
	}

	/** Parses method arguments for use in prettyParse; returns an
	  * integer which represents the index of the method return value.
	  * Returns -1 if no return value exists and parsing should terminate.
	  */
	static int parseMethodArguments( JMessage message, String startDelim, String delim, String endDelim, StringBuffer buf )
	throws ParseException {

		// delim goes before every argument but the first.
		String sig = message.signature();
		short num = 0;
		int i = 0;

		int sigLen = sig.length();

		while (i < sigLen) {
			switch (sig.charAt(i)) {

			case SIGNATURE_FUNC:
				buf.append( startDelim );
				break;
			case SIGNATURE_ENDFUNC:
				buf.append( endDelim );

				// if we're at the end of parsing the signature,
				// then return -1 as the signal to terminate
				// further parsing, otherwise return the index of
				// the return value in the signature
				if (i+1 == sigLen)
					return -1;
				else
					return i+1;
			case SIGNATURE_ARRAY:
				if (num > 0) buf.append( delim );
				buf.append( parse(sig,i) );
				num++;
				// Leave i on the element type so the class check below can skip a class element's
				// name.
				while (sig.charAt(i) == SIGNATURE_ARRAY)
					i++;
				break;
			default:
				if (num > 0) buf.append( delim );
				buf.append( parse(sig,i) );
				num++;
				break;
			}
			// This runs after the switch so that both class arguments and class-array arguments
			// skip past their ';'.
			if (sig.charAt(i) == SIGNATURE_CLASS)
				while (sig.charAt(i) != SIGNATURE_ENDCLASS)
					i++;	// class, class array
			i++;
		}

		throw new ParseException( "Method type signature bad form: " + sig );
	}

	/**
	 * Only JVM primitives and 'E' are accepted; the non-JVM codes '7', '8' and '9' throw.
	 */
	static String parsePrimitive( char tchar ) throws ParseException {
		switch (tchar) {
		case SIGNATURE_BYTE:
			return "byte";
		case SIGNATURE_CHAR:
			return "char";
		case SIGNATURE_ENUM:
			return "enum";
		case SIGNATURE_FLOAT:
			return "float";
		case SIGNATURE_INT:
			return "int";
		case SIGNATURE_LONG:
			return "long";
		case SIGNATURE_SHORT:
			return "short";
		case SIGNATURE_VOID:
			return "void";
		case SIGNATURE_BOOLEAN:
			return "boolean";
		case SIGNATURE_DOUBLE:
			return "double";
		default:
			throw new ParseException("Expected a primitive type signature, but got this: "+tchar);
		}
	}

	public static String parseReturnType( String sig ) throws ParseException {
		// A signature with no ')' is parsed from index 0 as a whole.
		return parse(sig,getReturnTypeIndex(sig));
	}

	public static String parseWithValue( String sig, Value value ) throws ParseException {
		String base = parse(sig);
		// A tuple shows its actual element count in the first brackets: "int[]" with 5 elements
		// gives "int[5]".
		if (value instanceof torrerio.values.TupleValue) {
			int left = base.indexOf('[');
			TupleValue tv = (TupleValue)value;
			return base.substring(0,left+1)+tv.actualNumElements()+']'
				+ (left < 0 ? "" : base.substring(left+2));
		}
		else
			return base;
	}

	/** Converts a Java bytecode method type signature into a "human-readable" method name and parameter types scheme.
	  * For instance, given a method <code>m</code> with signature <code>(I[Lpacka.ge.Channel;)V</code>
	  * returns <code>m(int, packa.ge.Channel[])</code>.
	  * Note that the return type is NOT included in the output; see {@link #prettyParseWithReturnValue}.
	  */
	public static String prettyParse( JMessage message ) throws ParseException {
		// Only a starting capacity: a one-letter code like 'I' becomes "int", hence 3 per
		// character. The buffer grows if the estimate is too small.
		StringBuffer buf = new StringBuffer(
				message.name().length()
				+ 3*message.signature().length()
				+ 5	// = 2 delim's + 2 paren's + 1 void return
		);
		prettyParse( message, buf );
		return new String( buf );
	}

	/** Parses "nice" text for method type signature. */
	static int prettyParse( JMessage message, StringBuffer buf )
	throws ParseException {

		// A constructor shows its implementor's short name and returns -1, so no return type is
		// appended.
		if ((message.name()).equals("<init>")) {
			buf.append(message.implementor().shortName());
			parseMethodArguments( message, "(", ", ", ")", buf );
			return -1;
		}

		// A static initializer gets fixed text with no argument list.
		if ((message.name()).equals("<clinit>")) {
			buf.append("static initializer");
			return -1;
		}
		else {
			buf.append( message.name() );
			return parseMethodArguments( message, "(", ", ", ")", buf );
		}
	}

	public static String prettyParseWithReturnValue( JMessage message ) throws ParseException {

		String sig = message.signature();
		int sigLen = sig.length();

		// An empty signature would make parseMethodArguments throw, so "" is returned first.
		if (sigLen == 0)
			return "";

		StringBuffer buf = new StringBuffer(
				message.name().length()
				+ 3*sigLen
				+ 10	// allow for length of " --> " as well as method names and delims
		);

		int returnValueIndex = prettyParse( message, buf );
		// Example: "m" with "(I)V" gives "m(int) --> void". Constructors, static initializers and
		// signatures with nothing after ')' give -1.
		if (returnValueIndex > 0) {
			buf.append( " --> " );
			buf.append( parse(sig,returnValueIndex) );
		}

		return new String( buf );
	}

	public static boolean primitiveReturnType( String sig ) {
		int i = 0;
		// Scans to the first ')'. A 'V' return counts as primitive here.
		byte[] sigBytes = sig.getBytes();
		while (sigBytes[i] != (byte)SIGNATURE_ENDFUNC)
			i++;
		i++;
		return sigBytes[i] != (byte)SIGNATURE_FUNC
		&& sigBytes[i] != (byte)SIGNATURE_CLASS
		&& sigBytes[i] != (byte)SIGNATURE_ARRAY;
	}

	public static boolean returnsVoid( String sig ) {
		// A null or empty signature is treated as returning void.
		if (sig == null || sig.length() == 0)
			return true;
		return sig.charAt(getReturnTypeIndex(sig)) == SIGNATURE_VOID;
	}

	/** Safe parse for method type signature.  Does <b>not</b> throw
	  * ParseException; on error returns "??".  Very useful when you
	  * don't want to inflict the &quot;throws ParseException&quot;
	  * clause on everybody who uses you.
	  */
	public static String safeParse( String sig ) {
		// Only ParseException is caught; other runtime exceptions, such as from charAt, still
		// propagate.
		try {
			return parse( sig );
		}
		catch (ParseException e) {
			return "??";
		}
	}

	/** Safe parseWithValue for method type signature.  Does <b>not</b> throw
	  * ParseException; on error returns "??".  Very useful when you
	  * don't want to inflict the &quot;throws ParseException&quot;
	  * clause on everybody who uses you.
	  */

	public static String safeParseWithValue( String sig, Value value ) {
		try {
			return parseWithValue( sig, value );
		}
		catch (ParseException e) {
			return "??";
		}
	}

	/**
	 * Size in bytes, with references and boolean counted as 4. Any other code, 'V' included,
	 * prints a warning and counts as 4.
	 */
	public static int size( char type ) {
		switch (type) {
		// Java Virtual Machine signature characters
		case SIGNATURE_ARRAY:
		case SIGNATURE_CLASS:
		case SIGNATURE_FUNC:
			return 4; // 32-bit pointer
		case SIGNATURE_BOOLEAN:
			return 4;
		case SIGNATURE_BYTE:
			return 1;
		case SIGNATURE_CHAR:
			return 2; // 16-bit
		case SIGNATURE_SHORT:
			return 2;
		case SIGNATURE_FLOAT:
			return 4;
		case SIGNATURE_INT:
			return 4;
		case SIGNATURE_DOUBLE:
			return 8;
		case SIGNATURE_LONG:
			return 8;

		default:
			System.err.println("Unknown type signature: "+type);
			return 4;
		}
	}

	/** Converts a Java bytecode type signature character into a "nicer-looking" name for output.
	  */
	public static String toString( char type ) {
		// Covers the non-JVM '9' as "string"; '7', '8' and unknown codes give "??".
		switch (type) {

		case SIGNATURE_VOID:	return "void";
		case SIGNATURE_ARRAY:	return "arrayof";
		case SIGNATURE_BOOLEAN:	return "boolean";
		case SIGNATURE_BYTE:	return "byte";
		case SIGNATURE_CHAR:	return "char";
		case SIGNATURE_SHORT:	return "short";
		case SIGNATURE_CLASS:	return "class";
		case SIGNATURE_FUNC:	return "function";
		case SIGNATURE_FLOAT:	return "float";
		case SIGNATURE_ENUM:	return "enum";
		case SIGNATURE_INT:		return "int";
		case SIGNATURE_DOUBLE:	return "double";
		case SIGNATURE_LONG:	return "long";
		case SIGNATURE_STRING:	return "string";

		default:
			return "??";
		}
	}

}
