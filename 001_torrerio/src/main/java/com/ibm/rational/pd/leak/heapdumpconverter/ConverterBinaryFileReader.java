package com.ibm.rational.pd.leak.heapdumpconverter;

import com.ibm.leakbot.heapdump.util.BinaryFileReader;

/**
 * Exposes state inherited from BinaryFileReader and sets which generation gets read.
 */
public class ConverterBinaryFileReader extends BinaryFileReader {
	
	public int getGenerationNumber() {
		return _numGenerations;
	}

	/**
	 * Value is in seconds since the epoch, not milliseconds.
	 */
	public long getEntryTime() {
		return connectionStartSecondsSinceEpoch;
	};

	/**
	 * Default constructor, reads all generations.
	 */
	public ConverterBinaryFileReader(){
		_generationNumberToBeRead = -1;
		// Both constructors start the generation count at 1.
		_numGenerations = 1;
	}

	/**
	 * Constructor used to read a single generationNumber.
	 * @param generationNumber the generation to read
	 */
	public ConverterBinaryFileReader(int generationNumber){
		_generationNumberToBeRead = generationNumber;
		_numGenerations = 1;
	}

}
