/*
 * Groups objects into single-entry blocks: entry points go into a list, and each block's contents
 * and successor set are kept on its entry point's attributes. Construction runs the base
 * initialization, then defineSuccessors links blocks through unpruned references, then the base
 * cleanup. setup must create the entry list before any entry point is added.
 */
package com.ibm.leakbot.graph;

import com.ibm.leakbot.bot.Leakbot;
import com.ibm.leakbot.entities.LBObject;
import com.ibm.leakbot.entities.LBObjectSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FullSingleEntryBlock extends BasicSingleEntryBlock {

    /**
     * Stays null until setup runs, and is sized for many blocks so that appends rarely regrow it.
     */
    private List _entryPoints;

    public FullSingleEntryBlock(Leakbot bot, boolean verbose, LBObjectSet allObjects, EdgePruner pruner) {
        super(bot, verbose, allObjects, pruner);
        this.printlnVerbose("SingleEntry Init - part 3");
        this.defineSuccessors(allObjects);
        // Calls the base cleanup directly, because this class overrides cleanup with an empty
        // body.
        super.cleanup();
    }

    void addEntryPoint(LBObject entryPoint) {
        super.addEntryPoint(entryPoint);
        _entryPoints.add(entryPoint);
    }

    void addEntryPointContent(LBObject entryPoint, LBObject node) {
        super.addEntryPointContent(entryPoint, node);
        entryPoint.getEntryPointAttributes().addContent(node);
    }

    void setup() {
        super.setup();
        this._entryPoints = new ArrayList(10000);
    }

    void cleanup() {
    }

    /**
     * There is one block per recorded entry point.
     */
    public int numberOfBlocks() {
        return this._entryPoints.size();
    }

    public Collection entryPoints() {
        return this._entryPoints;
    }

    public Set contents(LBObject entryPoint) {
        return entryPoint.getEntryPointAttributes().contents();
    }

    void defineSuccessors(LBObjectSet allObjects) {
        // link the entry point of each unpruned referand to this entry point
        Iterator entries = entryPoints().iterator();
        while (entries.hasNext()) {
            LBObject entry = (LBObject)entries.next();

            Iterator referands = entry.referands();
            while (referands.hasNext()) {
                LBObject referand = (LBObject)referands.next();
                // For each unpruned edge, this entry becomes a successor of the referand's block,
                // looked up through entry. Because successors are a set, referands x and y in the
                // same block B add this entry to B only once.
                if (!edgePruner().isPrunedEdge(referand, entry)) {
                    addSuccessor(entry(referand), entry);
                }
            }
        }
        // take successors for basic block and create a set
        entries = entryPoints().iterator();
        while (entries.hasNext()) {
            LBObject entry = (LBObject)entries.next();
            Set successors = successors0(entry);
            // An entry that never received a successor gets no final set.
            if (successors != null) {
                entry.getEntryPointAttributes().setFinalSuccessors(successors);
            }
        }
    }

    Set successors0(LBObject entry) {
        return entry.getEntryPointAttributes().successorsAsSet();
    }

    void addSuccessor(LBObject entryKey, LBObject entry) {
        Set successors = successors0(entryKey);
        // The successor set for a key is created on its first add.
        if (successors == null) {
            successors = new HashSet();
            entryKey.getEntryPointAttributes().setSuccessors(successors);
        }
        successors.add(entry);
    }
}
