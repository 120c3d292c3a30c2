/*
 * Shows a location's address, description and coordinate entries in a module screen whose toolbar
 * can share the location to a map app. The factory packs the location, the optional texts and the
 * coordinate list into arguments. onCreate unpacks them, and onCreateView binds them to
 * CoordinatesView and the toolbar. The share handler reads a local zoom value that map
 * interactions keep updating.
 */
package knowledge

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import binding.ViewBinding
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.ooi.CoordinatesItem
import com.zendelix.sdk.utils.BundleUtils
import com.zendelix.showcase.UriIntentFactory
import com.zendelix.showcase.content.verbose.views.CoordinatesView
import com.zendelix.showcase.framework.ModuleFragment as BaseModuleFragment
import com.zendelix.zugspitzregion.R
import kotlin.math.round

class CoordinatesFragment : BaseModuleFragment() {

    private var locationText: TextView? = null
    private var coordinatesView: CoordinatesView? = null

    private lateinit var locationPoint: ApiLocation
    private lateinit var coordinatesList: List<CoordinatesItem>
    private var locationAddress: String? = null
    private var coordinateDescription: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Throws IllegalArgumentException if the location is missing; here it is used only to
        // build the map intents.
        locationPoint = requireNotNull(
            arguments?.run { BundleUtils.getApiLocation(this, ARG_LOCATION) },
            { "Must not be started without location argument" }
        )
        // The factory leaves this key out for a null or empty list, so both cases, and a missing
        // bundle, arrive as an empty list.
        coordinatesList = arguments?.run {
            BundleUtils.getCoordinatesItems(this, ARG_COORDINATES_ITEMS)
        } ?: emptyList()

        locationAddress = arguments?.getString(ARG_LOCATION_ADDRESS)
        coordinateDescription = arguments?.getString(ARG_COORDINATE_DESCRIPTION)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = ViewBinding.inflate(R.layout.fragment_coordinates_module, inflater, container)

        locationText = binding.findView(R.id.location_text) as TextView?
        coordinatesView = binding.findView(R.id.coordinates_view) as CoordinatesView?

        // location address
        locationText?.visibility =
            if (!locationAddress.isNullOrBlank()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        // Any non-null address sets the text and turns on the location display. A whitespace-only
        // address still reaches this step, even though the text view above is hidden.
        locationAddress?.let {
            locationText?.text = it
            coordinatesView?.showLocation(true, true)
        }

        // coordinate description
        coordinateDescription?.let {
            coordinatesView?.setDescription(it)
        }

        // coordinates
        coordinatesView?.setCoordinates(coordinatesList, this)
        // A tap on the location switches to the map through the navigator, and does nothing if
        // there is no navigator.
        coordinatesView?.setOnLocationClickListener {
            navigator()?.showMap()
        }

        // This is a cast to a non-null Toolbar, so the layout must contain R.id.toolbar or this
        // line throws.
        val toolbar = binding.findView(R.id.toolbar) as Toolbar

        setupToolbar(toolbar)

        // Share intent
        var currentZoom = 13
        // round rounds half to even: zoom 12.5 becomes 12 and 13.5 becomes 14.
        setMapInteractionListener { mapInteraction ->
            currentZoom = round(mapInteraction.cameraPosition.zoom).toInt()
        }
        // This intent tells whether a map app is there; the one shared is built at the tap, so that
        // it carries the zoom the map has by then.
        val shareIntent =
            UriIntentFactory.createMapIntent(context, locationPoint, currentZoom, mapSettings)
        if (shareIntent != null) {
            toolbar.setOnMenuItemClickListener { menuItem: MenuItem ->
                if (menuItem.itemId == R.id.share) {
                    // If the rebuild returns null at tap time, the intent made at creation is
                    // started instead. It carries the zoom that held then, which is 13 unless a
                    // map interaction came first.
                    startActivity(UriIntentFactory.createMapIntent(context, locationPoint, currentZoom, mapSettings) ?: shareIntent)
                    // True marks the share item as handled; any other item is reported as
                    // unhandled.
                    return@setOnMenuItemClickListener true
                }
                return@setOnMenuItemClickListener false
            }
        } else {
            // No map intent could be built, so the share item is hidden.
            toolbar.menu.findItem(R.id.share).isVisible = false
        }

        val root = binding.root
        setupRootView(root)

        return root
    }

    companion object Factory {

        private const val ARG_LOCATION = "location"
        private const val ARG_MODULE_TITLE = "module_title_id"
        private const val ARG_MODULE_MENU = "module_toolbar_menu_id"
        private const val ARG_LOCATION_ADDRESS = "ARG_LOCATION_ADDRESS"
        private const val ARG_COORDINATES_ITEMS = "ARG_COORDINATES_ITEMS"
        private const val ARG_COORDINATE_DESCRIPTION = "ARG_COORDINATE_DESCRIPTION"

        @JvmStatic
        fun newInstance(
            location: ApiLocation,
            locationTitle: String?,
            locationDescription: String?,
            coordinates: List<CoordinatesItem>?
        ): CoordinatesFragment {
            val fragment = CoordinatesFragment()

            val arguments = Bundle()
            BundleUtils.put(arguments, ARG_LOCATION, location)
            // The title is always the details string and the menu always the share menu; both are
            // stored as resource ids.
            arguments.putInt(ARG_MODULE_TITLE, com.zendelix.navigation.R.string.details)
            arguments.putInt(ARG_MODULE_MENU, R.menu.share)
            // The description is stored even when null. The address is stored only when non-empty,
            // so an empty title reads back as null in onCreate.
            arguments.putString(ARG_COORDINATE_DESCRIPTION, locationDescription)
            if (!locationTitle.isNullOrEmpty()) {
                arguments.putString(ARG_LOCATION_ADDRESS, locationTitle)
            }
            if (!coordinates.isNullOrEmpty()) {
                BundleUtils.putCoordinatesItems(arguments, ARG_COORDINATES_ITEMS, coordinates)
            }
            fragment.arguments = arguments

            return fragment
        }

    }

}
