/*
 * Connection states a reader reports: CONNECTING then CONNECTED on connect, and DISCONNECTED when
 * freed.
 */
package api;

/** Connection state of a reader, reported to its {@link StateCallback}. */
public enum ConnectState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED
}
