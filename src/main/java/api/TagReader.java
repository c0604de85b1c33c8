/*
 * Fetches records: readTag takes them from a running inventory, and inventorySingleTag makes one
 * separate read.
 */
package api;

import tags.TagCatalog;

/** Reads tag records. */
public interface TagReader {
    TagCatalog readTag();

    TagCatalog inventorySingleTag();
}
