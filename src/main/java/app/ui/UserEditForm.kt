package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.zugspitzregion.R

/**
 * Edits the signed-in user's own profile: the name others see. Saving stores it on the device,
 * synchronises the profile and closes the form.
 */
class UserEditForm : ModuleFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val toolbar = Toolbar(context)
        root.addView(toolbar)
        setupToolbar(toolbar)
        val nameEdit = EditText(context).apply { setText(arguments?.getString(ARG_NAME)) }
        root.addView(nameEdit)
        root.addView(Button(context).apply {
            setText(R.string.save)
            setOnClickListener { save(nameEdit.text.toString()) }
        })
        setupRootView(root)
        return root
    }

    private fun save(name: String) {
        val manager = RepositoryManager.instance(requireContext())
        val profile = manager.userProfile.loadProfile() ?: return
        profile.async { user ->
            val request = user?.let { manager.userProfile.update(it.newBuilder().title(name).build()) }
            if (request == null) {
                if (isAdded) closeFragment()
                return@async
            }
            request.async {
                manager.requestSync(Repository.Type.USER_PROFILE)
                if (isAdded) closeFragment()
            }
        }
    }

    companion object {
        private const val ARG_NAME = "user_name"

        @JvmStatic
        fun newInstance(title: String?, user: com.zendelix.sdk.objects.ooi.verbose.User): UserEditForm = UserEditForm().apply {
            arguments = Bundle().apply {
                putString(BaseFragment.ARG_MODULE_TITLE, title)
                putString(ARG_NAME, user.title)
            }
        }
    }
}
