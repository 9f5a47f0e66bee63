/*
 * Storage helpers: a human-readable size formatter and the location of the download folder.
 */
package com.cw.sdk.update.storage

import android.content.Context

import java.io.File
import java.math.BigDecimal

class FileManager {
    companion object {

        /**
         * Divides by 1024 at each step and stops at the first unit where the value is at least 1,
         * rounding half up to two decimals. For example, 1536 becomes 1.5 KB, printed as "1.50KB".
         * Anything under 1024 bytes gives "0K".
         */
        fun formatSize(size: Double): String {
            var kiloByte = size / 1024
            if (kiloByte < 1) {
                return "0K"
            }
            var megaByte = kiloByte / 1024
            if (megaByte < 1) {
                return BigDecimal(kiloByte.toString()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB"
            }

            val gigaByte = megaByte / 1024
            if (gigaByte < 1) {
                return BigDecimal(megaByte.toString()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB"
            }

            val teraBytes = gigaByte / 1024
            if (teraBytes < 1) {
                return BigDecimal(gigaByte.toString()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB"
            }
            return BigDecimal(teraBytes).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB"
        }

        fun downloadDir(context: Context): File {
            val file = context.cacheDir
            // Only builds the path. The folder is created by callers such as
            // createFileWithParents.
            return File("${file.absolutePath}/Download")
        }
    }

}
