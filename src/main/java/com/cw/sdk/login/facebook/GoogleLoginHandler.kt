package com.cw.sdk.login.facebook

import android.app.Activity
import android.content.Intent
import com.cw.sdk.ActivityResultAdapter
import com.cw.sdk.ActivityResultHandler
import com.cw.sdk.AppResources
import com.cw.sdk.CwSdk
import com.cw.sdk.login.ApiCallback
import com.cw.sdk.login.LoginListener
import com.cw.sdk.login.LoginProvider
import com.cw.sdk.login.SignInResultListener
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

class GoogleLoginHandler : LoginProvider {
    private var googleSignInClient: GoogleSignInClient? = null
    // Request code of the Google sign-in activity
    private val requestCode = 1020

    private var activityResultListener: SignInResultListener? = null
    private var fallbackResultListener: ActivityResultHandler? = null

    override fun getType(): Int = AppResources.LoginType.google

    override fun getPlatform(): Int = AppResources.LoginType.google

    override fun getSelectIcon(): Int = AppResources.LoginType.gg_select

    override fun getDisplayName(): String = "Google Account"

    override fun signIn(callback: LoginListener, activity: Activity, vararg obj: Any) {

        val sdk = CwSdk.getInstance()
        val client = sdk.getSdkConfig().getString("google_account_client_id")
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestIdToken(client).build()

        if (activity !is SignInActivity) {
            if (null == fallbackResultListener) {
                fallbackResultListener = object : ActivityResultAdapter() {
                    override fun onActivityResult(resultRequestCode: Int, resultCode: Int, data: Intent?) {
                        if (requestCode == resultRequestCode) {
                            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                            try {
                                val account = task.getResult(ApiException::class.java)
                                val idToken: String? = account?.idToken
                                val email = account?.email
                                callback.onResult(UserResult(6, email, email, idToken))
                            } catch (e: ApiException) {
                                e.printStackTrace()
                                callback.onResult(AuthResult(AuthResult.ERROR_EXCEPTION, e.message, 6))
                            }
                        }
                    }
                }

                CwSdk.getInstance().addActivityResultHandler(fallbackResultListener)
            }
        } else {
            if (null == activityResultListener) {
                activityResultListener = object : SignInResultListener {
                    override fun onActivityResult(resultRequestCode: Int, resultCode: Int, data: Intent?) {
                        if (requestCode == resultRequestCode) {
                            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                            try {
                                val account = task.getResult(ApiException::class.java)
                                val idToken: String? = account?.idToken
                                val email = account?.email
                                callback.onResult(UserResult(6, email, email, idToken))
                            } catch (e: ApiException) {
                                e.printStackTrace()
                                callback.onResult(AuthResult(AuthResult.ERROR_EXCEPTION, e.message, 6))
                            }
                        }
                    }
                }
                activity.addActivityResultListener(activityResultListener)
            }
        }

        googleSignInClient = GoogleSignIn.getClient(activity, gso)

        activity.startActivityForResult(googleSignInClient?.signInIntent, requestCode)
    }

    override fun signOut(callback: ApiCallback) {

        if (null == googleSignInClient) {
            System.out.println("mGoogleSignInClient is null ,now to create")
            val sdk = CwSdk.getInstance()
            val client = sdk.getSdkConfig().getString("google_account_client_id")
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestIdToken(client).build()
            val sdk0 = CwSdk.getInstance()
            googleSignInClient = GoogleSignIn.getClient(sdk0.getContext(), gso)
        }


        googleSignInClient?.let {
            it.signOut()
                    ?.addOnCompleteListener(object : OnCompleteListener<Void> {
                        override fun onComplete(task: Task<Void>) {
                            callback.onSuccess()
                        }

                    })
                    ?.addOnFailureListener(object : OnFailureListener {
                        override fun onFailure(e: Exception) {
                            callback.onSuccess();
                        }
                    })
                    ?.addOnCanceledListener(object : OnCanceledListener {
                        override fun onCanceled() {
                            callback.onSuccess();
                        }
                    })
                    ?.addOnSuccessListener(object : OnSuccessListener<Void> {
                        override fun onSuccess(result: Void?) {
                            callback.onSuccess()
                        }
                    });
        }

    }

}
