package com.ibm.rational.pd.leak.analysis.leakbot;

/**
 * A leak bot operation was cancelled through the progress monitor; its process was destroyed.
 */
public class LeakbotOperationCancelledException extends LeakbotOperationException
{
    public LeakbotOperationCancelledException(short leakbotOperation)
    {
        super(leakbotOperation, "Leakbot operation " + leakbotOperation + " cancelled");
    }
}
