/*
 * Chrome client for a WebView page. It hands the page's file chooser requests to
 * FaceVerifyManager's recordVideo helpers, together with the activity given at construction. The
 * two openFileChooser overloads serve WebView versions before API 21, and onShowFileChooser serves
 * API 21 and later. The remaining overrides keep default behavior, apart from a log line when
 * loading reaches 100 percent.
 */
package com.cysatec.kinggrid.web;

import android.annotation.TargetApi;
import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class H5FaceWebChromeClient extends WebChromeClient {

  /**
   * Passed to every FaceVerifyManager call.
   */
  private Activity activity;

  public H5FaceWebChromeClient(Activity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onJsPrompt(WebView view, String url, String message,
      String defaultValue, JsPromptResult result) {
    return super.onJsPrompt(view, url, message, defaultValue, result);
  }

  @Override
  public boolean onJsConfirm(WebView view, String url, String message,
      JsResult result) {
    return super.onJsConfirm(view, url, message, result);
  }

  @TargetApi(Build.VERSION_CODES.FROYO)
  @Override
  public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
    return super.onConsoleMessage(consoleMessage);
  }

  /**
   * 录制 ビデオ为4.4及以下系统
   */
  public void openFileChooser(ValueCallback<Uri> valueCallback,
      String acceptType) {
    if (FaceVerifyManager.getInstance().recordVideoForApiBelow21(valueCallback, acceptType, activity)) {
      return;
    }
  }

  public void openFileChooser(ValueCallback<Uri> valueCallback,
      String acceptType, String capture) {
    if (FaceVerifyManager.getInstance().recordVideoForApiBelow21(valueCallback, acceptType, activity)) {
      return;
    }
  }

  /**
   * 录制 ビデオ为5.0及以上系统
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  @Override
  public boolean onShowFileChooser(WebView webView,
      ValueCallback<Uri[]> filePathCallback,
      FileChooserParams fileChooserParams) {
    // Returns true whatever the helper reports, which tells WebView that the chooser is handled
    // and that filePathCallback will receive the result later.
    if (FaceVerifyManager.getInstance().recordVideoForApi21(webView, filePathCallback, activity, fileChooserParams)) {
      return true;
    }
    return true;
  }

  @Override
  public void onProgressChanged(WebView view, int newProgress) {
    // Only the final value of 100 is logged; intermediate progress values pass with no output.
    if (newProgress == 100) {
      Log.e("H5FaceWebChromeClient", "LOAD URL COMPLETE");
    }
  }

}
