/*
 * Calls b_2's report method with a request whose field a holds a small JSON object, then checks
 * how long it took, the answer's flag and the text echoed back. It then feeds b_2.a(String) a JSON
 * result, a blank string and null, and expects success only for the first.
 */
package com.alipay.e.a.a.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alipay.f.a.a.b.a.a.a;
import com.alipay.f.a.a.b.a.a.b;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** b_2's launch report through the RPC stand-in, and the success flag of a report answer. */
@RunWith(RobolectricTestRunner.class)
public class DeviceReportTest {

    @Test
    public void launchReportAnswersAndResultTextGivesSuccess() throws Exception {
        b_2 report = b_2.a(RuntimeEnvironment.getApplication(), "partner-key");
        a request = new a();
        request.a = "{\"apdid\":\"dev-1\"}";
        long start = System.currentTimeMillis();
        b answer = report.a(request);
        // The call must come back within five seconds; the message carries the measured wait, so a
        // slow run reports how long it took.
        assertTrue("waited " + (System.currentTimeMillis() - start) + " ms", System.currentTimeMillis() - start < 5000);
        assertTrue(answer.a);
        assertEquals(request.a, answer.b);

        assertTrue(report.a("{\"result\":\"ok\"}"));
        assertFalse(report.a("   "));
        // The cast to String picks the String overload of a, since a bare null would also fit
        // a(a); null, like whitespace-only text, must count as no success.
        assertFalse(report.a((String) null));
    }
}
