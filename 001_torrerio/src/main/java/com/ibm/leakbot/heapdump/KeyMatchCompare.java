/*
 * Reads a matches file into a MatchSummaryWithCPI, a summary that also keeps each key's matched
 * units.
 */
package com.ibm.leakbot.heapdump;

import java.io.IOException;

/**
 * Reads matches files for comparison.
 */
public class KeyMatchCompare {
    public static MatchSummaryWithCPI parseMatchesWithCPI(String matchesFileName) throws IOException {
        MatchSummaryWithCPI summary = new MatchSummaryWithCPI();
        summary.parse(matchesFileName);
        return summary;
    }
}
