/*
 * Shows a single download-progress notification built from a custom collapsed layout, always
 * posted under the same id so each post replaces the previous one. The first SetNotification call
 * inflates the layout, registers the channel on Android O and later, and creates the builder;
 * later calls only refresh the views. Notify posts the current state and does nothing until
 * SetNotification has run once, while Cancel removes the notification.
 */
package com.zendedor.teradownloader.Utils.Notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.zendedor.teradownloader.R;

public class NotificationUtils {

    private Context mContext;
    /**
     * Created lazily by the first SetNotification call; null means nothing has been built yet.
     */
    RemoteViews collapsedView;
    NotificationManager notificationManager;
    NotificationCompat.Builder builder;
    private static final String CHANNEL_ID = "teraDownloaderNotificationID";
    private static final String CHANNEL_NAME = "teraDownloaderNotificationNAME";
    private static final int NOTIFICATION_ID = 200;

    public NotificationUtils(Context context){
        mContext = context;

        notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void CreateView(int percentage, String fileName, String speed){
        collapsedView = new RemoteViews(mContext.getPackageName(),
                R.layout.downlaoding_notification);
        UpdateView(percentage, fileName, speed);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The builder uses the same CHANNEL_ID, which on Android O and later must name a
            // registered channel for the notification to appear.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void UpdateView(int percentage, String fileName, String speed){
        // A negative percentage leaves the bar and percent text unchanged, just as a null name or
        // speed leaves its text as it was.
        if (percentage >= 0){
            collapsedView.setProgressBar(R.id.progressBar, 100,percentage, false);
            collapsedView.setTextViewText(R.id.percentageTV, percentage+"%");
        }
        if (fileName != null){
            collapsedView.setTextViewText(R.id.fileNameTV, fileName);
        }
        if (speed != null){
            collapsedView.setTextViewText(R.id.speedTV, speed);
        }
    }

    public void SetNotification(int percentage, String fileName, String speed){
        if (collapsedView == null) {
            CreateView(percentage, fileName, speed);
            builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_download_accent)
                    .setCustomContentView(collapsedView);
        }
        else {
            UpdateView(percentage, fileName, speed);
            // Set again so the builder holds the refreshed views before the next Notify.
            builder.setCustomContentView(collapsedView);
        }
    }

    public void Notify(){
        if (builder != null)
            notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    public void Cancel(){
        notificationManager.cancel(NOTIFICATION_ID);
    }
}
