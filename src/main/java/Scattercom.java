import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: builds the screens and the Bluetooth layer, starts the file index
 * and shows the profile.
 */
public class Scattercom extends MIDlet {

    static Scattercom instance;
    static MessageUI messageui;

    Display display;
    NetLayer btnet;
    profile profile;
    FileSearch fsi;
    ContactSearch csi;

    protected void startApp() {
        // startApp comes again after a pause: everything is built once
        if (instance != null) {
            return;
        }
        instance = this;
        display = Display.getDisplay(this);
        btnet = new NetLayer(display);
        messageui = new MessageUI(btnet, display);
        fsi = new FileSearch(display);
        csi = new ContactSearch(display);
        fsi.addHash();
        btnet.init(new SubsystemInvoker());
        profile = new profile(display);
        display.setCurrent(profile);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        btnet.disconnect();
    }

    //the message screen is also the log
    static void gui_log(String sender, String msg) {
        messageui.msgs.addElement(new Packet(NetLayer.SIGNAL_MESSAGE, sender, msg));
        messageui.repaint();
    }
}
