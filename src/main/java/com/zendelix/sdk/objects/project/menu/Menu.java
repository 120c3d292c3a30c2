/*
 * Base of the project menu's entries, which Jackson reads polymorphically: the "menuType" value
 * picks the subclass, and that subclass's constructor sets the matching MenuType, so getMenuType
 * writes back the same value it was read with. Callers act on an entry by passing a MenuAction to
 * apply, and each subclass calls the handle overload for its own type.
 */
package com.zendelix.sdk.objects.project.menu;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonValue;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;

/**
 * An entry of the project's own menu: a group of entries, an item, a category, a web link or one
 * of the app's screens. {@link #apply(MenuAction)} hands it to the handler of its kind.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "menuType", visible = true)
@JsonSubTypes({
        // These names must equal the raw values of MenuType, because the property is both the type
        // id on reading and the output of getMenuType on writing; a value not listed here has no
        // subclass to build.
        @JsonSubTypes.Type(value = GroupMenu.class, name = "group"),
        @JsonSubTypes.Type(value = ContentMenu.class, name = "content"),
        @JsonSubTypes.Type(value = CategoryMenu.class, name = "category"),
        @JsonSubTypes.Type(value = LinkMenu.class, name = "link"),
        @JsonSubTypes.Type(value = AppMenu.class, name = "app")
})
public abstract class Menu {

    public enum MenuType {
        GROUP("group"),
        CONTENT("content"),
        CATEGORY("category"),
        LINK("link"),
        APP("app");

        public final String mRawValue;

        MenuType(String rawValue) {
            this.mRawValue = rawValue;
        }

        @JsonValue
        public String getRawValue() {
            return mRawValue;
        }
    }

    /**
     * The item or category an entry opens.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Reference {
        private final String mId;
        private final OoiType mType;

        @JsonCreator
        public Reference(@JsonProperty("id") String id, @JsonProperty("type") @Nullable OoiType type) {
            this.mId = id;
            this.mType = type;
        }

        @JsonProperty("id")
        public String getId() {
            return mId;
        }

        @JsonProperty("type")
        public OoiType getType() {
            return mType;
        }
    }

    private final String mTitle;
    private final MenuType mMenuType;

    // Protected so that only subclasses set the kind; each one passes its own constant.
    protected Menu(String title, MenuType menuType) {
        this.mTitle = title;
        this.mMenuType = menuType;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("menuType")
    public MenuType getMenuType() {
        return mMenuType;
    }

    // Each subclass implements this by calling action.handle(this), which picks the overload of
    // its own class.
    public abstract void apply(MenuAction action);
}
