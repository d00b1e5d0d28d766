/*
 * Pairs the per-column row cache with NumberAccessible, passing the cached column count and first
 * cached column unchanged.
 */
package torrerio.util;

public abstract class AbstractCachedNumberAccessibleTableModel extends AbstractCachedTableModel implements NumberAccessible {
public AbstractCachedNumberAccessibleTableModel(int numCachedColumns, int offSet) {
    super( numCachedColumns, offSet );
}
}
