// Stand-in for AndroidX's LocalBroadcastManager: delivers intents within the process to registered receivers.
package androidx.localbroadcastmanager.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class LocalBroadcastManager {

    private static LocalBroadcastManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BroadcastReceiver> receivers = new ArrayList<>();
    private final List<IntentFilter> filters = new ArrayList<>();

    private LocalBroadcastManager(Context context) {
        this.context = context;
    }

    /** The manager of the process's application. */
    public static synchronized LocalBroadcastManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new LocalBroadcastManager(app);
        }
        return instance;
    }

    /** Registers a receiver for the intents its filter matches. */
    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.add(receiver);
        filters.add(filter);
    }

    /** Unregisters every registration of the receiver. */
    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        for (int i = receivers.size() - 1; i >= 0; i--) {
            if (receivers.get(i) == receiver) {
                receivers.remove(i);
                filters.remove(i);
            }
        }
    }

    /** Posts the intent to each matching receiver on the main thread; false when none matches. */
    public boolean sendBroadcast(final Intent intent) {
        List<BroadcastReceiver> matched = new ArrayList<>();
        synchronized (this) {
            for (int i = 0; i < receivers.size(); i++) {
                if (filters.get(i).match(context.getContentResolver(), intent, false, "LocalBroadcastManager") >= 0) {
                    matched.add(receivers.get(i));
                }
            }
        }
        for (final BroadcastReceiver receiver : matched) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    receiver.onReceive(context, intent);
                }
            });
        }
        return !matched.isEmpty();
    }
}
