/*
 * Adds a settable, nullable action listener to profile binding.
 */
package app.community.userprofile

interface UserActionHost : ProfileBinder {

    fun setActionListener(actionListener: UserActionListener?)
}
