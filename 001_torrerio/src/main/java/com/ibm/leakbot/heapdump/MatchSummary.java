package com.ibm.leakbot.heapdump;

import java.util.Collection;

/**
 * What a matches file (see KeyMatcher) says of each key: how many units matched, and what they
 * contain, their own objects and those of nested keys apart.
 */
public interface MatchSummary {
    /**
     * @return the number of units of the key; -1 when the key was not matched
     */
    int getChangeProxyCount(int key);

    long getCountContained(int key);

    long getNestedCountContained(int key);

    long getBytesContained(int key);

    long getNestedBytesContained(int key);

    /**
     * @return the DataStructureDigests of the key's units, or null
     */
    Collection getDigests(int key);
}
