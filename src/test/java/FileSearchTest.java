import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FileSearchTest {

    /** types into "Enter:" and waits for as many result rows */
    static List<String> search(Phone phone, String text, int rows) throws Exception {
        phone.type("fsi.msgTF", text);
        Vector results = (Vector) phone.get("fsi.canvas.elements");
        Phone.waitFor(rows + " rows for " + text, () -> results.size() == rows);
        return new java.util.ArrayList<String>(results);
    }

    @Test
    public void findsFilesByContainsAndStartsWith() throws Exception {
        Phone phone = new Phone("files", new String[] {"docs/notes.txt", "old/notes.txt", "summary.doc"}, "");
        phone.press("File Search");
        phone.shows("File Search");

        List<String> notes = search(phone, "NOTE", 2);
        assertEquals("File: notes.txt", notes.get(0));
        assertTrue(notes.get(1), notes.get(1).equals("Path: c/docs/notes.txt#c/old/notes.txt")
                || notes.get(1).equals("Path: c/old/notes.txt#c/docs/notes.txt"));
        Phone.call(phone.get("fsi.canvas"), "keyPressed", 56);
        assertEquals(1, phone.get("fsi.canvas.Index"));
        Phone.call(phone.get("fsi.canvas"), "keyPressed", 50);
        assertEquals(0, phone.get("fsi.canvas.Index"));
        assertEquals(Arrays.asList("File: summary.doc", "Path: c/summary.doc"), search(phone, "mary", 2));

        phone.press("Substring starts with");
        assertEquals(Arrays.asList("No Match Found"), search(phone, "mary", 1));
        assertEquals(Arrays.asList("File: summary.doc", "Path: c/summary.doc"), search(phone, "Sum", 2));
        phone.press("Clear and default");
        assertEquals(0, ((Vector) phone.get("fsi.canvas.elements")).size());
        Phone.call(phone.get("fsi.canvas"), "keyPressed", -5);
        assertEquals(Arrays.asList("File: summary.doc", "Path: c/summary.doc"), search(phone, "mary", 2));

        assertEquals(Arrays.asList("Enter Search String"), search(phone, "", 1));
        assertEquals(Arrays.asList("No Match Found"), search(phone, "zzz", 1));
        assertEquals(Arrays.asList("No Match Found"), search(phone, "b", 1));
        phone.press("Back");
        phone.shows("Profile");
    }
}
