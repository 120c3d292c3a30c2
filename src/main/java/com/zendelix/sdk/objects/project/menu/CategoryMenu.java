/*
 * Models a menu entry that opens a category, given by a Reference of id and content type; the
 * constructor fixes its kind as MenuType.CATEGORY.
 */
package com.zendelix.sdk.objects.project.menu;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An entry that opens a category of one content type.
 */
public class CategoryMenu extends Menu {

    private final Reference mReference;

    @JsonCreator
    public CategoryMenu(@JsonProperty("title") String title, @JsonProperty("reference") Reference reference) {
        super(title, MenuType.CATEGORY);
        this.mReference = reference;
    }

    @JsonProperty("reference")
    public Reference getReference() {
        return mReference;
    }

    @Override
    public void apply(MenuAction action) {
        // Picks handle(CategoryMenu), the overload for this class.
        action.handle(this);
    }
}
