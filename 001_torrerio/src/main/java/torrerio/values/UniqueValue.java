package torrerio.values;

import java.util.Hashtable;

/**
 * A UniqueValue represents a singular idea; each registered subclass has a
 * single shared instance.
 */

public abstract class UniqueValue extends AbstractValue {
    static Hashtable _uniques = new Hashtable();

    /**
     * Builds the instance reflectively, so each class needs an accessible no-argument constructor;
     * on failure only a message is printed.
     */
    static void register(Class c) {
        try {
            _uniques.put(c, c.newInstance());
        } catch (Exception e) {
            System.err.println("BUG: " + e);
        }
    }

    static Value sharedInstance(Class c) {
        // Returns null for a class not registered.
        return (Value) _uniques.get(c);
    }
}
