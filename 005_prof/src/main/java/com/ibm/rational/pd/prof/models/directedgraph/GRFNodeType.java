package com.ibm.rational.pd.prof.models.directedgraph;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

/**
 * What a graph node stands for. The values are fixed: the call graph tests 1 (method), 2 (thread)
 * and 3 (process); every other key is an object.
 */
public final class GRFNodeType extends AbstractEnumerator
{
    public static final int GRF_METHOD = 1;

    public static final int GRF_THREAD = 2;

    public static final int GRF_PROCESS = 3;

    public static final int GRF_OBJECT = 4;

    public static final GRFNodeType GRF_METHOD_LITERAL = new GRFNodeType(GRF_METHOD, "GRF_METHOD");

    public static final GRFNodeType GRF_THREAD_LITERAL = new GRFNodeType(GRF_THREAD, "GRF_THREAD");

    public static final GRFNodeType GRF_PROCESS_LITERAL = new GRFNodeType(GRF_PROCESS, "GRF_PROCESS");

    public static final GRFNodeType GRF_OBJECT_LITERAL = new GRFNodeType(GRF_OBJECT, "GRF_OBJECT");

    private static final GRFNodeType[] VALUES_ARRAY =
        new GRFNodeType[]
        {
            GRF_METHOD_LITERAL,
            GRF_THREAD_LITERAL,
            GRF_PROCESS_LITERAL,
            GRF_OBJECT_LITERAL,
        };

    public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

    /**
     * @return the literal with that name, or null
     */
    public static GRFNodeType get(String name)
    {
        for (int i = 0; i < VALUES_ARRAY.length; ++i)
        {
            GRFNodeType result = VALUES_ARRAY[i];
            if (result.toString().equals(name))
            {
                return result;
            }
        }
        return null;
    }

    /**
     * @return the literal with that value, or null
     */
    public static GRFNodeType get(int value)
    {
        switch (value)
        {
            case GRF_METHOD: return GRF_METHOD_LITERAL;
            case GRF_THREAD: return GRF_THREAD_LITERAL;
            case GRF_PROCESS: return GRF_PROCESS_LITERAL;
            case GRF_OBJECT: return GRF_OBJECT_LITERAL;
        }
        return null;
    }

    private GRFNodeType(int value, String name)
    {
        super(value, name);
    }
}
