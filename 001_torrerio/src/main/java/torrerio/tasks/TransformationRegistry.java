/*
 * Holds one list of available transformations, built statically, in the order the static block
 * adds them. The list is this class's own Vector contents, filled once when the class loads and
 * reached through registry(). A single AllocatedObjectsTransformation instance is kept in _aot so
 * that it sits in the list and can also be switched or fetched directly.
 */
package torrerio.tasks;

import java.util.Vector;

public class TransformationRegistry extends Vector {
	protected static TransformationRegistry _registry;
	/**
	 * This is the same instance the registry holds, so useAllocatedObjectsMethod2 changes the
	 * entry that list users see.
	 */
	static final AllocatedObjectsTransformation _aot = new AllocatedObjectsTransformation();
	
	static {
		_registry = new TransformationRegistry();
		_registry.addElement(new ConcurrentLeafInvocationsTransformation());
		_registry.addElement(new CallStackTransformation());
		_registry.addElement(new CallersTransformation());
		_registry.addElement(new ThreadTransformation());
		_registry.addElement(new ReceiverTransformation());
		_registry.addElement(new ConcurrentCollectedObjectsTransformation());
		_registry.addElement(_aot);
		_registry.addElement(new ConstructorsTransformation());
		_registry.addElement(new UniquelyOwnedByTransformation());
        _registry.addElement(new ReachesTransformation());
		_registry.addElement(new ReferandsTransformation());
        _registry.addElement(new DefaultDominatorTransformation());
        _registry.addElement(new DefaultDominatedTransformation());
        _registry.addElement(new ImmediateDominatorTransformation());
        _registry.addElement(new ImmediatelyDominatesTransformation());
        _registry.addElement(new SESE_EntryTransformation());
        _registry.addElement(new SESE_SuccessorTransformation());
        _registry.addElement(new SESE_ContentsTransformation());
	}
	
	public static TransformationRegistry registry() {
		return _registry;
	}
	
	public static void useAllocatedObjectsMethod2() {
		_aot.useMethod2();
	}
	
	public static AllocatedObjectsTransformation aot() {
		return _aot;
	}
}
