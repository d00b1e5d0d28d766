/*
 * Bookmarks one Invocation, which is both its defining entity and the value invocation() returns.
 */
package torrerio.models;

import torrerio.tree.Invocation;

public class InvocationBookmark extends AbstractBookmark {
    final Invocation _inv;
    
    public InvocationBookmark(Invocation inv) {
        super();
        _inv = inv;
    }

    public Object getDefiningEntity() {
        return _inv;
    }
    
    public Invocation invocation() {
        return _inv;
    }

}
