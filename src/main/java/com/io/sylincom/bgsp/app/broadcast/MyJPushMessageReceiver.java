/*
 * Dispatches on the broadcast action and ignores any action other than the two handled here.
 * Delivery to the main screen goes through the static Main2Activity2.mHandler. A message that
 * arrives while that handler is null is dropped, not queued.
 */
package com.io.sylincom.bgsp.app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.io.sylincom.bgsp.app.ui.Main2Activity2;
import com.io.sylincom.bgsp.app.ui.SplashUI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push receiver. A custom message (JSON with status, tp, time) goes to Main2Activity2 as message
 * 10; an opened notification starts the app on the message centre (SplashUI with NOTICE "1").
 */
public class MyJPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras();
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
            // Without extras or a live handler there is nowhere to deliver the push, so it is
            // discarded.
            if (extras == null || Main2Activity2.mHandler == null) {
                return;
            }
            String json = extras.getString(JPushInterface.EXTRA_MESSAGE);
            if (TextUtils.isEmpty(json)) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(json);
                Bundle data = new Bundle();
                // optString turns a missing key into an empty string, so the receiver always finds
                // all three keys in the Bundle.
                data.putString("status", jsonObject.optString("status"));
                data.putString("tp", jsonObject.optString("tp"));
                data.putString("time", jsonObject.optString("time"));
                Message message = Message.obtain();
                message.what = 10;
                message.setData(data);
                // Only a malformed JSON string is lost to the catch below; nothing is sent in that
                // case.
                Main2Activity2.mHandler.sendMessage(message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
            Intent start = new Intent(context, SplashUI.class);
            start.putExtra("NOTICE", "1");
            // NEW_TASK is needed because a receiver's context is not an activity; CLEAR_TOP
            // removes any screens above an existing SplashUI in the task.
            start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(start);
        }
    }
}
