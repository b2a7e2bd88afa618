/*
 * Turns a PullMessageInfo into a PushMessageBean and shows it in one of two ways. handle first
 * saves the message id under the channel name in AppPrefs and copies a set of fields into the
 * bean. It then either starts WindowWordActivity with the bean as JSON or posts a notification
 * carrying the bean as a Parcelable. Finally it reports the message through CardHttpClient, with
 * false in both cases.
 */
package com.solvonex.translator.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;
import com.solvonex.translator.R;
import com.solvonex.translator.cardstudy.bean.PullMessageInfo;
import com.solvonex.translator.cardstudy.http.CardHttpClient;
import com.solvonex.translator.model.PushMessageBean;
import com.solvonex.translator.receiver.NotificationClickReceiver;
import com.solvonex.translator.ui.activity.WindowWordActivity;

/**
 * Shows one message pulled from the message server: types 1 and 8 (word), 2 (news) and 3
 * (sentences) open WindowWordActivity, any other type posts a notification whose click goes to
 * NotificationClickReceiver. The channel's last handled id is stored and the display reported.
 */
public class MessageHandler {

    private final Context context;
    private final PullMessageInfo info;

    public MessageHandler(Context context, PullMessageInfo info) {
        this.context = context;
        this.info = info;
    }

    public void handle() {
        // Saved before anything is shown and keyed by channel name, so each channel keeps only its
        // latest handled id.
        AppPrefs.setInt(info.getChannelName(), info.getMessageId());

        // Fields not copied here, such as country or window_ctrl, stay null in the bean.
        PushMessageBean bean = new PushMessageBean();
        bean.setType(String.valueOf(info.getType()));
        bean.setMessage_id(String.valueOf(info.getMessageId()));
        bean.setChannelName(info.getChannelName());
        bean.setAction(info.getAction());
        bean.setUrl(info.getUrl());
        bean.setWords_ori(info.getWordsOri());
        bean.setWords_trans(info.getWordsTrans());
        bean.setNews_title(info.getNewsTitle());
        bean.setNews_image(info.getNewsImage());
        bean.setMessageTitle(info.getMessageTitle());
        bean.setSentence_mode(info.getSentenceMode());
        bean.setAllSentences(info.getAllSentences());
        bean.setShowAdDelayTime(info.getShowAdDelayTime());
        bean.setTime(info.getTime());

        int type = info.getType();
        if (type == 1 || type == 2 || type == 3 || type == 8) {
            Intent intent = new Intent(context, WindowWordActivity.class);
            // The bean travels as a JSON string here, while the notification path puts it in as a
            // Parcelable.
            intent.putExtra("message", new Gson().toJson(bean));
            intent.putExtra("full_ad_condition", "no_full");
            // NEW_TASK is needed because the context may not be an activity. CLEAR_TOP closes any
            // activities above an existing WindowWordActivity in its task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } else {
            showNotification(bean);
        }
        CardHttpClient.reportMessage(info.getMessageId(), info.getChannelName(), false);
    }

    private void showNotification(PushMessageBean bean) {
        Intent intent = new Intent(context, NotificationClickReceiver.class);
        intent.setAction("notification_click");
        Bundle bundle = new Bundle();
        bundle.putParcelable("message", bean);
        intent.putExtras(bundle);
        // Using the message id as the request code keeps a separate PendingIntent per message.
        // FLAG_UPDATE_CURRENT puts the new extras into a PendingIntent that already exists for the
        // same id.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, info.getMessageId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.small_logo)
                .setContentTitle(info.getTitle())
                .setContentText(info.getText())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_MAX);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Because the message id is the notification id, a second message with the same id
        // replaces the first notification instead of adding another.
        manager.notify(info.getMessageId(), builder.build());
    }
}
