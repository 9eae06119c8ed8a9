package com.dranovan.classifieds.feature.messages

import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.DetailPage
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.net.HttpURLConnection
import java.net.URL

/** The report screen's Block: the blocked member can no longer write to Ann. */
@RunWith(HostRunner::class)
class BlockUserTest {
    /** Ben writes to Ann about her listing 3002, as the member the back end signs in by id. */
    private fun benWrites(): Int {
        val c = URL(StubBackend.start() + "/messages?memberId=5002").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write("""{"listingId":"3002","body":"Still there?"}""".toByteArray()) }
        return c.responseCode
    }

    @Test
    fun blockedMemberCanNoLongerWrite() {
        val activity = InboxFromHome.report()
        assertEquals(200, benWrites())
        InboxFromHome.confirm(activity, R.id.block_button)
        DetailPage.until { activity.isFinishing }
        assertTrue(activity.isFinishing)
        assertEquals(403, benWrites())
    }
}
