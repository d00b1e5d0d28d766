/*
 * Groups heap objects of one class into a tree node and builds child nodes from the objects they
 * reference or are referenced by. A node keeps its actual objects ordered by creation time and
 * counts references, objects from older generations and class objects. The grouping methods turn
 * each referand, referee or own object into a child per class, honouring this node's ungroup
 * settings and an optional split of newest-generation objects, and multiSort then orders the
 * children. Selection state, root indicator colour and one-to-one results are cached per node; the
 * selection cache is invalidated through a shared age counter that every selection event advances.
 */
package torrerio.tree;

import java.awt.Color;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import torrerio.data.ObjectDataAdapter;
import torrerio.entities.JClass;
import torrerio.entities.JObject;
import torrerio.event.SelectionEvent;
import torrerio.event.SelectionHandler;
import torrerio.main.Torrerio;
import torrerio.models.GenerationModel;
import torrerio.models.SelectionModel;
import torrerio.util.MyInteger;
import torrerio.views.ReferencePatternDrawStrategy;

public class SymObject extends AbstractTreeNode {
	public static final int REFERANDS = 0;	// this from others
	public static final int REFEREES = 1;	// others from this
	
// isSelected support
		int _cachedSelectionAge = _selectionValidator.initialAge();
		boolean _cachedIsSelected = false;
		/**
		 * One validator is shared by all nodes; it registers with SelectionEvent when the class is
		 * loaded, and its lock guards every node's cached selection fields.
		 */
		static final SelectionValidator _selectionValidator
			= new SelectionValidator();
		static class SelectionValidator implements SelectionHandler {
			static int _selectionAge = 0;
			/**
			 * Holds the classes of the currently selected objects, each class stored as its own
			 * key and value, or null when the selection is not of object type.
			 */
			static Hashtable _cachedSelectedClasses;

			public SelectionValidator() {
				SelectionEvent.register(this);
			}
			public boolean interestedIn(SelectionEvent event) {
				return true;
			}
			public void handle(SelectionEvent event) {
				invalidateSelectionCache();
			}
			
			/**
			 * Returns an age older than the current one, so a new node always recomputes on its
			 * first isSelected call (current age 0 gives -1).
			 */
			synchronized public int initialAge() {
				return _selectionAge - 1;
			}
			
			synchronized void invalidateSelectionCache() {
				// The age advances on every change, so every node cached under any earlier age
				// becomes stale.
				_selectionAge = _selectionAge + 1;
				SelectionModel selmodel 
					= Torrerio.selectionModel();
				// Only an object selection builds the class set; for any other selection type it
				// stays null and isSelected answers false without asking the model.
				if(selmodel.type() == ObjectDataAdapter.type()) {
					_cachedSelectedClasses = new Hashtable();
					Enumeration selected = selmodel.elements();
					while(selected.hasMoreElements()) {
						JObject jobj = (JObject)selected.nextElement();
						_cachedSelectedClasses.put(jobj.instanceOf(), jobj.instanceOf());
					}
				}
				else {
					_cachedSelectedClasses = null;
				}
			}
			
			/**
			 * Recomputes only when the node's age lags the current one. The class set is a cheap
			 * reject: a class node whose class has no selected object is unselected without
			 * scanning its objects, while a node without a class skips that test and goes straight
			 * to containsAny over all its actual objects.
			 */
			public synchronized boolean isSelected(SymObject requester) {
				if(requester._cachedSelectionAge != _selectionAge) {
					if(_cachedSelectedClasses == null) {
						requester._cachedIsSelected = false;
					}
					else if(requester.instanceOf() != null
						&& _cachedSelectedClasses.get(requester.instanceOf()) == null) {
						requester._cachedIsSelected = false;
					}
					else {
						requester._cachedIsSelected = Torrerio.selectionModel().containsAny(
							ObjectDataAdapter.type(), requester._actualObjects);
					}
					requester._cachedSelectionAge = _selectionAge;
				}
				return requester._cachedIsSelected;
			}		
			
		}
		
		public boolean isSelected() {
			return _selectionValidator.isSelected(this);
		}
// End isSelected support
		

	
    boolean _cachedRootIndicatorColorIsValid = false;
    Color _cachedRootIndicatorColor;
	/**
	 * Computed once as the first non-null colour returned for the actual objects, taken in
	 * creation order. Nothing in this class clears the valid flag, so later calls return the
	 * cached colour whatever strategy they pass.
	 */
	public Color getRootIndicatorColor(ReferencePatternDrawStrategy strategy) {
 		if(!_cachedRootIndicatorColorIsValid) {
			_cachedRootIndicatorColor = null;
			// The flag is set before the scan so a null result is cached too and colourless nodes
			// are not rescanned.
			_cachedRootIndicatorColorIsValid = true;
  			int numActualObjects = numberOfActualObjects();
 			for(int r = 0; r < numActualObjects; r++) {
 				_cachedRootIndicatorColor 
 					= strategy.getRootIndicatorColor(actualObject(r));
 				if(_cachedRootIndicatorColor != null) {
 					break;
 				}
 			}				
		}
 		return _cachedRootIndicatorColor;
    }
    
 
	/**
	 * Pre-order depth-first search using matches(SymObject), so a hit needs the same class and the
	 * same actual objects in the same order. A collapsed node can still match itself, but its
	 * children are not searched.
	 */
	public static SymObject firstEqualSymObject(SymObject startsymobj, SymObject searchsymobj) {
	    //returns the first sym object that matches. depth first search
	    if(searchsymobj.matches(startsymobj)) 
	    	return startsymobj;
	    if(startsymobj.collapsed()) 
	    	return null;
	    for(int i = 0, n = startsymobj.numberOfSymObjects(); i < n; i++) {
	        SymObject s = startsymobj.symObject(i);
	        SymObject m = firstEqualSymObject(s, searchsymobj);
	        if(m != null) return m;
	    }
	    return null;
	}

	
	final private JClass _class;
	/**
	 * For a node with a class this stays sorted by ascending creation time; the classless node
	 * keeps arrival order.
	 */
	final private Vector _actualObjects = new Vector();
	final private Vector _ungroupedClasses = new Vector();
	/**
	 * Used as a set: classes whose newest-generation objects are grouped apart from their older
	 * ones.
	 */
	final private Hashtable _ungroupedClassesOldVersusNewest 
		= new Hashtable();
	private boolean _sorted = false;
	private boolean _collapsed = true;
	private boolean _circularvisible = false;
	/**
	 * Sum of the multiplicities passed to addActualObject, the key both sorts order by.
	 */
	private int _numrefs = 0;
	private int _numberOfOldObjects = 0;
	private int _numberOfClassObjects = 0;
	public double x = 0;
	public double y = 0;
	private boolean _multiSort = true;
	
	/**
	 * Position and creation time of the last insert, letting ascending inserts resume the scan
	 * instead of starting at zero.
	 */
	private int _lastposition = 0;
	private long _lasttime = 0;
	
	public SymObject(JClass jclass, boolean multiSort) {
		_class = jclass;
		_multiSort = multiSort;
	}

	public SymObject(boolean multiSort) {
		_class = null;
		_multiSort = multiSort;
	}


	public JObject actualObject(int index) {
		return (JObject)_actualObjects.elementAt(index);
	}

	public Enumeration actualObjects() {
		return _actualObjects.elements();
	}

	public void addActualObject(JObject jobj, GenerationModel genmodel) {
		addActualObject(jobj, 1, genmodel);
	}

	/**
	 * Example: times [10, 20, 30], last insert at position 1 with time 20. Adding time 25 starts
	 * at 1 since 25 >= 20; 20 is not later so loc becomes 2; 30 is later so loc stays 2, giving
	 * [10, 20, 25, 30]. An object already met during the scan is not inserted again and not added
	 * to the old or class counts.
	 */
	public void addActualObject(JObject jobj, int multiplicity, GenerationModel genmodel) {
		_numrefs += multiplicity;

		if(instanceOf() != null) {
			//keep actual objects sorted by creation time
			int maxn = numberOfActualObjects();
			long objtime = jobj.creationTime();
			int loc = 0;
		
			//resume the search at the last insert position when possible
			if(objtime >= _lasttime) loc = _lastposition;
			for(int i = loc; i < maxn; i++) {
				if(actualObject(i) == jobj)
					return;

				if(actualObject(i).creationTime() > objtime) {
					loc = i;
					break;
				}
				
				// Advancing past each earlier-or-equal element means an object later than all the
				// others is placed at the end.
				loc = i + 1;
			}
					
			_actualObjects.insertElementAt(jobj, loc);
			_lastposition = loc; _lasttime = objtime;
		}
		else
			_actualObjects.addElement(jobj);
			
		// Old means not from the newest generation; this count drives old-objects-first ordering.
		if(!jobj.isFromNewestGeneration())
			_numberOfOldObjects++;

		if(jobj.isClassObject())
			_numberOfClassObjects++;
	}

	public void addSymObject(SymObject symobj) {
		add(symobj);
	}
	
	public void addSymObject(SymObject symobj, int pos) {
		add(symobj, pos);
	}

	public boolean circularVisible() {
		return _circularvisible;
	}

	public void circularVisible(boolean _circle) {
		_circularvisible = _circle;
	}

	public boolean collapsed() {
		return _collapsed;
	}

	public void collapsed(boolean _newcollapsed) {
		_collapsed = _newcollapsed;
	}

	/**
	 * New children take the object's class and this node's sort mode, and are attached through
	 * addSymObject without a position.
	 */
	protected SymObject createSymObject(JObject jobj) {
		SymObject symobj  = new SymObject((JClass)jobj.instanceOf(), _multiSort);
		addSymObject(symobj);
		return symobj;
	}


	/**
	 * DIRECTION chooses referands (REFERANDS) or referees; the enumerator gathers them for all
	 * actual objects, each entry carrying a multiplicity. Each entry then joins a child per class,
	 * or gets its own child when its class is ungrouped or it is a class object and
	 * excludeClassObjects is set.
	 */
	public void groupChildrenByClass(int DIRECTION,
			GenerationModel genmodel,
			boolean excludeClassObjects,
			boolean keepOldObjsSeparate,
			boolean newestAtTop) {
		int maxn = _actualObjects.size();
		ObjectEnumerator objenum = new ObjectEnumerator();
		int i;

		// add referands or referees to the enumerator
		for( i = 0; i < numberOfActualObjects(); i++) {
			JObject jobj = actualObject(i);

			//add other-connected
			if(DIRECTION == REFERANDS)
				objenum.addReferands(jobj);
			else
				objenum.addReferees(jobj);
		}
		
		// Without multiSort the children keep the order they are created in, so the enumerator is
		// sorted first to fix that order.
		if(!_multiSort)
			objenum.sort(); //sort if not going to multisort;
			
		Hashtable classesToSymObjectsAll = new Hashtable();
		Hashtable classesToSymObjectsNewest = null;
			
		for(Enumeration ee = objenum.elements(); ee.hasMoreElements(); ) {
			ObjectEnumeratorData ed = (ObjectEnumeratorData)ee.nextElement();
			JObject jobj = ed.object();
			int num = ed.multiplicity();
			JClass cls = (JClass)jobj.instanceOf();			
			SymObject symobj;
			// should this referand/referee get its own symbol?
			if(_ungroupedClasses.contains(cls)
				|| (excludeClassObjects && jobj.isClassObject())) {
				// this referand/referee is ungrouped. 
				symobj = createSymObject(jobj);
			} else {
				// Objects land in the all-generations map unless newest-generation separation
				// applies and the object belongs to the last generation; with 3 generations only
				// generation 2 goes to the newest map, so one class can get two children.
				Hashtable classesToSymObjects = classesToSymObjectsAll;
				// determine which collection to use
				// old vs. new
				if(keepOldObjsSeparate 
					|| isUngroupedByOldVersusNewest(cls)) {
					if(jobj.generation() == genmodel.numberOfGenerations() - 1) {
						if(classesToSymObjectsNewest == null) {
							classesToSymObjectsNewest = new Hashtable();
						} 
						classesToSymObjects = classesToSymObjectsNewest;
					}
				}
				// use the selected collection to get the symbol for
				// this class, creating it if it does not exist yet
				symobj = (SymObject)classesToSymObjects.get(cls); 
				if(symobj == null) {
					symobj = createSymObject(jobj);
					classesToSymObjects.put(cls, symobj); 
				}
			}			
			symobj.addActualObject(jobj, num, genmodel);
		}

		// Sorting runs once all children exist; _sorted records that grouping has been done.
		if(_multiSort) multiSort(newestAtTop);
		_sorted = true;
	}

	/**
	 * Same grouping rules as groupChildrenByClass, but applied to this node's own objects, each
	 * counted with multiplicity 1.
	 */
	public void groupSelfByClass(GenerationModel genmodel,
			boolean excludeClassObjects,
			boolean keepOldObjsSeparate,
			boolean newestAtTop) {
		Hashtable classesToSymObjectsAll = new Hashtable();
		Hashtable classesToSymObjectsNewest = null;
		for( int i = 0; i < numberOfActualObjects(); i++) {
			JObject jobj = actualObject(i);
			JClass cls = (JClass)jobj.instanceOf();			
			SymObject symobj;
			// should this object get its own symbol?
			if(_ungroupedClasses.contains(cls)
				|| (excludeClassObjects && jobj.isClassObject())) {
				// this object is ungrouped. 
				symobj = createSymObject(jobj);
			} else {
				Hashtable classesToSymObjects = classesToSymObjectsAll;
				// determine which collection to use
				// old vs. new
				if(keepOldObjsSeparate 
					|| isUngroupedByOldVersusNewest(cls)) {
					if(jobj.generation() == genmodel.numberOfGenerations() - 1) {
						if(classesToSymObjectsNewest == null) {
							classesToSymObjectsNewest = new Hashtable();
						} 
						classesToSymObjects = classesToSymObjectsNewest;
					}
				}
				// use the selected collection to get the symbol for
				// this class, creating it if it does not exist yet
				symobj = (SymObject)classesToSymObjects.get(cls); 
				if(symobj == null) {
					symobj = createSymObject(jobj);
					classesToSymObjects.put(cls, symobj); 
				}
			}			
			symobj.addActualObject(jobj, genmodel);
		}
		
		if(_multiSort) multiSort(newestAtTop);
		_sorted = true;
	}


	public JClass instanceOf() {
		return _class;
	}

	/**
	 * True only when every actual object qualifies; an empty node yields true, here and in the two
	 * checks below.
	 */
	public boolean isChainedFinalizable() {
		for(int i = 0; i < numberOfActualObjects(); i++)
			if(!actualObject(i).isChainedFinalizable())
				return false;
		return true;
	}

	public boolean isImmediatelyFinalizable() {
		for(int i = 0; i < numberOfActualObjects(); i++)
			if(!actualObject(i).isImmediatelyFinalizable())
				return false;
		return true;
	}

	public boolean isJavaLangRefFinalizer() {
		for(int i = 0; i < numberOfActualObjects(); i++)
			if(actualObject(i).instanceOf() != JClass.javaLangRefFinalizer())
				return false;
		return true;
	}
	public boolean isUngroupedByOldVersusNewest(JClass cls) {
		return (_ungroupedClassesOldVersusNewest.get(cls) != null);
	}

	public boolean isUngrouped(JClass cls) {
		return _ungroupedClasses.contains(cls) 
				|| isUngroupedByOldVersusNewest(cls);
	}
	
	protected boolean matches(JObject jobj) {
		if(_class == jobj.instanceOf())
			return true;
		return false;
	}

	/**
	 * Compares the class and each actual object by identity, position by position; sorted
	 * insertion keeps equal sets of class objects in the same order.
	 */
	public boolean matches(SymObject symobj) {
		if(symobj == null) return false;
		if(instanceOf() != symobj.instanceOf())
			return false;

		// We want granularity by actual instances			
		int numActualObjects = numberOfActualObjects();
		if(numActualObjects != symobj.numberOfActualObjects())
			return false;
		
		for(int i = 0; i < numActualObjects; i++)
			if(actualObject(i) != symobj.actualObject(i))
				return false;

		return true;
	}

	/**
	 * Fewer than 100 children use the in-place quicksort, larger sets the bucket sort; with no
	 * children quickMultSort(0, -1) returns at once.
	 */
	public void multiSort(boolean newOldObjsFirst) {
		if(numberOfSymObjects() < 100)
			quickMultSort(0,numberOfSymObjects() - 1, newOldObjsFirst);
		else
			bucketSort(newOldObjsFirst);
	}

	public int numberOfActualObjects() {
		return _actualObjects.size();
	}

	public int numberOfSymObjects() {
		return numberOfChildren();
	}

	public int numRefs() {
		return _numrefs;
	}

	public int numberOfOldObjects() {
		return this._numberOfOldObjects;
	}

	public int numberOfClassObjects() {
		return this._numberOfClassObjects;
	}


	public SymObject parentSymObject() {
		return (SymObject)parent();
	}


	public boolean pointsTo(JObject jobj) {
		if(pointsTo_whichOne(jobj) == -1)
			return false;
		return true;
	}

	public int pointsTo_whichOne(JObject jobj) {
		int maxn = numberOfActualObjects();
		for(int i = 0; i < maxn; i++)
			if(actualObject(i).pointsTo(jobj))
				return i;
		return -1;
	}
	
	/**
	 * Maps another node to its oneToOne answer; entries are never removed here, so an answer is
	 * reused for this node's lifetime.
	 */
	final Hashtable _oneToOneCache = new Hashtable();
	/**
	 * Bipartite matching by augmenting paths: true when every object of symobj can be paired with
	 * a distinct object of this node that points to it. Equal counts are checked first, so a true
	 * answer is a perfect pairing.
	 */
	public boolean oneToOne(SymObject symobj) {
		if(numberOfActualObjects() != symobj.numberOfActualObjects())
			return false;
		Boolean doneFlag = (Boolean) _oneToOneCache.get(symobj);
		if(doneFlag == null) {
			doneFlag = Boolean.TRUE;
			// owner[j] is the index in symobj of the target assigned to this node's object j, or
			// -1 while free.
			int[] owner = new int[numberOfActualObjects()];
			Arrays.fill(owner, -1);
			for(int i = 0, n = symobj.numberOfActualObjects(); i < n; i++) {
				if(!assignOneToOne(symobj, i, owner, new boolean[owner.length])) {
					doneFlag = Boolean.FALSE;
					break;
				}
			}
			// cache the result of this computation, which can be intensive.
			_oneToOneCache.put(symobj, doneFlag);
		}
		return doneFlag.booleanValue();
	}
	
	private boolean assignOneToOne(SymObject symobj, int i, int[] owner, boolean[] visited) {
		JObject target = symobj.actualObject(i);
		for(int j = 0; j < owner.length; j++) {
			if(!visited[j] && actualObject(j).pointsTo(target)) {
				visited[j] = true;
				// Takes a free source or moves its current target elsewhere. Example: A points to
				// X and Y, B only to X; X goes to A, then for Y, A's X is moved to B and A takes
				// Y.
				if(owner[j] == -1 || assignOneToOne(symobj, owner[j], owner, visited)) {
					owner[j] = i;
					return true;
				}
			}
		}
		return false;
	}

	public boolean pointsTo(SymObject symobj) {
		if(numberOfActualObjects() == 1
			&& symobj.numberOfActualObjects() == 1)
			if(actualObject(0).pointsTo(symobj.actualObject(0)))
				return true;
		return false;
	}



	/**
	 * Buckets children by numRefs, keeps the distinct counts in descending order, then places
	 * children from the front in that order, keeping the original order within a bucket. The
	 * lookup key is reused for each child, while stored keys are new instances, since mutating a
	 * stored key would corrupt the table.
	 */
	void bucketSort(boolean newOldObjsFirst) {
    	Hashtable numrefstocomps = new Hashtable();
		Vector refsInOrder = new Vector();
		MyInteger key = new MyInteger(0);

		Enumeration e;
		
		// stick comps in hashtable
		for(int i = 0, n = numberOfSymObjects(); i< n; i++) {
			SymObject symobj = symObject(i);
			int numRefs = symobj.numRefs();
			
			key.setValue(numRefs);
			Vector v = (Vector)numrefstocomps.get(key);
			if(v == null) {
				v = new Vector();
				MyInteger newKey = new MyInteger(numRefs);
				numrefstocomps.put(newKey,v);

				boolean found = false;
				int pos = 0;
				for(e = refsInOrder.elements(); e.hasMoreElements();pos++) {
					int value = ((MyInteger)e.nextElement()).intValue();
					// Inserting before the first count not larger keeps the list descending: 3,
					// then 7, then 5 gives [7, 5, 3].
					if(numRefs >= value) {
						refsInOrder.insertElementAt(newKey, pos);
						found = true;
						break;
					}
				}
				if( found == false)
					refsInOrder.addElement(newKey);
			}
			
			v.addElement(symobj);
		}
		
		int pos = 0;
		// With newOldObjsFirst the first pass places children holding old objects and the second
		// pass only the rest; otherwise the second pass places all.
		if(newOldObjsFirst) {
			for(e = refsInOrder.elements(); e.hasMoreElements();) {
				Vector refSymObjs = 
					(Vector)numrefstocomps.get((MyInteger)e.nextElement());

				for(Enumeration rsoenum = refSymObjs.elements(); 
					rsoenum.hasMoreElements(); ) {
					SymObject symobj = (SymObject)rsoenum.nextElement();
					if(symobj.numberOfOldObjects() > 0)
						addSymObject(symobj, pos++);
				}
			}
		}
		
		for(e = refsInOrder.elements(); e.hasMoreElements();) {
			Vector refSymObjs = 
				(Vector)numrefstocomps.get((MyInteger)e.nextElement());

			for(Enumeration rsoenum = refSymObjs.elements(); 
				rsoenum.hasMoreElements(); ) {
				SymObject symobj = (SymObject)rsoenum.nextElement();
				if(!newOldObjsFirst || symobj.numberOfOldObjects() == 0) {
					addSymObject(symobj, pos++);
				}
			}
		}
	}

	/**
	 * Descending partition sort around the middle element, moved to l. Without oldObjsFirst,
	 * higher numRefs goes left. With it, more old objects goes left; among children with no old
	 * objects higher numRefs goes left, while children holding old objects are not ordered by
	 * numRefs.
	 */
	protected void quickMultSort(int l, int r, boolean oldObjsFirst) {
		// check if we hit a base case.
		if(l >= r) return;
		if(l >= r) return;
		SymObject sync,sint;

		// the symobj to sync by, first symobj in the vector

		quicksymswap(l, (l + r) / 2);


		int q = l;
		// loop through comps and do some swapping
		for(int i = l + 1; i <= r; i++) {

			// get the symobj in pos i
			sint = symObject(i);

			sync = symObject(l);


			if(!oldObjsFirst && (sint.numRefs() > sync.numRefs())) {
				q++;
				quicksymswap(q, i);
			} else if(!oldObjsFirst) {
				// do nothing
			} else if(sint.numberOfOldObjects() > sync.numberOfOldObjects()) {
				q++;
				quicksymswap(q, i);
			} else if(sync.numberOfOldObjects() != 0) {
				// do nothing
			} else if(sint.numRefs() > sync.numRefs()) {
				q++;
				quicksymswap(q, i);
			}
		}
		quicksymswap(l, q);

		quickMultSort(l, q - 1, oldObjsFirst);

		quickMultSort(q + 1, r, oldObjsFirst);
	}

	protected void quicksymswap(int i1, int i2) {
		SymObject s1 = symObject(i1);
		
		addSymObject(symObject(i2), i1);
		addSymObject(s1, i2);
	}

	public void regroupByOldVersusNewest(JClass cls) {
		_ungroupedClassesOldVersusNewest.remove(cls);
	}
	
	public void regroup(JClass cls) {
		if(_ungroupedClasses.contains(cls))
			_ungroupedClasses.removeElement(cls);
	}

	public void removeSymObject(SymObject symobj) {
		remove(symobj);
	}
	
	/**
	 * Switching sort mode drops all children, which must be regrouped to take the new order.
	 */
	public void setSortNumRefs(boolean _onOff) {
		_multiSort = _onOff;
		unsort();
	}
	
	public boolean sorted() {
		return _sorted;
	}
	
	public SymObject symObject(int index) {
		return (SymObject)child(index);
	}

	public String toString() {
		return "SymObj "+instanceOf()+ ", act:"+_actualObjects.size() +
			", sym:"+numberOfSymObjects();
	}
		
	/**
	 * Takes effect at the next grouping; duplicates are skipped so regroup's single removal clears
	 * the class.
	 */
	public void ungroup(JClass cls) {
		if(!_ungroupedClasses.contains(cls)) {
			_ungroupedClasses.addElement(cls);
		}
	}

	public void ungroupByOldVersusNewest(JClass cls) {
		_ungroupedClassesOldVersusNewest.put(cls, cls);
	}
	
	public void unsort() {
		while(numberOfSymObjects() > 0)
			removeSymObject(symObject(0));
		_sorted = false;
	}
}
