package com.zendelix.sdk.objects.search;

import androidx.annotation.Nullable;

/**
 * A text to search for (a recent search), offered among the suggestions.
 */
public class SearchSuggestion extends Suggestion {

    public SearchSuggestion(@Nullable String title) {
        super(title, Type.SEARCH);
    }
}
