package com.ibm.rational.pd.leak.analysis.leakbot;

/**
 * Command line of a leakbot child JVM of any vendor; it adds no vendor flag.
 */
public class LeakGenericExecutorArgs extends LeakAbstractExecutorArgs
{
    public LeakGenericExecutorArgs()
    {
        super();
    }

    public LeakGenericExecutorArgs(String[] commandPrefix, String[] jvmArgs, String[] opArgs)
    {
        super(commandPrefix, jvmArgs, opArgs);
    }
}
