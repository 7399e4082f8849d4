/*
 * Process-wide singleton that forwards every ReportSink call to a delegate, which is a
 * ReportManager unless setDelegate installs another sink. addEntry, sendIfNetworkAvailable and
 * persistBuffer wrap the delegate call in a g handed to f.b, sendNow hands its wrapper to f.c, and
 * cacheEntry calls the delegate directly on the caller's thread.
 */
package app.report;

import android.content.Context;

import com.umeng.analytics.f;
import com.umeng.analytics.g;

public final class ReportHub implements ReportSink {
    private static ReportHub instance = null;
    private ReportSink delegate;
    private Context appContext;

    private ReportHub(Context context) {
        // Holding the application context keeps the singleton from retaining a shorter-lived
        // context passed in by the caller.
        this.appContext = context.getApplicationContext();
        this.delegate = new ReportManager(this.appContext);
    }

    public static synchronized ReportHub getInstance(Context context) {
        // The context is used only on the first successful call; a null context before then makes
        // this return null.
        if (instance == null && context != null) {
            instance = new ReportHub(context);
        }
        return instance;
    }

    public void setDelegate(ReportSink sink) {
        this.delegate = sink;
    }

    public void registerOnlineConfig(com.umeng.analytics.onlineconfig.a_2 config) {
        if (config != null && this.delegate != null) {
            // The cast needs the delegate to implement onlineconfig.c, as ReportManager does.
            config.a((com.umeng.analytics.onlineconfig.c) this.delegate);
        }
    }

    @Override
    public void addEntry(final ReportEntry entry) {
        f.b(new g() {
            public void a() {
                ReportHub.this.delegate.addEntry(entry);
            }
        });
    }

    @Override
    public void cacheEntry(ReportEntry entry) {
        this.delegate.cacheEntry(entry);
    }

    @Override
    public void sendIfNetworkAvailable() {
        f.b(new g() {
            public void a() {
                ReportHub.this.delegate.sendIfNetworkAvailable();
            }
        });
    }

    @Override
    public void persistBuffer() {
        f.b(new g() {
            public void a() {
                ReportHub.this.delegate.persistBuffer();
            }
        });
    }

    @Override
    public void sendNow() {
        f.c(new g() {
            public void a() {
                ReportHub.this.delegate.sendNow();
            }
        });
    }
}
