package bundle

import android.os.Bundle

/**
 * Small argument bundles.
 */
object Bundles {

    /**
     * A bundle holding an object's id under "id".
     */
    @JvmStatic
    fun withId(id: String?): Bundle = Bundle().apply { putString("id", id) }
}
