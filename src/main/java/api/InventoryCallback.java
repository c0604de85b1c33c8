/*
 * Receives each location update: the level and whether the masked tag was heard.
 */
package api;

/** Hears the signal level (1..100) of the tag being located. */
public interface InventoryCallback {
    void onLocationUpdate(int level, boolean found);
}
