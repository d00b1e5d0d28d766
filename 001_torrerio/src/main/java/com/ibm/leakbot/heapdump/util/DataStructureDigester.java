package com.ibm.leakbot.heapdump.util;

import com.ibm.leakbot.heapdump.ObjectAnnotationRepository;
import com.ibm.leakbot.heapdump.ObjectInfoRepository;
import com.ibm.leakbot.heapdump.SeedKey;

/**
 * Reads and writes the digest of a unit, the "$ oid count bytes nestedCount nestedBytes" lines
 * of a matches file (see KeyMatcher).
 */
public class DataStructureDigester {

    /**
     * What one unit contains. Two digests are equal when they are of the same unit and contain
     * the same, so the digests of units that did not change match across snapshots.
     */
    public static class DataStructureDigest {
        private final int _oid;
        private final long _count, _bytes, _nestedCount, _nestedBytes;

        public DataStructureDigest(int oid, long count, long bytes, long nestedCount, long nestedBytes) {
            _oid = oid;
            _count = count;
            _bytes = bytes;
            _nestedCount = nestedCount;
            _nestedBytes = nestedBytes;
        }

        public long totalCountContained() { return _count; }
        public long totalNestedCountContained() { return _nestedCount; }
        public long totalBytesContained() { return _bytes; }
        public long totalNestedBytesContained() { return _nestedBytes; }

        public boolean equals(Object o) {
            if (!(o instanceof DataStructureDigest)) return false;
            DataStructureDigest d = (DataStructureDigest) o;
            return d._oid == _oid && d._count == _count && d._bytes == _bytes
                && d._nestedCount == _nestedCount && d._nestedBytes == _nestedBytes;
        }

        public int hashCode() {
            return _oid ^ (int) (_bytes * 31 + _count);
        }

        /**
         * @return the fields of a "$" line after the oid
         */
        public String toString() {
            return _count + " " + _bytes + " " + _nestedCount + " " + _nestedBytes;
        }
    }

    public static DataStructureDigester makeParser() {
        return new DataStructureDigester();
    }

    /**
     * Reads the digest of the unit addr from the four decimal fields that start at field.
     */
    public DataStructureDigest parse(int addr, Parser parser, int field) throws Parser.ParserException {
        return new DataStructureDigest(addr, parser.getLongDecimal(field), parser.getLongDecimal(field + 1),
            parser.getLongDecimal(field + 2), parser.getLongDecimal(field + 3));
    }

    /**
     * A unit that owns an instance of its own class, as a list entry owns the next one, is part
     * of a backbone: the instance heads the rest of it.
     *
     * @return the class of the backbone head under this unit, or -1; once found for a key it is
     *         kept in memo, by key id, for the other units of the key
     */
    public static int guessTypeOfBackboneHead(SeedKey seedKey, int oid, ObjectInfoRepository infos,
                                              ObjectAnnotationRepository annos, IntIntHashMap memo) {
        int known = memo.get(seedKey.keyId(), -1);
        if (known != -1) return known;
        int classId = infos.classId(oid);
        if (infos.objectKind(oid) != 'O') return -1;
        int[] owned = annos.inverseOwners(oid);
        for (int i = 0; i < owned.length; i++) {
            if (infos.objectKind(owned[i]) == 'O' && infos.classId(owned[i]) == classId) {
                memo.put(seedKey.keyId(), classId);
                return classId;
            }
        }
        return -1;
    }
}
