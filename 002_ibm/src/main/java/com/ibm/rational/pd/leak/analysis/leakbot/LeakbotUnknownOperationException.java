/*
 * Signals a leak bot operation code that matches none of the known operations; the message carries
 * the rejected code.
 */
package com.ibm.rational.pd.leak.analysis.leakbot;

/**
 * The operation code is outside 0 .. LEAKBOT_OPERATION_COUNT - 1.
 */
public class LeakbotUnknownOperationException extends LeakbotOperationException
{
    public LeakbotUnknownOperationException(short leakbotOperation)
    {
        super(leakbotOperation, "Unknown leakbot operation " + leakbotOperation);
    }
}
