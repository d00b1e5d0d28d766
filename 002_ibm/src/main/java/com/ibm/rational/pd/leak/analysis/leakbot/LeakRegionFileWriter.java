/*
 * Writes each consumed leak-region line to a file. The file is opened in start and closed in
 * finish, so consumeLine works only between those two calls.
 */
package com.ibm.rational.pd.leak.analysis.leakbot;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.UnknownHostException;

public class LeakRegionFileWriter extends LeakRegionConsumer
{
	File outputFile = null;
	FileWriter writer = null;
	
	public LeakRegionFileWriter(File outputFile)
		throws UnknownHostException, IOException
	{
		this.outputFile = outputFile;
		this.writer = null;
	}

	@Override
	protected void start() throws IOException
	{
		this.writer = new FileWriter( this.outputFile );
	}

	@Override
	protected void consumeLine(String line) throws IOException
	{
		// Each line ends with a single '\n', whatever the platform line separator is.
		this.writer.write(line);
		this.writer.write('\n');
	}

	@Override
	protected void finish() throws IOException
	{
		this.writer.close();
	}
	
    public static void main(String[] args)
    {
        
    }
}
