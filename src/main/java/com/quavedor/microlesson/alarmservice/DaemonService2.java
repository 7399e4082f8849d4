/*
 * Mirrors DaemonService1. On creation and on each onTrimMemory call, it checks through
 * Utils.isProcessRunning whether the process named in Process_Name is alive. When it is not, it
 * starts DaemonService1 via its IStrongService stub, which builds an explicit Intent from the base
 * context. The same stub is returned from onBind, so a bound client can also start or stop
 * DaemonService1.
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
public class DaemonService2 extends Service {
    private static final String Process_Name = "com.quavedor.microlesson";

    /**
     * 监控DaemonService1
     */
    private void keepService1() {
        if (!Utils.isProcessRunning(this, Process_Name)) {
            try {
                startS1.startService();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private IStrongService startS1 = new IStrongService.Stub() {
        @Override
        public void startService() throws RemoteException {
            Intent intent = new Intent(getBaseContext(), DaemonService1.class);
            getBaseContext().startService(intent);
        }

        @Override
        public void stopService() throws RemoteException {
            Intent intent = new Intent(getBaseContext(), DaemonService1.class);
            getBaseContext().stopService(intent);
        }
    };

    public DaemonService2() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return (IBinder) startS1;
    }

    /**
     * service 启动调用此方法，我这里写个判断，就是在S1进程没有存在的时候去启动S1服务
     */
    @Override
    public void onCreate() {
        keepService1();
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
        // START_STICKY asks the system to recreate this service after killing it, which runs
        // onCreate again and so gives keepService1 another chance to revive the partner.
        return START_STICKY;
    }

    @Override
    public void onTrimMemory(int level) {
        keepService1();
    }
}
