/*
 * A StdInvocation that also keeps the source line number carried by its EnterEvent, narrowed to
 * short. When built from a thread, object and message instead, it stores -1 and prints a warning
 * to standard error.
 */
package torrerio.tree;

import torrerio.entities.JMessage;
import torrerio.entities.JObject;
import torrerio.entities.JThread;
import torrerio.event.EnterEvent;

public class LineNumberedStdInvocation extends StdInvocation {

	short _lineNumber;

public LineNumberedStdInvocation(JThread thread, JObject object, JMessage message) {
  super(thread, object, message);
	_lineNumber = -1;
	System.err.println("Warning:: LineNumberedStdInvocation shouldn't "
		+ "be called this way.");
}

public LineNumberedStdInvocation(EnterEvent enterEvent) {
  super(enterEvent);
	_lineNumber = enterEvent.lineNumber();
}

public short getLineNumber() {
	return _lineNumber;
}

}
