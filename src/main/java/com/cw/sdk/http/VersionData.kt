/*
 * Serializable update details: the APK URL, launch class, package name, force flag and remarks.
 */
package com.cw.sdk.http

import android.support.annotation.Keep
import java.io.Serializable

@Keep
data class VersionData(var apkUrl: String?, var apkLaunchClassName: String?, var apkPackageName: String?, var isForce: Boolean?, var remarkList: List<Remark>) : Serializable
