package com.ibm.rational.pd.leak.analysis.leakbot;

import java.io.File;
import java.io.IOException;

/**
 * A heap dump already in leakbot format (.lb), and the DFS operation that walks it.
 */
public class LeakbotHeapDump
{
    private LeakbotExecutor leakbotCmdExecutor;

    private File lbHeapDumpFile;

    private short dfsOperation;

    /**
     * @param dfsOperation LeakbotExecutor.LEAKBOT_DFS or LEAKBOT_IBM_DFS
     */
    public LeakbotHeapDump(LeakbotExecutor leakbotCmdExecutor, String lbHeapDumpFileName, short dfsOperation)
    {
        this.leakbotCmdExecutor = leakbotCmdExecutor;
        this.lbHeapDumpFile = new File(lbHeapDumpFileName);
        this.dfsOperation = dfsOperation;
    }

    /**
     * Runs the DFS operation with the arguments {lb file, dfsRoot}; it writes dfsRoot-fromTo,
     * -dfsMap, -objects and the other DFS files.
     */
    public void runDFS(String dfsRoot) throws LeakbotOperationException, IOException
    {
        this.leakbotCmdExecutor.execute(this.dfsOperation, new String[] { this.lbHeapDumpFile.getPath(), dfsRoot });
    }

    /**
     * Deletes nothing: the owner deletes the .lb file (getHeapDumpFile) and the analyser the DFS
     * files it named.
     */
    public void cleanup()
    {
    }

    public File getHeapDumpFile()
    {
        return this.lbHeapDumpFile;
    }
}
