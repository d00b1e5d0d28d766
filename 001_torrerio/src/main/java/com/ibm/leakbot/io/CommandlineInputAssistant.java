/*
 * Reads answers for the Leakbot from standard input, printing each prompt to standard output
 * behind an "<<leakbot INPUT>>" marker. Every instance shares one static buffered reader over
 * System.in, so text already buffered by one instance stays readable through another.
 */
package com.ibm.leakbot.io;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;

public class CommandlineInputAssistant
  implements LeakbotInputAssistant {

    private static final BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));

    public CommandlineInputAssistant() {}

    public void holdTillConfirmation(String message) {
	System.out.println("<<leakbot INPUT>> "+message+", press enter to proceed.");
	try {
	    // Any read error is swallowed, so the call returns after a line, end of input or a
	    // failure.
	    stdin.readLine();
	} catch(Exception e) {}
    }

    public int promptForInput(String message) throws IOException {
	System.out.println("<<leakbot INPUT>> "+message);
	// Reads one typed line and parses it as a decimal int. It throws EOFException
	// if input ends first.
	String line = stdin.readLine();
	if (line == null) throw new EOFException();
	return Integer.parseInt(line.trim());

    }

    public boolean promptForBooleanInput(String message) throws IOException {
	System.out.println("<<leakbot INPUT (enter yes/no)>> "+message);
	String s = stdin.readLine();
	if (s == null) throw new EOFException();
System.err.println("GOT LINE: <<<"+s+">>>");
	// Only "yes" or "y", in any letter case, count as true; any other line, including an empty
	// one, yields false.
	return (s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("y"));
    }

}
