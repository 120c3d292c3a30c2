package app.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import app.ui.ViewrangerMergeFragment
import com.zendelix.navigation.R
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.community.authentication.SingleSignOnProvider
import com.zendelix.showcase.framework.BaseFragment

/**
 * Takes over a partner profile: the partner app answers a merge token, which opens the server's
 * merge page.
 */
object ViewrangerMergeLauncher {

    private const val EXTRA_TOKEN = "token"

    /**
     * Opens the merge page of [viewrangerMergeToken] over the activity of [context].
     */
    @JvmStatic
    fun startViewrangerMerge(context: Context, viewrangerMergeToken: String?) {
        mergeFragment(context, viewrangerMergeToken) { fragment ->
            (context as? BaseFragment.Navigator)?.showFragment(fragment, null)
        }
    }

    /**
     * Reads the partner app's result; a successful one with a token hands the merge page to
     * [onMergeFragment].
     */
    @JvmStatic
    fun launchMerge(context: Context, resultCode: Int, data: Intent?, onMergeFragment: (Fragment) -> Unit) {
        val token = data?.getStringExtra(EXTRA_TOKEN)
        if (resultCode == Activity.RESULT_OK && token != null) {
            mergeFragment(context, token, onMergeFragment)
        }
    }

    private fun mergeFragment(context: Context, token: String?, onMergeFragment: (Fragment) -> Unit) {
        OAX(context).communityX().getViewrangerMergeUrl(
            false,
            token,
            context.resources.getBoolean(R.bool.community__single_sign_on__enabled),
            setOf(SingleSignOnProvider.GOOGLE)
        ).async { url ->
            onMergeFragment(ViewrangerMergeFragment.newInstance(token, context.getString(R.string.viewranger_merge_profile), url))
        }
    }
}
