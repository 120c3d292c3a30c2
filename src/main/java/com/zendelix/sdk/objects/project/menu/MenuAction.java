package com.zendelix.sdk.objects.project.menu;

/**
 * Handles each kind of {@link Menu} entry.
 */
public interface MenuAction {
    void handle(GroupMenu menu);

    void handle(ContentMenu menu);

    void handle(CategoryMenu menu);

    void handle(LinkMenu menu);

    void handle(AppMenu menu);
}
