/*
 * Stand-in for the phone's JSR-75 PIM API, which no package registry serves: only the members
 * that ContactSearch calls. The contact list is the file contacts.txt in the folder that
 * user.home names when the phone starts, one contact a line: name;number.
 */
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

public class PIM {

    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;

    private static final PIM instance = new PIM();

    private final File contacts = new File(System.getProperty("user.home"), "contacts.txt");

    public static PIM getInstance() {
        return instance;
    }

    /**
     * Type and mode are ignored here; JSR-75 rejects invalid ones.
     */
    public PIMList openPIMList(int pimListType, int mode) throws IOException {
        Vector items = new Vector();
        if (contacts.exists()) {
            BufferedReader in = new BufferedReader(new FileReader(contacts));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                int i = line.indexOf(';');
                if (i != -1) {
                    items.addElement(new Contact(line.substring(0, i), line.substring(i + 1)));
                }
            }
            in.close();
        }
        return new PIMList(items);
    }
}
