package ru.pelraro.mrgservice;

import java.nio.charset.Charset;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Transactions already reported to the server, per user, kept on disk one "transaction TAB user"
 * line each, so a restored purchase is not reported twice.
 */
class MRGSBillingTransactions {
	private static final Charset UTF8 = Charset.forName("utf-8");
	private final Set<String> sent = new LinkedHashSet<>();

	MRGSBillingTransactions() {
		byte[] raw = MRGSFileManager.readFile(getPath());
		if (raw != null) {
			for (String line : new String(raw, UTF8).split("\n")) {
				if (!line.isEmpty()) {
					sent.add(line);
				}
			}
		}
	}

	synchronized boolean isTransactionSent(String transactionId, String userId) {
		return sent.contains(transactionId + "\t" + userId);
	}

	synchronized void saveTransaction(String transactionId, String userId) {
		if (sent.add(transactionId + "\t" + userId)) {
			StringBuilder data = new StringBuilder();
			for (String line : sent) {
				data.append(line).append('\n');
			}
			MRGSFileManager.writeFile(data.toString().getBytes(UTF8), getPath());
		}
	}

	private static String getPath() {
		return MRGSFileManager.getPastboardPath() + "billingTransactions.dat";
	}
}
