package torrerio.util;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;

/**
 * Simple extension of <code>PrintWriter</code> to format text
 * in Comma-Separated-Value notation.
 */
public class CSVPrintWriter extends PrintWriter {
public CSVPrintWriter(OutputStream out) {
    super(out);
}

public CSVPrintWriter(OutputStream out, boolean autoFlush) {
    super(out, autoFlush);
}

public CSVPrintWriter(Writer out) {
    super(out);
}

public CSVPrintWriter(Writer out, boolean autoFlush) {
    super(out, autoFlush);
}

/**
 * When system property YO is set, fields are written bare and separated by tabs. Otherwise they
 * are quoted and separated by ", ". In both modes commas inside a field become spaces.
 */
public void printField(String s) {
    if (System.getProperty("YO") != null) {
        // Tab-separated-value mode
        print(s.replace(',', ' '));
    } else {
        // Comma-separated-value mode: replace commas with blanks and quote
        print("\"" + s.replace(',', ' ') + "\"");
    }
}

public void printSeparator() {
    if (System.getProperty("YO") != null) {
        print("\t");
    } else {
        print(", ");
    }
}
}
