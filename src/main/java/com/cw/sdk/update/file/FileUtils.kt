/*
 * Creates a file together with any missing parent directories, or calls mkdirs when the path is
 * already a directory.
 */
package com.cw.sdk.update.file

import java.io.File

fun createFileWithParents(file: File) {
    if (file.isDirectory) {
        file.mkdirs()
    } else {
        file.parentFile.run {
            if (!exists()) {
                if (mkdirs()) file.createNewFile()
            } else {
                file.createNewFile()
            }
        }
    }
}
