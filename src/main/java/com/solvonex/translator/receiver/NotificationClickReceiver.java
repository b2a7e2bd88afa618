/*
 * Handles the two notification click broadcasts by restarting MainActivity as a fresh task. For a
 * push notification, it reads the PushMessageBean from the "message" extra. An "openApp" message
 * is posted as a sticky EventBus event. A "browser" message passes its URL as the "web_url" extra.
 * Each handled path also logs an analytics event through EventTracker.
 */
package com.solvonex.translator.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solvonex.translator.EventTracker;
import com.solvonex.translator.model.PushMessageBean;
import com.solvonex.translator.ui.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;

public class NotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // This action and notification_text_click are handled; any other action does nothing.
        if ("notification_click".equals(action)) {
            Bundle extras = intent.getExtras();
            PushMessageBean messageBean = extras.getParcelable("message");
            if (messageBean != null) {
                String clickAction = messageBean.getAction();
                if ("openApp".equals(clickAction)) {
                    // Posts the message as sticky so MainActivity still receives it if it
                    // subscribes after the activity starts.
                    EventBus.getDefault().postSticky(messageBean);
                    Intent mainIntent=new Intent(context,MainActivity.class);
                    // CLEAR_TASK takes effect only together with NEW_TASK. NEW_TASK is needed
                    // because a receiver's context is not an Activity, so the existing task is
                    // cleared and MainActivity becomes its root.
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mainIntent);
                } else if ("browser".equals(clickAction)) {
                    Intent mainIntent=new Intent(context,MainActivity.class);
                    // MainActivity reads the URL under the "web_url" key, so the key must match on
                    // both sides.
                    mainIntent.putExtra("web_url", messageBean.getUrl());
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mainIntent);
                }

                // Runs for any non-null message, including one whose action matched neither branch
                // above, so an event is logged even when no activity is opened.
                EventTracker.getInstance(context).logEvent("点击推送消息通知栏打开主程序","主程序打开");
            }
        } else if ("notification_text_click".equals(action)) {
            Intent mainIntent=new Intent(context,MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mainIntent);

            EventTracker.getInstance(context).logEvent("点击通知栏Text按钮进入主程序","主程序打开");
        }
    }
}
