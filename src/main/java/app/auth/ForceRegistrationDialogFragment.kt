/*
 * A full-screen dialog urges the user to sign up and offers Google, Facebook and Apple sign-on,
 * email registration, login, skip and a profile-merge activation. onCreateView binds the views,
 * wires each click handler and picks one background: a looping video in phone layout on a
 * non-tablet, otherwise a drawable found by name, otherwise dark text on no background. Sign-on
 * and merge results come back through onActivityResult and are handled only once the fragment is
 * resumed. The dialog closes itself when the shared UserViewModel reports a non-null user. The
 * companion factory writes every argument key, and the readers fall back to defaults when a key is
 * missing.
 */
package app.auth

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.zendelix.navigation.R
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.community.authentication.LoginResult
import com.zendelix.sdk.objects.community.authentication.SingleSignOnProvider
import com.zendelix.showcase.AnalyticsTracker
import com.zendelix.showcase.UriIntentFactory
import com.zendelix.showcase.framework.views.ScalableVideoView
import com.zendelix.showcase.framework.views.StandardButton
import com.zendelix.showcase.settings.OnboardingPreferences
import com.zendelix.zugspitzregion.R as AppR
import dialogs.AlertDialogFragment
import dialogs.AppDialogFragment
import app.ui.SignInFragment
import kotlinx.coroutines.launch
import app.menu.NavItemType
import network.isOnline
import text.HtmlTemplate
import logging.AppLogger
import util.DeviceUtils
import app.util.ResourceLookup
import app.viewmodel.UserViewModel
import binding.ViewBinding as ViewBinder

class ForceRegistrationDialogFragment : AppDialogFragment(), LoginFragment.LoginListener {

    /**
     * Scoped to the hosting activity, so a login completed in another fragment of that activity is
     * seen by the observer in onActivityCreated.
     */
    private val viewModel by activityViewModels<UserViewModel>()

    private var logoImage: ImageView? = null
    private var backgroundImage: ImageView? = null
    private var videoView: ScalableVideoView? = null
    private var vrActivateButton: StandardButton? = null
    private var signUpGoogleButton: StandardButton? = null
    private var signUpFacebookButton: StandardButton? = null
    private var signUpAppleButton: StandardButton? = null
    private var registerButton: StandardButton? = null
    private var loginTextView: TextView? = null
    private var skipButton: Button? = null

    private fun onGoogleSignUpClick(view: View) {
        startSingleSignOn(SingleSignOnProvider.GOOGLE)
    }

    private fun onFacebookSignUpClick(view: View) {
        startSingleSignOn(SingleSignOnProvider.FACEBOOK)
    }

    private fun onAppleSignUpClick(view: View) {
        startSingleSignOn(SingleSignOnProvider.APPLE)
    }

    /**
     * The intent is the one built once in onCreateView, but a fresh merge intent is built here so
     * that a null result shows the update prompt instead of starting a null intent. The result
     * returns to onActivityResult under MERGE_REQUEST_CODE.
     */
    private fun onActivateClick(intent: Intent?, view: View) {
        if (requireContext().isOnline) {
            if (UriIntentFactory.createMergeIntent(requireContext()) != null) {
                AnalyticsTracker.trackEventName("activate_with_profile_clicked")
                startActivityForResult(intent, MERGE_REQUEST_CODE)
            } else {
                showDialog(
                    AlertDialogFragment.builder()
                        .message(
                            getString(R.string.install_update_viewranger)
                        )
                        .positiveButton(getString(R.string.ok))
                        .build(),
                    null
                )
            }
        } else {
            showDialog(
                AlertDialogFragment.builder()
                    .message(getString(R.string.no_internet_connect))
                    .positiveButton(getString(R.string.ok))
                    .build(),
                null
            )
        }
    }

    private fun onRegisterClick(view: View) {
        if (requireContext().isOnline) {
            // close this window if we wanna navigate to login page
            if (arguments == null || arguments?.getBoolean(ARG_CLOSE_WHEN_NAVIGATING_AWAY, true) == true) {
                dismiss()
            }

            // A missing show-onboarding key defaults to true. A missing target type reaches
            // fromRawValue as null.
            navigator()?.showFragment(
                SignInFragment.newEmailRegistration(
                    OAX(requireContext()),
                    null,
                    true,
                    false,
                    arguments?.getBoolean(ARG_SHOW_ONBOARDING, true) ?: true,
                    NavItemType.fromRawValue(arguments?.getString(ARG_TARGET_MENU_ITEM_TYPE))
                ),
                null
            )
        } else {
            showDialog(
                AlertDialogFragment.builder()
                    .message(getString(R.string.no_internet_connect))
                    .positiveButton(getString(R.string.ok))
                    .build(),
                null
            )
        }
    }

    private fun onLoginClick(view: View) {
        showDialog(
            LoginBottomSheetDialog.create(
                waitForProfileSync = arguments?.getBoolean(ARG_WAIT_FOR_PROFILE_SYNC) ?: false,
                targetMenuItem = NavItemType.fromRawValue(arguments?.getString(ARG_TARGET_MENU_ITEM_TYPE))
            ),
            null
        )
    }

    private fun onSkipClick(view: View) {
        AnalyticsTracker.trackSearchEnd()
        dismiss()
    }

    private fun onVideoClick(view: View) {
        // Taps on the video do nothing.
    }

    /**
     * Called once the media is prepared. Looping is set on the player after start, so the
     * background repeats without end.
     */
    private fun onVideoPrepared(player: MediaPlayer) {
        videoView?.start()

        player.isLooping = true
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Fires on every user change, including a value already held by the shared view model when
        // observing starts. In that case the dialog closes right away. A null user leaves it open.
        viewModel.userLiveData.observe(lifecycleOwner()) { user ->
            if (user != null) {
                // Close on login success
                (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.hideSoftInputFromWindow(view?.windowToken, 0)
                // The state-loss variant lets the dismiss go through even if the observer fires
                // after the fragment's state has been saved.
                dismissAllowingStateLoss()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // MERGE_REQUEST_CODE separates the merge flow from every other request code. All other
        // codes are offered to SingleSignOnResults, which returns null for results it does not
        // handle.
        if (requestCode == MERGE_REQUEST_CODE) {
            ViewrangerMergeLauncher.launchMerge(
                context = requireContext(),
                resultCode = resultCode,
                data = data
            ) { mergeFragment ->
                lifecycleScope.launch {
                    // Dismissing and showing a fragment are deferred until the lifecycle reaches
                    // RESUMED, because onActivityResult can run before the fragment is resumed
                    // again.
                    lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                        dismiss()
                        navigator()?.showFragment(mergeFragment, null)
                    }
                }
            }
        } else {
            // The returned pair is handed on as is. onSingleSignOnResult ignores pairs whose token
            // is blank.
            SingleSignOnResults.fromActivityResult(requireContext(), requestCode, resultCode, data)?.let {
                lifecycleScope.launch {
                    lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) { onSingleSignOnResult(it) }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val builder = ViewBinder.create(AppR.layout.fragment_force_registration_dialog, inflater, container)

        AnalyticsTracker.trackFragmentView(null, this)

        logoImage = builder.findViewById(AppR.id.logo_image)

        // A lookup result of 0 means no drawable by that name exists in the app, so the default
        // header is used instead.
        val logoResourceId = ResourceLookup.getResourceId(requireContext(), "community__registration_logo", "drawable")
        if (logoResourceId != 0) {
            logoImage?.setImageResource(logoResourceId)
        } else {
            logoImage?.setImageResource(R.drawable.community__header)
        }

        // The logo is hidden only on a tablet that is not using the phone layout, which is the
        // same case that later gets the static image background.
        if (!DeviceUtils.isPhoneLayout(requireActivity()) && DeviceUtils.isTablet(requireContext())) {
            logoImage?.visibility = View.GONE
        }

        backgroundImage = builder.findViewById(AppR.id.background_image)

        videoView = builder.findViewById(AppR.id.videoView)

        // Audio focus requests exist only from API 26. Setting none means starting the background
        // video does not ask for audio focus.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            videoView?.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE)
        }

        vrActivateButton = builder.findViewById(AppR.id.button_vr_activate)

        val mergeIntent = UriIntentFactory.createMergeIntent(requireContext())
        // The button shows only when both the resource flag is on and a merge intent can be built.
        // The same intent instance is captured for the click handler.
        vrActivateButton?.visibility = if (resources.getBoolean(R.bool.viewranger_merge__enabled) && mergeIntent != null) View.VISIBLE else View.GONE

        vrActivateButton?.setOnClickListener { view -> onActivateClick(mergeIntent, view) }

        signUpGoogleButton = builder.findViewById(AppR.id.button_signup_with_google)
        signUpFacebookButton = builder.findViewById(AppR.id.button_signup_with_facebook)
        signUpAppleButton = builder.findViewById(AppR.id.button_signup_with_apple)

        // With the flag off, the buttons keep whatever visibility the layout declares. Their click
        // listeners are attached either way.
        if (resources.getBoolean(R.bool.community__single_sign_on__enabled)) {
            signUpGoogleButton?.visibility = View.VISIBLE
            signUpFacebookButton?.visibility = View.VISIBLE
            signUpAppleButton?.visibility = View.VISIBLE
        }

        signUpGoogleButton?.setOnClickListener { view -> onGoogleSignUpClick(view) }
        signUpFacebookButton?.setOnClickListener { view -> onFacebookSignUpClick(view) }
        signUpAppleButton?.setOnClickListener { view -> onAppleSignUpClick(view) }

        registerButton = builder.findViewById(AppR.id.button_register)

        registerButton?.setOnClickListener { view -> onRegisterClick(view) }

        loginTextView = builder.findViewById(AppR.id.button_login)

        // The {login} placeholder in the template string is replaced with the localized login word
        // before the text is built.
        loginTextView?.text = HtmlTemplate
            .forString(requireContext(), R.string.onboarding_already_member_button)
            .replace("{login}", getString(R.string.login))
            .build()

        // The underline flag is OR-ed into the existing flags so that other paint flags are kept.
        loginTextView?.paintFlags = loginTextView?.paintFlags?.or(Paint.UNDERLINE_TEXT_FLAG) ?: 0

        loginTextView?.setOnClickListener { view -> onLoginClick(view) }

        skipButton = builder.findViewById(AppR.id.button_skip)

        skipButton?.setOnClickListener { view -> onSkipClick(view) }

        // After the texts are bound, so that a missing background turns them dark.
        setupBackgroundImage()

        // A missing key counts as true, so the onboarding is marked shown unless the arguments
        // explicitly store false.
        if (arguments?.getBoolean(ARG_SHOW_ONBOARDING, true) == true) {
            OnboardingPreferences(requireContext()).isShown = true
        }

        return builder.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Normal style with a fullscreen transparent theme makes the dialog cover the whole
        // screen.
        setStyle(STYLE_NORMAL, AppR.style.AppTheme_Dialog_FullscreenTransparent)
    }

    override fun onDestroy() {
        // Playback is stopped before the superclass teardown. This is a no-op when the video view
        // was never bound.
        videoView?.stopPlayback()

        super.onDestroy()
    }

    /**
     * The login result is only logged. Closing the dialog is left to the user observer in
     * onActivityCreated.
     */
    override fun onLoginFinished(fragment: LoginFragment, loginResult: LoginResult?) {
        AppLogger.log("ForceRegistrationDialogFragment", "LoginResult: ${loginResult?.type}")
    }

    private fun onSingleSignOnResult(singleSignOnData: Pair<SingleSignOnProvider, String>?) {
        // The token is the pair's second value. A null pair, an empty token or a whitespace-only
        // token does nothing. Unlike the other navigations, the dismiss here ignores the
        // close-when-navigating-away argument.
        if (singleSignOnData != null && !singleSignOnData.second.isBlank()) {
            dismiss()
            navigator()?.showFragment(
                SignInFragment.newNativeSignOnRegistration(
                    OAX(requireContext()), nativeSignOnProvider = singleSignOnData.first, idToken = singleSignOnData.second
                ),
                null
            )
        }
    }

    private fun setupBackgroundImage() {
        // The video background is used only when the device is not a tablet and is in phone
        // layout. Every other case uses the static image.
        if (!DeviceUtils.isTablet(requireContext()) && DeviceUtils.isPhoneLayout(requireActivity())) {
            // The static image is hidden so that only the video shows. The early return skips the
            // code below that would hide the video view.
            backgroundImage?.visibility = View.GONE

            setupVideoBackground()
            return
        }

        // When the image view itself is not found, this block is skipped. The text colors stay
        // unchanged and the video is still hidden.
        backgroundImage?.let {
            val rm = resources.displayMetrics

            // resize as fit for screen
            val width = rm.widthPixels
            // The drawable is cropped and resized to the full display size in pixels, for example
            // 1080 by 2340, so it fills the screen without distortion.
            val height = rm.heightPixels

            val fallbackBackgroundResourceId = ResourceLookup.getResourceId(requireContext(), "community__registration_fallback_background", "drawable")
            if (fallbackBackgroundResourceId != 0) {
                backgroundImage?.visibility = View.VISIBLE

                // load bitmap
                OAGlide.with(this)
                    .load(fallbackBackgroundResourceId)
                    .centerCrop()
                    .override(width, height)
                    .into(it)
            } else {
                // With neither video nor image there is no background, so the light texts are
                // switched to black.
                backgroundImage?.visibility = View.GONE
                applyFallbackTextColors()
            }
        }

        // No video background when the image background is used
        videoView?.visibility = View.GONE
    }

    private fun setupVideoBackground() {
        // The video is a surface view, so its z-order is set here explicitly before it becomes
        // visible.
        videoView?.setZOrderOnTop(true)
        videoView?.setZOrderMediaOverlay(true)

        // The listener consumes taps on the video, and its handler does nothing.
        videoView?.setOnClickListener { onVideoClick(it) }

        val videoPath = BackgroundVideoProvider.videoPath(requireContext())
        // A null path from the provider means there is no video, so the view is hidden and the
        // texts are darkened, as in the missing-image case.
        if (videoPath != null) {
            videoView?.visibility = View.VISIBLE

            videoView?.setVideoPath(videoPath)
            videoView?.setOnPreparedListener { onVideoPrepared(it) }
        } else {
            videoView?.visibility = View.GONE
            applyFallbackTextColors()
        }
    }

    private fun startSingleSignOn(provider: SingleSignOnProvider) {
        if (requireContext().isOnline) {
            when (provider) {
                SingleSignOnProvider.GOOGLE -> {
                    // A non-null pair from pending is handled at once. A sign-on result that
                    // arrives later through onActivityResult takes that method's non-merge branch.
                    SingleSignOnResults.pending(this)?.also {
                        onSingleSignOnResult(it)
                    }
                }

                // Facebook and Apple go straight to a direct sign-on registration screen. They
                // differ only in the label string and the provider.
                SingleSignOnProvider.FACEBOOK -> {
                    // close this window if we wanna navigate to login page
                    if (arguments == null || arguments?.getBoolean(ARG_CLOSE_WHEN_NAVIGATING_AWAY, true) == true) {
                        dismiss()
                    }

                    navigator()?.showFragment(
                        SignInFragment.newDirectSignOnRegistration(
                            OAX(requireContext()),
                            getString(R.string.community_login_facebookConnect),
                            SingleSignOnProvider.FACEBOOK,
                            arguments?.getBoolean(ARG_SHOW_ONBOARDING, true) ?: true,
                            NavItemType.fromRawValue(arguments?.getString(ARG_TARGET_MENU_ITEM_TYPE))
                        ),
                        null
                    )
                }

                SingleSignOnProvider.APPLE -> {
                    // close this window if we wanna navigate to login page
                    if (arguments == null || arguments?.getBoolean(ARG_CLOSE_WHEN_NAVIGATING_AWAY, true) == true) {
                        dismiss()
                    }

                    navigator()?.showFragment(
                        SignInFragment.newDirectSignOnRegistration(
                            OAX(requireContext()),
                            getString(R.string.community_login_signInWithApple),
                            SingleSignOnProvider.APPLE,
                            arguments?.getBoolean(ARG_SHOW_ONBOARDING, true) ?: true,
                            NavItemType.fromRawValue(arguments?.getString(ARG_TARGET_MENU_ITEM_TYPE))
                        ),
                        null
                    )
                }

                else -> {}
            }

        } else {
            showDialog(
                AlertDialogFragment.builder()
                    .message(getString(R.string.no_internet_connect))
                    .positiveButton(getString(R.string.ok))
                    .build(),
                null
            )
        }
    }

    /**
     * Black text is used only when no background image or video is shown. The null-safe calls make
     * this a no-op for views that are not yet bound.
     */
    private fun applyFallbackTextColors() {
        skipButton?.setTextColor(ContextCompat.getColor(requireContext(), R.color.oa_black))
        loginTextView?.setTextColor(ContextCompat.getColor(requireContext(), R.color.oa_black))
    }

    companion object Factory {
        /**
         * Its only job is to be distinct from the request codes that SingleSignOnResults
         * recognizes, so the two result paths do not overlap.
         */
        private const val MERGE_REQUEST_CODE = 853
        private const val ARG_WAIT_FOR_PROFILE_SYNC = "wait_for_profile_sync"
        private const val ARG_TARGET_MENU_ITEM_TYPE = "target_menu_item_type"
        private const val ARG_SHOW_ONBOARDING = "show_onboarding"
        private const val ARG_CLOSE_WHEN_NAVIGATING_AWAY = "close_when_navigating_away"

        /**
         * Creates a new instance of [ForceRegistrationDialogFragment].
         */
        @JvmStatic
        fun newInstance(showOnboarding: Boolean, closeWhenNavigatingAway: Boolean) =
            newInstanceWithArguments(
                showOnboarding = showOnboarding,
                closeWhenNavigatingAway = closeWhenNavigatingAway
            )

        /**
         * Every argument is always written, so fragments built here never have null arguments. A
         * null targetMenuItem stores a null string, which fromRawValue receives back as null.
         */
        @JvmStatic
        fun newInstanceWithArguments(
            showOnboarding: Boolean = false,
            closeWhenNavigatingAway: Boolean = true,
            waitForProfileSync: Boolean = false,
            targetMenuItem: NavItemType? = null
        ): ForceRegistrationDialogFragment {
            // The defaults here differ from the readers' defaults. For example, showOnboarding
            // defaults to false in this factory, while a bundle without that key is read as true.
            val args = Bundle()

            args.putBoolean(ARG_WAIT_FOR_PROFILE_SYNC, waitForProfileSync)

            args.putString(ARG_TARGET_MENU_ITEM_TYPE, targetMenuItem?.rawValue)

            args.putBoolean(ARG_SHOW_ONBOARDING, showOnboarding)

            args.putBoolean(ARG_CLOSE_WHEN_NAVIGATING_AWAY, closeWhenNavigatingAway)

            return ForceRegistrationDialogFragment().apply {
                arguments = args
            }
        }
    }
}
