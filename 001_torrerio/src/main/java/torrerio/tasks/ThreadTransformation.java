/*
 * Maps invocations to the distinct threads reported by their thread(), after casting the input to
 * invocations.
 */
package torrerio.tasks;

import java.util.Vector;

import torrerio.data.DataAdapter;
import torrerio.data.DataSet;
import torrerio.data.InvocationDataAdapter;
import torrerio.data.Slice;
import torrerio.data.ThreadDataAdapter;
import torrerio.entities.JThread;
import torrerio.tree.StdInvocation;

public class ThreadTransformation implements Transformation {

    public boolean canTransform(DataAdapter dataType) {
        return Cast.isCastAllowed(dataType, InvocationDataAdapter.type());
    }
    
    public String name() {
        return "Threads where called";
    }

    public DataAdapter resultType() {
        return ThreadDataAdapter.type();
    }
    
    public DataSet transform(DataSet input, Slice slice) {
        DataSet castedInput = Cast.cast(input, slice, InvocationDataAdapter.type());
        Vector result = new Vector();
        for (int i = 0, N = castedInput.getRowCount(); i < N; i++) {
            StdInvocation inv = (StdInvocation)castedInput.getObject(i);
            JThread thread = inv.thread();
            // Vector.contains compares with equals, so many invocations on one thread yield that
            // thread once; the result keeps first-seen order and costs a linear scan for each
            // invocation.
            if (!result.contains(thread)) result.addElement(thread);
        }
        return new DataSet(ThreadDataAdapter.type(), result);
    }

}
