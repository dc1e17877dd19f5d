/*
 * Checks how RemoteData picks its data for each DataSource when given a JSON body served at one
 * URL, a file in the app's files folder, or nothing at all. Asking for saved data while a body is
 * served returns the remote list, and the same list still comes back after serving stops. Asking
 * for remote data when the served body is not a list falls back to the bundled list and not to a
 * saved file. Asking for local data under a name with nothing bundled gives no list and a "No
 * Data" error.
 */
package com.allavia.fresco

import com.allavia.fresco.model.EventLocation
import com.allavia.fresco.utility.RemoteData
import com.allavia.fresco.utility.RemoteData.DataSource
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.URL

class RemoteDataTest : AppTest() {

    private val url = URL("https://data.example/test/locations.json")

    /**
     * Passing a null body is how the tests take the remote data away, as they also do part-way
     * through a test.
     */
    @After
    fun stopServing() = serve(url.path, null)

    /**
     * fetch reports through a callback, so the pair is stored in result and idleUntil waits until
     * it is set; this works whether the callback runs at once or later.
     */
    private fun <T> RemoteData<T>.get(source: DataSource): Pair<List<T>?, Error?> {
        var result: Pair<List<T>?, Error?>? = null
        fetch(source) { data, error -> result = Pair(data, error) }
        idleUntil { result != null }
        return result!!
    }

    /**
     * The served JSON spells the key "stagename" while this field is stageName, so the key
     * matching must ignore case, both from the remote body and from the saved copy.
     */
    data class Stage(val stageName: String)

    private fun names(result: Pair<List<EventLocation>?, Error?>) = result.first!!.map { it.name }

    @Test
    fun savedFallsBackToRemoteWhoseCopyIsKept() {
        val data = RemoteData(url, "locations", EventLocation::class.java)
        serve(url.path, """[{"name": "Remote Stage", "latitude": 52.4, "longitude": -0.9}]""")
        assertEquals(listOf("Remote Stage"), names(data.get(DataSource.saved)))

        // With nothing served, the saved source can only answer from the copy kept by the fetch
        // above.
        serve(url.path, null)
        assertEquals(listOf("Remote Stage"), names(data.get(DataSource.saved)))

        // a field named with capitals comes back from the saved copy too
        val stages = RemoteData(url, "stages", Stage::class.java)
        serve(url.path, """[{"stagename": "Bandstand"}]""")
        assertEquals(listOf(Stage("Bandstand")), stages.get(DataSource.remote).first)
        serve(url.path, null)
        assertEquals(listOf(Stage("Bandstand")), stages.get(DataSource.saved).first)
    }

    @Test
    fun remoteFallsBackToTheBundledDataNotTheSavedCopy() {
        // A saved file with a different name is written first, so the result shows that the remote
        // fallback skips it.
        File(RuntimeEnvironment.getApplication().filesDir, "locations").writeText("""[{"name": "Saved Stage"}]""")
        // The body is an object, not a list, so the remote data can't be read as locations.
        serve(url.path, """{"not": "a list"}""")
        val bundled = names(RemoteData(url, "locations", EventLocation::class.java).get(DataSource.remote))
        assertEquals(listOf("Market Square", "Bandstand", "Library Garden", "Church Lawn", "Car Park Stage"), bundled)
    }

    /**
     * The name "missing" has neither a saved file nor bundled data, so the fetch fails with a null
     * list.
     */
    @Test
    fun nothingBundledIsAnError() {
        val (data, error) = RemoteData(url, "missing", EventLocation::class.java).get(DataSource.local)
        assertNull(data)
        assertEquals("No Data", error!!.message)
    }
}
