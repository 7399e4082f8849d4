/*
 * Checks that UserInfo's build, save and clear keep the shared preferences in step with the
 * in-memory singleton. A field changed on the instance after build reaches both the separate keys
 * and the JSON copy under user_info, and clear empties both.
 */
package com.quavedor.microlesson.http.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quavedor.microlesson.util.JsonUtil;
import com.quavedor.microlesson.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

    @Test
    public void buildSaveAndClearRoundTripTheSavedSettings() {
        UserInfo.build("{\"uid\":\"7\",\"token\":\"t7\",\"nickname\":\"A\",\"groups\":2}");
        // The nickname changes only in memory, so the reads below prove that save writes the
        // current instance, not the JSON it was built from.
        UserInfo.getInstance().nickname = "B";
        UserInfo.save();
        assertEquals("7", SharedPreferencesUtil.getString("uid", ""));
        assertEquals("B", SharedPreferencesUtil.getString("nickname", ""));
        // groups is a JSON number and is stored so that getInt reads it back as 2.
        assertEquals(2, SharedPreferencesUtil.getInt("groups", 0));
        UserInfo saved = JsonUtil.json2Bean(SharedPreferencesUtil.getString("user_info", ""), UserInfo.class);
        assertEquals("B", saved.nickname);

        // a profile answer without uid and token keeps the signed-in ones
        UserInfo.build("{\"nickname\":\"C\"}");
        assertEquals("t7", SharedPreferencesUtil.getString("token", ""));
        assertEquals("7", UserInfo.getInstance().uid);

        // After clear, the string keys read back as empty and the instance's token is null.
        UserInfo.clear();
        assertEquals("", SharedPreferencesUtil.getString("uid", ""));
        assertEquals("", SharedPreferencesUtil.getString("user_info", ""));
        assertNull(UserInfo.getInstance().token);
    }
}
