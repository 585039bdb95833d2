/*
 * Fetches a Country from the geo host on a background thread and hands it to a listener on the UI
 * thread. execute() schedules the network work, then passes its result to onCountryReceived, which
 * posts the listener call to the UI thread. When reachability is not positive, the response code
 * is not 200, the body is empty, the JSON does not parse or anything throws, the result is null,
 * and the listener is still called once.
 */
package ru.pelraro.mrgservice.request;

import android.text.TextUtils;

import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.MRGSJson;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSRestClient;
import ru.pelraro.mrgservice.MRGSThreadUtil;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.data.Country;

public class CountryRequest {

    public interface ResponseListener {
        public void onCountryRequest(Country country);
    };

    private ResponseListener listener;

    public CountryRequest(ResponseListener listener) {
        this.listener = listener;
    }

    /**
     * The listener null check runs on the UI thread when the result arrives, so a null listener
     * just drops the result.
     */
    private void onCountryReceived(final Country country) {
        MRGSThreadUtil.invokeInUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCountryRequest(country);
                }
            }
        });
    }

    public void execute() {
        MRGSThreadUtil.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                Country country = null;

                int reachability = MRGSDevice.instance().getReachability();
                // A reachability of zero or below skips the request entirely, and the listener
                // receives null.
                if (reachability > 0) {
                    MRGSRestClient client = new MRGSRestClient(MRGService.getMRGSHost().getGEO());
                    // Both the connect and socket timeouts are 5000 ms, so a stalled server ends
                    // in the catch below.
                    client.setConnectionTimeout(5000);
                    client.setSocketTimeout(5000);
                    try {
                        String response;
                        MRGSMap map;
                        client.Execute(MRGSRestClient.RequestMethod.GET);
                        if (client.getResponseCode() == 200) {
                            response = client.getResponse();
                            if (!TextUtils.isEmpty(response)) {
                                map = MRGSJson.mapWithString(response);
                                if (map != null) {
                                    country = Country.fromMap(map);
                                }
                            }
                        }
                    } catch (Throwable e) {
                        // Throwable is caught, so any error from the request, JSON parsing or
                        // Country.fromMap leaves country null and still reaches the delivery
                        // below.
                        MRGSLog.error("Fail to check user tickets in Example support");
                    }
                }
                // This sits outside the reachability block, so a result (possibly null) is posted
                // on every path.
                onCountryReceived(country);
            }
        });
    }
}
