/*
 * Models a menu entry that opens the web address read from the "url" key; the constructor fixes
 * its kind as MenuType.LINK.
 */
package com.zendelix.sdk.objects.project.menu;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An entry that opens a web address.
 */
public class LinkMenu extends Menu {

    private final String mMenuUrl;

    @JsonCreator
    public LinkMenu(@JsonProperty("title") String title, @JsonProperty("url") String menuUrl) {
        super(title, MenuType.LINK);
        this.mMenuUrl = menuUrl;
    }

    @JsonProperty("url")
    public String getMenuUrl() {
        return mMenuUrl;
    }

    @Override
    public void apply(MenuAction action) {
        // Sends this entry to the handler's handle(LinkMenu) overload.
        action.handle(this);
    }
}
