package com.ibm.leakbot.heapdump;

import com.ibm.leakbot.heapdump.util.IntHashSet;
import com.ibm.leakbot.heapdump.util.Parser;

import java.util.HashMap;

/**
 * A match summary that also keeps the change proxy instances, the units, of each key.
 */
public class MatchSummaryWithCPI extends DefaultMatchSummaryImpl {
    private final HashMap _key2instances = new HashMap();

    void handleMatchedInstances(int keyid, int matches, int startIdx, Parser parser)
        throws Parser.ParserException
    {
        IntHashSet instances = (IntHashSet) _key2instances.get(Integer.valueOf(keyid));
        if (instances == null) {
            instances = new IntHashSet(0.7f, 4);
            _key2instances.put(Integer.valueOf(keyid), instances);
        }
        for (int i = 0; i < matches; i++) {
            instances.add(parser.getHex(startIdx + i));
        }
    }

    /**
     * Applies app to the heap id of each unit of the key.
     */
    public void applyToMatchedInstances(int keyId, IntHashSet.Apply app) {
        IntHashSet instances = (IntHashSet) _key2instances.get(Integer.valueOf(keyId));
        if (instances != null) {
            instances.apply(app);
        }
    }
}
