package com.dravalia.lordshivaringtone;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

public class Music_Service extends Service {
    Notification status;
    private final String LOG_TAG = "NotificationService";
    NotificationManager notificationManager;
    RemoteViews views;
    /**
     * Static, so every instance of this service controls the same player.
     */
    static Media_Player media_player_service = new Media_Player();
    /**
     * True means the notification shows the pause icon; next, previous, list clicks and a_pause set
     * it, and a phone call clears it.
     */
    boolean playing=true;

    public Music_Service() {
    }


    public void onDestroy() {
        super.onDestroy();


    }

    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Every command rebuilds the RemoteViews, so showNotification always starts from a fresh
     * layout.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {

        /**
         * Create the Remote View
         */
        views = new RemoteViews(getPackageName(), R.layout.customnotification);

        // A sticky restart delivers a null intent
        if (intent == null || intent.getAction() == null) {
            return START_STICKY;
        }

        if (intent.getAction().equals("com.marothiatechs.customnotification.action.startforeground")) {

            showNotification();

        } else if (intent.getAction().equals("com.marothiatechs.customnotification.action.play")) {
            // The play action toggles: when playing is true it pauses and clears playing, otherwise
            // it resumes via resumeSong and sets playing again; the notification is drawn after, so
            // its icon shows the new state.
            if(playing) {
                media_player_service.pause_song();
                playing=false;
                showNotification();
            }else{
                media_player_service.resumeSong();
                playing=true;
                showNotification();
            }

        } else if (intent.getAction().equals("a_pause")) {
            playing = true;
            showNotification();
            media_player_service.resumeSong();
            Toast.makeText(this, "play again song from ring", Toast.LENGTH_SHORT).show();
            Log.i(LOG_TAG, "Clicked Play");
        } else if (intent.getAction().equals("com.marothiatechs.customnotification.action.next")) {
            // Next and previous start a new song, so playing is set true, but the notification is
            // not redrawn here.
            playing=true;
            media_player_service.NextPlay();
            Log.i(LOG_TAG, "Clicked Next");
        } else if (intent.getAction().equals("p_action")) {
            playing = true;
            media_player_service.PreviousPlay();
            Log.i(LOG_TAG, "Clicked Previous");
        } else if (intent.getAction().equals("List_Click_action")) {
            playing = true;
            showNotification();
        } else if (intent.getAction().equals("Phone_Call_Action")) {
            playing = false;
            showNotification();
        } else if (intent.getAction().equals("com.marothiatechs.customnotification.action.stopforeground")) {
            Log.i(LOG_TAG, "Received Stop Foreground Intent");
            Toast.makeText(this, "Service Stoped", Toast.LENGTH_SHORT).show();
            // Passing true also removes the notification before the service stops itself.
            stopForeground(true);
            stopSelf();
        }

        return START_STICKY;
    }

    /**
     * Shows the foreground notification with the playback controls.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showNotification() {

        /**
         * Intent Used to Open MainActivity on Clicking the Notification
         */
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.putExtra("Main", "Activity");
        notificationIntent.setAction("com.marothiatechs.customnotification.action.main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        /**
         * Intent Used to Send the Play Action to this Service
         */
        Intent playIntent = new Intent(this, Music_Service.class);
        playIntent.setAction("com.marothiatechs.customnotification.action.play");
        // All three service PendingIntents share request code 0 but differ in action, so they stay
        // distinct and each button delivers its own action.
        PendingIntent pplayIntent = PendingIntent.getService(this, 0,
                playIntent, 0);

        /**
         * Intent Used to Send the Next Action to this Service
         */
        Intent nextIntent = new Intent(this, Music_Service.class);
        nextIntent.setAction("com.marothiatechs.customnotification.action.next");
        PendingIntent pnextIntent = PendingIntent.getService(this, 0,
                nextIntent, 0);
        Intent prev_Intent = new Intent(this, Music_Service.class);
        prev_Intent.setAction("p_action");
        PendingIntent p_prevIntent = PendingIntent.getService(this, 0,
                prev_Intent, 0);

        /**
         * Set the Click Listeners
         */

        views.setOnClickPendingIntent(R.id.iv_notif_prev, p_prevIntent);
        views.setOnClickPendingIntent(R.id.iv_notif_play, pplayIntent);
        views.setOnClickPendingIntent(R.id.iv_notif_next, pnextIntent);
        try {
            String noti_title = media_player_service.getNotif_title();
            // The play button stays disabled until the current position reaches 100, so it cannot
            // be pressed before playback has really begun.
            if(media_player_service.getCurrentDuration()<100){
                views.setBoolean(R.id.iv_notif_play,"setEnabled",false);
            }else {
                views.setBoolean(R.id.iv_notif_play,"setEnabled",true);
            }
            // The play button shows a pause icon while playing is true and a play icon when false,
            // so playing must track the playback state each action leaves behind.
            if (playing)
                views.setImageViewResource(R.id.iv_notif_play, R.drawable.icon_pause_b);
            else
                views.setImageViewResource(R.id.iv_notif_play, R.drawable.icon_play_b);
            Log.e("title", noti_title);
            views.setTextViewText(R.id.tv_noti_title, noti_title + ".mp3");
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        status = new Notification.Builder(this).build();
        status.contentView = views;
        status.flags = Notification.FLAG_ONGOING_EVENT;
        status.icon = R.drawable.icon_play;
        status.contentIntent = pendingIntent;
        // Reusing id 101 replaces the existing notification instead of adding another.
        startForeground(101,
                status);
    }

}
