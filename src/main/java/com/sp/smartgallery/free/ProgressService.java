/*
 * Runs as a foreground service showing an ongoing notification with a progress bar and a lock or
 * unlock message chosen by EXTRA_IS_LOCK. onStartCommand builds the notification from the intent
 * extras and enters the foreground, a client bound through LocalBinder then calls updateProgress,
 * and onDestroy removes the notification. Start, update and cancel all use notification id 9.
 */
package com.sp.smartgallery.free;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ProgressService extends Service {

	private final IBinder binder = new LocalBinder();

	private Notification notification;
	
	/**
	 * Read from EXTRA_PROGRESS_MAX, default 100, and reused by every update as the bar's maximum.
	 */
	private int progressMax;
	
	/**
	 * Time of the last refresh; it starts at 0, so the first update always goes through.
	 */
	private long lastUpdateTime;
	
	private long foregroundTime;
	
    @Override 
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class LocalBinder extends Binder {
    	/**
    	 * Returns the running instance so an in-process client can call updateProgress directly.
    	 */
    	ProgressService getService() {
            return ProgressService.this;
        }
    }
    
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// A null intent stops the service without building a notification; START_NOT_STICKY keeps
		// the system from restarting it after it is killed.
		if (intent == null) {
			stopSelf();
		}
		else {
			
			progressMax = intent.getIntExtra("EXTRA_PROGRESS_MAX", 100);
			
			// 创建点击通知时启动的intent
			String notificationMessage;
			if (intent.getBooleanExtra("EXTRA_IS_LOCK", true)) {
				notificationMessage = getString(R.string.progress_service_lock);
			}
			else {
				notificationMessage = getString(R.string.progress_service_unlock);
			}
			Intent notificationIntent = new Intent(this, GalleryActivity.class);
			// Tapping the notification opens GalleryActivity; recent Android versions require
			// FLAG_IMMUTABLE or FLAG_MUTABLE on PendingIntents.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

			// Set the icon, scrolling text and timestamp
			RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_progress);
	    	contentView.setImageViewResource(R.id.status_icon, R.drawable.ic_notification);
	    	contentView.setTextViewText(R.id.status_text, notificationMessage);
	    	contentView.setProgressBar(R.id.status_progress, progressMax, 0, false);

			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
				contentView.setTextColor(R.id.status_text, Color.BLACK);
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// Android O and later need a channel for every notification; this one is silent
				// and shows no badge, and creating it again on each start has no further effect.
				String CHANNEL_ID = "1000";
				NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.notification_channel_progress),
						NotificationManager.IMPORTANCE_DEFAULT);
				channel.setSound(null, null);
				channel.setShowBadge(false);

				NotificationManager notificationManager =
						(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.createNotificationChannel(channel);
				Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID)
						.setSmallIcon(R.drawable.ic_notification)
						.setWhen(System.currentTimeMillis())
						.setCustomContentView(contentView);

				notification = builder.build();
			}
			else {
				notification = new Notification(R.drawable.ic_notification, notificationMessage, System.currentTimeMillis());
				notification.contentView = contentView;
			}

			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.contentIntent = pendingIntent;
	    	
	    	// Very old platforms get the reflective setForeground call plus a plain notify instead
	    	// of startForeground.
	    	if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_0_1) {
	    		setForegroundCompat(true);
	    		((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).notify(9, notification);
	    	}
	    	else {
	    		startForegroundNotification(9, notification);
	    		foregroundTime = System.currentTimeMillis();
	    	}
		

		}
		return START_NOT_STICKY;

	}
	

	
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		stopForegroundNotification(9);
    	((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancel(9);
	}
	

	public void updateProgress(int progress) {

		if (notification == null || notification.contentView == null) {
			return;
		}
		
		long now = System.currentTimeMillis();
		// Updates within 200 ms of the last refresh are dropped, e.g. calls at 0, 150 and 250 ms
		// refresh the bar at 0 and 250 only, so a final value that comes too soon is not shown.
		if (now - lastUpdateTime > 200) {
			notification.contentView.setProgressBar(R.id.status_progress, progressMax, progress, false);
			((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).notify(9, notification);
			lastUpdateTime = now;
		}
		
	}
	

	private void startForegroundNotification(int id, Notification notification) {
		startForeground(id, notification);
		setForegroundCompat(true);	}
	
	private void stopForegroundNotification(int id) {
		stopForeground(true);
		setForegroundCompat(false);		
	}
	
	/**
	 * Calls setForeground by reflection; where that method does not exist the exception is ignored
	 * and nothing happens.
	 */
	private void setForegroundCompat(boolean foreground) {
		try {
			Method method = getClass().getMethod("setForeground",
					new Class[] { boolean.class });
			Object[] args = new Object[] { foreground };
			method.invoke(this, args);
		} catch (NoSuchMethodException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
	}
}
