/*
 * Collects report entries in a ReportBuffer and decides, for each added entry, whether to upload
 * now or hold it, using the policy chosen by the inner ReportScheduler. Uploads build a LogMessage
 * that merges bytes returned by h.a(context).f() with the buffered entries, pass it through
 * ReportBuilder and give it to a LogUploader. When no upload is due and more than ten entries are
 * buffered, the serialized message goes to analyticsConfig.a instead. The callbacks a, b and c
 * change the scheduler's inputs and the encryption mode, and each later getPolicy call rebuilds
 * the policy from them.
 */
package app.report;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.ReportPolicy;
import com.umeng.analytics.f;
import com.umeng.analytics.g;
import com.umeng.analytics.h;

import java.util.Iterator;

public final class ReportManager implements com.umeng.analytics.onlineconfig.c, ReportSink, PolicyListener {
    private ReportBuffer eventBuffer = null;
    private h analyticsConfig = null;
    private Context context = null;
    private SessionState sessionState = null;
    /**
     * Stays -1 until the constructor reads analyticsConfig.d(-1); isEncrypted maps the value to a
     * choice.
     */
    private int encryptMode = -1;
    private ReportBuilder reportBuilder = new ReportBuilder();
    private ReportScheduler scheduler = null;
    /**
     * A held entry triggers persistBuffer only when more than this many are buffered, so the
     * eleventh entry is the first to do so.
     */
    private int bufferThreshold = 10;

    public ReportManager(Context context) {
        this.context = context;
        this.eventBuffer = new ReportBuffer(context);
        this.sessionState = new SessionState(context);
        this.analyticsConfig = h.a(context);
        this.reportBuilder.setPolicy(this.analyticsConfig.d());
        // The scheduler reads analyticsConfig in its constructor, so it must be created after
        // analyticsConfig is set.
        this.scheduler = new ReportScheduler();
        this.encryptMode = this.analyticsConfig.d(-1);
    }

    @Override
    public void sendIfNetworkAvailable() {
        if (!NetworkUtil.isNetworkAvailable(this.context)) {
            if (Logger.DEBUG) {
                Logger.debug("MobclickAgent", "network is unavailable");
            }
        } else {
            uploadMessages();
        }
    }

    @Override
    public void addEntry(ReportEntry entry) {
        // A null entry is not buffered, but the report decision still runs, with isPage false.
        if (entry != null)
            this.eventBuffer.add(entry);
        reportWhenReady(entry instanceof PageEntry);
    }

    @Override
    public void cacheEntry(ReportEntry entry) {
        // Buffers without any report decision, unlike addEntry.
        this.eventBuffer.add(entry);
    }

    @Override
    public void persistBuffer() {
        // With nothing buffered no message is built, even if cached bytes exist.
        if (this.eventBuffer.size() <= 0)
            return;
        try {
            // An empty duration array means buildMessage adds no header.
            LogMessage message = buildMessage(new int[0]);
            byte[] data = serializeMessage(message);
            if (data != null)
                this.analyticsConfig.a(data);
        } catch (Throwable throwable) {
            // On OutOfMemoryError analyticsConfig.g() is called before the trace is printed; other
            // failures are only printed.
            if ((throwable instanceof OutOfMemoryError))
                this.analyticsConfig.g();
            throwable.printStackTrace();
        }
    }

    @Override
    public void sendNow() {
        // Builds and stores the message through sendMessage without checking the network or the
        // policy.
        LogMessage message = buildMessage(new int[0]);
        sendMessage(message);
    }

    private void reportWhenReady(boolean isPage) {
        if (!shouldReport(isPage)) {
            // When no upload is due, the buffer is written out only once it passes
            // bufferThreshold.
            if (bufferExceedsThreshold())
                persistBuffer();
            return;
        }
        uploadMessages();
    }

    private void reportWithDelay(int delay) {
        // Duration info holds the delay and the milliseconds since the session's last timestamp,
        // capped at Integer.MAX_VALUE so the long difference fits an int; buildMessage later
        // divides the delay by 1000, so 90000 becomes 90.
        sendMessage(buildMessage(new int[]{delay, (int) Math.min(System.currentTimeMillis() - this.sessionState.getLastTimestamp(), Integer.MAX_VALUE)}));
        // After storing the message, a g that calls sendIfNetworkAvailable is passed to f.a
        // together with the same delay.
        f.a(new g() {
            public void a() {
                ReportManager.this.sendIfNetworkAvailable();
            }
        }, delay);
    }

    private void sendMessage(LogMessage message) {
        if (message != null) {
            SessionTracker tracker = SessionTracker.getInstance(this.context);
            // Session info is loaded and attached before serializing, and tracker.commit runs only
            // after the payload reaches the store, so a failed serialization returns without
            // committing.
            tracker.load();
            message.setSessionInfo(tracker.getSessionInfo());
            byte[] data = serializeMessage(message);
            if (data == null)
                return;
            PayloadCodec codec;
            // The codec variant follows isEncrypted, so a change made through c(mode) applies from
            // the next message on.
            if (!isEncrypted())
                codec = PayloadCodec.create(this.context, AnalyticsConfig.getAppkey(this.context), data);
            else
                codec = PayloadCodec.createEncrypted(this.context, AnalyticsConfig.getAppkey(this.context), data);
            byte[] payload = codec.toBytes();
            h store = h.a(this.context);
            store.g();
            store.b(payload);
            tracker.commit();
        }
    }

    protected LogMessage buildMessage(int... durationInfo) {
        LogMessage message = null;
        try {
            String appkey = AnalyticsConfig.getAppkey(this.context);
            // An empty or null app key ends the build with null before any cached data is read.
            if (TextUtils.isEmpty(appkey)) {
                Logger.error("MobclickAgent", "Appkey is missing ,Please check AndroidManifest.xml");
                return message;
            }
            // The parsed bytes become the starting message; if they fail to parse, parseMessage
            // returns null and only the buffered entries are used.
            byte[] cached = h.a(this.context).f();
            if (cached != null)
                message = parseMessage(cached);
            // A message is produced only when parsed bytes or buffered entries exist; otherwise
            // null is returned, which callers treat as nothing to send.
            if ((message != null) || (this.eventBuffer.size() != 0)) {
                if (message == null)
                    message = new LogMessage();
                // writeTo adds the buffered entries to the message; the scan below runs only in
                // debug and warns when no page entry has a positive count.
                this.eventBuffer.writeTo(message);
                if ((Logger.DEBUG) && (message.hasPages())) {
                    boolean hasPageViews = false;
                    Iterator iterator = message.getPages().iterator();
                    while (iterator.hasNext()) {
                        if (((PageEntry) iterator.next()).getPageCount() > 0)
                            hasPageViews = true;
                    }
                    if (!hasPageViews)
                        Logger.warn("MobclickAgent", "missing Activities or PageViews");
                }
                message = this.reportBuilder.build(this.context, message);
                // The header is added only for exactly two values: the first is divided by 1000
                // and the second is passed as is.
                if ((durationInfo != null) && (durationInfo.length == 2)) {
                    ReportHeader header = new ReportHeader();
                    header.setDuration(new SessionDuration(durationInfo[0] / 1000, durationInfo[1]));
                    message.setHeader(header);
                }
            }
        } catch (Exception e) {
            Logger.error("MobclickAgent", "Fail to construct message ...", e);
            // Any exception also calls h.a(context).g() and yields null.
            h.a(this.context).g();
            return null;
        }
        return message;
    }

    private LogMessage parseMessage(byte[] bArray) {
    if (bArray != null) {
        try {
            LogMessage message = new LogMessage();
            new MessageDeserializer().deserialize(message, bArray);
            return message;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    return null;
}

    private byte[] serializeMessage(LogMessage message) {
        byte[] result = null;
        try {
            if (message != null) {
                // Serialization errors are logged and give null, which sendMessage and
                // persistBuffer treat as nothing to write.
                result = new MessageSerializer().serialize(message);
                if (Logger.DEBUG) {
                    Logger.debug("MobclickAgent", message.toString());
                }
            }
        } catch (Exception e) {
            Logger.error("MobclickAgent", "Fail to serialize log ...", e);
        }
        return result;
    }

    private boolean shouldReport(boolean isPage) {
        if (NetworkUtil.isNetworkAvailable(this.context)) {
            // A pending session reset forces an upload whenever the network is up.
            if (this.sessionState.isResetPending())
                return true;
            // Debug builds on Wi-Fi always report; otherwise the scheduler's current policy
            // decides, and getPolicy may replace that policy first.
            return ((Logger.DEBUG) && (NetworkUtil.isWifiConnected(this.context))) || (this.scheduler.getPolicy().a(isPage));
        }
        if (Logger.DEBUG)
            Logger.debug("MobclickAgent", "network is unavailable");
        return false;
    }

    private boolean bufferExceedsThreshold() {
        return this.eventBuffer.size() > this.bufferThreshold;
    }

    private void uploadMessages() {
        try {
            // The reset timestamp is buffered before buildMessage so it travels in this upload.
            if (this.sessionState.isResetPending()) {
                ResetTimestamp resetTimestamp = new ResetTimestamp(this.sessionState.getResetTime());
                this.eventBuffer.add(resetTimestamp);
            }
            // When analyticsConfig.h() returns true, no message is built and the uploader is sent
            // without one.
            if (!this.analyticsConfig.h()) {
                LogMessage message = buildMessage(new int[0]);
                // Null here covers both an empty buffer and a failed build.
                if (message == null) {
                    Logger.info("MobclickAgent", "No data to report");
                    return;
                }
                LogUploader uploader = new LogUploader(this.context, this.sessionState);
                uploader.setPolicyListener(this);
                // The uploader reports back to this manager as its PolicyListener and is marked
                // immediate when ReportBuilder says so.
                if (this.reportBuilder.isImmediate())
                    uploader.setImmediate(true);
                uploader.setMessage(message);
                uploader.setEncrypted(isEncrypted());
                uploader.send();
            } else {
                LogUploader uploader = new LogUploader(this.context, this.sessionState);
                uploader.setPolicyListener(this);
                if (this.reportBuilder.isImmediate()) {
                    uploader.setImmediate(true);
                }
                uploader.send();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    // -1 follows the global setting, 0 and 1 force the choice
    private boolean isEncrypted() {
        boolean encrypted = true;
        switch (this.encryptMode) {
            case -1:
                return AnalyticsConfig.sEncrypt;
            case 0:
                return false;
            case 1:
                return encrypted;
            // Any other mode value, such as 2, turns encryption off.
            default:
                return false;
        }
    }

    private void scheduleReport(int delay) {
        // Called from updatePolicy once an idle timeout switches to the scheduled policy.
        reportWithDelay(delay);
    }

    @Override
    public void a(int sessionMinutes, long sessionMaxMinutes) {
        // The long maximum is cast to int, so values above Integer.MAX_VALUE wrap.
        this.scheduler.setSessionRange(sessionMinutes, (int) sessionMaxMinutes);
    }

    @Override
    public void a(int policy) {
        // Values outside 0 to 3 are ignored; an accepted value sets both the builder's policy and
        // the scheduler's count threshold, where 0 selects the time-based branch of updatePolicy.
        if ((policy >= 0) && (policy <= 3)) {
            this.reportBuilder.setPolicy(policy);
            this.scheduler.setCountThreshold(policy);
        }
    }

    @Override
    public void b(int latency) {
        // Non-positive latencies are ignored; larger ones are clamped to 30 minutes by the
        // scheduler.
        if (latency > 0)
            this.scheduler.setLatency(latency);
    }

    @Override
    public void c(int mode) {
        // No range check here; isEncrypted decides how each value is read.
        this.encryptMode = mode;
    }

    /**
     * Holds the inputs for choosing a ReportPolicy.g and rebuilds the policy whenever getPolicy is
     * called.
     */
    public class ReportScheduler
    {
        /**
         * 57600000 ms is 16 hours without activity, 1800000 ms is 30 minutes and 60000 ms is one
         * minute.
         */
        private final long maxIdleMillis = 57600000L;
        private final int maxLatencyMillis = 1800000;
        private final int defaultLatencyMillis = 60000;
        private int countThreshold;
        private int latencyMillis;
        private int sessionMinutes;
        private int sessionMaxMinutes;
        private boolean pending = false;
        private ReportPolicy.g policy;

        public ReportScheduler() {
            this.countThreshold = ReportManager.this.analyticsConfig.d();
            int latency = ReportManager.this.analyticsConfig.e();
            // Latency falls back from the stored value to AnalyticsConfig.sLatentWindow and then
            // to one minute, and any positive value is clamped to 30 minutes; a stored 2500000,
            // for example, becomes 1800000.
            if (latency <= 0) {
                if (AnalyticsConfig.sLatentWindow <= 0)
                    this.latencyMillis = 60000;
                else
                    this.latencyMillis = clampLatency(AnalyticsConfig.sLatentWindow);
            } else
                this.latencyMillis = clampLatency(latency);
            // The first array element seeds sessionMinutes and the second sessionMaxMinutes, so
            // the array needs at least two elements.
            int[] policyConfig = ReportManager.this.analyticsConfig.c();
            this.sessionMinutes = policyConfig[0];
            this.sessionMaxMinutes = policyConfig[1];
        }

        protected void updatePolicy() {
            // A threshold of zero or less uses the session and idle rules below; a positive
            // threshold uses ReportPolicy.a_2.
            if (this.countThreshold <= 0) {
                boolean keepPolicy = false;
                // An existing ReportPolicy.b is kept as long as its a() still returns true.
                if (policy instanceof ReportPolicy.b) {
                    boolean stillValid = this.policy.a();
                    keepPolicy = false;
                    if (stillValid) {
                        keepPolicy = true;
                    }
                }
                if (!keepPolicy) {
                    // Unless the session has been idle beyond maxIdleMillis, sessionMinutes picks
                    // the policy type and sessionMaxMinutes supplies the interval.
                    if (!isIdleEnough()) {
                        policy = createPolicy(sessionMinutes, sessionMaxMinutes);
                    } else {
                        String key = PayloadCodec.readKey(ReportManager.this.context);
                        // The delay comes from b.a(latencyMillis, key) with the key read by
                        // PayloadCodec; the same value both builds ReportPolicy.b and schedules
                        // the delayed report.
                        int scheduledTime = com.umeng.analytics.b.a(this.latencyMillis, key);
                        this.policy = new ReportPolicy.b(scheduledTime);
                        ReportManager.this.scheduleReport(scheduledTime);
                    }
                }
            }else{
                boolean keepPolicy = false;
                if(policy instanceof ReportPolicy.a_2) {
                    if (this.policy.a()) {
                        keepPolicy = true;
                    }
                }
                if(!keepPolicy){
                    // A new ReportPolicy.a_2 shares this manager's session state and report
                    // builder.
                    this.policy = new ReportPolicy.a_2(ReportManager.this.sessionState,ReportManager.this.reportBuilder);
                }
            }
            this.pending = false;
        }

        protected boolean isIdleEnough() {
            // Never idle when analyticsConfig.h() is true or a reset is pending; otherwise idle
            // means more than 16 hours since the last timestamp, so 17 hours qualifies.
            if (ReportManager.this.analyticsConfig.h()) {
                return false;
            }
            if (ReportManager.this.sessionState.isResetPending()) {
                return false;
            }
            return System.currentTimeMillis() - ReportManager.this.sessionState.getLastTimestamp() > this.maxIdleMillis;
        }

        public ReportPolicy.g getPolicy() {
            updatePolicy();
            return this.policy;
        }

        /**
         * Types 2, 3 and any unlisted value fall back to ReportPolicy.c, the same as type 1.
         */
        private  ReportPolicy.g createPolicy(int policyType, int scheduleInterval) {
            switch (policyType) {
                case 1:
                    return new ReportPolicy.c();
                case 0:
                    return new ReportPolicy.g();
                case 4:
                    return new ReportPolicy.f(ReportManager.this.sessionState);
                case 5:
                    return new ReportPolicy.h(ReportManager.this.context);
                case 6:
                    return new ReportPolicy.d(ReportManager.this.sessionState, scheduleInterval);
                default:
                    return new ReportPolicy.c();
            }
        }

        private int clampLatency(int latency) {
            // Only an upper bound applies; zero or negative values pass through unchanged.
            if (latency > 1800000)
                return 1800000;
            return latency;
        }

        protected void markPending() {
            this.pending = true;
        }

        public void setLatency(int latency) {
            this.latencyMillis = clampLatency(latency);
            markPending();
        }

        public void setCountThreshold(int threshold) {
            this.countThreshold = threshold;
            markPending();
        }

        /**
         * Each setter stores its value and marks the scheduler pending; the new values take effect
         * on the next getPolicy call.
         */
        public void setSessionRange(int minutes, int maxMinutes) {
            this.sessionMinutes = minutes;
            this.sessionMaxMinutes = maxMinutes;
            markPending();
        }
    }
}
