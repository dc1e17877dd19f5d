/*
 * Loads a list of T from a JSON array held in one of three sources and hands it to a callback,
 * falling back along a fixed chain when a source yields nothing. fetch starts a thread that runs
 * doFetch, which reads the chosen source and, on failure, calls itself with the next source. A
 * successful remote read is also written to a private file named after name, which the saved
 * source reads later. When LocalApplication.context is null, every source yields null and the
 * callback receives Error("No Data").
 */
package com.allavia.fresco.utility

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.allavia.fresco.ui.general.LocalApplication
import java.io.File
import java.io.InputStream
import java.io.InputStreamReader
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import kotlin.concurrent.thread

class RemoteData<T>(val url: URL, val name: String, val clazz: Class<T>) {
    // When set, the callback runs on the fetching thread instead of the main thread
    var callbackOnFetchThread: Boolean = false

    // Each field is matched to the JSON key equal to its name in lower case, when read and when
    // saved, so keys must be all lower case.
    private val gson = GsonBuilder().setFieldNamingStrategy { it.name.toLowerCase() }.create()

    enum class DataSource {
        remote,
        local,
        saved;

        // The chain runs saved → remote → local → stop, so one fetch tries at most three sources,
        // each once, and never loops.
        val next: DataSource?
            get() = when (this) {
                remote -> local
                local -> null
                saved -> remote
            }
    }

    fun fetch(source: DataSource, callback: (List<T>?, Error?) -> Unit) {
        // Each fetch starts a new thread. The callback runs on the main thread unless
        // callbackOnFetchThread is set.
        thread {
            this.doFetch(source) { result, error ->
                if (this.callbackOnFetchThread) callback(result, error)
                else Handler(Looper.getMainLooper()).post { callback(result, error) }
            }
        }
    }

    private fun doFetch(source: DataSource, callback: (List<T>?, Error?) -> Unit) {
        var result: List<T>? = null

        when (source) {
            DataSource.remote -> {
                val stream = getRemoteStream()
                if (stream != null) result = read(stream)
            }
            DataSource.local -> {
                val stream = getAppStream()
                if (stream != null) result = read(stream)
            }
            DataSource.saved -> {
                result = getSavedData()
            }
        }

        // A JSON array with no elements gives an empty, non-null list, which counts as success: it
        // is saved and no fallback runs.
        if (result != null) {
            // Only remote results are saved, so data from the saved file or the assets is never
            // written back.
            if (source == DataSource.remote) save(result)
            callback(result, null)
            return
        }

        val next = source.next
        if (next != null) doFetch(next, callback)
        else callback(null, Error("No Data"))
    }

    // -- Remote

    private fun getRemoteStream(): InputStream? {
        LocalApplication.context ?: return null

        return try {
            // A URL that does not give an HTTPS connection makes this cast throw; the catch
            // returns null and doFetch falls back to the assets.
            val conn = url.openConnection() as HttpsURLConnection
            conn.connect()
            conn.inputStream
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    // -- Save

    private fun getCachedFile(): File? {
        // Only file.name is used afterwards, and openFileInput and openFileOutput resolve that
        // name in the same filesDir.
        return File(LocalApplication.context?.filesDir ?: return null, name)
    }

    private fun getSavedData(): List<T>? {
        val file = getCachedFile() ?: return null
        val context = LocalApplication.context ?: return null

        return try {
            // If nothing was saved yet, opening the file throws, which gives null, and the fetch
            // moves on to remote.
            context.openFileInput(file.name).use { s ->
                read(s)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun save(data: List<T>) {
        val context = LocalApplication.context ?: return
        val file = getCachedFile() ?: return

        try {
            val json = gson.toJson(data)
            // MODE_PRIVATE replaces any earlier contents, so the file holds only the latest remote
            // list.
            context.openFileOutput(file.name, Context.MODE_PRIVATE).use { s ->
                s.write(json.toByteArray())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // -- App

    private fun getAppStream(): InputStream? {
        // For example, a name of "menu" reads assets/json/menu.json.
        val filename = "json/$name.json"

        return try {
            LocalApplication.context?.assets?.open(filename)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    // -- Read

    private fun read(stream: InputStream): List<T>? {

        try {
            val parser = JsonParser()
            val json = parser.parse(InputStreamReader(stream))
            // A top-level value that is not an array throws here and is caught, so read returns
            // null.
            val jsonArray = json.asJsonArray

            val result = mutableListOf<T>()
            jsonArray.forEach {
                result.add(gson.fromJson(it, clazz))
            }

            // read closes the stream on both paths, so callers pass it in and never close it
            // themselves.
            stream.close()

            return result
        } catch (e: Exception) {
            stream.close()
            e.printStackTrace()
            return null
        }
    }
}
