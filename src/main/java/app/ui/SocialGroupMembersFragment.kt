/*
 * Lists the participants of one social group in three carousels: invited but not accepted,
 * requesting but not accepted, and everyone else. onCreate reads the group id and gets the view
 * model, and throws if no ooi_id argument exists. onActivityCreated observes the participants, and
 * each new list rebuilds all three carousels through showMembers. Pull-to-refresh and sent
 * invitations both call refresh, so the view is meant to update through that same observer. The
 * invite button opens the already-invited dialog with the ids of the current participants.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import binding.ViewBinding
import app.dialogs.AlreadyInvitedDialog
import app.menu.OoiNavigator
import fe.CarouselFragment
import fe.ListConfig
import ec.DimensionUtils
import app.viewmodel.SocialGroupsViewModel
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.SocialGroupParticipant
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.showcase.framework.views.StandardButton
import com.zendelix.zugspitzregion.R

class SocialGroupMembersFragment : ModuleFragment(), CarouselFragment.Listener, ListConfig.SnippetSelectionListener {

    private var groupId: String? = null
    private lateinit var viewModel: SocialGroupsViewModel
    private var inviteButton: StandardButton? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var showRequestors = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // User ids that come back as a child fragment result under this key are invited into the
        // group named by ooi_id. A missing array is treated as empty, and an empty array sends
        // nothing and does not refresh.
        childFragmentManager.setFragmentResultListener("user_picker_fragment_selected_user_ids", viewLifecycleOwner) { _, bundle ->
            val selectedUserIds = bundle.getStringArray("selected_user_ids") ?: arrayOf()
            if (selectedUserIds.isEmpty()) return@setFragmentResultListener

            // send invitations
            arguments?.getString("ooi_id")?.let { groupId ->
                RepositoryManager.instance(requireContext()).socialGroups.invite(groupId, selectedUserIds.toList()).async(null)
                viewModel.refresh()
            }
        }

        // This must run after onCreate has set groupId and viewModel, and it is tied to the view
        // lifecycle so that updates stop when the view is destroyed.
        viewModel.getParticipants(groupId)?.observe(viewLifecycleOwner) { showMembers(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing flag defaults to false, which hides the requesting carousel's entries.
        showRequestors = arguments?.getBoolean("show_requestors") ?: false
        arguments?.getString("ooi_id")?.let {
            groupId = it
            // The view model is scoped to this fragment, so it lives as long as the fragment does.
            viewModel = ViewModelProvider(this).get(SocialGroupsViewModel::class.java)
        } ?: throw IllegalArgumentException("Fragment must not be started without arguments")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = ViewBinding.inflate(R.layout.layout_social_group_members, inflater, container)
        setupToolbar(binding.findView<Toolbar>(R.id.toolbar))

        inviteButton = binding.findView(R.id.invite_participant_button)
        inviteButton?.setOnClickListener {
            // The observable's current value is read at click time. If that value is null, an
            // empty id list goes to the dialog.
            val alreadyInvited = viewModel.getParticipants(null)?.value
            val alreadyInvitedIds = alreadyInvited?.map {
                it.id
            } ?: listOf()
            AlreadyInvitedDialog.newInstance(alreadyInvitedIds, com.zendelix.navigation.R.string.socialgroups_already_invited_user).let {
                showDialog(it, "already_invited_dialog")
            }
        }

        swipeRefreshLayout = binding.findView(R.id.swipe_refresh_layout)
        // 180 dp is converted to pixels for this device and used as the pull distance that starts
        // a refresh.
        swipeRefreshLayout?.setDistanceToTriggerSync(DimensionUtils.dpToPx(requireContext(), 180F))
        swipeRefreshLayout?.setOnRefreshListener {
            viewModel.refresh()
        }

        setupRootView(binding.root)
        return binding.root
    }

    private fun showMembers(members: List<SocialGroupParticipant>?) {
        // The spinner is stopped before the null check, so a null emission still ends a refresh.
        swipeRefreshLayout?.isRefreshing = false

        if (members == null) return

        // everyone except pending invitees and pending requestors
        val joinedParticipants = members
            .filterNot { !it.isAccepted && (it.isInvited || it.isRequestor) }
            .map {
                it.id
            }
        // A participant with isInvited true and isAccepted false goes here and not into the joined
        // list. Once isAccepted turns true, it moves to joined. One with all flags false also
        // counts as joined. A participant who is both invited and a requestor and not accepted can
        // appear in both this list and the requesting one.
        val invitedParticipants = members.filter { it.isInvited }
            .filter { !it.isAccepted }
            .map { it.id }
        // With showRequestors false, this list is empty, and the requesting carousel is still
        // built with no ids.
        val requestingParticipants = if (!showRequestors) listOf() else
            members.filter { it.isRequestor }.filter { !it.isAccepted }
                .map { it.id }

        // At most 3 entries are shown, and the more button appears only past that. With 4
        // invitees, 3 are shown plus the button. With exactly 3, there is no button.
        val invitedMembersListModule = CarouselFragment.builder()
            .showHeader(true)
            .showMoreButton(invitedParticipants.size > 3)
            .limit(3)
            .title(getString(com.zendelix.navigation.R.string.socialGroup_invitedParticipants))
            .listArguments(ListConfig.builder().setIds(invitedParticipants))
            .build()

        val requestingMembersListModule = CarouselFragment.builder()
            .showHeader(true)
            .showMoreButton(requestingParticipants.size > 3)
            .limit(3)
            .title(getString(com.zendelix.navigation.R.string.socialGroup_participationState_pendingRequest_short))
            .listArguments(ListConfig.builder().setIds(requestingParticipants))
            .build()

        // No limit is set here, and the header and more button are off.
        val joinedMembersListModule = CarouselFragment.builder()
            .showHeader(false)
            .showMoreButton(false)
            .title(getString(com.zendelix.navigation.R.string.socialGroup_joined))
            .listArguments(ListConfig.builder().setIds(joinedParticipants))
            .build()

        // Replacing under fixed tags swaps out the carousels from the previous emission instead of
        // adding new ones on top.
        childFragmentManager.beginTransaction().apply {

            replace(R.id.invited_members_list_container,
                invitedMembersListModule,
                INVITED_MEMBERS_FRAGMENT_TAG)
            replace(R.id.joined_members_list_container,
                joinedMembersListModule,
                JOINED_MEMBERS_FRAGMENT_TAG)
            replace(R.id.requesting_members_list_container,
                requestingMembersListModule,
                REQUESTING_MEMBERS_FRAGMENT_TAG)

            // commit, unlike commitAllowingStateLoss, throws if it runs after the fragment manager
            // has saved its state.
            if (!isEmpty) commit()
        }

        swipeRefreshLayout?.isRefreshing = false
    }

    override fun onSnippetSelected(fragment: ListConfig, snippet: OoiSnippet) {
        // Snippet taps in the child lists open through the navigator, starting from the list
        // fragment that reported them.
        OoiNavigator.openSnippetFromFragment(fragment, snippet)
    }

    override fun onShowMoreRequested(fragment: CarouselFragment) {
        // A carousel's more button opens the full navigation list for that carousel.
        OoiNavigator.showNavigationList(this, fragment)
    }

    companion object Factory {
        private const val INVITED_MEMBERS_FRAGMENT_TAG = "invited_members_fragment"
        private const val JOINED_MEMBERS_FRAGMENT_TAG = "joined_members_fragment"
        private const val REQUESTING_MEMBERS_FRAGMENT_TAG = "requesting_members_fragment"

        @JvmStatic
        fun newInstance(groupId: String, showRequestors: Boolean): SocialGroupMembersFragment {
            return SocialGroupMembersFragment().apply {
                arguments = Bundle().apply {
                    // The title is passed as a string resource id. ooi_id is read both by onCreate
                    // and by the invite result listener.
                    putInt("module_title_id", com.zendelix.navigation.R.string.members)
                    putString("ooi_id", groupId)
                    putBoolean("show_requestors", showRequestors)
                }
            }
        }
    }
}
