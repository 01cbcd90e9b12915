import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/**
 * Hands each packet addressed to this phone to the subsystem that its signal names.
 */
public class SubsystemInvoker {

    public void invoke(int signal, String source, String msg) {
        Scattercom app = Scattercom.instance;
        switch (signal) {
            case NetLayer.SIGNAL_MESSAGE:
                Scattercom.gui_log(source, msg);
                break;
            case NetLayer.SIGNAL_VIEW_PROFILE:
                app.btnet.sendString(NetLayer.SIGNAL_PROFILE, profile.details(), app.btnet.bluetoothaddress, source);
                break;
            case NetLayer.SIGNAL_PROFILE:
                Alert alert = new Alert("Profile", msg, null, AlertType.INFO);
                alert.setTimeout(Alert.FOREVER);
                app.display.setCurrent(alert, app.profile);
                break;
            case NetLayer.SIGNAL_FILE_SEARCH_REQUEST:
                app.fsi.netFileRetrieve(msg, source, app.btnet.bluetoothaddress);
                break;
            case NetLayer.SIGNAL_FILE_SEARCH_RESPONSE:
                app.fsi.netDisplay(msg);
                break;
            case NetLayer.SIGNAL_CONTACTS_NUM_REQUEST:
            case NetLayer.SIGNAL_CONTACTS_NAME_REQUEST:
                app.csi.netContactRetrieve(signal, msg, source, app.btnet.bluetoothaddress);
                break;
            case NetLayer.SIGNAL_CONTACTS_RESPONSE:
                app.csi.netDisplay(msg);
                break;
        }
    }
}
