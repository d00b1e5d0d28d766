package com.ibm.leakbot.heapdump.util;

/**
 * Finds roots for a graph that has no root records: one node of each strongly connected
 * component that no edge enters from another component. This is Kosaraju's algorithm over the
 * (from, to) edge table. The caller runs the steps in order: orderEdges, postOrderNodes, swaps
 * the table with TableMap.swapAll, then gatherComponents. Clearing the marks between the steps is
 * done here as well.
 */
public class SCCRootsProcessing {

	private final Marks visited;

	private final long[] fromTo;

	private int[] postNumber;

	private IntHashSet roots;

	private int sccCount;

	private int coverage;

	/**
	 * @param visited marks covering every node of the graph
	 * @param fromTo the edge table; its last slot is a sentinel and starts no search
	 */
	public SCCRootsProcessing(Marks visited, long[] fromTo) {
		this.visited = visited;
		this.fromTo = fromTo;
	}

	/**
	 * Sorts the edges by source and counts the nodes.
	 *
	 * @return the node count, the size postOrderNodes needs
	 */
	public int orderEdges() throws Exception {
		TableMap.sort(fromTo);
		class Count implements DepthFirstSpanningTree.NodeVisitor {
			int count = 0;

			public void beginNode(int node) {
			}

			public void finishNode(int node) {
				count++;
			}
		}
		Count counter = new Count();
		searchAll(counter);
		return counter.count;
	}

	/**
	 * Fills postNumber with the nodes in the order their searches finish.
	 */
	public void postOrderNodes(final int[] postNumber) throws Exception {
		this.postNumber = postNumber;
		searchAll(new DepthFirstSpanningTree.NodeVisitor() {
			int index = 0;

			public void beginNode(int node) {
			}

			public void finishNode(int node) {
				postNumber[index] = node;
				index++;
			}
		});
	}

	/**
	 * Starts a search from each source not reached yet, in table order.
	 */
	private void searchAll(DepthFirstSpanningTree.NodeVisitor visitor) throws Exception {
		visited.clear();
		for (int i = 0; i < fromTo.length - 1; i++) {
			int node = IntPair.getKey(fromTo[i]);
			if (!visited.marked(node)) {
				DepthFirstSpanningTree.partialNodeSearch(fromTo, node, visited, visitor);
			}
		}
	}

	/**
	 * On the reversed table, searches from the nodes by decreasing post number; each search covers
	 * one component. The start of each component that no edge leaves (in the reversed graph) is
	 * passed to addRoot.
	 *
	 * @param minRef lowest node number
	 * @param maxRef highest node number
	 * @param roots receives the roots
	 */
	public void gatherComponents(int minRef, int maxRef, IntHashSet roots) throws Exception {
		this.roots = roots;
		visited.clear();
		TableMap.sort(fromTo);
		BitMarks onStack = new BitMarks(minRef, maxRef);
		Gather gather = new Gather();
		sccCount = 0;
		coverage = 0;
		for (int i = postNumber.length - 1; i >= 0; i--) {
			int node = postNumber[i];
			if (!visited.marked(node)) {
				sccCount++;
				gather.reset();
				DepthFirstSpanningTree.partialEdgeSearch(fromTo, visited, onStack, gather, node);
				coverage += gather.size;
				if (gather.isTop()) {
					addRoot(node);
				}
			}
		}
	}

	/**
	 * Records one root. Subclasses extend this to report it.
	 */
	protected void addRoot(int node) {
		roots.put(node);
	}

	/**
	 * @return the number of components the last gatherComponents found
	 */
	public int sccCount() {
		return sccCount;
	}

	/**
	 * @return the nodes in all components the last gatherComponents found
	 */
	public int coverage() {
		return coverage;
	}

	/**
	 * Collects one component: the nodes it holds and the targets of its non-tree edges.
	 */
	private static class Gather implements DepthFirstSpanningTree.EdgeVisitor {
		private final IntHashSet nodes = new IntHashSet(0.8f, 5);

		private final IntHashSet tos = new IntHashSet(0.8f, 5);

		/** The start node plus one per tree edge. */
		int size = 1;

		public void treeEdge(int from, int to) {
			nodes.put(to);
			nodes.put(from);
			size++;
		}

		public void forwardEdge(int from, int to) {
			nodes.put(from);
			tos.put(to);
		}

		public void backEdge(int from, int to) {
			nodes.put(from);
			tos.put(to);
		}

		public void crossEdge(int from, int to) {
			nodes.put(from);
			tos.put(to);
		}

		/**
		 * @return whether no edge leads out of the component
		 */
		boolean isTop() {
			return tos.containedIn(nodes);
		}

		void reset() {
			nodes.clear();
			tos.clear();
			size = 1;
		}
	}

}
