/*
 * Shows PlayableAdsFragment on a fresh activity with a given campaign and the payload "p". It
 * listens through LocalBroadcastManager for the advertising callback and checks that the fragment
 * is gone once the main looper has idled. show returns the callbacks it heard. Each test expects
 * exactly one, marked uncompleted.
 */
package ru.pelraro.mrgservice.advertising.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import ru.pelraro.mrgservice.advertising.PlayableAdsFragment;

/**
 * A playable screen handed no campaign, or one that does not parse, closes as uncompleted.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayableAdsControllerTest {

    /**
     * Returns the callbacks instead of asserting them, so each test can check the extras it cares
     * about.
     */
    private List<Intent> show(String campaign) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Intent> callbacks = new ArrayList<>();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                callbacks.add(intent);
            }
        }, new IntentFilter("ru.pelraro.mrgs.advertising.callback"));
        PlayableAdsFragment fragment = new PlayableAdsFragment();
        Bundle args = new Bundle();
        args.putString("campaign", campaign);
        // A fixed payload, so the callback can be checked to carry it back.
        args.putString("payload", "p");
        fragment.setArguments(args);
        fragment.show(activity.getFragmentManager(), "playable");
        // The fragment's show and its closing both run on the main looper. Idling runs them before
        // the tag lookup, which must then find nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("playable"));
        return callbacks;
    }

    @Test
    public void missingCampaignClosesUncompleted() {
        List<Intent> callbacks = show(null);
        assertEquals(1, callbacks.size());
        assertTrue(callbacks.get(0).getBooleanExtra("ru.pelraro.mrgs.advertising.callback.uncompleted", false));
    }

    @Test
    public void unreadableCampaignClosesUncompleted() {
        // A JSON object holding only a link field is treated as unreadable and closes the screen
        // the same way a missing campaign does.
        List<Intent> callbacks = show("{\"link\":\"no id\"}");
        assertEquals(1, callbacks.size());
        assertTrue(callbacks.get(0).getBooleanExtra("ru.pelraro.mrgs.advertising.callback.uncompleted", false));
        // Even an unreadable campaign passes the given payload back in the callback.
        assertEquals("p", callbacks.get(0).getStringExtra("ru.pelraro.mrgs.advertising.callback.payload"));
    }
}
