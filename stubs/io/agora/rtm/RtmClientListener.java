// Stand-in for Agora's RTM SDK and its service, which no registry serves; the service runs in process.
package io.agora.rtm;

import java.util.Map;

public interface RtmClientListener {
  void onConnectionStateChanged(int state, int reason);

  void onMessageReceived(RtmMessage message, String peerId);

  void onTokenExpired();

  void onPeersOnlineStatusChanged(Map<String, Integer> peersStatus);
}
