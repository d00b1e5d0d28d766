package torrerio.tree;

import torrerio.entities.JClass;
import torrerio.entities.JMessage;
import torrerio.entities.JObject;
import torrerio.entities.JThread;

/**
 * MockInvocation objects are not created by instrumentation.  They are inserted
 * into invocation tree to make sure it's a tree, not a forest.
 * The object and message fields should not be null, but should point to
 * bogus class and method.
 */
public class MockRootInvocation extends StdInvocation {

public MockRootInvocation(JThread thread, StdInvocation firstKid) {
  // The root takes the first kid's start time and originating burst, so it begins together with
  // that kid. Its message is java.lang.Thread's run, and its object is the Thread class object.
  super(thread, JClass.javaLangThread().message("run"), JClass.javaLangThread().getClassObject(),
      firstKid.start(), firstKid.originatingBurst());
}

public String toString() {
  return "MockRootInvocation " + thread().toString() + "," + start() + "," + end();
}

/**
 * Falls back to JClass.unknown's run message when none is stored, since these fields are meant to
 * be non-null.
 */
public JMessage message() {
  if (super.message() == null)
    return JClass.unknown.message("run");
  else
    return super.message();
}

/**
 * Same fallback for the object, using JClass.unknown's class object.
 */
public JObject object() {
  if (super.object() == null)
    return JClass.unknown.getClassObject();
  else
    return super.object();
}

}
