package app.resources.ids;

/**
 * Holds a generated resource id.
 */
public final class ResourceIdType05 {
    /**
     * A compile-time constant, so code reading it inlines the value and must be recompiled if it
     * changes.
     */
    public static final int resourceId = 2131034136;
}
