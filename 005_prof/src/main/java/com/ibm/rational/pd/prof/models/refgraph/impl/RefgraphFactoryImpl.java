/*
 * Builds reference graph node and arc objects, either through the typed create methods or
 * generically through create. The generic path picks the object by the class's classifier ID and
 * throws IllegalArgumentException, naming the class, for any other ID.
 */
package com.ibm.rational.pd.prof.models.refgraph.impl;

import com.ibm.rational.pd.prof.models.refgraph.GRFRefArc;
import com.ibm.rational.pd.prof.models.refgraph.GRFRefNode;
import com.ibm.rational.pd.prof.models.refgraph.RefgraphFactory;
import com.ibm.rational.pd.prof.models.refgraph.RefgraphPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * Creates the reference graph objects through their protected constructors.
 */
public class RefgraphFactoryImpl extends EFactoryImpl implements RefgraphFactory
{
    public RefgraphFactoryImpl()
    {
        super();
    }

    public EObject create(EClass eClass)
    {
        // Only the classifier ID is compared, so GRF_REF_NODE and GRF_REF_ARC must stay equal to
        // the IDs that RefgraphPackageImpl gives its classes in createPackageContents.
        switch (eClass.getClassifierID()) {
            case RefgraphPackage.GRF_REF_NODE: return createGRFRefNode();
            case RefgraphPackage.GRF_REF_ARC: return createGRFRefArc();
            default:
                throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
        }
    }

    public GRFRefNode createGRFRefNode()
    {
        GRFRefNodeImpl gRFRefNode = new GRFRefNodeImpl();
        return gRFRefNode;
    }

    public GRFRefArc createGRFRefArc()
    {
        GRFRefArcImpl gRFRefArc = new GRFRefArcImpl();
        return gRFRefArc;
    }

    public RefgraphPackage getRefgraphPackage()
    {
        // The cast holds once a RefgraphPackageImpl has been built with this factory, because that
        // package passes the factory to its superclass constructor.
        return (RefgraphPackage) getEPackage();
    }
}
