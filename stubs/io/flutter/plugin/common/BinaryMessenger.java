// Stand-in for the Flutter embedding, which no registry serves: the host of the Dart side.
package io.flutter.plugin.common;

public interface BinaryMessenger {
  void setMessageHandler(String channel, Object handler);

  Object getMessageHandler(String channel);
}
