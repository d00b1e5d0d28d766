/*
 * Writes a heap dump as an XML trace to a PrintStream, one element per line, through static
 * methods that each print a single record. The caller must call GenerateHeader first, which opens
 * the TRACE element and saves the agent id in a static field. It then writes option, heap dump,
 * class, object, reference and GC root records, and calls GenerateFooter last, which closes TRACE
 * and writes the saved agent id again. Object and class ids are rewritten before output: ids given
 * as OID or CID objects are parsed as hexadecimal, and the value is shifted right by three bits.
 * Class ids 1 to 8 are kept for the primitive types that GeneratePrimitiveClassDefs defines.
 */
package com.ibm.rational.pd.leak.heapdumpconverter;

import java.io.IOException;

import com.ibm.leakbot.heapdump.XMLMatchReporter;

public class XMLFragGenerator extends com.ibm.leakbot.heapdump.AbstractHeapdumpConverter
{

    // Agent id written by the last GenerateHeader call, referenced by GenerateFooter.
    private static String footerAgentId = "";

    static void PrintLine(java.io.PrintStream ps, String str)
    {
        ps.println(str);
    }

    static void PrintErrorMsg(java.io.PrintStream ps, String str)
    {
        ps.println("ErrorMsg :" + str);
    }

    /**
     * Unlike PrintErrorMsg, this flushes the stream, so the message and all buffered output before
     * it are pushed out even if the caller stops writing right after.
     */
    static void PrintErrorMsgQuit(java.io.PrintStream ps, String str)
    {
        ps.println("ErrorMsgQuit :" + str);
        ps.flush();
    }

    /**
     * Writes a plain text line, not an XML element, into the same stream as the trace records.
     */
    static void GenerateControlProgress(java.io.PrintStream ps, int progress)
    {
        PrintLine(ps, "HeapProgress " + progress);
    }

    /**
     * Stores agentId for the footer before printing anything, so GenerateFooter must come after
     * this call. nodeId, processId and agentId each appear twice, once as the id of an element and
     * once as the idRef of the next element, which links node, process, agent and traceStart
     * together.
     */
    static void GenerateHeader(java.io.PrintStream ps, int pid, String hostname, String ipaddr, String nodeId, String prcName, String processId, String agentId)
    {
        footerAgentId = agentId;
        PrintLine(ps, "<?xml version=\"1.0\"?>");
        PrintLine(ps, "<TRACE>");
        PrintLine(ps, "<node nodeId=\"" + nodeId + "\" hostname=\"" + hostname + "\" ipaddress=\"" + ipaddr + "\" timezone=\"0\" time=\"0\"/>");
        PrintLine(ps, "<processCreate processId=\"" + processId + "\" name=\"" + prcName + "\" pid=\"" + pid + "\" nodeIdRef=\"" + nodeId + "\" time=\"0\" />");
        PrintLine(ps, "<agentCreate agentId=\"" + agentId + "\" version=\"1.000\" processIdRef=\"" + processId + "\" agentName=\"Java Profiling Agent\" agentType=\"Profiler\" agentParameters=\"server=standalone\" time=\"0\"/>");
        PrintLine(ps, "<traceStart traceId=\"\" agentIdRef=\"" + agentId + "\" time=\"0\"/>");
        PrintLine(ps, "<option key=\"MULTIPLE_HEAP_DUMPS\" value=\"true\"/>");
    }

    /**
     * This form leaves nodeId, processId and agentId empty, so GenerateFooter writes an empty
     * agentIdRef after it.
     */
    static void GenerateHeader(java.io.PrintStream ps, int pid)
    {
        footerAgentId = "";
        String nodeId = "";
        String hostname = "";
        String ipaddr = "";
        String processName = "";
        PrintLine(ps, "<?xml version=\"1.0\"?>");
        PrintLine(ps, "<TRACE>");
        PrintLine(ps, "<node nodeId=\"" + nodeId + "\" hostname=\"" + hostname + "\" ipaddress=\"" + ipaddr + "\" timezone=\"0\" time=\"0\"/>");
        PrintLine(ps, "<processCreate processId=\"\" name=\"" + processName + "\" pid=\"" + pid + "\" nodeIdRef=\"" + nodeId + "\" time=\"0\" />");
        PrintLine(ps, "<agentCreate agentId=\"\" version=\"1.000\" processIdRef=\"\" agentName=\"Java Profiling Agent\" agentType=\"Profiler\" agentParameters=\"server=standalone\" time=\"0\"/>");
        PrintLine(ps, "<traceStart traceId=\"\" agentIdRef=\"\" time=\"0\"/>");
        PrintLine(ps, "<option key=\"MULTIPLE_HEAP_DUMPS\" value=\"true\"/>");
    }

    /**
     * Can be called any number of times after the header; each call adds one option element next
     * to the fixed MULTIPLE_HEAP_DUMPS option.
     */
    static void GenerateOptionValue(java.io.PrintStream ps, String key, String val)
    {
        PrintLine(ps, "<option key=\"" + key + "\" value=\"" + val + "\" />");
    }

    /**
     * The agentIdRef comes from the most recent GenerateHeader call, or is empty if the pid-only
     * form was used last.
     */
    static void GenerateFooter(java.io.PrintStream ps)
    {
        PrintLine(ps, "<traceEnd time=\"0\"/>");
        PrintLine(ps, "<agentDestroy agentIdRef=\"" + footerAgentId + "\" time=\"0\"/>");
        PrintLine(ps, "</TRACE>");
    }

    /**
     * Uses the name "default" and time 0, while the other two forms take a name and, in the last
     * form, a time.
     */
    static void GenerateHeapDumpDef(java.io.PrintStream ps, int heapDumpId)
    {
        PrintLine(ps, "<heapDumpDef heapDumpId=\"" + heapDumpId + "\" time=\"0\" name=\"default\" basetime=\"0\"/>");
    }
    
    /**
     * The name attribute text comes from XMLMatchReporter.attribute and is placed straight after
     * the closing quote of the time attribute.
     */
    static void GenerateHeapDumpDef(java.io.PrintStream ps, int heapDumpId, String heapName)
    {
        PrintLine(ps, "<heapDumpDef heapDumpId=\"" + heapDumpId + "\" time=\"0\"" + XMLMatchReporter.attribute("name", heapName) + " basetime=\"0\"/>");
    }

    static void GenerateHeapDumpDef(java.io.PrintStream ps, int heapDumpId, String heapName, long timeStamp)
    {
        PrintLine(ps, "<heapDumpDef heapDumpId=\"" + heapDumpId + "\" time=\"" + timeStamp + "\"" + XMLMatchReporter.attribute("name", heapName) + " basetime=\"0\"/>");
    }

    /**
     * Each OID is parsed from its hexadecimal text and shifted, so an OID that prints as "1a8"
     * (424) is written as 53.
     */
    static void GenerateObjMove(java.io.PrintStream ps, com.ibm.leakbot.heapdump.AbstractHeapdumpConverter.OID oldId, com.ibm.leakbot.heapdump.AbstractHeapdumpConverter.OID newId)
    {
        long oldIdRef = transformOID(oldId);
        long newIdRef = transformOID(newId);
        PrintLine(ps, "<objMove objIdRef=\"" + oldIdRef + "\" newObjIdRef=\"" + newIdRef + "\" />");

    }

    /**
     * Class ids 1 to 8 here match PRIMITIVE_INT through PRIMITIVE_BOOLEAN, so transformCID and
     * GetPrimitiveClassId point to these definitions. All are tied to thread 0.
     */
    static void GeneratePrimitiveClassDefs(java.io.PrintStream ps)
    {
        PrintLine(ps, "<classDef threadIdRef=\"0\" name=\"int\" sourceName=\"\" classId=\"1\" time=\"0\"/>");
        PrintLine(ps, "<classDef threadIdRef=\"0\" name=\"char\" sourceName=\"\" classId=\"2\" time=\"0\"/>");
        PrintLine(ps, "<classDef threadIdRef=\"0\" name=\"byte\" sourceName=\"\" classId=\"3\" time=\"0\"/>");
        PrintLine(ps, "<classDef threadIdRef=\"0\" name=\"long\" sourceName=\"\" classId=\"4\" time=\"0\"/>");
        PrintLine(ps, "<classDef threadIdRef=\"0\" name=\"double\" sourceName=\"\" classId=\"5\" time=\"0\"/>");
        PrintLine(ps, "<classDef threadIdRef=\"0\" name=\"short\" sourceName=\"\" classId=\"6\" time=\"0\"/>");
        PrintLine(ps, "<classDef threadIdRef=\"0\" name=\"float\" sourceName=\"\" classId=\"7\" time=\"0\"/>");
        PrintLine(ps, "<classDef threadIdRef=\"0\" name=\"boolean\" sourceName=\"\" classId=\"8\" time=\"0\"/>");
    }

    /**
     * The class id goes through transformCID: for example 5 stays 5, while 4096 is written as 512.
     */
    static void GenerateClassDef(java.io.PrintStream ps, int threadId, String name, String sourceName, long classId, long timeStamp)
    {
        long classIdRef = transformCID(classId);
        PrintLine(ps, "<classDef threadIdRef=\"" + threadId + "\" name=\"" + name + "\" sourceName=\"" + sourceName + "\" classId=\"" + classIdRef + "\" time=\"" + timeStamp + "\"/>");
    }

    /**
     * Shifts the object id and rewrites the class id, so the ids match the ones written by
     * GenerateClassDef and the reference methods. isArray and length are written unchanged.
     */
    static void GenerateObjAlloc(java.io.PrintStream ps, int threadId, long timeStamp, long oid, long classId, int isArray, long length)
    {
        long classIdRef = transformCID(classId);
        long oidRef = transformOID(oid);
        PrintLine(ps, "<objAlloc threadIdRef=\"" + threadId + "\" time=\"" + timeStamp + "\" objId=\"" + oidRef + "\" classIdRef=\"" + classIdRef + "\" isArray=\"" + isArray + "\" size=\"" + length + "\"/>");
    }
    
    /**
     * Same record as the form above, with one more firstSeenIndex attribute.
     */
    static void GenerateObjAlloc(java.io.PrintStream ps, int threadId, long timeStamp, long oid, long classId, int isArray, long length, int firstSeenIndex)
    {
        long classIdRef = transformCID(classId);
        long oidRef = transformOID(oid);
        PrintLine(ps, "<objAlloc threadIdRef=\"" + threadId + "\" time=\"" + timeStamp + "\" objId=\"" + oidRef + "\" classIdRef=\"" + classIdRef + "\" isArray=\"" + isArray + "\" size=\"" + length + "\" firstSeenIndex=\"" + firstSeenIndex + "\"/>");
    }

    /**
     * Owner and target ids are shifted like every object id, while fieldId and heapId are written
     * unchanged. heapId should match a heapDumpId written by GenerateHeapDumpDef.
     */
    static void GenerateObjReference(java.io.PrintStream ps, long srcId, long targetId, long fieldId, long classId, int heapId)
    {
        long classIdLong = transformCID(classId);
        long oidLong = transformOID(srcId);
        long toidLong = transformOID(targetId);
        PrintLine(ps, "<objReference ownerObjIdRef=\"" + oidLong + "\" targetObjIdRef=\"" + toidLong + "\" fieldIdRef=\"" + fieldId + "\" heapDumpIdRef=\"" + heapId + "\"/>");
    }

    /**
     * Array element form: the element position is written as objArrayIndex, and the class id is
     * rewritten by transformCID.
     */
    static void GenerateArrayObjReference(java.io.PrintStream ps, long srcId, long targetId, long index, long classId, int heapId)
    {
        long classIdLong = transformCID(classId);
        long oidLong = transformOID(srcId);
        long toidLong = transformOID(targetId);
        PrintLine(ps, "<objReference ownerObjIdRef=\"" + oidLong + "\" targetObjIdRef=\"" + toidLong + "\" objArrayIndex=\"" + index + "\" classId=\"" + classIdLong + "\" heapDumpIdRef=\"" + heapId + "\"/>");
    }

    /**
     * Turns the root type character into a type name. UNKNOWN_ROOT is written without an object
     * id, and a character that matches no case writes nothing.
     */
    static void GenerateGCRoot(java.io.PrintStream ps, char type, long oid, String rootType, int heapId)
    {
        long oidLong = transformOID(oid);
        switch(type)
        {
        case UNKNOWN_ROOT:
            PrintLine(ps, "<gcRoot type=\"UNKNOWN\" heapDumpIdRef=\""+heapId+"\" />");
            break;

        case JNI_LOCAL_ROOT:
            PrintLine(ps, "<gcRoot objIdRef=\"" + oidLong + "\" type=\"JNI_LOCAL\" heapDumpIdRef=\""+heapId+"\" />");
            break;

        case JNI_GLOBAL_ROOT:
            PrintLine(ps, "<gcRoot objIdRef=\"" + oidLong + "\" type=\"JNI_GLOBAL\"  heapDumpIdRef=\""+heapId+"\" />");
            break;

        case JAVA_STACK_ROOT:
            PrintLine(ps, "<gcRoot objIdRef=\"" + oidLong + "\" type=\"JAVA_FRAME\" heapDumpIdRef=\""+heapId+"\" />");
            break;

        case NATIVE_STACK_ROOT:
            PrintLine(ps, "<gcRoot objIdRef=\"" + oidLong + "\" type=\"NATIVE_STACK\" heapDumpIdRef=\""+heapId+"\" />");
            break;

        case THREAD_ROOT:
            PrintLine(ps, "<gcRoot objIdRef=\"" + oidLong + "\" type=\"THREAD_BLOCK\" heapDumpIdRef=\""+heapId+"\"  />");
            break;

        case HELD_BY_MONITOR_ROOT:
            PrintLine(ps, "<gcRoot objIdRef=\"" + oidLong + "\" type=\"MONITOR_USED\" heapDumpIdRef=\""+heapId+"\" />");
            break;

        case STATIC_ROOT:
            PrintLine(ps, "<gcRoot objIdRef=\"" + oidLong + "\" type=\"STICKY_CLASS\" heapDumpIdRef=\""+heapId+"\" />");
            break;
        }
    }

    /**
     * Same mapping as the long form, but the id is an OID parsed from hex and no heapDumpIdRef is
     * written.
     */
    static void GenerateGCRoot(java.io.PrintStream ps, char type, com.ibm.leakbot.heapdump.AbstractHeapdumpConverter.OID oid, String rootType)
    {
        long oidLong = transformOID(oid);
        switch(type)
        {
        case UNKNOWN_ROOT:
            PrintLine(ps, "<gcRoot type=\"UNKNOWN\" />");
            break;

        case JNI_LOCAL_ROOT:
            PrintLine(ps, "<gcRoot objIdRef=\"" + oidLong + "\" type=\"JNI_LOCAL\" />");
            break;

        case JNI_GLOBAL_ROOT:
            PrintLine(ps, "<gcRoot objIdRef=\"" + oidLong + "\" type=\"JNI_GLOBAL\" />");
            break;

        case JAVA_STACK_ROOT:
            PrintLine(ps, "<gcRoot objIdRef=\"" + oidLong + "\" type=\"JAVA_FRAME\" />");
            break;

        case NATIVE_STACK_ROOT:
            PrintLine(ps, "<gcRoot objIdRef=\"" + oidLong + "\" type=\"NATIVE_STACK\" />");
            break;

        case THREAD_ROOT:
            PrintLine(ps, "<gcRoot objIdRef=\"" + oidLong + "\" type=\"THREAD_BLOCK\"  />");
            break;

        case HELD_BY_MONITOR_ROOT:
            PrintLine(ps, "<gcRoot objIdRef=\"" + oidLong + "\" type=\"MONITOR_USED\" />");
            break;

        case STATIC_ROOT:
            PrintLine(ps, "<gcRoot objIdRef=\"" + oidLong + "\" type=\"STICKY_CLASS\" />");
            break;
        }
    }

    /**
     * Checks for a substring first and then for an exact short form, in a fixed order, and the
     * first match wins. For example "int[]" gives 1 and "boolean" gives 8. A null classType throws
     * NullPointerException when indexOf is called.
     */
    static int GetPrimitiveClassId(String classType)
    {

        if(classType.indexOf("int") != -1 || classType.equals("i"))
            return PRIMITIVE_INT;
        if(classType.indexOf("long") != -1 || classType.equals("lo"))
            return PRIMITIVE_LONG;
        if(classType.indexOf("char") != -1 || classType.equals("ch"))
            return PRIMITIVE_CHAR;
        if(classType.indexOf("byte") != -1 || classType.equals("by"))
            return PRIMITIVE_BYTE;
        if(classType.indexOf("double") != -1 || classType.equals("doub"))
            return PRIMITIVE_DOUBLE;
        if(classType.indexOf("short") != -1 || classType.equals("sho"))
            return PRIMITIVE_SHORT;
        if(classType.indexOf("float") != -1 || classType.equals("flo"))
            return PRIMITIVE_FLOAT;
        if(classType.indexOf("boolean") != -1 || classType.equals("boole"))
            return PRIMITIVE_BOOLEAN;
        else
            return PRIMITIVE_UNKNOWN;
    }
    
    /**
     * These overrides of the base class do nothing here, and all output comes from the static
     * Generate methods.
     */
    @Override
    public void outputGenerationMarker() {
    }

    @Override
    protected OIDFactory makeOIDFactory() {
        return null;
    }

    @Override
    public void outputTraceHeader() {
 
    }

    // Drops the low three bits of the id.
    private static long transformOID(long id){
        // The unsigned shift never yields a negative result: 64 becomes 8, and 0 stays 0.
        return id >>> 3;
    }
    
    private static long transformOID(OID id){
        // The OID text is read as hexadecimal. Text that is not hex, or sixteen digits with the
        // top bit set such as "ffffffffffffffff", throws NumberFormatException.
        long idLong = Long.parseLong(id.toString(), 16);
        return transformOID(idLong);
    }
    
    // Ids 1..8 are the primitive class ids and are kept as they are.
    private static long transformCID(long id){
        // Only 1 to 8 pass through unchanged: 8 stays 8, 9 becomes 1, and 0 becomes 0.
        if (id > PRIMITIVE_UNKNOWN && id < PRIMITIVE_END) return id;
        return transformOID(id);
    }

    private static long transformCID(CID id){
        // Parses the CID as hex like the OID form and shifts the value directly, with no primitive
        // range check.
        long idLong = Long.parseLong(id.toString(), 16);
        return transformOID(idLong);
    }
    
    /**
     * Ids 1 to 8 name the primitive types, 0 means no match, and PRIMITIVE_END is one past the
     * last id, which gives transformCID its upper bound.
     */
    protected static final int PRIMITIVE_UNKNOWN = 0;
    protected static final int PRIMITIVE_INT = 1;
    protected static final int PRIMITIVE_CHAR = 2;
    protected static final int PRIMITIVE_BYTE = 3;
    protected static final int PRIMITIVE_LONG = 4;
    protected static final int PRIMITIVE_DOUBLE = 5;
    protected static final int PRIMITIVE_SHORT = 6;
    protected static final int PRIMITIVE_FLOAT = 7;
    protected static final int PRIMITIVE_BOOLEAN = 8;
    protected static final int PRIMITIVE_END = 9;

    @Override
    public void process(boolean flag, String s) throws IOException {
    }
}
