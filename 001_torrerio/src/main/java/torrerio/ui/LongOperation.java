package torrerio.ui;

import com.ibm.leakbot.entities.LeakbotPreferences;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import torrerio.main.Torrerio;

/**
 * Provides a mechanism for executing a lengthy operation in the background
 * and giving an indication to the user that work is being done.
 * The operation will be performed in a separate thread from the user interface.
 * While it is running, a message will be displayed and the user
 * will be blocked from interacting with any windows of this application.
 */
public class LongOperation extends Thread
{

	protected Thread _taskThread; // the Thread in which the lengthy task runs
	protected Thread _startWaitIndicator; // Thread to start the wait indication
	protected Thread _endWaitIndicator; // Thread to end the wait indication
	protected static final int DELAY = 500; // time to wait before indicating a wait
	protected static int _numOperations = 0; // the number of operations underway
	/**
	 * Shared by all instances, so overlapping operations show one wait indication: the first to
	 * count up shows it, and the last to count down ends it.
	 */
	protected static Object _numOperationsLock = new Object(); 
	private static JDialog _shownDialog; // the dialog currently shown; used only on the event thread
		
	/**
	 * Construct a LongOperation object to run a specified task.
	 */
	private LongOperation (Thread taskThread, String message)
	{
		super("Wait indicator");
		_taskThread = taskThread;
		// Null unless in Leakbot GUI mode.
		final JDialog dialog = initDialog(message);
		
		// Both indicators go through SwingUtilities.invokeLater, so their run methods execute on
		// the event dispatch thread.
		_startWaitIndicator = new Thread() {
			public void run() {
				if (!LeakbotPreferences.inLeakbotMode()) {
					Torrerio.setEnabled(false);
					_shownDialog = dialog;
					dialog.setVisible(true);
				}
			}
		};
		_endWaitIndicator = new Thread() {
			public void run() {
				if (!LeakbotPreferences.inLeakbotMode()) {
					_shownDialog.dispose();
					Torrerio.setEnabled(true);
				}
			}
		};
	}
	
	protected JDialog initDialog(String message) {
		if (!LeakbotPreferences.inLeakbotGUIMode()) {
			return null;
		}
		JDialog res = new JDialog() {
			public Dimension getPreferredSize() {
				return new Dimension(250, 150);
			}
		};
		
		// Not modal; input is blocked through Torrerio.setEnabled(false) instead.
		res.setModal(false);
		res.setTitle("Torrerio");
		// The user cannot close it; only the end indicator disposes it.
		res.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		JLabel label = new JLabel(message);
		label.setHorizontalAlignment(JLabel.CENTER);
		res.getContentPane().setLayout(new BorderLayout());
		res.getContentPane().add(label, BorderLayout.CENTER);
		res.pack();
		Dimension size = res.getSize();
		Dimension screen = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
		int centerX = screen.width / 2;
		int centerY = screen.height / 2;
		// Centers the dialog; e.g. a 250x150 dialog on a 1920x1080 screen goes to (835, 465).
		res.setLocation(centerX - size.width/2, centerY - size.height/2);
		return res;
	}

	/**
	 * Run this thread, indicating a wait after {@link #DELAY} has elapsed if still running.
	 */
	public void run()
	{
		try {
			// Tasks that finish within DELAY never show the message.
			Thread.sleep(DELAY);
			if (_taskThread.isAlive()) {
				synchronized (_numOperationsLock) {
					_numOperations++;
					// Only the 0 to 1 transition shows the indicator.
					if (_numOperations == 1) {
						SwingUtilities.invokeLater(_startWaitIndicator);
					}
				}
				// Waits outside the lock so other operations can update the count meanwhile.
				_taskThread.join();
				synchronized (_numOperationsLock) {
					_numOperations--;
					if (_numOperations == 0) {
						_startWaitIndicator.join();
						SwingUtilities.invokeLater(_endWaitIndicator);
					}
				}
			}
		} catch (Exception e) {
			System.err.println(e);
		}
	}

	/**
	 * Run the specified {@link Runnable},
	 * displaying a message and blocking user interaction with the main application
	 * after waiting for {@link #DELAY}.
	 */
	public static void run(Runnable runnable, String message, String threadName)
	{
		Thread taskThread = new Thread(runnable, threadName);
		taskThread.start();
		// The task is started first, so the watcher's isAlive check after the delay sees it
		// running.
		new LongOperation(taskThread, message).start();
	}
}
