// Stand-in for the Facebook SDK's app events logger under its obfuscated name com.facebook.a.p: a logger whose
// events go to AppEventsLogger.LOGGED.
package com.facebook.a;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

public class p extends AppEventsLogger {
    private p(Context context) {
        super(context);
    }

    /** newLogger */
    public static p b(Context context) {
        return new p(context);
    }

    /** logEvent */
    public void a(String eventName) {
        record(eventName, null, null);
    }

    public void a(String eventName, Bundle parameters) {
        record(eventName, null, parameters);
    }

    public void a(String eventName, double valueToSum, Bundle parameters) {
        record(eventName, valueToSum, parameters);
    }

    /** logPurchase */
    public void a(BigDecimal purchaseAmount, Currency currency) {
        Bundle parameters = new Bundle();
        parameters.putString("fb_currency", currency.getCurrencyCode());
        record("fb_mobile_purchase", purchaseAmount.doubleValue(), parameters);
    }
}
