/*
 * Builds display labels and node-type classifications for trace model elements shown in a directed
 * graph. Each method dispatches on the runtime type of its argument through instanceof chains and
 * returns an empty string for types it does not handle. The graph-aware getLabel combines package,
 * class, method and signature parts according to its flags, resolves heap objects through the
 * graph, and then truncates to a width limit. The other label methods return a single name part.
 */
package com.ibm.rational.pd.prof.models.directedgraph;

import com.ibm.rational.pd.leak.models.leak.TRCLeakCandidateProcess;
import com.ibm.rational.pd.prof.Messages;
import com.ibm.rational.pd.prof.directedgraph.core.DirectedGraph;

import org.eclipse.emf.common.util.EList;
import org.eclipse.hyades.models.trace.TRCClass;
import org.eclipse.hyades.models.trace.TRCHeapObject;
import org.eclipse.hyades.models.trace.TRCMethod;
import org.eclipse.hyades.models.trace.TRCMethodInvocation;
import org.eclipse.hyades.models.trace.TRCObject;
import org.eclipse.hyades.models.trace.TRCPackage;
import org.eclipse.hyades.models.trace.TRCProcess;
import org.eclipse.hyades.models.trace.TRCThread;

public class GRFTraceNode
{

    /**
     * The three flags add parts independently: a package prefix, the defining class, and the
     * signature after the method name. For a method run in class Worker of package app with all
     * flags set, the label is "app." + "Worker." + "run" + the signature. An empty package name
     * adds no leading dot.
     */
    public static String getLabel(DirectedGraph aGraph, Object o, boolean qualified_type_names, boolean qualified_method_names, boolean extended_method_names, int maxLabelWidth)
    {
        String s = "";

        if (o instanceof TRCMethod) {
            TRCMethod method = (TRCMethod) o;
            if (qualified_type_names) {
                s = method.getDefiningClass().getPackage().getName();
                if (s.length()>0) {
                    s = s+".";
                }
            }
            if (qualified_method_names) {
                s += method.getDefiningClass().getName()+".";
            }
            s += method.getName();
            if (extended_method_names) {
                s += method.getSignature();
            }
        } else if (o instanceof TRCMethodInvocation) {
            TRCMethodInvocation method = (TRCMethodInvocation) o;
            if (qualified_type_names) {
                s = method.getMethod().getDefiningClass().getPackage().getName();
                if (s.length()>0) {
                    s = s+".";
                }
            }
            if (qualified_method_names) {
                s += method.getMethod().getDefiningClass().getName()+".";
            }
            s += method.getMethod().getName();
            if (extended_method_names) {
                s += method.getMethod().getSignature();
            }                                   
        } else if (o instanceof TRCHeapObject) {
            TRCHeapObject ho = (TRCHeapObject) o;            
            // The class comes from the graph rather than from the object itself, and the graph
            // also reports whether instances of that class are shown individually.
            TRCClass c = aGraph.getClass(ho);                           
            TRCClass cls = c;
            TRCProcess process = c.getPackage().getProcess();                
            boolean hasMultipleIds = aGraph.isUngrouped(c);
            
            // When instances are shown individually and the object's class is the process's class
            // class, the object stands for a class. The search below looks for the class whose id
            // equals the object's id, so the label names that class instead.
            if (hasMultipleIds && c==process.getClassClass())
            {            
                //find class class with same id
                boolean found = false;            
                
                EList pcks = process.getPackages();
                for (int i=0; i<pcks.size(); i++)
                {
                    EList cls_lst = ((TRCPackage)pcks.get(i)).getClasses(); 
                    for (int j=0; j<cls_lst.size(); j++)
                    {
                        TRCClass cl = (TRCClass)(cls_lst.get(j));
                        if (cl.getId() == ho.getId())
                        {
                            cls = cl;
                            found = true;
                            // This break leaves only the inner loop, and the found flag then stops
                            // the outer one. If no id matches, cls keeps the class the graph
                            // returned.
                            break;
                        }                        
                    }
                    if (found)
                    {
                        break;
                    }
                }            
            }       
            
            if (qualified_type_names) 
            {
                s = cls.getPackage().getName();
                if (s.length()>0) 
                {
                    s = s+".";
                }
            }            

            s += cls.getName();
						
						// Individually shown objects get their id appended so that labels with the
						// same class name stay distinct. For example, package java.util, class
						// HashMap and id 42 give java.util.HashMap.42 when type names are
						// qualified.
						if (hasMultipleIds) 
            {						  			          
						    s += "."+ho.getId();  
                                        
			        }
        } else if (o instanceof TRCThread) {
            s = Messages.getString("Graph.NodeLabel.Thread", ((TRCThread) o).getName());
        } else if (o instanceof TRCProcess) {
            s = Messages.getString("Graph.NodeLabel.Process", String.valueOf(((TRCProcess) o).getPid()));
        } else if (o instanceof TRCLeakCandidateProcess) {
            // A leak candidate process uses the same message template as a trace process, filled
            // with its pid.
            s = Messages.getString("Graph.NodeLabel.Process", String.valueOf(((TRCLeakCandidateProcess) o).getPid()));
        }
        // When the width is greater than 3, truncation keeps the result at exactly maxLabelWidth
        // characters: a width of 10 on a 15-character label keeps 7 characters plus "...". At a
        // width of 3 or less, the ellipsis is added after maxLabelWidth characters, so the label
        // ends up longer than the limit.
        if (s.length() > maxLabelWidth)
        {
            if (maxLabelWidth > 3)
            {
                s = s.substring(0, maxLabelWidth - 3) + "...";
            }
            else
            {
                s = s.substring(0, maxLabelWidth) + "...";
            }
        }
    	    
        return s;
    }

    /**
     * Returns only the class name, without the package. Threads, processes and other types give an
     * empty string.
     */
    public static String getClassLabel(Object o)
    {
        String s = "";

        if (o instanceof TRCMethod) {
            TRCMethod method = (TRCMethod) o;
            s = method.getDefiningClass().getName();
        } else if (o instanceof TRCMethodInvocation) {
            TRCMethodInvocation method = (TRCMethodInvocation) o;
            s += method.getMethod().getDefiningClass().getName();
        } else if (o instanceof TRCObject) {
            TRCObject object = (TRCObject) o;
            s = object.getIsA().getName();
        }
        return s;
    }

    public static String getPackageLabel(Object o)
    {
        String s = "";

        if (o instanceof TRCMethod) {
            TRCMethod method = (TRCMethod) o;
            s = method.getDefiningClass().getPackage().getName();
        } else if (o instanceof TRCMethodInvocation) {
            TRCMethodInvocation method = (TRCMethodInvocation) o;
            
            s = method.getMethod().getDefiningClass().getPackage().getName();
        } else if (o instanceof TRCObject) {
            TRCObject object = (TRCObject) o;
            s = object.getIsA().getPackage().getName();
        }
        return s;
    }

    /**
     * Plain label with no graph context and no truncation: the bare method name, the object's
     * class name, the thread name, or the pid as text.
     */
    public static String getLabel(Object o)
    {
        String s = "";
        if (o instanceof TRCMethod) {
            TRCMethod method = (TRCMethod) o;
            s = method.getName();
        } else if (o instanceof TRCMethodInvocation) {
            TRCMethodInvocation method = (TRCMethodInvocation) o;
            s += method.getMethod().getName();
        } else if (o instanceof TRCObject) {
            TRCObject object = (TRCObject) o;
            s = object.getIsA().getName();
        } else if (o instanceof TRCThread) {
            TRCThread thread = (TRCThread) o;
            s = thread.getName();
        } else if (o instanceof TRCProcess) {
            TRCProcess process = (TRCProcess) o;
            s = ""+process.getPid();
        }
        return s;
    }

    /**
     * Anything that is not a method, invocation, thread or process, including null, is classed as
     * an object node.
     */
    public static GRFNodeType getType(Object o)
    {
        if (
            (o instanceof TRCMethod) ||
            (o instanceof TRCMethodInvocation))
        {
            return GRFNodeType.GRF_METHOD_LITERAL;
        } else if (o instanceof TRCThread) {
            return GRFNodeType.GRF_THREAD_LITERAL;
        } else if (o instanceof TRCProcess) {
            return GRFNodeType.GRF_PROCESS_LITERAL;
        } else {
            return GRFNodeType.GRF_OBJECT_LITERAL;
        }
    }
}
