/*
 * Compares strings loosely for searching: exactly, by prefix up to a '*' wildcard in the second
 * string, or by substring containment. Both strings are lower-cased unless case sensitivity is
 * asked for.
 */
package torrerio.util;

public class FuzzyStringCompare {
static final String DEFAULT_WILDCARD = "*";
public static boolean fuzzySuffixEquals(
        String wildcard,
        String value1,
        String value2) {
    if (value2.equals(value1)) {
        return true;
    }
    // Only text before the first wildcard is compared, and whatever follows it is ignored: "foo*"
    // matches "foobar", and "fo*x" matches "fox1".
    int wcix = value2.indexOf(wildcard);
    // Checking wcix against value1's length keeps substring in range; a value1 shorter than the
    // prefix yields false.
    if (wcix >= 0 && wcix <= value1.length()) {
        return value2.substring(0, wcix).equals(value1.substring(0, wcix));
    } else {
        return false;
    }
}

public static boolean fuzzySuffixEquals(String value1, String value2) {
    return fuzzySuffixEquals(DEFAULT_WILDCARD, value1, value2);
}

public static boolean fuzzyEquals(String v1, String v2) {
    return fuzzyEquals(false, false, v1, v2);
}

/**
 * Always case-insensitive; exact selects plain equality.
 */
public static boolean fuzzyEquals(boolean exact, String v1, String v2) {
    return fuzzyEquals(false, exact, v1, v2);
}

public static boolean fuzzyEquals(
        boolean caseSens,
        boolean exact,
        String v1,
        String v2) {
    if (!caseSens) {
        v1 = v1.toLowerCase();
        v2 = v2.toLowerCase();
    }
    if (exact) {
        return v1.equals(v2);
    } else if (v2.indexOf(DEFAULT_WILDCARD) != -1) {
        return fuzzySuffixEquals(DEFAULT_WILDCARD, v1, v2);
    } else {
        // Without a wildcard, v2 need only occur somewhere in v1, so "getValue" fuzzy-equals
        // "value".
        return v1.indexOf(v2) >= 0;
    }
}
}
