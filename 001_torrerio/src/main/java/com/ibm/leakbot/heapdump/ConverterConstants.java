/*
 * Single-character tags that mark the kind of each line in a converted heap-dump text file
 * (headers, classes, objects, arrays, references, roots, moves), plus small integer codes for
 * fringe, age and dominance states. FileConverter picks a handler by comparing a line's first
 * character with these tags.
 */
package com.ibm.leakbot.heapdump;

public interface ConverterConstants
{
    static final char
    	GENERATION_END = 'G',
    	CLASS = 'C', 
    	CLASS_DEFINE = 'D', 
    	OBJECT = 'O', 
    	PRIMITIVE_ARRAY = 'P',
    	OBJECT_ARRAY = 'A', 
    	OBJECT_REF = 'R',
    	CLASS_REF = 'Q',
    	ARRAY_REF = 'S',
    	GENERATION = 'G';

    static final char
	    SVC_HEADER    = 'i',
	    IBM_HEADER    = 'h',
	    HPROF_HEADER  = 'j';
    
    /**
     * 'U' is also CLASS_UNLOAD below. A switch on the first character can use the letter only
     * once, and FileConverter sends 'U' lines to processRoot.
     */
    static final char
    		UNKNOWN_ROOT = 'U',
    		JAVA_STACK_ROOT = 'J',  
    		NATIVE_STACK_ROOT = 'N',
			STATIC_ROOT = 'Z',
    		THREAD_ROOT = 'T',
    		JNI_LOCAL_ROOT = 'X',
    		JNI_GLOBAL_ROOT = 'Y',
    		SYNTHETIC_ROOT = 'E',
    		HELD_BY_MONITOR_ROOT = 'M';
    
    static final char
    		CLASS_UNLOAD = 'U',
    		OBJECT_MOVE = 'V';
    
    static final char
	    BOTTOM = 'B',
	    CLASS_OBJECT = 'D',
	    DANGLING_OBJECT = 'F',
	    REGION_KEY = 'K',
	    REGION_KEY_WITH_CHILDREN_EXTENDED_CHANGE_PROXY = '@',
	    NASCENT_KEY = '&',
            REGION_MATCHES = 'W',
            DFS_TO_OID_MAPPING = '^',
            BURIED_MATCHES = '%',
            DIGEST_ID = '$',
            PARENT_REGION = '#';

    /**
     * The values overlap between groups: IS_OLD and IS_ON_HISTORIC_FRINGE are both 1, and the
     * DOMINATES_ codes reuse 0 to 2. Compare a value only with codes from its own group.
     */
    static final int IS_ON_FRINGE = 0;
    static final int IS_ON_HISTORIC_FRINGE = 1;
    static final int IS_NOT_ON_EVOLVING_WAVEFRONT = 2;
    static final int IS_OLD = 1;
    static final int DOMINATES_EVOLVING_WAVEFRONT = 0;
    static final int DOMINATES_ONLY_NEW = 1;
    static final int DOMINATES_ONLY_OLD = 2;
}
