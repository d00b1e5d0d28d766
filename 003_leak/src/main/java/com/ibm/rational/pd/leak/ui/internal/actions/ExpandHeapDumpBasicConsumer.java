package com.ibm.rational.pd.leak.ui.internal.actions;

import com.ibm.rational.pd.leak.analysis.leakbot.LeakRegionConsumer;

import java.io.IOException;
import java.net.UnknownHostException;

import org.eclipse.hyades.loaders.util.HierarchyContext;
import org.eclipse.hyades.models.hierarchy.TRCCollectionMode;

/**
 * Consumes the output of the Leakbot expand heapdump, reporting error
 * messages but loading none of the XML.
 */
public class ExpandHeapDumpBasicConsumer extends LeakRegionConsumer {

	TRCCollectionMode initialCollectionMode = null;
	HierarchyContext hc = null;

	/**
	 * @throws IOException 
	 * @throws UnknownHostException 
	 * 
	 */
	public ExpandHeapDumpBasicConsumer() throws UnknownHostException, IOException {
		super();
	}

	/* (non-Javadoc)
	 * @see com.ibm.rational.pd.leak.analysis.LeakRegionConsumer#start()
	 */
	protected void start() throws IOException {
		// Nothing to prepare, because this consumer never loads into a hierarchy context and so
		// has no collection mode to save.
		return;
	}
	
	/**
	 * consumer line is the handler of each line of the output.
	 * If there's an error you'll go down the ErrorMsg path.  If there's
	 * successful progress you'll get HeapProgress.  Lines starting with '<'
	 * are XML from the converter and are ignored here.
	 */

	protected void consumeLine(String line) throws IOException {
		String cmd[];
		// Each line must be non-empty, and a line starting with '<' needs a second character.
		// Otherwise charAt throws StringIndexOutOfBoundsException.
		if (line.charAt(0) == '<') {
			if (line.charAt(1) == '?') {
				//ignore processing instructions such as <?xml
			}
		} else {
			cmd = line.split(" ");
			if (cmd[0].equals("ErrorMsg")) {
				// Output starts at index 10 ("ErrorMsg" is 8 characters, plus 2), so the space and
				// one more character are dropped. A shorter line throws.
				System.err.println(line.substring("ErrorMsg".length()+2));
			} else if (cmd[0].equals("ErrorMsgQuit")) {
				System.err.println(line.substring("ErrorMsgQuit".length()+2));
			} else if (cmd[0].equals("HeapProgress")) {
				// The value is only parsed and then discarded. A missing or non-numeric value
				// throws.
				Integer.parseInt(cmd[1]);
			}
		}
		

	}

	/* (non-Javadoc)
	 * @see com.ibm.rational.pd.leak.analysis.LeakRegionConsumer#finish()
	 */
	protected void finish() throws IOException {
		
	}

}
