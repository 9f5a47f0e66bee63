package com.cw.sdk.bonus.bean

import android.support.annotation.Keep

/** The bonus server's reply data: the phone number it shows. */
@Keep
data class BonusList(var phone: String?)
