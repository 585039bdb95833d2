package ru.pelraro.mrgservice;

/**
 * An error with its code and the text handed to the delegates.
 */
public class MRGSError {
	final int errorCode;
	private final String errorText;

	MRGSError(int errorCode, String errorText) {
		this.errorCode = errorCode;
		this.errorText = errorText;
	}

	public String getErrorText() {
		return errorText;
	}

	@Override
	public String toString() {
		return errorText;
	}
}
