import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest {

    @Test
    public void startShowsProfileAndOpensEveryScreen() throws Exception {
        Phone phone = new Phone("start", new String[] {"a.txt"}, "");
        assertEquals("Profile", phone.title());
        String shown = (String) Phone.call(Phone.call(phone.current(), "get", 0), "getText");
        // The address must be twelve uppercase hex digits, since the name embeds it.
        assertTrue(shown, phone.address().matches("[0-9A-F]{12}"));
        assertEquals("Name: EmuDevice" + phone.address() + "\nAddress: " + phone.address(), shown);
        Phone.waitFor("the wait for connections", () -> phone.log().contains(": Ready to accept connection. Wait..."));

        phone.press("Messages");
        // This screen is checked by object, not by title.
        Phone.waitFor("the message screen", () -> phone.current() == phone.get("messageui"));
        phone.press("Back");
        phone.shows("Profile");
        phone.press("File Search");
        phone.shows("File Search");
        phone.press("Back");
        phone.shows("Profile");
        phone.press("Contact Search");
        phone.shows("Contact Search");
        phone.press("Back");
        phone.press("Messages");
        phone.press("Exit");
        // Exit from the message screen must mark the network as done.
        assertEquals(Boolean.TRUE, phone.get("btnet.done"));
    }
}
