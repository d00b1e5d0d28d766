/*
 * Lazily creates and caches one reachability analysis, one lightweight reachability analysis and
 * one dominator analysis per repository. Each is built from the bot given through setBot, so
 * setBot should come before any getter. Subclasses can replace the implementations by overriding
 * the make methods.
 */
package com.ibm.leakbot.graph;

import com.ibm.leakbot.bot.Leakbot;

public class GraphAnalysisRepository {

    Leakbot _bot;
    ReachabilityLite _reachabilityliteSingleton;
    Reachability _reachabilitySingleton;
    Dominators _dominatorsSingleton;

    public GraphAnalysisRepository() { };

    public void setBot(Leakbot bot) { _bot = bot; };

    public void fireReferenceGraphChanged() {
    	// Discards the single-entry block data held for the current bot.
    	SingleEntryRepository.invalidate(_bot);
    }

    protected ReachabilityLite makeReachabilityLite(Leakbot bot) {
        return new IterativeReachabilityLiteImpl(_bot);
    }

    protected Dominators makeDominators(Leakbot bot) {
        return new IterativeDominatorsImpl(_bot);
    }

    public ReachabilityLite getReachabilityLite() {
    	if (_reachabilityliteSingleton == null) {
    		_reachabilityliteSingleton = makeReachabilityLite(_bot);
    	}
    	return _reachabilityliteSingleton;
    };

    public Reachability getReachability() {
    	if (_reachabilitySingleton == null) {
    		// Unlike the other two analyses, this one has no overridable make method.
    		_reachabilitySingleton = new Reachability(_bot);
    	}
    	return _reachabilitySingleton;
    };

    public Dominators getDominators() {
    	if (_dominatorsSingleton == null) {
    		_dominatorsSingleton = makeDominators(_bot);
    	}
    	return _dominatorsSingleton;
    };

}
