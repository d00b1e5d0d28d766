package com.ibm.leakbot.heapdump;

/**
 * Turns heap dump input into leakbot's representation of heapstate.
 */
public interface HeapdumpProcessor {

    /**
     * Writes the header that starts the output.
     */
    void outputTraceHeader();

    /**
     * Reads the named input and writes its heapstate.
     */
    void process(boolean verbose, String input) throws Exception;
}
