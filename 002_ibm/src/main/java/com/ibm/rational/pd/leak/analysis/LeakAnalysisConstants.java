/*
 * Shared error codes and fixed names for leak analysis; the integer codes are what
 * LeakAnalysisValidationException carries when a step fails.
 */
package com.ibm.rational.pd.leak.analysis;

public interface LeakAnalysisConstants {
	
	/**
	 * SUCCESS is the starting value of a heap-dump file's error field; each of the other codes is
	 * set just before it is thrown.
	 */
	public static final int SUCCESS                         = 0;
	public static final int FILE_NOT_EXISTS                 = 1;
	public static final int CANNOT_CREATE_DIR               = 2;
	public static final int REMOTE_WORK_DIR_NOT_DEFINED     = 3;
	public static final int AGENT_NOT_EXISTS                = 4;
	public static final int MOVES_AND_FREES_FILE_INDEX_WRONG= 5;
	public static final int CONNECT_RAC_FAILED              = 6;
	public static final int FILE_TRANSFER_FAILED            = 7;
	public static final int HEAPDUMP_SOURCE_NOT_DEFINED     = 8;
	public static final int LIST_OF_FILES_NOT_AVAILABLE     = 9;
	public static final int HEAP_DUMP_TYPE_NOT_DEFINED      = 10;
	public static final int HEAP_TYPE_MISMATCH              = 11;
	
	public static final String localHeapDumpFileDir= "leakanalysisheapdir";
	
	/**
	 * Compared case-insensitively with the heap dump's source; any other value, IMPORT included,
	 * takes the import path in LeakAnalysis.
	 */
	public static final String HEAP_DUMP_SOURCE_RAC= "RAC";
	public static final String HEAP_DUMP_SOURCE_IMPORT= "IMPORT";
	
	public static final String logFileName= "LeakAnalysis.log";
	
	public static final String leakAnalysisJarFileName="leakAnalysis.jar";
}
