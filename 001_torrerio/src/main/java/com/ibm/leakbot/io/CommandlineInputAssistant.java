package com.ibm.leakbot.io;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class CommandlineInputAssistant
  implements LeakbotInputAssistant {

    public CommandlineInputAssistant() {}

    /**
     * Blocks until a line is read. Any read failure is swallowed, so it returns either way.
     */
    public void holdTillConfirmation(String message) {
	System.out.println("<<leakbot INPUT>> "+message+", press enter to proceed.");
	try {
	    BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
	    br.readLine();
	} catch(Exception e) {}
    }

    public int promptForInput(String message) throws IOException {
	System.out.println("<<leakbot INPUT>> "+message);
	DataInputStream dis = new DataInputStream(System.in);
	// readInt takes four raw bytes as a big-endian int, not typed digits. It throws EOFException
	// if input ends first.
	int i = dis.readInt();
	return i;

    }

    public boolean promptForBooleanInput(String message) throws IOException {
	System.out.println("<<leakbot INPUT (enter yes/no)>> "+message);
	BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
	String s = br.readLine();
System.err.println("GOT LINE: <<<"+s+">>>");
	// Only "yes" or "y", in any case, count as true.
	return (s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("y"));
    }

}
