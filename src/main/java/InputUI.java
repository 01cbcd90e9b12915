import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * The message editor: "Send" hands the text to the message screen, "Back" returns to it.
 */
public class InputUI extends TextBox implements CommandListener {

    public InputUI() {
        super("Message", null, 256, TextField.ANY);
        addCommand(new Command("Send", Command.OK, 1));
        addCommand(new Command("Back", Command.BACK, 2));
        setCommandListener(this);
    }

    //each message starts from an empty editor
    public void showUI() {
        setString("");
    }

    public void commandAction(Command c, Displayable d) {
        if (c.getLabel().equals("Send")) {
            Scattercom.messageui.toSendUI();
        } else if (c.getLabel().equals("Back")) {
            Scattercom.instance.display.setCurrent(Scattercom.messageui);
        }
    }
}
