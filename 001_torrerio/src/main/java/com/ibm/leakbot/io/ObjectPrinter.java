/*
 * Turns classes and heap objects into display strings, using short or package-qualified names as
 * set by a flag that can change after construction. Anything within two dominator steps of a
 * synthetic root is shown as native or garbage instead. The static helpers do the actual
 * formatting.
 */
package com.ibm.leakbot.io;

import com.ibm.leakbot.entities.LBClass;
import com.ibm.leakbot.entities.LBObject;

/** ObjectPrinter formats descriptions of objects.
*/
public class ObjectPrinter  {
    boolean _showPackageNames;

    public ObjectPrinter(boolean showPackageNames) {
        _showPackageNames = showPackageNames;
    }
    public void setShowPackageNames(boolean showPackageNames) {
        _showPackageNames = showPackageNames;
    }
    
    
    public String toString(LBClass lbc) {
        if (lbc.isSyntheticRoot()) return potentialGarbage();
        if (! _showPackageNames) return shortName(lbc);
        else return fullName(lbc);
    }

    /**
     * Checks the object, its immediate dominator and that dominator's dominator, so an object up
     * to two idom steps below the synthetic root is reported as native or garbage rather than
     * named.
     */
    public String toString(LBObject object) {
        if (object.isSyntheticRoot() || 
            object.idom().isSyntheticRoot() || 
            object.idom().idom().isSyntheticRoot()) 
            return potentialGarbage();

        if (! _showPackageNames) return shortName(object);
        else return fullName(object);
    }

    private String potentialGarbage() {
        return "<either native or garbage>";
    }
    public static String shortName(LBClass lbc) {
        return lbc.shortName();
    }

    public static String fullName(LBClass lbc) {
        return lbc.name();
    }

    /**
     * Instances are labelled by JVM id, e.g. id 42 of a class whose short name is Foo gives
     * instance#42 of Foo; class objects get the class-object suffix instead.
     */
    public static String shortName(LBObject object) {
        if (object.isClassObject())
            return new StringBuffer().append(object.instanceOf().shortName()).append(" class object").toString();

        else return new StringBuffer().append("instance#").append(object.jvmID()).append(" of ").append(object.instanceOf().shortName()).toString();
    }

    public static String fullName(LBObject object) {
        if (object.isClassObject())
            return new StringBuffer().append(object.instanceOf().name()).append(" class object").toString();

        else return new StringBuffer().append(object.instanceOf().name()).append(" object").toString();
    }
    
}
