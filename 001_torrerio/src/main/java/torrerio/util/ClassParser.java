/*
 * Splits a dotted or slash-separated name at whichever of its last '/', '\' or '.' comes latest.
 * className and packageName are the same split under other names: "java.lang.String" gives
 * "String" and "java.lang".
 */
package torrerio.util;

public class ClassParser {

public static String className(String path) {
    return leafName(path);
}

public static String leafName(String path) {
    // check for '/' or '\' or '.'
    int sepIndex =
        Math.max(
            Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')),
            path.lastIndexOf('.'));
    // With no separator, the whole input is the leaf name.
    if (sepIndex < 0) return path;

    return path.substring(sepIndex + 1);
}

public static String packageName(String path) {
    return pathName(path);
}

public static String pathName(String name) {
    // check for '/' or '\' or '.'
    int sepIndex =
        Math.max(
            Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')),
            name.lastIndexOf('.'));
    // With no separator there is no path part, so this returns null rather than an empty string.
    if (sepIndex < 0) return null;

    return name.substring(0, sepIndex);
}
}
