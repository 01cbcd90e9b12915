import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The jobs that run over a formed scatternet: a is the root, b and c its slaves.
 * Each test starts and ends with every phone on its Profile screen.
 */
public class NetworkJobsTest {

    static Phone a, b, c;

    @BeforeClass
    public static void scatternet() throws Exception {
        a = new Phone("a", new String[] {"a.txt"}, "Ann;5550001\n");
        b = new Phone("b", new String[] {"shared/report.txt"}, "Alice Smith;5551234\nBob;777\n");
        c = new Phone("c", new String[] {"report.txt"}, "Carol;5551299\nalice jones;888\n");
        Phone.form(a, a, b, c);
        a.press("Back");
    }

    static String name(Phone phone) throws Exception {
        return "EmuDevice" + phone.address();
    }

    static void write(Phone from, String text, String to) throws Exception {
        from.press("Messages");
        from.press("Write");
        from.shows("Message");
        Phone.call(from.current(), "setString", text);
        from.press("Send");
        from.choose(to);
        from.press("Back");
    }

    @Test
    public void messageGoesAlongTheTree() throws Exception {
        write(b, "hello c", c.address());
        Phone.waitFor("the message on c", () -> c.log().contains("\n" + b.address() + ": hello c\n"));
        assertTrue(b.log().contains("\n" + name(b) + ": hello c\n"));

        Phone.call(b.get("messageui"), "sendMessage", "0B10000000FF");
        Phone.waitFor("the answer of the root", () -> b.log().contains("\n" + name(a) + ": Destination Not reachable\n"));

        Phone.call(a.get("messageui"), "sendMessage", "0B10000000FF");
        Phone.waitFor("the root's own answer", () -> a.log().contains("\n" + name(a) + ": Destination Not reachable\n"));
        a.press("Back");

        write(a, "note to self", a.address());
        Phone.waitFor("the root's message to itself", () -> a.log().contains("\n" + a.address() + ": note to self\n"));

        b.press("Clear");
        assertEquals("", b.log());
        b.press("Back");
    }

    @Test
    public void networkFileSearchAsksEveryPhone() throws Exception {
        a.press("File Search");
        a.type("fsi.msgTF", "report");
        Vector results = (Vector) a.get("fsi.canvas.elements");
        Phone.waitFor("the local search", () -> results.contains("No Match Found"));
        a.press("Substring Search Net");
        a.choose("All");
        Phone.waitFor("the answers of three phones", () -> results.size() == 8);
        Set<String> expected = new HashSet<String>();
        expected.add("Network Search Results");
        expected.add("user name : " + name(a));
        expected.add("user name : " + name(b));
        expected.add("File :report.txt");
        expected.add("Path :c/shared/report.txt");
        expected.add("user name : " + name(c));
        expected.add("Path :c/report.txt");
        assertEquals(expected, new HashSet<Object>(results));
        a.press("Back");
    }

    @Test
    public void viewProfileShowsTheOtherPhone() throws Exception {
        c.press("View Profile");
        c.choose(b.address());
        Phone.waitFor("b's profile on c", () -> c.current().getClass().getName().endsWith("Alert"));
        assertEquals("Name: " + name(b) + "\nAddress: " + b.address(), Phone.call(c.current(), "getString"));
        Phone.call(c.get("display"), "setCurrent", c.get("profile"));
    }

    /** the contact search's answers, one text an answering phone */
    static Set<String> contacts(Phone phone, String text, int by, String to, int answers) throws Exception {
        phone.press("Contact Search");
        phone.shows("Contact Search");
        Phone.call(phone.get("csi.msgTF"), "setString", text);
        Phone.call(phone.get("csi.searchBy"), "setSelectedIndex", by, true);
        phone.press("Search Net");
        phone.choose(to);
        Object form = phone.get("csi.form");
        Phone.waitFor(answers + " answers", () -> (Integer) Phone.call(form, "size") == 2 + answers);
        Set<String> shown = new HashSet<String>();
        for (int i = 2; i < 2 + answers; i++) {
            shown.add((String) Phone.call(Phone.call(form, "get", i), "getText"));
        }
        phone.press("Back");
        return shown;
    }

    @Test
    public void contactSearchByNumberAndByName() throws Exception {
        Set<String> expected = new HashSet<String>();
        expected.add("user name : " + name(a) + "\nAnn : 5550001");
        expected.add("user name : " + name(b) + "\nAlice Smith : 5551234");
        expected.add("user name : " + name(c) + "\nCarol : 5551299");
        assertEquals(expected, contacts(a, "555", 0, "All", 3));

        expected.clear();
        expected.add("user name : " + name(c) + "\nalice jones : 888");
        assertEquals(expected, contacts(a, "ALICE", 1, c.address(), 1));

        expected.clear();
        expected.add("user name : " + name(b));
        assertEquals(expected, contacts(a, "zzz", 1, b.address(), 1));
    }
}
