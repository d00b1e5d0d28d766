package torrerio.util;

/**
 * Marks a table model whose values can be read as numbers.
 */
public interface NumberAccessible {
}
