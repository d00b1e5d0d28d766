/*
 * Answers ReachabilityLite queries by casting each target to JObject and reading its flags: JDK
 * roots map to isReachableFromAnyGCRoots, and reference roots map to isReachableFromGraphRoots.
 */
package torrerio.entities;

import com.ibm.leakbot.entities.LBObject;
import com.ibm.leakbot.graph.ReachabilityLite;

public class SummarizerReachabilityLiteImpl implements ReachabilityLite {

    public boolean reachableFromJDKRoots(LBObject target) {
        return ((JObject) target).isReachableFromAnyGCRoots();
    }

    public boolean reachableFromReferenceRoots(LBObject target) {
        return ((JObject) target).isReachableFromGraphRoots();
    }

}
