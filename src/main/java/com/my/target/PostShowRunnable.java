/*
 * Runnable that, when run, passes the owner controller's banner to its listener's onReady
 * callback.
 */
package com.my.target;

final class PostShowRunnable implements Runnable {

    final MediaAdController owner;

    PostShowRunnable(MediaAdController owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.listener.onReady(owner.banner);
    }
}
