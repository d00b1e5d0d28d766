package com.ibm.rational.pd.prof.directedgraph.command;

import java.util.ArrayList;

/**
 * Runs graph commands (AbstractDataCommand or AbstractViewCommand) and keeps the ones to be undone,
 * most recent last. A DirectedGraph keeps one stack for filters, one for subtree operations and
 * one for view changes.
 */
public class CommandStack
{
    private final ArrayList commands = new ArrayList();

    /**
     * Asks the command's prepare() and, if it agrees, runs execute(); a command that ran is kept
     * for undo when record is true.
     *
     * @return true if the command ran; false if prepare() refused or it is no command
     */
    public boolean execute(Object command, boolean record)
    {
        boolean ran = false;
        if (command instanceof AbstractDataCommand)
        {
            AbstractDataCommand c = (AbstractDataCommand) command;
            if (c.prepare())
            {
                c.execute();
                ran = true;
            }
        }
        else if (command instanceof AbstractViewCommand)
        {
            AbstractViewCommand c = (AbstractViewCommand) command;
            if (c.prepare())
            {
                c.execute();
                ran = true;
            }
        }
        if (ran && record)
            commands.add(command);
        return ran;
    }

    /**
     * @return the command kept last, or null if none is kept
     */
    public Object getMostRecentCommand()
    {
        return commands.isEmpty() ? null : commands.get(commands.size() - 1);
    }

    /**
     * Removes the command kept last, without undoing it.
     *
     * @return that command, or null if none is kept
     */
    public Object pop()
    {
        return commands.isEmpty() ? null : commands.remove(commands.size() - 1);
    }

    /**
     * @return the commands kept, oldest first (a copy)
     */
    public Object[] toArray()
    {
        return commands.toArray();
    }

    /**
     * Forgets every command kept.
     */
    public void flush()
    {
        commands.clear();
    }
}
