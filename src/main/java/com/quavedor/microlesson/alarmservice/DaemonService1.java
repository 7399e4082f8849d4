/*
 * Keeps a partner service running. Whenever this service is created or told to trim memory, it
 * asks Utils.isProcessRunning whether the process named in Process_Name exists. If it does not, it
 * starts DaemonService2 through its own IStrongService binder stub. DaemonService2 mirrors this
 * for DaemonService1, so each one restarts the other. Both return START_STICKY so that the system
 * recreates them after killing them.
 */
package com.quavedor.microlesson.alarmservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * 所谓进程保活就是在 A 进程死掉的期间，你用 B 进程把它 “复活” 过来。
 * 继续保持存活
 * 实现两个Service互相守护
 */
public class DaemonService1 extends Service {
    private static final String Process_Name = "com.quavedor.microlesson:daemon_service";

    /**
     * 尝试启动DaemonService2
     */
    private void keepService2() {
        if (!Utils.isProcessRunning(this, Process_Name)) {
            // The stub is called directly as a local object, so no IPC happens here; the catch
            // exists only because startService declares RemoteException.
            try {
                startS2.startService();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private IStrongService startS2 = new IStrongService.Stub() {
        @Override
        public void startService() throws RemoteException {
            Intent intent = new Intent(getBaseContext(), DaemonService2.class);
            getBaseContext().startService(intent);

        }

        @Override
        public void stopService() throws RemoteException {
            Intent intent = new Intent(getBaseContext(), DaemonService2.class);
            getBaseContext().stopService(intent);
        }
    };



    public DaemonService1() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return (IBinder)startS2;
    }

    /**
     * service 启动调用此方法，我这里写个判断，就是在S2进程没有存在的时候去启动S2服务
     */
    @Override
    public void onCreate() {
        keepService2();
    }

    /**
     * 为了确保service不会被杀掉而把它置为START_STICKY
     *
     * @param intent  intent
     * @param flags   flags
     * @param startId startId
     * @return START_STICKY
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onTrimMemory(int level) {
        keepService2();
    }

}
