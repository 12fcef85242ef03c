/*
 * Keeps two script strings in static fields for other code to read through the getters.
 * fetchScripts requests config data and, on a background task, writes it to the files-dir entry
 * status_js. loadScripts reads that entry once per process, parses it as JSON with keys fb and
 * ins, and fills each script's placeholder before storing it. The two steps run independently, so
 * loadScripts only sees what an earlier fetchScripts wrote, and the getters return null until the
 * background read has finished.
 */
package com.uc.vmlite.ui.ugc.status;

import android.text.TextUtils;

import com.uc.base.task.BackgroundTask;
import com.uc.vmlite.network.BaseRequest.Callback2;
import com.uc.vmlite.network.BaseRequest.Result;
import com.uc.vmlite.m.request.ConfigDataRequest;
import com.uc.vmlite.utils.FileUtils2;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusScripts {
    /**
     * Both stay null until a successful background parse, so readers must handle null.
     */
    private static String fbScript;
    private static String insScript;

    // The cached scripts are read only once per process
    private static boolean loaded = false;

    /**
     * Package-private setter that returns its argument; both writes to insScript in loadScripts go
     * through it.
     */
    static String setInsScript(String insScript) {
        StatusScripts.insScript = insScript;
        return insScript;
    }

    /**
     * Sets loaded before the read starts, so a missing file, empty content or bad JSON is not
     * retried in this process; if status_js has not been written when page 1 is first selected,
     * both scripts stay null for the rest of the process.
     */
    public static void loadScripts() {
        if (loaded) {
            return;
        }
        loaded = true;
        BackgroundTask.fromRunnable(new Runnable() {
            @Override
            public void run() {
                // Runs on the background task; an empty or missing result ends it with both
                // scripts still null.
                String jsonStr = FileUtils2.readFromFilesDir("status_js");
                if (TextUtils.isEmpty(jsonStr)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // getString throws JSONException if a key is absent, and the catch skips
                    // everything after it; a file with only fb sets fbScript unreplaced and leaves
                    // insScript null.
                    fbScript = jsonObject.getString("fb");
                    setInsScript(jsonObject.getString("ins"));
                    // The scripts' "%s" placeholder is filled with an inline PNG image
                    if (!TextUtils.isEmpty(fbScript)) {
                        // String.replace swaps every occurrence of %s, not just the first.
                        fbScript = fbScript.replace("%s", "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAALQAAAA4CAMAAABjYSKjAAAABGdBTUEAALGPC/xhBQAAAAFzUkdCAK7OHOkAAACHUExURUdwTP9hYf9gYP9gYP9gYP9tbf9gYP9gYP+MjP9gYP9gYP9hYf9hYf9nZ/9hYf9gYP/////7+//Ozv/Ly/9jY//l5f9ycv/+/v+Li/+bm/+Vlf+0tP9qav/w8P/R0f9nZ/95ef/Hx/+7u//29v/q6v99ff/Cwv+rq/+iov+EhP/d3f/a2v/W1t7pTxQAAAAPdFJOUwC5daPiCkztA9T5hWMgNe+t0agAAANRSURBVHja7drpkppAEADguN57pBuHQxFEbjze//nSPU1ihYzZsKQsp4r+gYxNO5+jAwp8M8Xq+8t0Mlu+wpOGQbyYLkHCFvT8hcVWoVfvMwDL0Is1gG3oNwDb0PMJWIf+WIN16I8lWIeer8E+9ATsQ7+BfegF2IderS1Ev9/Nlh62kTfPhZ7P7mYP+CuC6KnQL/ezHt7i+Ezo1dJC9AK+iI44XPhKuIi4g3+IDeLGhJ5+Fe0gReClu8ejV8sBaImr/2j0dxiAjs8e03P/weiXIeg99d/Q4+HB6OkwNEWDGIS8ktTKu2RbXlNK+WRTqqHWTqkaSqVSCFVx3rs39K1EGhvPO+ykEe2vXlreQU8Go90CsaLHU4E6MlLRagiwRSwocUWseT2oZAq06E4JlLE0ztzwdddObEbPBqNBUUcAEfcZO6ifrfQyk7IcsSQ0I4qAlltBd0qSAjHfcI9Zeyx2qNCMXg5Gsy2XJXGI6/iwQ7xKeQNHTmt0mkBJVbWgOyW8wUmPQAFQUqNyIQzM6Nfh6JqyEcTSTHJW+cThBc/RHXUsaJ/yF9K06N9LEt+nPG8dJFBTfcID3g+9LfCPyLP7Ix3pz136qfTbPTZERseldNOiJa0E3S2BZJepq6dHgGqunNn0+3oUaIqTCb1BPOsPtORWpfvLSHVAb0usMyVM6G5JGGMbkWx1Hz0bjHZjHij/Z1bp/kJ6zsG9m2PmYAwmdKek5P19eKo1Om33/T13eWFgMKdgQNfyKeeIjcwDfjpCdJiU8oMyojsle0SP+2U0N4q+BxdRG81ddFQHxBCNl0inW4FgrOcVyYzoTkkqaBlp3joE8OMeh3GzOoUuOvYKZBxrStq8yJTTTqFMCiJ+kaMR3SlhbdpUAaP1e3bSKsbeP5hEbTYLWmIT6Xbdbl6QUYYvlMNhDEZ0pySSeRigzFt59bjHT1OTOgUTOr9kRJM4nXnwq4TXeYidiF1UaUZ3S46UCi48HxvOeAHmddP7T4CozWZzuEcfOtGnJCkTuEV07PV3q6sWsy1/bEXdmm05hSBqMdtyskbUOVY2nRaTSPzxBOR/PNU7nlQfL1/8/ULReEluvPj5yWXm8YL+eOvE5zepjLcDjTdemdDCfvZb3H4AGbpczw0Tw34AAAAASUVORK5CYII=");
                    }
                    if (!TextUtils.isEmpty(insScript)) {
                        setInsScript(insScript.replace("%s", "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAALQAAAA4CAMAAABjYSKjAAAABGdBTUEAALGPC/xhBQAAAAFzUkdCAK7OHOkAAACHUExURUdwTP9hYf9gYP9gYP9gYP9tbf9gYP9gYP+MjP9gYP9gYP9hYf9hYf9nZ/9hYf9gYP/////7+//Ozv/Ly/9jY//l5f9ycv/+/v+Li/+bm/+Vlf+0tP9qav/w8P/R0f9nZ/95ef/Hx/+7u//29v/q6v99ff/Cwv+rq/+iov+EhP/d3f/a2v/W1t7pTxQAAAAPdFJOUwC5daPiCkztA9T5hWMgNe+t0agAAANRSURBVHja7drpkppAEADguN57pBuHQxFEbjze//nSPU1ihYzZsKQsp4r+gYxNO5+jAwp8M8Xq+8t0Mlu+wpOGQbyYLkHCFvT8hcVWoVfvMwDL0Is1gG3oNwDb0PMJWIf+WIN16I8lWIeer8E+9ATsQ7+BfegF2IderS1Ev9/Nlh62kTfPhZ7P7mYP+CuC6KnQL/ezHt7i+Ezo1dJC9AK+iI44XPhKuIi4g3+IDeLGhJ5+Fe0gReClu8ejV8sBaImr/2j0dxiAjs8e03P/weiXIeg99d/Q4+HB6OkwNEWDGIS8ktTKu2RbXlNK+WRTqqHWTqkaSqVSCFVx3rs39K1EGhvPO+ykEe2vXlreQU8Go90CsaLHU4E6MlLRagiwRSwocUWseT2oZAq06E4JlLE0ztzwdddObEbPBqNBUUcAEfcZO6ifrfQyk7IcsSQ0I4qAlltBd0qSAjHfcI9Zeyx2qNCMXg5Gsy2XJXGI6/iwQ7xKeQNHTmt0mkBJVbWgOyW8wUmPQAFQUqNyIQzM6Nfh6JqyEcTSTHJW+cThBc/RHXUsaJ/yF9K06N9LEt+nPG8dJFBTfcID3g+9LfCPyLP7Ix3pz136qfTbPTZERseldNOiJa0E3S2BZJepq6dHgGqunNn0+3oUaIqTCb1BPOsPtORWpfvLSHVAb0usMyVM6G5JGGMbkWx1Hz0bjHZjHij/Z1bp/kJ6zsG9m2PmYAwmdKek5P19eKo1Om33/T13eWFgMKdgQNfyKeeIjcwDfjpCdJiU8oMyojsle0SP+2U0N4q+BxdRG81ddFQHxBCNl0inW4FgrOcVyYzoTkkqaBlp3joE8OMeh3GzOoUuOvYKZBxrStq8yJTTTqFMCiJ+kaMR3SlhbdpUAaP1e3bSKsbeP5hEbTYLWmIT6Xbdbl6QUYYvlMNhDEZ0pySSeRigzFt59bjHT1OTOgUTOr9kRJM4nXnwq4TXeYidiF1UaUZ3S46UCi48HxvOeAHmddP7T4CozWZzuEcfOtGnJCkTuEV07PV3q6sWsy1/bEXdmm05hSBqMdtyskbUOVY2nRaTSPzxBOR/PNU7nlQfL1/8/ULReEluvPj5yWXm8YL+eOvE5zepjLcDjTdemdDCfvZb3H4AGbpczw0Tw34AAAAASUVORK5CYII="));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute();
    }

    /**
     * Fires the config request and, when result and its data are non-null, writes the data cast to
     * String to status_js on a background task; errors are ignored. The new content is used only
     * by a loadScripts call that has not yet run in this process.
     */
    public static void fetchScripts() {
        ConfigDataRequest.fetchConfigData(new Callback2() {
            @Override
            public void onSuccess(Result result) {
                if (null != result && null != result.data) {
                    BackgroundTask.fromRunnable(new Runnable() {
                        @Override
                        public void run() {
                            FileUtils2.writeFileInFilesDir("status_js", (String) result.data);
                        }
                    }).execute();
                }
            }

            @Override
            public void onError(Exception e) {

            }
        }).execute();
    }

    /**
     * Returns null until the background parse has stored a value; getInsScript behaves the same
     * way.
     */
    public static String getFbScript() {
        return fbScript;
    }

    public static String getInsScript() {
        return insScript;
    }
}
