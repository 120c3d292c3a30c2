package challenges

import com.zendelix.sdk.api.sync.query.ChallengesRepositoryQuery
import com.zendelix.sdk.objects.IdObject
import com.zendelix.sdk.utils.CollectionUtils
import com.zendelix.showcase.framework.BaseFragment
import datasource.LocalIdsDataSource
import datasource.RepositoryQueryDataSource
import fe.ListConfig
import ui.ListViewFragment

/**
 * The list screen of challenges: those the device holds for the signed-in user, who takes part in
 * them.
 */
class ChallengeListFragment : ListViewFragment() {

    companion object {
        private const val ARG_USER_ID = "user_id"

        /**
         * The challenges of the user [userId]: the [achievements] of the user's profile, or else
         * those the device holds for the signed-in user. The SDK's challenges carry no completion,
         * so all the user takes part in are listed.
         */
        @JvmStatic
        fun newCompletedChallenges(userId: String?, achievements: List<IdObject>? = null): ChallengeListFragment = ChallengeListFragment().apply {
            arguments = ListViewFragment.arguments(
                null,
                false,
                0,
                null,
                ListConfig.builder()
                    .setDataSource(achievements?.let { LocalIdsDataSource(CollectionUtils.asIdList(it)) }
                        ?: RepositoryQueryDataSource(ChallengesRepositoryQuery.builder().build()))
            ).apply {
                putInt(BaseFragment.ARG_MODULE_TITLE_ID, com.zendelix.navigation.R.string.challenges)
                putString(ARG_USER_ID, userId)
            }
        }
    }
}
