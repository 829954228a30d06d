/*
 * Checks the common container's save/load round trip and the seven-day expiry of login users.
 * After save, a fresh load returns the email, the device id and a user count of 1. A model built
 * from a JSON string keeps its users while the timeB stamp is current and drops all of them when
 * it is eight days old.
 */
package com.zenvitor.android.common.data_access_layer.container.common;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonContainerTest {

    @Test
    public void loginDataSurvivesSaveAndLoad() throws Exception {
        CommonContainerModel model = CommonContainer.load();
        model.getLoginData().setEmail("ann@example.com");
        model.getLoginData().setDeviceId("dev-1");
        model.getLoginData().addUser("u1");
        CommonContainer.save(model);

        CommonContainerModel.LoginData loaded = CommonContainer.load().getLoginData();
        assertEquals("ann@example.com", loaded.getEmail());
        assertEquals("dev-1", loaded.getDeviceId());
        assertEquals(1, loaded.getUserCount());
    }

    @Test
    public void usersOlderThanSevenDaysAreDropped() throws Exception {
        long now = System.currentTimeMillis();
        // userB lists the user ids and timeB holds a millisecond stamp filled in by String.format.
        String users = "{ld:{userB:['u1','u2'],timeB:%d}}";
        assertEquals(2, new CommonContainerModel(String.format(users, now)).getLoginData().getUserCount());
        // 8 × 24 × 3600 × 1000 = 691,200,000 ms ago, past the seven days, so both users are
        // dropped and the count is 0.
        assertEquals(0, new CommonContainerModel(String.format(users, now - 8L * 24 * 3600 * 1000)).getLoginData().getUserCount());
    }
}
