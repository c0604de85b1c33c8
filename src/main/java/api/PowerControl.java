/*
 * Switches one numbered device module on or off, each call returning whether it succeeded.
 */
package api;

import android.content.Context;

/** Powers a module of the device on and off. */
public interface PowerControl {
    boolean powerOn(Context context, int module);

    boolean powerOff(Context context, int module);
}
