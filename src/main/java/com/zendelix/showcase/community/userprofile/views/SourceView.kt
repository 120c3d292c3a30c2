/*
 * Shows the name and optional logo of the source recorded in a user's meta data, and reports
 * OPEN_SOURCE when either is clicked. The layout is inflated once, and the view starts hidden
 * outside the layout editor. Each bind sets visibility from blocking, the presence of a source
 * name and a logo id, and loads the logo through the given Glide requests. Click handling is
 * attached or removed on every bind, depending on whether OPEN_SOURCE is available for the user.
 */
package com.zendelix.showcase.community.userprofile.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.community.userprofile.UserActionHost
import app.community.userprofile.UserActionListener
import app.community.userprofile.UserProfileAction
import formatting.OoiFormatter
import com.bumptech.glide.load.DecodeFormat
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.zugspitzregion.R

class SourceView @JvmOverloads constructor(context: Context, attrs: AttributeSet?) :
        LinearLayout(context, attrs), UserActionHost, View.OnClickListener {

    private var listener: UserActionListener? = null

    private lateinit var imageSource: ImageView
    private lateinit var textSource: TextView

    init {
        initViews(context)
    }

    private fun initViews(context: Context) {

        inflate(context, R.layout.user_profile_source_view, this)

        imageSource = findViewById(R.id.image_source)
        textSource = findViewById(R.id.text_source)

        if (!isInEditMode) {
            visibility = View.GONE
        }
    }

    override fun bind(oa: OAX, glideRequests: GlideRequests, formatter: OoiFormatter, user: User?) {

        // A null user counts as not blocked and is then hidden by the missing-source check below.
        val userIsBlocked = user?.let { RepositoryManager.instance(context).socialBlocking.isBlocking(it) } ?: false
        val isBlockedByUser = user?.let { RepositoryManager.instance(context).socialBlockers.isBlocker(it) } ?: false

        // Blocking in either direction hides the source entirely.
        if (userIsBlocked || isBlockedByUser) {
            visibility = View.GONE
            return
        }

        val source = user?.meta?.source

        // A source without a name is hidden even if it has a logo.
        if (source == null || source.name == null) {
            visibility = View.GONE
            return
        }

        visibility = View.VISIBLE

        textSource.text = source.name

        // Without a logo id, the image view is hidden so that a logo from an earlier bind does not
        // stay visible.
        val logoId = source.logo?.id
        if (logoId != null) {
            imageSource.visibility = View.VISIBLE
            // The image is requested with alpha and decoded as ARGB_8888, which has an alpha
            // channel, so transparent parts of the logo stay transparent.
            val imageRequestBuilder = glideRequests.load(OAImage.builder(logoId).alpha(true).build())
                    .format(DecodeFormat.PREFER_ARGB_8888)
            imageRequestBuilder.into(imageSource)
        } else {
            imageSource.visibility = View.GONE
        }

        // Listeners are cleared as well as set because the same view may be rebound for a user for
        // whom the action is not available.
        if (UserProfileAction.OPEN_SOURCE.isAvailableFor(context, user)) {
            textSource.setOnClickListener(this)
            imageSource.setOnClickListener(this)
        } else {
            textSource.setOnClickListener(null)
            imageSource.setOnClickListener(null)
        }
    }

    /**
     * The text and the image share this handler.
     */
    override fun onClick(view: View) {
        listener?.onActionSelected(UserProfileAction.OPEN_SOURCE)
    }

    override fun setActionListener(listener: UserActionListener?) {
        this.listener = listener
    }
}
