package com.ibm.rational.pd.leak.analysis.leakbot;

/**
 * The heap dump converter could not be started or connected to.
 */
public class ConverterException extends Exception
{
    public ConverterException(String message)
    {
        super(message);
    }
}
