/*
 * Runs the RTM channel from simulated Dart sides, each in its own MainActivity. The users meet
 * through the in-process RTM service. One test logs two users in, sends a message and watches one
 * user's event stream for the other's logout. The other test checks the error answers Dart can
 * get.
 */
package com.mimeren.icare

import com.mimeren.icare.agora.AgoraMethodCallHandler
import io.agora.rtm.RtmStatusCode.LoginError
import io.agora.rtm.RtmStatusCode.PeerMessageError
import io.agora.rtm.RtmStatusCode.PeerOnlineState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AgoraRtmTest {
    private val rtm = "io.agora.rtm.channel"

    /**
     * Each call builds a new activity, so each user has its own engine, handler and RtmClient.
     */
    private fun user() = DartSide(Robolectric.buildActivity(MainActivity::class.java).setup().get())

    /**
     * Waits because the client answers from its service thread, through the UI thread.
     */
    private fun DartSide.login(userId: String) =
        call(rtm, "login", mapOf("appId" to "app", "token" to null, "userId" to userId)).await()

    @Test
    fun usersExchangeMessagesAndSeeEachOtherGoOffline() {
        val alice = user()
        val bob = user()
        val aliceEvents = alice.listen("io.agora.rtm.event.channel")
        val bobMessages = bob.listen("io.agora.rtm.message.channel")
        assertTrue(alice.login("alice").done)
        bob.login("bob")
        // Alice subscribes to Bob, so Bob's later logout reaches her event stream.
        alice.call(rtm, "subscribePeersOnlineStatus", mapOf("peerIds" to listOf("bob"))).await()

        // A null errorCode after await means the handler answered success.
        assertEquals(null, alice.call(rtm, "sendMessageToPeer", mapOf("peerId" to "bob", "text" to "hello")).await().errorCode)
        await { bobMessages.isNotEmpty() }
        assertEquals(listOf(mapOf("peerId" to "alice", "text" to "hello")), bobMessages)

        bob.call(rtm, "logout", emptyMap()).await()
        // The status change that Bob's logout publishes to his subscriber, keyed by his user id.
        val offline = mapOf("event" to "onPeersOnlineStatusChanged", "peersStatus" to mapOf("bob" to PeerOnlineState.PEER_ONLINE_STATE_OFFLINE))
        await { offline in aliceEvents }
    }

    @Test
    fun failuresAnswerDartWithErrors() {
        val carol = user()
        // Needs no await: without a client, the handler answers at once with NOT_LOGGED_IN.
        assertEquals(AgoraMethodCallHandler.NOT_LOGGED_IN, carol.call(rtm, "sendMessageToPeer", mapOf("peerId" to "x", "text" to "hi")).errorCode)
        // This call creates Carol's client. The empty user id then fails inside login.
        assertEquals(LoginError.LOGIN_ERR_INVALID_ARGUMENT.toString(), carol.login("").errorCode)
        // The failed login left the client's user id unset, so this login on the same client
        // succeeds.
        carol.login("carol")
        val toOffline = carol.call(rtm, "sendMessageToPeer", mapOf("peerId" to "nobody", "text" to "hi")).await()
        assertEquals(PeerMessageError.PEER_MESSAGE_ERR_PEER_UNREACHABLE.toString(), toOffline.errorCode)
        // Answered notImplemented even after login, because the method is not in the handler's
        // set.
        assertTrue(carol.call(rtm, "joinChannel", emptyMap()).notImplemented)
    }
}
