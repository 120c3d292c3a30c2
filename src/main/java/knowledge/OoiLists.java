package knowledge;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.zendelix.sdk.OA;
import com.zendelix.sdk.OAImage;
import com.zendelix.sdk.objects.ooi.RelatedOoi;
import com.zendelix.sdk.objects.ooi.verbose.Image;
import com.zendelix.sdk.objects.ooi.verbose.Literature;
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed;
import com.zendelix.sdk.objects.ooi.verbose.Organization;

import java.util.ArrayList;
import java.util.List;

/**
 * What an item's page lists and links to, read from the item: the ids of its related items by
 * relation (stages, rest stops, recommendations, ...), its image addresses, web site and booking
 * link. Each list is a new one that the caller may change.
 */
final class OoiLists {

    private OoiLists() {
    }

    /**
     * The addresses of the item's images, in their order; images without an address are left out.
     */
    @NonNull
    static List<String> getImageUrls(@NonNull OoiDetailed ooi) {
        List<String> urls = new ArrayList<>();
        if (ooi.getImages() == null) {
            return urls;
        }
        for (Image image : ooi.getImages()) {
            String url = image != null ? OAImage.builder(image.getId()).build().url(OA.getSharedConfiguration()) : null;
            if (url != null) {
                urls.add(url);
            }
        }
        return urls;
    }

    /**
     * The stages of a tour made of stages, in their order.
     */
    @NonNull
    static List<String> getStages(@NonNull OoiDetailed ooi) {
        return idsOf(ooi, RelatedOoi.Relation.STAGE);
    }

    /**
     * The tours made of stages that the item is a stage of.
     */
    @NonNull
    static List<String> getPartOfStages(@NonNull OoiDetailed ooi) {
        return idsOf(ooi, RelatedOoi.Relation.PART_OF_STAGES);
    }

    @NonNull
    static List<String> getRelatedOois(@NonNull OoiDetailed ooi) {
        return idsOf(ooi, RelatedOoi.Relation.RELATED);
    }

    @NonNull
    static List<String> getRestStops(@NonNull OoiDetailed ooi) {
        return idsOf(ooi, RelatedOoi.Relation.REST_STOP);
    }

    @NonNull
    static List<String> getSkiLodgings(@NonNull OoiDetailed ooi) {
        return idsOf(ooi, RelatedOoi.Relation.SKI_LODGING);
    }

    @NonNull
    static List<String> getTourRecommendations(@NonNull OoiDetailed ooi) {
        return idsOf(ooi, RelatedOoi.Relation.TOUR_RECOMMENDATION);
    }

    @NonNull
    static List<String> getTransitTours(@NonNull OoiDetailed ooi) {
        return idsOf(ooi, RelatedOoi.Relation.TRANSIT_TOUR);
    }

    @NonNull
    static List<String> getAccessTours(@NonNull OoiDetailed ooi) {
        return idsOf(ooi, RelatedOoi.Relation.ACCESS_TOUR);
    }

    @NonNull
    static List<String> getAccessibilityReports(@NonNull OoiDetailed ooi) {
        return idsOf(ooi, RelatedOoi.Relation.ACCESSIBILITY_REPORT);
    }

    @NonNull
    static List<String> getPoiRecommendations(@NonNull OoiDetailed ooi) {
        return idsOf(ooi, RelatedOoi.Relation.POI_RECOMMENDATION);
    }

    /**
     * The item's web site, else an organization's homepage; with [preferBooking] its booking link
     * comes first. Null when it has none.
     */
    @Nullable
    static String getWebsite(@NonNull OoiDetailed ooi, boolean preferBooking) {
        if (preferBooking && hasText(ooi.getBookingUrl())) {
            return ooi.getBookingUrl();
        }
        if (hasText(ooi.getWebsite())) {
            return ooi.getWebsite();
        }
        if (ooi instanceof Organization && ((Organization) ooi).getContact() != null) {
            return ((Organization) ooi).getContact().getHomepage();
        }
        return null;
    }

    /**
     * The item's booking link (first) and the host of the site it leads to (second); null when the
     * item can't be booked.
     */
    @Nullable
    static Pair<String, String> getBookingPair(@NonNull OoiDetailed ooi) {
        String url = ooi.getBookingUrl();
        if (!hasText(url)) {
            return null;
        }
        return new Pair<>(url, Uri.parse(url).getHost());
    }

    /**
     * The title of a piece of literature; null for other items.
     */
    @Nullable
    static String getLiteratureTitle(@NonNull OoiDetailed ooi) {
        return ooi instanceof Literature ? ooi.getTitle() : null;
    }

    /**
     * The year a piece of literature was published; null when not told or for other items.
     */
    @Nullable
    static String getLiteratureYear(@NonNull OoiDetailed ooi) {
        Integer year = ooi instanceof Literature ? ((Literature) ooi).getYear() : null;
        return year != null ? String.valueOf(year) : null;
    }

    private static List<String> idsOf(OoiDetailed ooi, RelatedOoi.Relation relation) {
        List<String> ids = new ArrayList<>();
        for (RelatedOoi related : ooi.getRelatedOois()) {
            if (related != null && related.getRelation() == relation && related.getId() != null) {
                ids.add(related.getId());
            }
        }
        return ids;
    }

    private static boolean hasText(@Nullable String value) {
        return value != null && !value.isEmpty();
    }
}
