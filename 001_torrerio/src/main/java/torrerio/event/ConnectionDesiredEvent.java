/*
 * Abstract Event base that fixes only the toString text and declares no registry of its own.
 */
package torrerio.event;

public abstract class ConnectionDesiredEvent implements Event {

    public String toString() {
        return "connection desired event";
    }
}
