/*
 * Stand-in for the phone's JSR-75 PIM list (see PIM): the contacts read from contacts.txt.
 */
package javax.microedition.pim;

import java.util.Enumeration;
import java.util.Vector;

public class PIMList {

    private final Vector items;

    PIMList(Vector items) {
        this.items = items;
    }

    public Enumeration items() {
        return items.elements();
    }

    public void close() {
    }
}
