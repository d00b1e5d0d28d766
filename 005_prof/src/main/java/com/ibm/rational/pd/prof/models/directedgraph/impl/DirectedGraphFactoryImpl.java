/*
 * Turns a classifier id of this package into a new instance of the matching implementation class,
 * and converts the node type data type to and from its text form. create dispatches on the id and
 * hands off to one createX method, which only constructs the object, so the caller still has to
 * set its view info, ends or contents. createFromString and convertToString form a pair for the
 * one data type, GRFNodeType. Any id the switches do not list raises IllegalArgumentException.
 */
package com.ibm.rational.pd.prof.models.directedgraph.impl;

import com.ibm.rational.pd.prof.models.directedgraph.DirectedGraphFactory;
import com.ibm.rational.pd.prof.models.directedgraph.DirectedGraphPackage;
import com.ibm.rational.pd.prof.models.directedgraph.GRFArc;
import com.ibm.rational.pd.prof.models.directedgraph.GRFArcTable;
import com.ibm.rational.pd.prof.models.directedgraph.GRFArcViewInfo;
import com.ibm.rational.pd.prof.models.directedgraph.GRFGridNodeViewInfo;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNode;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNodeTable;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNodeType;
import com.ibm.rational.pd.prof.models.directedgraph.GRFNodeViewInfo;
import com.ibm.rational.pd.prof.models.directedgraph.GRFViewInfo;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * Creates the directed graph objects through their protected constructors. The abstract classes
 * (GRFObject, GRFBaseNode) cannot be created.
 */
public class DirectedGraphFactoryImpl extends EFactoryImpl implements DirectedGraphFactory
{
    public DirectedGraphFactoryImpl()
    {
        super();
    }

    /**
     * Only the numeric classifier id is checked, not which package the EClass belongs to, so
     * callers must pass classes of this package.
     */
    public EObject create(EClass eClass)
    {
        switch (eClass.getClassifierID()) {
            case DirectedGraphPackage.GRF_NODE: return createGRFNode();
            case DirectedGraphPackage.GRF_ARC: return createGRFArc();
            case DirectedGraphPackage.GRF_NODE_TABLE: return createGRFNodeTable();
            case DirectedGraphPackage.GRF_ARC_TABLE: return createGRFArcTable();
            case DirectedGraphPackage.GRF_VIEW_INFO: return createGRFViewInfo();
            case DirectedGraphPackage.GRF_NODE_VIEW_INFO: return createGRFNodeViewInfo();
            case DirectedGraphPackage.GRF_GRID_NODE_VIEW_INFO: return createGRFGridNodeViewInfo();
            case DirectedGraphPackage.GRF_ARC_VIEW_INFO: return createGRFArcViewInfo();
            default:
                // Abstract classes and any unknown id end up here.
                throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
        }
    }

    /**
     * A node type is read from its name; an unknown name gives null.
     */
    public Object createFromString(EDataType eDataType, String initialValue)
    {
        // GRFNodeType.get compares the literal names with equals, so "GRF_THREAD" gives
        // GRF_THREAD_LITERAL while "thread" or "Grf_Thread" gives null.
        switch (eDataType.getClassifierID()) {
            case DirectedGraphPackage.GRF_NODE_TYPE:
                return GRFNodeType.get(initialValue);
            default:
                throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
        }
    }

    public String convertToString(EDataType eDataType, Object instanceValue)
    {
        switch (eDataType.getClassifierID()) {
            case DirectedGraphPackage.GRF_NODE_TYPE:
                // A literal's toString is its name, so feeding the result back to createFromString
                // gives the same literal; null stays null instead of becoming the text "null".
                return instanceValue == null ? null : instanceValue.toString();
            default:
                throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
        }
    }

    /**
     * Each call builds a fresh object; nothing is cached, so two calls never return the same node.
     */
    public GRFNode createGRFNode()
    {
        GRFNodeImpl grfNode = new GRFNodeImpl();
        return grfNode;
    }

    public GRFArc createGRFArc()
    {
        GRFArcImpl grfArc = new GRFArcImpl();
        return grfArc;
    }

    public GRFNodeTable createGRFNodeTable()
    {
        GRFNodeTableImpl grfNodeTable = new GRFNodeTableImpl();
        return grfNodeTable;
    }

    public GRFArcTable createGRFArcTable()
    {
        GRFArcTableImpl grfArcTable = new GRFArcTableImpl();
        return grfArcTable;
    }

    public GRFViewInfo createGRFViewInfo()
    {
        GRFViewInfoImpl grfViewInfo = new GRFViewInfoImpl();
        return grfViewInfo;
    }

    public GRFNodeViewInfo createGRFNodeViewInfo()
    {
        GRFNodeViewInfoImpl grfNodeViewInfo = new GRFNodeViewInfoImpl();
        return grfNodeViewInfo;
    }

    public GRFGridNodeViewInfo createGRFGridNodeViewInfo()
    {
        GRFGridNodeViewInfoImpl grfGridNodeViewInfo = new GRFGridNodeViewInfoImpl();
        return grfGridNodeViewInfo;
    }

    public GRFArcViewInfo createGRFArcViewInfo()
    {
        GRFArcViewInfoImpl grfArcViewInfo = new GRFArcViewInfoImpl();
        return grfArcViewInfo;
    }

    /**
     * Returns the package this factory belongs to, cast to its typed interface.
     */
    public DirectedGraphPackage getDirectedGraphPackage()
    {
        return (DirectedGraphPackage) getEPackage();
    }
}
