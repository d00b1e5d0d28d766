/*
 * Navigator leaf for one heap dump, holding its map id and the process proxy that owns it; any
 * other object given at construction leaves the heap dump null. The label comes from
 * LeakTraceUtil.makeHDString. The icon differs for abbreviated dumps (no references and no GC
 * roots) and gains an overlay while the result-set flag, set by HeapDumpNavigatorExtension, is on.
 * getImage caches one image per item and rebuilds it when either state changes. The item has no
 * children and reports save, delete and unload as disabled; getAdapter supplies a workbench
 * adapter that delegates to these methods.
 */
package com.ibm.rational.pd.leak.ui.internal.actions;

import com.ibm.rational.pd.leak.ui.LBPluginImages;
import com.ibm.rational.pd.leak.ui.views.adapter.internal.LeakCandidatesPage;
import com.ibm.rational.pd.leak.views.actions.internal.LeakTraceUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.hyades.models.hierarchy.TRCProcessProxy;
import org.eclipse.hyades.models.trace.impl.TRCHeapDumpImpl;
import org.eclipse.hyades.ui.extension.INavigatorItem;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class HeapDumpNavigatorItem extends EObjectImpl implements
		INavigatorItem {
	/**
	 * Key under which HeapDumpNavigatorExtension stores this item.
	 */
	private String _id = "";
	private Object _parent = null;
	private TRCHeapDumpImpl _heapdump = null;

	public TRCProcessProxy ownerProcess = null;

	/**
	 * With _showingResultSet, records the state the cached image was drawn for, so getImage can
	 * tell when it is stale.
	 */
	private boolean _showingAbbreviated = true;
	private boolean _isUsedForResultSet = false; //indicates if this HD was used for the currently selected LC result set
	private boolean _showingResultSet = false;

	// fields for image drawing
	public Image _image = null;
	/**
	 * Keeps one display-dispose listener per item however often the image is rebuilt.
	 */
	private boolean _disposeListenerAdded = false;
	
	/**
	 * One overlay descriptor shared by all items, loaded when the class initialises.
	 */
	private static ImageDescriptor imgdescAnalysisIndicator =
		LBPluginImages.getImageDescriptor("hlghthdumpnav_ovr.gif");

	/**
	 * @param id
	 * @param heapDump
	 * @param procProxy
	 */
	public HeapDumpNavigatorItem(String id, Object heapDump, TRCProcessProxy procProxy) {
		super();
		_id = id;
		// A null heap dump makes getText return "" and the item never abbreviated.
		if (heapDump instanceof TRCHeapDumpImpl) {
			_heapdump = (TRCHeapDumpImpl) heapDump;
		} else {
			_heapdump = null;
		}
		// The parent is looked up lazily in getParent.
		_parent = null;
		ownerProcess = procProxy;
		_showingAbbreviated = false;
	}

	/**
	 * delete
	 * 
	 * @param resourceOnly
	 * @param subitems
	 */
	public void delete(boolean resourceOnly, boolean subitems) {
	}

	/**
	 * getChildren
	 * 
	 * @return
	 */
	public List getChildren() {
		return new ArrayList();
	}

	/**
	 * getData
	 * 
	 * @return
	 */
	public Object getData() {
		return _heapdump;
	}

	/**
	 * getImage
	 * 
	 * @return
	 */
	public Image getImage() {
		boolean isAbbrev = getIsAbbreviatedHeapDump();
		// Each item has its own image. It is rebuilt when none exists yet or when this item's
		// abbreviated state or result-set flag differs from the one last drawn.
		if (_image == null || isAbbrev != _showingAbbreviated || _isUsedForResultSet != _showingResultSet) {
			// The old image is disposed before it is replaced so its graphics resources are freed.
			if (_image != null)
				_image.dispose();
			
			_showingAbbreviated = isAbbrev;
			_showingResultSet = _isUsedForResultSet;
			ImageDescriptor desc = getImageDescriptor();
			_image = desc.createImage();
			if (!_disposeListenerAdded) {
				_disposeListenerAdded = true;
				Display display = Display.getDefault();
				// The listener reads _image when the display is disposed, so it disposes whichever
				// image the item holds then.
				display.addListener(SWT.Dispose, new Listener() {
					public void handleEvent(Event e) {
						_image.dispose();
					}
				});
			}
		}
		return _image;
	}

	public Object getParent() {
		// The lookup result is cached; a null result is retried on the next call.
		if (_parent == null)
			_parent = LeakCandidatesPage
					.findAgentObject(HeapDumpNavigatorItem.this);
		return _parent;
	}

	/**
	 * getText
	 * 
	 * @return
	 */
	public String getText() {
		String stringDumpFile = "";
		if (_heapdump != null) {
			stringDumpFile = LeakTraceUtil.makeHDString(_heapdump);
		} else {
			stringDumpFile = "";
		}
		return stringDumpFile;
	}

	/**
	 * getType
	 * 
	 * @return
	 */
	public String getType() {
		// return what type of object we contain
		return "ObjectRefGraph";
	}

	/**
	 * hasChildren
	 * 
	 * @return
	 */
	public boolean hasChildren() {
		return false;
	}

	/**
	 * isDeleteEnabled
	 * 
	 * @return
	 */
	public boolean isDeleteEnabled() {
		return false;
	}

	/**
	 * isSaveEnabled
	 * 
	 * @return
	 */
	public boolean isSaveEnabled() {
		return false;
	}

	/**
	 * isUnloadEnabled
	 * 
	 * @return
	 */
	public boolean isUnloadEnabled() {
		return false;
	}

	/**
	 * save
	 * 
	 * @param force
	 */
	public void save(boolean force) {
		// not needed
	}

	/**
	 * unload
	 * 
	 * @param force
	 */
	public void unload(boolean force) {
		// not needed
	}

	final ImageDescriptor getImageDescriptor() {
		ImageDescriptor imgdesc;
		
		// The base icon shows whether the dump is abbreviated.
		String imageName =
			getIsAbbreviatedHeapDump() ? "abbrevhdumpnav_obj.gif" : "hdumpnav_obj.gif";
		
		if (!get_isUsedForResultSet())
			imgdesc = LBPluginImages.getImageDescriptor(imageName);
		else {
			// When used for the result set, the overlay descriptor goes in the first of four
			// overlay rows, and the other three stay empty.
			Image baseImage = LBPluginImages.getImage(imageName);
            ImageDescriptor overlays[][] = new ImageDescriptor[][]{{imgdescAnalysisIndicator},
                                                                   {},{},{}};
            
            imgdesc = new HeapDumpOverlayIcon(baseImage, overlays);
		}
		return imgdesc;
	}

	public Object getAdapter(Class adapter) {
		// Only IWorkbenchAdapter is supported; any other adapter class gets null.
		if (IWorkbenchAdapter.class.equals(adapter))
			return new IWorkbenchAdapter() {
				public Object[] getChildren(Object o) {
					return HeapDumpNavigatorItem.this.getChildren().toArray();
				}

				// Adapter methods act on the object passed in, which need not be this item.
				public ImageDescriptor getImageDescriptor(Object object) {
					ImageDescriptor desc = null;
					if (object instanceof HeapDumpNavigatorItem)
						desc = ((HeapDumpNavigatorItem) object)
								.getImageDescriptor();
					return desc;
				}

				public String getLabel(Object o) {
					if (o instanceof HeapDumpNavigatorItem)
						return ((HeapDumpNavigatorItem) o).getText();
					return "";
				}

				public Object getParent(Object o) {
					Object parent = null;
					if (o instanceof HeapDumpNavigatorItem)
						parent = ((HeapDumpNavigatorItem) o).getParent();
					return parent;
				}
			};
		return null;
	}

	public TRCProcessProxy getOwnerProcess() {
		return ownerProcess;
	}

	public void setOwnerProcess(TRCProcessProxy ownerProcess) {
		this.ownerProcess = ownerProcess;
	}

	private boolean getIsAbbreviatedHeapDump() {
		if (_heapdump != null) {
			// An abbreviated dump has neither references nor GC roots.
			return (_heapdump.getReferences().size() == 0 && _heapdump
					.getGcRoots().size() == 0);
		}
		return false;
	}
	
	public boolean get_isUsedForResultSet() {
		return _isUsedForResultSet;
	}
	
	/**
	 * The image is not redrawn here; the next getImage sees the changed flag and rebuilds it.
	 */
	public void set_isUsedForResultSet(boolean flag) {
		_isUsedForResultSet = flag;
	}
	
	public String getId() {
		return this._id;
	}
}
