package torrerio.tree;

import torrerio.entities.Burst;
import torrerio.entities.JClass;
import torrerio.entities.JMessage;
import torrerio.entities.JObject;
import torrerio.values.TupleValue;
import torrerio.values.Value;

/**
 * One call of a method on an object, as a node of a call tree. Callees are the child nodes. An end
 * of -1 means the call has not returned yet.
 */
public interface Invocation extends TreeNode {

	public JMessage message();
	public JObject object();
	public JClass implementor();

	public Invocation caller();
	public Invocation callee(int index);
	public int numberOfCallees();
	public void addCallee(Invocation callee);
	public void removeCallee(Invocation callee);
	public int depth();

	public long start();
	public void start(long start);
	public long end();
	public void end(long end);

	public Burst originatingBurst();
	public Burst terminatingBurst();

	public TupleValue argValues();
	public TupleValue fieldValuesAtEnter();
	public TupleValue fieldValuesAtExit();
	public Value returnValue();
}
