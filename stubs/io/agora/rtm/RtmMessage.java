// Stand-in for Agora's RTM SDK and its service, which no registry serves; the service runs in process.
package io.agora.rtm;

public class RtmMessage {
  private final String text;

  RtmMessage(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }
}
