/*
 * Callback interface for billing outcomes delivered as whole response and result objects. It
 * covers products loaded or failed, each kind of purchase outcome (success, failure, cancel,
 * pending), and the end of a transaction restore.
 */
package ru.pelraro.mrgservice;

import ru.pelraro.mrgservice.MRGSBillingEntities.MRGSBankProductsResponse;
import ru.pelraro.mrgservice.MRGSBillingEntities.MRGSBankPurchaseResult;

/**
 * Billing callbacks with the full request results.
 */
public interface MRGSBillingDelegateEx {
	void onReceiveProductsResponce(MRGSBankProductsResponse response);

	void onReceiveProductsError(MRGSBankProductsResponse response);

	void onReceiveSuccessfullPurchase(MRGSBankPurchaseResult result);

	void onReceiveFailedPurchase(MRGSBankPurchaseResult result);

	void onReceiveCancelledPurchase(MRGSBankPurchaseResult result);

	void onReceivePendingPurchase(MRGSBankPurchaseResult result);

	void onTransactionsRestoreCompleted();
}
