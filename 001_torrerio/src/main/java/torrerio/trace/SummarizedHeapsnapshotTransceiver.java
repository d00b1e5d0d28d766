/*
 * Reads a summarized heap snapshot stream, building real objects for some records and folding the
 * rest into ownership summaries attached to surviving objects. dispatchEvent handles keys B, D, F
 * and E and passes every other key to the superclass. Each object record first parses its
 * annotations into the shared _singletonAnnotations. It then either adds to an active summary or
 * builds a JObject, and handleObjectAnnotations may open a summary, sticky or pending state whose
 * top is that object's OID. A later 'B' record carrying that OID closes the state, and closing an
 * aggregating state merges its summary into each owner up the idom chain. After loading, two
 * generation events are delivered and reduction statistics are printed.
 */
package torrerio.trace;

import com.ibm.leakbot.bot.Leakbot;
import com.ibm.leakbot.entities.ElidedOwnershipSummary;
import com.ibm.leakbot.entities.LBObject;
import com.ibm.leakbot.exceptions.IncompatibleVersionException;
import com.ibm.leakbot.exceptions.LeakbotException;
import com.ibm.leakbot.graph.EdgePruner;
import com.ibm.leakbot.graph.SingleEntryRepository;
import com.ibm.leakbot.heapdump.util.Parser;

import java.io.InputStream;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Stack;

import torrerio.entities.JClass;
import torrerio.entities.JObject;
import torrerio.event.GenerationEvent;
import torrerio.event.SyntheticRootEvent;
import torrerio.main.Torrerio;
import torrerio.util.MyLong;

public class SummarizedHeapsnapshotTransceiver
extends AbstractHPROFStyleTransceiver {
  /**
   * If the NOSTICKY property is set at all, cut points of classes whose name contains "Entry" are
   * summarized like any other cut point instead of opening the sticky state.
   */
  static final boolean noSticky = System.getProperty("NOSTICKY") != null;
  
  String version() {
    return "Summarized HeapDump Transceiver "+ Leakbot.VERSION_STR;
  }
  
  /**
   * readHeader fills these: 0, 77, 'f' for the legacy " 1" header; otherwise only 0.78a is
   * accepted.
   */
  int _snapshotMajorVersion;
  int _snapshotMinorVersion;
  char _snapshotMinorVersionLiteral;
  /**
   * Edge counters, one per outcome in parseObjectReference; printSummarizationSummary reports
   * them.
   */
  long _numSummarizedEdges;
  long _numNotSummarizedEdges;
  long _numDroppedEdges;
  long _numFixupEdges;
  long _numClassObjectsSummarized;
  long _numInstancesSummarized;
  long _numArrayOfObjectsSummarized;
  long _numArrayOfPrimitivesSummarized;
  long _numClassObjectsNotSummarized;
  long _numInstancesNotSummarized;
  long _numArrayOfObjectsNotSummarized;
  long _numArrayOfPrimitivesNotSummarized;
  /**
   * Open while inside a summarized subtree; records are counted into the ElidedOwnershipSummary of
   * the object that opened it.
   */
  final AggregatingSummaryState _summaryState;
  /**
   * Opened by the first object that owns cut points. While it is open and the sticky state is not,
   * objects that are not cut points and own none are counted into its summary.
   */
  final AggregatingSummaryState _pendingState;
  /**
   * Opened at cut points of "Entry" classes; objects whose owner is its top are then summarized.
   */
  final StickySummaryState _stickyState;
  /**
   * One instance is reparsed for every record, so its values hold only until the next record is
   * parsed.
   */
  final ObjectAnnotations _singletonAnnotations;
  
  public SummarizedHeapsnapshotTransceiver(String name, InputStream s) {
    super(name, s);
    _trimStrings = false;
    _trimPrimitiveArrays = false;
    _singletonAnnotations = new ObjectAnnotations();
    // With NOSUM set, all three states are NonSummarizingState, which is never enabled, so every
    // record becomes a real object.
    boolean noSum = System.getProperty("NOSUM") != null;
    if (noSum) {
      _summaryState = new NonSummarizingState();
      _pendingState = new NonSummarizingState();
      _stickyState = new NonSummarizingState();
    }
    else {
      _summaryState = new AggregatingSummaryStateImpl();
      _pendingState = new AggregatingSummaryStateImpl();
      _stickyState = new StickySummaryStateImpl();
    }
    JObject.setSummaryMode(true);
  }
  
  void debug(String msg) {
  }
  void debug(String msg, long val) {
  }
  
  void fudgeCollections() {}
  
  int numNotFoundClasses() {
    return 0;
  }
  
  void parseSyntheticRoot(StatefulParser p)
  throws Parser.ParserException {
    // The event is delivered only if the OID maps to an object that was actually built; summarized
    // OIDs are silently ignored.
    JObject o = peekObject(parseOID(p));
    if (o != null) {
      new SyntheticRootEvent(o).deliver();
    }
  }
  
  boolean dispatchEvent(char key, StatefulParser p)
  throws LeakbotException {
    try {
      switch (key) {
        case 'B':
          parseBottom(p);
          break;
        case 'D':
          parseClassObject(p);
          break;
        case 'F':
          parseDanglingObject(p);
          break;
        case 'E':
          parseSyntheticRoot(p);
          break;
        default:
          return super.dispatchEvent(key, p);
      }
    }
    catch (Parser.ParserException pe) {
      System.err.println("Error at event "+ _nrpackets);
      throw new RuntimeException(pe.toString());
    }
    return true;
  }
  
  void readHeader(String hdr)
  throws LeakbotException {
    
    if (hdr.equals(" 1")) {
      System.err.println("Older version summarizer output with no version info, continuing....");
      _snapshotMajorVersion = 0;
      _snapshotMinorVersion = 77;
      _snapshotMinorVersionLiteral = 'f';
    }
    else {
      int colonIndex = -1;
      if ((colonIndex = hdr.indexOf(':')) == -1
      || (colonIndex > 0 && colonIndex >= hdr.length() - 6)) {
        throw new LeakbotException("Illegal version header:"+ hdr +" : at "+ colonIndex);
      }
      String verStr = hdr.substring(colonIndex + 2);
      int dotIndex = -1;
      if ((dotIndex = verStr.indexOf('.')) == -1
      || !Character.isLowerCase(_snapshotMinorVersionLiteral = verStr.charAt(verStr.length() - 1))) {
        throw new LeakbotException("Unknown format of version string: "+ verStr +" literal: "+ _snapshotMinorVersionLiteral);
      }
      try {
        _snapshotMajorVersion = Integer.parseInt(verStr.substring(0, dotIndex));
        _snapshotMinorVersion = Integer.parseInt(verStr.substring(dotIndex + 1, verStr.length() - 1));
      }
      catch (NumberFormatException e) {
        throw new LeakbotException("Invalid header version string: "+ verStr, e);
      }
      if (_snapshotMajorVersion != 0
      || _snapshotMinorVersion != 78
      || _snapshotMinorVersionLiteral != 'a') {
        throw new IncompatibleVersionException(_snapshotMajorVersion, _snapshotMinorVersion, _snapshotMinorVersionLiteral, _name);
      }
    }
    
    super.readHeader(hdr);
  }
  
  void cleanupAfterLoadCompletion() {
    super.cleanupAfterLoadCompletion();
    // Two generations match the annotation age bit, which gives generation 0 for old objects and 1
    // for new ones.
    _numGenerations = 2;
    for (int i = 0; i < numGenerations(); i++) {
      new GenerationEvent(getCurrentTime()).deliver();
      incrTime();
    }
    printSummarizationSummary();
    // calculateReferands is invoked on the first enumerated object only, and is skipped when no
    // objects were built.
    Enumeration allObjects = JObject.all();
    if (allObjects.hasMoreElements()) {
      JObject first = (JObject)allObjects.nextElement();
      first.calculateReferands();
    }
    if (Torrerio.bot() != null) // no bot when Torrerio started without this trace (File > Open)
    SingleEntryRepository.lookup(Torrerio.bot(), new EdgePruner(){
      public boolean isPrunedEdge(LBObject fromVertex, LBObject toVertex)
      {
        return false;
      }
    }, true);
  }
  
  /**
   * Returns (win + loss) / loss in double arithmetic; for example win 30 and loss 10 give 4.0. A
   * loss of 0 gives Infinity, or NaN if win is also 0.
   */
  double speedup(long win, long loss) {
    double d = win + (double)loss;
    return d / loss;
  }
  
  void printSummarizationSummary() {
    long totalNodes = (_numClassObjectsSummarized
    + _numInstancesSummarized
    + _numArrayOfObjectsSummarized
    + _numArrayOfPrimitivesSummarized);
    long totalNotSummarized = (_numClassObjectsNotSummarized
    + _numInstancesNotSummarized
    + _numArrayOfObjectsNotSummarized
    + _numArrayOfPrimitivesNotSummarized);
    NumberFormat nf = NumberFormat.getInstance();
    nf.setMaximumFractionDigits(2);
    System.err.println("Summarization stats: "
    + "[edge reduction: "+ nf.format(speedup(_numSummarizedEdges + _numDroppedEdges, _numNotSummarizedEdges + _numFixupEdges)) +"] "
    + "[node reduction: "+ nf.format(speedup(totalNodes, totalNotSummarized)) +"]"
    + " [nodes summarized: "+ totalNodes
    + " ("+ _numClassObjectsSummarized
    + " "+ _numInstancesSummarized
    + " "+ _numArrayOfObjectsSummarized
    + " "+ _numArrayOfPrimitivesSummarized
    + ")] [nodes not summarized: "+ totalNotSummarized
    + " ("+ _numClassObjectsNotSummarized
    + " "+ _numInstancesNotSummarized
    + " "+ _numArrayOfObjectsNotSummarized
    + " "+ _numArrayOfPrimitivesNotSummarized
    + ")] ["+ _numNotSummarizedEdges
    + " "+ _numSummarizedEdges
    + " "+ _numDroppedEdges
    + " "+ _numFixupEdges
    + "]");
  }
  
  boolean inSummaryMode() {
    return _summaryState.isEnabled();
  }
  
  ElidedOwnershipSummary currentSummary() {
    return _summaryState.currentSummary();
  }

  void parseBottom(StatefulParser p)
  throws Parser.ParserException {
    long oid = parseOID(p);
    if (_stickyState.matchesCurrentTop(oid)) {
      _stickyState.exit();
    }
    if (_summaryState.matchesCurrentTop(oid)) {
      _summaryState.exit();
    }
    if (_pendingState.matchesCurrentTop(oid)) {
      _pendingState.exit();
    }
  }
  
  void makeClassObjectFromClassDefinition(JClass c, long instanceID) {
    // do nothing, this is done lazily in parseClassObject
  }
  
  void parseClassObject(StatefulParser p)
  throws Parser.ParserException {
    long oid = parseOID(p);
    // Class objects contribute size 0 to summaries.
    int size = 0;
    _singletonAnnotations.parse(p);
    if (inSummaryMode()) {
      ++_numClassObjectsSummarized;
      currentSummary().summarizeClassObject(size, _singletonAnnotations.isFromNewestGeneration());
      return;
    }
    else if (pendingCutPointStillPending(_singletonAnnotations)) {
      ++_numClassObjectsSummarized;
      _pendingState.currentSummary().summarizeClassObject(size, _singletonAnnotations.isFromNewestGeneration());
      return;
    }
    ++_numClassObjectsNotSummarized;
    // The class object shares the OID of its class definition. If no class is found, nothing is
    // built, but the not-summarized counter has already been incremented.
    JClass jc = findClass(oid);
    if (jc != null) {
      super.makeClassObjectFromClassDefinition(jc, oid);
      JObject cobj = jc.getClassObject();
      handleObjectAnnotations(_singletonAnnotations, oid, cobj);
      cobj.setOID(oid);
    }
  }
  
  void parseDanglingObject(StatefulParser p)
  throws Parser.ParserException {
    long oid = parseOID(p);
    if (inSummaryMode()) {
      int size = 0;
      _singletonAnnotations.parse(p);
      ++_numInstancesSummarized;
      currentSummary().summarizeInstance(size, _singletonAnnotations.isFromNewestGeneration());
      return;
    }
    ++_numInstancesNotSummarized;
    // The post-increment gives the new object the current object count as its index.
    JObject jo = JClass.unknown.createJObject(_numObjects++, null);
    jo.setOID(oid);
    addObjectMapping(oid, jo);
    parseObjectAnnotations(p, oid, jo);
  }
  
  void setHasPrunedParents(long oid) {
    setHasPrunedParents(peekObject(oid));
  }

  void setHasPrunedParents(JObject jo) {
    if (jo != null) {
      jo.setHasPrunedParents();
    }
  }

  void parseObjectReference(StatefulParser p)
  throws Parser.ParserException {
    long from = parseOID(p);
    long to = parseOID(p);
    if (from == 1L) {
      return;
    }
    else if (to > 1073741824L) {
      ++_numSummarizedEdges;
      return;
    }
    else if (inSummaryMode()) {
      currentSummary().summarizeEdge();
      ++_numSummarizedEdges;
      return;
    }
    JObject fromObject = peekObject(from);
    JObject toObject = peekObject(to);
    if (fromObject != null && toObject != null) {
      addRef(fromObject, toObject);
      ++_numNotSummarizedEdges;
    }
    else if ((fromObject == null && toObject == null)
             || (fromObject != null && toObject == null)) {
      ++_numSummarizedEdges;
    }
    // here fromObject == null and toObject != null
    else if (from != 1L && toObject.idom() != null && toObject.idom() != toObject) {
      ++_numFixupEdges;
      addRef((JObject)toObject.idom(), toObject);
    }
    else /* fromObject == null + toObject != null */ {
      setHasPrunedParents(toObject);
      ++_numDroppedEdges;
    }
  }
  
  /**
   * The pending summary absorbs an object only if the sticky state is closed, a pending state is
   * open, and the object neither is a cut point nor owns one.
   */
  boolean pendingCutPointStillPending(ObjectAnnotations a) {
    return !_stickyState.isEnabled() && _pendingState.isEnabled() && !a.isCutPoint() && !a.ownsAnyCutPoints();
  }
  
  void parseObjectArray(StatefulParser p)
  throws LeakbotException, Parser.ParserException {
    long oid = parseOID(p);
    int size = parseObjectArraySize(p);
    long cid = parseCID(p);
    _singletonAnnotations.parse(p);
    if (inSummaryMode()) {
      ++_numArrayOfObjectsSummarized;
      currentSummary().summarizeArrayOfObjects(size, _singletonAnnotations.isFromNewestGeneration());
      return;
    }
    else if (pendingCutPointStillPending(_singletonAnnotations)) {
      ++_numArrayOfObjectsSummarized;
      _pendingState.currentSummary().summarizeArrayOfObjects(size, _singletonAnnotations.isFromNewestGeneration());
      return;
    }
    ++_numArrayOfObjectsNotSummarized;
    JObject parsed = super.parseObjectArray(oid, size, cid);
    if (parsed != null) {
      handleObjectAnnotations(_singletonAnnotations, oid, parsed);
    }
  }

  void parsePrimitiveArray(StatefulParser p)
  throws LeakbotException, Parser.ParserException {
    long oid = parseOID(p);
    int size = parsePrimitiveArraySize(p);
    String type = parseString(p);
    _singletonAnnotations.parse(p);
    if (inSummaryMode()) {
      ++_numArrayOfPrimitivesSummarized;
      currentSummary().summarizeArrayOfPrimitives(size, _singletonAnnotations.isFromNewestGeneration());
      return;
    }
    else if (pendingCutPointStillPending(_singletonAnnotations)) {
      ++_numArrayOfPrimitivesSummarized;
      _pendingState.currentSummary().summarizeArrayOfPrimitives(size, _singletonAnnotations.isFromNewestGeneration());
      return;
    }
    ++_numArrayOfPrimitivesNotSummarized;
    JObject parsed = super.parsePrimitiveArray(oid, size, type);
    if (parsed != null) {
      handleObjectAnnotations(_singletonAnnotations, oid, parsed);
    }
  }
  
  void parseObject(StatefulParser p)
  throws LeakbotException, Parser.ParserException {
    long oid = parseOID(p);
    int size = parseInstanceSize(p);
    long cid = parseCID(p);
    _singletonAnnotations.parse(p);
    if (inSummaryMode()) {
      ++_numInstancesSummarized;
      currentSummary().summarizeInstance(size, _singletonAnnotations.isFromNewestGeneration());
      return;
    }
    else if (pendingCutPointStillPending(_singletonAnnotations)) {
      ++_numInstancesSummarized;
      _pendingState.currentSummary().summarizeInstance(size, _singletonAnnotations.isFromNewestGeneration());
      return;
    }
    ++_numInstancesNotSummarized;
    JObject parsed = super.parseObject(oid, size, cid);
    if (parsed != null) {
      handleObjectAnnotations(_singletonAnnotations, oid, parsed);
    }
  }
  
  void parseObjectAnnotations(StatefulParser p, long oid, JObject o)
  throws Parser.ParserException {
    parseObjectAnnotations(_singletonAnnotations, p, oid, o);
  }

  void parseObjectAnnotations(ObjectAnnotations annotations, StatefulParser p, long oid, JObject o)
  throws Parser.ParserException {
    annotations.parse(p);
    handleObjectAnnotations(annotations, oid, o);
  }

  long parseJVMOID(StatefulParser p)
  throws Parser.ParserException {
    return parseOID(p);
  }
  
  void handleObjectAnnotations(ObjectAnnotations a, long oid, JObject o)
  throws Parser.ParserException {
    // The cast keeps only the low 32 bits of the JVM ID.
    o.setOriginalOID((int)a.jvmID());
    o.setGeneration(a.generation());
    // A record marked as on the fringe is never also marked as on the historic fringe.
    if (a.isOnFringe()) {
      o.setOnFringe();
    }
    else if (a.isOnHistoricFringe()) {
      o.setOnHistoricFringe();
    }
    // If the owner was not built, the object becomes its own idom. That self-link is where
    // synthesizeUpwards stops climbing.
    JObject idomJObject = findObject(a.owner());
    if (idomJObject != null) {
      o.set_idom_vestigal(idomJObject);
    } else {
      o.set_idom_vestigal(o);
    }
    o.setReachBits(a.reachBits());
    // Ownership of cut points is checked first, so an object that owns cut points is never
    // summarized, even if it is itself a cut point. Only the first such object opens the pending
    // state.
    boolean summarize;
    if (a.ownsAnyCutPoints()) {
      summarize = false;
      if (!_pendingState.isEnabled()) {
        _pendingState.enter(oid, o);
      }
    }
    else if (a.isCutPoint()) {
      if (noSticky || o.instanceOf().name().indexOf("Entry") == -1) {
        summarize = true;
      }
      else {
        summarize = false;
        _stickyState.enter(oid);
      }
    }
    else if (_stickyState.matchesCurrentTop(a.owner())) {
      summarize = true;
    }
    else if (a.ownsOnlyOld()) {
      summarize = true;
    }
    else if (a.ownsOnlyNew()) {
      summarize = true;
    }
    else {
      summarize = false;
    }
    // Opening the summary state makes subsequent records go into this object's summary until the
    // 'B' record for its OID.
    if (summarize) {
      _summaryState.enter(oid, o);
    }
  }
  
  class ObjectAnnotations {
    boolean _isCutPoint, _isOnFringe, _isOnHistoricFringe, _isOld, _ownsOnlyOld, _ownsOnlyNew;
    long _idom, _owner;
    long _jvmID;
    byte _reachBits;
    
    byte reachBits() { return _reachBits; }
    boolean isCutPoint() { return _isCutPoint; }
    boolean isOnFringe() { return _isOnFringe; }
    boolean isOnHistoricFringe() { return _isOnHistoricFringe; }
    boolean isFromNewestGeneration() { return !_isOld; }
    /**
     * Old maps to generation 0 and new to generation 1.
     */
    int generation() { return _isOld ? 0 : 1; }
    boolean ownsOnlyNew() { return _ownsOnlyNew; }
    boolean ownsOnlyOld() { return _ownsOnlyOld; }
    /**
     * True when the dominance digit matched neither the only-old code nor the only-new code.
     */
    boolean ownsAnyCutPoints() { return !ownsOnlyNew() && !ownsOnlyOld(); }
    long idom() { return _idom; }
    /**
     * Owner values 0 and 1 mean there is no owner, so idom is used instead; for example _owner 1
     * with _idom 42 returns 42.
     */
    long owner() {
      long rc;
      if (_owner != 0L && _owner != 1L) {
        rc = _owner;
      }
      else {
        rc = idom();
      }
      return rc;
    }
    long jvmID() { return _jvmID; }

    void parse(StatefulParser p)
    throws Parser.ParserException {
      int code = Character.digit(p.getChar(), 10);
      _isCutPoint = code != IS_NOT_ON_EVOLVING_WAVEFRONT;
      _isOnFringe = code == IS_ON_FRINGE;
      _isOnHistoricFringe = code == IS_ON_HISTORIC_FRINGE;
      _isOld = Character.digit(p.getChar(), 10) == IS_OLD;
      code = Character.digit(p.getChar(), 10);
      _ownsOnlyOld = code == DOMINATES_ONLY_OLD;
      _ownsOnlyNew = code == DOMINATES_ONLY_NEW;
      _idom = parseOID(p);
      _owner = parseOID(p);
      _jvmID = parseJVMOID(p);
      _reachBits = (byte)p.getHex();
    }
    
    void parse2(StatefulParser p)
    throws Parser.ParserException {
      char c = p.getChar();
      _isCutPoint = c != 'S';
      _isOnFringe = c == 'F';
      _isOnHistoricFringe = c == 'H';
      _isOld = p.getChar() == 'O';
      _ownsOnlyOld = p.stringEquals("DO");
      _ownsOnlyNew = p.stringEquals("DN");
      p.advanceToNextToken();
      _idom = parseOID(p);
      _owner = parseOID(p);
      _jvmID = parseJVMOID(p);
      _reachBits = (byte)p.getHex();
    }
  }
  
  /**
   * A state is entered with the OID of an object record and exited when a 'B' record with that OID
   * arrives.
   */
  interface RecursiveDescentParserState {
    boolean isEnabled();
    boolean matchesCurrentTop(long oid);
    void enter(long oid);
    void exit();
  }
  
  interface StickySummaryState extends RecursiveDescentParserState {
  }
  
  interface AggregatingSummaryState extends RecursiveDescentParserState {
    ElidedOwnershipSummary currentSummary();
    void enter(long oid, JObject o);
  }

  /**
   * Tracks one top OID, which is -1 while disabled. A second enter warns and keeps the first top,
   * and an exit while disabled only warns.
   */
  class NonAggregatingSummaryStateImpl implements RecursiveDescentParserState {
    boolean _enabled;
    long _currentTop;
    NonAggregatingSummaryStateImpl() {
      disable();
    }
    public String toString() {
      return Long.toString(_currentTop);
    }
    public boolean isEnabled() {
      return _enabled;
    }
    public boolean matchesCurrentTop(long oid) {
      return isEnabled() && _currentTop == oid;
    }
    void disable() {
      _enabled = false;
      _currentTop = -1L;
    }
    public void enter(long oid) {
      if (isEnabled()) {
        System.err.println("WARNING double entry "+ _currentTop +" "+ oid);
      }
      else {
        _enabled = true;
        _currentTop = oid;
        debug("BEGIN summary mode", _currentTop);
      }
    }
    public void exit() {
      if (!isEnabled()) {
        System.err.println("WARNING double exit "+ _currentTop);
      }
      else {
        disable();
        debug("END summary mode", _currentTop);
      }
    }
  }
  
  /**
   * Allows nesting: entering while open saves the current top. Example: enter(10) then enter(20)
   * leaves stack [10] and top 20; exit restores top 10.
   */
  class StickySummaryStateImpl
  extends NonAggregatingSummaryStateImpl
  implements StickySummaryState {
    final Stack _tops;
    StickySummaryStateImpl() {
      _tops = new Stack();
    }
    public void enter(long oid) {
      if (isEnabled()) {
        _tops.push(new MyLong(_currentTop));
        super.exit();
      }
      super.enter(oid);
    }
    public void exit() {
      super.exit();
      if (!_tops.isEmpty()) {
        // super.enter is the base enter, so the restore does not push onto the stack again.
        super.enter(((MyLong)_tops.pop()).longValue());
      }
    }
  }

  /**
   * The summary lives in the object that opened the state. On exit it is merged into every
   * ancestor up to the self-idom root.
   */
  class AggregatingSummaryStateImpl
  extends NonAggregatingSummaryStateImpl
  implements AggregatingSummaryState {
    JObject _summaryObject;
    AggregatingSummaryStateImpl() {}

    public void exit() {
      super.exit();
      // Runs before _summaryObject is cleared, because the walk starts from it.
      synthesizeUpwards();
      _summaryObject = null;
    }
    
    void synthesizeUpwards() {
      // Example chain C to B to A, where A is its own idom: C's summary goes into B, then into A,
      // then the loop stops. An object that is its own idom merges into nothing.
      JObject upward = _summaryObject.get_idom_vestigal();
      JObject prev = _summaryObject;
      while (upward != prev) {
        upward.getElidedOwnershipSummary().synthesize(currentSummary());
        prev = upward;
        upward = prev.get_idom_vestigal();
      }
    }
    public void enter(long oid, JObject o) {
      super.enter(oid);
      _summaryObject = o;
    }
    public ElidedOwnershipSummary currentSummary() {
      return _summaryObject.getElidedOwnershipSummary();
    }
  }

  /**
   * Never enabled, so inSummaryMode and the pending check stay false and currentSummary is never
   * reached through the parse paths.
   */
  class NonSummarizingState implements StickySummaryState, AggregatingSummaryState {
    public boolean isEnabled() {
      return false;
    }
    public boolean matchesCurrentTop(long oid) {
      return false;
    }
    public void enter(long oid, JObject o) {
    }
    public void enter(long oid) {
    }
    public void exit() {
    }
    public ElidedOwnershipSummary currentSummary() {
      return null;
    }
  }

}
