/*
 * Defers references whose targets may not be loaded yet, keyed by source object, and resolves them
 * when a generation ends. doEndGeneration resolves the pending list before clearing it and before
 * the parent's end-of-generation step runs. Targets still unknown at that point are dropped.
 */
package torrerio.trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import torrerio.entities.JObject;
import torrerio.util.MyLong;

public class OnePassOutOfProcessBinaryLoader extends OutOfProcessBinaryLoader
{
    HashMap _refsToRemember = new HashMap();


    public OnePassOutOfProcessBinaryLoader( EventSource p, boolean showProgress, 
				      String fileName, 
				      Reader file, int position)
	throws Exception
    {
	super( p, showProgress, fileName, file, position );
	System.err.println( "One Pass OutOfProcess Loader" );
    }


    void cleanupAfterLoadCompletion()
    {
	// Dropping the map releases every pending reference; no further generation may end after this.
	_refsToRemember = null;
	super.cleanupAfterLoadCompletion();
    }

    void doEndGeneration()
    {
	processForwardRefs();
	_refsToRemember = new HashMap();
	super.doEndGeneration();
    }

    void processForwardRefs()
    {
	for ( Iterator ii = _refsToRemember.keySet().iterator(); ii.hasNext(); ) {
	    JObject from = (JObject) ii.next();
	    for ( Iterator rr = ((ArrayList) _refsToRemember.get( from ) ).iterator(); rr.hasNext(); ) {
		MyLong refid = (MyLong) rr.next();
		// An id that is still unknown after the whole generation is skipped and no edge is added.
		JObject to = findObject( refid.longValue() );
		if ( to != null )
                    addRef( from, to );
	    }
	}
    }

    void handleForwardRef( JObject from, long refid )
    {
	// Creates the list on first use for each source object, so a source with several pending
	// targets keeps them all.
	ArrayList reflist = (ArrayList) _refsToRemember.get( from );
	if ( reflist == null ) {
	    reflist = new ArrayList();
	    _refsToRemember.put(from, reflist);
	}
	reflist.add( new MyLong( refid ));
    }
    
}
