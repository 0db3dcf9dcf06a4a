// Stand-in for Agora's RTM SDK and its service, which no registry serves; the service runs in process.
package io.agora.rtm;

public class RtmStatusCode {
  public interface ConnectionState {
    int CONNECTION_STATE_DISCONNECTED = 1;
    int CONNECTION_STATE_CONNECTED = 3;
    int CONNECTION_STATE_ABORTED = 5;
  }

  public interface ConnectionChangeReason {
    int CONNECTION_CHANGE_REASON_LOGIN_SUCCESS = 2;
    int CONNECTION_CHANGE_REASON_LOGOUT = 6;
    int CONNECTION_CHANGE_REASON_REMOTE_LOGIN = 8;
  }

  public interface LoginError {
    int LOGIN_ERR_INVALID_ARGUMENT = 3;
    int LOGIN_ERR_ALREADY_LOGIN = 8;
  }

  public interface PeerMessageError {
    int PEER_MESSAGE_ERR_PEER_UNREACHABLE = 3;
    int PEER_MESSAGE_ERR_USER_NOT_LOGGED_IN = 102;
  }

  public interface PeerOnlineState {
    int PEER_ONLINE_STATE_ONLINE = 0;
    int PEER_ONLINE_STATE_OFFLINE = 2;
  }
}
