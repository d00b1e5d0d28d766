/*
 * Keeps one proxy class object whose references stand for each garbage-collectable root announced
 * by a GarbageCollectableRootEvent. The singleton is built at class load and registers for root,
 * filter-change and trace-progress events. It then announces the proxy itself, which interestedIn
 * rejects. Membership queries lazily compute the set of objects uniquely owned by the proxy and
 * cache it until the next root event clears it. handle(FilterChangeEvent) stamps the tick from the
 * trace's END event as the collection time of everything the proxy dominates.
 */
package torrerio.entities;

import com.ibm.leakbot.entities.LBObject;
import com.ibm.leakbot.entities.LBObjectHandler;
import com.ibm.leakbot.transformations.UniquelyOwnedByTransformation;

import java.util.HashSet;

import torrerio.event.FilterChangeEvent;
import torrerio.event.FilterChangeHandler;
import torrerio.event.GarbageCollectableRootEvent;
import torrerio.event.RootEvent;
import torrerio.event.RootHandler;
import torrerio.event.TraceProgressEvent;
import torrerio.event.TraceProgressHandler;
import torrerio.main.Torrerio;

public class GarbageCollectableRootAttacher implements RootHandler, FilterChangeHandler,
TraceProgressHandler
{
	static final GarbageCollectableRootAttacher _singleton = new GarbageCollectableRootAttacher();
	HashSet _collectable;
	final JClass _garbageProxyType;
	final JObject _garbageProxy;
	long _endTime;

	public GarbageCollectableRootAttacher() {
		RootEvent.register(this);
		FilterChangeEvent.register(this);
		TraceProgressEvent.register(this);
		GarbageCollectableRootEvent.register(this);
		_garbageProxyType = new JClass("<Garbage Collectable Storage>");
		_garbageProxy = _garbageProxyType.getClassObject();
		(new GarbageCollectableRootEvent(_garbageProxy)).deliver();
	}

	public static boolean isCollectable(JObject o) {
		return _singleton._isCollectable(o);
	}

	/**
	 * Sets its flag and returns true only when handed the proxy object.
	 */
	class GarboHandler implements LBObjectHandler {
		private boolean _isGarbage;

		public boolean handle(LBObject object) {
			if (object == _garbageProxy) {
				_isGarbage = true;
				return true;
			} else
				return false;
		}

		public boolean isGarbage() { return _isGarbage; }
	}

	void computeCollectable() {
		if (_collectable == null)
			_collectable = UniquelyOwnedByTransformation.sharedInstance().
				uniquelyOwnedBy(Torrerio.bot(), _garbageProxy, true, false);
	}

	/**
	 * Synchronized so the lazy computation and the lookup happen as one step.
	 */
	public synchronized boolean _isCollectable(JObject o) {
		if (_collectable == null)
			computeCollectable();
		return _collectable.contains(o);
	}

	public boolean interestedIn(TraceProgressEvent tpe) { return tpe.eventType() == TraceProgressEvent.END; }

	public void handle(TraceProgressEvent tpe)
	{
		_endTime = tpe.tickNumber();
	}

	public boolean interestedIn(FilterChangeEvent fce) { return false; }

	public void handle(FilterChangeEvent fce)
	{
		// Read once so every dominated object gets the same end time.
		final long endTime = _endTime;

		Torrerio.bot().graphAnalyses().getDominators().allThatWeDominate(_garbageProxy,true, true,
			false,new LBObjectHandler() {
			public boolean handle(LBObject object)
			{
				((JObject) object).collectionTime(endTime);
				return false;
			}
		});
	}

	public boolean interestedIn(RootEvent re)
	{
		// Every root event, wanted or not, drops the cached set so the next query recomputes it.
		_collectable = null;
		return (re instanceof GarbageCollectableRootEvent
			&& ((GarbageCollectableRootEvent) re).object() != _garbageProxy);
	}

	public void handle(RootEvent re)
	{
		// Each accepted root becomes a reference from the proxy, which is what makes it uniquely
		// owned by the proxy.
		_garbageProxy.addRef(((GarbageCollectableRootEvent) re).object());
	}

	/**
	 * Empty; calling it forces class initialization, which creates the singleton.
	 */
	public static void init() {}
}
