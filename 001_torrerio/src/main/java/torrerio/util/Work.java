package torrerio.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * A Work can be used to keep work that needs to be done. Only one copy
 * of each object can be present in the queue. 
 */
public class Work {
	/**
	 * _index mirrors the queued objects, so push rejects duplicates without a scan. An object can
	 * be pushed again once it has been popped.
	 */
	final HashSet _index = new HashSet();
	final LinkedList _work = new LinkedList();

  public Work() {
  }

	public Work(Collection current) {
		for(Iterator it = current.iterator();it.hasNext();) {
			Object obj = it.next();
			if(addToInitialCollection(obj)) {
				_index.add(obj);
				_work.add(obj);
			}
		}
	}

	/**
	 * This is a hook for subclasses to filter the initial collection. By default every element is
	 * kept.
	 */
	public boolean addToInitialCollection(Object obj) {
		return true;
	}

	public boolean isEmpty() {
    return _work.isEmpty();
  }

  public int size() {
    return _work.size();
  }

	public void push(Object obj) {
		if(_index.add(obj))
			_work.addLast(obj);
	}

  /**
   * Objects come out in FIFO order. Popping an empty queue throws NoSuchElementException.
   */
  public Object pop() {
    Object obj = _work.removeFirst();
    _index.remove(obj);
    return obj;
  }
}
