package stubserver;

/**
 * Stand-in for the app's API server: one API name's handler. It reads the call and the store and
 * returns the answer's "data" (any object Gson can write, or null), or throws a Refusal.
 */
public interface Api {

    Object handle(Call call) throws Refusal;

    /** A refused call: answered with a code other than 1 and the message. */
    class Refusal extends Exception {
        public static final int REFUSED = 0;
        public static final int NOT_LOGGED_IN = -1;
        public static final int BAD_SIGN = -2;
        public static final int UNKNOWN_API = -3;

        public final int code;

        public Refusal(int code, String message) {
            super(message);
            this.code = code;
        }

        public Refusal(String message) {
            this(REFUSED, message);
        }
    }
}
