/*
 * Builds its form in code: latitude, longitude and radius fields and a save button. On first
 * creation it fills in the centre from the newest last known fix. Saving checks all three values,
 * reloads the profile and appends the new zone to the existing ones. It then writes the profile
 * back and closes once the update returns a saved profile.
 */
package privatezone

import android.annotation.SuppressLint
import android.content.Context
import android.location.LocationManager
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.ooi.AccountSettings
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.zugspitzregion.R
import java.util.Locale

/**
 * Adds a privacy zone to the signed-in user's account: a centre (at first where the device is)
 * and a radius in metres. Recorded tracks hide what lies inside the user's zones.
 */
class PrivateZoneEditFragment : ModuleFragment() {

    /**
     * These are set in onCreateView; save reads them only from the button's click, and the button
     * exists only after that.
     */
    private lateinit var latitudeInput: EditText
    private lateinit var longitudeInput: EditText
    private lateinit var radiusInput: EditText

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val toolbar = Toolbar(context)
        // Signed decimals, because southern latitudes and western longitudes are negative.
        val decimal = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
        latitudeInput = EditText(context).apply { setHint(R.string.p3_latitude); inputType = decimal }
        longitudeInput = EditText(context).apply { setHint(R.string.p3_longitude); inputType = decimal }
        radiusInput = EditText(context).apply {
            setHint(R.string.p3_radius_metres)
            // The radius takes whole metres only, with no sign or fraction.
            inputType = InputType.TYPE_CLASS_NUMBER
            setText(DEFAULT_RADIUS_METRES.toString())
        }
        // Only on first creation, so a recreated screen does not read the position again.
        if (savedInstanceState == null) {
            // Without any fix, the fields stay empty and show their hints.
            lastKnownPoint(context)?.let { (latitude, longitude) ->
                latitudeInput.setText(String.format(Locale.US, "%.5f", latitude))
                longitudeInput.setText(String.format(Locale.US, "%.5f", longitude))
            }
        }
        val save = Button(context).apply {
            setText(R.string.p3_save)
            setOnClickListener { save() }
        }
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(0xFFFFFFFF.toInt())
            addView(toolbar)
            addView(latitudeInput)
            addView(longitudeInput)
            addView(radiusInput)
            addView(save)
        }
        setupToolbar(toolbar)
        setupRootView(root)
        return root
    }

    @SuppressLint("MissingPermission")
    private fun lastKnownPoint(context: Context): Pair<Double, Double>? {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        // getLastKnownLocation throws without the location permission; runCatching turns that into
        // null, the same as when no provider has a fix.
        val location = runCatching {
            // Takes the newest fix by time across all enabled providers.
            manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        }.getOrNull() ?: return null
        return location.latitude to location.longitude
    }

    private fun save() {
        // Text that cannot be parsed or lies out of range becomes null. Example: a latitude of
        // "91.0" is rejected, while a longitude of "-12.5" is accepted.
        val latitude = latitudeInput.text.toString().toDoubleOrNull()?.takeIf { it in -90.0..90.0 }
        val longitude = longitudeInput.text.toString().toDoubleOrNull()?.takeIf { it in -180.0..180.0 }
        // A radius of 0 is rejected as well as an empty field.
        val radius = radiusInput.text.toString().toIntOrNull()?.takeIf { it > 0 }
        // Every invalid field gets its error before the return, so the user sees all of them at
        // once.
        if (latitude == null) latitudeInput.error = getString(R.string.p3_invalid_value)
        if (longitude == null) longitudeInput.error = getString(R.string.p3_invalid_value)
        if (radius == null) radiusInput.error = getString(R.string.p3_invalid_value)
        if (latitude == null || longitude == null || radius == null) return

        val repository = RepositoryManager.instance(requireContext()).userProfile
        // The profile is reloaded so the zone is added to the current list. If loadProfile gives
        // null, or no user comes back, nothing is saved and the screen stays open.
        repository.loadProfile()?.async { user ->
            if (user == null || !isAdded) return@async
            // Appended without checking for an equal zone, so saving the same values twice gives
            // two zones.
            val zones = user.accountSettings?.privateZones.orEmpty() +
                AccountSettings.PrivateZone(ApiLocation(latitude, longitude, null), radius)
            // The builder starts from the existing settings, so every other account setting is
            // kept and only the zones change.
            val settings = (user.accountSettings?.let { AccountSettings.Builder(it) } ?: AccountSettings.Builder())
                .privateZones(zones)
                .build()
            // Closes only when a saved profile comes back while the fragment is still attached;
            // otherwise the form stays open with its entries.
            repository.update(user.newBuilder().accountSettings(settings).build()).async { saved ->
                if (saved != null && isAdded) closeFragment()
            }
        }
    }

    companion object {
        private const val DEFAULT_RADIUS_METRES = 200

        @JvmStatic
        fun newInstance(): PrivateZoneEditFragment = PrivateZoneEditFragment().apply {
            arguments = Bundle().apply { putInt(BaseFragment.ARG_MODULE_TITLE_ID, R.string.p3_private_zone_new) }
        }
    }
}
