/*
 * Holds the string and int constants shared across the leak UI. These include keys for wizard and
 * preference settings, command-line switches for heap dump types with their "multiple" flags, CSS
 * fragments for HTML panes, and job names. Everything is a static final field read at class load,
 * so the values never change at run time.
 */
package com.ibm.rational.pd.leak.ui;

public class LeakbotConstants {		
	//WIZARD Constants	
	public static final String WIZ_SETTING_HD_TYPE = 		"heapdumptype";
	public static final String WIZ_SETTING_SRC_COMBO_LIST = "sourcecombolist";
	public static final String WIZ_SETTING_SRC_COMBO_SELECTION ="sourcecomboselection";
	public static final String WIZ_SETTING_PROJECT_NAME = 	"projectname";
	public static final String WIZ_SETTING_MONITOR_NAME =		"monitorname";
	public static final String WIZ_SETTING_SILENT_OVERWRITE ="overwritewithoutasking";
	public static final String WIZ_SETTING_HEAP_DUMP_FILTERS ="savedheapdumpfilters";	
	public static final String WIZ_SETTING_LEAK_ANALYSIS_FILTERS ="savedleakanalysisfilters";		

	/**
	 * The LAUNCH_SETTING and ANALYZE_SETTING strings are preference-store keys.
	 * LeakbotUIPlugin.initializeDefaultPluginPreferences gives them defaults of 600 for both
	 * times, false for manual collection and for live monitoring, and 20 for both thresholds.
	 */
	public static final String LAUNCH_SETTING_HEAPDUMP1_TIMEINSECS = "com.ibm.rational.pd.leak.ui.leakdetectsecondsfirst";
	public static final String LAUNCH_SETTING_HEAPDUMP_FINAL_TIMEINSECS = "com.ibm.rational.pd.leak.ui.leakdetectsecondslast";
	public static final String LAUNCH_SETTING_HEAPDUMP_MANUAL_DATA_COLLECTION = "com.ibm.rational.pd.leak.ui.manualdatacollection";
	public static final String LAUNCH_SETTING_LIVE_MONITORING = "com.ibm.rational.pd.leak.ui.livemonitoring";	
	public static final String LAUNCH_SETTING_THRESHOLD = "com.ibm.rational.pd.leak.ui.leakdetectthreshold";
	public static final String ANALYZE_SETTING_THRESHOLD = "com.ibm.rational.pd.leak.ui.analyzeleakdetectthreshold";
	public static final int NUM_HEAPDUMP_TYPES =4;
	
    /**
     * Each switch starts with the same "-" as CMD_LINE_SWITCH_PREFIX and OPTION_SWITCH_PREFIX.
     * BINARY_OPTIMIZED_PARAM is that prefix plus OPTIONS_OPTIMIZED_HEAPDUMP, so keep the two in
     * step when either changes.
     */
    public static final String IBM_JVM_PARAM = "-ibm"; //$NON-NLS-1$
    public static final String SUN_JVM_PARAM = "-hprof"; //$NON-NLS-1$
    public static final String LEAKBOT_PARAM = "-tcmxml"; //$NON-NLS-1$
    public static final String IBM_390_PARAM = "-ibm390"; //$NON-NLS-1$    
	public static final String IBM_390_PARAM_PORTABLE = "-svc";	//$NON-NLS-1$
	public static final String BINARY_OPTIMIZED_PARAM = "-optHeap";	//$NON-NLS-1$

	/**
	 * These flags are kept as the strings "true" or "false", not as booleans, and they pair by
	 * name with the switches above: hprof and tcmxml are "true", the rest are "false".
	 */
	public static final String MULTIPLE_IBM_VAL = "false";			//$NON-NLS-1$
	public static final String MULTIPLE_HPROF_VAL = "true";			//$NON-NLS-1$
	public static final String MULTIPLE_TCMXML_VAL = "true";		//$NON-NLS-1$
	public static final String MULTIPLE_IBM390_VAL = "false";		//$NON-NLS-1$
	public static final String MULTIPLE_SVC_VAL = "false";			//$NON-NLS-1$
    public static final String MULTIPLE_OPTIMIZED_VAL = "false";    //$NON-NLS-1$;
      
	public static final String OPTION_SWITCH_PREFIX = "-";			//$NON-NLS-1$
    public static final String OPTIONS_OPTIMIZED_HEAPDUMP = "optHeap";     //$NON-NLS-1$;
    public static final String OPTIMIZED_HEAP_INFO = "OPTHEAP";                //$NON-NLS-1$;
    /**
     * Built from OPTIMIZED_HEAP_INFO when the class initialises, giving "FINAL_OPTHEAP"; renaming
     * the base value renames both.
     */
    public static final String FINAL_OPTIMIZED_HEAP_INFO = "FINAL_" + OPTIMIZED_HEAP_INFO;  //$NON-NLS-1$;
    
    /**
     * These fragments become CSS rules once a font name and size are spliced between them. For
     * example, HTML_CMDS_0 + "Arial" + HTML_CMDS_1 + "9pt" + HTML_END_BRACKET gives "p, table, td,
     * th {  font-family: Arial; font-size: 9pt}". HTML_CMDS_3 closes its own brace.
     */
    public static final String HTML_CMDS_0 = "p, table, td, th {  font-family: ";   //$NON-NLS-1$
    public static final String HTML_CMDS_1 = "; font-size: ";    //$NON-NLS-1$
    public static final String HTML_END_BRACKET = "}";  //$NON-NLS-1$
    public static final String HTML_CMDS_2 = "body {  font-family: "; //$NON-NLS-1$
    public static final String HTML_CMDS_3 = "; clip:   rect(   ); margin-top: 5mm; margin-left: 3mm}"; //$NON-NLS-1$
    public static final String EMPTY_STRING = ""; //$NON-NLS-1$
    /**
     * Read once from the line.separator system property, so it is "\n" or "\r\n" depending on the
     * platform the JVM runs on.
     */
    public static final String NEWLINE_STRING = System.getProperties().getProperty("line.separator");  //$NON-NLS-1$
    /**
     * LeakbotUIPlugin.makeHelpString joins this id, a "." and a suffix to form help context ids,
     * such as "com.ibm.rational.pd.leak.ui.pd_lb_mnu_capture_heap_dump".
     */
    public static final String PLUGIN_ID = "com.ibm.rational.pd.leak.ui";  //$NON-NLS-1$
    public static final String CMD_LINE_SWITCH_PREFIX = "-";   //$NON-NLS-1$
    
    public static final String WAITING_START_TIME = "WAITING_START_TIME";
    public static final String JOB_EXPAND="EXPAND";
    public static final String JOB_ANALYZE="ANALYZE";
}
