package com.ibm.rational.pd.prof.directedgraph.core;

import java.util.EventObject;

/**
 * Told of the changes of a DirectedGraph. The event's source is an Integer code: 1 the data is
 * about to be filtered again, 2 the data changed (graph rebuilt), 4 the layout must be redone,
 * 8 the current node changed, 16 the highlight must be restored, 32 the line scale changed,
 * 64 the navigation history changed, 128 the preferences changed. A listener gets only the codes
 * set in its event mask.
 */
public interface DirectedGraphListener
{
    void directedGraphChanged(EventObject event);

    /**
     * @return the codes this listener wants, or'ed together
     */
    int getEventMask();

    void setEventMask(int mask);
}
