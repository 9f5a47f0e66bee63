/*
 * Signs a player in with a Google account and signs them out again, reporting to the SDK's login
 * and API callbacks. execute stores the caller and builds sign-in options from the configured
 * client ID. It then makes sure a result listener for request code 1020 is in place and starts
 * Google's sign-in activity. That listener later turns the returned intent into a success or an
 * error for the stored caller. logout reuses the client made by execute, or builds one from the
 * SDK context if none exists, and reports every outcome of the sign-out as completion.
 */
package com.cw.sdk.login.facebook

import android.app.Activity
import android.content.Intent
import com.cw.sdk.ActivityResultHandler as HostResultHandler
import com.cw.sdk.R
import com.cw.sdk.CwSdk
import com.cw.sdk.callback.LoginPlugin
import com.cw.sdk.callback.ApiCallback
import com.cw.sdk.callback.LoginListener
import com.cw.sdk.callback.ActivityResultListener
import com.cw.sdk.ui.AuthResult
import com.cw.sdk.ui.SignInActivity
import com.cw.sdk.ui.UserResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task

class GoogleLoginHandler : LoginPlugin {
    /**
     * Set by each execute call and reused by logout; null until one of them builds it.
     */
    private var googleSignInClient: GoogleSignInClient? = null
    // Request code of the Google sign-in activity
    private val requestCode = 1020

    /**
     * Used when sign-in starts from a SignInActivity; it is built on the first such call and kept
     * for later ones.
     */
    private var activityResultListener: ActivityResultListener? = null
    /**
     * Used when sign-in starts from any other activity; it is built and registered with CwSdk
     * once, on the first such call.
     */
    private var fallbackResultListener: HostResultHandler? = null
    // the caller of the latest sign-in: the result listeners are made once and answer it
    private var callback: LoginListener? = null

    override fun getIcon(): Int = R.drawable.google

    override fun getPressedIcon(): Int = R.drawable.google

    override fun getSelectedIcon(): Int = R.drawable.gg_select

    override fun getName(): String = "Google Account"

    override fun execute(callback: LoginListener, activity: Activity, vararg obj: Any) {
        this.callback = callback

        val sdk = CwSdk.getInstance()
        // The configured client ID is passed to requestIdToken, so a successful result carries an
        // ID token alongside the email.
        val client = sdk.getSdkConfig().getString("google_account_client_id")
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestIdToken(client).build()

        // This branch picks how the result is routed: a SignInActivity takes a listener directly,
        // while any other activity gets a handler registered with CwSdk instead.
        if (activity !is SignInActivity) {
            if (null == fallbackResultListener) {
                fallbackResultListener = object : HostResultHandler() {
                    override fun onActivityResult(resultRequestCode: Int, resultCode: Int, data: Intent?) {
                        // Results for other request codes are ignored, and resultCode is not
                        // checked, so a cancelled sign-in also reaches getResult and comes out as
                        // an ApiException.
                        if (requestCode == resultRequestCode) {
                            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                            try {
                                // getResult throws ApiException when sign-in failed, which sends
                                // the flow to the error report in the catch block.
                                val account = task.getResult(ApiException::class.java)
                                val idToken: String? = account?.idToken
                                val email = account?.email
                                // The email fills both of the first two text fields, and the ID
                                // token may be null; the same value 6 is also passed in the error
                                // result below.
                                this@GoogleLoginHandler.callback?.onLoginSuccess(UserResult(6, email, email, idToken))
                            } catch (e: ApiException) {
                                e.printStackTrace()
                                // Failures go to onUserInfo rather than onLoginSuccess, carrying
                                // the exception's message, which may be null.
                                this@GoogleLoginHandler.callback?.onUserInfo(AuthResult(AuthResult.exception, e.message, 6))
                            }
                        }
                    }
                }

                CwSdk.getInstance().addActivityResultHandler(fallbackResultListener)
            }
        } else {
            if (null == activityResultListener) {
                activityResultListener = object : ActivityResultListener {
                    override fun onActivityResult(resultRequestCode: Int, resultCode: Int, data: Intent?) {
                        // Same handling as the host handler above: filter on request code, then
                        // report either success or the ApiException.
                        if (requestCode == resultRequestCode) {
                            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                            try {
                                val account = task.getResult(ApiException::class.java)
                                val idToken: String? = account?.idToken
                                val email = account?.email
                                this@GoogleLoginHandler.callback?.onLoginSuccess(UserResult(6, email, email, idToken))
                            } catch (e: ApiException) {
                                e.printStackTrace()
                                this@GoogleLoginHandler.callback?.onUserInfo(AuthResult(AuthResult.exception, e.message, 6))
                            }
                        }
                    }
                }
            }
            // This call sits outside the null check, so it runs on every execute from a
            // SignInActivity, whereas the host handler is registered only when it is first
            // created.
            activity.addActivityResultListener(activityResultListener)
        }

        // A new client replaces any earlier one on each call, and logout signs out whichever
        // client was made last.
        googleSignInClient = GoogleSignIn.getClient(activity, gso)

        // requestCode ties the launched activity to the listener checks above; changing one
        // without the other leaves results unhandled.
        activity.startActivityForResult(googleSignInClient?.signInIntent, requestCode)
    }

    override fun logout(callback: ApiCallback) {

        // Covers logout before any execute in this instance: a client is built from the SDK's
        // context with the same options, so sign-out can still proceed.
        if (null == googleSignInClient) {
            System.out.println("mGoogleSignInClient is null ,now to create")
            val sdk = CwSdk.getInstance()
            val client = sdk.getSdkConfig().getString("google_account_client_id")
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestIdToken(client).build()
            googleSignInClient = GoogleSignIn.getClient(sdk.getContext(), gso)
        }


        // Every outcome ends in callback.onComplete. The complete listener fires for any result,
        // and one of the success, failure or cancel listeners fires as well, so the callback is
        // reached twice per sign-out.
        googleSignInClient?.let {
            it.signOut()
                    ?.addOnCompleteListener(object : OnCompleteListener<Void> {
                        override fun onComplete(task: Task<Void>) {
                            callback.onComplete()
                        }

                    })
                    ?.addOnFailureListener(object : OnFailureListener {
                        override fun onFailure(e: Exception) {
                            callback.onComplete();
                        }
                    })
                    ?.addOnCanceledListener(object : OnCanceledListener {
                        override fun onCanceled() {
                            callback.onComplete();
                        }
                    })
                    ?.addOnSuccessListener(object : OnSuccessListener<Void> {
                        override fun onSuccess(result: Void?) {
                            callback.onComplete()
                        }
                    });
        }

    }

}
