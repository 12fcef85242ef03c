/*
 * Checks connectivity by requesting fixed generate_204 endpoints and reading the HTTP status code.
 * There are two URL lists, a general one and one behind detectVidmateServer. Each is tried in
 * order and stops at the first 2xx answer; otherwise it returns the last code seen, or -1 when
 * every request threw. The two boolean checks then demand exactly 204, so a 200 reply still counts
 * as unavailable. The lazily created singleton keeps no state between calls.
 */
package com.uc.vmlite.ui.ugc.status.upload;

import com.uc.vmlite.download2.DefaultNetwork;
import com.uc.vmlite.download2.Network;
import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.utils.Logger;

public class NetworkDetector {
  private static final String[] DETECT_204_URL_GOOGLE = new String[]{"http://www.google.com/generate_204", "http://clients1.google.com/generate_204", "http://clients3.google.com/generate_204", "http://www.google-analytics.com/generate_204", "http://172.217.24.196/generate_204", "http://172.217.24.206/generate_204", "http://216.58.199.14/generate_204"};
  private static final String[] DETECT_204_URL_VIDMATE = new String[]{"http://upload01.media-upload.example/generate_204", "http://203.0.113.10/generate_204"};
  /**
   * volatile lets the double-checked locking in getInstance publish a fully constructed object to
   * other threads.
   */
  private static volatile NetworkDetector instance = null;

  private NetworkDetector() {
  }

  public static NetworkDetector getInstance() {
    if (instance == null) {
      synchronized (NetworkDetector.class) {
        if (instance == null) {
          instance = new NetworkDetector();
        }
      }
    }
    return instance;
  }

  public boolean isVidmateServerAvailable() {
    return detectVidmateServer() == 204;
  }

  public int detectVidmateServer() {
    int code = -1;
    for (int i = 0; i < DETECT_204_URL_VIDMATE.length; i++) {
      code = detectNetwork(DETECT_204_URL_VIDMATE[i]);
      // Example: a 301 from the first URL moves on to the second, while a 204 returns at once; if
      // both fail, the second URL's code is returned.
      if (code >= 200 && code <= 299) {
        return code;
      }
    }
    return code;
  }

  public int detectNetwork() {
    int code = -1;
    for (int i = 0; i < DETECT_204_URL_GOOGLE.length; i++) {
      code = detectNetwork(DETECT_204_URL_GOOGLE[i]);
      if (code >= 200 && code <= 299) {
        return code;
      }
    }
    return code;
  }

  public boolean isNetworkAvailable() {
    return detectNetwork() == 204;
  }

  /**
   * Each URL goes through ApiUrls.resolveHost before opening. Any Throwable, even an Error, is
   * logged and turns into -1, and the connection is disconnected whether or not the request
   * succeeded.
   */
  private int detectNetwork(String urlStr) {
    int code = -1;
    Network.Connection connection = null;
    try {
      connection = new DefaultNetwork().open(ApiUrls.resolveHost(urlStr));
      code = connection.getResponseCode();
    } catch (Throwable th) {
      Logger.error(this, "detectNetwork error", th);
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
    return code;
  }
}
