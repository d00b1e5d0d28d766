/*
 * Caches cell values for a band of consecutive table columns, so the subclass's baseGetValueAt is
 * not called again for rows already read. Each cached column has its own Hashtable of at most 50
 * entries and a ring of 50 reusable MyInteger keys. When a table is full, the key in the next ring
 * slot is evicted, so the oldest insert goes first. invalidateCache must be called after the
 * underlying data changes, since cached values are otherwise never refreshed.
 */
package torrerio.util;

import java.util.Hashtable;

import javax.swing.table.AbstractTableModel;

public abstract class AbstractCachedTableModel extends AbstractTableModel {

private final Hashtable[] _cache;
/**
 * _RR[c][i] is the key object stored in ring slot i of cached column c; these objects are reset
 * and reused rather than reallocated.
 */
private final MyInteger[][] _RR;
private static final int _cacheSize = 50;
private int[] _nextSpot;
/**
 * One shared lookup key, set to the row before each get, so reads allocate no key.
 */
private final MyInteger _key;
private final int _columnOffset;
private final int _cachedColumnCount;

public AbstractCachedTableModel(int cachedColumns) {
    this( cachedColumns, 0 );
}

/**
 * offSet is the first cached table column: with offSet 2 and cachedColumns 3, columns 2 to 4 are
 * cached and every other column goes straight to baseGetValueAt.
 */
public AbstractCachedTableModel(int cachedColumns, int offSet) {
    _cachedColumnCount = cachedColumns;
    _columnOffset = offSet;
    //create separate hashTables for each column
    _cache = new Hashtable[ cachedColumns ];
    _nextSpot = new int[ cachedColumns ];
    _RR = new MyInteger[ cachedColumns ][ _cacheSize ];
    _key = new MyInteger( 0 );

    for ( int cacheIndex = 0; cacheIndex < cachedColumns; cacheIndex++ ) {
        // Capacity 51 with load factor 1.0 lets 50 entries fit without rehashing.
        _cache[ cacheIndex ] = new Hashtable( _cacheSize + 1, 1.0F );
        _nextSpot[ cacheIndex ] = 0;
        for ( int spot = 0; spot < _cacheSize; spot++ ) {
            _RR[ cacheIndex ][ spot ] = new MyInteger( 0 );
        }
    }
}

public abstract Object baseGetValueAt(int rowIndex, int columnIndex);

public Object getValueAt(int rowIndex, int columnIndex) {
    //can this value be pulled from the cache?
    int cacheIndex = columnIndex - _columnOffset;
    if ( cacheIndex < 0 || cacheIndex >= _cachedColumnCount ) {
        return baseGetValueAt( rowIndex, columnIndex );
    } else {
        _key.setValue( rowIndex );
        Object value = _cache[ cacheIndex ].get( _key );
        // A null value is never cached, so such cells reach baseGetValueAt on every read.
        if ( value == null ) {
            value = baseGetValueAt( rowIndex, columnIndex );
            if ( value != null ) {
                //add the value to cache
                if ( _cache[ cacheIndex ].size() == _cacheSize ) {
                    // The evicted entry is removed while its key object still holds the old row,
                    // because that same object is reset to rowIndex and reinserted just after.
                    _cache[ cacheIndex ].remove( _RR[ cacheIndex ][ _nextSpot[ cacheIndex ] ] );
                }
                _RR[ cacheIndex ][ _nextSpot[ cacheIndex ] ].setValue( rowIndex );
                _cache[ cacheIndex ].put( _RR[ cacheIndex ][ _nextSpot[ cacheIndex ] ], value );
                // Advances the ring: after slot 49 it wraps to 0, so the oldest insertion is the
                // next one evicted.
                _nextSpot[ cacheIndex ] = ( _nextSpot[ cacheIndex ] + 1 ) % _cacheSize;
            }
        }
        return value;
    }
}

/**
 * Also resets ring positions and key objects, so the next insert in each column starts at slot 0.
 */
public void invalidateCache() {
    //clear out the hashtables
    for ( int cacheIndex = 0; cacheIndex < _cachedColumnCount; cacheIndex++ ) {
        _cache[ cacheIndex ].clear();
        _nextSpot[ cacheIndex ] = 0;
        for ( int spot = 0; spot < _cacheSize; spot++ ) {
            _RR[ cacheIndex ][ spot ].setValue( 0 );
        }
    }
}
}
