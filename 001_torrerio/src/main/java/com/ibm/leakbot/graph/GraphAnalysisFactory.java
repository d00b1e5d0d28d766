/*
 * Declares a single method that produces a GraphAnalysisRepository.
 */
package com.ibm.leakbot.graph;

public interface GraphAnalysisFactory {
    public GraphAnalysisRepository createRepository();
}
