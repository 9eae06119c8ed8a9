package com.dranovan.classifieds.helper

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads one file (a listing's remote photo, to edit it) into the app's cache folder on a
 * background thread, and tells the listener on the main thread. A cancelled download tells
 * nobody.
 */
class FileDownloader(context: Context, private val listener: FileDownloaderListener) {

    interface FileDownloaderListener {
        fun onDownloadCompleted(downloader: FileDownloader)
        fun onDownloadFailed(fileDownloader: FileDownloader, errorMessage: String)
    }

    private val cacheDir: File = context.cacheDir
    private val mainHandler = Handler(Looper.getMainLooper())
    @Volatile
    private var cancelled = false
    private var destinationFile: File? = null

    /** The downloaded file; null until a download completes. */
    fun getDestinationFile(): File? = destinationFile

    /** The downloaded file's path; null until a download completes. */
    fun getDestinationFileUri(): String? = destinationFile?.absolutePath

    fun cancel() {
        cancelled = true
    }

    fun download(url: String) {
        Thread {
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                try {
                    if (connection.responseCode !in 200..299) {
                        throw java.io.IOException("HTTP " + connection.responseCode)
                    }
                    val name = url.substringAfterLast('/').substringBefore('?').ifEmpty { "download" }
                    val file = File.createTempFile("download_", "_$name", cacheDir)
                    connection.inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
                    mainHandler.post {
                        if (!cancelled) {
                            destinationFile = file
                            listener.onDownloadCompleted(this)
                        }
                    }
                } finally {
                    connection.disconnect()
                }
            } catch (e: Exception) {
                val message = e.message ?: e.javaClass.simpleName
                mainHandler.post { if (!cancelled) listener.onDownloadFailed(this, message) }
            }
        }.start()
    }
}
