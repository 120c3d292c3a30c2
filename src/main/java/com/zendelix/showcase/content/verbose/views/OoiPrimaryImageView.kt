/*
 * Fills the header image area of a detail screen, choosing by object type whether to show the
 * object's images, embed a live webcam player over them, hide the view, or do nothing. bind stores
 * the Glide requests and then passes this view to detailed.apply, so the object can call back the
 * handle overload for its own type. Most overloads go through showPrimaryImage, which picks an
 * image id, builds the URL and passes it with the gallery list to showImages. bindImage is a
 * lighter path that loads one image from bare ids. The listener set by setActionListener is read
 * only when a gallery click fires, so it can be set before or after binding.
 */
package com.zendelix.showcase.content.verbose.views

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.RequiresApi
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import formatting.OoiFormatter

import com.zendelix.showcase.UriIntentFactory

import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.IdObject
import com.zendelix.sdk.objects.ooi.Label
import com.zendelix.sdk.objects.ooi.Timestamp
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.AccessibilityReport
import com.zendelix.sdk.objects.ooi.verbose.AvalancheReport
import com.zendelix.sdk.objects.ooi.verbose.Basket
import com.zendelix.sdk.objects.ooi.verbose.Challenge
import com.zendelix.sdk.objects.ooi.verbose.Comment
import com.zendelix.sdk.objects.ooi.verbose.Condition
import com.zendelix.sdk.objects.ooi.verbose.CrossCountrySkiRun
import com.zendelix.sdk.objects.ooi.verbose.CustomPage
import com.zendelix.sdk.objects.ooi.verbose.Document
import com.zendelix.sdk.objects.ooi.verbose.Event
import com.zendelix.sdk.objects.ooi.verbose.Facility
import com.zendelix.sdk.objects.ooi.verbose.Gastronomy
import com.zendelix.sdk.objects.ooi.verbose.Guide
import com.zendelix.sdk.objects.ooi.verbose.Hut
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.objects.ooi.verbose.KnowledgePage
import com.zendelix.sdk.objects.ooi.verbose.LandingPage
import com.zendelix.sdk.objects.ooi.verbose.Literature
import com.zendelix.sdk.objects.ooi.verbose.Lodging
import com.zendelix.sdk.objects.ooi.verbose.MountainLift
import com.zendelix.sdk.objects.ooi.verbose.Offer
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailedAction
import com.zendelix.sdk.objects.ooi.verbose.Organization
import com.zendelix.sdk.objects.ooi.verbose.Poi
import com.zendelix.sdk.objects.ooi.verbose.Region
import com.zendelix.sdk.objects.ooi.verbose.SkiResort
import com.zendelix.sdk.objects.ooi.verbose.SkiRun
import com.zendelix.sdk.objects.ooi.verbose.SledgingTrack
import com.zendelix.sdk.objects.ooi.verbose.SnowShoeingTrack
import com.zendelix.sdk.objects.ooi.verbose.SocialGroup
import com.zendelix.sdk.objects.ooi.verbose.Story
import com.zendelix.sdk.objects.ooi.verbose.Task
import com.zendelix.sdk.objects.ooi.verbose.TeamActivity
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.sdk.objects.ooi.verbose.Track
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.sdk.objects.ooi.verbose.Webcam
import com.zendelix.sdk.objects.ooi.verbose.WinterHikingTrack
import com.zendelix.showcase.content.ViewPagerPrimaryImageView
import com.zendelix.zugspitzregion.R

import knowledge.DetailImages
import knowledge.MetaActionListener
import knowledge.OoiAction

import detail.DetailBindable
import binding.OoiImageBindable

import images.ImageUrls

import content.OoiUtils

import display.DisplayUtils

class OoiPrimaryImageView : ViewPagerPrimaryImageView, DetailBindable,
    OoiImageBindable, OoiDetailedAction {

    /**
     * Stays null until setActionListener is called, so gallery clicks before then do nothing.
     */
    private var listener: MetaActionListener? = null
    /**
     * Set only by bindImage from its arguments; showPrimaryImage reads its timestamp into a local
     * of the same name and does not touch these fields.
     */
    private var currentOoiId: String? = null
    private var currentChangedByClientAt: String? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun bind(
        oa: OAX,
        glideRequests: GlideRequests,
        formatter: OoiFormatter,
        detailed: OoiDetailed
    ) {
        // Must come before apply, because the handle overloads read the stored glideRequests when
        // they call showImages.
        setGlideRequests(glideRequests)
        detailed.apply(this)
    }

    override fun bindImage(
        glideRequests: GlideRequests,
        ooiId: String,
        changedByClientAt: String?,
        type: OoiType,
        imageId: String?,
        point: ApiLocation?
    ) {
        currentOoiId = ooiId
        currentChangedByClientAt = changedByClientAt
        // Users and organizations load nothing on this path; organizations get their images
        // through handle(organization) instead.
        when (type) {
            OoiType.USER, OoiType.ORGANIZATION -> {}
            else -> loadImage(
                glideRequests, ImageUrls.build(ooiId, imageId), ooiId, changedByClientAt, imageId
            )
        }
    }

    override fun handle(tour: Tour) {
        // Only tours labelled premium get the badge overlay; any other tour passes 0, the same
        // value showPrimaryImage uses by default.
        showPrimaryImage(tour, if (tour.hasLabel(Label.PREMIUM)) R.drawable.ic_premium_badge_white_trans_200 else 0)
    }

    override fun handle(track: Track) {
        showPrimaryImage(track)
    }

    override fun handle(poi: Poi) {
        showPrimaryImage(poi)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun handle(webcam: Webcam) {
        showPrimaryImage(webcam)
        webcam.embedUrl?.let { embedUrl ->
            if (findViewWithTag<View>(embedUrl) == null) {
                val webView = WebView(context).apply {
                    tag = embedUrl
                    settings.javaScriptEnabled = true
                    // Starts fully transparent and becomes visible in onPageFinished, so the image
                    // underneath shows while the player loads.
                    alpha = 0f
                    webViewClient = object : WebViewClient() {

                        // Returning false lets the web view load the URI itself; returning true
                        // means the link was opened elsewhere and the web view must not load it.
                        private fun handleUri(uri: Uri?): Boolean {
                            if (uri == null) {
                                return false
                            }

                            // The embedded player's own pages keep loading inside the web view
                            val regex = "https://webcams.windy.com/webcams/public/embed/player/[0-9]*/.*"
                            // For example, a URL with /embed/player/123/ followed by any path
                            // matches and stays inside the player.
                            val matches = uri.toString().matches(regex.toRegex())
                            if (matches) {
                                return false
                            }

                            // Any other link is handed to a matching intent
                            val intent = UriIntentFactory.createIntent(context, uri.toString()) ?: return false
                            ContextCompat.startActivity(context, intent, null)
                            return true
                        }

                        // Used on API 24 and later; the string overload below serves older
                        // versions, and both go through handleUri.
                        @RequiresApi(Build.VERSION_CODES.N)
                        override fun shouldOverrideUrlLoading(
                            view: WebView?,
                            request: WebResourceRequest?
                        ): Boolean {
                            return handleUri(request?.url)
                        }

                        @Suppress("Deprecation")
                        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                            return handleUri(url?.let { Uri.parse(it) })
                        }

                        override fun onPageFinished(view: WebView?, url: String?) {
                            // This alpha belongs to the web view built in apply, since the
                            // WebViewClient has no alpha of its own.
                            alpha = 1f
                        }
                    }
                }
                // Full width, with the height taken from index 1 of DisplayUtils.displaySize
                // rather than from this view's size.
                val params = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    DisplayUtils.displaySize(context)[1]
                )
                addView(webView, params)
                webView.loadUrl(embedUrl)
            }
        }
    }

    override fun handle(gastronomy: Gastronomy) {
        showPrimaryImage(gastronomy)
    }

    override fun handle(region: Region) {
        showPrimaryImage(region)
    }

    override fun handle(avalancheReport: AvalancheReport) {
        showPrimaryImage(avalancheReport)
    }

    override fun handle(accessibilityReport: AccessibilityReport) {
        // Accessibility reports hide the whole header, and no image is requested.
        visibility = GONE
    }

    override fun handle(comment: Comment) {
        showPrimaryImage(comment)
    }

    override fun handle(condition: Condition) {
        showPrimaryImage(condition)
    }

    override fun handle(event: Event) {
        showPrimaryImage(event)
    }

    override fun handle(lodging: Lodging) {
        showPrimaryImage(lodging)
    }

    override fun handle(offer: Offer) {
        showPrimaryImage(offer)
    }

    override fun handle(story: Story) {
        showPrimaryImage(story)
    }

    override fun handle(skiResort: SkiResort) {
        showPrimaryImage(skiResort)
    }

    override fun handle(literature: Literature) {
        showPrimaryImage(literature)
    }

    override fun handle(basket: Basket) {
        showPrimaryImage(basket)
    }

    override fun handle(hut: Hut) {
        showPrimaryImage(hut)
    }

    override fun handle(guide: Guide) {
        showPrimaryImage(guide)
    }

    override fun handle(customPage: CustomPage) {
        showPrimaryImage(customPage)
    }

    override fun handle(landingPage: LandingPage) {
        showPrimaryImage(landingPage)
    }

    override fun handle(knowledgePage: KnowledgePage) {
        showPrimaryImage(knowledgePage)
    }

    /**
     * Users leave the view as it is: no image is loaded and the visibility is not changed.
     */
    override fun handle(user: User) {
    }

    override fun handle(organization: Organization) {
        // Organizations skip ImageUrls and the primary-image lookup; only the first of their
        // gallery images gives the id.
        val primaryImage: IdObject? = ViewPagerPrimaryImageView.firstImage(organization.images)
        // Set before showImages so that a failed load shows the default profile background.
        setErrorImageResId(R.drawable.user_profile_background_default)
        // The URL, ooi id and timestamp are passed as null, and the overlay is 0.
        showImages(glideRequests, null, null, null, primaryImage?.id, null, organization.images, 0)

        // Here the click is set on the whole view, while showPrimaryImage uses
        // setItemClickListener on the items.
        if (OoiAction.OPEN_GALLERY.isAvailableFor(context, organization)) {
            setOnClickListener {
                listener?.requestAction(OoiAction.OPEN_GALLERY)
            }
        }
    }

    override fun handle(facility: Facility) {
        showPrimaryImage(facility)
    }

    override fun handle(task: Task) {
        showPrimaryImage(task)
    }

    override fun handle(image: Image) {
        showPrimaryImage(image)
    }

    override fun handle(document: Document) {
        showPrimaryImage(document)
    }

    override fun handle(challenge: Challenge) {
        showPrimaryImage(challenge)
    }

    override fun handle(socialGroup: SocialGroup) {
        showPrimaryImage(socialGroup)
    }

    override fun setActionListener(listener: MetaActionListener) {
        this.listener = listener
    }

    override fun handle(crossCountrySkiRun: CrossCountrySkiRun) {
        showPrimaryImage(crossCountrySkiRun)
    }

    override fun handle(mountainLift: MountainLift) {
        showPrimaryImage(mountainLift)
    }

    override fun handle(skiRun: SkiRun) {
        showPrimaryImage(skiRun)
    }

    override fun handle(sledgingTrack: SledgingTrack) {
        showPrimaryImage(sledgingTrack)
    }

    override fun handle(snowShoeingTrack: SnowShoeingTrack) {
        showPrimaryImage(snowShoeingTrack)
    }

    /**
     * Team activities, like users, load nothing and keep their current visibility.
     */
    override fun handle(teamActivity: TeamActivity) {
    }

    override fun handle(winterHikingTrack: WinterHikingTrack) {
        showPrimaryImage(winterHikingTrack)
    }

    private fun showPrimaryImage(detailed: OoiDetailed, overlayIconResId: Int = 0) {
        // Falls back to the first gallery image when the primary image has no id
        val imageId = detailed.primaryImage?.id ?: detailed.images.firstOrNull()?.id

        // Null when the object has no meta or no timestamp; it is passed to showImages as the
        // change stamp.
        val timestamp: Timestamp? = detailed.meta?.timestamp
        val currentChangedByClientAt: String? = timestamp?.changedByClientAt

        // With no primary image and no images, the view collapses, except on an image, which
        // shows itself. Otherwise showImages runs with the primary or first image id.
        if (detailed.primaryImage == null && detailed.images.isEmpty() && detailed !is Image) {
            visibility = GONE
        } else {
            // The URL and the fourth argument use imageId, which may come from the gallery, while
            // the sixth argument takes its id from OoiUtils.primaryImage. For example, with no
            // primary image and images [a, b], the URL is built from detailed.id and a's id.
            showImages(
                glideRequests,
                ImageUrls.build(detailed.id, imageId),
                detailed.id,
                currentChangedByClientAt,
                imageId,
                OoiUtils.primaryImage(detailed)?.id,
                DetailImages.imagesOf(detailed),
                overlayIconResId
            )

            // The click handler is set only when the gallery action is available for this object,
            // and it runs only once a listener has been set.
            if (OoiAction.OPEN_GALLERY.isAvailableFor(context, detailed)) {
                setItemClickListener {
                    listener?.requestAction(OoiAction.OPEN_GALLERY)
                }
            }
        }
    }
}
