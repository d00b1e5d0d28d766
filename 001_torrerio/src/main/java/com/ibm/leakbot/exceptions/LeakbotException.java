/*
 * Base checked exception that may carry a root cause; getMessage appends the cause's toString
 * after " Root Cause: " when one is set, and otherwise returns the plain message.
 */
package com.ibm.leakbot.exceptions;

@SuppressWarnings("serial")
public class LeakbotException extends Exception {

  private Throwable _rootException = null;

  public LeakbotException(String message, Throwable rootException) {
    super( message );
    _rootException = rootException;
  }
  
  public LeakbotException(String message) {
    super( message );
  }

  public Throwable getRootException() {
    return _rootException;
  }
    
  public String getMessage() {
    if (_rootException != null) {
      return super.getMessage() + " Root Cause: " + _rootException;
    }
    return super.getMessage();
  }

}
