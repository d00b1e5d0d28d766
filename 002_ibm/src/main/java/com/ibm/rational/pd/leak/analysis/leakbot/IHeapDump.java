package com.ibm.rational.pd.leak.analysis.leakbot;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * One heap dump that the leakbot operations can convert and walk.
 */
public interface IHeapDump
{
    /**
     * @return a name for the dump, used as the stem of the files derived from it
     */
    public String getName();

    /**
     * Prepares the dump file before getHeapDumpFile is read, for example by splitting an HPROF
     * file into its generations.
     */
    public void preProcessing() throws FileNotFoundException, LeakbotOperationException, IOException;

    /**
     * Converts the dump to leakbot format if needed, then runs DFS on it, writing the DFS files
     * named after dfsRoot.
     */
    public void runDFS(String dfsRoot) throws LeakbotOperationException, IOException;

    /**
     * Deletes the files this dump has derived.
     */
    public void cleanup();

    /**
     * @return the file the operations read for this dump
     */
    public File getHeapDumpFile() throws FileNotFoundException;

    public int getId();

    /**
     * @return the file the dump came from, or null if there is none
     */
    public File getOriginalHeapDumpFile();
}
