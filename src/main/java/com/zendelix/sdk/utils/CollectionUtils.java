package com.zendelix.sdk.utils;

import androidx.annotation.Nullable;

import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.objects.Identifiable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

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

    public static <T> Set<T> wrapInSet(T element) {
        Set<T> set = new LinkedHashSet<>(1);
        set.add(element);
        return set;
    }

    /**
     * The ids of the objects, in their order; objects without an id are left out.
     */
    public static List<String> asIdList(@Nullable Collection<? extends Identifiable> objects) {
        List<String> ids = new ArrayList<>();
        if (objects != null) {
            for (Identifiable object : objects) {
                if (object != null && object.getId() != null) {
                    ids.add(object.getId());
                }
            }
        }
        return ids;
    }

    public static Set<String> asIdSet(@Nullable Collection<? extends Identifiable> objects) {
        return new LinkedHashSet<>(asIdList(objects));
    }

    public static List<IdObject> asIdObjectList(@Nullable Collection<String> ids) {
        List<IdObject> objects = new ArrayList<>();
        if (ids != null) {
            for (String id : ids) {
                objects.add(new IdObject(id));
            }
        }
        return objects;
    }

    /**
     * The elements of [from] that [without] doesn't hold, in [from]'s order.
     */
    public static <T> Set<T> subtraction(@Nullable Collection<T> from, @Nullable Collection<T> without) {
        Set<T> result = from != null ? new LinkedHashSet<>(from) : new LinkedHashSet<>();
        if (without != null) {
            result.removeAll(without);
        }
        return result;
    }
}
