package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Installed on the shared mappers for {@link OoiSnippet}: reads each snippet by its "type" into the
 * class of its kind, and as a plain {@link OoiSnippet} where there is none.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type",
        visible = true, defaultImpl = OoiSnippet.class)
public abstract class OoiSnippetMixin {
}
