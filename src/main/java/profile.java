import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * The home screen: this phone's Bluetooth name and address, and the way to the other screens.
 */
public class profile extends Form implements CommandListener {

    Display display;

    public profile(Display display) {
        super("Profile");
        this.display = display;
        append(details());
        addCommand(new Command("Messages", Command.SCREEN, 1));
        addCommand(new Command("File Search", Command.SCREEN, 2));
        addCommand(new Command("Contact Search", Command.SCREEN, 3));
        addCommand(new Command("View Profile", Command.SCREEN, 4));
        setCommandListener(this);
    }

    //this phone's profile, as shown here and sent to a phone that asks for it
    public static String details() {
        NetLayer btnet = Scattercom.instance.btnet;
        return "Name: " + btnet.localName + "\nAddress: " + btnet.bluetoothaddress;
    }

    public void commandAction(Command c, Displayable d) {
        if (c.getLabel().equals("Messages")) {
            display.setCurrent(Scattercom.messageui);
        } else if (c.getLabel().equals("File Search")) {
            Scattercom.instance.fsi.startFileSearch();
        } else if (c.getLabel().equals("Contact Search")) {
            Scattercom.instance.csi.startContactSearch();
        } else if (c.getLabel().equals("View Profile")) {
            Scattercom.instance.btnet.sendUI(NetLayer.SIGNAL_VIEW_PROFILE);
        }
    }
}
