// Stand-in for the Baidu map SDK, which no registry serves: a map renderer, of which the app only starts the SDK.
package com.baidu.mapapi;

import android.content.Context;
import android.util.Log;
import com.baidu.mapapi.common.BaiduMapSDKException;

public class SDKInitializer {
  private static boolean agreePrivacy;

  public static void setAgreePrivacy(Context context, boolean isAgree) {
    agreePrivacy = isAgree;
  }

  public static void initialize(Context context) {
    if (!agreePrivacy) {
      throw new BaiduMapSDKException("privacy consent not given: call setAgreePrivacy first");
    }
    Log.i("SDKInitializer", "initialized for " + context.getPackageName() + " with privacy consent");
  }
}
