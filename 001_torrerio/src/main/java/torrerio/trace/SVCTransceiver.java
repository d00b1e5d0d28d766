/*
 * Reads class definitions from text heap dumps, where object ids are hexadecimal and class ids
 * decimal. A known class id only has its class object's references cleared. A new one gets a
 * class, a class object mapped to the object id, and the current time as creation time.
 */
package torrerio.trace;

import com.ibm.leakbot.util.MyStringTokenizer;

import java.io.InputStream;

import torrerio.entities.JClass;
import torrerio.entities.JObject;

public class SVCTransceiver extends AbstractHPROFStyleTransceiver {

    /**
     * Setting the system property B10 to any value makes object ids decimal; otherwise they are
     * parsed in base 16.
     */
    final static int OID_BASE = (System.getProperty("B10") != null) ? 10 : 16;

    public SVCTransceiver(String fileName, InputStream fileStream) {
	super(fileName, fileStream);
    }

    String version() { return "SVC HeapDump Transceiver"; }

    long parseCID(MyStringTokenizer currentLine) {
	return Long.parseLong(currentLine.nextToken(),10);
    }

    long parseOID(MyStringTokenizer currentLine) {
	return Long.parseLong(currentLine.nextToken(), OID_BASE);
    }

    
    void parseClass(MyStringTokenizer currentLine)
    {
	try {
	    // Token order is object id, class name, class id; with base 16, "1a2b Foo 42" maps object
	    // 6699 to class 42.
	    long cid = parseOID(currentLine);
	    String className = currentLine.nextToken();
	    long ncid = parseCID(currentLine);
	    
	    JClass klass = findClass( ncid );
	    if (klass != null) {
		klass.getClassObject().clearRefs();
	    } else {
		klass = new JClass( className );
		addClassMapping(ncid, klass);

		JObject classObject = klass.getClassObject();
		addObjectMapping( cid, classObject );
		classObject.creationTime(getCurrentTime());
	    }

	} 
	catch(NumberFormatException nfe) {
	    System.err.println("Ignoring bogus class define "+nfe);
	}
    }
}
