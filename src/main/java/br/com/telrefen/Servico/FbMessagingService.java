/*
 * Relays each incoming Firebase Cloud Messaging message to receivers inside this app as a local
 * broadcast, after logging the sender.
 */
package br.com.telrefen.Servico;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FbMessagingService extends FirebaseMessagingService {

    String TAG = "FbMessagingService";


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.i(TAG, "From: "+remoteMessage.getFrom());
        // The broadcast carries only the action "br.com.telrefen_FCM-MESSAGE". No data from
        // remoteMessage is copied, so receivers learn only that a message arrived.
        Intent intent = new Intent("br.com.telrefen_FCM-MESSAGE");
        //enviando local
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.sendBroadcast(intent);
    }
}
