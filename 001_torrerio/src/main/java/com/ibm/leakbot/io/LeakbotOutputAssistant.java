package com.ibm.leakbot.io;

/** 
    LeakbotOutputAssistant is the abstraction responsible for handling specific output of information by the Leakbot.

*/
public interface LeakbotOutputAssistant
{
    /** Call to make the assistant visible again. May be a no-op. */
    public void show();

    /** Call to hide the Leakbot, and any windows that it may display */
    public void hide();

    /** Destroys the Leakbot, and any windows that it may display */
    public void destroy();

    /**
     * The console assistant writes this to standard error with the prefix "[leakbot error]".
     */
    public void displayErrorMessage(String error);

}
