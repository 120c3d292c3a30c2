package com.zendelix.sdk.objects.search;

import androidx.annotation.Nullable;

/**
 * The offer to enter coordinates by hand, shown among the suggestions.
 */
public class EnterCoordinatesSuggestion extends Suggestion {

    public EnterCoordinatesSuggestion(@Nullable String title) {
        super(title, Type.COORDINATE);
    }
}
