/*
 * Starts and stops continuous inventory, whose records go to the set listener, and locates one tag
 * by a hex mask over a bank and start bit.
 */
package api;

import android.content.Context;

/** Continuous inventory and tag location. */
public interface TagInventory {
    boolean startInventoryTag2();

    boolean stopInventory2();

    boolean inventoryTag2(Context context, String mask, int bank, int startBit, InventoryCallback callback);

    boolean startLocation2();

    void setTagListener(TagListener listener);
}
