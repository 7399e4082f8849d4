/*
 * Reads a registration timestamp from shared preferences and reports whether more than seven days
 * have passed since it.
 */
package com.quavedor.microlesson.user;

import com.quavedor.microlesson.util.SharedPreferencesUtil;

public class NewUser {

	private static final String TIME_STAMP = "user_register_time";
	private static final long SEVEN_DAY_TIME_MILLIS = 24 * 3600 * 1000 * 7L;

	public void checkUserRegisterTime(){
	    
	}
	private boolean noCheckForSenvenDay(){
	    Long timeStamp = 0L;
	    try {
            timeStamp = Long.parseLong(SharedPreferencesUtil.getString(TIME_STAMP, "0"));
        } catch (NumberFormatException e) {

            e.printStackTrace();
        }
	    
	    // A missing or unparsable value counts as 0, which makes the result true.
	    if(System.currentTimeMillis() - timeStamp > SEVEN_DAY_TIME_MILLIS){
	        return true;
	    } else {
	        return false;
	    }
	}
}
