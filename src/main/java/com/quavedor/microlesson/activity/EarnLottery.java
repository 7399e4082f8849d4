/*
 * Names eight actions that can count toward a lottery entry. Each constant sends its own integer
 * code to NetApi.getLotteryParticipateStatusX in earnLottery: 1 and then 3 through 9, with 2
 * unused. Every constant parses responses the same way in processData, reading the integer
 * "status" field from JSON text and falling back to 0. earnLottery only starts the request. The
 * response reaches the callback, and processData parses whatever content it is handed.
 */
package com.quavedor.microlesson.activity;

import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;

import org.json.JSONException;
import org.json.JSONObject;

public enum EarnLottery {

    /**
     * Sends code 1.
     */
    FIRST_SHARE {
        @Override
        public void earnLottery(HttpClient.HttpCallback callback) {
            NetApi.getLotteryParticipateStatusX(1, callback);
        }

        @Override
        public int processData(String content) {
            // JSONException covers both malformed text and a missing or non-numeric "status", so
            // each of these yields 0. For example, {"status":2} returns 2 and {} returns 0.
            int status = 0;
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(content);
                status = jsonObject.getInt("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return status;
        }
    },
    /**
     * Sends code 3. Its parsing is identical to FIRST_SHARE.
     */
    FIRST_ASKING {
        @Override
        public void earnLottery(HttpClient.HttpCallback callback) {
            NetApi.getLotteryParticipateStatusX(3, callback);
        }

        @Override
        public int processData(String content) {
            int status = 0;
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(content);
                status = jsonObject.getInt("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return status;
        }
    },
    /**
     * Sends code 4.
     */
    FIRST_ASKING_REPLIED {
        @Override
        public void earnLottery(HttpClient.HttpCallback callback) {
            NetApi.getLotteryParticipateStatusX(4, callback);
        }

        @Override
        public int processData(String content) {
            int status = 0;
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(content);
                status = jsonObject.getInt("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return status;
        }
    },
    /**
     * Sends code 5.
     */
    FIRST_ADOPT_TEACHER_REPLY {
        @Override
        public void earnLottery(HttpClient.HttpCallback callback) {
            NetApi.getLotteryParticipateStatusX(5, callback);
        }

        @Override
        public int processData(String content) {
            int status = 0;
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(content);
                status = jsonObject.getInt("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return status;
        }
    },
    /**
     * Sends code 6.
     */
    FIRST_ATTEND_TEACHER {
        @Override
        public void earnLottery(HttpClient.HttpCallback callback) {
            NetApi.getLotteryParticipateStatusX(6, callback);
        }

        @Override
        public int processData(String content) {
            int status = 0;
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(content);
                status = jsonObject.getInt("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return status;
        }
    },
    /**
     * Sends code 7.
     */
    FIRST_LEARN_FREE_COURSE {
        @Override
        public void earnLottery(HttpClient.HttpCallback callback) {
            NetApi.getLotteryParticipateStatusX(7, callback);
        }

        @Override
        public int processData(String content) {
            int status = 0;
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(content);
                status = jsonObject.getInt("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return status;
        }
    },
    /**
     * Sends code 8.
     */
    PURCHASE_COURSE {
        @Override
        public void earnLottery(HttpClient.HttpCallback callback) {
            NetApi.getLotteryParticipateStatusX(8, callback);
        }

        @Override
        public int processData(String content) {
            int status = 0;
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(content);
                status = jsonObject.getInt("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return status;
        }
    },
    /**
     * Sends code 9. Its parsing matches every other constant.
     */
    PURCHASE_SPECIAL {
        @Override
        public void earnLottery(HttpClient.HttpCallback callback) {
            NetApi.getLotteryParticipateStatusX(9, callback);
        }

        @Override
        public int processData(String content) {
            int status = 0;
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(content);
                status = jsonObject.getInt("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return status;
        }
    };
    /**
     * Starts the request for this constant's code, and the result is delivered to the callback.
     */
    public abstract void earnLottery(HttpClient.HttpCallback callback);
    /**
     * Returns the "status" integer from the JSON content, or 0 when it cannot be read.
     */
    public abstract int processData(String content);
}
