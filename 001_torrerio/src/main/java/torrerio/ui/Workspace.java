/*
 * Holds one analysis workspace: a base Slice over the trace plus an ordered list of subset slices,
 * each registered in a FilterMapping, with a registry of every live workspace kept in static
 * fields. Methods that create, modify or delete slices deliver a FilterChangeEvent. This workspace
 * registers as a handler for those events, and handle turns the ones about its own slices into
 * WorkspaceChangeEvents posted through invokeLater. Subclasses supply the GUI through the abstract
 * methods, and _guiIsDisplayed decides whether title updates and trace progress events are acted
 * on. shutdown undoes the constructor: it closes views, removes every slice, deregisters and
 * disposes the GUI.
 */
package torrerio.ui;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import torrerio.data.Data;
import torrerio.data.DataAdapter;
import torrerio.data.FilterClassification;
import torrerio.data.Schema;
import torrerio.data.Slice;
import torrerio.event.FilterChangeEvent;
import torrerio.event.FilterChangeHandler;
import torrerio.event.TraceProgressEvent;
import torrerio.event.TraceProgressHandler;
import torrerio.event.WorkspaceChangeEvent;
import torrerio.main.Torrerio;
import torrerio.mapping.ClassificationEditor;
import torrerio.mapping.DiscreteColorScheme;
import torrerio.mapping.FilterMapping;
import torrerio.mapping.Mapping;
import torrerio.tasks.Transformation;
import torrerio.views.CallTreeView;
import torrerio.views.Histogram;
import torrerio.views.Pattern;
import torrerio.views.ReferencePattern;
import torrerio.views.SummaryPattern;
import torrerio.views.TableView;

public abstract class Workspace implements TraceProgressHandler, FilterChangeHandler {
    /**
     * Every workspace adds itself here in its constructor and is removed only by shutdown;
     * findWorkspace and workspaces read it.
     */
    protected static Vector _workspaces = new Vector();

    /**
     * Shared counter for generated names, advanced only by generateName.
     */
    protected static int _nextWorkspace = 1;
    protected static int _nextWindowLocation = 0;

    protected Vector _views;
    /**
     * showAllViews skips this view, so it stays iconified when the other views are restored.
     */
    protected ClassificationEditor _classificationEditor;

    protected final TraceMonitor _traceMonitor;

    // Search and filter slices
    protected FilterBox _filterBox;
    protected String _name;
    protected final Slice _base;
    /**
     * Order matters: slice(Data) checks subsets from the last added back to the first.
     */
    protected final Vector _subsets;
    protected FilterMapping _filterMapping;

    // Menu item booleans
    static final boolean _showLiveMenu = true;
    static final boolean _showSearchMenu = true;

    // Are we drawing the window?
    boolean _guiIsDisplayed = false;

public abstract void setEnabled(boolean b);

public abstract void displayGUI();

protected abstract void addView(View v);

public abstract void notifyExit();

protected abstract void updateTitle();

protected abstract void disposeGUI();

protected abstract void promptRename();

abstract void invokeLater(Runnable r);

/**
 * Names the workspace after the trace file when one is loaded, otherwise from the counter.
 */
public Workspace() {
    this(generateNameFromTraceFile(), null);
}

public Workspace(String name) {
    this(name, null);
}

public Workspace(String name, Slice base) {
    // setName runs before any other field is set. _guiIsDisplayed is still false, so no title
    // update happens, but its WORKSPACE_NAME_CHANGE event is delivered while _views, _base and
    // _subsets are still null.
    setName(name);
    _views = new Vector();
    _workspaces.addElement(this);
    Torrerio.registerComponent(this);
    TraceProgressEvent.register(this);
    FilterChangeEvent.register(this);
    // A given base is wrapped in a new Slice rather than used directly, so the options and name
    // set below apply to the new object.
    if (base == null) {
        _base = new Slice();
    } else {
        _base = new Slice(base);
    }
    _base.options().setFilterInvocationsBasedOnObjectClass(true);
    _base.options().setIncludeCallees(true);
    _base.setName("Workspace");
    _subsets = new Vector();
    // ADDED on the base slice; handle() turns ADDED and DELETED into STRUCTURE_CHANGE.
    new FilterChangeEvent(_base, FilterChangeEvent.ADDED).deliver( );
    // Called after the ADDED event and left protected so subclasses can supply another mapping;
    // because it runs from the constructor, an override sees subclass fields not yet initialized.
    // The base slice itself is never added to the mapping, only subsets via addSubset.
    createFilterMapping( );
    // Created last and handed this, so the monitor gets a workspace whose slices and mapping
    // already exist.
    _traceMonitor = new TraceMonitor(this);
}

/**
 * Workspaces built from a base slice always take a counter name, never the trace file name.
 */
public Workspace(Slice base) {
    this(generateName(), base);
}

/**
 * Keeps _subsets and the filter mapping in step; callers deliver the ADDED event themselves after
 * this returns.
 */
protected void addSubset(Slice subset) {
    _subsets.addElement(subset);
     _filterMapping.addSlice(subset, null);
}

/**
 * Builds a one-element subset for a single object, using the object's own adapter.
 */
public void addSubsetFromObject(
        Data object,
        boolean include) {
    Vector v = new Vector(1);
    v.addElement(object);
    addSubsetFromObjects(object.adapter(), v, include);
}

public void addSubsetFromObjects(
        DataAdapter adapter,
        Enumeration objects,
        boolean include) {
    Vector v = new Vector();
    while (objects.hasMoreElements()) {
        v.addElement(objects.nextElement());
    }
    addSubsetFromObjects(adapter, v, include);
}

/**
 * Filters on the adapter's getThisAttribute, so the objects themselves serve as the values to
 * match.
 */
public void addSubsetFromObjects(
        DataAdapter adapter,
        Vector objects,
        boolean include) {
    addSubsetFromValues(
        adapter,
        adapter.getThisAttribute(),
        objects,
        include);
}

public void addSubsetFromValues(
        String name,
        DataAdapter adapter,
        int attr,
        Vector values,
        boolean include) {
    Slice subset =
        Slice.createSliceFromValues(base(), adapter, attr, values, include);
    // A null or empty name keeps whatever name createSliceFromValues gave the slice.
    if (name != null && name.length() > 0) subset.setName(name);
    addSubset(subset);
    // Delivered after addSubset, so inSubsets already returns true for the new slice when
    // interestedIn checks it.
    new FilterChangeEvent(subset, FilterChangeEvent.ADDED).deliver( );
}

public void addSubsetFromValues(
        DataAdapter adapter,
        int attr,
        Vector values,
        boolean include) {
    addSubsetFromValues(null, adapter, attr, values, include);
}

/**
 * process the objects one by one (could combine all of the values into one filter)
 */
public void addSubsetsFromObjects(DataAdapter adapter, Enumeration objects) {
    Vector v = new Vector();
    while (objects.hasMoreElements()) {
        v.addElement(objects.nextElement());
    }
    addSubsetsFromValues(adapter, adapter.getThisAttribute(), v);
}

/**
 * Makes one subset per value instead of one combined filter: for values {a, b} the workspace gains
 * two slices, each matching one value. All new slices travel in a single ADDED event, which still
 * goes out when values is empty.
 */
public void addSubsetsFromValues(
        DataAdapter adapter,
        int attr,
        Vector values) {
    Vector slices = new Vector();
    for (Enumeration valuesEnum = values.elements(); valuesEnum.hasMoreElements(); ) {
        Vector singletonValue = new Vector(1);
        singletonValue.addElement(valuesEnum.nextElement());
        // include is always false here, unlike addSubsetFromValues, where the caller chooses.
        Slice subset =
            Slice.createSliceFromValues(
                base(),
                adapter,
                attr,
                singletonValue,
                false);
        addSubset(subset);
        slices.addElement(subset);
    }
    new FilterChangeEvent(slices, FilterChangeEvent.ADDED).deliver( );
}

public Slice base() {
    return _base;
}

protected void closeAllViews() {
    // Always takes the first view and relies on removeView shrinking _views, so the loop ends once
    // every view has been shut down and removed.
    while (_views.size() > 0) {
        View f = (View) _views.firstElement();
        f.shutdown();
        removeView(f);
    }
}

protected void createFilterMapping() {
    _filterMapping = new FilterMapping();
}

public void createSubset() {
    Slice s = new Slice(base());
    addSubset(s);
    new FilterChangeEvent(s, FilterChangeEvent.ADDED).deliver( );
}

/**
 * The base slice is never removed here. STRUCTURE_CHANGE is delivered once, after all removals,
 * even if nothing was removed.
 */
public void deleteSlices(Enumeration slices) {
    while (slices.hasMoreElements()) {
        Slice slice = (Slice) slices.nextElement();
        if (slice != _base) {
            removeSlice(slice);
        }
    }
    new WorkspaceChangeEvent(this, WorkspaceChangeEvent.STRUCTURE_CHANGE).deliver( );
}

public Mapping filterMapping() {
    return _filterMapping;
}

/**
 * Returns the first workspace in creation order whose name equals name exactly, or null if none
 * matches.
 */
public static Workspace findWorkspace(String name) {
    for (int i = 0; i < _workspaces.size(); i++) {
        Workspace w = (Workspace) _workspaces.elementAt(i);
        if (w.getName().equals(name)) return w;
    }
    return null;
}

/**
 * Uses the counter and then advances it: the first call gives "Workspace 1", the next "Workspace
 * 2".
 */
protected static String generateName() {
    String name = "Workspace " + _nextWorkspace;
    ++_nextWorkspace;
    return name;
}

/**
 * Takes the part of the trace path after the last File.separatorChar and drops the text from its
 * last dot. With separator '/', "/tmp/run.trace" gives "Workspace run" and "a.b.trace" gives
 * "Workspace a.b".
 */
protected static String generateNameFromTraceFile() {
    String name;
    if (Torrerio.getTrace( ) != null) {
        // extract trace filename from path
        int lastSepIndex = Torrerio.getTrace( ).lastIndexOf(File.separatorChar);
        String tmp;
        if (lastSepIndex == -1) {
            tmp = Torrerio.getTrace( );
        } else {
            tmp = Torrerio.getTrace( ).substring(lastSepIndex + 1);
        }
        // strip extension
        lastSepIndex = tmp.lastIndexOf('.');
        // The dot is searched only after the directory part is stripped, so dots in directory
        // names are never cut at.
        if (lastSepIndex != -1) {
            tmp = tmp.substring(0, lastSepIndex);
        }
        name = "Workspace " + tmp;
    } else {
        name = generateName( );
    }

    return name;
}

public String getName() {
    return _name;
}

public void handle(TraceProgressEvent e) {
}

/**
 * VALIDATED maps to DATA_CHANGE, ADDED and DELETED map to STRUCTURE_CHANGE, and any other action
 * is ignored. The resulting event is handed to invokeLater instead of being delivered inside the
 * current dispatch.
 */
public void handle(FilterChangeEvent e) {
    int updateHint = -1;
    switch (e.action()) {
        case FilterChangeEvent.VALIDATED:
            updateHint = WorkspaceChangeEvent.DATA_CHANGE;
            break;
        case FilterChangeEvent.ADDED:
        case FilterChangeEvent.DELETED:
            updateHint = WorkspaceChangeEvent.STRUCTURE_CHANGE;
            break;
    }
    if (updateHint != -1) {
        final int hint = updateHint;
        invokeLater( new Runnable( ) {
            public void run( ) {
                new WorkspaceChangeEvent(Workspace.this, hint).deliver( );
            }
        } );
    }
}

protected void hideAllViews() {
    for (int i = 0; i < _views.size(); i++) {
        View f = (View) _views.elementAt(i);
        f.iconify();
    }
}

public boolean inSubsets(Slice slice) {
    return _subsets.contains(slice);
}

/**
 * Trace progress is wanted only while the GUI is being drawn.
 */
public boolean interestedIn(TraceProgressEvent event) {
    return _guiIsDisplayed;
}

/**
 * True when any slice carried by the event is this workspace's base or one of its subsets; events
 * about other workspaces' slices are ignored.
 */
public boolean interestedIn(FilterChangeEvent e) {
    for (
        Enumeration slices = e.slices().elements();
        slices.hasMoreElements();
        ) {
        Slice slice = (Slice) slices.nextElement();
        if (slice == base() || inSubsets(slice)) {
            return true;
        }
    }
    return false;
}

/**
 * The enumeration is copied because modifyFilterFromValues takes a Vector. The MODIFIED event that
 * follows is one handle() does not react to.
 */
public void modifySliceFromValues(
        Slice slice,
        DataAdapter adapter,
        int attr,
        Enumeration values,
        boolean include) {
    Vector v = new Vector();
    while (values.hasMoreElements()) {
        v.addElement(values.nextElement());
    }
    // The values are applied to the slice's existing filter with Slice.RESTRICT.
    slice.modifyFilterFromValues(
        adapter,
        attr,
        v,
        Slice.RESTRICT,
        include);
    new FilterChangeEvent(slice, FilterChangeEvent.MODIFIED).deliver( );
}

public int numSubsets() {
    return _subsets.size();
}

/**
 * Any view type other than the View codes opens nothing. Only HISTOGRAM and TABLE use adapter.
 */
public void openView(
        int viewType,
        DataAdapter adapter,
        boolean limitDepth,
        Transformation transformation) {
    if (viewType == View.HISTOGRAM) {
        new Histogram(
            this, adapter,
            limitDepth,
            transformation);
    } else if (viewType == View.EXECUTION) {
        new Pattern(this,
            limitDepth,
            transformation);
    } else if (viewType == View.EXECUTION_PATTERN) {
        new SummaryPattern(this,
            transformation);
    } else if (viewType == View.REFERENCE_PATTERN) {
        new ReferencePattern(
            this,
            limitDepth,
            transformation);
    } else if (viewType == View.TABLE) {
        new TableView(this, adapter, limitDepth, transformation);
    } else if (viewType == View.CALL_TREE) {
        new CallTreeView(this, null);
    }
}

public void exitTorrerio( ) {
    // Closes the trace source when both a monitor and a source exist, then ends the whole process
    // with status 0 without calling shutdown on any workspace.
    if (_traceMonitor != null && _traceMonitor.source( ) != null) {
        _traceMonitor.source( ).close( );
    }
    System.exit(0);
}

/**
 * Order matters: the slice leaves the mapping first, while its bucket can still be found, then the
 * subset list, and it is disposed last. shutdown also calls this on the base, where removing it
 * from _subsets has no effect.
 */
protected void removeSlice(Slice slice) {
    removeSliceFromMapping(slice);
    _subsets.removeElement(slice);
    slice.dispose();
}

/**
 * The bucket index is removed from the classification, the visibility list and the color scheme
 * alike, so the three stay aligned index for index.
 */
protected void removeSliceFromMapping(Slice slice) {
    FilterClassification classification =
        ((FilterClassification) _filterMapping.classification());
    int ix = classification.bucketFromSlice(slice);
    classification.remove(ix);
    _filterMapping.removeVisibility(ix);
    ((DiscreteColorScheme) _filterMapping.colorScheme()).remove(ix);
}

protected void removeView(View f) {
    _views.removeElement(f);
}

public Schema schema() {
    return base().schema();
}

public void setName(String newName) {
    _name = newName;
    if (_guiIsDisplayed) {
        updateTitle();
    }
    new WorkspaceChangeEvent(this, WorkspaceChangeEvent.WORKSPACE_NAME_CHANGE).deliver( );
}

protected void showAllViews() {
    for (int i = 0; i < _views.size(); i++) {
        View f = (View) _views.elementAt(i);
        // The classification editor is left iconified, while hideAllViews iconifies every view,
        // this one included.
        if (f != _classificationEditor) {
            f.deiconify();
        }
    }
}

/**
 * Runs in this order: views are closed, subsets are removed front to back until the list is empty,
 * and the base is removed. Then the workspace leaves the registry, stops receiving events and
 * disposes its GUI.
 */
protected void shutdown() {
    closeAllViews();
    while (_subsets.size() > 0) {
        removeSlice((Slice) _subsets.firstElement());
    }
    removeSlice(_base);
    _workspaces.removeElement(this);
    Torrerio.unregisterComponent(this);
    TraceProgressEvent.unregister(this);
    FilterChangeEvent.unregister(this);
    disposeGUI();
}

/**
 * Finds the slice an object falls in: subsets are tried newest first, then the base, and null is
 * returned when none evaluates true. With subsets [A, B] both matching, B is returned.
 */
public Slice slice(Data object) {
    Slice canonicalSlice = null;
    for (int i = numSubsets() - 1; i >= 0; i--) {
        Slice slice = subset(i);
        if (slice.evaluate(object)) return slice;
    }
    if (_base.evaluate(object)) {
        return _base;
    }

    // canonicalSlice is never assigned, so this always returns null.
    return canonicalSlice;
}

/**
 * n is a position in _subsets; a value outside 0 to numSubsets()-1 throws
 * ArrayIndexOutOfBoundsException.
 */
public Slice subset(int n) {
    return (Slice) _subsets.elementAt(n);
}

public Enumeration subsets() {
    return _subsets.elements();
}

public static Enumeration workspaces() {
    return _workspaces.elements();
}
}
