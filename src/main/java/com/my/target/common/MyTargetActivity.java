/*
 * Runs a full-screen ad in its own activity: start stores the engine in a static field and
 * launches the activity, and onCreate takes the engine and clears the field. Each lifecycle call,
 * back press and menu item is then passed to that engine. Without an engine the activity finishes
 * at once. Only one engine can wait at a time, so a second start before the first onCreate
 * replaces the first engine.
 */
package com.my.target.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

/**
 * Hosts a full-screen ad and forwards its lifecycle to the engine it was started for.
 */
public class MyTargetActivity extends Activity {
    /** The engine the next start of this activity shows. */
    static ActivityEngine activityEngine;
    /**
     * Kept per instance so the static slot is free for the next start.
     */
    private ActivityEngine engine;

    public static void start(ActivityEngine engine, Context context) {
        activityEngine = engine;
        Intent intent = new Intent(context, MyTargetActivity.class);
        // A context that is not an Activity, such as the application, needs FLAG_ACTIVITY_NEW_TASK
        // or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        engine = activityEngine;
        // Cleared so a later recreation of this activity, or an unrelated launch, does not pick up
        // an engine that was already handed over.
        activityEngine = null;
        if (engine == null) {
            // super.onCreate must still run before finish, because an Activity has to call through
            // to it.
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        // The engine sets the theme and window flags, which must come before the content.
        FrameLayout container = new FrameLayout(this);
        engine.onActivityCreate(this, getIntent(), container);
        super.onCreate(savedInstanceState);
        setContentView(container);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (engine != null) {
            engine.onActivityStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (engine != null) {
            engine.onActivityResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (engine != null) {
            engine.onActivityPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (engine != null) {
            engine.onActivityStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (engine != null) {
            engine.onActivityDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity only when there is no engine or the engine returns true.
        if (engine == null || engine.onActivityBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The engine sees the item first; the default handling runs only when it returns false.
        return (engine != null && engine.onActivityOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
    }

    /**
     * onActivityCreate builds the content; onActivityBackPressed tells whether the back key may
     * close the activity.
     */
    public interface ActivityEngine {
        void onActivityCreate(MyTargetActivity activity, Intent intent, FrameLayout container);

        void onActivityPause();

        boolean onActivityBackPressed();

        void onActivityResume();

        void onActivityStart();

        void onActivityStop();

        void onActivityDestroy();

        boolean onActivityOptionsItemSelected(MenuItem item);
    }
}
