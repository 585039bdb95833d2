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
    static a_2 activityEngine;
    private a_2 engine;

    public static void start(a_2 engine, Context context) {
        activityEngine = engine;
        Intent intent = new Intent(context, MyTargetActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        engine = activityEngine;
        activityEngine = null;
        if (engine == null) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        // The engine sets the theme and window flags, which must come before the content.
        FrameLayout container = new FrameLayout(this);
        engine.a(this, getIntent(), container);
        super.onCreate(savedInstanceState);
        setContentView(container);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (engine != null) {
            engine.d();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (engine != null) {
            engine.c();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (engine != null) {
            engine.a();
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
        if (engine == null || engine.b()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return (engine != null && engine.a(item)) || super.onOptionsItemSelected(item);
    }

    /**
     * a(activity, intent, container) builds the content; a() pause; b() may the back key close;
     * c() resume; d() start.
     */
    public interface a_2 {
        void a(MyTargetActivity activity, Intent intent, FrameLayout container);

        void a();

        boolean b();

        void c();

        void d();

        void onActivityStop();

        void onActivityDestroy();

        boolean a(MenuItem item);
    }
}
