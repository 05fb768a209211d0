/*
 * Started service that empties the "usernotifications" preferences on a worker thread and then
 * stops itself. NotificationHelper.postNotification sets this service as each notification's
 * delete intent, so dismissing one clears the stored lines that the grouped summary is built from.
 * Each start command queues one clearing task on a pool that onCreate creates and onDestroy shuts
 * down.
 */
package me.slon.slon;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NotificationClearService extends Service {
    ExecutorService executor;
    final String logTag = "myLogs";
    public NotificationClearService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(logTag, "MyService onCreate");
        // Two threads, so two start commands can clear at once; clearing an already empty file
        // changes nothing.
        executor = Executors.newFixedThreadPool(2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(logTag, "MyService onDestroy");
        executor.shutdown();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(logTag, "MyService onStartCommand");
        executor.execute(new ClearNotificationsTask());
        return super.onStartCommand(intent, flags, startId);
    }

    class ClearNotificationsTask implements Runnable {
        public ClearNotificationsTask() {
            Log.d(logTag, "createrun");
        }
        void logFinish() {
            Log.d(logTag, "endrun");
        }
        @Override
        public void run() {
            SharedPreferences sharedPref = getSharedPreferences("usernotifications", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.clear();
            editor.apply();
            logFinish();
            // stopSelf without a start id stops the service even if further commands were queued;
            // shutdown in onDestroy still lets queued tasks finish.
            stopSelf();
        }
    }
}
