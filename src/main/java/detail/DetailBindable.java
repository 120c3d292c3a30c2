package detail;

import com.zendelix.sdk.GlideRequests;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed;

import formatting.OoiFormatter;
import knowledge.MetaActionListener;

/**
 * A view of the detail page that shows part of a content item: the page gives it the listener for
 * the actions it offers, then binds the item to it.
 */
public interface DetailBindable {

    void bind(OAX oa, GlideRequests glideRequests, OoiFormatter formatter, OoiDetailed detailed);

    void setActionListener(MetaActionListener listener);
}
