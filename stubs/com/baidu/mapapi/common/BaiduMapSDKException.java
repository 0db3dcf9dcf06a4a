// Stand-in for the Baidu map SDK, which no registry serves: a map renderer, of which the app only starts the SDK.
package com.baidu.mapapi.common;

public class BaiduMapSDKException extends RuntimeException {
  public BaiduMapSDKException(String message) {
    super(message);
  }
}
