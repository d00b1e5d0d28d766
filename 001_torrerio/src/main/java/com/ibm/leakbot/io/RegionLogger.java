/*
 * Streams a leak analysis as an XML trace: begin opens a TRACE element, beginSnapshot records
 * snapshot ids, and beginLeakroots writes a run summary citing them. Leakroots, region keys and
 * regions then follow through one tag writer until end closes the document. The ObjectDefiner
 * writes a classDef or objAlloc element the first time a class or object is met, and callers run
 * it before opening the element that refers to it. Each distinct region key is written once with
 * an id from 0, and regions refer to it by that id.
 */
package com.ibm.leakbot.io;

import com.ibm.leakbot.bot.Leakbot;
import com.ibm.leakbot.entities.DefaultOwnerProxy;
import com.ibm.leakbot.entities.LBClass;
import com.ibm.leakbot.entities.LBObject;
import com.ibm.leakbot.entities.LeakbotPreferences;
import com.ibm.leakbot.entities.Leakroot;
import com.ibm.leakbot.regions.Path;
import com.ibm.leakbot.regions.RegionKey;
import com.ibm.leakbot.regions.RegionView;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

// Writes leakroots, region keys and regions as XML.
public class RegionLogger extends AbstractLogger {

    final TagWriter _out;
    final ObjectDefiner _definer;
    final ProxyKinder _kinder;
    final ProxyDetailer _detailer;
    /**
     * _pnf formats percentages with no fraction digits; _nf formats region ranks with at most
     * three fraction digits.
     */
    final NumberFormat _pnf, _nf;
    /**
     * Snapshot ids in the order beginSnapshot received them; beginLeakroots turns them into
     * numbered attributes, so snapshots have to be begun before the leakroot summary is written.
     */
    final ArrayList _snapshotIds;

    // TODO: make this a property
    final boolean _flattened = true;
    public RegionLogger(PrintWriter writer) {
        _out = new XMLWriter(writer);
        _definer = new ObjectDefiner();
        _kinder = new ProxyKinder();
        _detailer = new ProxyDetailer();
        _pnf = NumberFormat.getPercentInstance();
        _nf = NumberFormat.getInstance();
        _snapshotIds = new ArrayList();

        _pnf.setMaximumFractionDigits(0);
        _nf.setMaximumFractionDigits(3);
    }

    public RegionLogger(OutputStream stream) {
        this(new PrintWriter(stream));
    }

    TagWriter out() {
        return _out;
    }

    void writeHyadesTraceHeader() {
        out().writeStartTag("TRACE");
    }

    /**
     * The TRACE start tag opened here stays open until end, so every element written in between is
     * nested inside it, and the writer finishes TRACE's start tag with > when the first child
     * arrives.
     */
    public void begin(Leakbot leakbot) {
        System.err.println("Begin - Generating xml.");

        out().beginDocument();

        writeHyadesTraceHeader();

    }
    public void end(Leakbot leakbot) {
        out().writeEndTag("TRACE");
        // endDocument closes the underlying PrintWriter, so nothing can be written through this
        // logger afterwards.
        out().endDocument();

        System.err.println("End - Generating xml.");
    }
    public void beginSnapshots(int snapshotCount) {

        out().writeStartTag("option");
        out().writeAttribute("key", "MULTIPLE_HEAP_DUMPS");
        // Multiple heap dumps are flagged only when more than one snapshot is expected; a count of
        // 0 or 1 gives false.
        out().writeAttribute("value", snapshotCount > 1 ? "true" : "false");
        out().writeEndTag("option");
    }

    public void endSnapshots(int snapshotCount) {
    }

    public void beginLeakProcess(String agentURI) {
        out().writeStartTag("leakProcess");
        out().writeAttribute("version", "1.0");
        out().writeAttribute("pid", _pid);
        out().writeAttribute("agentURI", agentURI);
        out().writeEndTag("leakProcess");
    }
    public void beginSnapshot(int id) {
        _snapshotIds.add(new Integer(id));
    }
    public void endSnapshot(int id) {
    }

    public void beginLeakroots(Leakbot leakbot, int leakrootCount) {
        out().writeStartTag("leakCandidateRun");

        out().writeAttribute("version", "1.0");
        out().writeAttribute("leakCandidateRunId", "1");

        out().writeAttribute("processIdRef", _pid);
        int cnt = 1;
        Iterator itr = _snapshotIds.iterator();
        while (itr.hasNext()) {
            // Numbers the snapshot references from 1 in recorded order, e.g. snapshots 7 and 9
            // give heapDumpIdRef1="7" and heapDumpIdRef2="9".
            out().writeAttribute("heapDumpIdRef" + cnt++, itr.next());
        }
        out().writeAttribute("name", "abc");
        long timeStamp = _startTime.getTime();

        out().writeAttribute("startTime", timeStamp);
        timeStamp = _stopTime.getTime();

        out().writeAttribute("stopTime", timeStamp);
        out().writeAttribute("threshold", leakbot.leakrootRankThreshold());
        out().writeAttribute("regionThreshold", leakbot.regionRankThreshold());
        if (LeakbotPreferences.inLeakbotOnlineMode())
            out().writeAttribute("mode", "online");
        else 
            out().writeAttribute("mode", "offline");

        out().writeAttribute("numLiveObjects", leakbot.objectStatics().totalNumberOfObjects());
        // Objects not summarized are the total minus the summarized ones, e.g. 1000 live objects
        // with 800 summarized gives 200.
        out().writeAttribute("numNotSummarizedObjects", leakbot.objectStatics().totalNumberOfObjects() - 
                             leakbot.objectStatics().numberOfSummarizedObjects());
        out().writeAttribute("numLeakRoots", leakrootCount);
        out().writeEndTag("leakCandidateRun");
    }

    public void endLeakroots() {
    }

    // writes the id of a leakroot
    void writeLeakrootId(Leakroot leakroot) {
        out().writeAttribute("leakRootId", leakroot.index());

    }

    // writes a reference to a leakroot
    void writeLeakrootReference(Leakroot leakroot) {
        out().writeAttribute("leakRootIdRef", leakroot.index());
    }



    public void beginLeakroot(Leakbot leakbot, Leakroot leakroot) {
        // The root object and its class are defined before leakRoot opens; defining them after the
        // start tag would make classDef and objAlloc children of leakRoot and push its attributes
        // past the closing >.
        _definer.define(leakroot.rootObject());
        out().writeStartTag("leakRoot");
        writeLeakrootId(leakroot);
        // The kinder adds a kind attribute for the root object only while its sticky flag is
        // clear, and the prefix left by the last clearSticky call decides the attribute name.
        _kinder.writeKind(leakroot.rootObject());
        writeObjectIdRefAttribute(leakroot.rootObject());
        out().writeAttribute("leakRank", leakroot.leakMetric());
        out().writeEndTag("leakroot");
    }
    public void endLeakroot(Leakroot leakroot) {
    }

    public void beginRegionsForLeakroot(Leakroot leakroot, int regionCount) {
    }

    public void endRegionsForLeakroot(Leakroot leakroot, int regionCount) {
    }

    //writes an object id reference
    void writeObjectIdRefAttribute(String name, LBObject object) {
        // Object ids and object references both carry originalOID, so a reference matches the
        // objId of the objAlloc element the definer wrote for the same object.
        out().writeAttribute(name, object.originalOID());
    }
    void writeObjectIdRefAttribute(LBObject object) {
        writeObjectIdRefAttribute("objIdRef", object);
    }

    //writes a objectId 
    void writeObjectIdAttribute(String name, LBObject object) {
        out().writeAttribute(name, object.originalOID());
    }
    void writeObjectIdAttribute(LBObject object) {
        writeObjectIdAttribute("objId", object);
    }



    void writeClassIdAttribute(LBClass clazz) {
        // Class ids and class references both use jvmID, pairing classIdRef attributes with the
        // classId on classDef.
        out().writeAttribute("classId", clazz.jvmID());
    }

    //writes a class id reference
    void writeClassIdRefAttribute(String name, LBClass clazz) {
        out().writeAttribute(name, clazz.jvmID());
    }

    //writes a class id reference
    void writeClassIdRefAttribute(LBClass clazz) {
        writeClassIdRefAttribute("classIdRef", clazz);
    }



    /**
     * Emits definitions for everything a region key will reference: classes and objects reached
     * while printing both proxies, then op2cpPath elements from index 0 up to and including the
     * first one whose owner proxy extensionally equals the key's. If none matches, the whole path
     * is defined.
     */
    void defineClassesAndObjects(RegionKey key) {
        key.changeProxy().toString(_definer, false);
        key.ownerProxy().toString(_definer);

        Iterator pitr = key.op2cpPath().iterator();
        while (pitr.hasNext()) {  // for all elements in the path, up to the owner proxy
            LBObject lbo = (LBObject) pitr.next();
            _definer.define(lbo);
            DefaultOwnerProxy dop = new DefaultOwnerProxy(lbo);
            if (key.ownerProxy().equalsExtensional(dop)) 
                break;
        }
    }


    /**
     * Region keys already written, mapped to their ids; ids start at 0 and grow by one per new
     * key, and lookup relies on RegionKey's equals and hashCode.
     */
    int _nextKeyId = 0;
    final Map _writtenKeys = new HashMap();

    int keyId(RegionKey key) {
        // Only valid after writeRegionKey has run for this key; beginRegionForLeakroot keeps that
        // order.
        return ((Integer)_writtenKeys.get(key)).intValue();
    }

    void writeRegionKey(RegionKey key) {

        if (_flattened)
            writeRegionKey_flattened(key);
        else
            writeRegionKey_nested(key);
    }



    void writeRegionKey_flattened(RegionKey key) {
        // A key already in the map has its definitions, tag and owner path in the output, so a
        // repeated key produces nothing.
        if (_writtenKeys.get(key) != null) return;

        int keyId = _nextKeyId++;
        _writtenKeys.put(key, new Integer(keyId));

        // Definitions go out before regionKey opens so they stay sibling elements instead of
        // becoming its children.
        defineClassesAndObjects(key);

        out().writeStartTag("regionKey");
        out().writeAttribute("regionKeyId", keyId);

        // Each printer gets a prefix and a cleared sticky flag, so the first class or object the
        // proxy formats yields changeProxyKind and changeProxyIdRef, and any further ones add
        // nothing.
        _kinder.clearSticky("changeProxy");_detailer.clearSticky("changeProxyIdRef");
        key.changeProxy().toString(_kinder, false);
        key.changeProxy().toString(_detailer, false);
        _kinder.clearSticky("ownerProxy");_detailer.clearSticky("ownerProxyIdRef");
        key.ownerProxy().toString(_kinder);
        key.ownerProxy().toString(_detailer);

        writeLeakrootReference(key.leakroot());
        out().writeEndTag("regionKey");

        Path pth = key.op2cpPath();
        // Iteration starts at the element just before the last one and walks back toward index 0.
        ListIterator pitr = pth.listIterator(pth.size()-1);

        boolean done = false;
        // Example: a path of five elements is visited at indices 3, 2, 1, 0; if the owner proxy
        // matches at index 2, elements 2, 1 and 0 are written with index attributes 4, 3 and 2,
        // since count only drops when an element is written.
        int count = pth.size() - 1;
        while (pitr.hasPrevious()) {
            LBObject lbo = (LBObject) pitr.previous();
            DefaultOwnerProxy dop = new DefaultOwnerProxy(lbo);
            // Once the owner proxy's element is found, it and every element before it are written;
            // elements visited before the match are skipped.
            if (key.ownerProxy().equalsExtensional(dop)) {
                done=true;
            }
            if (!done) continue;

            out().writeStartTag("ownerPath");
            out().writeAttribute("regionKeyIdRef", keyId);
            out().writeAttribute("extent", "idom_chain_starting_from_ownerproxy");
            out().writeAttribute("index", count--);
            writeObjectIdRefAttribute(lbo);
            out().writeEndTag("ownerPath");

        }
    }












    /**
     * Alternative layout that nests changeProxy, ownerProxy, leakRoot and an ownerPath of
     * pathElement children inside one regionKey element, with the same dedup and path walk as the
     * flattened form.
     */
    void writeRegionKey_nested(RegionKey key) {
        if (_writtenKeys.get(key) != null) return;

        int keyId = _nextKeyId++;
        _writtenKeys.put(key, new Integer(keyId));

        defineClassesAndObjects(key);

        out().writeStartTag("regionKey");
        out().writeAttribute("regionKeyId", keyId);

        out().writeStartTag("changeProxy");
        // Without a prefix the kinder writes a plain kind attribute inside the changeProxy
        // element.
        _kinder.clearSticky();_detailer.clearSticky();
        key.changeProxy().toString(_kinder, false);
        key.changeProxy().toString(_detailer, false);
        out().writeEndTag("changeProxy");
        out().writeStartTag("ownerProxy");
        _kinder.clearSticky();_detailer.clearSticky();
        key.ownerProxy().toString(_kinder);
        key.ownerProxy().toString(_detailer);
        out().writeEndTag("ownerProxy");
        out().writeStartTag("leakRoot");

        writeLeakrootReference(key.leakroot());
        out().writeEndTag("leakRoot");

        out().writeStartTag("ownerPath");
        out().writeAttribute("extent", "idom_chain_starting_from_ownerproxy");
        Path pth = key.op2cpPath();
        ListIterator pitr = pth.listIterator(pth.size()-1);

        boolean done = false;
        while (pitr.hasPrevious()) {
            LBObject lbo = (LBObject) pitr.previous();
            DefaultOwnerProxy dop = new DefaultOwnerProxy(lbo);
            if (key.ownerProxy().equalsExtensional(dop)) {
                done=true;
            }
            if (!done) continue;
            // Same elements as the flattened walk, but written as objId attributes on pathElement
            // children and without index attributes.
            out().writeStartTag("pathElement");
            writeObjectIdAttribute(lbo);
            out().writeEndTag("pathElement");

        }
        out().writeEndTag("ownerPath");
        out().writeEndTag("regionKey");
    }




    public void beginRegionForLeakroot(RegionView region, int nestingDepth) {  //xml object creation
        // Writing the key first keeps its definitions outside the region element and assigns the
        // id that keyId reads below.
        writeRegionKey(region.key());


        out().writeStartTag("region");
        out().writeAttribute("regionId", region.id());

        // A region with a parent view is written as a leaf pointing at its enclosing region; one
        // without is a group.
        if (region.parentView() != null) {
            out().writeAttribute("type", "leaf");
            out().writeAttribute("enclosingRegionIdRef", region.parentView().id());
        } else {
            out().writeAttribute("type", "group");
        }

        out().writeAttribute("regionKeyIdRef", keyId(region.key()));

        // Ranks use _nf in the default locale, so under an English locale 0.12345 is written as
        // 0.123.
        out().writeAttribute("regionRank", _nf.format(region.rank()));
        out().writeAttribute("offlineRank", _nf.format(region.offlineRank()));  
        out().writeAttribute("currentChangeProxySize", region.currentChangeProxySize());  
        out().writeAttribute("initialChangeProxySize", region.initialChangeProxySize()); 
        out().writeAttribute("numOnlineProbesPerformed", region.numOnlineSizeUpdates());
        out().writeAttribute("objectsLeaked", region.offlineNumObjectsContained());
        // Trend is written only when at least one online size probe was performed.
        if (region.numOnlineSizeUpdates() > 0)
            out().writeAttribute("trend",  region.trendNoun());

        out().writeEndTag("region");
    }

    public void endRegionForLeakroot(RegionView region, int nestingDepth) { // currently no-op
    }




    // ObjectPrinter which also writes xml tags which describe the definition of
    // referenced classes and objects the first time they are referenced, thereby defining
    // them for the analysis tool.
    class ObjectDefiner extends ObjectPrinter {
        // classes already defined
        final Set _classMarks = new HashSet();

        /**
         * Returns short names from its toString methods; its main output is the definition
         * elements it writes along the way.
         */
        public ObjectDefiner() {
            super(false);
        }

        void mark(LBClass c) {
            _classMarks.add(c);
        }
        void mark(LBObject o) {
            o.setMarkD();
        }
        boolean isMarked(LBClass c) {
            return _classMarks.contains(c);
        }
        boolean isMarked(LBObject o) {
            return o.isMarkedD();
        }

        /**
         * Writes a classDef the first time a class is seen, tracked in _classMarks, and returns
         * true; later calls write nothing and return false. Thread and time are fixed at 0 and the
         * source name at unknown.
         */
        public boolean define(LBClass clazz) {
            if (!isMarked(clazz)) {
                mark(clazz);

                out().writeStartTag("classDef");  

                out().writeAttribute("threadIdRef", "0");
                out().writeAttribute("name", clazz.name());
                out().writeAttribute("sourceName", "unknown");
                writeClassIdAttribute(clazz);
                out().writeAttribute("time", "0");
                out().writeEndTag("classDef");
                return true;
            } else {return false;}
        }

        /**
         * Defining as a side effect lets a proxy's own toString emit definitions for whatever it
         * formats.
         */
        public String toString(LBClass clazz) {
            define(clazz);
            return super.toString(clazz);
        }

        public boolean define(LBObject object) {
            // The class goes first so its classDef precedes the objAlloc that references it.
            define(object.instanceOf());
            // Whether an object is defined is kept in a mark on the object itself, not in a set.
            if (!object.isMarked()) {
                object.setMark();

                out().writeStartTag("objAlloc");
                out().writeAttribute("threadIdRef", "0");
                out().writeAttribute("time", "0");
                writeObjectIdAttribute(object); 
                writeClassIdRefAttribute(object.instanceOf());
                out().writeAttribute("isArray", object.instanceOf().isArray());
                out().writeAttribute("size", object.size());
                out().writeEndTag("objAlloc");

                return true;
            }
            return false;
        }

        public String toString(LBObject object) {
            define(object);
            return super.toString(object);
        }
    }

    /**
     * Writes XML as a stream of calls: a start tag is left open as <tag so attributes can follow.
     * It is finished with > only when a child starts, or with /> when it ends without children.
     * Attributes therefore have to be written before the element's first child or its end tag.
     */
    class XMLWriter implements TagWriter {
        int _tagDepth = 0;
        int _elementDepth = 0;
        /**
         * One Boolean per open element telling whether it already has a child; its size tracks
         * _tagDepth.
         */
        final Stack _levelIsNested = new Stack();
        final PrintWriter _out;

        public XMLWriter(PrintWriter out) {
            _out = out;
        }

        PrintWriter out() { return _out; }

        // standard header string for any XML file
        public void beginDocument() {
            out().println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        }
        public void endDocument() {
            out().close();
        }
        /**
         * A tag gets one tab fewer than the current depth, counted before a start tag raises it,
         * e.g. a tag opened inside two others gets one tab.
         */
        void writeTabs() {
            // top-level tags are not indented
            int i = _tagDepth - 1;
            while (i-- > 0) {
                out().write("\t");
            }
        }
        void beginLine() {
            writeTabs();
        }
        public void writeStartTag(String tag) {
            if (_tagDepth > 0 ) {
                // Marks the parent as having children, and finishes its start tag with > on the
                // first child only.
                Boolean isNested = (Boolean) _levelIsNested.pop();
                _levelIsNested.push(new Boolean(true));
                if (!isNested.booleanValue())  out().println(">");
            }
            beginLine();
            out().write("<" + tag);
            _tagDepth++;
            _levelIsNested.push(new Boolean(false));
            _elementDepth = 0;
        }
        public void writeEndTag(String tag) {
            _tagDepth--;

            boolean isNested = ((Boolean) _levelIsNested.pop()).booleanValue();
            // A childless element ends as self-closing, so the tag argument is used only when the
            // element had children.
            if (!isNested) out().println("/>");
            else {
                beginLine();
                out().println("</" + tag + ">");
            }
        }
        public void writeAttribute(String attribute, Object value) {
            out().write(" " + attribute + "=\"" + value + "\"");
        }
        /**
         * Booleans are written as 1 or 0 rather than true or false.
         */
        public void writeAttribute(String attribute, boolean value) {
            out().write(" " + attribute + "=\"" + (value?1:0) + "\"");
        }
        public void writeAttribute(String attribute, int value) {
            out().write(" " + attribute + "=\"" + value + "\"");
        }
        public void writeAttribute(String attribute, double value) {
            out().write(" " + attribute + "=\"" + value + "\"");
        }
        public void writeAttribute(String attribute, long value) {
            out().write(" " + attribute + "=\"" + value + "\"");
        }
    }

    /**
     * Tag output calls used by the logger and its printers; XMLWriter implements them.
     */
    interface TagWriter {
        public void beginDocument();
        public void endDocument();
        public void writeStartTag(String tag);
        public void writeEndTag(String tag);
        public void writeAttribute(String attribute, Object value);
        public void writeAttribute(String attribute, boolean value);
        public void writeAttribute(String attribute, int value);
        public void writeAttribute(String attribute, double value);
        public void writeAttribute(String attribute, long value);
    }

    /**
     * Printer that, while formatting, writes whether a proxy is intensional (a class) or
     * extensional (an object) as an attribute on the open tag.
     */
    class ProxyKinder extends ObjectPrinter {
        boolean _sticky;
        String _prefix;

        public ProxyKinder() {
            super(false);
            clearSticky();
        }

        /**
         * With a prefix such as changeProxy the attribute becomes changeProxyKind; without one it
         * is kind.
         */
        public void clearSticky(String prefix) {
            clearSticky();
            _prefix = prefix;
        }

        public void clearSticky() {
            _sticky = false;
            _prefix = "";
        }

        void setSticky() {
            _sticky = true;
        }

        public void writeKind(LBClass obj) {
            if (!_sticky) {
                if ((_prefix == null) || _prefix.equals("")) 
                    out().writeAttribute("kind", "intensional");
                else 
                    out().writeAttribute(_prefix + "Kind", "intensional");
                setSticky();
            }
        }

        public void writeKind(LBObject obj) {
            if (!_sticky) {
                if ((_prefix == null) || _prefix.equals("")) 
                    out().writeAttribute("kind", "extensional");
                else 
                    out().writeAttribute(_prefix + "Kind", "extensional");

                setSticky();
            }
        }

        // write the kind attribute, then return the superclass's string
        public String toString(LBClass obj) {
            writeKind(obj); return super.toString(obj);
        }

        public String toString(LBObject obj) {
            writeKind(obj); return super.toString(obj);
        }

    }

    /**
     * Printer that, while formatting, writes an id reference to the first class or object it sees
     * after clearSticky, using the prefix itself as the attribute name, e.g. ownerProxyIdRef.
     */
    class ProxyDetailer extends ObjectPrinter {
        boolean _sticky;
        String _prefix;

        public ProxyDetailer() {
            super(false);
            clearSticky();
        }

        public void clearSticky(String prefix) {
            clearSticky();
            _prefix = prefix;
        }

        public void clearSticky() {
            _sticky = false;
            _prefix = "";
        }

        void setSticky() {
            _sticky = true;
        }

        public void writeDetail(LBClass obj) {
            if (!_sticky) {
                // Classes are referenced by jvmID and objects by originalOID through the logger's
                // attribute helpers.
                writeClassIdRefAttribute(_prefix, obj);
                setSticky();
            }
        }

        public void writeDetail(LBObject obj) {
            if (!_sticky) {
                writeObjectIdRefAttribute(_prefix, obj);
                setSticky();
            }
        }

        // write the id reference attribute, then return the superclass's string
        public String toString(LBClass obj) {
            writeDetail(obj); return super.toString(obj);
        }

        public String toString(LBObject obj) {
            writeDetail(obj); return super.toString(obj);
        }

    }
}
