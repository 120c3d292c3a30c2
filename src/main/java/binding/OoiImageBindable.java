package binding;

import com.zendelix.sdk.GlideRequests;
import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;

/**
 * A header view of the detail page that shows a content item's image as soon as its id is known,
 * before the whole item has loaded.
 */
public interface OoiImageBindable {

    void bindImage(GlideRequests glideRequests, String ooiId, String changedByClientAt, OoiType type, String imageId,
                   ApiLocation point);
}
