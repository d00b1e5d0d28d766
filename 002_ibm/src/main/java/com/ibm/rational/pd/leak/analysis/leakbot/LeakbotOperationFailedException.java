package com.ibm.rational.pd.leak.analysis.leakbot;

/**
 * A leak bot operation's process exited with a non-zero status. The message is the command line.
 */
public class LeakbotOperationFailedException extends LeakbotOperationException
{
    public LeakbotOperationFailedException(short leakbotOperation, String commandLine)
    {
        super(leakbotOperation, commandLine);
    }
}
