/*
 * Runs in the background as a sticky service whose Timer fires one second after creation and then
 * every 40 minutes. Each tick pulls channel messages from a server and passes unseen ones to
 * MessageHandler. Then, gated by remote config and the word-reminder preference, it may post a
 * random-word notification and open WindowWordActivity at most once a day inside a configured hour
 * range. As ScreenReceiver's listener it replays the stored push message in a word window on
 * screen-on, and at one configured hour it opens a word window on unlock. Timer and unlock word
 * windows both go through showFullAd, which opens, defers or skips them by full-ad state, while
 * AppPrefs keeps the last shown day, time and message id so repeats are held back across ticks and
 * restarts.
 */
package com.solvonex.translator.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.RemoteViews;

import com.bestgo.adsplugin.ads.AdHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.solvonex.translator.EventTracker;
import com.solvonex.translator.R;
import com.solvonex.translator.cardstudy.http.CardHttpClient;
import com.solvonex.translator.cardstudy.http.HttpCallback;
import com.solvonex.translator.cardstudy.bean.HttpResponseBean;
import com.solvonex.translator.cardstudy.bean.PullMessageInfo;
import com.solvonex.translator.lifecycle.ForegroundAdCallbacks;
import com.solvonex.translator.util.AdUtils;
import com.solvonex.translator.util.TestFileReader;
import com.solvonex.translator.util.MessageHandler;
import com.solvonex.translator.util.AppPrefs;
import com.solvonex.translator.model.PushMessageBean;
import com.solvonex.translator.model.WordContentBean;
import com.solvonex.translator.receiver.ScreenReceiver;
import com.solvonex.translator.ui.activity.MainActivity;
import com.solvonex.translator.ui.activity.WindowWordActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 每隔40分钟定时进行逻辑的判断
 */
public class BackService extends Service implements ScreenReceiver.ScreenListener {

  /**
   * Created while the service is constructed on the main thread, so it posts to the main looper;
   * showFullAd uses it for the 5-second recheck even when called from the Timer thread.
   */
  private Handler handler = new Handler();
  int counter = 0;
  /**
   * Set to this in onCreate so the HTTP callback nested inside the TimerTask can build
   * MessageHandler without an explicit outer reference.
   */
  private Context context;
  /**
   * Fetched lazily on the first notification and reused afterwards.
   */
  private NotificationManager notificationManager;
  /**
   * Created in startPollingTimer and cancelled in onDestroy before the service starts itself
   * again.
   */
  private Timer timer;
  /**
   * Delivers screen and unlock events to this service; onDestroy unregisters it.
   */
  private ScreenReceiver screenReceiver;

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    // The service is only started, never bound, so binding is refused.
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    context = this;
    screenReceiver = new ScreenReceiver(this);
    // From here on the receiver calls onScreenOn, onScreenOff and onUserPresent below.
    screenReceiver.registerListener(this);

    startPollingTimer();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // START_STICKY asks the system to recreate the service after killing it; the intent, which may
    // then be null, is never read.
    return START_STICKY;
  }

  /**
   * 定时器
   */
  private void startPollingTimer() {

    timer = new Timer();
    // The task runs on the Timer's own background thread, first after 1000 ms and then with a
    // fixed delay of 2,400,000 ms (40 minutes) between runs.
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        Log.e("BackService", ".............................");

        String url = "https://translate-api.example/v1/messages/pull2";

        // Only onSuccess acts; the other callbacks are empty, so a failed pull is dropped until
        // the next tick.
        CardHttpClient.fetch(url, this, new HttpCallback() {
          @Override
          public void onStart() {
          }

          @Override
          public void onSuccess(String response) {
            try {
              if (!TextUtils.isEmpty(response)) {
                Log.e("网络请求", "response === " + response);

                // The anonymous TypeToken subclass keeps the generic type for Gson; malformed
                // JSON, or a null data list reaching the loop, throws into the catch below and
                // skips the rest of the list.
                HttpResponseBean<List<PullMessageInfo>> responseBean = new Gson().fromJson(response, new TypeToken<HttpResponseBean<List<PullMessageInfo>>>() {
                }.getType());
                List<PullMessageInfo> infos = responseBean.getData();

                for (PullMessageInfo info : infos) {

                  // A message whose id is not above the int stored under its channel name counts
                  // as already seen and is handled again only when the test-file check is true;
                  // with 12 stored, id 12 needs the test file and id 13 is handled either way.
                  if (AppPrefs.getInt(info.getChannelName()) >= info.getMessageId()) {

                    if (TestFileReader.readTestFile()) {
                      new MessageHandler(context, info).handle();
                    }

                  } else {
                    new MessageHandler(context, info).handle();
                  }
                }
              }
            } catch (Exception e) {
              // Failures end here with only a log line; the reminder checks below still run for
              // this tick.
              Log.e("BackService", "new request exception");
            }
          }

          @Override
          public void onFailure(int statusCode, String error_msg) {
          }

          @Override
          public void onFinish() {
          }
        });

        // With the config at its default "0", a tick that finds the app in the foreground skips
        // notification and window this round, though the pull above has already been issued.
        if ("0".equals(AdHelper.getInstance(getApplication()).getConfigValue("foreground_is_accept_ctrl", "0")) && ForegroundAdCallbacks.isForeground()) {
          return;
        }

        // "0" leaves reminders to the user preference, "1" forces them on regardless of it, and
        // any other value turns them off.
        final String remindWordCtrl = AdHelper.getInstance(BackService.this).getConfigValue("remind_word_swich", "0");
        if ("0".equals(remindWordCtrl) && AppPrefs.isRemindWord()) {
          EventTracker.getInstance(BackService.this).logEvent("BackService", "活着");
          // The notification keeps its own interval check; the daily window check runs
          // independently after it.
          maybeShowNotification();
          checkLocalWindow();
        } else if ("1".equals(remindWordCtrl)) {
          EventTracker.getInstance(BackService.this).logEvent("BackService", "活着");
          maybeShowNotification();
          checkLocalWindow();
        }
      }
    }, 1000, 1000 * 60 * 40);
  }

  /**
   * 在配置的时间段内每天最多弹出一次词窗
   */
  private void checkLocalWindow() {

    // Expected format is "startHour,endHour,ctrl2,fullAdCtrl"; with the default "9,11,1,1" a tick
    // at 10:30 on a day with no window yet calls showPopup(9, "1", "1"), while at 11:00 hour 11
    // fails hour < 11 and nothing shows. Fewer than four fields disables the window.
    String[] windowCtrlArray = AdHelper.getInstance(this).getConfigValue("local_window_show_ctrl", "9,11,1,1").split(",");

    if (windowCtrlArray.length >= 4) {
      int startHour = Integer.parseInt(windowCtrlArray[0]);
      int endHour = Integer.parseInt(windowCtrlArray[1]);
      Calendar calendar = Calendar.getInstance();
      int hour = calendar.get(Calendar.HOUR_OF_DAY);
      int day = calendar.get(Calendar.DAY_OF_YEAR);
      // Written by startWordWindow only when a window actually opens, so ticks that skip or fail
      // leave later ticks of the same day free to try.
      int lastShowDay = AppPrefs.getLocalWindowShowDay();
      if (lastShowDay != day && hour >= startHour && hour < endHour) {
        // startHour is passed only to label the tracking event.
        showPopup(startHour, windowCtrlArray[2], windowCtrlArray[3]);
      }
    }
  }

  /**
   * Full_ad_ctrl "0" shows nothing; ctrl2 "1" with "1" gives all_full, ctrl2 "1" with "2" gives
   * condition_full, ctrl2 "0" with any other value gives no_full, and remaining pairs show nothing
   * after the appearance event is logged. Type 0 marks the timer path.
   */
  private void showPopup(int startHour, String ctrl2, String full_ad_ctrl) {

    if ("0".equals(full_ad_ctrl)) {
      return;
    }

    // Null when the word asset cannot be read or is empty, in which case nothing is logged or
    // shown.
    PushMessageBean bean = getRandomWordBean();

    if (bean != null) {
      EventTracker.getInstance(this).logEvent(startHour + "弹窗", "出现");
      if ("1".equals(ctrl2) && "1".equals(full_ad_ctrl)) {
        showFullAd("all_full", bean, 0);
      } else {
        if ("1".equals(ctrl2) && "2".equals(full_ad_ctrl)) {
          showFullAd("condition_full", bean, 0);
        } else {
          if ("0".equals(ctrl2)) {
            showFullAd("no_full", bean, 0);
          }
        }
      }
    }
  }

  /**
   * 按开关逻辑判断是否需要展示全屏广告
   */
  private void showFullAd(final String adType, final PushMessageBean bean, final int type) {

    // 都要显示全屏广告
    if (adType.equals("all_full") || adType.equals("condition_full")) {

      // 是否加载过全屏广告
      boolean ifLoadFullAdSuccess = AdHelper.getInstance(BackService.this).isFullAdLoaded(0);

      // all_full and condition_full take the same path here; the value only travels on to the
      // activity. A loaded ad whose show condition is met opens the window at once. Type 0 (timer)
      // or 1 (unlock) only chooses which event label is logged.
      if (ifLoadFullAdSuccess && AdHelper.getInstance(BackService.this).isFullAdConditionMet()) {

        startWordWindow(adType, bean, type);

      } else if (!ifLoadFullAdSuccess) {// 以前没加载过全屏广告

        if (type == 0) {
          EventTracker.getInstance(BackService.this).logEvent("定时弹窗", "广告加载失败");
        } else if (type == 1) {
          EventTracker.getInstance(BackService.this).logEvent("解锁弹窗", "广告加载失败");
        }

        // Requests a load, then checks once, 5 seconds later on the main handler; if the ad is
        // still not ready the window is dropped with no further retry.
        AdUtils.loadFullAd(0, 0);

        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            if (AdHelper.getInstance(getApplication()).isFullAdLoaded(0)) {
              startWordWindow(adType, bean, type);
              if (type == 0) {
                EventTracker.getInstance(getApplication()).logEvent("定时弹窗", "重新加载广告成功");
              } else if (type == 1) {
                EventTracker.getInstance(getApplication()).logEvent("解锁弹窗", "重新加载广告成功");
              }
            }
          }
        }, 1000 * 5);

      } else if (!AdHelper.getInstance(BackService.this).isFullAdConditionMet()) { // 加载过全屏广告，但不展示

        // A loaded ad failing the show condition logs an event and opens no window, so the day's
        // timer slot stays open.
        if (type == 0) {
          EventTracker.getInstance(getApplication()).logEvent("定时弹窗", "近期广告已展示");
        } else if (type == 1) {
          EventTracker.getInstance(getApplication()).logEvent("解锁弹窗", "近期广告已展示");
        }
      }

      return;

    } else if (adType.equals("no_full")) {
      // no_full opens the window without any ad check; any other adType does nothing.
      startWordWindow(adType, bean, type);
    }

  }

  private void startWordWindow(String adType, PushMessageBean bean, int type) {

    if (!"no_full".equals(adType)) {
      if (type == 0) {
        EventTracker.getInstance(this).logEvent("定时弹窗", "出现广告");
      } else if (type == 1) {
        EventTracker.getInstance(this).logEvent("解锁弹窗", "出现广告");
      }
    }

    // The word travels as JSON under "message" and the ad mode under "full_ad_condition" for
    // WindowWordActivity to read.
    String json = new Gson().toJson(bean);
    Intent intent = new Intent(BackService.this, WindowWordActivity.class);
    intent.putExtra("full_ad_condition", adType);
    intent.putExtra("message", json);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a Service context.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);

    // Recorded for every opened window, including unlock-triggered ones, so an unlock window also
    // uses up that day's timer window in checkLocalWindow.
    AppPrefs.setLocalWindowShowDay(Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
  }

  private void maybeShowNotification() {

    Calendar calendar = Calendar.getInstance();

    int hour = calendar.get(Calendar.HOUR_OF_DAY);

    long lastShowNotificationTime = AppPrefs.getLastShowNotificationTime();

    // The configured interval is in seconds; the default 3600 means 3,600,000 ms, so a
    // notification last posted 30 minutes (1,800,000 ms) ago is skipped.
    if ((System.currentTimeMillis() - lastShowNotificationTime) >= Integer.parseInt(AdHelper.getInstance(BackService.this).getConfigValue("show_notification_time", "3600")) * 1000) {

      // The timestamp is saved before posting, so even when no word bean is available the interval
      // restarts and the next attempt waits a full period.
      AppPrefs.setLastShowNotificationTime(System.currentTimeMillis());

      showNotification();

      EventTracker.getInstance(this).logEvent("随机单词通知", "出现");

    }
  }

  private void showNotification() {

    PushMessageBean bean = getRandomWordBean();

    if (bean != null) {

      // Text is "<random_word string> ☆ <word>"; the span starts where the prefix ends, so with a
      // 6-character prefix it covers index 6 to the end, colouring " ☆ " and the word in
      // colorPrimary.
      String word = getResources().getString(R.string.random_word) + " ☆ " + bean.getWords_ori();
      Log.e("========", "word = " + bean.getWords_ori());

      SpannableString spannableString = new SpannableString(word);
      int startPosition = getResources().getString(R.string.random_word).length();
      ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorPrimary));
      spannableString.setSpan(colorSpan, startPosition, word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

      RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_radom_word);
      remoteViews.setTextViewText(R.id.tv_radom_word, spannableString);

      Intent myIntent = new Intent(this, MainActivity.class);
      Bundle bundle = new Bundle();
      bundle.putString("message", bean.getWords_ori());
      myIntent.putExtras(bundle);
      myIntent.putExtra("action", "local_notification");

      // Request code 5 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras,
      // so a tap opens MainActivity with the word currently shown.
      PendingIntent pendingIntent = PendingIntent.getActivity(this, 5, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

      NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);

      mBuilder.setPriority(Notification.PRIORITY_MAX);

      mBuilder.setSmallIcon(R.drawable.small_logo);
      mBuilder.setCustomContentView(remoteViews);
      mBuilder.setContentIntent(pendingIntent);
      mBuilder.setAutoCancel(true);
      if (notificationManager == null) {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      }

      mBuilder.setPriority(Notification.PRIORITY_MAX);

      // The notification id is fixed at 5, so each new random-word notification replaces the
      // previous one instead of adding another.
      notificationManager.notify(5, mBuilder.build());
    }
  }

  public PushMessageBean getRandomWordBean() {
    PushMessageBean messageBean = null;
    try {
      // The whole asset is read and parsed on every call; nothing is cached.
      InputStream inputStream = getAssets().open("word.json");

      Type type = new TypeToken<ArrayList<WordContentBean>>() {
      }.getType();

      ArrayList<WordContentBean> list = new Gson().fromJson(new JsonReader(new InputStreamReader(inputStream)), type);
      inputStream.close();

      WordContentBean bean;
      if (list != null && list.size() > 0) {

        // Math.random() lies in [0, 1), so the index stays in [0, size); with 500 words a draw of
        // 0.9993 gives 499.
        int randomPosition = (int) (Math.random() * list.size());

        bean = list.get(randomPosition);

        messageBean = new PushMessageBean();
        messageBean.setType("1");
        messageBean.setWords_ori(bean.getPhase());
        messageBean.setWords_trans(bean.getPhonogram());
      }

    } catch (IOException e) {
    }

    // Null when the asset cannot be opened or read (only IOException is caught) or holds no
    // entries.
    return messageBean;
  }

  @Override
  public void onDestroy() {
    // Timer.cancel discards pending runs; a tick already running finishes on its own thread.
    timer.cancel();
    unregisterReceiver(screenReceiver);
    Intent mIntent = new Intent(this, BackService.class);
    // The service starts itself again on destroy, which triggers a new onCreate and a new Timer
    // (the old one and the screen receiver are released above).
    startService(mIntent);
    super.onDestroy();
  }

  @Override
  public void onScreenOn() {

    // Work moves to a new thread because the ad wait below can sleep three times 20 seconds plus
    // the configured delay.
    new Thread(new Runnable() {
      @Override
      public void run() {

        // The last stored push message as JSON; with none stored nothing happens.
        String message = AppPrefs.getMessage();

        if (!TextUtils.isEmpty(message)) {

          int delay = AppPrefs.getPushMessageShowDelay();

          PushMessageBean messageBean = new Gson().fromJson(message, PushMessageBean.class);

          if (messageBean != null && !TextUtils.isEmpty(messageBean.getMessage_id())) {
            // String.contains is used, so a type such as "12" also qualifies.
            if (messageBean.getType().contains("1") || messageBean.getType().contains("2") || messageBean.getType().contains("3")) {

              // showPushWindow records the shown id, so each stored message shows once; a message
              // that gives up waiting for an ad is not recorded and is tried again on the next
              // screen-on.
              if (AppPrefs.getLastPushMessageId() != Integer.parseInt(messageBean.getMessage_id())) {

                //全屏
                if (!"0".equals(messageBean.getFullAdReadyCtrl())) {
                  // Only "1" waits for a full ad; any other value goes straight to the delay.
                  if ("1".equals(messageBean.getFullAdReadyCtrl())) {

                    // Up to three checks: each miss requests a load and sleeps 20 s, about 60 s at
                    // most; the check after the loop covers the load started by the last pass.
                    for (int i = 0; i < 3; i++) {
                      if (AdHelper.getInstance(getApplication()).isFullAdLoaded(0)) {
                        EventTracker.getInstance(getApplication()).logEvent("云消息亮屏", "全屏广告", "加载成功");
                        break;
                      } else {
                        AdUtils.loadFullAd(0, 0);
                        Log.e("window_ctrl", "load full ad = " + i);
                        try {
                          Thread.sleep(1000 * 20);
                        } catch (InterruptedException e) {
                          e.printStackTrace();
                        }
                      }
                    }

                    if (!AdHelper.getInstance(getApplication()).isFullAdLoaded(0)) {
                      EventTracker.getInstance(getApplication()).logEvent("云消息亮屏", "全屏广告", "加载失败");
                      return;
                    }
                  }
                }

                // The delay is in seconds, so a stored 3 sleeps 3000 ms before the window opens.
                SystemClock.sleep(1000 * delay);

                showPushWindow(delay);

              }
            }
          }
        }
      }
    }).start();

  }

  /**
   * 展示推送消息
   */
  private void showPushWindow(int delay) {

    Log.e("window_ctrl", "adType = screen on");

    String adType = AppPrefs.getPushMessageShowType();

    // The message is re-read from preferences, so if a newer one was stored during the sleeps,
    // that one is shown and its id recorded.
    String message = AppPrefs.getMessage();

    if (message != null) {
      Intent intent = new Intent(this, WindowWordActivity.class);
      Bundle bundle = new Bundle();
      bundle.putString("message", message);
      intent.putExtra("full_ad_condition", adType);
      intent.putExtras(bundle);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

      startActivity(intent);

      PushMessageBean messageBean = new Gson().fromJson(AppPrefs.getMessage(), PushMessageBean.class);
      AppPrefs.setLastPushMessageId(messageBean.getMessage_id());
    }
  }

  @Override
  public void onScreenOff() {

  }

  @Override
  public void onUserPresent() {

    // Format is "enabled,hour"; with the default "1,20" an unlock during 20:00 to 20:59 qualifies.
    // The hour is compared as text against String.valueOf of the current hour, so "8" matches at
    // 08:xx but "08" never does.
    String userPresentCtrl = AdHelper.getInstance(BackService.this).getConfigValue("user_present_ctrl", "1,20");

    if (!TextUtils.isEmpty(userPresentCtrl)) {

      String[] split = userPresentCtrl.split(",");

      if ("1".equals(split[0])) {
        String hour = split[1];

        String currentHour = String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));

        if (currentHour.equals(hour)) {

          // formatDayHour keys each check to a day-and-hour slot, allowing at most one attempt per
          // slot.
          String hourDay = AppPrefs.formatDayHour(System.currentTimeMillis());
          long time = AppPrefs.getLastOpenWordWindowWhenLockScreenClosed();
          String lastHourDay = AppPrefs.formatDayHour(time);
          if (!hourDay.equals(lastHourDay)) {

            // Type 1 marks the unlock path; the timestamp below is saved whether showFullAd opens
            // a window now, after its 5-second recheck, or not at all.
            showFullAd("all_full", getRandomWordBean(), 1);

            AppPrefs.setLastOpenWordWindowWhenLockScreenClosed(System.currentTimeMillis());
          }

        }
      }

    }
  }
}
