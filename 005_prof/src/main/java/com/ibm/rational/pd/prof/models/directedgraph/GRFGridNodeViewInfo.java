package com.ibm.rational.pd.prof.models.directedgraph;

/**
 * View info of a node laid out on a grid: column, row, virtual column, and layout state bits kept
 * in the flags word (0x08 placed in column, 0x10 positioned, 0x20 marked, 0x40 dragged).
 */
public interface GRFGridNodeViewInfo extends GRFNodeViewInfo
{
    int getCol();

    void setCol(int value);

    int getRow();

    void setRow(int value);

    int getVirtualCol();

    void setVirtualCol(int value);

    boolean isMarked();

    void setMarked();

    void clearMarked();

    boolean isPlacedInCol();

    void setPlacedInCol();

    boolean isPositioned();

    /**
     * Clears the layout state bits and the virtual column.
     */
    void reset();
}
