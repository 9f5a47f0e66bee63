/*
 * Dialog handler that does nothing, so a button needs no extra action.
 */
package com.c.g.l

import android.content.DialogInterface

internal object EmptyDialogCallback {
    fun handle(dialog: DialogInterface) {

    }

}
