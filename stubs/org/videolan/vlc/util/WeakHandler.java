// Stand-in for the VLC app's WeakHandler (not served by any registry): a Handler that holds its
// owner weakly, so a queued message does not keep a finished activity alive.
package org.videolan.vlc.util;

import android.os.Handler;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {
    private final WeakReference<T> owner;

    public WeakHandler(T owner) {
        this.owner = new WeakReference<T>(owner);
    }

    /** The owner, or null once it has been collected. */
    public T getOwner() {
        return owner.get();
    }
}
