/*
 * A serializable pair of an integer state and the version details.
 */
package com.cw.sdk.http

import android.support.annotation.Keep
import java.io.Serializable

@Keep
class UpdateData(var state: Int, var data: VersionData) : Serializable
