package com.ibm.rational.pd.leak.ui.wizards;

import com.ibm.rational.pd.leak.ui.Messages;

import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProvider;

/**
 * Class that provides text to the ImportFileTableViewer.
 */
class ImportFileLabelProvider extends DecoratingLabelProvider {

    /**
     * Table viewer for this table.
     */
    private final ImportFileTableViewer viewer;

    /**
     * Constructor.
     * 
     * @param _viewer
     *            table viewer.
     * @param labelProvider
     *            the label provider.
     * @param decorator
     *            the label decorator.
     */
    ImportFileLabelProvider(final ImportFileTableViewer _viewer,
            final ILabelProvider labelProvider,
            final ILabelDecorator decorator) {
        super(labelProvider, decorator);
        this.viewer = _viewer;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
     */
    public String getText(final Object element) {
        String text = super.getText(element);
        if (element != null && element instanceof MinimizedFileSystemElement) {
            // Only ".trchoh" elements get a heap or auxiliary prefix; all others keep the
            // decorated text unchanged.
            if (((MinimizedFileSystemElement) element).getFileNameExtension().equals("trchoh")) {
                if (isHeapFile(text)) {
                    text = Messages.getString("ImportFileTableViewer.STR_HEAP_TEXT") + text;
                }
                else {
                    text = Messages.getString("ImportFileTableViewer.STR_AUX_TEXT") + text;
                }
            }
        }
        return text;
    }

    /**
     * Determines whether the given text is a Heap file or not.
     * 
     * @param text
     *            Text to be evaluated.
     * 
     * @return Returns true if it is a Heap file otherwise it returns false.
     */
    private boolean isHeapFile(final String text) {
        try {
            int pointIndex = text.lastIndexOf(".");
            if (pointIndex == -1) {
                return false;
            }
            // Searches only the text before the last dot, so this finds the second-to-last dot.
            pointIndex = text.substring(0, pointIndex).lastIndexOf(".");
            if (pointIndex == -1) {
                return false;
            }
            // Heap files carry an odd number between the last two dots
            final int heapIndex = Integer.parseInt(text.substring(pointIndex + 1, text.lastIndexOf(".")));
            // Java's % keeps the sign, so a negative odd number gives -1 and counts as auxiliary.
            // For "dump.3.trchoh" the segment is "3", so the file is a heap file; "dump.4.trchoh"
            // is auxiliary.
            return heapIndex % 2 == 1;
        }
        catch (final NumberFormatException e) {
            // An empty or non-numeric segment, as in "dump..trchoh" or "dump.x.trchoh", is treated
            // as auxiliary.
            return false;
        }
    }
}
