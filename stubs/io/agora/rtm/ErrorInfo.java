// Stand-in for Agora's RTM SDK and its service, which no registry serves; the service runs in process.
package io.agora.rtm;

public class ErrorInfo {
  private final int errorCode;
  private final String errorDescription;

  public ErrorInfo(int errorCode, String errorDescription) {
    this.errorCode = errorCode;
    this.errorDescription = errorDescription;
  }

  public int getErrorCode() {
    return errorCode;
  }

  public String getErrorDescription() {
    return errorDescription;
  }
}
