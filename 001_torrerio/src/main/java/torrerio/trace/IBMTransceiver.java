package torrerio.trace;

import com.ibm.leakbot.heapdump.util.Parser;

import java.io.InputStream;

/**
 * Adapts the shared transceiver to IBM heap dumps by subtracting a fixed amount from each parsed
 * size.
 */
public class IBMTransceiver extends AbstractHPROFStyleTransceiver {

    public IBMTransceiver(String fileName, InputStream fileStream) {
	super(fileName, fileStream);
    }

    int parseInstanceSize(StatefulParser parser) throws Parser.ParserException {
	// Returns the parsed value minus 16; for example 40 becomes 24.
	return parseInteger(parser) - 16;
    }

    int parsePrimitiveArraySize(StatefulParser parser) throws Parser.ParserException {
	// Array sizes drop by 12 instead, so 40 becomes 28.
	return parseInteger(parser) - 12;
    }

    int parseObjectArraySize(StatefulParser parser) throws Parser.ParserException {
	return parseInteger(parser) - 12;
    }

    String version() { return "IBM HeapDump Transceiver"; }
}
