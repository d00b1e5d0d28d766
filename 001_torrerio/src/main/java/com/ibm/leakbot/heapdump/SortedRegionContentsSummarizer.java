package com.ibm.leakbot.heapdump;

import com.ibm.leakbot.bot.Leakbot;
import com.ibm.leakbot.heapdump.util.DefaultOwnerChainManagerImpl;
import com.ibm.leakbot.heapdump.util.IntHashSet;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * This is a subclass of the regionContentsSummarizer that takes 
 * precisely the same ojects without reimplementing anything. The `key' 
 * difference between this class and its superclass is in how the regions
 * are sorted and printed. (Regionkey vs. size)
 */

public class SortedRegionContentsSummarizer extends RegionContentsSummarizer{
    
    ////////////////////////////////////////////////////////////////////////
    
    private String _keyfileName;
    
    /**
     * Defaults only; the constructor always overwrites both fields.
     */
    private boolean _elideMaybeCaches = false;
    private boolean _elideMaybeSoftWeak = true;
    
    ////////////////////////////////////////////////////////////////////////
    
    public SortedRegionContentsSummarizer(String keyfileName, 
                                             boolean elideMaybeCaches,
					     boolean elideMaybeSoftWeak,
                                             Fringer.Options fringerOptions) 
	throws Exception {
	
	super(keyfileName,  fringerOptions);
	_keyfileName = keyfileName;
        _elideMaybeCaches = elideMaybeCaches;
	_elideMaybeSoftWeak = elideMaybeSoftWeak;
    }
    
    public boolean elideMaybeCaches() {
        return _elideMaybeCaches;
    }

    public boolean elideMaybeSoftWeak() {
        return _elideMaybeSoftWeak;
    }

    ////////////////////////////////////////////////////////////////////////
    
    /**
     * Grubby little linear lookup on a RegionContents object given
     * a region key.
     */
    
    RegionContentsSummarizer.RegionContents 
     findRegionContents(int which, SortedSet rcs) {
        // Linear scan that returns the first region with the given key, or null. printOutput calls
        // it once per region, so the total cost grows with the product of the two set sizes.
        for (Iterator it = rcs.iterator(); it.hasNext();) {
            RegionContentsSummarizer.RegionContents rc = 
		(RegionContentsSummarizer.RegionContents) it.next();
            if (rc.getRegionKey() == which) { 
                return rc;
            }
        }
        return null;
    }
    
    private void printOutput(SortedSet comps, SortedSet rcs, 
                             ObjectInfoRepository oir, PrintStream ps) 
	throws IOException 
    {
        stepStart("printing detailed region information");

        ps.println();
        ps.println("Detailed Region Information: ");
        ps.println();
        
        KeyOwnerChains koc = new KeyOwnerChains(_keyfileName);
        DefaultOwnerChainManagerImpl ocm = new DefaultOwnerChainManagerImpl();

        // iterate over them going into the heap
        for (Iterator it = rcs.iterator(); it.hasNext();) {

            RegionContentsSummarizer.RegionContents rc = 
		(RegionContentsSummarizer.RegionContents) it.next();

            int rkey = rc.getRegionKey();

            // A region with no owner chain in the key file is skipped entirely, with no header
            // lines printed.
            int [] owners = koc.chainOf(rkey);
            if (owners == null || owners.length < 1) {
                // ignore any that are completely weird
                continue;
            }

            ps.println("Region key: " + rkey);
            ps.println("Leaking unit class: " + koc.changeProxyClassName(rkey));
            ps.println("Owner chain: (from container to leak root)");

            // Starts at the second-to-last entry and walks down to index 0; the last entry of the
            // chain is never printed here.
            for (int i=owners.length-2; i>=0; --i) {
                ps.println("\t|- " + 
			   ((koc.kindOf(owners[i]) == 'D')?"CLASS ":"") +
			   koc.typeOf(owners[i]) + " " + owners[i]);
                
                // remember that the root is special!  If it
                // has no containment, we'll just stop.
                boolean prematureBreak = 
                    ocm.prematureBreak(owners, i, oir);
                    
                // The loop stops as soon as the owner chain manager reports a premature break at
                // index i.
                if (prematureBreak) {
                    break;
                }
            }

            ps.println();

            // comps holds the first snapshot's regions, so comparison info appears only for keys
            // found in both snapshots.
            RegionContentsSummarizer.RegionContents comp = 
		findRegionContents(rkey, comps);
            if (comp != null) {
                ps.println(rc.toStringWithCompInfo(comp));
            } else {
                ps.println(rc.toString());
            }
        }
        stepEnd();
    }
    
    
    /**
     * Every element of treeSet must be an Integer, or the cast throws ClassCastException.
     */
    private void addRegions(IntHashSet intSet, Set treeSet) {
	Iterator it = treeSet.iterator();
	while(it.hasNext()) {
	    Integer tmp = (Integer) it.next();
	    intSet.add(tmp);
	}
    }
    
    /**
     * Order matters: the first snapshot is summarised and released before the second is parsed, so
     * only one snapshot's structures are held at a time.
     */
    public void allStages(String ph1data, String ph2data,
                          String ph1out, String ph2out, PrintStream ps) 
	throws Exception 
    {
        ps.println("Leakbot version: " + Leakbot.VERSION_STR);
        String implver = getClass().getPackage().getImplementationVersion();
	if (implver != null) {
	    ps.println("Build Level: " + implver);
	}

	// Both sets start empty and are filled by printComparisonWithPastSummary below.
	SortedSet keys = new TreeSet();
	SortedSet moreKeys = new TreeSet();

        // i) read the regions generated by the first staging area
        MatchSummaryWithCPI msc = readMatches(ph1out);
 	
	// ii) compare the second matches with the first; the sets keys and
	// moreKeys will be added to (will constitute the regions to
	// determine contents of)
        readMatches(ph2out).printComparisonWithPastSummary(ps, 
                                           new KeyOwnerChains(_keyfileName), 
					   msc, elideMaybeCaches(), 
					   elideMaybeSoftWeak(), 
					   keys, moreKeys);
	
        // iii) parse the leakbot dumping
        Fringer.DFSMap dfsMap = parseDFSMap(ph1data);
        ObjectInfoRepository oir = parseSnapshot(ph1data, dfsMap);
        // Called after parseSnapshot and before calculateObjectAnnotations; the second series
        // keeps the same order.
        dfsMap.finishedWithOIDs();

        ObjectAnnotationRepository oar = 
	    calculateObjectAnnotations(ph1data, oir, dfsMap);
     	
        // intset to hold all the combined regions keys that we need 
	// to pass in
        IntHashSet rks = new IntHashSet(0.7f, 4);
        // add all the regions from `keys' to the set
        addRegions(rks, keys);
	
	SortedSet ss1 = new TreeSet();
	// iv) compute the contents of these regions
	summarizeRegionContents(msc, dfsMap, oir, oar, rks, ss1);
	
	// NOTE:
	// we need to zero out: oir, dfsMap
        oir = null; 
        // Dropping these references lets the first snapshot's structures be collected before the
        // second one is loaded.
        dfsMap = null; // or will hold down memory
        // for the moment, retain the ObjectAnnotationRepository
        
        // ------------SECOND SERIES -------------
	
	// bring in the second set of info and the matches for it
	// in preparation of printing the comparison
        msc = null; // or we will have two of these!
	
	dfsMap = parseDFSMap(ph2data);
        oir = parseSnapshot(ph2data, dfsMap);
        dfsMap.finishedWithOIDs();
	oar = calculateObjectAnnotations(ph2data, oir, dfsMap);
	
	// iii) read in all the regions
	// and iv) also determine all regions that might not have existed
	// before.
        IntHashSet rks2 = new IntHashSet(0.7f, 4);
        // The second snapshot covers the first snapshot's keys plus moreKeys, so regions new in
        // the second snapshot are also summarised.
        addRegions(rks2, keys);
	addRegions(rks2, moreKeys);
	
	SortedSet ss2 = new TreeSet();
	// v) compute the contents of these regions
	// v1) read the second matches
	MatchSummaryWithCPI msc2 = readMatches(ph2out);	
	
	summarizeRegionContents(msc2, dfsMap, oir, oar, 
				rks2, ss2);
	
	// vi) finally print the information for the regions contained in `ss2'
        printOutput(ss1, ss2, oir, ps);
    }
    
    public static void main(String[] args) {

        long start = System.currentTimeMillis();

        System.err.println("");
        System.err.println("*** Leakbot Region Contents Summarization " + 
                           "Tool- sorted by size");
        
        // At least five arguments are required, in fixed positions: key file, two snapshots, then
        // two match files; options may follow them.
        if (args.length < 5) {
          System.err.println("USAGE:: " + SortedRegionContentsSummarizer.class.getName() + " <keys> " +
			     "<snapshot1> <snapshot2> <matches1> " + 
			     "<matches2>");
           return;
    	}
	
        try {
            // parse off the command line options and put them somewhere
            boolean hideCaches = false;
            boolean hideSoftWeak = true;
            String keyfile = args[0];
            String ph1Data = args[1];
	    String ph2Data = args[2];
	    String ph1Out = args[3];
	    String ph2Out = args[4];
	  
	    for(int i = 0; i < args.length; i++) {
            	// An empty argument makes charAt(0) throw; the catch below then exits with status
            	// 1.
            	if (args[i].charAt(0) == '-') {
                    if (args[i].equals("-hide-caches")) {
                    	hideCaches = true;
                    } else if (args[i].equals("-no-hide-softweak")) {
                    	hideSoftWeak = false;
                    } 
                } 
	    }
            
            // Fringer receives the full argument array, not just the options.
            Fringer.Options fOpts = Fringer.parseOptions(args);
 
            IntHashSet rks = null; // regions to compute
            // the case below is for passing in an additional 
	    // command line spec
            // not passed above, delete it?
            if( (args.length - 3) == 1 ) {
                rks = new IntHashSet(0.7f, 4 /* arbtry start */);
                rks.add(Integer.parseInt(args[3]));
            }
            
            SortedRegionContentsSummarizer rcs = 
		new SortedRegionContentsSummarizer(
		    keyfile, hideCaches, hideSoftWeak, fOpts);
            rcs.allStages(ph1Data, ph2Data, ph1Out, ph2Out, System.out);
	} catch (FileNotFoundException ex) {
	    ex.printStackTrace();
	    System.err.println(ex.getMessage());
	    System.exit(1);
	} catch(Exception ex) {
	    ex.printStackTrace();
	    System.err.println(ex.getMessage());
	    System.exit(1);
	}
        
        long end = System.currentTimeMillis();
        
        System.err.println("*** Leakbot SortedRegionContentSummarizer Tool --- done, took " + (end - start) + "ms");
        System.err.println("Done.");
        // The error paths exit with 1 before reaching here, so the timing lines are printed only
        // on success.
        System.exit(0);
    }  
    
}
