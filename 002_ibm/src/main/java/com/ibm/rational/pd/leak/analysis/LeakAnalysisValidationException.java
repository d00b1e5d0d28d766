/*
 * Checked exception that carries an integer error code, read back through getCode.
 */
package com.ibm.rational.pd.leak.analysis;

public class LeakAnalysisValidationException extends Exception {

	private int code = 0;
	public LeakAnalysisValidationException(int code) {
		super();
		this.code = code;
	}
	public int getCode(){
		return code;
}
}
