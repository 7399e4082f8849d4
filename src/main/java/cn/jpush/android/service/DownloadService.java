/*
 * Downloads the file attached to each push task on the IntentService worker thread and reports
 * progress, failure and completion through notifications. onHandleIntent reads a serializable task
 * from the intent and checks the external storage state. It then adds the task to the static
 * pendingTasks queue, may post a zero-progress notification, and hands the task to a b instance
 * together with the shared Bundle and an e callback. The static access$ methods let code outside
 * the class update the reused progress notification, post failure notifications, run completion
 * handling and read private fields. onCreate must run first, because it creates
 * notificationManager and resolves the layout ids that updateProgressNotification relies on.
 */
package cn.jpush.android.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.RemoteViews;

import cn.jpush.android.data.s;
import cn.jpush.android.util.ae;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DownloadService extends IntentService {
   /**
    * Static, so it outlives service instances; a ConcurrentLinkedQueue can be polled and offered
    * from several threads without locking. It is created in the static initializer, so it is not
    * null by the time any static method runs. onHandleIntent adds a task only when contains (based
    * on the task's equals) finds no match.
    */
   public static ConcurrentLinkedQueue<cn.jpush.android.data.c> pendingTasks;
   /**
    * Created in onCreate; onHandleIntent sends it empty message 0 when the external storage state
    * does not match strings[3].
    */
   private g serviceHandler;
   /**
    * Built once on HONEYCOMB and later with setOngoing(true) and reused for this instance; later
    * updates only change its content before posting again.
    */
   private Notification.Builder notificationBuilder;

   /**
    * Created on the first update when layoutId is positive; title and icon are set only at
    * creation, later updates change just the percent text and bar.
    */
   private RemoteViews remoteViews;

   /**
    * Shared by all service instances; created on the first onCreate and passed to every b started
    * by onHandleIntent.
    */
   private static Bundle sharedBundle;
   /**
    * The five resource ids stay 0 until onCreate resolves them. A layoutId of 0 or null makes
    * updateProgressNotification fall back to plain title and text.
    */
   private Integer titleViewId = 0;
   private Integer progressBarId = 0;
   private Integer iconViewId = 0;
   private Integer progressTextViewId = 0;
   private Integer layoutId = 0;

   /**
    * Replaced by each handled intent and read from outside through access$4500.
    */
   cn.jpush.android.data.c currentTask;

   /**
    * Drains the queue: tasks whose w flag is set are handed to ServiceInterface.a and leave the
    * queue, and the rest are put back in their original order. Example: queue [A(w), B, C(w)]
    * passes A and C on and ends as [B].
    */
   public static void requeuePendingTasks(Context context) {
      int i = pendingTasks.size();
      new StringBuilder(strings[0]).append(i);
      ae.b();

      ArrayList<cn.jpush.android.data.c> currentPendingTasks = new ArrayList<>();
      cn.jpush.android.data.c task;
      while((task = pendingTasks.poll()) != null) {
         if(task.w) {
            new StringBuilder(strings[1]).append(task.c);
            ae.b();
            ServiceInterface.a(context, task);
         } else {
            ae.a();
            currentPendingTasks.add(task);
         }
      }

      // Re-offering only after the drain loop keeps poll from returning the same kept tasks again
      // and looping forever.
      Iterator<cn.jpush.android.data.c> iterator = currentPendingTasks.iterator();

      while(iterator.hasNext()) {
         cn.jpush.android.data.c task2 = iterator.next();
         pendingTasks.offer(task2);
      }

   }

   public DownloadService() {
      // IntentService uses this name for its worker thread.
      super(strings[4]);
   }

   static cn.jpush.android.data.c access$4500(DownloadService service) {
      return service.currentTask;
   }

   /**
    * When task.a() is true and succeed is false, a tap goes to PushReceiver with action
    * strings[18] and the task under strings[2], and task.t is chosen by task.c(). Any other case
    * takes its intent from util.b.a. The id comes from n.a(task, 0), whereas onHandleIntent uses
    * n.a(task, 1). If n.a returns no notification, the code only logs and posts nothing.
    */
   final void showTaskNotification(cn.jpush.android.data.c task, boolean succeed) {
      Intent i = null;
      boolean urgent = task.c();
      boolean notifyDismiss = false;
      if(task.a() && !succeed) {
         Intent pendingIntent = new Intent();
         pendingIntent.putExtra(strings[2], task);
         pendingIntent.setClass(this.getApplicationContext(), PushReceiver.class);
         pendingIntent.setAction(strings[18]);
         if(task.c()) {
            task.t = strings[17];
         } else {
            task.t = strings[16];
         }

         i = pendingIntent;
         notifyDismiss = true;
      } else {
         i = cn.jpush.android.util.b.a(this.getApplicationContext(), task, false);
      }

      int notifyId = cn.jpush.android.api.n.a(task, 0);
      Notification notification = cn.jpush.android.api.n.a(this.getApplicationContext(), notifyId, i, task, urgent, notifyDismiss);
      if(notification == null) {
         ae.e();
      } else {
         notificationManager.notify(notifyId, notification);
      }

   }

   // Shows the notification for a failed download; failure types 1, 2 and 3 have their own text
   static void access$5000(DownloadService service, int notifyId, cn.jpush.android.data.c task, int failureType) {
      // Type 0, a task whose e() is true, and types other than 1, 2 or 3 post nothing. Types 2 and
      // 3 use Notification.flags 4 (FLAG_INSISTENT). Type 1 uses text strings[21] and flags 2
      // (FLAG_ONGOING_EVENT).
      if(failureType != 0) {
         if(!task.e()) {
            int flags = 4;
            String text;
            if(2 != failureType) {
               if(3 != failureType) {
                  if(1 != failureType) {
                     return;
                  }
                  text = strings[21];
                  flags = 2;
               } else {
                  text = strings[19];
               }
            } else {
               text = strings[20];
            }
            String title = task.s_2;
            Intent intent = new Intent();
            // When b.a accepts the failure type, tapping starts this service again with the task
            // and z set to -1, so onHandleIntent runs it once more. Otherwise the intent has no
            // target.
            if(b.a(failureType)) {
               intent.setClass(service.getApplicationContext(), DownloadService.class);
               task.z = -1;
               intent.putExtra(strings[2], task);
            }
            // notifyId doubles as the request code, and FLAG_UPDATE_CURRENT replaces the extras of
            // an earlier PendingIntent with the same code.
            PendingIntent pendingIntent = PendingIntent.getService(service, notifyId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            Notification failedNotification;
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
               failedNotification = new Notification();
               failedNotification.icon = android.R.drawable.stat_sys_download_done;
               failedNotification.when = System.currentTimeMillis();
               failedNotification.flags = flags;
               cn.jpush.android.api.n.a(failedNotification, service.getApplicationContext(), title, text, pendingIntent);
            } else {
               failedNotification = new Notification.Builder(service.getApplicationContext())
                       .setContentTitle(title)
                       .setContentText(text)
                       .setContentIntent(pendingIntent)
                       .setWhen(System.currentTimeMillis())
                       .setSmallIcon(android.R.drawable.stat_sys_download_done)
                       .getNotification();
               // Assigned after getNotification, so it replaces whatever flags the builder
               // computed.
               failedNotification.flags = flags;
            }
            service.notificationManager.notify(notifyId, failedNotification);
         }
      }
   }

   // Handles a finished download: installs or notifies depending on the message type
   static void access$5900(DownloadService service, cn.jpush.android.data.c task) {
      if(!task.e()) {
         String filePath = !task.a() ? (!task.b() ? "" : ((s) task).I) : ((cn.jpush.android.data.i) task).P;
         if(!task.a() || TextUtils.isEmpty(filePath)) {
            if(task.b() && !TextUtils.isEmpty(filePath)) {
               service.showTaskNotification(task, false);
               return;
            }
            new StringBuilder(strings[6]).append(filePath);
            ae.b();
         } else {
            cn.jpush.android.data.i appMessage = (cn.jpush.android.data.i) task;
            String description;
            if(!appMessage.I) {
               description = strings[7];
            } else {
               description = appMessage.E;
            }
            PackageInfo packageInfo = null;
            try {
               // A parse failure is logged and leaves packageInfo null, so packageName becomes ""
               // and may then fall back to appMessage.a.
               packageInfo = service.getPackageManager().getPackageArchiveInfo(filePath, 16384);
            } catch (Exception ex) {
               ae.h();
            }
            String packageName;
            if(packageInfo == null) {
               packageName = "";
            } else {
               packageName = packageInfo.packageName;
            }
            if(TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(appMessage.a)) {
               packageName = appMessage.a;
            }
            // Runs before the h.a check, so it happens whether or not a notification follows.
            cn.jpush.android.data.b.a(service, task, packageName, description);
            // When h.a is false, N posts a notification and O passes the file path to util.b.e;
            // both, one or neither may run. When h.a is true, the success notification is shown.
            if(!cn.jpush.android.helpers.h.a(appMessage.G, appMessage.H, service.getApplicationContext())) {
               if(appMessage.N) {
                  service.showTaskNotification(task, false);
               }
               if(appMessage.O) {
                  cn.jpush.android.util.b.e(service.getApplicationContext(), filePath);
               }
               if(!appMessage.N && !appMessage.O) {
                  ae.b();
               }
               return;
            }
            service.showTaskNotification(task, true);
         }
         return;
      }
      cn.jpush.android.util.b.b(service.getApplicationContext(), task);
   }

   /**
    * Gives code outside the class a way to run the progress update.
    */
   static void access$6700(DownloadService service, cn.jpush.android.data.c task, int notifyId, long curSize, long totalSize) {
      service.updateProgressNotification(task, notifyId, curSize, totalSize);
   }

   public static boolean hasPendingTasks() {
      return pendingTasks.size() > 0;
   }

   static Handler access$6800(DownloadService service) {
      return service.progressHandler;
   }

   static NotificationManager access$6900(DownloadService service) {
      return service.notificationManager;
   }

   /**
    * Exceptions during the id lookup are logged, and the ids then keep whatever values they
    * already held.
    */
   @Override
   public void onCreate() {
      ae.b();
      super.onCreate();
      this.serviceHandler = new g(this, this.getApplicationContext());
      notificationManager = (NotificationManager)this.getSystemService(strings[15]);
      if(sharedBundle == null) {
         sharedBundle = new Bundle();
      }

      try {

         // Resolved only while layoutId is still 0. n.a returns a map keyed by the requested
         // names; an empty map leaves the ids at 0, and a missing key stores null, which the
         // Integer fields accept.
         if(layoutId == 0) {
            HashMap<String, Integer> ids = cn.jpush.android.api.n.a(strings[11], new String[]{strings[9]});
            if(ids.size() > 0) {
               layoutId = ids.get(strings[9]);
            }

            ids = cn.jpush.android.api.n.a(strings[10], new String[]{strings[13], strings[8], strings[12], strings[14]});
            if(ids.size() > 0) {
               titleViewId = ids.get(strings[13]);
               progressBarId = ids.get(strings[8]);
               iconViewId = ids.get(strings[12]);
               progressTextViewId = ids.get(strings[14]);
            }
         }
      } catch (Exception ex) {
         ae.h();
      }

   }

   // ==================================== notification

   Notification notification;

   NotificationManager notificationManager;

   /**
    * Created with the instance; access$6800 exposes it.
    */
   Handler progressHandler = new f(this);

   /**
    * The percentage is float division truncated to int: 250 of 1000 gives 25. With 0 of 0, as
    * onHandleIntent passes, 0f/0f is NaN and the cast yields 0; a positive size over 0 is
    * Infinity, which becomes Integer.MAX_VALUE. The percent is appended to the text only when
    * totalSize is positive, but the custom layout always receives it. The notification or builder
    * is created once and each call reposts it under notifyId.
    */
   final void updateProgressNotification(
           cn.jpush.android.data.c task, int notifyId, long curSize, long totalSize) {
      if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
         if(notification == null) {
            notification = new Notification();
            notification.icon = android.R.drawable.stat_sys_download;
            notification.when = System.currentTimeMillis();
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notification.defaults = Notification.DEFAULT_LIGHTS;
            Intent intent = new Intent();
            PendingIntent contentIntent = PendingIntent.getActivity(
                    getApplicationContext(), notifyId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notification.contentIntent = contentIntent;
         }

         // 设置相关信息
         String fileName = task.s_2;
         String operateText = strings[5];
         int percent = (int) ((float) curSize / (float) totalSize * 100);

         boolean totalSizeInvalid = totalSize <= 0;
         if(!totalSizeInvalid){
            // 总大小有效，直接使用
            operateText += percent + "";
         }


         // The custom layout is used only when onCreate resolved a positive layout id.
         if(layoutId != null && layoutId > 0) {
            if(remoteViews == null) {
               remoteViews = new RemoteViews(this.getPackageName(), layoutId);
               remoteViews.setTextViewText(titleViewId, fileName);
               remoteViews.setImageViewResource(iconViewId, cn.jpush.android.e.b_3);
            }

            remoteViews.setTextViewText(progressTextViewId, percent + "");
            remoteViews.setProgressBar(progressBarId, 100, percent, false);
            notification.contentView = remoteViews;
         } else {
            Intent intent = new Intent();
            PendingIntent contentIntent = PendingIntent.getActivity(
                    getApplicationContext(), notifyId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // Without a custom layout, n.a fills the title and text on the old-style notification.
            cn.jpush.android.api.n.a(notification, this, fileName, operateText, contentIntent);
         }
         if(notification == null) {
            return;
         } else {
            notificationManager.notify(notifyId, notification);
         }
      } else {
         if(notificationBuilder == null) {

            notificationBuilder = new Notification.Builder(getApplicationContext())
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setWhen(System.currentTimeMillis())
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .setOngoing(true);
            Intent intent = new Intent();
            PendingIntent contentIntent = PendingIntent.getActivity(
                    getApplicationContext(), notifyId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(contentIntent);
         }

         // 设置相关信息
         String fileName = task.s_2;
         String operateText = strings[5];
         int percent = (int) ((float) curSize / (float) totalSize * 100);

         boolean totalSizeInvalid = totalSize <= 0;
         if(!totalSizeInvalid){
            // 总大小有效，直接使用
            operateText += percent + "";
         }


         if(layoutId != null && layoutId > 0) {
            if(remoteViews == null) {
               remoteViews = new RemoteViews(this.getPackageName(), layoutId);
               remoteViews.setTextViewText(titleViewId, fileName);
               remoteViews.setImageViewResource(iconViewId, cn.jpush.android.e.b_3);
            }

            remoteViews.setTextViewText(progressTextViewId, percent + "");
            remoteViews.setProgressBar(progressBarId, 100, percent, false);
            notificationBuilder.setContent(remoteViews);
         } else {
            Intent intent = new Intent();
            PendingIntent contentIntent = PendingIntent.getActivity(
                    getApplicationContext(), notifyId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentTitle(fileName)
                    .setContentText(operateText)
                    .setContentIntent(contentIntent);
         }
         // Reposting under the same notifyId updates the existing notification in place.
         notificationManager.notify(notifyId, notificationBuilder.getNotification());
      }
   }

   @Override
   public void onDestroy() {
      ae.b();
      super.onDestroy();
   }

   @Override
   protected void onHandleIntent(Intent intent) {
      ae.b();
      currentTask = (cn.jpush.android.data.c) intent
              .getSerializableExtra(strings[2]);
      if(currentTask != null) {
         String state = Environment.getExternalStorageState();
         if(state.equals(strings[3])) {

            if(!currentTask.x) {
               if(currentTask.v) {
                  // When v is set, helpers.k.a is called with the task's c field and code 1012
                  // before queuing.
                  cn.jpush.android.helpers.k.a(currentTask.c, 1012, this);
               }

               // Mark as queued
               if(!pendingTasks.contains(currentTask)) {
                  pendingTasks.offer(currentTask);
               }

               boolean showDefaultNotification;

               // 对于 App，显示进度通知
               final int notifyId = cn.jpush.android.api.n.a(
                       currentTask, 1);

               if(!currentTask.e()) {
                  boolean installed = false;
                  if(currentTask.a()) {
                     cn.jpush.android.data.i appMsg = (cn.jpush.android.data.i) currentTask;

                     if(cn.jpush.android.helpers.h.a(
                             appMsg.G,
                             appMsg.H,
                             this)) {
                        installed = true;
                     } else {
                        // 正在下载
                        // 显示默认下载通知
                        updateProgressNotification(currentTask, notifyId, 0, 0);
                     }
                  }
                  // The default notification is chosen when e() is true, when a() is true and h.a
                  // reports true, or when b() is true. For an a() task where h.a is false, a
                  // zero-progress notification is posted first instead.
                  showDefaultNotification = installed || currentTask.b();
               } else {
                  showDefaultNotification = true;
               }

               // The lowered priority remains on the worker thread for the intents handled after
               // this one.
               Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

               // The e callback carries showDefaultNotification and notifyId; 3000 is passed
               // through unchanged.
               new b(
                       this,
                       currentTask,
                       sharedBundle,
                       new e(
                               this,
                               showDefaultNotification,
                               notifyId),
                       3000);
            } else {
               // App has been cancelled
               ae.b();
            }

         } else {
            ae.d();
            serviceHandler.sendEmptyMessage(0);
         }
      } else {
         ae.d();
      }
   }

   /**
    * Filled once in the static initializer; the index comments there match the indexes used in the
    * code.
    */
   static final String[] strings;

   static {
      String[] encoded = new String[]
              {
                      "",//0
                      "",//1
                      "",//2
                      "",//3
                      "",//4
                      "",//5
                      "",//6
                      "",//7
                      "",//8
                      "",//9
                      "",//10
                      "",//11
                      "",//12
                      "",//13
                      "",//14
                      "",//15
                      "",//16
                      "",//17
                      "",//18
                      "",//19
                      "",//20
                      ""//21
              };
      // Each entry is decoded in place before strings is assigned, so strings only ever holds
      // decoded values.
      for(int index = 0; index < encoded.length; index++) {
         encoded[index] = decode(encoded[index]);
      }
      strings = encoded;
      pendingTasks = new ConcurrentLinkedQueue<>();
   }

   // Strings are stored XOR-masked with a repeating five-value key
   private static String decode(String value) {
      // Each character is XORed with a key picked by its index mod 5 (125, 4, 79, 55, 47).
      // Example: index 7 gives 7 % 5 = 2, so key 79. Because XOR reverses itself, applying the
      // same keys again gives back the input. intern makes equal results share one instance.
      char[] chars = value.toCharArray();
      for(int index = 0; index < chars.length; index++) {
         int key;
         switch(index % 5) {
            case 0:
               key = 125;
               break;
            case 1:
               key = 4;
               break;
            case 2:
               key = 79;
               break;
            case 3:
               key = 55;
               break;
            default:
               key = 47;
               break;
         }
         chars[index] = (char) (chars[index] ^ key);
      }
      return new String(chars).intern();
   }
}
