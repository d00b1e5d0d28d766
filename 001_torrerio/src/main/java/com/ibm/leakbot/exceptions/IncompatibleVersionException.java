/*
 * Signals a file whose version cannot be read, building a message from the file name, the found
 * version (major 1, minor 2, increment 'a' reads "1.2a") and Leakbot.VERSION_STR.
 */
package com.ibm.leakbot.exceptions;

import com.ibm.leakbot.bot.Leakbot;

public class IncompatibleVersionException extends LeakbotException {

  public IncompatibleVersionException( int incompMajorVer, 
				       int incompMinorVer, 
				       char incompMinorIncr, 
				       String filename ) {
    super( "Cannot read : " + filename +
	   " with incompatible version: " + 
	   Integer.toString( incompMajorVer ) + "." +
	   Integer.toString( incompMinorVer ) + incompMinorIncr +
	   " current version: " + Leakbot.VERSION_STR );

    return;
  }
}
