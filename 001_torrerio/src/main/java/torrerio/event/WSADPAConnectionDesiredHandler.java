/*
 * Receives connection requests from WSADPAConnectionDesiredEvent.deliver, which calls handle only
 * when interestedIn returns true.
 */
package torrerio.event;

/**
 * Handler for a WSADPAConnectionDesiredEvent.
 */
public interface WSADPAConnectionDesiredHandler {

  public void handle(WSADPAConnectionDesiredEvent e);

  public boolean interestedIn(WSADPAConnectionDesiredEvent e);
}
