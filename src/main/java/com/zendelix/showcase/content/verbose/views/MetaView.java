/*
 * Shows the author and source of a detailed ooi in a layout that init inflates, and hides the
 * whole view when neither is present. init must run first: it inflates the layout, caches the
 * child views that bind and getSharedElements use, and hides the view. bind decides what each
 * section shows, loads the author picture and source logo through Glide, and sets each image's
 * transition name. getSharedElements later reads those names back. Clicks on either section become
 * an OoiAction sent to the listener, which setActionListener may set before or after bind.
 */
package com.zendelix.showcase.content.verbose.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Pair;

import formatting.OoiFormatter;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.zendelix.sdk.GlideRequests;
import com.zendelix.sdk.OAImage;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.api.sync.BasketsRepository;
import com.zendelix.sdk.api.sync.RepositoryManager;
import com.zendelix.sdk.objects.IdObject;
import com.zendelix.sdk.objects.ooi.Author;
import com.zendelix.sdk.objects.ooi.Label;
import com.zendelix.sdk.objects.ooi.Source;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed;
import com.zendelix.zugspitzregion.R;

import java.util.ArrayList;
import java.util.List;

import knowledge.MetaActionListener;
import knowledge.OoiAction;

import detail.DetailBindable;

import pe.TextViewUtils;

import images.ImageUrls;
import images.ImageUrls.ImageLoadListener;

import views.ImageViews;

import transitions.Transitions;

import static com.bumptech.glide.request.target.Target.SIZE_ORIGINAL;

/**
 * {@link MetaView} is a container view that displays the {@link Source source} and {@link Author
 * author} of an ooi.
 */
public class MetaView extends LinearLayout implements DetailBindable, ImageLoadListener {

    /**
     * Read at click time by the click handlers, and may stay null, in which case clicks do
     * nothing.
     */
    public MetaActionListener listener;

    public ViewGroup sourceLayout;
    public ViewGroup authorLayout;
    public ImageView authorImage, sourceImage, verifiedBadge;
    public TextView authorText, sourceText;
    public ImageView explorersChoiceBadge;
    public View dividerTop;
    public View dividerBottom;

    public MetaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @Override
    public void bind(OAX oaClient, GlideRequests glide, OoiFormatter formatter, OoiDetailed ooi) {

        // These types don't show a source or author
        if (ooi.getType() == OoiType.ORGANIZATION
                || ooi.getType() == OoiType.KNOWLEDGE_PAGE
                || ooi.getType() == OoiType.ACCESSIBILITY_REPORT
                || ooi.getType() == OoiType.CHALLENGE) {
            // These early returns leave visibility as it was, so a view that has not been bound
            // before stays hidden from init.
            return;
        }

        // Locally created baskets have no source or author
        if (ooi.getType() == OoiType.BASKET) {
            if (BasketsRepository.BasketId.allLocalIds().contains(ooi.getId())) {
                return;
            }
        }

        // A null meta gives null for both author and source, so the next check hides the view.
        final Author author = (ooi.getMeta() != null) ? ooi.getMeta().getAuthor() : null;
        final Source source = (ooi.getMeta() != null) ? ooi.getMeta().getSource() : null;

        if (source == null && author == null) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);

        Resources res = getContext().getResources();

        // Click handlers are attached only when the action is available, and taken off a view
        // bound again otherwise. They read the listener when clicked, so a listener set after bind
        // still gets the event.
        authorLayout.setOnClickListener(OoiAction.OPEN_AUTHOR.isAvailableFor(getContext(), ooi) ? this::onAuthorClick : null);
        sourceLayout.setOnClickListener(OoiAction.OPEN_SOURCE.isAvailableFor(getContext(), ooi) ? this::onSourceClick : null);

        // Custom and landing pages never show the author row, even when the ooi has a named
        // author.
        if (author == null ||
                author.getName() == null ||
                ooi.getType() == OoiType.CUSTOM_PAGE ||
                ooi.getType() == OoiType.LANDING_PAGE) {
            authorLayout.setVisibility(GONE);
            dividerTop.setVisibility(GONE);
        } else {
            authorLayout.setVisibility(VISIBLE);
            dividerTop.setVisibility(VISIBLE);
            TextViewUtils.setText(authorText, author.getName());
            authorImage.setVisibility(VISIBLE);

            // The dimension resource is converted to whole pixels and passed to the image builder
            // as the width to fit.
            final int PREVIEW_SIZE = res.getDimensionPixelSize(R.dimen.user_image_preview_size);

            // Transition name for shared element transitions
            ImageViews.setTransitionName(
                    authorImage,
                    ImageUrls.transitionName(
                            null,
                            author.getProfileImageId() == null
                                    ? "user_default"
                                    : author.getProfileImageId()
                    )
            );

            // Blocking is checked in both directions, by this user and of this user, for the
            // author's id.
            final boolean isBlocking = RepositoryManager.instance(getContext()).getSocialBlocking()
                    .isBlocking(new IdObject(author.getId()));

            final boolean isBlocker = RepositoryManager.instance(getContext()).getSocialBlockers()
                    .isBlocker(new IdObject(author.getId()));

            // When either block applies, a null image id is passed, so the author's own picture is
            // not requested. override(SIZE_ORIGINAL, SIZE_ORIGINAL) stops Glide from scaling the
            // result to the view's size, leaving the size to the builder's request.
            glide.load(OAImage.builder(isBlocking || isBlocker ? null : author.getProfileImageId())
                    .maintainAspectWidth(PREVIEW_SIZE).build())
                    .priority(Priority.LOW)
                    .override(SIZE_ORIGINAL, SIZE_ORIGINAL)
                    .placeholder(R.drawable.user_profile_image_default)
                    .error(R.drawable.user_profile_image_default)
                    .transition(Transitions.defaultTransition())
                    .circleCrop()
                    .into(authorImage);
        }

        if (source == null ||
                source.getName() == null) {
            sourceLayout.setVisibility(GONE);
            dividerBottom.setVisibility(GONE);
        } else {
            sourceLayout.setVisibility(VISIBLE);
            dividerBottom.setVisibility(VISIBLE);
            TextViewUtils.setText(sourceText, source.getName());

            // A source without a logo, or whose logo has no id, takes the no-logo branch below.
            String imageId = source.getLogo() != null ? source.getLogo().getId() : null;

            if (imageId != null) {
                sourceImage.setVisibility(VISIBLE);

                final int PREVIEW_SIZE = res.getDimensionPixelSize(R.dimen.source_image_preview_size);

                ImageViews.setTransitionName(
                        sourceImage,
                        ImageUrls.transitionName(null, imageId)
                );

                // The logo keeps its aspect ratio at the preview height. ARGB_8888 decoding below
                // keeps an alpha channel for transparent logos.
                OAImage.Builder builder = OAImage.builder(imageId).alpha(true);
                builder.maintainAspectHeight(PREVIEW_SIZE);

                glide.load(builder.build())
                        .priority(Priority.LOW)
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .override(SIZE_ORIGINAL, SIZE_ORIGINAL)
                        .transition(Transitions.defaultTransition())
                        .into(sourceImage);

                // Badges are only ever set visible here, and only when a logo exists. They are
                // hidden here when the label is missing, and always in the no-logo branch below.
                verifiedBadge.setVisibility(source.hasLabel(Label.VERIFIED) ? VISIBLE : GONE);

                explorersChoiceBadge.setVisibility(
                        source.hasLabel(Label.BADGE_EXPLORERS_CHOICE) ? VISIBLE : GONE);
            } else {
                sourceImage.setVisibility(GONE);
                explorersChoiceBadge.setVisibility(GONE);
                verifiedBadge.setVisibility(GONE);
            }
        }
    }

    /**
     * Called once from the constructor. The inflate call must come before the findViewById
     * lookups, because the children exist only after the layout has been added to this view.
     */
    public final void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.ooi_details_module_meta, this);

        setOrientation(VERTICAL);

        authorLayout = (ViewGroup) findViewById(R.id.layout_author);
        authorImage = (ImageView) findViewById(R.id.image_author);
        authorText = (TextView) findViewById(R.id.text_author);
        sourceLayout = (ViewGroup) findViewById(R.id.layout_source);
        sourceImage = (ImageView) findViewById(R.id.image_source);
        sourceText = (TextView) findViewById(R.id.text_source);
        dividerTop = findViewById(R.id.divider_top);
        dividerBottom = findViewById(R.id.divider_bottom);
        verifiedBadge = (ImageView) findViewById(R.id.verified_badge);
        explorersChoiceBadge = (ImageView) findViewById(R.id.explorers_choice_badge);

        // Outside the layout editor the view starts hidden, and only bind makes it visible.
        if (!isInEditMode()) {
            setVisibility(GONE);
        }
    }

    /**
     * The arguments are ignored. A name is read only from the two images, so an image that never
     * got a transition name in bind, such as a source without a logo on a first bind, is left out.
     * Before any bind, the list can be empty.
     */
    @Override
    public List<Pair<View, String>> getSharedElements(Object... objects) {
        final String authorName = ImageViews.getTransitionName(authorImage);
        final String sourceName = ImageViews.getTransitionName(sourceImage);

        final List<Pair<View, String>> sharedElements = new ArrayList<>();

        if (authorName != null) {
            sharedElements.add(new Pair<View, String>(authorImage, authorName));
        }

        if (sourceName != null) {
            sharedElements.add(new Pair<View, String>(sourceImage, sourceName));
        }

        return sharedElements;
    }

    @Override
    public void setActionListener(MetaActionListener listener) {
        this.listener = listener;
    }

    /**
     * The method-reference signature needs the clicked view, but the action sent depends only on
     * which handler runs.
     */
    private void onAuthorClick(View view) {
        if (listener != null) {
            listener.requestAction(OoiAction.OPEN_AUTHOR);
        }
    }

    private void onSourceClick(View view) {
        if (listener != null) {
            listener.requestAction(OoiAction.OPEN_SOURCE);
        }
    }

}
