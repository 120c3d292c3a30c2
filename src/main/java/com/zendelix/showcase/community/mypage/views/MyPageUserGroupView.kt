/*
 * Shows the user's active logon organization as a clickable row, built from an inflated layout and
 * hidden until bind decides otherwise. bind reveals it only when the dms__enabled flag is set and
 * the user has logon organizations. It resolves the active organization from the user and a stored
 * sync setting, then shows its title and loads its logo through Glide, or shows "not defined"
 * text. Clicks open the user groups destination only while enabled, and setEnabled dims the row to
 * half opacity.
 */
package com.zendelix.showcase.community.mypage.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.util.Pair
import formatting.OoiFormatter
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.target.Target
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.SyncStatus
import com.zendelix.sdk.objects.community.ForYouAnswer
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.sdk.utils.CollectionUtils
import com.zendelix.zugspitzregion.R
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import navigation.MyPageListener
import navigation.MyPageSection
import navigation.PageDestination
import images.ImageUrls
import utils.MembershipUtils
import androidx.core.view.ViewCompat

class MyPageUserGroupView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs),
    MyPageSection, ImageUrls.ImageLoadListener {

    /**
     * Nullable because they are only assigned from findViewById after the layout is inflated in
     * init.
     */
    private var imageUserGroup: ImageView? = null
    private var chooseUserGroupText: TextView? = null
    private var userGroupText: TextView? = null
    private var listener: MyPageListener? = null

    init {
        init(context, attrs)
    }

    fun init(context: Context, attrs: AttributeSet?) {

        inflate(context, R.layout.view_my_page_user_group, this)

        imageUserGroup = findViewById(R.id.image_user_group)
        chooseUserGroupText = findViewById(R.id.text_choose_user_group)
        userGroupText = findViewById(R.id.text_user_group)
        // Starts hidden so nothing shows before bind has checked the flag and the user.
        visibility = View.GONE
    }

    override fun bind(oa: OAX, glideRequests: GlideRequests, formatter: OoiFormatter, user: User?, syncStatus: SyncStatus) {
        // Needs the resource flag, a non-null user and a non-empty logonOrgs list; failing any of
        // these falls through to hiding the view.
        if (resources.getBoolean(com.zendelix.navigation.R.bool.dms__enabled) && user != null) {
            val logonOrganizations = user.logonOrgs
            if (!logonOrganizations.isNullOrEmpty()) {
                visibility = View.VISIBLE
                chooseUserGroupText?.text = resources.getString(com.zendelix.navigation.R.string.usergroup_change)
                // The active organization comes from the user together with the stored active
                // logon organization setting, and may be null.
                val activeLogonOrg = MembershipUtils.logonOrganization(
                    user, RepositoryManager.instance(context)
                        .get(RepositoryManager.StringSyncSetting.CMS_ACTIVE_LOGON_ORGANIZATION)
                )
                // The placeholder is set first so that a group without a logo, or no active group,
                // never keeps a logo from an earlier bind.
                imageUserGroup?.setImageResource(R.drawable.ic_image_snippet_fg_48dp)
                activeLogonOrg?.let {
                    userGroupText?.text = it.title
                    val imageView = imageUserGroup
                    val logoId = it.logoId
                    if (imageView != null && logoId != null) {
                        // The logo is loaded at low priority with alpha kept and ARGB_8888
                        // decoding. SIZE_ORIGINAL stops Glide from resizing it to the view, and a
                        // cross-fade replaces the placeholder.
                        glideRequests
                            .load(OAImage.builder(logoId).alpha(true).maintainAspectWidth(45).build())
                            .priority(Priority.LOW)
                            .format(DecodeFormat.PREFER_ARGB_8888)
                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(imageView)
                    }
                } ?: run {
                    // Without an active organization the placeholder image stays and this text
                    // replaces the title.
                    userGroupText?.text = resources.getString(com.zendelix.navigation.R.string.usergroup_not_defined)
                }
                // The click listener is attached only on this visible path.
                setOnClickListener { onUserGroupClick(it) }
                return
            }
        }
        visibility = View.GONE
    }

    override fun bindForYou(oa: OAX, glideRequests: GlideRequests, formatter: OoiFormatter, forYouAnswer: ForYouAnswer?) {
        // NOP
    }

    override fun getSharedElements(vararg extras: Any?): List<Pair<View, String>> {
        // Requires init to have run, since the double bang throws on a null image view. The image
        // is offered for a shared transition only when it has a transition name.
        val transitionName = ViewCompat.getTransitionName(imageUserGroup!!)
        return if (transitionName != null) {
            CollectionUtils.wrap(Pair(imageUserGroup, transitionName))
        } else {
            emptyList()
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Disabled rows drop to half opacity, matching the click guard below.
        alpha = if (enabled) ALPHA_ENABLED else ALPHA_DISABLED
    }

    private fun onUserGroupClick(view: View) {
        // Clicks arriving while disabled are ignored.
        if (isEnabled) {
            listener?.onDestinationSelected(PageDestination.OPEN_USER_GROUPS)
        }
    }

    override fun setListener(listener: MyPageListener?) {
        this.listener = listener
    }

    companion object {
        private const val ALPHA_ENABLED = 1f
        private const val ALPHA_DISABLED = 0.5f
    }
}
