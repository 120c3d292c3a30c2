/*
 * Builds the whole form in code from the Tour read once in onCreate: four rating spinners, twelve
 * month check boxes, two winter check boxes, a duration field and property tags loaded from the
 * platform. The tour itself is never changed. Each control keeps its own copy of the value it
 * edits and, on every change, sends a whole new value (a rating, Season, WinterInfo or
 * TourClientEdit) to the listener. The listener is looked up again each time, and the fragment
 * keeps no merged result.
 */
package details

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import app.text.SimpleTextWatcher
import com.zendelix.navigation.R
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.Metrics
import com.zendelix.sdk.objects.ooi.RatingInfo
import com.zendelix.sdk.objects.ooi.Season
import com.zendelix.sdk.objects.ooi.TourClientEdit
import com.zendelix.sdk.objects.ooi.WinterInfo
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.sdk.utils.BundleUtils
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.showcase.framework.TagOptions
import java.text.DateFormatSymbols

/**
 * Edits a tour's details: its difficulty ratings, the months it is recommended in, its winter
 * use, the duration the user sets, and its property tags. Each change goes to the
 * [TourRatingListener] among the hosts.
 */
class TourDetailsFragment : ModuleFragment() {

    /**
     * Through TagOptions.Listener the host also receives the property toggles that loadProperties
     * forwards.
     */
    interface TourRatingListener : TagOptions.Listener {
        fun onRatingChanged(key: RatingType, value: Int)

        fun onSeasonChanged(season: Season)

        fun onClientEditChanged(tourClientEdit: TourClientEdit)

        fun onWinterInfoChanged(winterInfo: WinterInfo)
    }

    enum class RatingType {
        STAMINA,
        TECHNIQUE,
        EXPERIENCE,
        LANDSCAPE
    }

    /**
     * Stays null when the arguments hold no tour, and every control then starts from empty builder
     * defaults.
     */
    private var tour: Tour? = null

    /**
     * Resolved on each use rather than cached; a change made while no host implements the
     * interface is dropped.
     */
    private val listener get() = findListener(this, TourRatingListener::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tour = arguments?.let { BundleUtils.getTour(it, ARG_TOUR) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(32, 32, 32, 32)
        }
        val ratingInfo = tour?.ratingInfo
        content.addRating(R.string.rating_stamina, ratingInfo?.stamina, RatingType.STAMINA)
        content.addRating(R.string.rating_technique, ratingInfo?.technique, RatingType.TECHNIQUE)
        content.addRating(R.string.rating_experience, ratingInfo?.experience, RatingType.EXPERIENCE)
        content.addRating(R.string.rating_landscape, ratingInfo?.landscape, RatingType.LANDSCAPE)
        content.addSeason(tour?.season ?: Season.builder().build())
        content.addWinterInfo(tour?.winterInfo ?: WinterInfo.builder().build())
        content.addDuration()
        content.addView(TextView(context).apply { setText(R.string.tour_properties) })
        val properties = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        content.addView(properties)
        loadProperties(properties)
        return ScrollView(context).apply {
            isClickable = true
            setBackgroundColor(0xFFFFFFFF.toInt())
            addView(content)
        }.also { setupRootView(it) }
    }

    private fun LinearLayout.addRating(label: Int, value: Int?, key: RatingType) {
        addView(TextView(context).apply { setText(label) })
        addView(Spinner(context).apply {
            // The entries run from 0 to MAX_RATING, with 0 shown as "-" for no rating, so the
            // position equals the rating value.
            adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, (0..MAX_RATING).map { if (it == 0) "-" else it.toString() })
            // Out-of-range values are clamped, so 9 shows as 6 and -1 shows as "-"; passing false
            // selects without animation.
            setSelection((value ?: 0).coerceIn(0, MAX_RATING), false)
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                // Holds the last value that was sent. The Spinner reports its initial selection
                // through onItemSelected, and this check stops a position equal to the current
                // value from being sent as a change.
                private var selected = value ?: 0

                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    if (position != selected) {
                        selected = position
                        listener?.onRatingChanged(key, position)
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        })
    }

    private fun LinearLayout.addSeason(initial: Season) {
        addView(TextView(context).apply { setText(R.string.tour_season) })
        // Index 0 is January and 11 is December, the same order as shortMonths and the builder
        // chain below.
        val months = booleanArrayOf(initial.isJan, initial.isFeb, initial.isMar, initial.isApr, initial.isMay, initial.isJun,
            initial.isJul, initial.isAug, initial.isSep, initial.isOct, initial.isNov, initial.isDec)
        val names = DateFormatSymbols.getInstance().shortMonths
        val row = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        months.indices.forEach { month ->
            row.addView(CheckBox(context).apply {
                text = names[month]
                isChecked = months[month]
                // A click listener rather than a checked-change listener, so setting isChecked
                // above sends nothing. Every click sends a Season built from all twelve flags, not
                // just the month that was toggled.
                setOnClickListener {
                    months[month] = isChecked
                    listener?.onSeasonChanged(Season.builder()
                        .jan(months[0]).feb(months[1]).mar(months[2]).apr(months[3]).may(months[4]).jun(months[5])
                        .jul(months[6]).aug(months[7]).sep(months[8]).oct(months[9]).nov(months[10]).dec(months[11])
                        .build())
                }
            })
        }
        addView(row)
    }

    private fun LinearLayout.addWinterInfo(initial: WinterInfo) {
        // Both boxes share this variable, so each update keeps the other flag's latest value:
        // ticking winter activity and then prepared sends a WinterInfo with both set.
        var winterInfo = initial
        addView(CheckBox(context).apply {
            setText(R.string.winter_activity)
            isChecked = initial.isWinterActivity
            setOnClickListener {
                winterInfo = winterInfo.newBuilder().winterActivity(isChecked).build()
                listener?.onWinterInfoChanged(winterInfo)
            }
        })
        addView(CheckBox(context).apply {
            setText(R.string.winter_prepared)
            isChecked = initial.isPrepared
            setOnClickListener {
                winterInfo = winterInfo.newBuilder().prepared(isChecked).build()
                listener?.onWinterInfoChanged(winterInfo)
            }
        })
    }

    /**
     * The duration (minutes) the user sets; the other measures stay as the tour's.
     */
    private fun LinearLayout.addDuration() {
        // Prefers the user's earlier edit over the tour's own metrics, so the field and the
        // measures it carries along start from the edited values.
        val metrics: Metrics = tour?.clientEdit?.metrics ?: tour?.metrics ?: Metrics.builder().build()
        addView(TextView(context).apply { setText(R.string.tour_duration_minutes) })
        addView(EditText(context).apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            // A duration of zero or less leaves the field empty, and a fractional value is cut, so
            // 90.7 shows as 90.
            setText(metrics.duration.takeIf { it > 0 }?.toInt()?.toString())
            addTextChangedListener(object : SimpleTextWatcher() {
                override fun onAfterTextChanged(editable: Editable) {
                    // Blank or non-numeric text is ignored, so clearing the field sends nothing.
                    // Each valid change sends a new TourClientEdit built with only its metrics
                    // set.
                    val duration = editable.toString().toDoubleOrNull() ?: return
                    listener?.onClientEditChanged(TourClientEdit.builder()
                        .metrics(metrics.newBuilder().duration(duration).build())
                        .build())
                }
            })
        })
    }

    /**
     * The property tags the tour's category offers, ticked where the tour has them.
     */
    private fun loadProperties(container: LinearLayout) {
        val tour = tour ?: return
        // Without a tour or a category id, no tags are loaded and the properties section stays
        // empty.
        val categoryId = tour.category?.id ?: return
        val options = TagOptions(container, object : TagOptions.Listener {
            override fun onPropertyToggled(item: TagOptions.Option?, selected: Boolean) {
                listener?.onPropertyToggled(item, selected)
            }
        })
        // The tags the tour already has, by name or, where the name is null, by id; show ticks the
        // options in this set.
        val selected = tour.properties.map { it.name ?: it.id }.toSet()
        // The load can finish after the view is gone, so the result is shown only while the
        // fragment still has a view.
        OAX(requireContext()).platformData().loadTags(categoryId).async { groups ->
            if (view != null) options.show(groups.orEmpty().flatMap { it.tags }, selected)
        }
    }

    companion object {
        private const val ARG_TOUR = "tour"
        /**
         * The highest rating, so each spinner offers 0 to 6.
         */
        private const val MAX_RATING = 6

        @JvmStatic
        fun newInstance(tour: Tour): TourDetailsFragment = TourDetailsFragment().apply {
            arguments = Bundle().apply {
                putInt("module_title_id", R.string.details)
                BundleUtils.put(this, ARG_TOUR, tour)
            }
        }
    }
}
