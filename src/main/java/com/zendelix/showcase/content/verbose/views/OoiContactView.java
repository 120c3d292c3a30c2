/*
 * Builds contact rows at runtime from the contact data of a detailed ooi. bind passes itself to
 * ooi.apply, which calls back one of the handle overloads. Only the Organization overload clears
 * the old rows and calls bindContact. All the other overloads leave the view untouched.
 * bindContact appends address rows as plain text, then phone, cell phone, fax, email and homepage
 * rows as caption and value pairs. A value whose row has an action forwards clicks to the listener
 * as that OoiAction.
 */
package com.zendelix.showcase.content.verbose.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import formatting.OoiFormatter;

import com.zendelix.navigation.R;
import com.zendelix.sdk.GlideRequests;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.objects.ooi.Address;
import com.zendelix.sdk.objects.ooi.Contact;
import com.zendelix.sdk.objects.ooi.verbose.AccessibilityReport;
import com.zendelix.sdk.objects.ooi.verbose.AvalancheReport;
import com.zendelix.sdk.objects.ooi.verbose.Basket;
import com.zendelix.sdk.objects.ooi.verbose.Challenge;
import com.zendelix.sdk.objects.ooi.verbose.Comment;
import com.zendelix.sdk.objects.ooi.verbose.Condition;
import com.zendelix.sdk.objects.ooi.verbose.CrossCountrySkiRun;
import com.zendelix.sdk.objects.ooi.verbose.CustomPage;
import com.zendelix.sdk.objects.ooi.verbose.Document;
import com.zendelix.sdk.objects.ooi.verbose.Event;
import com.zendelix.sdk.objects.ooi.verbose.Facility;
import com.zendelix.sdk.objects.ooi.verbose.Gastronomy;
import com.zendelix.sdk.objects.ooi.verbose.Guide;
import com.zendelix.sdk.objects.ooi.verbose.Hut;
import com.zendelix.sdk.objects.ooi.verbose.Image;
import com.zendelix.sdk.objects.ooi.verbose.KnowledgePage;
import com.zendelix.sdk.objects.ooi.verbose.LandingPage;
import com.zendelix.sdk.objects.ooi.verbose.Literature;
import com.zendelix.sdk.objects.ooi.verbose.Lodging;
import com.zendelix.sdk.objects.ooi.verbose.MountainLift;
import com.zendelix.sdk.objects.ooi.verbose.Offer;
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed;
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailedAction;
import com.zendelix.sdk.objects.ooi.verbose.Organization;
import com.zendelix.sdk.objects.ooi.verbose.Poi;
import com.zendelix.sdk.objects.ooi.verbose.Region;
import com.zendelix.sdk.objects.ooi.verbose.SkiResort;
import com.zendelix.sdk.objects.ooi.verbose.SkiRun;
import com.zendelix.sdk.objects.ooi.verbose.SledgingTrack;
import com.zendelix.sdk.objects.ooi.verbose.SnowShoeingTrack;
import com.zendelix.sdk.objects.ooi.verbose.SocialGroup;
import com.zendelix.sdk.objects.ooi.verbose.Story;
import com.zendelix.sdk.objects.ooi.verbose.Task;
import com.zendelix.sdk.objects.ooi.verbose.TeamActivity;
import com.zendelix.sdk.objects.ooi.verbose.Tour;
import com.zendelix.sdk.objects.ooi.verbose.Track;
import com.zendelix.sdk.objects.ooi.verbose.User;
import com.zendelix.sdk.objects.ooi.verbose.Webcam;
import com.zendelix.sdk.objects.ooi.verbose.WinterHikingTrack;

import knowledge.MetaActionListener;
import knowledge.OoiAction;

import detail.DetailBindable;

import graphics.BitmapUtils;

public class OoiContactView extends LinearLayout implements DetailBindable, OoiDetailedAction {

    /**
     * notifyAction reads this field at click time, so a listener set after the rows are built
     * still receives clicks. If it is null, clicks are dropped.
     */
    public MetaActionListener listener;

    public OoiContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void notifyAction(OoiAction action, View view) {
        if (listener != null) {
            listener.requestAction(action);
        }
    }

    @Override
    public void bind(OAX oaClient, GlideRequests glide, OoiFormatter formatter, OoiDetailed ooi) {
        // Double dispatch: the ooi picks the handle overload that matches its own type.
        ooi.apply(this);
    }

    /**
     * Appends rows without removing any. Callers clear first, as handle(Organization) does, or a
     * second bind duplicates the rows. A null contact adds nothing and leaves the current
     * visibility, which is GONE from init on a fresh view.
     */
    public final void bindContact(String title, Contact contact) {
        if (contact != null) {
            setVisibility(VISIBLE);
            Address address = contact.getAddress();

            // Address rows need both a non-null title and a non-null address. The title's value is
            // not otherwise used.
            if (title != null && address != null) {
                String town = address.getTown();
                String zipcode = address.getZipcode();

                String street = address.getStreetAddress();

                if (street != null) {
                    addTextRow(street);
                }

                // The zipcode is printed only with a town. For example, zipcode 80331 and town
                // Munich give "80331 Munich", while a zipcode with a null town adds no row.
                if (town != null) {
                    if (zipcode != null) {
                        addTextRow(zipcode + " " + town);
                    } else {
                        addTextRow(town);
                    }
                }
            }

            String phone = contact.getPhone();
            String cellPhone = contact.getCellPhone();
            String fax = contact.getFax();
            String email = contact.getEmail();
            String homepage = contact.getHomepage();

            // Each non-null field adds one row in this fixed order. Null fields leave no gap.
            if (phone != null) {
                addResourceLinkRow(R.string.poi_telefone_nr, phone, OoiAction.CALL_PHONE);
            }

            if (cellPhone != null) {
                addResourceLinkRow(R.string.cell_phone, cellPhone, OoiAction.CALL_CELL_PHONE);
            }

            if (fax != null) {
                // The fax row passes no action, so its value gets no click listener.
                addResourceLinkRow(R.string.fax_nr, fax, null);
            }

            if (email != null) {
                addResourceLinkRow(R.string.email, email, OoiAction.EMAIL);
            }

            if (homepage != null) {
                addResourceLinkRow(R.string.poi_webAddress, homepage, OoiAction.OPEN_HOMEPAGE);
            }
        }
    }

    /**
     * Resolves the string resource into the caption text, then builds the same row as addLinkRow.
     */
    public final void addResourceLinkRow(@StringRes int resource, String text, OoiAction action) {
        addLinkRow(getContext().getString(resource), text, action);
    }

    /**
     * adds a row of text. Click events not supported.
     */
    public final void addTextRow(String text) {
        // Each row is a horizontal LinearLayout so its layout matches the link rows. Its bottom
        // padding, from the vertical-margin dimension, spaces the rows apart.
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);

        int marginVertical = getResources().getDimensionPixelSize(
                com.zendelix.zugspitzregion.R.dimen.view_vertical_margin);
        row.setPaddingRelative(0, 0, 0, marginVertical);

        TextView textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setText(text);

        LinearLayout.LayoutParams textLP =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        row.addView(textView, textLP);

        LinearLayout.LayoutParams linearLayoutParams =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(row, linearLayoutParams);
    }

    /**
     * Builds one row with a caption and a value and appends it at the bottom of this view. The
     * value is drawn in the link color whether or not an action is given.
     */
    public final void addLinkRow(String caption, String value, OoiAction action) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);

        int marginVertical = getResources().getDimensionPixelSize(
                com.zendelix.zugspitzregion.R.dimen.view_vertical_margin);
        row.setPaddingRelative(0, 0, 0, marginVertical);

        TextView captionTV = new TextView(getContext());
        captionTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        BitmapUtils.styleCaption(captionTV);
        captionTV.setText(caption);

        // The caption column has a fixed width from a dimension resource, so values in consecutive
        // rows start at the same horizontal position.
        LinearLayout.LayoutParams captionLP = new LinearLayout.LayoutParams(
                getContext().getResources().getDimensionPixelSize(
                        com.zendelix.zugspitzregion.R.dimen.ooi_contact_table_width),
                LayoutParams.WRAP_CONTENT);
        row.addView(captionTV, captionLP);

        TextView valueTV = new TextView(getContext());
        valueTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        valueTV.setTextColor(getResources().getColor(R.color.customer_colors__link));
        valueTV.setText(value);

        // The lambda captures the action, so each row reports its own action. Without an action
        // the value is plain text that does not respond to clicks.
        if (action != null) {
            valueTV.setOnClickListener(v -> notifyAction(action, v));
        }

        LinearLayout.LayoutParams valueLP =
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        row.addView(valueTV, valueLP);

        LinearLayout.LayoutParams linearLayoutParams =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(row, linearLayoutParams);
    }

    /**
     * Vertical orientation stacks the rows. The view starts hidden and becomes visible only when
     * bindContact receives a non-null contact.
     */
    public final void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    /* Ooi */

    @Override
    public void handle(Organization organization) {
        // Clearing first keeps rows from piling up when the same view is bound again to an
        // organization.
        removeAllViews();

        bindContact(organization.getTitle(), organization.getContact());
    }

    /**
     * This overload and the ones below it do nothing, so a view already bound to an organization
     * keeps its old rows and visibility when it is bound to any other type.
     */
    @Override
    public void handle(AccessibilityReport ooi) {
        // no-op
    }

    @Override
    public void handle(AvalancheReport ooi) {
        // no-op
    }

    @Override
    public void handle(Comment ooi) {
        // no-op
    }

    @Override
    public void handle(Story story) {
        // no-op
    }

    @Override
    public void handle(Tour tour) {
        // no-op
    }

    @Override
    public void handle(CrossCountrySkiRun ooi) {
        // no-op
    }

    @Override
    public void handle(SkiRun ooi) {
        // no-op
    }

    @Override
    public void handle(SnowShoeingTrack ooi) {
        // no-op
    }

    @Override
    public void handle(Track ooi) {
        // no-op
    }

    @Override
    public void handle(WinterHikingTrack ooi) {
        // no-op
    }

    @Override
    public void handle(Challenge ooi) {
        // no-op
    }

    @Override
    public void handle(Condition ooi) {
        // no-op
    }

    @Override
    public void handle(Event ooi) {
        // no-op
    }

    @Override
    public void handle(Guide ooi) {
        // no-op
    }

    @Override
    public void handle(Region ooi) {
        // no-op
    }

    @Override
    public void handle(Task ooi) {
        // no-op
    }

    @Override
    public void handle(SocialGroup ooi) {
        // no-op
    }

    @Override
    public void handle(TeamActivity ooi) {
        // no-op
    }

    @Override
    public void handle(User ooi) {
        // no-op
    }

    @Override
    public void handle(Poi ooi) {
        // no-op
    }

    @Override
    public void handle(Facility ooi) {
        // no-op
    }

    @Override
    public void handle(Hut ooi) {
        // no-op
    }

    @Override
    public void handle(Lodging ooi) {
        // no-op
    }

    @Override
    public void handle(Webcam ooi) {
        // no-op
    }

    @Override
    public void handle(Image ooi) {
        // no-op
    }

    @Override
    public void handle(Document ooi) {
        // no-op
    }

    @Override
    public void handle(CustomPage ooi) {
        // no-op
    }

    @Override
    public void handle(LandingPage ooi) {
        // no-op
    }

    @Override
    public void handle(KnowledgePage ooi) {
        // no-op
    }

    @Override
    public void handle(Gastronomy gastronomy) {
        // no-op
    }

    @Override
    public void handle(SledgingTrack sledgingTrack) {
        // no-op
    }

    @Override
    public void handle(Offer ooi) {
        // no-op
    }

    @Override
    public void handle(Literature ooi) {
        // no-op
    }

    @Override
    public void handle(SkiResort ooi) {
        // no-op
    }

    @Override
    public void handle(MountainLift ooi) {
        // no-op
    }

    @Override
    public void handle(Basket ooi) {
        // no-op
    }

    /**
     * Replaces any earlier listener, and the next click on any row uses the new one.
     */
    @Override
    public void setActionListener(MetaActionListener listener) {
        this.listener = listener;
    }

}
