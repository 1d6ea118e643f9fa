/*
 * Feeds HttpBaseModel values and an IOException straight into a recording HObserver, with no
 * network, and checks which callback fires and what HException it carries. Status 0 hands over the
 * data. A nonzero status such as 10004 fails with HTTP code 200, that status and the server's
 * message, falling back to a fixed network message when the message is empty. A transport error
 * fails with status -1 and that same fallback message.
 */
package com.qs.bnb.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/** HObserver turns every backend answer into onSuccess or onFail. */
@RunWith(RobolectricTestRunner.class)
public class HObserverTest {

    /**
     * Keeps whatever each callback received, so a test can assert that the other callback never
     * ran.
     */
    static class Recorder extends HObserver<String> {
        String data;
        HException failure;

        @Override
        public void onSuccess(String data) {
            this.data = data;
        }

        @Override
        public void onFail(HException hException) {
            failure = hException;
        }
    }

    @Test
    public void statusZeroDeliversTheData() {
        Recorder r = new Recorder();
        r.onNext(new HttpBaseModel<>(0, "", "rooms"));
        assertEquals("rooms", r.data);
        assertNull(r.failure);
    }

    @Test
    public void anotherStatusFailsWithTheServersMessage() {
        Recorder r = new Recorder();
        r.onNext(new HttpBaseModel<>(10004, "没有权限", "ignored"));
        assertNull(r.data);
        assertEquals(10004, r.failure.getStatus());
        assertEquals(200, r.failure.getHttpCode());
        assertEquals("没有权限", r.failure.getMessage());

        Recorder blank = new Recorder();
        blank.onNext(new HttpBaseModel<>(80007, "", "ignored"));
        assertEquals("当前网络不稳定,请稍后重试", blank.failure.getMessage());
    }

    @Test
    public void aTransportErrorFailsWithStatusMinusOne() {
        Recorder r = new Recorder();
        r.onError(new IOException("connection refused"));
        assertEquals(-1, r.failure.getStatus());
        assertEquals("当前网络不稳定,请稍后重试", r.failure.getMessage());
    }
}
