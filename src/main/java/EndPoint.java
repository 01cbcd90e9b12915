import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.bluetooth.RemoteDevice;
import javax.microedition.io.StreamConnection;

/**
 * One Bluetooth link to a neighbour. The sender writes the queued packets, the reader
 * acts on the neighbour's packets. A packet is: int signal, UTF source, UTF msg, UTF dest.
 */
public class EndPoint {

    NetLayer btnet;
    RemoteDevice remoteDev;
    String remotebtaddr;
    String remoteName;
    //this phone's own friendly name
    String localName;
    //the master named by the neighbour's CANT_BE_SLAVE
    String localmaster;
    //"address:name" of every phone reached through this neighbour
    Vector reachableslaves = new Vector();
    int transID;
    StreamConnection con;
    Sender sender = new Sender();
    Reader reader = new Reader();

    public EndPoint(NetLayer btnet, RemoteDevice remoteDev, StreamConnection con) {
        this.btnet = btnet;
        this.remoteDev = remoteDev;
        this.con = con;
        remotebtaddr = remoteDev.getBluetoothAddress();
        localName = btnet.localName;
        try {
            remoteName = remoteDev.getFriendlyName(false);
        } catch (IOException e) {
            remoteName = remotebtaddr;
        }
    }

    //a signal to the neighbour itself
    public void putString(int signal, String msg) {
        putString(signal, "", msg, "");
    }

    //a routed packet
    public void putString(int signal, String source, String msg, String dest) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeInt(signal);
            out.writeUTF(source);
            out.writeUTF(msg);
            out.writeUTF(dest);
        } catch (IOException e) {
            NetLayer.log(e.getClass().getName() + " " + e.getMessage());
        }
        sender.send(bytes.toByteArray());
    }

    void handle(int signal, String source, String msg, String dest) {
        switch (signal) {
            case NetLayer.SIGNAL_MASTER_REQUEST:
                if (!btnet.master.isMasterIDSet()) {
                    btnet.master.setMasterID(this);
                    putString(NetLayer.SIGNAL_I_AM_UR_SLAVE, btnet.bluetoothaddress);
                } else {
                    putString(NetLayer.SIGNAL_CANT_BE_SLAVE, btnet.master.mastname);
                }
                break;
            case NetLayer.SIGNAL_I_AM_UR_SLAVE:
                btnet.slave_endpoints.addElement(this);
                btnet.masterreq.response();
                break;
            case NetLayer.SIGNAL_CANT_BE_SLAVE:
                localmaster = msg;
                btnet.slave_request_endpoints.addElement(this);
                btnet.masterreq.response();
                break;
            case NetLayer.SIGNAL_BE_MASTER_AND_DO_DISCOVERY:
                btnet.exclusionExtractor(msg);
                btnet.query();
                break;
            case NetLayer.SIGNAL_ACTED_AS_MASTER:
                reachableslaves = Nodes.entries(msg);
                btnet.masterorder.response();
                break;
            case NetLayer.SIGNAL_SCATTERNET_BROADCAST_ADD:
                btnet.nodes.addUpdate(msg);
                btnet.broadcast(msg);
                break;
            case NetLayer.SIGNAL_ADD_UPDATE:
                reachableslaves = Nodes.entries(msg);
                if (btnet.master.isRoot()) {
                    //the root adds and broadcasts the whole list, as after its slaves acted as masters
                    btnet.slavesCompletedMasterAct();
                } else {
                    btnet.master.masterendpt.putString(NetLayer.SIGNAL_ADD_UPDATE, btnet.reachableSlaves());
                }
                break;
            default:
                //routed: delivered here or passed on
                btnet.sendString(signal, msg, source, dest);
        }
    }

    class Sender implements Runnable {

        Vector queue = new Vector();
        boolean stopped = false;

        synchronized void send(byte[] packet) {
            queue.addElement(packet);
            notify();
        }

        public synchronized void stop() {
            stopped = true;
            notify();
        }

        public void run() {
            try {
                OutputStream out = con.openOutputStream();
                while (true) {
                    byte[] packet;
                    synchronized (this) {
                        while (queue.isEmpty() && !stopped) {
                            wait();
                        }
                        if (stopped) {
                            return;
                        }
                        packet = (byte[]) queue.elementAt(0);
                        queue.removeElementAt(0);
                    }
                    out.write(packet);
                    out.flush();
                }
            } catch (Exception e) {
                NetLayer.log("sender to " + remoteName + ": " + e.getClass().getName() + " " + e.getMessage());
            }
        }
    }

    class Reader implements Runnable {

        boolean stopped = false;

        public void stop() {
            stopped = true;
            try {
                con.close();
            } catch (IOException e) {
            }
        }

        public void run() {
            try {
                DataInputStream in = con.openDataInputStream();
                while (!stopped) {
                    handle(in.readInt(), in.readUTF(), in.readUTF(), in.readUTF());
                }
            } catch (IOException e) {
                if (!stopped) {
                    NetLayer.log("reader from " + remoteName + ": " + e.getClass().getName() + " " + e.getMessage());
                }
            }
        }
    }
}
