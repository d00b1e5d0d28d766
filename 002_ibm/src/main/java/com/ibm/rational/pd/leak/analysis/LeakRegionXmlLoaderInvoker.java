/*
 * Forwards each line of leak region output to an XMLLoader as UTF-8 bytes. The start signal is
 * ignored, and finish sends a closing TRACE tag.
 */
package com.ibm.rational.pd.leak.analysis;

import com.ibm.rational.pd.leak.analysis.leakbot.LeakRegionConsumer;

import org.eclipse.hyades.loaders.util.XMLLoader;
import org.eclipse.hyades.models.hierarchy.TRCAgent;

/**
 * Implements a LeakRegionConsumer which pumps leak region output to an
 * XMLLoader specified during construction.
 */
public class LeakRegionXmlLoaderInvoker extends LeakRegionConsumer {
        protected XMLLoader processor;

        public LeakRegionXmlLoaderInvoker(TRCAgent process)
                        throws java.net.UnknownHostException, java.io.IOException {
                // Builds its own loader for the given agent, while the other constructor reuses a
                // loader supplied by the caller.
                processor = new XMLLoader(process);
        }

        public LeakRegionXmlLoaderInvoker(XMLLoader processor)
                        throws java.net.UnknownHostException, java.io.IOException {
                this.processor = processor;
        }

        protected void start() throws java.io.IOException {
                // Ignore start lines since XMLLoader doesn't care
        }

        protected void consumeLine(String line) throws java.io.IOException {
                byte[] raw;
                // Encodes as UTF-8 explicitly, so the output does not depend on the platform
                // charset, and passes the byte count rather than the character count.
                raw = line.getBytes("UTF-8");
                processor.loadEvent(raw, raw.length);
        }

        protected void finish() throws java.io.IOException {
                try {
                        // If the closing tag fails, the error is printed to standard error rather
                        // than rethrown.
                        consumeLine("</TRACE>");
                } catch (java.io.IOException exc) {
                        System.err
                                        .println(Messages
                                                        .getString("ExecuteConverter.STR_ERR_HEAP_DUMP_IMPORT_INVALIDXML"));
                }
        }
}
