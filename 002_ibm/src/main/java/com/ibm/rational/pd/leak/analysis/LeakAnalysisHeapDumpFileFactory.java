/*
 * Picks the heap-dump file class for a pair of model dumps from the HEAP_FILE_TYPE option in the
 * first dump's agent configurations. getHeapDumpType finds that value, and each create method maps
 * ibm, hprof, svc and optHeap to the matching LeakAnalysisHeapDumpFile subclass, returning null
 * for any other or missing value. The three create methods build the same object and differ only
 * in the interface type they return.
 */
package com.ibm.rational.pd.leak.analysis;

import java.util.Iterator;

import org.eclipse.emf.common.util.EList;
import org.eclipse.hyades.models.hierarchy.TRCAgentProxy;
import org.eclipse.hyades.models.hierarchy.TRCConfiguration;
import org.eclipse.hyades.models.hierarchy.TRCOption;
import org.eclipse.hyades.models.trace.TRCHeapDump;

public class LeakAnalysisHeapDumpFileFactory {
    
    /**
     * These hold the same strings as the LeakAnalysis constants, which are the ones the create
     * methods actually compare against.
     */
    public static final String HPROF_HEAP_DUMP_TYPE = "hprof";
    public static final String IBM_HEAP_DUMP_TYPE = "ibm";
    public static final String SVC_HEAP_DUMP_TYPE = "svc";
    public static final String OPT_HEAP_DUMP_TYPE = "optHeap";
    
    private static String getHeapDumpType(TRCHeapDump hd)
    {
        boolean found=false;
        String heapDumpType=null;
        
        // Find the TRCOption that holds the heap dump file type.
        TRCAgentProxy agentProxy = hd.getProcess().getAgent().getAgentProxy();
        
        //noinspection unchecked
        Iterator<TRCConfiguration> cfgIt = agentProxy.getConfigurations().iterator();
        // The found flag stops both loops at the first HEAP_FILE_TYPE option, so an earlier
        // configuration wins over a later one.
        while (cfgIt.hasNext() && (!found))
        {
            TRCConfiguration cfg = cfgIt.next();
            //noinspection unchecked
            EList<TRCOption> options = cfg.getOptions();
            // Configurations without options are skipped.
            if(options != null)
            {
                //noinspection unchecked
                Iterator<TRCOption> it = options.iterator();
                while (it.hasNext() && !found) 
                {
                    TRCOption opt = it.next();
                    // The key match is exact and case-sensitive.
                    if (opt.getKey().equals("HEAP_FILE_TYPE")){
                        found = true;
                        heapDumpType=opt.getValue();
                    }
                }
            }
        }
        
        // Null when no configuration holds the option.
        return heapDumpType;
    }

    public static IImportHeapDumpFile createImportHeapDumpFile(TRCHeapDump hd1, TRCHeapDump hd2) {
		LeakAnalysisHeapDumpFile hdFile= null;
		
        String heapDumpType= getHeapDumpType(hd1);

        // A null or empty type leaves hdFile null, and LeakAnalysis reports that as
        // HEAP_DUMP_TYPE_NOT_DEFINED.
        if (heapDumpType!= null && heapDumpType.length()>0) {
        	// Matching is case-sensitive: a value of IBM matches no subclass, and the result is
        	// null.
        	if (heapDumpType.equals(LeakAnalysis.IBM_HEAP_DUMP_TYPE)){
        		hdFile= new  LeakAnalysisIBMHeapDumpFile (hd1, hd2);
        	}
        	if (heapDumpType.equals(LeakAnalysis.HPROF_HEAP_DUMP_TYPE)) {        	
        		hdFile= new LeakAnalysisHprofHeapDumpFile(hd1, hd2);
        	}
        	if (heapDumpType.equals(LeakAnalysis.SVC_HEAP_DUMP_TYPE)) {        	
        		hdFile= new LeakAnalysisSVCHeapDumpFile(hd1, hd2);
        	} 
        	if (heapDumpType.equals(LeakAnalysis.OPT_HEAP_DUMP_TYPE)) {        	
        		hdFile= new LeakAnalysisOptHeapDumpFile(hd1, hd2);
        	} 
        } 
        
        return hdFile; 
	}

	public static IRACHeapDumpFile createRACHeapDumpFile(TRCHeapDump hd1, TRCHeapDump hd2) {
		LeakAnalysisHeapDumpFile hdFile= null;
		
        String heapDumpType= getHeapDumpType(hd1);

        if (heapDumpType!= null && heapDumpType.length()>0) {
        	if (heapDumpType.equals(LeakAnalysis.IBM_HEAP_DUMP_TYPE)){
        		hdFile= new  LeakAnalysisIBMHeapDumpFile (hd1, hd2);
        	}
        	if (heapDumpType.equals(LeakAnalysis.HPROF_HEAP_DUMP_TYPE)) {        	
        		hdFile= new LeakAnalysisHprofHeapDumpFile(hd1, hd2);
        	}
         	if (heapDumpType.equals(LeakAnalysis.SVC_HEAP_DUMP_TYPE)) {        	
        		hdFile= new LeakAnalysisSVCHeapDumpFile(hd1, hd2);
        	}
           	if (heapDumpType.equals(LeakAnalysis.OPT_HEAP_DUMP_TYPE)) {        	
        		hdFile= new LeakAnalysisOptHeapDumpFile(hd1, hd2);
        	} 
        }
        
        return hdFile;
	}
	
	public static IHeapDumpFile createHeapDumpFile(TRCHeapDump hd1, TRCHeapDump hd2) {
		LeakAnalysisHeapDumpFile hdFile= null; 
		
        String heapDumpType= getHeapDumpType(hd1);

        if (heapDumpType!= null && heapDumpType.length()>0) {
        	if (heapDumpType.equals(LeakAnalysis.IBM_HEAP_DUMP_TYPE)){
        		hdFile= new  LeakAnalysisIBMHeapDumpFile (hd1, hd2);
        	}
        	if (heapDumpType.equals(LeakAnalysis.HPROF_HEAP_DUMP_TYPE)) {        	
        		hdFile= new LeakAnalysisHprofHeapDumpFile(hd1, hd2);
        	}
        	if (heapDumpType.equals(LeakAnalysis.SVC_HEAP_DUMP_TYPE)) {        	
        		hdFile= new LeakAnalysisSVCHeapDumpFile(hd1, hd2);
        	}
        	if (heapDumpType.equals(LeakAnalysis.OPT_HEAP_DUMP_TYPE)) {        	
        		hdFile= new LeakAnalysisOptHeapDumpFile(hd1, hd2);
        	}  
        }    
        
        return hdFile;
	}	

}
