// Stand-in for Agora's RTM SDK and its service, which no registry serves; the service runs in process.
package io.agora.rtm;

public interface ResultCallback<T> {
  void onSuccess(T responseInfo);

  void onFailure(ErrorInfo errorInfo);
}
