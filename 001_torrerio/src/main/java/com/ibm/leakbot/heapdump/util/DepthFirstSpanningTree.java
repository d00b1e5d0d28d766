package com.ibm.leakbot.heapdump.util;

/**
 * Depth-first searches over a graph held as a sorted IntPair table of (from, to) edges. A node
 * with no entry in the table has no outgoing edges. The searches keep their own stack, so deep
 * graphs do not overflow the Java stack.
 */
public class DepthFirstSpanningTree {

	/**
	 * Told when a node is first reached (preorder) and when all its edges are done (postorder).
	 */
	public interface NodeVisitor {
		void beginNode(int node) throws Exception;

		void finishNode(int node) throws Exception;
	}

	/**
	 * Like NodeVisitor, but also told the depth of each node below the start of the walk.
	 */
	public interface NodeVisitorWithDepth {
		void beginNode(int depth, int node) throws Exception;

		void finishNode(int depth, int node) throws Exception;
	}

	/**
	 * Told the kind of each edge in the order the search meets it. A tree edge reaches a new node;
	 * a back edge leads to a node still on the search path (self loops included); a forward edge
	 * leads to a finished descendant; a cross edge leads to any other finished node, including
	 * one reached by an earlier search over the same marks.
	 */
	public interface EdgeVisitor {
		void treeEdge(int from, int to) throws Exception;

		void forwardEdge(int from, int to) throws Exception;

		void backEdge(int from, int to) throws Exception;

		void crossEdge(int from, int to) throws Exception;
	}

	/**
	 * Clears marks, then visits every node reachable from start.
	 */
	public static void nodeSearch(long[] edges, int start, Marks marks, NodeVisitor visitor)
			throws Exception {
		marks.clear();
		partialNodeSearch(edges, start, marks, visitor);
	}

	/**
	 * Visits every node reachable from start that is not yet marked, and marks it. Marks left by
	 * earlier searches are kept, so repeated calls cover a graph once.
	 */
	public static void partialNodeSearch(long[] edges, int start, Marks marks, NodeVisitor visitor)
			throws Exception {
		Path path = new Path();
		marks.mark(start);
		visitor.beginNode(start);
		path.push(start, TableMap.lookupIndex(edges, start), 0);
		while (path.size > 0) {
			int top = path.size - 1;
			int from = path.nodes[top];
			int next = path.edges[top];
			if (next >= 0 && next < edges.length && IntPair.getKey(edges[next]) == from) {
				path.edges[top] = next + 1;
				int to = IntPair.getValue(edges[next]);
				if (!marks.marked(to)) {
					marks.mark(to);
					visitor.beginNode(to);
					path.push(to, TableMap.lookupIndex(edges, to), 0);
				}
			} else {
				path.size--;
				visitor.finishNode(from);
			}
		}
	}

	/**
	 * Clears both marks, then classifies every edge reachable from start.
	 */
	public static void edgeSearch(long[] edges, Marks visited, Marks onStack, EdgeVisitor visitor,
			int start) throws Exception {
		visited.clear();
		onStack.clear();
		partialEdgeSearch(edges, visited, onStack, visitor, start);
	}

	/**
	 * Classifies every edge reachable from start without passing through a node visited before.
	 * start must not be visited yet. onStack marks the current search path and is empty again on
	 * return.
	 */
	public static void partialEdgeSearch(long[] edges, Marks visited, Marks onStack,
			EdgeVisitor visitor, int start) throws Exception {
		// Discovery order of the nodes reached in this search tells forward from cross edges.
		// Nodes from earlier searches are absent and read as -1, which makes their edges cross.
		IntIntHashMap discovered = new IntIntHashMap(0.7f, 3);
		int discoveries = 0;
		Path path = new Path();
		visited.mark(start);
		onStack.mark(start);
		discovered.put(start, discoveries);
		path.push(start, TableMap.lookupIndex(edges, start), discoveries++);
		while (path.size > 0) {
			int top = path.size - 1;
			int from = path.nodes[top];
			int next = path.edges[top];
			if (next >= 0 && next < edges.length && IntPair.getKey(edges[next]) == from) {
				path.edges[top] = next + 1;
				int to = IntPair.getValue(edges[next]);
				if (!visited.marked(to)) {
					visitor.treeEdge(from, to);
					visited.mark(to);
					onStack.mark(to);
					discovered.put(to, discoveries);
					path.push(to, TableMap.lookupIndex(edges, to), discoveries++);
				} else if (onStack.marked(to)) {
					visitor.backEdge(from, to);
				} else if (discovered.get(to, -1) > path.order[top]) {
					visitor.forwardEdge(from, to);
				} else {
					visitor.crossEdge(from, to);
				}
			} else {
				path.size--;
				onStack.unmark(from);
			}
		}
	}

	/**
	 * The search path: for each node on it, the index of its next edge and its discovery order.
	 */
	private static class Path {
		int[] nodes = new int[16];

		int[] edges = new int[16];

		int[] order = new int[16];

		int size;

		void push(int node, int edge, int discovered) {
			if (size == nodes.length) {
				nodes = java.util.Arrays.copyOf(nodes, size * 2);
				edges = java.util.Arrays.copyOf(edges, size * 2);
				order = java.util.Arrays.copyOf(order, size * 2);
			}
			nodes[size] = node;
			edges[size] = edge;
			order[size] = discovered;
			size++;
		}
	}

}
