/**
 * One line of the message screen: who sent it and what.
 */
public class Packet {

    int signal;
    String sender;
    String msg;

    public Packet(int signal, String sender, String msg) {
        this.signal = signal;
        this.sender = sender;
        this.msg = msg;
    }
}
