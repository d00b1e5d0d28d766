package torrerio.util;

import java.io.File;
import java.io.FilenameFilter;

public class ExtensionFilenameFilter implements FilenameFilter {

protected String _extension;

/**
 * Constructor for filter taking required extension.
 */
public ExtensionFilenameFilter(String extension) {
    _extension = extension;
}

/**
 * Test the name of the file to determine if it should be included
 * in the directory listing.
 */
public boolean accept(File dir, String name) {
    // The match ignores case, so extension "trc" accepts "RUN.TRC". A null name is rejected.
    return (name != null)
        && name.toUpperCase().endsWith(
            "." + _extension.toUpperCase());
}

}
