/*
 * Walks the loader caches of each heap instance of one fixed class loader class, in the dump whose
 * path is args[0]. For each instance it follows the loaderCachePointer field to a cache table and
 * reads that table's bucket array. It then follows each non-zero bucket to a class block and
 * prints every pointer on the way. All offsets come from CType structure layouts, and a class
 * block counts as real when its self field points back to it.
 */
package com.ibm.jvm.svcdump.examples;

import com.ibm.jvm.dump.format.CType;
import com.ibm.jvm.svcdump.AddressSpace;
import com.ibm.jvm.svcdump.Dump;
import com.ibm.jvm.svcdump.Heap;
import com.ibm.jvm.svcdump.HeapClass;
import com.ibm.jvm.svcdump.HeapField;
import com.ibm.jvm.svcdump.HeapObject;
import com.ibm.jvm.svcdump.Jvm;

import java.util.Enumeration;

/**
 * Simple example class that walks the loader caches of a class loader type in a dump.
 */
public class LoaderCache {
    /**
     * Number of 4-byte bucket slots read from each table; slot i is read at the bucket base plus
     * i*4.
     */
    static final int LOADER_CACHE_TABLE_SIZE = 101;
    
	public static void main(String args[]) {
		try {
			
			String className = new String("com/ibm/etools/archive/util/ArchiveFileDynamicClassLoader");
		    Dump dump = new Dump(args[0]);
		    Jvm jvm = dump.getDefaultJvm();
		    AddressSpace addressSpace = dump.getDefaultAddressSpace();
		    
		    Heap heap = jvm.getHeap();
		    HeapClass heapClass = heap.getClass(className);
		    if(heapClass == null) {
		    	System.out.println("could not find class: " + className);
		    	System.exit(0);
		    }
		    HeapField cacheField = heapClass.getField("loaderCachePointer");
		    
		    //get some offsets from core header files
		    int cbOffset = CType.offsetof("ClassCacheEntry", "cb", -1);
		    int selfOffset = CType.offsetof("ClassLoaderShadow", "cache", 0); // get encoded offset of field on struct
		    int utf8_bucket_offset = CType.offsetof("ClassCacheTable", "utf8_bucket", -1);
		    int cache_offset = CType.offsetof("LoaderCacheEntry","cache", 0);
		    // Offset of the self pointer inside a class block: the offset of mirrored_data in the
		    // class structure plus the offset of self within MirroredClassData.
		    int self_offset = CType.offsetof("Classjava_lang_Class","mirrored_data", -1)+
							  CType.offsetof("MirroredClassData","self", -1);
		    int arraybaseoffset = 8;
            Enumeration iter = heap.getObjects();
            while(iter.hasMoreElements()) {
            	HeapObject ho = (HeapObject) iter.nextElement();
            	if(ho.getHeapClass().equals(heapClass)) {
	        	    System.out.println("found object at " + hex(ho.getAddress()) + " points to " + ho.getField(cacheField));
	        	    // The field is read as a long but narrowed to int, so every address below is
	        	    // handled as a 32-bit value; a zero pointer means there is no cache and the
	        	    // instance is skipped.
	        	    int val = (int) ho.getLongField(cacheField);
	        	  	if(val != 0) {
		        	    int bucketval = addressSpace.readInt(val + selfOffset + utf8_bucket_offset);
		        	    System.out.println(" which points to " + hex(bucketval)); 
		        	    for(int i = 0; i < LOADER_CACHE_TABLE_SIZE; i++) {
		        	    	int cacheble = addressSpace.readInt(bucketval+ i*4);
		        	    	if(cacheble == 0)
		        	    		continue;
		        	    	
		        	    	System.out.println("    this then points to " + hex(cacheble));
		        	        
		        	        // The class block pointer is found at the entry address plus
		        	        // cache_offset plus the cb offset.
		        	        int classblock = addressSpace.readInt(cacheble + cache_offset + cbOffset);
		        	        System.out.print("         which then points to " + hex(classblock));
		        	        // a real class block points back to itself
		    	            if(addressSpace.readInt(classblock+ self_offset + arraybaseoffset) == classblock) 
		    	            	System.out.println("");
		    	            else 
		    	            	System.out.println(" is a NOT classblock ");
		        	    }
	        	  	}
            	}
            }
			
		}
		catch(Exception e) {
			// Any exception, such as a missing args[0], ends the whole walk once it has been
			// printed.
			System.out.println("Oops: " + e);
			e.printStackTrace();
		}
	}
	
    static String hex(int i) {
	return Integer.toHexString(i);
}
}
