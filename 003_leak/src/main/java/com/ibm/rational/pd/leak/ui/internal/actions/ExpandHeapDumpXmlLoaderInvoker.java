package com.ibm.rational.pd.leak.ui.internal.actions;

import com.ibm.rational.pd.leak.analysis.LeakRegionXmlLoaderInvoker;
import com.ibm.rational.pd.leak.ui.Messages;

import java.io.IOException;
import java.net.UnknownHostException;

import org.eclipse.hyades.loaders.util.HierarchyContext;
import org.eclipse.hyades.loaders.util.InvalidXMLException;
import org.eclipse.hyades.loaders.util.XMLLoader;
import org.eclipse.hyades.models.hierarchy.TRCAgent;
import org.eclipse.hyades.models.hierarchy.TRCCollectionMode;

/**
 * Loads converter XML into the processor. The context's collection mode is switched in start and
 * restored in finish.
 */
public class ExpandHeapDumpXmlLoaderInvoker extends LeakRegionXmlLoaderInvoker {

	TRCCollectionMode initialCollectionMode = null;
	HierarchyContext hc = null;

	/**
	 * @param proc
	 * @throws IOException 
	 * @throws UnknownHostException 
	 */
	public ExpandHeapDumpXmlLoaderInvoker(XMLLoader proc) throws UnknownHostException, IOException {
		super(proc);
	}

	/**
	 * @param agent
	 * @throws IOException 
	 * @throws UnknownHostException 
	 */
	public ExpandHeapDumpXmlLoaderInvoker(TRCAgent agent) throws UnknownHostException, IOException {
		super(agent);
	}

	/* (non-Javadoc)
	 * @see com.ibm.rational.pd.leak.analysis.LeakRegionConsumer#start()
	 */
	protected void start() throws IOException {
		hc = processor.getContext();
		initialCollectionMode = hc.getCollectionMode();
		// Save the current mode first so finish can put it back after loading.
		hc.setCollectionMode(TRCCollectionMode.get(1));
	}
	
	/**
	 * consumer line is the handler of each line of the output.
	 * If there's an error you'll go down the ErrorMsg path.  If there's
	 * successful progress you'll get HeapProgress.  Lines starting with '<'
	 * are XML from the converter and are loaded into the processor.
	 */

	protected void consumeLine(String line) throws IOException {
		String cmd[];
		if (line.charAt(0) == '<') {
			if (line.charAt(1) == '?') {
				//ignore processing instructions such as <?xml
			} else {
				try {
					// Each '<' line is passed to the loader as one event, encoded as UTF-8 and
					// given with its byte length.
					byte[] buffer = line.getBytes("UTF-8");
					processor.loadEvent(buffer, buffer.length);
				} catch (InvalidXMLException e) {
					// A line with invalid XML is reported and skipped. Later lines are still
					// loaded.
					System.err.println(Messages.getString("ExecuteConverter.STR_ERR_HEAP_DUMP_IMPORT_INVALIDXML")); //$NON-NLS-1$
				}
			}
		} else {
			cmd = line.split(" ");
			if (cmd[0].equals("ErrorMsg")) { //$NON-NLS-1$
				System.err.println(line.substring("ErrorMsg".length()+2)); //$NON-NLS-1$
			} else if (cmd[0].equals("ErrorMsgQuit")) { //$NON-NLS-1$
				System.err.println(line.substring("ErrorMsgQuit".length()+2)); //$NON-NLS-1$
			} else if (cmd[0].equals("HeapProgress")) { //$NON-NLS-1$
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
		// Restores the mode only if start saved one. Clearing the fields makes the next start save
		// a fresh mode. If super.finish throws, the mode is not restored.
		super.finish();
		if (initialCollectionMode != null) {
			hc.setCollectionMode(initialCollectionMode);
		}
		hc = null;
		initialCollectionMode = null;
		
	}

}
