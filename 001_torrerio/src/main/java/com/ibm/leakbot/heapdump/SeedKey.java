package com.ibm.leakbot.heapdump;

/**
 * One key of a key file: a kind of data structure whose contents grew, given by the owner path
 * of its units (the objects that make it up, one per element) and an owner chain found in the
 * snapshot the key was inferred from.
 */
public class SeedKey {
    private final int _keyId;
    private final String _path;

    SeedKey(int keyId, String path) {
        _keyId = keyId;
        _path = path;
    }

    public int keyId() {
        return _keyId;
    }

    /**
     * @return the owner path every unit of this key has, as ObjectAnnotationRepository.pathString
     *         writes it
     */
    String path() {
        return _path;
    }
}
