package com.zendelix.sdk.utils;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Helpers for the SDK's lists.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    /**
     * An unmodifiable copy; null stays null.
     */
    @Nullable
    public static <T> List<T> safeCopy(@Nullable List<T> list) {
        return list == null ? null : Collections.unmodifiableList(new ArrayList<>(list));
    }

    /**
     * A list holding just the given element.
     */
    public static <T> List<T> wrap(T element) {
        List<T> list = new ArrayList<>(1);
        list.add(element);
        return list;
    }

    /**
     * The list cut into consecutive parts of at most {@code size} elements: 250 ids by 100 give
     * parts of 100, 100 and 50.
     */
    public static <T> List<List<T>> splitBy(List<T> list, int size) {
        List<List<T>> parts = new ArrayList<>();
        for (int start = 0; start < list.size(); start += size) {
            parts.add(new ArrayList<>(list.subList(start, Math.min(start + size, list.size()))));
        }
        return parts;
    }
}
