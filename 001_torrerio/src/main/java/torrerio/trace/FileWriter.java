/*
 * Writes strings to a data output stream and flushes it. Write or flush failures are printed to
 * standard error instead of thrown.
 */
package torrerio.trace;

import java.io.DataOutputStream;

public class FileWriter
  implements Writer
{

    DataOutputStream _out;

    public FileWriter (DataOutputStream out)
    {
        _out = out;
    }

    public void flush()
    {
        try{
            _out.flush();
        }
        catch (Exception e){
            System.err.println( "could not write to socket" );
        }
    }

    public void writeString (String s)
    {
        try{
            // writeBytes keeps only the low eight bits of each character.
            _out.writeBytes( s );
        }
        catch (Exception e){
            System.err.println( "could not write to socket" );
        }
    }

}
