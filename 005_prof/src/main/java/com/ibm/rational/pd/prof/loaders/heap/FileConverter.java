/*
 * Reads a line-oriented heap-dump text format and hands each line to an overridable hook. doit
 * calls start, passes every line from the reader to processOne, closes the reader in a finally
 * block and then calls finish. finish is reached only when no line threw. processOne chooses a
 * hook by the line's first character, using the ConverterConstants tags. The hooks here do
 * nothing, and subclasses override the ones they need. Tags without a case go to handleEvent and
 * are printed to stderr if it does not handle them.
 */
package com.ibm.rational.pd.prof.loaders.heap;

import com.ibm.leakbot.heapdump.ConverterConstants;
import com.ibm.leakbot.heapdump.util.FileReader;
import com.ibm.leakbot.heapdump.util.Parser;
import com.ibm.leakbot.heapdump.util.Updater;

public class FileConverter implements ConverterConstants
{
    private final FileReader reader;

    public FileConverter(FileReader reader)
    {
        super();
        this.reader = reader;
    }

    public void doit() throws Exception
    {
        // This overload passes an updater that ignores progress.
        doit(new Updater() {

  
            public void update(long totalBytesRead)
            {
            }});
    }
    
    public void doit(Updater updater) throws Exception
    {
        start();

        try
        {
            process(reader, updater);
        }
        finally
        {
            reader.close();
        }

        finish();
    }
    
    protected void start() throws Exception
    {
    }

    protected void processGeneration(String s)  throws Exception
    {
    }

    protected void processHeader(String s) throws Exception
    {
    }

    protected void processClass(String s)   throws Exception
    {
    }

    protected void processRef(String s)   throws Exception
    {
    }

    protected void processObject(String s)   throws Exception
    {
    }

    protected void processArray(String s)    throws Exception
    {
    }

    protected void processPrimArray(String s)    throws Exception
    {
    }

    protected void processRoot(String s)   throws Exception
    {
    }

    protected void processMove(String s)    throws Exception
    {
    }

    protected void finish() throws Exception
    {
    }
    
    protected void processOne(String s) throws Exception
    {
        // Empty lines are skipped. 'U' is always routed as a root, and 'G' covers both generation
        // tags.
        if (s.length() > 0) switch (s.charAt(0))
        {
            case CLASS:
                processClass(s);
                break;

            case SVC_HEADER:
            case IBM_HEADER:
            case HPROF_HEADER:
                processHeader(s);
                break;

            case OBJECT:
                processObject(s);
                break;

            case GENERATION:
                processGeneration(s);
                break;

            case PRIMITIVE_ARRAY:
                processPrimArray(s);
                break;

            case OBJECT_ARRAY:
                processArray(s);
                break;

            case UNKNOWN_ROOT:
            case JAVA_STACK_ROOT:
            case NATIVE_STACK_ROOT:
            case STATIC_ROOT:
            case THREAD_ROOT:
            case JNI_LOCAL_ROOT:
            case JNI_GLOBAL_ROOT:
            case SYNTHETIC_ROOT:
            case HELD_BY_MONITOR_ROOT:
                processRoot(s);
                break;

            case OBJECT_REF:
            case ARRAY_REF:
            case CLASS_REF:
                processRef(s);
                break;
                
            case OBJECT_MOVE:
                processMove(s);
                break;
                
            default:
            {
            	char t = s.charAt(0);
            	// A true result means a subclass has handled the line. Otherwise the tag is
            	// printed and the next line is still processed.
            	if (handleEvent(t, s))
            		return;
            		
                System.err.println("Unknown format type: " + t);
            }
        }
    }
    
  protected boolean handleEvent(char c, String line) throws Parser.ParserException
  {
	  return false;
  }
  
   private void process(FileReader reader, Updater updater) throws Exception
    {

        // Each line adds its length plus one for the stripped line break. Starting at 1, the lines
        // "ab" and "c" report 4 and then 6.
        long totalBytesRead = 1;
        // This text is what the error report prints if the very first read throws.
        String line = "Before First Read";
        try
        {
            line = reader.readLine();
            while (line != null)
            {
                totalBytesRead += line.length() + 1;
                updater.update(totalBytesRead);

                processOne(line);
                line = reader.readLine();
            }
        }
        catch (Exception x)
        {
            // Prints the line being handled, or the last one read, and rethrows so that doit's
            // finally block still closes the reader.
            System.err.println("Offending Line:");
            System.err.println("   > " + line);
            throw x;
        }
    }

}
