package com.ibm.leakbot.heapdump.util;

import com.ibm.leakbot.heapdump.ObjectInfoRepository;

/**
 * Decides how far an owner chain of a key file is worth printing.
 */
public class DefaultOwnerChainManagerImpl {

    public DefaultOwnerChainManagerImpl() {
    }

    /**
     * An owner chain runs from the root down (see KeyOwnerChains) and is printed upward. Printing
     * stops after element i when it is a class, above which lie only the class's loaders, or when
     * the next element up is not in the snapshot.
     */
    public boolean prematureBreak(int[] chain, int i, ObjectInfoRepository infos) {
        return infos.objectKind(chain[i]) == 'C' || (i > 0 && infos.objectKind(chain[i - 1]) == 0);
    }
}
