/*
 * Stores objects in a Bundle as JSON strings, written and read by the one shared mapper from
 * ObjectMappers. put() writes the string, and every typed getter builds the JavaType it needs and
 * hands it to the private get(), which reads it back. The two sides fail differently: a value the
 * mapper can't write throws, while a key that is missing or holds JSON that doesn't fit the
 * requested type reads as null. The list getters build their type from a TypeReference, so the
 * elements come back as the named class.
 */
package com.zendelix.sdk.utils;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;
import com.zendelix.sdk.api.ObjectMappers;
import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.category.Category;
import com.zendelix.sdk.objects.ooi.CoordinatesItem;
import com.zendelix.sdk.objects.ooi.RatingDetails;
import com.zendelix.sdk.objects.ooi.RelatedOoi;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;
import com.zendelix.sdk.objects.ooi.verbose.Document;
import com.zendelix.sdk.objects.ooi.verbose.Facility;
import com.zendelix.sdk.objects.ooi.verbose.Tour;
import com.zendelix.sdk.objects.ooi.verbose.Image;

import java.util.List;

/**
 * Keeps SDK objects in bundles (arguments, saved state) as their JSON. A value that can't be read
 * back (missing, or of another shape) is null.
 */
public final class BundleUtils {

    private BundleUtils() {
    }

    /**
     * Stores the object's JSON under the key, or removes the key for null; answers the bundle.
     */
    public static Bundle put(Bundle bundle, String key, @Nullable Object value) {
        // Removing the key for null means a later getter finds no string and answers null, rather
        // than an older value stored under the same key.
        if (value == null) {
            bundle.remove(key);
            return bundle;
        }
        try {
            bundle.putString(key, ObjectMappers.getSharedMapper().writeValueAsString(value));
        } catch (JsonProcessingException e) {
            // The checked Jackson exception becomes an unchecked one, so callers need no try
            // block; the message names the class that couldn't be written.
            throw new IllegalArgumentException("Can't write " + value.getClass().getName() + " to a bundle", e);
        }
        return bundle;
    }

    /**
     * Typed form of put() for categories; getCategories() reads the list back with its element
     * type kept.
     */
    public static Bundle putCategories(Bundle bundle, String key, @Nullable List<Category> categories) {
        return put(bundle, key, categories);
    }

    public static Bundle putCoordinatesItems(Bundle bundle, String key, @Nullable List<CoordinatesItem> items) {
        return put(bundle, key, items);
    }

    @Nullable
    public static ApiLocation getApiLocation(@Nullable Bundle bundle, String key) {
        return get(bundle, key, ObjectMappers.getSharedMapper().constructType(ApiLocation.class));
    }

    @Nullable
    public static Image getImage(@Nullable Bundle bundle, String key) {
        return get(bundle, key, ObjectMappers.getSharedMapper().constructType(Image.class));
    }

    @Nullable
    public static List<Image> getImages(@Nullable Bundle bundle, String key) {
        // The anonymous TypeReference subclass keeps the generic argument at runtime; with a plain
        // List type, Jackson would give maps instead of Image elements.
        return get(bundle, key, ObjectMappers.getSharedMapper().getTypeFactory().constructType(new TypeReference<List<Image>>() {
        }));
    }

    @Nullable
    public static Document getDocument(@Nullable Bundle bundle, String key) {
        return get(bundle, key, ObjectMappers.getSharedMapper().constructType(Document.class));
    }

    @Nullable
    public static Tour getTour(@Nullable Bundle bundle, String key) {
        return get(bundle, key, ObjectMappers.getSharedMapper().constructType(Tour.class));
    }

    @Nullable
    public static Facility getFacility(@Nullable Bundle bundle, String key) {
        return get(bundle, key, ObjectMappers.getSharedMapper().constructType(Facility.class));
    }

    @Nullable
    public static OoiSnippet getOoiSnippet(@Nullable Bundle bundle, String key) {
        return get(bundle, key, ObjectMappers.getSharedMapper().constructType(OoiSnippet.class));
    }

    @Nullable
    public static RelatedOoi getRelatedOoi(@Nullable Bundle bundle, String key) {
        return get(bundle, key, ObjectMappers.getSharedMapper().constructType(RelatedOoi.class));
    }

    @Nullable
    public static RatingDetails getRatingDetails(@Nullable Bundle bundle, String key) {
        return get(bundle, key, ObjectMappers.getSharedMapper().constructType(RatingDetails.class));
    }

    @Nullable
    public static List<Category> getCategories(@Nullable Bundle bundle, String key) {
        return get(bundle, key, ObjectMappers.getSharedMapper().getTypeFactory().constructType(new TypeReference<List<Category>>() {
        }));
    }

    @Nullable
    public static List<CoordinatesItem> getCoordinatesItems(@Nullable Bundle bundle, String key) {
        return get(bundle, key, ObjectMappers.getSharedMapper().getTypeFactory().constructType(new TypeReference<List<CoordinatesItem>>() {
        }));
    }

    @Nullable
    private static <T> T get(@Nullable Bundle bundle, String key, JavaType type) {
        // A null bundle is treated like a missing key, so getters can be called directly on
        // arguments that may be absent.
        String json = bundle != null ? bundle.getString(key) : null;
        if (json == null) {
            return null;
        }
        try {
            return ObjectMappers.getSharedMapper().readValue(json, type);
        } catch (JsonProcessingException e) {
            // JSON that can't be read, or that has another shape than the requested type, also
            // gives null, so a caller can't tell it apart from a missing key.
            return null;
        }
    }
}
