/*
 * Checks that a CountryRequest reports exactly one Country per execution, carrying the country and
 * region given to MRGSServer.setGeo, and reports null when setGeoAnswer sets a 503 status or a
 * body that is not JSON.
 */
package ru.pelraro.mrgservice.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import mrgsserver.MRGSServer;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.data.Country;

@RunWith(RobolectricTestRunner.class)
public class CountryRequestTest {

    private Country ask() throws InterruptedException {
        final List<Country> answers = new ArrayList<>();
        new CountryRequest(new CountryRequest.ResponseListener() {
            @Override
            public void onCountryRequest(Country country) {
                answers.add(country);
            }
        }).execute();
        // Polls at most 250 times with 20 ms sleeps, about five seconds, and idles Robolectric's
        // main looper each round so a callback posted there can run; it stops as soon as an answer
        // arrives.
        for (int i = 0; i < 250 && answers.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    @Test
    public void countryComesFromTheGeoLookUpOrIsNull() throws Exception {
        MRGSServer.start();
        MRGSServer.reset();
        MRGService.service(Robolectric.buildActivity(Activity.class).setup().get(), null, "1", "s");
        MRGSServer.setGeo("US", "CA");
        Country country = ask();
        assertEquals("US", country.country);
        assertEquals("CA", country.region);

        // The JSON body is well formed, so the null expected here rests on the 503 status alone.
        MRGSServer.setGeoAnswer(503, "{\"country\":\"US\",\"region\":\"CA\"}");
        assertNull(ask());
        MRGSServer.setGeoAnswer(200, "<html>");
        assertNull(ask());
    }
}
