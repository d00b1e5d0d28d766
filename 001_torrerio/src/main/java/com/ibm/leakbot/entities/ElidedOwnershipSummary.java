package com.ibm.leakbot.entities;

/**
 * Totals of bytes, objects and arrays held through an ownership edge, built up by the summarize
 * calls.
 */
public interface ElidedOwnershipSummary 
	{

	/**
	 * How many bytes are being held in up the graph?
	 * <br>
	 * @return how many bytes are being held in up the graph?
	 */
	int numElidedBytesContained( );

	/**
	 * How many objects are being held (directly or
	 * indirectly) by this edge?
	 * <br>
	 * @return how many objects are being held (directly or
	 		indirectly) by this edge?
	 */
	int numElidedObjectsContained( );

	/**
	 * How many arrays of objects are being held?
	 * <br>
	 * @return how many arrays of objects are being held?
	 */
	int numElidedArraysOfObjectsContained( );


	/**
	 * Counterparts of the byte and object totals above, limited to the newest generation.
	 */
	int numElidedNewestBytesContained();
	int numElidedNewestObjectsContained();

	void summarizeEdge( );

	/**
	 * Each summarize method receives the size of one element and whether it came from phase one.
	 */
	void summarizeArrayOfObjects( int size, boolean fromPhaseOne );

	void summarizeArrayOfPrimitives( int size, boolean fromPhaseOne );

	void summarizeInstance( int size, boolean fromPhaseOne );

	void summarizeClassObject( int size, boolean fromPhaseOne );


	/**
	 * Adds the output calculation on <code>s</code> to
	 * that of the receiver.
	 * <br>
	 * @param s the summary to add.
	 */
	public void synthesize( ElidedOwnershipSummary s );

	}
