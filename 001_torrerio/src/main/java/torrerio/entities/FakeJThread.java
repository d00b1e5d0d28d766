package torrerio.entities;

// a FakeJThread does not register itself in JThread.all()
public class FakeJThread extends JThread {
	public FakeJThread(String name, JObject looseThread) {
		super(name, looseThread);
	}
	/**
	 * No-op, so this thread never shows in Burst.activeThreads or a burst's known threads.
	 */
	void registerSelf() {
	}
}
