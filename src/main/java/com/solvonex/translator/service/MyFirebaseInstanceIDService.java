/*
 * On creation, moves the device's topic subscription from "info" to "test" when
 * TestFileReader.readTestFile() is true and to "translatorV3" otherwise; on token refresh the new
 * Instance ID token is logged and sent as a tracking event.
 */
package com.solvonex.translator.service;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.solvonex.translator.EventTracker;
import com.solvonex.translator.util.TestFileReader;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

  @Override
  public void onCreate() {
    super.onCreate();

    // Runs on each creation of the service, so the chosen topic follows the current test-file
    // result.
    FirebaseMessaging.getInstance().unsubscribeFromTopic("info");

    if (TestFileReader.readTestFile()) {
      FirebaseMessaging.getInstance().subscribeToTopic("test");
      Log.e("文件读取", "file info : test");
    } else {
      FirebaseMessaging.getInstance().subscribeToTopic("translatorV3");
      Log.e("文件读取", "file info : translatorV3");
    }
  }

  @Override
  public void onTokenRefresh() {
    //Get updated InstanceID token.
    String refreshedToken = FirebaseInstanceId.getInstance().getToken();
    Log.d("MyFirebaseIIDService", "Refreshed token: " + refreshedToken);

    saveUserId(refreshedToken);
  }

  private void saveUserId(String id) {
    // The token string goes out as the event's second argument under "user_id".
    EventTracker.getInstance(this).logEvent("user_id", id);
    Log.e("id", id);
    Log.e("id===========", id);
  }
}
