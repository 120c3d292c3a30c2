package app.resources.ids;

/**
 * Holds a generated resource id.
 */
public final class ResourceIdType13 {


    /**
     * Inlined at compile time like any static final int literal; users need rebuilding when it
     * changes.
     */
    public static final int resourceId = 2131951837;
}
