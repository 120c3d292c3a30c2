package common

import android.content.Context
import androidx.annotation.MenuRes
import app.util.OoiMenuUtils
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.zugspitzregion.R

/**
 * The More menu of a content page.
 */
object OoiMenuHelper {

    /**
     * The menu with every action the More menu may offer (the page keeps those available for the
     * content); 0 (no menu) where the toolbar has none, for content not synchronised yet.
     */
    @JvmStatic
    @MenuRes
    fun getMenuResource(context: Context, ooi: OoiDetailed): Int =
        if (OoiMenuUtils.getMenuRes(context, ooi) == 0) 0 else R.menu.ooi_more_menu
}
