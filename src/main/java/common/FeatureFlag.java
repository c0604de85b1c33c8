/*
 * Immutable pair of a flag name and its version number, fixed in the constructor and only read
 * afterwards.
 */
package common;

/** A named feature flag and the version that brought it. */
public class FeatureFlag {
    private final String name;
    private final long version;

    public FeatureFlag(String name, long version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public long getVersion() {
        return version;
    }
}
