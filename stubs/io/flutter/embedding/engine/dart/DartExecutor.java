// Stand-in for the Flutter embedding, which no registry serves: the host of the Dart side.
// It keeps what each channel name registers, so that the Dart side can reach it.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import java.util.HashMap;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
  private final Map<String, Object> handlers = new HashMap<>();

  @Override
  public void setMessageHandler(String channel, Object handler) {
    handlers.put(channel, handler);
  }

  @Override
  public Object getMessageHandler(String channel) {
    return handlers.get(channel);
  }
}
