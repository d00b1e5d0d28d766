package com.ibm.rational.pd.leak.ui.internal.actions;

import java.util.Arrays;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

/**
 * A heap dump's navigator icon with small images drawn over its corners. The overlays come in
 * four rows, one per corner: top right, bottom right, bottom left, top left; the images of a row
 * are drawn one beside the other, from its corner inwards. Empty rows draw nothing.
 */
public class HeapDumpOverlayIcon extends CompositeImageDescriptor {

	private final Image base;
	private final ImageDescriptor[][] overlays;
	private final Point size;

	/**
	 * @param base the icon drawn first; not disposed here
	 * @param overlays the overlays of each corner, in the order above; may have fewer than four
	 *        rows
	 */
	public HeapDumpOverlayIcon(Image base, ImageDescriptor[][] overlays) {
		this.base = base;
		this.overlays = overlays;
		this.size = base != null && !base.isDisposed()
			? new Point(base.getBounds().width, base.getBounds().height)
			: new Point(16, 16);
	}

	protected void drawCompositeImage(int width, int height) {
		if (base != null && !base.isDisposed()) {
			drawImage(createCachedImageDataProvider(base), 0, 0);
		}
		if (overlays == null) {
			return;
		}
		for (int corner = 0; corner < overlays.length && corner < 4; corner++) {
			ImageDescriptor[] row = overlays[corner];
			if (row == null) {
				continue;
			}
			int offset = 0;
			for (int i = 0; i < row.length; i++) {
				if (row[i] == null) {
					continue;
				}
				ImageData data = row[i].getImageData(100);
				if (data == null) {
					continue;
				}
				boolean right = corner == 0 || corner == 1;
				boolean bottom = corner == 1 || corner == 2;
				int x = right ? size.x - offset - data.width : offset;
				int y = bottom ? size.y - data.height : 0;
				drawImage(createCachedImageDataProvider(row[i]), x, y);
				offset += data.width;
			}
		}
	}

	protected Point getSize() {
		return size;
	}

	/**
	 * Equal when drawn from the same base image and the same overlays, so that image caches
	 * share one image.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof HeapDumpOverlayIcon)) {
			return false;
		}
		HeapDumpOverlayIcon other = (HeapDumpOverlayIcon) o;
		return base == other.base && Arrays.deepEquals(overlays, other.overlays);
	}

	public int hashCode() {
		return System.identityHashCode(base) ^ Arrays.deepHashCode(overlays);
	}
}
