// Stand-in for libpd (Pure Data for Android), which no registry here serves: the bound service that
// runs Pd's audio. There is no audio device on this host: it keeps the audio settings, marks the
// engine running or stopped and shows the foreground notification while it runs.
package org.puredata.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import java.io.IOException;

public class PdService extends Service {
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "pd";

    public class PdBinder extends Binder {
        public PdService getService() {
            return PdService.this;
        }
    }

    private final PdBinder binder = new PdBinder();
    private volatile boolean running;
    private int inputChannels;
    private int outputChannels = 2;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** There is no device to open: only the channel counts are kept, and -1 keeps the default. */
    public void initAudio(int srate, int nic, int noc, float millis) throws IOException {
        if (nic != -1) inputChannels = nic;
        if (noc != -1) outputChannels = noc;
    }

    public void startAudio(Intent intent, int icon, String title, String description) {
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Pure Data", NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(description)
                .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE))
                .setOngoing(true)
                .build();
        startForeground(NOTIFICATION_ID, notification);
        running = true;
    }

    public void stopAudio() {
        running = false;
        stopForeground(STOP_FOREGROUND_REMOVE);
    }

    public boolean isRunning() {
        return running;
    }

    public int getInputChannels() {
        return inputChannels;
    }

    public int getOutputChannels() {
        return outputChannels;
    }
}
