package com.ibm.rational.pd.leak.analysis.leakbot;

import java.util.ArrayList;

/**
 * Builds the command line of a leakbot child JVM: command prefix, extra JVM arguments, main
 * class, operation arguments, then the arguments added with setCmdLineArg. Built with no
 * arguments, it holds only the vendor's JVM flags, which getCmdLineArgs returns.
 */
public abstract class LeakAbstractExecutorArgs
{
    private String[] commandPrefix;

    private String[] jvmArgs;

    private String className;

    private String[] opArgs;

    private ArrayList cmdLineArgs = new ArrayList();

    public LeakAbstractExecutorArgs()
    {
        this(null, null, null);
    }

    /**
     * Any of the arrays may be null, and null slots in them are skipped.
     */
    public LeakAbstractExecutorArgs(String[] commandPrefix, String[] jvmArgs, String[] opArgs)
    {
        this.commandPrefix = commandPrefix;
        this.jvmArgs = jvmArgs;
        this.opArgs = opArgs;
    }

    public int getNumCmdLineArgs()
    {
        return this.cmdLineArgs.size();
    }

    /**
     * @return the arguments added with setCmdLineArg, as Strings
     */
    public ArrayList getCmdLineArgs()
    {
        return this.cmdLineArgs;
    }

    /**
     * Sets the main class, placed after the JVM arguments; null leaves it out.
     */
    public void setClassName(String className)
    {
        this.className = className;
    }

    /**
     * Appends one argument at the end of the command line.
     */
    public void setCmdLineArg(String arg)
    {
        this.cmdLineArgs.add(arg);
    }

    /**
     * @return the whole command line, without null slots
     */
    public String[] getAllArgs()
    {
        ArrayList all = new ArrayList();
        add(all, this.commandPrefix);
        add(all, this.jvmArgs);
        add(all, new String[] { this.className });
        add(all, this.opArgs);
        add(all, (String[]) this.cmdLineArgs.toArray(new String[0]));
        return (String[]) all.toArray(new String[all.size()]);
    }

    private static void add(ArrayList all, String[] args)
    {
        if (args == null)
            return;
        for (int i = 0; i < args.length; i++)
        {
            if (args[i] != null)
                all.add(args[i]);
        }
    }
}
