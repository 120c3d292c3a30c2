package com.zendelix.sdk.objects;

/**
 * An object that can tell whether it holds what it needs to be used.
 */
public interface Validatable {

    boolean isValid();
}
