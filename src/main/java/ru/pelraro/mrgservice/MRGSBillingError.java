package ru.pelraro.mrgservice;

/**
 * Billing error factory. SDK errors read "[MRGS] ...", store errors "[Billing] ...", so the game can
 * tell them apart by the prefix.
 */
public class MRGSBillingError extends MRGSError {
	private static final String MRGS_PREFIX = "[MRGS]";
	private static final String BILLING_PREFIX = "[Billing]";

	private MRGSBillingError(int errorCode, String errorText) {
		super(errorCode, errorText);
	}

	public static MRGSError MRGSBillingError(int errorCode, String errorText) {
		String text = String.valueOf(errorText);
		return new MRGSBillingError(errorCode, text.startsWith(MRGS_PREFIX) ? text : MRGS_PREFIX + " " + text);
	}

	public static MRGSError GoogleBillingError(int responseCode, String debugMessage) {
		return new MRGSBillingError(responseCode, BILLING_PREFIX + " Google Play response " + responseCode + ": " + debugMessage);
	}

	public static MRGSError SamsungError(int errorCode, String errorString) {
		return new MRGSBillingError(errorCode, BILLING_PREFIX + " Samsung IAP error " + errorCode + ": " + errorString);
	}
}
