import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ScatternetTest {

    @BeforeClass
    public static void radio() throws Exception {
        Phone.startRadio();
    }

    @AfterClass
    public static void stop() {
        Phone.stopRadio();
    }

    static Set<String> nodes(Phone phone) throws Exception {
        return new HashSet<String>(Arrays.asList((String[]) Phone.call(phone.get("btnet.nodes"), "allNodes")));
    }

    /** the user of this phone forms the scatternet; every phone given then holds them all */
    static void form(Phone phone, Phone... all) throws Exception {
        phone.press("Messages");
        phone.press("Form Scatternet");
        Set<String> addresses = new HashSet<String>();
        for (Phone p : all) {
            addresses.add(p.address());
        }
        for (Phone p : all) {
            Phone.waitFor(addresses + " on " + p.address(), () -> nodes(p).equals(addresses));
        }
    }

    @Test
    public void formedTreeHoldsEveryPhoneAndTakesALaterOneAsSlave() throws Exception {
        Phone a = new Phone("a", new String[] {"a.txt"}, "");
        Phone b = new Phone("b", new String[] {"b.txt"}, "");
        Phone c = new Phone("c", new String[] {"c.txt"}, "");
        form(a, a, b, c);
        assertTrue((Boolean) Phone.call(a.get("btnet.master"), "isRoot"));
        a.press("List Slaves");
        Phone.waitFor("the slaves", () -> a.log().contains("N: " + b.address() + "is a slave\n")
                && a.log().contains("N: " + c.address() + "is a slave\n"));

        Phone d = new Phone("d", new String[] {"d.txt"}, "");
        form(d, a, b, c, d);
        assertEquals(Boolean.TRUE, d.get("btnet.pseudorootmaster"));
        String master = (String) d.get("btnet.master.btadder");
        assertTrue(master, Arrays.asList(a.address(), b.address(), c.address()).contains(master));
        b.press("Messages");
        b.press("List All");
        Phone.waitFor("List All", () -> b.log().contains("N: " + d.address() + "\n"));
    }
}
