/*
 * Models a submenu whose "items" list holds further Menu entries, each read by its own "menuType",
 * so groups can nest inside groups.
 */
package com.zendelix.sdk.objects.project.menu;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zendelix.sdk.utils.CollectionUtils;

import java.util.Collections;
import java.util.List;

/**
 * A submenu: the entries below it, in order.
 */
public class GroupMenu extends Menu {

    private final List<Menu> mItems;

    @JsonCreator
    public GroupMenu(@JsonProperty("title") String title, @JsonProperty("items") List<Menu> items) {
        super(title, MenuType.GROUP);
        // A missing or null "items" key yields an empty list instead of null.
        this.mItems = items != null ? CollectionUtils.safeCopy(items) : Collections.emptyList();
    }

    @JsonProperty("items")
    public List<Menu> getItems() {
        return mItems;
    }

    @Override
    public void apply(MenuAction action) {
        // Routes to handle(GroupMenu); going down into the items is left to the handler.
        action.handle(this);
    }
}
