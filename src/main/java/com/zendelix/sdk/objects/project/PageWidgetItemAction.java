package com.zendelix.sdk.objects.project;

/**
 * Something done with a widget, with one method for each kind of widget.
 */
public interface PageWidgetItemAction {

    void handle(PageWidgetTextItem textItem);

    void handle(PageWidgetImageItem imageItem);

    void handle(PageWidgetDatalistItem datalistItem);

    void handle(PageWidgetGalleryItem galleryItem);

    void handle(PageWidgetTeaserItem teaserItem);

    void handle(PageWidgetMapItem mapItem);

    void handle(PageWidgetButtonItem buttonItem);

    void handle(PageWidgetDividerItem dividerItem);
}
