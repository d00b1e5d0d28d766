/*
 * Plugs HPROF heap dumps into the shared transceiver, changing only the reported version label.
 */
package torrerio.trace;

import java.io.InputStream;

public class HPROFTransceiver extends AbstractHPROFStyleTransceiver {

    public HPROFTransceiver(String fileName, InputStream fileStream) {
	super(fileName, fileStream);
    }

    String version() { return "HPROF HeapDump Transceiver"; }
}
