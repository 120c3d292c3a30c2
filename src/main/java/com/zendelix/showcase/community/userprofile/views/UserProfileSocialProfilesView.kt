/*
 * Shows one tappable icon for each social web profile link of a bound user or organization, and
 * turns taps on those icons into actions. Binding starts in bind(User?), which hides the view for
 * blocked or blocking users, then continues in bind(OoiDetailed?), which passes this view as an
 * OoiDetailedAction to the object's apply method. Of the handle callbacks, only the User and
 * Organization ones do any work: they call updateWebProfile, which sets each icon's visibility and
 * the view's own. onClick sends taps to the UserActionListener when one is set, and to the
 * MetaActionListener otherwise.
 */
package com.zendelix.showcase.community.userprofile.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import formatting.OoiFormatter

import com.zendelix.framework.views.TagCloudView
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.WebProfile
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
import com.zendelix.zugspitzregion.R

import app.community.userprofile.UserActionHost
import app.community.userprofile.UserActionListener
import app.community.userprofile.UserProfileAction

import knowledge.MetaActionListener
import knowledge.OoiAction

import detail.DetailBindable

/**
 * Implements both DetailBindable and UserActionHost, so either kind of host can wire a listener
 * in. Both listener fields start as null, and taps are dropped until one of them is set.
 */
class UserProfileSocialProfilesView(context: Context, attrs: AttributeSet?) :
    TagCloudView(context, attrs), DetailBindable, UserActionHost, View.OnClickListener,
    OoiDetailedAction {

    /**
     * The seven icon fields are assigned in initViews during construction, so they are ready
     * before any bind or click. onClick tells the icons apart by comparing the tapped view with
     * these references.
     */
    private lateinit var imageYoutube: ImageView
    private lateinit var imageFacebook: ImageView
    private lateinit var imageInstagram: ImageView
    private lateinit var imageTwitter: ImageView
    private lateinit var imageGoogle: ImageView
    private lateinit var imageLinkedIn: ImageView
    private lateinit var imageXing: ImageView

    /**
     * When this listener is set, it wins over profileListener in onClick.
     */
    private var clickListener: UserActionListener? = null

    /**
     * Read only when clickListener is null.
     */
    private var profileListener: MetaActionListener? = null

    init {
        initViews(context)
    }

    private fun initViews(context: Context) {
        // Inflating with this view as root attaches the layout's children to it. That is why the
        // findViewById lookups below must come after this call.
        ViewGroup.inflate(context, R.layout.user_profile_social_profiles_view, this)

        imageYoutube = findViewById(R.id.image_youtube)
        imageFacebook = findViewById(R.id.image_facebook)
        imageInstagram = findViewById(R.id.image_instagram)
        imageTwitter = findViewById(R.id.image_twitter)
        imageGoogle = findViewById(R.id.image_google)
        imageLinkedIn = findViewById(R.id.image_linkedin)
        imageXing = findViewById(R.id.image_xing)

        // Hidden until a web profile with at least one link is bound
        if (!isInEditMode) visibility = View.GONE
    }

    /**
     * User and Organization are the only handled types that read a web profile. Every other handle
     * overload below leaves the view unchanged.
     */
    override fun handle(user: User) {
        updateWebProfile(user.webProfile)
    }

    override fun handle(organization: Organization) {
        updateWebProfile(organization.webProfile)
    }

    /**
     * Binds the given [User]; the view is hidden if the user is blocked or is blocking.
     *
     * @param oa the OAX object to be bound
     * @param glideRequests the GlideRequests object to be bound
     * @param formatter the OoiFormatter object to be bound
     * @param user the User object to be bound, or null if it should not be bound
     */
    override fun bind(oa: OAX, glideRequests: GlideRequests, formatter: OoiFormatter, user: User?) {
        // A null user skips the repository lookup and counts as not blocking. The same applies to
        // the blocker check below.
        val blocking = user?.let {
            RepositoryManager.instance(context).socialBlocking.isBlocking(user)
        } ?: false
        val blockerFollowing = user?.let {
            RepositoryManager.instance(context).socialBlockers.isBlocker(user)
        } ?: false
        // If either relation holds, the view is hidden and binding stops. The icons keep their
        // earlier state but cannot be seen.
        if (blocking || blockerFollowing) {
            visibility = View.GONE
            return
        }

        // A null user, or one that is not an OoiDetailed, reaches bind as null, and the
        // view keeps whatever visibility it already had.
        bind(
            oa,
            glideRequests,
            formatter,
            user as? OoiDetailed
        )
    }

    /**
     * A null detailed object does nothing, so icon and view visibility stay as they were.
     */
    override fun bind(
        oa: OAX,
        glideRequests: GlideRequests,
        formatter: OoiFormatter,
        detailed: OoiDetailed?
    ) {
        // Which handle overload runs depends on the object's own apply method. Only the User and
        // Organization callbacks change the display.
        detailed?.apply(this)
    }

    /**
     * A null webProfile makes every link null, so all seven icons and the view are set to GONE.
     * For example, if only instagram and xing are non-null, two icons show, five are hidden, and
     * the view becomes VISIBLE.
     */
    private fun updateWebProfile(webProfile: WebProfile?) {
        var somethingWasThere = false

        val youtube = webProfile?.youtube
        // setupLinkIcon is written before the || so that it runs for every icon. If the order were
        // swapped, the || would short-circuit once a link was found, and later icons would keep
        // stale visibility.
        somethingWasThere = setupLinkIcon(imageYoutube, youtube) || somethingWasThere

        val facebook = webProfile?.facebook
        somethingWasThere = setupLinkIcon(imageFacebook, facebook) || somethingWasThere

        val instagram = webProfile?.instagram
        somethingWasThere = setupLinkIcon(imageInstagram, instagram) || somethingWasThere

        val twitter = webProfile?.twitter
        somethingWasThere = setupLinkIcon(imageTwitter, twitter) || somethingWasThere

        val google = webProfile?.google
        somethingWasThere = setupLinkIcon(imageGoogle, google) || somethingWasThere

        val linkedin = webProfile?.linkedIn
        somethingWasThere = setupLinkIcon(imageLinkedIn, linkedin) || somethingWasThere

        val xing = webProfile?.xing
        somethingWasThere = setupLinkIcon(imageXing, xing) || somethingWasThere

        // The view is visible only when at least one of the seven links was non-null.
        if (somethingWasThere) {
            visibility = View.VISIBLE
        } else {
            visibility = View.GONE
        }
    }

    /**
     * Any non-null string counts as a link, including an empty one. The icon is shown, gets this
     * view as its click listener, and the method returns true. A null link hides the icon and
     * returns false. The listener is not removed from hidden icons.
     */
    private fun setupLinkIcon(imageView: ImageView, profileString: String?): Boolean {
        var something = false
        if (profileString != null) {
            imageView.visibility = View.VISIBLE
            imageView.setOnClickListener(this)
            something = true
        } else {
            imageView.visibility = View.GONE
        }
        return something
    }

    /**
     * A view that matches none of the seven icons falls through both when blocks with no action.
     * With no listener set, the tap is dropped.
     */
    override fun onClick(view: View) {
        val listener = clickListener
        if (listener != null) {
            when (view) {
                // Each icon maps to the UserProfileAction of the same platform.
                imageYoutube -> {
                    listener.onActionSelected(UserProfileAction.OPEN_SOCIAL_PROFILE_YOUTUBE)
                }

                imageFacebook -> {
                    listener.onActionSelected(UserProfileAction.OPEN_SOCIAL_PROFILE_FACEBOOK)
                }

                imageInstagram -> {
                    listener.onActionSelected(UserProfileAction.OPEN_SOCIAL_PROFILE_INSTAGRAM)
                }

                imageTwitter -> {
                    listener.onActionSelected(UserProfileAction.OPEN_SOCIAL_PROFILE_TWITTER)
                }

                imageGoogle -> {
                    listener.onActionSelected(UserProfileAction.OPEN_SOCIAL_PROFILE_GOOGLE)
                }

                imageLinkedIn -> {
                    listener.onActionSelected(UserProfileAction.OPEN_SOCIAL_PROFILE_LINKED_IN)
                }

                imageXing -> {
                    listener.onActionSelected(UserProfileAction.OPEN_SOCIAL_PROFILE_XING)
                }
            }
        } else {
            // Fallback path: each icon maps to the OoiAction of the same platform.
            val pListener = profileListener
            if (pListener != null) {
                when (view) {
                    imageYoutube -> {
                        pListener.requestAction(OoiAction.OPEN_SOCIAL_PROFILE_YOUTUBE)
                    }

                    imageFacebook -> {
                        pListener.requestAction(OoiAction.OPEN_SOCIAL_PROFILE_FACEBOOK)
                    }

                    imageInstagram -> {
                        pListener.requestAction(OoiAction.OPEN_SOCIAL_PROFILE_INSTAGRAM)
                    }

                    imageTwitter -> {
                        pListener.requestAction(OoiAction.OPEN_SOCIAL_PROFILE_TWITTER)
                    }

                    imageGoogle -> {
                        pListener.requestAction(OoiAction.OPEN_SOCIAL_PROFILE_GOOGLE)
                    }

                    imageLinkedIn -> {
                        pListener.requestAction(OoiAction.OPEN_SOCIAL_PROFILE_LINKED_IN)
                    }

                    imageXing -> {
                        pListener.requestAction(OoiAction.OPEN_SOCIAL_PROFILE_XING)
                    }
                }
            }
        }
    }

    /**
     * Takes a non-null listener. It is used only while clickListener is null.
     */
    override fun setActionListener(listener: MetaActionListener) {
        this.profileListener = listener
    }

    /**
     * Passing null here sends later taps back to the MetaActionListener fallback, if one is set.
     */
    override fun setActionListener(listener: UserActionListener?) {
        this.clickListener = listener
    }

    /**
     * Every type from here to the end is a no-op. Binding any of them leaves the view as it was,
     * which is GONE if nothing has been bound yet.
     */
    override fun handle(accessibilityReport: AccessibilityReport) {}
    override fun handle(avalancheReport: AvalancheReport) {}
    override fun handle(basket: Basket) {}
    override fun handle(challenge: Challenge) {}
    override fun handle(comment: Comment) {}
    override fun handle(condition: Condition) {}
    override fun handle(crossCountrySkiRun: CrossCountrySkiRun) {}
    override fun handle(customPage: CustomPage) {}
    override fun handle(document: Document) {}
    override fun handle(event: Event) {}
    override fun handle(facility: Facility) {}
    override fun handle(gastronomy: Gastronomy) {}
    override fun handle(guide: Guide) {}
    override fun handle(hut: Hut) {}
    override fun handle(image: Image) {}
    override fun handle(knowledgePage: KnowledgePage) {}
    override fun handle(landingPage: LandingPage) {}
    override fun handle(literature: Literature) {}
    override fun handle(lodging: Lodging) {}
    override fun handle(mountainLift: MountainLift) {}
    override fun handle(offer: Offer) {}
    override fun handle(poi: Poi) {}
    override fun handle(region: Region) {}
    override fun handle(skiResort: SkiResort) {}
    override fun handle(skiRun: SkiRun) {}
    override fun handle(sledgingTrack: SledgingTrack) {}
    override fun handle(snowShoeingTrack: SnowShoeingTrack) {}
    override fun handle(socialGroup: SocialGroup) {}
    override fun handle(story: Story) {}
    override fun handle(task: Task) {}
    override fun handle(teamActivity: TeamActivity) {}
    override fun handle(tour: Tour) {}
    override fun handle(track: Track) {}
    override fun handle(webcam: Webcam) {}
    override fun handle(winterHikingTrack: WinterHikingTrack) {}
}
