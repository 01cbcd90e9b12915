import java.util.Enumeration;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.pim.Contact;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMList;

/**
 * Searches the contacts of the scatternet's phones by number or by name.
 */
public class ContactSearch implements CommandListener {

    private Display display;
    private Form form;
    private TextField msgTF;
    private ChoiceGroup searchBy;
    private Command back, searchNet;
    private PIM pim = PIM.getInstance();

    public ContactSearch(Display d) {
        display = d;
        form = new Form("Contact Search");
        msgTF = new TextField("Enter:", null, 256, TextField.ANY);
        searchBy = new ChoiceGroup("Search by", Choice.EXCLUSIVE, new String[] {"Number", "Name"}, null);
        back = new Command("Back", Command.OK, 1);
        searchNet = new Command("Search Net", Command.OK, 2);
        form.append(msgTF);
        form.append(searchBy);
        form.addCommand(back);
        form.addCommand(searchNet);
        form.setCommandListener(this);
    }

    public void startContactSearch() {
        display.setCurrent(form);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == back) {
            display.setCurrent(Scattercom.instance.profile);
        } else if (c == searchNet) {
            // the results of the last search go; the text field and the choice stay
            while (form.size() > 2) {
                form.delete(2);
            }
            // 17 opens the Destinations list with "All"; the request is 17 or 18
            Scattercom.instance.btnet.sendUI(NetLayer.SIGNAL_CONTACTS_NUM_REQUEST);
        }
    }

    /**
     * Sends the text field to a particular Node: 17 to search numbers, 18 names.
     */
    public synchronized void sendNetworkRequest(String source, String destination) {
        int signal = searchBy.getSelectedIndex() == 0 ? NetLayer.SIGNAL_CONTACTS_NUM_REQUEST
                : NetLayer.SIGNAL_CONTACTS_NAME_REQUEST;
        Scattercom.instance.btnet.sendString(signal, msgTF.getString(), source, destination);
    }

    /**
     * Searches this phone's contacts for numbers (17) or names (18) containing the query
     * and answers the asking phone with this phone's name and one "name : number" line a match.
     */
    public void netContactRetrieve(final int signal, final String query, final String sender, final String receiver) {
        new Thread(new Runnable() {

            public void run() {
                StringBuffer result = new StringBuffer().append("user name : ").append(Scattercom.instance.btnet.localName);
                int field = signal == NetLayer.SIGNAL_CONTACTS_NUM_REQUEST ? Contact.TEL : Contact.FORMATTED_NAME;
                try {
                    PIMList list = pim.openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
                    for (Enumeration items = list.items(); items.hasMoreElements();) {
                        Contact contact = (Contact) items.nextElement();
                        if (contact.getString(field, 0).toLowerCase().indexOf(query.toLowerCase()) != -1) {
                            result.append("\n").append(contact.getString(Contact.FORMATTED_NAME, 0)).append(" : ").
                                    append(contact.getString(Contact.TEL, 0));
                        }
                    }
                    list.close();
                } catch (Exception e) {
                    NetLayer.log(e.getClass().getName() + " " + e.getMessage());
                }
                Scattercom.instance.btnet.sendString(NetLayer.SIGNAL_CONTACTS_RESPONSE, result.toString(), receiver, sender);
            }
        }).start();
    }

    //one answering phone's result, under the last search
    public void netDisplay(String result) {
        form.append(result);
    }
}
