/*
 * Marks an invocation with a pink "trigger" bookmark when it is the triggering invocation of the
 * burst it originated in.
 */
package torrerio.models;

import java.awt.Color;

import torrerio.tree.Invocation;

public class TriggerBookmarkModel extends AbstractBookmarkModel {
    public TriggerBookmarkModel(boolean active) {
        super(active);
    }
    /**
     * Builds a fresh bookmark on each call, so isBookmarked constructs one just to test it for
     * null.
     */
    public Bookmark  getBookmark(Object node) {
        Invocation p = (Invocation) node;
        if ( p.originatingBurst().isTriggeringInvocation(p) ) {
            Bookmark b = new InvocationBookmark(p) {
                public String   getLabel() { return "trigger"; }
            };
            b.associateWithModel(this);
            return b;
        }
        return null;
    }
    public java.awt.Color   getColor(Bookmark o)    { return Color.pink; }
    public boolean          isBookmarked(Object node) { return getBookmark(node) != null; }
    public void             resetState()            {}
}
