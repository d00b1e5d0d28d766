package com.ibm.leakbot.io;

import java.io.IOException;

/** 
    LeakbotInputAssistant is the abstraction responsible for handing information to the Leakbot.
*/
public interface LeakbotInputAssistant
{
	/**
	 * Blocks until the user confirms. The console version returns even if reading fails.
	 */
	public void holdTillConfirmation(String s);

	public int promptForInput(String prompt) throws IOException;
	public boolean promptForBooleanInput(String prompt) throws IOException; 

}
