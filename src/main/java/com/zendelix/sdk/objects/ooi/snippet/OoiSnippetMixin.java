/*
 * Declares no members; when mixed into a mapper its annotations act as if placed on OoiSnippet, so
 * Jackson reads the "type" field first and looks it up in the name table below before choosing
 * which builder to run.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Installed on the shared mappers for {@link OoiSnippet}: reads each snippet by its "type" into the
 * class of its kind, and as a plain {@link OoiSnippet} where there is none.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type",
        visible = true, defaultImpl = OoiSnippet.class)
@JsonSubTypes({
        // The names equal OoiType raw values. With EXISTING_PROPERTY and visible set, "type" stays
        // in the input for the builder's type() setter and is written by getType rather than added
        // a second time. A name missing here, such as "lodging" or "event", or a missing type
        // falls back to plain OoiSnippet.
        @JsonSubTypes.Type(value = BasketSnippet.class, name = "basket"),
        @JsonSubTypes.Type(value = ChallengeSnippet.class, name = "challenge"),
        @JsonSubTypes.Type(value = CommentSnippet.class, name = "comment"),
        @JsonSubTypes.Type(value = ConditionSnippet.class, name = "condition"),
        @JsonSubTypes.Type(value = GastronomySnippet.class, name = "gastronomy"),
        @JsonSubTypes.Type(value = GuideSnippet.class, name = "guide"),
        @JsonSubTypes.Type(value = HutSnippet.class, name = "hut"),
        @JsonSubTypes.Type(value = ImageSnippet.class, name = "image"),
        @JsonSubTypes.Type(value = OrganizationSnippet.class, name = "organization"),
        @JsonSubTypes.Type(value = OtherSnippet.class, name = "other"),
        @JsonSubTypes.Type(value = PoiSnippet.class, name = "poi"),
        @JsonSubTypes.Type(value = SocialGroupSnippet.class, name = "socialGroup"),
        @JsonSubTypes.Type(value = TourSnippet.class, name = "tour"),
        @JsonSubTypes.Type(value = TrackSnippet.class, name = "track"),
        @JsonSubTypes.Type(value = UserSnippet.class, name = "user"),
        @JsonSubTypes.Type(value = TaskSnippet.class, name = "task"),
        @JsonSubTypes.Type(value = AvalancheReportSnippet.class, name = "avalancheReport"),
        @JsonSubTypes.Type(value = KnowledgePageSnippet.class, name = "knowledgePage")
})
public abstract class OoiSnippetMixin {
}
