package search

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.core.widget.doAfterTextChanged
import com.zendelix.showcase.framework.BaseFragment

/**
 * The search bar: a menu button, the search field and a busy indicator. Its host (the nearest
 * parent fragment or activity that is a [Listener]) hears the submitted texts and the bar's
 * actions.
 */
class SearchFragment : BaseFragment() {

    interface Listener {
        fun onSearchQuerySubmitted(searchFragment: SearchFragment?, query: String)

        fun onSearchBarAction(searchFragment: SearchFragment, action: Action)
    }

    /**
     * MENU: the menu button was tapped; OPEN: the field got the focus; CLOSE: it lost it;
     * CLEAR: its text was removed.
     */
    enum class Action { MENU, OPEN, CLOSE, CLEAR }

    private var queryView: EditText? = null
    private var busyView: ProgressBar? = null

    private val listener: Listener?
        get() = findListener(this, Listener::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val bar = LinearLayout(context)
        bar.orientation = LinearLayout.HORIZONTAL

        val menuButton = ImageButton(context)
        menuButton.setImageResource(android.R.drawable.ic_menu_sort_by_size)
        menuButton.contentDescription = context.getString(android.R.string.search_go)
        menuButton.setOnClickListener { listener?.onSearchBarAction(this, Action.MENU) }
        bar.addView(menuButton)

        val query = EditText(context)
        query.id = View.generateViewId()
        query.setSingleLine()
        query.hint = context.getString(android.R.string.search_go)
        query.imeOptions = EditorInfo.IME_ACTION_SEARCH
        query.setOnEditorActionListener { view, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                listener?.onSearchQuerySubmitted(this, view.text.toString())
                true
            } else false
        }
        query.setOnFocusChangeListener { _, hasFocus ->
            listener?.onSearchBarAction(this, if (hasFocus) Action.OPEN else Action.CLOSE)
        }
        query.doAfterTextChanged { text ->
            if (query.hasFocus()) {
                if (text.isNullOrEmpty()) listener?.onSearchBarAction(this, Action.CLEAR)
                else listener?.onSearchQuerySubmitted(this, text.toString())
            }
        }
        bar.addView(query, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        queryView = query

        val busy = ProgressBar(context)
        busy.isIndeterminate = true
        busy.visibility = View.GONE
        bar.addView(busy)
        busyView = busy

        return bar
    }

    override fun onDestroyView() {
        queryView = null
        busyView = null
        super.onDestroyView()
    }

    /**
     * Empties the field and takes the focus from it.
     */
    fun clear() {
        queryView?.apply {
            setText("")
            clearFocus()
        }
    }

    /**
     * Puts the focus into the field.
     */
    fun open() {
        queryView?.requestFocus()
    }

    fun setBusy(busy: Boolean) {
        busyView?.visibility = if (busy) View.VISIBLE else View.GONE
    }

    companion object {
        @JvmStatic
        fun newInstance(): SearchFragment = SearchFragment()
    }
}
