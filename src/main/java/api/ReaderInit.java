/*
 * Connects the reader with a Context, frees it, and routes state changes to a callback.
 */
package api;

import android.content.Context;

/** Connects and disconnects the reader. */
public interface ReaderInit {
    boolean initReader(Context context);

    boolean free2();

    void setStateCallback(StateCallback<Object> callback);
}
