package com.ibm.leakbot.heapdump;

import com.ibm.leakbot.heapdump.util.AsciiFileReader;
import com.ibm.leakbot.heapdump.util.FileReader;
import com.ibm.leakbot.heapdump.util.IntIntHashMap;
import com.ibm.leakbot.heapdump.util.Parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads a key file, as KeyInfer writes it:
 *
 * <code>T oid kind type</code> for each object named in an owner chain: kind 'D' for a class,
 * 'O' for an instance, 'A' for an object array, 'P' for a primitive array;
 * <code>K keyId unitType oid...</code> for each key: the type of its units, then its owner
 * chain from the root down, the last element being one of its units.
 *
 * Heap ids are hex, as in the .lb files, and belong to the snapshot the keys were inferred from.
 */
public class KeyOwnerChains {
    private final HashMap _chains = new HashMap();
    private final HashMap _unitTypes = new HashMap();
    private final HashMap _types = new HashMap();
    private final IntIntHashMap _kinds = new IntIntHashMap(0.7f, 8);
    private final ArrayList _keyIds = new ArrayList();

    public KeyOwnerChains(String keysFileName) throws IOException {
        this(new AsciiFileReader(keysFileName));
    }

    KeyOwnerChains(FileReader reader) throws IOException {
        Parser parser = new Parser();
        try {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.length() == 0) continue;
                parser.parse(line);
                if (line.charAt(0) == 'T') {
                    int oid = parser.getHex(1);
                    _kinds.put(oid, parser.getChar(2));
                    _types.put(Integer.valueOf(oid), parser.rest(3));
                } else if (line.charAt(0) == 'K') {
                    Integer keyId = Integer.valueOf(parser.getDecimal(1));
                    int[] chain = new int[parser.breakCount() - 3];
                    for (int i = 0; i < chain.length; i++) {
                        chain[i] = parser.getHex(i + 3);
                    }
                    _keyIds.add(keyId);
                    _unitTypes.put(keyId, parser.getString(2));
                    _chains.put(keyId, chain);
                }
            }
        } catch (Parser.ParserException e) {
            throw new IOException(e.getMessage());
        } finally {
            reader.close();
        }
    }

    /**
     * @return the key ids in file order
     */
    ArrayList keyIds() {
        return _keyIds;
    }

    /**
     * @return the owner chain of a key, from the root down to a unit; null for an unknown key
     */
    public int[] chainOf(int keyId) {
        return (int[]) _chains.get(Integer.valueOf(keyId));
    }

    public String typeOf(int oid) {
        return (String) _types.get(Integer.valueOf(oid));
    }

    /**
     * @return 'D', 'O', 'A' or 'P'; 0 for an id named in no chain
     */
    public char kindOf(int oid) {
        return (char) _kinds.get(oid, 0);
    }

    /**
     * @return the type of the units of a key
     */
    public String changeProxyClassName(int keyId) {
        return (String) _unitTypes.get(Integer.valueOf(keyId));
    }

    /**
     * @return the owner path of a key's units, as ObjectAnnotationRepository.pathString writes it
     */
    String pathOf(int keyId) {
        int[] chain = chainOf(keyId);
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < chain.length; i++) {
            if (i > 0) s.append('\t');
            s.append(kindOf(chain[i])).append(' ').append(typeOf(chain[i]));
        }
        return s.toString();
    }
}
