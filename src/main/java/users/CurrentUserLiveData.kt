package users

import app.category.AppRepositories

/**
 * The signed-in user's profile as the device holds it (null when no one is signed in); it is
 * [AppRepositories], under the name the screens use for it.
 */
typealias CurrentUserLiveData = AppRepositories
