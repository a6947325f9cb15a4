/*
 * Checked exception whose string form always reports a missing argument.
 */
package com.fensazo.exception;

public class WronNumberOfArgumentsException extends Exception {

	@Override
	public String toString() {
		return "com.smart.Exception:WronNumberOfArgumentsException: Argument Missing";
	}



}
