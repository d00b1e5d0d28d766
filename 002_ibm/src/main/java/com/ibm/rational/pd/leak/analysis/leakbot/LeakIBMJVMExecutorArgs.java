package com.ibm.rational.pd.leak.analysis.leakbot;

/**
 * Command line of a leakbot child JVM when the running JVM's vendor is IBM. The operations need
 * no IBM-only flag, so it adds none.
 */
public class LeakIBMJVMExecutorArgs extends LeakAbstractExecutorArgs
{
    public LeakIBMJVMExecutorArgs()
    {
        super();
    }

    public LeakIBMJVMExecutorArgs(String[] commandPrefix, String[] jvmArgs, String[] opArgs)
    {
        super(commandPrefix, jvmArgs, opArgs);
    }
}
