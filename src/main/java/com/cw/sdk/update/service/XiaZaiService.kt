/*
 * A started service that takes an http URL from the intent and downloads it into the cache
 * Download folder as notice.apk, then launches the system installer. onStartCommand chooses
 * between installing the saved file and downloading it again. The downloader reports back through
 * the listener callbacks, and onComplete schedules the install. The install step uses a file URI,
 * a FileProvider URI or the unknown-sources settings screen, depending on the API level.
 */
package com.cw.sdk.update.service

import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.provider.Settings
import android.support.v4.content.FileProvider
import android.text.TextUtils

import com.cw.sdk.update.file.createFileWithParents
import com.cw.sdk.update.net.Downloader
import com.cw.sdk.update.storage.FileManager
import com.cw.sdk.update.storage.Logger

import java.io.File

class XiaZaiService : Service(), Downloader.DownloadListener {

    /**
     * The authority passed to FileProvider. It is read from the intent on every start command.
     */
    private var fileProviderAuthority: String = ""

    /** The URL whose download this service finished: only then is the file installed as it is. */
    private var downloadedUrl: String? = null

    private val downloader = Downloader.create(this)

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val url = intent?.getStringExtra("url")
        fileProviderAuthority = intent?.getStringExtra("key_file_provider") ?: ""
        // Only non-empty URLs starting with "http" are acted on. Any other intent leaves the
        // service idle.
        if (!TextUtils.isEmpty(url) && url != null && url.startsWith("http")) {
            val filePath = FileManager.downloadDir(this).absoluteFile
            val file = File(filePath, "notice.apk")
            try {
                // A failure here is only logged. The exists check below then decides whether a
                // download runs.
                createFileWithParents(file)
            } catch (e: Exception) {
                Logger.logError("创建文件夹及文件失败")
            }

            if (file.exists()) {
                // downloadedUrl lives only in memory. After the service is recreated, an existing
                // file is therefore deleted and downloaded again.
                if (file.length() > 0 && url == downloadedUrl) {
                    installApk(file)
                } else {
                    file.delete()
                    downloader.download(url, FileManager.downloadDir(this).absolutePath, "notice.apk")
                }
            } else {
                downloader.download(url, FileManager.downloadDir(this).absolutePath, "notice.apk")
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onStart(url: String, savePath: String, fileName: String, fileSize: Long) {
        Logger.logDebug("下载服务启动中。。。")
    }

    override fun onComplete(url: String, savePath: String, fileName: String) {
        downloadedUrl = url
        // Handler() binds to the calling thread's looper, which is the UI thread because the
        // downloader posts callbacks there. Installation starts 3000 ms after completion.
        Handler().postDelayed({
            Logger.logDebug("下载完成，文件保存在$savePath 文件夹下，文件名是$fileName")
            installApk(File(savePath, fileName))
        }, 3000)
    }

    private fun installApk(file: File) {
        // Below N the APK is opened through a file URI. From N a FileProvider URI is used, and
        // from O the app must also be allowed to install packages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val hasInstallPermission = packageManager.canRequestPackageInstalls()
                // Without that permission, the settings screen opens and nothing is installed. The
                // service has to be started again after the user grants it.
                if (!hasInstallPermission) {
                    val packageURI = Uri.parse("package:$packageName")
                    val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                } else {
                    installWithFileProvider(file)
                }
            } else {
                installWithFileProvider(file)
            }
        } else {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
            startActivity(intent)
            // Ends the whole app process right after the installer is started.
            System.exit(0)
        }
    }

    private fun installWithFileProvider(file: File) {
        val apkUri = try {
            FileProvider.getUriForFile(this,
                    fileProviderAuthority, file)
        } catch (e: RuntimeException) {
            Logger.logError("file_provider必须声明且正确，$e")
            return
        }
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
        startActivity(intent)
        System.exit(0)
    }


    override fun onProgress(url: String, savePath: String, fileName: String, done: Long, total: Long, progress: Int) {
    }
}
