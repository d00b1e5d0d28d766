package com.ibm.rational.pd.leak.analysis.leakbot;

/**
 * Base class for leak bot heap analysis operations exceptions.
 */
public class LeakbotOperationException extends RuntimeException
{
    // Leak bot operation that caused heap analysis error.
    private short leakbotOperationCode;

    /**
     * Keeps the operation code so handlers can report which operation failed.
     */
    public LeakbotOperationException(short leakbotOperation)
    {
        super();
        this.leakbotOperationCode = leakbotOperation;
    }

    public LeakbotOperationException(
        short leakbotOperation,
        String message)
    {
        super(message);
        this.leakbotOperationCode = leakbotOperation;
    }

    public short getLeakbotOperation()
    {
        return this.leakbotOperationCode;
    }
}
