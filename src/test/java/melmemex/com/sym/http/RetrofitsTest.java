package melmemex.com.sym.http;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import melmemex.com.sym.http.service.UserService;
import melmemex.com.sym.standin.StandIn;

/** The services: one made without a token sends none, even after one made with a token. */
@RunWith(RobolectricTestRunner.class)
public class RetrofitsTest {

    @Test
    public void aServiceWithoutATokenDoesNotSendThePreviousUsersToken() {
        StandIn.start();
        String jwt = StandIn.join(StandIn.nick("token"));
        StandIn.id(jwt);
        assertEquals(401, StandIn.await(Retrofits.createService(UserService.class).user_info(Url.USER_INFO + "0")).code());
    }
}
