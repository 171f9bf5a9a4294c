/*
 * Reports the outcome of a UrlFetchTask's request to that task's config manager. A successful
 * response goes to handleResponse together with its connection and the task's urls hash, and is
 * then logged. A failed request is logged as an error and ends loading with false. An unreachable
 * server or an aborted request is logged and ends loading with true. The four log messages are
 * built once by the static initializer.
 */
package com.apptimize;

import java.net.HttpURLConnection;

import org.json.JSONObject;

class UrlFetchCallback implements HttpCallback<JSONObject> {
  final UrlFetchTask urlTask;
  private static final String[] strings;

  // Decodes the obfuscated log messages
  static {
    // Fills the four entries in order. The pass with next at -1 takes the default case and writes
    // index 0; the passes for cases 0, 1 and 2 then write indexes 1, 2 and 3, and case 2 ends the
    // loop.
    String[] values = new String[4];
    String[] target = values;
    int index = 0;
    String encoded = "";
    int next = -1;
    decode: while (true) {
      int current = next;
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int position = 0;
      int limit = length;
      char[] buffer = chars;
      int state;
      if (length == 1) {
        state = 0;
      } else {
        state = 1;
      }
      // Alternates between checking whether every character is done and changing the next one, so
      // each character is changed exactly once before the string is stored.
      while (true) {
        if (state == 0) {
          char[] work = buffer;
          int at = position;
          while (true) {
            char ch = work[at];
            int key;
            // The key cycles through five values according to the character's position.
            switch (position % 5) {
              case 0:
                key = 118;
                break;
              case 1:
                key = 87;
                break;
              case 2:
                key = 113;
                break;
              case 3:
                key = 32;
                break;
              default:
                key = 118;
                break;
            }
            work[at] = (char) (ch ^ key);
            position++;
            if (limit != 0) {
              break;
            }
            work = buffer;
            at = limit;
          }
          state = 1;
          continue;
        }
        if (limit <= position) {
          String decoded = new String(buffer).intern();
          switch (current) {
            case 0:
              target[index] = decoded;
              target = values;
              index = 2;
              encoded = "";
              next = 1;
              continue decode;
            case 1:
              target[index] = decoded;
              target = values;
              index = 3;
              encoded = "";
              next = 2;
              continue decode;
            case 2:
              target[index] = decoded;
              break decode;
            default:
              target[index] = decoded;
              target = values;
              index = 1;
              encoded = "";
              next = 0;
              continue decode;
          }
        }
        state = 0;
      }
    }
    strings = values;
  }

  UrlFetchCallback(UrlFetchTask urlTask) {
    this.urlTask = urlTask;
  }

  @Override public void onSuccess(JSONObject response, HttpURLConnection conn) {
    urlTask.configManager.handleResponse(response, conn, urlTask.urlsHash);
    SdkLog.debug(ConfigManager.TAG, strings[1]);
  }

  @Override public void onFailure(HttpURLConnection conn) {
    SdkLog.error(ConfigManager.TAG, strings[3]);
    urlTask.configManager.onLoadFinished(false);
  }

  @Override public void onUnreachable() {
    SdkLog.info(ConfigManager.TAG, strings[2]);
    urlTask.configManager.onLoadFinished(true);
  }

  @Override
  public void onAborted() {
    SdkLog.info(ConfigManager.TAG, strings[0]);
    urlTask.configManager.onLoadFinished(true);
  }
}
