/*
 * Receives each connection state change along with an extra value of type T.
 */
package api;

/** Hears the reader's connection state changes. */
public interface StateCallback<T> {
    void onStateChanged(ConnectState state, T extra);
}
