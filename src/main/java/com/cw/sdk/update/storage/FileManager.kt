package com.cw.sdk.update.storage

import android.content.Context

import java.io.File
import java.math.BigDecimal

class FileManager {
    companion object {

        fun formatSize(size: Double): String {
            var kiloByte = size / 1024
            if (kiloByte < 1) {
                return "0K"
            }
            var megaByte = kiloByte / 1024
            if (megaByte < 1) {
                val result1 = BigDecimal(kiloByte.toString()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                return result1 + "KB"
            }

            val gigaByte = megaByte / 1024
            if (gigaByte < 1) {
                val result2 = BigDecimal(megaByte.toString()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                return result2 + "MB"
            }

            val teraBytes = gigaByte / 1024
            if (teraBytes < 1) {
                val result3 = BigDecimal(gigaByte.toString()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                return result3 + "GB"
            }
            val result4 = BigDecimal(teraBytes).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
            return result4 + "TB"
        }

        fun downloadDir(context: Context): File {
            val file = context.cacheDir
            return File("${file.absolutePath}/Download")
        }
    }

}
