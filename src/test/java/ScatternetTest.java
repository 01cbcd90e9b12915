import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ScatternetTest {

    @Test
    public void formedTreeHoldsEveryPhoneAndTakesALaterOneAsSlave() throws Exception {
        Phone a = new Phone("a", new String[] {"a.txt"}, "");
        // One slot that a thread dying of an uncaught exception fills, so failures off the test
        // thread still fail the test.
        Throwable[] thrown = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
        Phone.form(a);
        Phone.waitFor("the lone phone's search", () -> a.log().contains("N: master not set\n"));
        // Gives background threads a second to fail after the search is logged.
        Thread.sleep(1000);
        assertEquals(null, thrown[0]);
        a.press("Back");
        Phone b = new Phone("b", new String[] {"b.txt"}, "");
        Phone c = new Phone("c", new String[] {"c.txt"}, "");
        Phone.form(a, a, b, c);
        assertTrue((Boolean) Phone.call(a.get("btnet.master"), "isRoot"));
        a.press("List Slaves");
        Phone.waitFor("the slaves", () -> a.log().contains("N: " + b.address() + "is a slave\n")
                && a.log().contains("N: " + c.address() + "is a slave\n"));

        Phone d = new Phone("d", new String[] {"d.txt"}, "");
        // d arrives after the tree has formed, so it must take a, b or c as master.
        Phone.form(d, a, b, c, d);
        assertEquals(Boolean.TRUE, d.get("btnet.pseudorootmaster"));
        String master = (String) d.get("btnet.master.btaddr");
        assertTrue(master, Arrays.asList(a.address(), b.address(), c.address()).contains(master));
        b.press("Messages");
        b.press("List All");
        Phone.waitFor("List All", () -> b.log().contains("N: " + d.address() + "\n"));
    }
}
