package com.ibm.leakbot.heapdump.util;

/**
 * A first-in first-out queue of ints in a ring buffer. The buffer doubles when full, so the
 * capacity given is only a starting size.
 */
public class FastQueue {

	/**
	 * Thrown by remove on an empty queue.
	 */
	public static class EmptyQueueException extends Exception {
		public EmptyQueueException() {
			super("queue is empty");
		}
	}

	private int[] items;

	private int head;

	private int count;

	public FastQueue(int capacity) {
		items = new int[Math.max(capacity, 16)];
	}

	public void insert(int item) {
		if (count == items.length) {
			int[] bigger = new int[items.length * 2];
			for (int i = 0; i < count; i++) {
				bigger[i] = items[(head + i) % items.length];
			}
			items = bigger;
			head = 0;
		}
		items[(head + count) % items.length] = item;
		count++;
	}

	public boolean isEmpty() {
		return count == 0;
	}

	public int remove() throws EmptyQueueException {
		if (count == 0) {
			throw new EmptyQueueException();
		}
		int item = items[head];
		head = (head + 1) % items.length;
		count--;
		return item;
	}

}
