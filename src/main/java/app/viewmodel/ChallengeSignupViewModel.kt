/*
 * Drives a challenge signup through a LiveData state: requestChallenge marks it BUSY and loads the
 * challenge, onChallengeLoaded either signs up at once or asks for terms, and onTermsAccepted
 * resumes or resets after the dialog built by buildTermsDialog. signUp goes through the challenges
 * repository and, on success, shows a toast, requests a sync and tracks the entry; every outcome
 * ends in IDLE.
 */
package app.viewmodel

import android.app.Application
import android.content.Context
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import dialogs.AlertDialogFragment
import app.text.HtmlTextUtils
import com.zendelix.navigation.R
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.Challenge
import com.zendelix.showcase.AnalyticsTracker

class ChallengeSignupViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * State of the challenge signup
     */
    class SignupUiState(val step: SignupStep, val challenge: Challenge? = null) {
        enum class SignupStep {
            IDLE, BUSY, ACCEPT_TERMS_REQUIRED
        }

        fun requiresTerms(): Boolean {
            // True only when terms are awaited and the challenge to accept them for is held, since
            // buildTermsDialog and onTermsAccepted both need that challenge.
            return step == SignupStep.ACCEPT_TERMS_REQUIRED && challenge != null
        }

        fun buildTermsDialog(context: Context): AlertDialogFragment? {
            return if (requiresTerms()) {
                AlertDialogFragment.builder()
                    .message(HtmlTextUtils.fromHtml(challenge?.texts?.terms ?: "").toString())
                    .positiveButton(context.getString(R.string.challenge_acceptTermsSignUp))
                    .negativeButton(context.getString(R.string.cancel))
                    .build()
            } else null
        }
    }

    val oax = OAX(application)

    @JvmField
    var state = MutableLiveData(SignupUiState(SignupUiState.SignupStep.IDLE))

    override fun onCleared() {
        super.onCleared()
        oax.cancel()
    }

    fun onTermsAccepted(termsAccepted: Boolean) {
        // This local shadows the state field, which is why the reset below names the field through
        // this@ChallengeSignupViewModel.
        val state = getState().value
        val challenge = state?.challenge
        // Signing up needs all three conditions: a true answer while IDLE, or a false answer while
        // awaiting terms, both only reset to IDLE.
        if (termsAccepted && state?.step == SignupUiState.SignupStep.ACCEPT_TERMS_REQUIRED && challenge != null) {
            signUp(challenge)
        } else {
            this@ChallengeSignupViewModel.state.setValue(SignupUiState(SignupUiState.SignupStep.IDLE))
        }
    }

    fun requestChallenge(id: String) {
        this@ChallengeSignupViewModel.state.setValue(SignupUiState(SignupUiState.SignupStep.BUSY))
        oax.contents().loadChallenge(id)
            .async { onChallengeLoaded(it) }
    }

    private fun onChallengeLoaded(challenge: Challenge?) {
        if (challenge == null) {
            state.setValue(SignupUiState(SignupUiState.SignupStep.IDLE))
            return
        }

        // A challenge without required terms skips the dialog; otherwise it is kept in the state
        // for the terms step.
        if (!challenge.acceptTermsRequired()) {
            signUp(challenge)
        } else {
            state.setValue(SignupUiState(SignupUiState.SignupStep.ACCEPT_TERMS_REQUIRED, challenge))
        }
    }

    fun getState(): LiveData<SignupUiState> {
        return state
    }

    /**
     * The state is not changed before the request, so it stays BUSY after a load or
     * ACCEPT_TERMS_REQUIRED after the dialog until the result arrives.
     */
    fun signUp(challenge: Challenge) {
        RepositoryManager.instance(getApplication<Application>()).getChallenges()
            .signup(challenge)
            .async { success ->
                // A failed sign-up only returns to idle: no toast, sync or tracking.
                if (success != true) {
                    state.setValue(SignupUiState(SignupUiState.SignupStep.IDLE))
                    return@async
                }
                Toast.makeText(getApplication<Application>(), R.string.challenges_signup_success, Toast.LENGTH_LONG)
                    .show()
                // Requests a sync of the challenges repository once the signup succeeded.
                RepositoryManager.instance(getApplication<Application>())
                    .requestSync(Repository.Type.CHALLENGES)
                state.setValue(SignupUiState(SignupUiState.SignupStep.IDLE))

                AnalyticsTracker.trackEntry(challenge.id, challenge.title)
            }
    }
}
