/*
 * Runs queued image conversions one at a time as a foreground service and reports each step by
 * broadcast and through notification id 1. onStartCommand posts the foreground notification and
 * calls startConverter, which takes the head of ConversionList and hands it to convertFile; the
 * ImageConverterUtility callbacks feed broadcast, and onFinish calls startConverter again for the
 * next entry. The CONVERTING boolean preference is the shared run flag: startConverter will not
 * start without it, and broadcast stops the service whenever it is false.
 */
package grant.vob.player.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import grant.vob.player.ConverterActivity;
import grant.vob.player.R;
import grant.vob.player.cache.ConversionList;
import grant.vob.player.model.Conversion;
import grant.vob.player.utility.FileUtility;
import grant.vob.player.utility.ImageConverterUtility;
import grant.vob.player.utility.PreferenceUtility;

import java.util.ArrayList;

public class ConvertFileService extends Service
{
    /**
     * Action and extra keys of the status intent sent by broadcast; receivers read the status
     * string from BROADCAST_CONVERSION_STATUS and the paths, name and progress from the other
     * keys.
     */
    public static final String CONVERSION_BROADCAST = "conversion.broadcast";
    public static final String BROADCAST_CONVERSION_STATUS = "BROADCAST_CONVERSION_STATUS";
    public static final String BROADCAST_SELECTED_FILE_PATH = "BROADCAST_SELECTED_FILE_PATH";
    public static final String BROADCAST_OUTPUT_FILE_PATH = "BROADCAST_OUTPUT_FILE_PATH";
    public static final String BROADCAST_FILE_NAME = "BROADCAST_FILE_NAME";
    public static final String BROADCAST_PROGRESS = "BROADCAST_PROGRESS";
    /**
     * Status values carried in BROADCAST_CONVERSION_STATUS; inside broadcast only STOPPED, FAIL,
     * SUCCESS and CONVERTING change the notification, while STARTED and FINISH are sent as intents
     * only.
     */
    public static final String STATUS_STARTED = "STATUS_STARTED";
    public static final String STATUS_STOPPED = "STATUS_STOPPED";
    public static final String STATUS_SUCCESS = "STATUS_SUCCESS";
    public static final String STATUS_FAIL = "STATUS_FAIL";
    public static final String STATUS_CONVERTING = "STATUS_CONVERTING";
    public static final String STATUS_FINISH = "STATUS_FINISH";
    /**
     * Preference key of the run flag, read and written through PreferenceUtility.
     */
    public static final String CONVERTING = "CONVERTING";

    /**
     * Details of the entry being converted, set by startConverter and passed by the callbacks to
     * broadcast; PROGRESS keeps the last reported percentage so later statuses carry it too.
     */
    String FILE_PATH = "";
    String OUTPUT_FILE_PATH = "";
    String FILE_NAME = "FILE_NAME";
    int PROGRESS = 0;
    String DURATION = "1";
    String CONVERSION_DURATION="100";
    String SIZE = "";

    /**
     * No binding is offered; clients follow progress only through the broadcasts.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        return true;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    /**
     * Created anew for each entry in convertFile; broadcast skips every notification update while
     * either one is null.
     */
    NotificationManager mNotifyManager = null;
    NotificationCompat.Builder mBuilder = null;

    String FOREGROUND_SERVICE_CHANNEL = "foreground_service_channel";
    String CONVERSION_CHANNEL = "conversion_channel";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // On O and later a notification must name an existing channel, so this channel is
            // created before the notification that uses it is built.
            NotificationChannel fc = new NotificationChannel(FOREGROUND_SERVICE_CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager nm = getSystemService(NotificationManager.class);
            nm.createNotificationChannel(fc);
        }
        
        Intent notificationIntent = new Intent(this, ConverterActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tapping the notification reopens ConverterActivity, clearing any activities above it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

        Notification notification = new NotificationCompat.Builder(this, FOREGROUND_SERVICE_CHANNEL)
                .setContentText(getResources().getString(R.string.prompt_conversion_in_progress))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(false)
                .setOnlyAlertOnce(true)
                .setContentIntent(pendingIntent)
                .build();

        // The foreground notification and the conversion notifications share id 1, so later notify
        // calls replace this content.
        startForeground(1, notification);
        startConverter();
        // If the system recreates the service, onStartCommand runs again and startConverter
        // decides from the flag and the queue whether to continue or stop.
        return START_STICKY;
    }

    @Override
    public void onRebind(Intent intent)
    {
        super.onRebind(intent);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Clearing the flag here means startConverter will refuse to convert until something sets
        // the flag again.
        if(mNotifyManager != null)
            mNotifyManager.cancel(1);

        PreferenceUtility.saveBooleanPrefrence(this, CONVERTING, false);
    }

    private void stopService()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // stopForeground(true) also removes the foreground notification.
            stopForeground(true);
            stopSelf();
        }
        else
            stopSelf();
    }

    /**
     * Sends the status intent, mirrors the status on notification id 1, then stops the service if
     * the run flag is false. Example: onProgress(42) reaches the CONVERTING branch, which shows a
     * bar at 42 of 100 with the text "(42%)"; the flag is still true, so the service keeps
     * running.
     */
    private void broadcast(String status, String origPath, String convertedPath, String fileName, int progress)
    {
        Intent intent = new Intent();
        intent.setAction(CONVERSION_BROADCAST);
        intent.putExtra(BROADCAST_CONVERSION_STATUS, status);
        intent.putExtra(BROADCAST_SELECTED_FILE_PATH, origPath);
        intent.putExtra(BROADCAST_OUTPUT_FILE_PATH, convertedPath);
        intent.putExtra(BROADCAST_FILE_NAME, fileName);
        intent.putExtra(BROADCAST_PROGRESS, progress);
        sendBroadcast(intent);

        if(mBuilder != null && mNotifyManager != null)
        {
            Intent notificationIntent = new Intent(this, ConverterActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
            mBuilder.setContentIntent(pendingIntent);

            // A stopped run cancels the notification and deletes the file at OUTPUT_FILE_PATH,
            // since that conversion did not complete.
            if(status.equals(STATUS_STOPPED))
            {
                mNotifyManager.cancel(1);
                FileUtility.deleteFile(OUTPUT_FILE_PATH);
            }
            else if(status.equals(STATUS_FAIL))
            {
                mBuilder.setAutoCancel(true);
                mBuilder.build().flags |= Notification.FLAG_AUTO_CANCEL;
                // A progress of 0 of 0 removes the bar so only the result text remains.
                mBuilder.setProgress(0, 0, false);
                mBuilder.setContentText(getText(R.string.prompt_conversion_failed));
                mNotifyManager.notify(1, mBuilder.build());
            }
            else if(status.equals(STATUS_SUCCESS))
            {
                mBuilder.setAutoCancel(true);
                mBuilder.build().flags |= Notification.FLAG_AUTO_CANCEL;
                mBuilder.setProgress(0, 0, false);
                mBuilder.setContentText(getText(R.string.prompt_conversion_successful));
                mNotifyManager.notify(1, mBuilder.build());
            }
            else if(status.equals(STATUS_CONVERTING))
            {
                mBuilder.setProgress(100, progress, false);
                mBuilder.setContentText("(" + progress + "%)");
                mNotifyManager.notify(1, mBuilder.build());
            }
        }

        // During a normal run the flag stays true through STARTED, CONVERTING, SUCCESS and FINISH,
        // so the service stops here only after a stop or a failure; after the last entry it is
        // stopped by startConverter instead.
        boolean converting = PreferenceUtility.getBooleanPrefrence(this, CONVERTING, false);

        if(!converting)
            stopService();
    }

    /**
     * Checks in order: a cleared flag stops the service, an empty queue clears the flag and stops
     * it, otherwise the flag is set and the head entry is converted. Called from onStartCommand
     * and again from onFinish, so the queue drains one entry per pass.
     */
    private void startConverter()
    {
        boolean converting = PreferenceUtility.getBooleanPrefrence(this, CONVERTING, false);

        if (!converting)
        {
            stopService();
            return;
        }

        if (ConversionList.instance().conversion_list.size() <= 0)
        {
            PreferenceUtility.saveBooleanPrefrence(this, CONVERTING, false);
            stopService();
            return;
        }

        PreferenceUtility.saveBooleanPrefrence(this, CONVERTING, true);
        // Takes the head of the queue and removes it, so each entry is converted once.
        // FILE_PATH, OUTPUT_FILE_PATH, FILE_NAME and PROGRESS then belong to this entry until the
        // next one is taken.
        Conversion saved_convert = ConversionList.instance().conversion_list.get(0);
        ConversionList.instance().conversion_list.remove(0);
        FILE_PATH = saved_convert.INPUT_FILE_PATH;
        PROGRESS = 0;
        OUTPUT_FILE_PATH = saved_convert.OUTPUT_FILE_PATH;
        FILE_NAME = saved_convert.FILE_NAME;
        convertFile(saved_convert);
    }

    public void convertFile(final Conversion convert)
    {
        // A fresh builder for each entry keeps settings from the previous entry, such as
        // auto-cancel or the final result text, from carrying over.
        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(this, CONVERSION_CHANNEL);

        ImageConverterUtility converter = new ImageConverterUtility(convert);
        converter.convert(new ImageConverterUtility.ConversionHandler()
        {
            @Override
            public void onStart()
            {
                Log.d("xxxxx", "onStart()");

                Intent notificationIntent = new Intent(ConvertFileService.this, ConverterActivity.class);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(ConvertFileService.this, 1, notificationIntent,  PendingIntent.FLAG_ONE_SHOT);

                // The title is the entry's file name; the content text set here is later replaced
                // by the percentage or result text in broadcast.
                mBuilder.setContentTitle(FILE_NAME)
                        .setContentText(getString(R.string.prompt_conversion_in_progress))
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setAutoCancel(false)
                        .setOnlyAlertOnce(true)
                        .setContentIntent(pendingIntent);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    // On O and later the conversion channel, named after the current file, is
                    // created before the first notification on it is posted.
                    NotificationChannel currentChannel = new NotificationChannel(CONVERSION_CHANNEL, FILE_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                    currentChannel.enableLights(true);
                    currentChannel.setLightColor(Color.RED);
                    currentChannel.setShowBadge(true);
                    currentChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                    mNotifyManager.createNotificationChannel(currentChannel);
                }

                mNotifyManager.notify(1, mBuilder.build());

                broadcast(STATUS_STARTED, FILE_PATH, OUTPUT_FILE_PATH, FILE_NAME, PROGRESS);
            }

            @Override
            public void onProgress(int progress)
            {
                Log.d("xxxxx", "onProgress - " +  progress);

                PROGRESS = progress;
                broadcast(STATUS_CONVERTING, FILE_PATH, OUTPUT_FILE_PATH, FILE_NAME, PROGRESS);
            }

            @Override
            public void onFailure(String error)
            {
                Log.d("xxxxx", "onFailure - " +  error);

                // A cleared flag means the run was stopped; while it is still set the failure is a
                // real one and is sent as STATUS_FAIL. In both branches the flag is false when the
                // status is sent, so the service stops.
                boolean converting = PreferenceUtility.getBooleanPrefrence(ConvertFileService.this, CONVERTING, false);

                if(!converting)
                    broadcast(STATUS_STOPPED, FILE_PATH, OUTPUT_FILE_PATH, FILE_NAME, PROGRESS);
                else
                {
                    PreferenceUtility.saveBooleanPrefrence(ConvertFileService.this, CONVERTING, false);
                    broadcast(STATUS_FAIL, FILE_PATH, OUTPUT_FILE_PATH, FILE_NAME, PROGRESS);
                }
            }

            @Override
            public void onSuccess()
            {
                Log.d("xxxxx", "onSuccess()");

                // The finished file is appended to the list ConverterActivity stores, with empty
                // duration and size; the whole list is loaded, extended and saved back.
                Conversion con = new Conversion();
                con.CONVERTED_FILE_PATH = OUTPUT_FILE_PATH;
                con.CONVERTED_FILE_NAME = FILE_NAME;
                con.CONVERTED_FILE_DURATION = "";
                con.CONVERTED_FILE_SIZE = "";
                ArrayList<Conversion> temp = ConverterActivity.getConvertedFiles(ConvertFileService.this);
                temp.add(con);
                ConverterActivity.saveConvertedFiles(ConvertFileService.this, temp);

                broadcast(STATUS_SUCCESS, FILE_PATH, OUTPUT_FILE_PATH, FILE_NAME, PROGRESS);
            }

            @Override
            public void onFinish()
            {
                Log.d("xxxxx", "onFinish()");

                // If onFinish follows a failure, the flag is already false, so startConverter only
                // stops the service instead of taking the next entry.
                broadcast(STATUS_FINISH, FILE_PATH, OUTPUT_FILE_PATH, FILE_NAME, PROGRESS);
                startConverter();
            }
        });
    }
}
