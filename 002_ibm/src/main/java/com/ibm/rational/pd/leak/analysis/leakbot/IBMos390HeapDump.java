/*
 * Accepts an OS/390 dump path and temporary directory but performs no analysis: every operation is
 * empty, so runDFS produces nothing and cleanup has nothing to release.
 */
package com.ibm.rational.pd.leak.analysis.leakbot;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/*
 * IBM OS/390 heap dump object; analysis is not implemented.
 */
public class IBMos390HeapDump implements IHeapDump
{
    /**
     * Stored by the constructor but read by no method.
     */
    private LeakbotExecutor leakbotCmdExecutor;
    
    private File  os390DumpFile;

    private File  tmpDir;
    
    private LeakbotHeapDump lbHeapDump;
    
    public IBMos390HeapDump(LeakbotExecutor leakbotCmdExecutor, String os390DumpFilePath, String tmpDir)
    {
        this.leakbotCmdExecutor = leakbotCmdExecutor;
        this.os390DumpFile = new File(os390DumpFilePath);
        this.tmpDir = new File(tmpDir);

        this.lbHeapDump = null;
    }

    @Override
    public String getName()
    {
        return this.os390DumpFile.getName();
    }
    
    @Override
    public void preProcessing()  throws FileNotFoundException, LeakbotOperationException, IOException
    {
    }
    
    @Override
    public void runDFS(String args) throws LeakbotOperationException, IOException
    {
    }
    
    @Override
    public void cleanup()
    {
    }
    
    public static void main(String[] args)
    {
    }
    
    /**
     * Returns null, as getOriginalHeapDumpFile does, so callers get no file for this type.
     */
    public File getHeapDumpFile()
    {
        return null;
    }
    
    /**
     * Fixed at 0, since no id is stored.
     */
    public int getId() {
    	return 0;
    }
    
	public File getOriginalHeapDumpFile() {
		return null;
	}


}
