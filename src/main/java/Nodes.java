import java.util.Vector;

/**
 * The phones of the scatternet, by Bluetooth address.
 */
public class Nodes {

    Vector addresses = new Vector();

    //splits "addr:name;addr:name;" into its "addr:name" entries
    static Vector entries(String s) {
        Vector v = new Vector();
        int i;
        while ((i = s.indexOf(";")) != -1) {
            v.addElement(s.substring(0, i));
            s = s.substring(i + 1);
        }
        return v;
    }

    //adds each address of "addr:name;addr:name;" that is not yet held
    public synchronized void addUpdate(String s) {
        Vector v = entries(s);
        for (int i = 0; i < v.size(); i++) {
            String entry = (String) v.elementAt(i);
            String address = entry.substring(0, entry.indexOf(":"));
            if (!addresses.contains(address)) {
                addresses.addElement(address);
            }
        }
    }

    public synchronized String[] allNodes() {
        String[] all = new String[addresses.size()];
        addresses.copyInto(all);
        return all;
    }

    public int getCount() {
        return addresses.size();
    }

    //"All" and then the addresses
    public synchronized String[] allNodesplusall() {
        String[] all = new String[addresses.size() + 1];
        all[0] = "All";
        for (int i = 0; i < addresses.size(); i++) {
            all[i + 1] = (String) addresses.elementAt(i);
        }
        return all;
    }
}
