/*
 * A Workspace with no window: every GUI method does nothing, and invokeLater runs each task at
 * once on the caller's thread.
 */
package torrerio.ui;

public class NoGUIWorkspace extends Workspace {
	public void setEnabled(boolean b) {  }

	public void displayGUI() {	}

	protected void addView(View newView) {}

	public void notifyExit() {}

	protected void updateTitle() {}

	protected void disposeGUI() {}
	
	protected void promptRename() {}

	void invokeLater(Runnable runnable) {
		runnable.run();
	}
}
