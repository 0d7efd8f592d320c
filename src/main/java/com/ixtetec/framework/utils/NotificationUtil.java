/*
 * Builds Notification objects for several uses: an ongoing silent status notice, a download
 * progress view, a dismissible local message and an insistent ringtone alert. Each build method
 * gets a Notification.Builder from one of three channel helpers. On Android O and later, each
 * helper creates its channel once, keyed by package name plus a suffix. The build method then sets
 * the icon, text and time. Most build methods also attach a PendingIntent that opens the app's
 * launch activity.
 */
package com.ixtetec.framework.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import com.ixtetec.device.R;

public class NotificationUtil {

    /**
     * The small icon resource id used by every build method; it stays -1 until setLogo assigns
     * one.
     */
    public static int logoDrawable = -1;
    public static final int NOTIFICATION_ID_LOCAL_START = 9000;
    public static final int NOTIFICATION_ID_DOWNLOAD_START = 9500;

    public static void setLogo(int drawable){
        logoDrawable = drawable;
    }
    public static Notification buildNotification(Context context, int strId){
        // Resolves the resource id through ResourcesUtil, which relies on its shared context, then
        // delegates to the String overload.
        return buildNotification(context, ResourcesUtil.getString(strId));
    }

    public static Notification buildNotificationRingtone(Context context, int strId){
        return buildNotificationRingtone(context, ResourcesUtil.getString(strId));
    }

    public static Notification buildNotification(Context context, String text){
        Notification.Builder builder = getOnlyAlertOnceBuilder(context);
        // Ongoing keeps the user from swiping the notice away, and only-alert-once stops updates
        // from re-alerting. The sound is the bundled raw empty resource, which is what plays below
        // Android O; on O and later the channel's sound applies instead.
        builder.setSmallIcon(logoDrawable)
                .setContentTitle(AppUtil.getAppName(context))
                .setContentText(text)
                .setWhen(DateUtil.getCurServerDate())
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setShowWhen(true)
                .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.empty));

        Notification notification = builder.build();

        PackageManager pm = context.getPackageManager();
        Intent nfIntent = pm.getLaunchIntentForPackage(context.getPackageName());
        // With request code 0 and flags 0, building again for the same launch intent yields the
        // same PendingIntent identity rather than a distinct one.
        notification.contentIntent = PendingIntent.getActivity(context, 0, nfIntent, 0);
        return notification;
    }

    public static Notification buildNotificationDownload(Context context){
        Notification.Builder builder = getOnlyAlertOnceBuilder(context);

        RemoteViews contentViews = new RemoteViews(context.getPackageName(), R.layout.notification_download);

        builder.setSmallIcon(logoDrawable)
                .setContentTitle(AppUtil.getAppName(context))
                .setContentText("")
                .setWhen(DateUtil.getCurServerDate())
                .setOngoing(true)
                .setOnlyAlertOnce(true);
        Notification notification;
        // From Android N the custom layout is set through the builder; older versions only take it
        // by assigning the contentView field after building.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            builder.setCustomContentView(contentViews);
            notification = builder.build();
        }else {
            notification = builder.build();
            notification.contentView = contentViews;
        }
        PackageManager pm = context.getPackageManager();
        Intent nfIntent = pm.getLaunchIntentForPackage(context.getPackageName());

        notification.contentIntent = PendingIntent.getActivity(context, 0, nfIntent, 0);
        return notification;
    }

    public static Notification buildNotificationDownload(Context context, String text){
        // Unlike the other overload, this one uses the local-notify channel, sets auto-cancel and
        // attaches no content intent.
        Notification.Builder builder = getLocalNotifyBuilder(context);

        builder.setSmallIcon(logoDrawable)
                .setContentTitle("")
                .setContentText(text)
                .setWhen(DateUtil.getCurServerDate())
                .setAutoCancel(true)
                .setShowWhen(true);

        return builder.build();
    }
    public static Notification buildNotificationRingtone(Context context, String text){
        Notification.Builder builder = getRingtoneBuilder(context);

        builder.setSmallIcon(logoDrawable)
                .setContentTitle(AppUtil.getAppName(context))
                .setContentText(text)
                .setWhen(DateUtil.getCurServerDate())
                .setShowWhen(true)
                .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.ringtone));

        Notification notification = builder.build();
        // FLAG_INSISTENT makes the sound repeat until the notification is cancelled or the user
        // opens the shade. The sound field set here is what pre-O devices play; on O and later the
        // ringtone channel's sound governs.
        notification.flags = notification.flags | Notification.FLAG_INSISTENT;
        notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.ringtone);

        PackageManager pm = context.getPackageManager();
        Intent nfIntent = pm.getLaunchIntentForPackage(context.getPackageName());
        notification.contentIntent = PendingIntent.getActivity(context, 0, nfIntent, 0);
        return notification;
    }

    public static Notification buildNotificationLocal(Context context,int requestCode,String title,String content){
        Notification.Builder builder = getLocalNotifyBuilder(context);

        builder.setSmallIcon(logoDrawable)
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(DateUtil.getCurServerDate())
                .setAutoCancel(true)
                .setShowWhen(true);

        Notification notification = builder.build();

        PackageManager pm = context.getPackageManager();
        Intent nfIntent = pm.getLaunchIntentForPackage(context.getPackageName());

        // The caller's requestCode keeps PendingIntents distinct, so several local notifications
        // can each hold their own intent instead of sharing one.
        notification.contentIntent = PendingIntent.getActivity(context, requestCode, nfIntent, 0);
        return notification;
    }

    public static Notification.Builder getOnlyAlertOnceBuilder(Context context){
        Notification.Builder builder;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channel ids are the package name plus a fixed suffix, so each installed app gets its
            // own set of three channels.
            String channelId = context.getPackageName()+"onlyalertonce";
            // A channel is created only when it is missing. Once it exists, the system keeps its
            // importance and sound as first created, so later changes here have no effect on
            // existing installs.
            if (notificationManager.getNotificationChannel(channelId) == null) {
                // Low importance shows the notice without sound or heads-up, and the channel sound
                // is the bundled empty resource.
                NotificationChannel notificationChannel = new NotificationChannel(channelId, "BackgroundService", NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.empty),Notification.AUDIO_ATTRIBUTES_DEFAULT);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            // The application context is used so the builder does not hold on to the caller's
            // activity.
            builder = new Notification.Builder(context.getApplicationContext(), channelId);
        } else {
            // Before O there are no channels, so the builder takes no channel id and
            // per-notification settings such as sound apply directly.
            builder = new Notification.Builder(context.getApplicationContext());
        }
        return builder;
    }

    public static Notification.Builder getLocalNotifyBuilder(Context context){
        Notification.Builder builder;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId = context.getPackageName()+"localNotify";
            if (notificationManager.getNotificationChannel(channelId) == null) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, "NotificationLocal", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            builder = new Notification.Builder(context.getApplicationContext(), channelId);
        } else {
            builder = new Notification.Builder(context.getApplicationContext());
        }
        return builder;
    }


    public static Notification.Builder getRingtoneBuilder(Context context){
        Notification.Builder builder;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId = context.getPackageName()+"ringtone";
            if (notificationManager.getNotificationChannel(channelId) == null) {
                // Default importance lets this channel make sound, and it is given the ringtone
                // resource so alerts on O and later play it.
                NotificationChannel notificationChannel = new NotificationChannel(channelId, "FindPhoneNotify", NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.ringtone),Notification.AUDIO_ATTRIBUTES_DEFAULT);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            builder = new Notification.Builder(context.getApplicationContext(), channelId);
        } else {
            builder = new Notification.Builder(context.getApplicationContext());
        }
        return builder;
    }
}
