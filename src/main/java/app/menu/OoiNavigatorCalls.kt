/*
 * Six extension functions on BaseFragment, each handing the fragment itself as the first argument
 * to the OoiNavigator method of the same purpose and returning that call's result, so a screen can
 * navigate without naming the navigator.
 */
package app.menu

import android.view.View
import androidx.core.util.Pair
import com.zendelix.sdk.objects.ooi.Author
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.showcase.framework.BaseFragment

/*
 * The navigation a screen starts for itself, as calls on the screen; each goes to [OoiNavigator].
 */

fun BaseFragment.showAnswers(item: OoiDetailed, showCreateButton: Boolean) =
    OoiNavigator.showAnswers(this, item, showCreateButton)

fun BaseFragment.showAuthor(author: Author) = OoiNavigator.showAuthor(this, author)

fun BaseFragment.showCommentOrTask(item: OoiDetailed) = OoiNavigator.showCommentOrTask(this, item)

/**
 * The navigator's method is named createAnswer, not showCreateAnswer.
 */
fun BaseFragment.showCreateAnswer(item: OoiDetailed) = OoiNavigator.createAnswer(this, item)

/**
 * The index and the shared elements, possibly null, are passed on as given.
 */
fun BaseFragment.showImageGallery(item: OoiDetailed, index: Int, sharedElements: List<Pair<View, String>>?) =
    OoiNavigator.showImageGallery(this, item, index, sharedElements)

/**
 * Takes no arguments and uses the navigator's default login-or-registration call.
 */
fun BaseFragment.showLogin() = OoiNavigator.showLoginOrRegistrationPageDefault(this)
