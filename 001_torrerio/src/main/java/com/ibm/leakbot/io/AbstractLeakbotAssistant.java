package com.ibm.leakbot.io;

import com.ibm.leakbot.bot.LeakbotAnalysisDoneEvent;
import com.ibm.leakbot.bot.LeakbotAnalysisDoneHandler;
import com.ibm.leakbot.entities.GenericLeakbotStatusEvent;
import com.ibm.leakbot.entities.GenericLeakbotStatusHandler;
import com.ibm.leakbot.entities.PossibleLeakrootEvent;
import com.ibm.leakbot.entities.PossibleLeakrootHandler;
import com.ibm.leakbot.regions.RCDAlternaterEvent;
import com.ibm.leakbot.regions.RCDAlternaterHandler;
import com.ibm.leakbot.regions.RCDFlatlineEvent;
import com.ibm.leakbot.regions.RCDFlatlineHandler;
import com.ibm.leakbot.regions.RCDGrowthEvent;
import com.ibm.leakbot.regions.RCDGrowthHandler;
import com.ibm.leakbot.regions.RCDSampleProbabilityUpdateEvent;
import com.ibm.leakbot.regions.RCDSampleProbabilityUpdateHandler;
import com.ibm.leakbot.regions.RCDShrinkEvent;
import com.ibm.leakbot.regions.RCDShrinkHandler;
import com.ibm.leakbot.regions.TraversalInvalidatedHandler;

/** An abstract layer responsible for setting up an attachment between a Leakbot and a user.<p>

    On construction it registers itself for the Leakbot's region change, status, leakroot and
    analysis-done events; shutdown() unregisters it again. Subclasses decide how to present them.<p>

    Serves as its own LeakbotOutputAssistant and forwards input requests to the given LeakbotInputAssistant.
@see LeakbotOutputAssistant
@see LeakbotInputAssistant
*/
public abstract class AbstractLeakbotAssistant 
  implements LeakbotAssistant, LeakbotOutputAssistant, 
	     RCDAlternaterHandler, RCDShrinkHandler, RCDFlatlineHandler,
	     RCDGrowthHandler, GenericLeakbotStatusHandler,
	     RCDSampleProbabilityUpdateHandler, PossibleLeakrootHandler,
	     TraversalInvalidatedHandler, LeakbotAnalysisDoneHandler {

    //Who do we get input from? Just stash along an LeakbotInputAssistant.
    final LeakbotInputAssistant _inputAssistant;

    /**
     * Registers for eight event types before the input assistant is stored. shutdown() must
     * unregister the same eight, so keep both lists in step when adding a type.
     */
    public AbstractLeakbotAssistant(LeakbotInputAssistant lbia) {
		RCDShrinkEvent.register(this);
		RCDFlatlineEvent.register(this);
		RCDGrowthEvent.register(this);
		RCDAlternaterEvent.register(this);
		GenericLeakbotStatusEvent.register(this);
		RCDSampleProbabilityUpdateEvent.register(this);
		PossibleLeakrootEvent.register(this);
		LeakbotAnalysisDoneEvent.register(this);
		_inputAssistant =  lbia;
    }

    /**
     * The assistant is its own output side, so output() returns this same object.
     */
    public LeakbotOutputAssistant output() { return this; }
    public LeakbotInputAssistant input() { return _inputAssistant; }

    /**
     * Accepts every leakroot, status and analysis-done event; subclasses override these to filter.
     */
    public boolean interestedIn(PossibleLeakrootEvent listening_to) { return true; }
    public boolean interestedIn(GenericLeakbotStatusEvent listening_to) { return true; }
    public boolean interestedIn(LeakbotAnalysisDoneEvent listening_to) { return true; }


    /**
     * Undoes only the constructor's eight registrations. Registrations that subclasses add are not
     * removed here.
     */
    public void shutdown() {
	RCDShrinkEvent.unregister(this);
	RCDFlatlineEvent.unregister(this);
	RCDGrowthEvent.unregister(this);
	RCDAlternaterEvent.unregister(this);
	GenericLeakbotStatusEvent.unregister(this);
	RCDSampleProbabilityUpdateEvent.unregister(this);
	PossibleLeakrootEvent.unregister(this);
	LeakbotAnalysisDoneEvent.unregister(this);
    }




}
