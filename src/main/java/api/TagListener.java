/*
 * Receives one record for every tag read while continuous inventory is running.
 */
package api;

import tags.TagCatalog;

/** Hears each tag read by a running inventory. */
public interface TagListener {
    void onTagRead(TagCatalog tag);
}
