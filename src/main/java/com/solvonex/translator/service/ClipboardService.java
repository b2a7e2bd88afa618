/*
 * Watches the system clipboard while the service exists and toggles a ClipboardPopup for copied
 * text that passes TextFilter, but only when copy-to-translate is enabled and the app is in the
 * background. onCreate registers the listener and gets the popup; onDestroy removes the listener.
 */
package com.solvonex.translator.service;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.solvonex.translator.EventTracker;
import com.solvonex.translator.lifecycle.ForegroundAdCallbacks;
import com.solvonex.translator.util.AppPrefs;
import com.solvonex.translator.util.TextFilter;
import com.solvonex.translator.view.ClipboardPopup;

public class ClipboardService extends Service {

  private static final String TAG = ClipboardService.class.getSimpleName();

  private ClipboardManager clipboardManager;

  private ClipboardPopup clipboardPopup;

  /**
   * Fires on every primary clip change from any app; the tracking event below is logged for each
   * change that has a clip, even when the preference is off or the text is rejected.
   */
  private ClipboardManager.OnPrimaryClipChangedListener clipChangeListener = new ClipboardManager.OnPrimaryClipChangedListener() {
    @Override
    public void onPrimaryClipChanged() {
      if (clipboardManager.hasPrimaryClip()) {

        ClipData clipData = clipboardManager.getPrimaryClip();

        EventTracker.getInstance(ClipboardService.this).logEvent("复制翻译", "长按文字点击复制");

        if (clipData.getItemCount() > 0) {
          // Only the first item of the clip is considered.
          ClipData.Item item = clipData.getItemAt(0);

          if (AppPrefs.isCopyToTranslate()) {
            //复制
            CharSequence clipText = item.coerceToText(ClipboardService.this);
            if (clipText != null) {
              String copiedText = clipText.toString().trim();

              if (TextFilter.isInvalidText(copiedText) || TextFilter.isExcludedText(copiedText) || TextFilter.isUnsupportedText(copiedText)){
                return;
              }

              // Nothing shows while the app is in the foreground; a qualifying copy while the
              // popup is showing dismisses it rather than refreshing it.
              if (!ForegroundAdCallbacks.isForeground()) {
                if (clipboardPopup.isShowing()) {
                  clipboardPopup.dismiss();
                } else {
                  clipboardPopup.show();
                }
              }
            }
          }

        }
      }
    }
  };

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    clipboardManager.addPrimaryClipChangedListener(clipChangeListener);
    clipboardPopup = ClipboardPopup.getInstance(this);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    if (clipboardManager != null) {
      clipboardManager.removePrimaryClipChangedListener(clipChangeListener);
    }
  }

}
