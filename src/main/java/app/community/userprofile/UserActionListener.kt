/*
 * Callback that is handed the UserProfileAction for each selected action.
 */
package app.community.userprofile

interface UserActionListener {

    fun onActionSelected(action: UserProfileAction)
}
