// Stand-in for Agora's RTM SDK and its service, which no registry serves; the service runs in process.
// It keeps the logged-in clients by user id, delivers their peer messages and tells subscribers
// of a peer's online status, all on one service thread of its own.
package io.agora.rtm;

import android.content.Context;
import io.agora.rtm.RtmStatusCode.ConnectionChangeReason;
import io.agora.rtm.RtmStatusCode.ConnectionState;
import io.agora.rtm.RtmStatusCode.LoginError;
import io.agora.rtm.RtmStatusCode.PeerMessageError;
import io.agora.rtm.RtmStatusCode.PeerOnlineState;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RtmClient {
  private static final ExecutorService SERVICE = Executors.newSingleThreadExecutor();
  private static final Map<String, RtmClient> ONLINE = new HashMap<>();
  private static final Map<String, Set<RtmClient>> SUBSCRIBERS = new HashMap<>();

  private final RtmClientListener listener;
  private String userId;

  private RtmClient(RtmClientListener listener) {
    this.listener = listener;
  }

  /**
   * context and appId are ignored in this stub. Agora's createInstance uses the appId to pick the
   * project the client joins.
   */
  public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) {
    return new RtmClient(listener);
  }

  /**
   * The token is never checked in this stub, unlike Agora's service, which authenticates the login
   * with it.
   */
  public void login(String token, String userId, ResultCallback<Void> callback) {
    SERVICE.execute(() -> {
      if (userId == null || userId.isEmpty()) {
        callback.onFailure(new ErrorInfo(LoginError.LOGIN_ERR_INVALID_ARGUMENT, "empty user id"));
        return;
      }
      if (this.userId != null) {
        callback.onFailure(new ErrorInfo(LoginError.LOGIN_ERR_ALREADY_LOGIN, "already logged in"));
        return;
      }
      RtmClient previous = ONLINE.put(userId, this);
      this.userId = userId;
      if (previous != null) {
        previous.goOffline(ConnectionState.CONNECTION_STATE_ABORTED, ConnectionChangeReason.CONNECTION_CHANGE_REASON_REMOTE_LOGIN);
      } else {
        publish(userId, PeerOnlineState.PEER_ONLINE_STATE_ONLINE);
      }
      listener.onConnectionStateChanged(ConnectionState.CONNECTION_STATE_CONNECTED, ConnectionChangeReason.CONNECTION_CHANGE_REASON_LOGIN_SUCCESS);
      callback.onSuccess(null);
    });
  }

  public void logout(ResultCallback<Void> callback) {
    SERVICE.execute(() -> {
      if (userId != null) {
        ONLINE.remove(userId);
        publish(userId, PeerOnlineState.PEER_ONLINE_STATE_OFFLINE);
      }
      goOffline(ConnectionState.CONNECTION_STATE_DISCONNECTED, ConnectionChangeReason.CONNECTION_CHANGE_REASON_LOGOUT);
      callback.onSuccess(null);
    });
  }

  public RtmMessage createMessage(String text) {
    return new RtmMessage(text);
  }

  public void sendMessageToPeer(String peerId, RtmMessage message, SendMessageOptions options, ResultCallback<Void> callback) {
    SERVICE.execute(() -> {
      RtmClient peer = ONLINE.get(peerId);
      if (userId == null) {
        callback.onFailure(new ErrorInfo(PeerMessageError.PEER_MESSAGE_ERR_USER_NOT_LOGGED_IN, "not logged in"));
      } else if (peer == null) {
        callback.onFailure(new ErrorInfo(PeerMessageError.PEER_MESSAGE_ERR_PEER_UNREACHABLE, peerId + " is offline"));
      } else {
        peer.listener.onMessageReceived(message, userId);
        callback.onSuccess(null);
      }
    });
  }

  public void subscribePeersOnlineStatus(Set<String> peerIds, ResultCallback<Void> callback) {
    SERVICE.execute(() -> {
      if (userId == null) {
        callback.onFailure(new ErrorInfo(PeerMessageError.PEER_MESSAGE_ERR_USER_NOT_LOGGED_IN, "not logged in"));
        return;
      }
      Map<String, Integer> status = new HashMap<>();
      for (String peerId : peerIds) {
        SUBSCRIBERS.computeIfAbsent(peerId, k -> new HashSet<>()).add(this);
        status.put(peerId, ONLINE.containsKey(peerId) ? PeerOnlineState.PEER_ONLINE_STATE_ONLINE : PeerOnlineState.PEER_ONLINE_STATE_OFFLINE);
      }
      callback.onSuccess(null);
      listener.onPeersOnlineStatusChanged(status);
    });
  }

  private void goOffline(int state, int reason) {
    userId = null;
    SUBSCRIBERS.values().forEach(subscribers -> subscribers.remove(this));
    listener.onConnectionStateChanged(state, reason);
  }

  private static void publish(String userId, int state) {
    for (RtmClient subscriber : SUBSCRIBERS.getOrDefault(userId, Collections.emptySet())) {
      subscriber.listener.onPeersOnlineStatusChanged(Collections.singletonMap(userId, state));
    }
  }
}
