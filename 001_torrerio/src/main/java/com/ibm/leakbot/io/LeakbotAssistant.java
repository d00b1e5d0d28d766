package com.ibm.leakbot.io;

import com.ibm.leakbot.bot.Leakbot;

/** 
    LeakbotAssistant is an abstraction that is responsible for attaching to an Leakbot.
    Output capabilities live in an LeakbotOutputAssistant, input capabilities in an
    LeakbotInputAssistant.  The methods here relate to responsibilities that involve both.

    For all methods, all information passing between the Leakbot and any Assistants should be funneled through
    the AbstractLeakbotAssistant.
    
@see LeakbotOutputAssistant
@see LeakbotInputAssistant

*/
public interface LeakbotAssistant
{
	/**
	 * output() and input() return the two sides. AbstractLeakbotAssistant returns itself from
	 * output().
	 */
	public LeakbotOutputAssistant output();
	public LeakbotInputAssistant input();

    /**
     * 
     * @param active hint as to whether to present the output of the engine as the 
     * main output
     * @param probeInterval
     */
    public void setActive(boolean active, int probeInterval);

	public void setBot(Leakbot leakbot);

	/**
	 * In AbstractLeakbotAssistant this removes the event registrations made at construction.
	 */
	public void shutdown();


}
