/*
 * Builds a Bluetooth scatternet on a J2ME device and routes messages across it. A background
 * thread registers an SPP service and accepts incoming links, while query runs device inquiry and
 * then a sequential service search that opens links to matching peers. Both kinds of link are
 * collected as master-request end points, which canIBeMaster queries. responseComplete then makes
 * this node root or picks a master, and askSlavesToBeMaster pushes discovery down to slaves with
 * an exclusion list. Address lists roll back up through ADD_UPDATE or ACTED_AS_MASTER until the
 * root stores them in nodes and broadcasts them. init must run first because it sets localDevice,
 * agent and callback, which every later step uses.
 */
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DataElement;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * One instance is both the accept thread (run) and the listener for the destination list it
 * builds, so its vectors are shared by the accept thread, discovery callbacks, the service-search
 * thread and the UI.
 */
public class NetLayer implements Runnable,CommandListener{


    //signal constants exchanged between nodes
    public static final int SIGNAL_MASTER_REQUEST=0;
    public static final int SIGNAL_I_AM_UR_SLAVE=1;
    public static final int SIGNAL_CANT_BE_SLAVE=2;
    public static final int SIGNAL_BE_MASTER_AND_DO_DISCOVERY=3;
    public static final int SIGNAL_ACTED_AS_MASTER=4;
    public static final int SIGNAL_SCATTERNET_BROADCAST_ADD=5;
    public static final int SIGNAL_SCATTERNET_BROADCAST_REMOVE=6;
    public static final int SIGNAL_ADD_UPDATE=7;
    public static final int SIGNAL_REMOVE_UPDATE=8;
    /**
     * Besides user messages, sendString also uses this signal to return "Destination Not
     * reachable" to a packet's source.
     */
    public static final int SIGNAL_MESSAGE=9;
    public static final int SIGNAL_BROADCAST=10;
    public static final int SIGNAL_TERMINATE=11;
    public static final int SIGNAL_TERMINATE_ACK=12;
    public static final int SIGNAL_VIEW_PROFILE=13;
    public static final int SIGNAL_PROFILE=14;
    public static final int SIGNAL_SCRAP_RESPONSE=15;
    public static final int SIGNAL_SUBMIT_SCRAP=16;
    public static final int SIGNAL_CONTACTS_NUM_REQUEST = 17;
    public static final int SIGNAL_CONTACTS_NAME_REQUEST = 18;
    public static final int SIGNAL_CONTACTS_RESPONSE = 19;
    public static final int SIGNAL_FILE_SEARCH_REQUEST = 20;
    public static final int SIGNAL_FILE_SEARCH_RESPONSE = 21;
    /**
     * Rebuilt on every sendUI call; commandAction reads the selected string as a destination
     * address, or as "All" for file and contact searches.
     */
    public List deslist; //destination list






    /**
     * The same UUID registers the local service in run and is the only UUID searched for on remote
     * devices, so links form only between peers offering this service.
     */
    private static final UUID uuid = new UUID("1A2B3C4D5E6F7A8B9C1D2E3F4A5B6C7D", false);

    //Service class for the service 
    private static final int SERVICE_TELEPHONY = 0x400000;

    /**
     * Stays null until init succeeds; run and query dereference it and agent.
     */
    LocalDevice localDevice=null;
    DiscoveryAgent agent=null;

    /**
     * Opened in run; disconnect closes it so a blocked acceptAndOpen returns and the loop can see
     * done.
     */
    StreamConnectionNotifier server;
    /**
     * Receives every packet whose destination equals this device's address, with the signal,
     * source and payload.
     */
    SubsystemInvoker callback=null;

    Display display;
    /**
     * Records which signal the current destination list was opened for, so the OK handler knows
     * what to send.
     */
    int senduitype=1;
    
    /**
     * Set by disconnect and checked by the accept loop before each new accept.
     */
    boolean done=false;
    String localName="";

    /**
     * This node's identity in routing, exclusion strings and reachable-slave entries.
     */
    String bluetoothaddress="";

    //Exclusion list sent to the slaves
    String exclusionstring;


    /**
     * Links to be asked the master question in the next canIBeMaster round; filled by accepted
     * connections and by completed service searches, and emptied by query and after a round when a
     * master is already set.
     */
    Vector master_request_endpoints=new Vector();

    /**
     * Read by responseComplete as candidates to become this node's master; each entry's
     * localmaster is compared against the names of master-request end points.
     */
    Vector slave_request_endpoints=new Vector();

    /**
     * Direct children of this node; routing, broadcast, the exclusion list and reachableSlaves all
     * walk this vector.
     */
    Vector slave_endpoints=new Vector();

    /**
     * Devices from the current inquiry that are not excluded; DoServiceDiscovery searches them one
     * by one in insertion order.
     */
    Vector pendingEndPoints= new Vector();

    /**
     * Outgoing links that completed service search and connected.
     */
    Vector endpoints=new Vector();

    /**
     * Addresses parsed by exclusionExtractor; deviceDiscovered skips any device listed here.
     */
    Vector exclusionendpt=new Vector();

    Nodes nodes=new Nodes();

    /**
     * True once this node has taken one of its slave-request end points as master; from then on it
     * reports upward with ADD_UPDATE instead of ACTED_AS_MASTER.
     */
    boolean pseudorootmaster=false;

    Hashtable serviceRecordToEndPoint=new Hashtable();
    /**
     * Hand-off between the DoServiceDiscovery thread and serviceSearchCompleted so that only one
     * service search is outstanding at a time.
     */
    Object lock=new Object();

    MasterID master=new MasterID();

    MasterRequest masterreq=new MasterRequest();

    /**
     * Tracks the round in which slaves are told to act as master; askSlavesToBeMaster sizes it to
     * the slave count.
     */
    MasterSlaveOrder masterorder=new MasterSlaveOrder();

    //Service Record for trying to know the list of the Services remotely 
    Vector serviceRecord=new Vector();
    /**
     * During a search, element 0 here is paired with element 0 of serviceRecord in
     * serviceSearchCompleted; both are cleared after every search.
     */
    Vector endpointserRcd=new Vector();

    /**
     * creates a new instance of NetLayer using the given
     * <tt>display</tt>
     */
    public NetLayer(Display display) {
        // Only stores the display; no Bluetooth work happens until init.
        this.display = display;
    }

    //Initializing the Bluetooth, creating the local device and the discovery agent 
    public void init(SubsystemInvoker callback) {
        log("invoke init()");
        try {
            this.callback=callback;
            localDevice = LocalDevice.getLocalDevice();
            localName = localDevice.getFriendlyName();
            // GIAC discoverability lets other nodes' general inquiries find this device.
            localDevice.setDiscoverable(DiscoveryAgent.GIAC);
            agent = localDevice.getDiscoveryAgent();
            bluetoothaddress=localDevice.getBluetoothAddress();
            log("Local Device Bluetooth Address"+localDevice.getBluetoothAddress());
            log("Local Device Name"+localDevice.getFriendlyName());
            // The new thread executes run, which registers the service and then blocks accepting
            // connections.
            Thread thread = new Thread(this);
            thread.start();
        } catch(BluetoothStateException e) {
            // On either failure the accept thread is never started, and fields set after the
            // failing call stay at their defaults.
            e.printStackTrace();
            log(e.getClass().getName()+" "+e.getMessage());
        } catch(IOException e) {
            e.printStackTrace();
            log(e.getClass().getName()+" "+e.getMessage());
        }
    }

    public void sendUI(int type){
        senduitype=type;

        // Only these two types use allNodesplusall, and only their branches in commandAction check
        // for a selection equal to "All".
        if(type== SIGNAL_FILE_SEARCH_REQUEST || type == SIGNAL_CONTACTS_NUM_REQUEST){
            deslist=new List
                    ("Destinations", Choice.IMPLICIT, nodes.allNodesplusall(), null);
        }
        else{
            deslist=new List
                    ("Destinations", Choice.IMPLICIT, nodes.allNodes(), null);
        }

        // commandAction dispatches on label text, so these labels must match the strings it
        // compares.
        deslist.addCommand(new Command("OK", Command.SCREEN, 1));
        deslist.addCommand(new Command("Back",Command.EXIT,2));
        deslist.setCommandListener(this);
        display.setCurrent(deslist);
    }

    public void commandAction(Command command,Displayable displayble){
        if(command.getLabel().equals("OK") ){
            if(senduitype == SIGNAL_VIEW_PROFILE){
                log("sending view profile command");
                log("msg "+localName+" source : "+bluetoothaddress+"dest "+deslist.getString(deslist.getSelectedIndex()));
                // The request goes out through normal routing with this device's name as payload
                // and its address as source.
                sendString(SIGNAL_VIEW_PROFILE, localName,bluetoothaddress,deslist.getString(deslist.getSelectedIndex()));
                display.setCurrent(Scattercom.instance.profile);
            }
            //if message sent.
            else if(senduitype == SIGNAL_MESSAGE){
                log("sending message");
                display.setCurrent(Scattercom.messageui);
                Scattercom.messageui.sendMessage(deslist.getString(deslist.getSelectedIndex()));
            }
            else if(senduitype == SIGNAL_FILE_SEARCH_REQUEST){
				String s = deslist.getString(deslist.getSelectedIndex());
                // For "All", the loop is bounded by nodes.getCount over the allNodes array; with
                // three nodes it makes three sendNetworkRequest calls and then one
                // startFileSearch.
                if(s.compareTo("All")==0){
					log("Sending file search Request");
					String[] dest = nodes.allNodes();						
					for (int i = 0; i < nodes.getCount(); i++){
						log("Sending File Search Request to "+dest[i]);
						Scattercom.instance.fsi.sendNetworkRequest(bluetoothaddress,dest[i]);
					}
                }
                else {
					log("Sending File Search Request to "+s);
                	Scattercom.instance.fsi.sendNetworkRequest(bluetoothaddress,s);
                }
                // Runs once after the requests, whether one destination or all were chosen.
                Scattercom.instance.fsi.startFileSearch();
            }
            else if (senduitype == SIGNAL_CONTACTS_NUM_REQUEST){
				//here s can contain the string "All" or a bluetooth address
				String s = deslist.getString(deslist.getSelectedIndex());
                if(s.compareTo("All")==0){
					log("Sending Contact Request");
					String[] dest = nodes.allNodes();						
					for (int i = 0; i < nodes.getCount(); i++){
						log("Sending Contact Search Request to "+dest[i]);
						Scattercom.instance.csi.sendNetworkRequest(bluetoothaddress,dest[i]);
					}
                }
                else {
					log("Sending Contacts Search Request to "+s);
                	Scattercom.instance.csi.sendNetworkRequest(bluetoothaddress,s);
                }
                // As with file search, the search is started once after every request has been
                // queued.
                Scattercom.instance.csi.startContactSearch();
            }
        }
        // Checked separately from OK, so Back returns to the profile screen whatever list type is
        // open.
        if(command.getLabel().equals("Back")){
            display.setCurrent(Scattercom.instance.profile);
        }
    }


    //send a string message from given source to destination
    public void sendString(int signal, String msg,String source,String dest){
        //a packet for this phone goes to its subsystem
        if(dest.equals(bluetoothaddress)){
            // Local delivery goes straight to the subsystem and sends nothing over the network.
            callback.invoke(signal,source,msg);
            return;
        }
        // Finds the direct slave whose subtree lists dest; downward routing takes priority over
        // sending to the master.
        EndPoint ept = slave(dest);
        if(ept != null){
            ept.putString(signal, source,msg,dest);
        }

        else{
            if(master.isRoot()){

                // The root has nowhere further to send, so it returns an error to the source
                // through a recursive sendString; if the source is this node, the recursion ends
                // in the local branch.
                sendString(SIGNAL_MESSAGE,"Destination Not reachable",localName,source);

            }

            else{

                // A non-root node forwards unknown destinations to its master, which repeats the
                // same routing choice.
                master.masterendpt.putString(signal,source, msg,dest);

            }
        }
    }



    //stops the reader and sender of the given end point

    public void cleanupRemoteEndPoint(EndPoint endpt){
        log("invoke cleanupRemoteEndPoint() :"+endpt.remotebtaddr);

        // Stops both threads but leaves the end point in every vector; callers remove it if
        // needed.
        endpt.reader.stop();
        endpt.sender.stop();

    }

    /**
     * Registers the local service and accepts incoming
     * connections until disconnect() is called.
     */
    public void run() {
        // listen to bluetooth connection
        StreamConnection c = null;
        try {
            // Registers an SPP service named Bluecom under the shared UUID; the service record is
            // then fetched and edited.
            server = (StreamConnectionNotifier)Connector.open(
                    "btspp://localhost:"+uuid.toString()+";name=Bluecom");

            ServiceRecord rec = localDevice.getRecord(server);
            rec.setAttributeValue(
                    0x0008, new DataElement(DataElement.U_INT_1, 0xff));
            rec.setDeviceServiceClasses(SERVICE_TELEPHONY);
            log("Service Record Created");
        }
        catch (Exception e) {
            e.printStackTrace();
            log(e.getClass().getName()+" "+e.getMessage());
            // Only a failure before the notifier opened ends the thread; a failure while editing
            // the record still lets the accept loop run.
            if (server == null) return;
        }

        while (!done) {
            try {
                log("local service waiting for client connection");
                Scattercom.gui_log("","Ready to accept connection. Wait...");
                // Blocks until a peer connects; after disconnect closes the notifier this throws,
                // and the loop then sees done already set.
                c = server.acceptAndOpen();
                RemoteDevice rdev = RemoteDevice.getRemoteDevice(c);
                EndPoint endpt = findEndPointByRemoteDevice(rdev);
                // Rejects a second link from a device already in master_request_endpoints so each
                // peer has one end point there.
                if (endpt != null) {
                    // remote end point already exists
                    log("client connection end point already exist.. ignore this connection");
                    c.close();
                    continue;
                }
                endpt = new EndPoint(this, rdev, c);
                // Each end point runs its sender and reader on separate threads.
                Thread t1 = new Thread(endpt.sender);
                t1.start();
                Thread t2 = new Thread(endpt.reader);
                t2.start();
                // Accepted peers are asked the master question in the next canIBeMaster round.
                master_request_endpoints.addElement(endpt);
                log("a new active EndPoint is established. name="+endpt.remoteName);

            } catch (Exception e) {
                e.printStackTrace();
                log(e.getClass().getName()+" "+e.getMessage());
                // Closes a half-set-up connection so the loop can accept the next one.
                if (c != null) {
                    try {
                        c.close();
                    } catch (IOException e2) {}
                }
            }
        }
    }


    /**
     * Matches by RemoteDevice equality only within master_request_endpoints; after query empties
     * that vector, a reconnecting device is accepted again.
     */
    public EndPoint findEndPointByRemoteDevice(RemoteDevice rdev) {
        for(int i =0;i<master_request_endpoints.size();i++){
            EndPoint endpt = (EndPoint)master_request_endpoints.elementAt(i);
            if (endpt.remoteDev.equals(rdev)) {
                return endpt;
            }
        }
        return null;
    }

    public void query() {
        try {
            log("invoke query()");
            // clean up
            // but do not touch endpoints array
            master_request_endpoints.removeAllElements();

            // startInquiry returns at once; results arrive on a Listener, whose inquiryCompleted
            // starts service discovery, which ends by calling canIBeMaster.
            agent.startInquiry(DiscoveryAgent.GIAC, new Listener());
        } catch(BluetoothStateException e) {
            e.printStackTrace();
            log(e.getClass().getName()+" "+e.getMessage());
        }
    }

    public void disconnect() {
        log("invoke disconnect()");
        // done is set before the close, so the exception from the interrupted accept ends the loop
        // rather than starting another accept.
        done=true;
        try {
            // The catch swallows any exception, including one raised if server was never opened.
            server.close();
        } catch (Exception e) {
        }
    }

    public void canIBeMaster() {
        // ask about master status

        masterreq.startRound(master_request_endpoints.size(),this);
        log("invoke can i be master"+master_request_endpoints.size());
        EndPoint endpt;
        boolean checking=false;
        for (int i=0;i<master_request_endpoints.size();i++) {
            endpt= (EndPoint) master_request_endpoints.elementAt(i);
            log("Sending Master Request to "+endpt.remotebtaddr);
            // The payload is this node's address, so each peer learns who is asking.
            endpt.putString(SIGNAL_MASTER_REQUEST,bluetoothaddress);
            checking=true;
        }
        // No peers were asked, so this node is a leaf and reports straight to its master: a full
        // reachableSlaves list when pseudorootmaster, else a single "address:name;" entry.
        if(!checking){
            log("master request null");
            if (!master.isRoot()){
                if (master.masterendpt==null) {
                    log("master not set");
                }
                else if(pseudorootmaster)
                {
                    log("Converting ACTED_AS_MASTER to ADD_UPDATE signal");
                    master.masterendpt.putString(SIGNAL_ADD_UPDATE,reachableSlaves());
                }
                else{
                    log("1 Sending ACTED_AS_MASTER to "+master.btaddr + "with name" + master.masterendpt.remoteName);
                    master.masterendpt.putString(SIGNAL_ACTED_AS_MASTER,bluetoothaddress + ":" + master.masterendpt.localName + ";");
                }
            }
        }

    }

    public void responseComplete(){

        log("Involve Response Complete");
        masterreq.done();

        if(!master.isMasterIDSet()){

            // Equal counts mean every peer asked became a slave, so none outranks this node; for
            // example, asking 2 peers and gaining 2 slaves makes it root.
            if(master_request_endpoints.size()==slave_endpoints.size()){
                log("Setting as root");
                master.setAsRoot(bluetoothaddress,localName);
                if(master.isRoot()){
                    log("setted as root");
                }

            }
            else{
                log("Asking - can i be slave");

                // set the flag initially
                boolean exit = false;
                // If a slave request comes from an end point whose master is one of our
                // master request end points, that end point is taken as master.
                for(int i=0;i<slave_request_endpoints.size();i++){
                    EndPoint masendpt = (EndPoint)slave_request_endpoints.elementAt(i);
                    for(int j=0;j<master_request_endpoints.size();j++){
                        EndPoint tmpendpt = (EndPoint)master_request_endpoints.elementAt(j);
                        if(masendpt.localmaster.compareTo(tmpendpt.localName)==0){
                            pseudorootmaster=true;
                            log("pseudomaster true");
                            master.setMasterID(masendpt);
                            masendpt.putString(SIGNAL_I_AM_UR_SLAVE,bluetoothaddress);
                            exit = true;
                            break;
                        }
                    }
                    if(exit == true){
                        break;
                    }
                }
                // no match found: the first slave request end point becomes the master
                if(exit == false){
                    // Fallback takes the first candidate, which assumes slave_request_endpoints is
                    // not empty here; only this branch stops the other candidates.
                    EndPoint tmpendpt = (EndPoint)slave_request_endpoints.elementAt(0);
                    master.setMasterID(tmpendpt);
                    pseudorootmaster=true;
                    log("pseudomaster true");
                    tmpendpt.putString(SIGNAL_I_AM_UR_SLAVE,bluetoothaddress);
                    //Cancelling the other slave request end points
                    for(int i=0;i<slave_request_endpoints.size();i++){
                        EndPoint cancelenpt = (EndPoint)slave_request_endpoints.elementAt(i);
                        if(!cancelenpt.equals(tmpendpt)){
                            cleanupRemoteEndPoint(cancelenpt);
                        }
                    }
                }
            }
        }else{
            // With a master already set, every candidate link is stopped and both vectors are
            // emptied so the next round starts clean.
            for(int i=0;i<slave_request_endpoints.size();i++){
                EndPoint tempt = (EndPoint)slave_request_endpoints.elementAt(i);
                cleanupRemoteEndPoint(tempt);
            }
            slave_request_endpoints.removeAllElements();
            master_request_endpoints.removeAllElements();
        }
        
        // Runs at the end of every branch, so discovery always passes on to any slaves.
        askSlavesToBeMaster();

    }



    //Creating the exclusion List


    public String createExclusionList(){
        // With slaves A and B on node C, the result is "A;B;C;", the format exclusionExtractor
        // parses on the receiving side.
        String st="";
        for(int i=0;i<slave_endpoints.size();i++){
            EndPoint tmpendpt=(EndPoint)slave_endpoints.elementAt(i);
            st=st+tmpendpt.remotebtaddr+";";
        }
        st=st+bluetoothaddress+";";
        return st;
    }


    public void askSlavesToBeMaster(){
        log("invoke askSlavesToBeMaster");

		//There are slaves: ask them to act as master
		if(slave_endpoints.size()>0){    
			// The round is sized to the slave count before any order is sent.
			masterorder.startRound(slave_endpoints.size(), this);
			exclusionstring=createExclusionList();
			log("created Exclusion list"+exclusionstring);
			for(int i=0;i<slave_endpoints.size();i++){
				EndPoint tmpendpt=(EndPoint)slave_endpoints.elementAt(i);
				// Every slave gets the same list, so none rediscovers this node or its siblings.
				tmpendpt.putString(SIGNAL_BE_MASTER_AND_DO_DISCOVERY,exclusionstring);
			}
		}
		// No slaves
        else if (!master.isRoot()){
			// sending ACTED_AS_MASTER signal
			if(pseudorootmaster){
				log("Converting ACTED_AS_MASTER to ADD_UPDATE signal");
				master.masterendpt.putString(SIGNAL_ADD_UPDATE,reachableSlaves());
			}
			else{
				log("2 Sending ACTED_AS_MASTER to "+master.btaddr + "with name" + master.mastname);
				master.masterendpt.putString(SIGNAL_ACTED_AS_MASTER,bluetoothaddress + ":" + localName + ";");
			}
		}
    }

    /*Used for fetching the list of slave devices */

    public String reachableSlaves(){
        // A slave with entries "A:x" and "B:y" on node C named n gives "A:x;B:y;C:n;", so each
        // entry is "address:name" ending in ";".
        String s="";
        EndPoint tmpendpt;
        for(int i=0;i<slave_endpoints.size();i++){
            tmpendpt=(EndPoint)slave_endpoints.elementAt(i);
            for(int j=0;j<tmpendpt.reachableslaves.size();j++){
                String tmp= (String)tmpendpt.reachableslaves.elementAt(j);
                s=s+tmp+";";
            }
        }
        s=s+bluetoothaddress+":"+localName+";";
        return s;
    }

    public EndPoint slave(String s) {
        log("involve slave");
        EndPoint tmpendpt;
        for(int i=0;i<slave_endpoints.size();i++){
            tmpendpt=(EndPoint)slave_endpoints.elementAt(i);
            for(int j=0;j<tmpendpt.reachableslaves.size();j++){
                String tmp= (String)tmpendpt.reachableslaves.elementAt(j);
                // Each entry must contain a colon; only the address before it is compared, by
                // exact string equality.
                int k=tmp.indexOf(":");
                tmp=tmp.substring(0,k);
                if(s.compareTo(tmp)==0){
                    return tmpendpt;
                }
            }
        }
        // Null means no direct slave's subtree lists the address, including when there are no
        // slaves.
        return null;
    }

    public void slavesCompletedMasterAct(){

        // A non-root node passes its merged subtree list upward; unlike a leaf, its
        // ACTED_AS_MASTER carries the whole reachableSlaves string, which ends with the same
        // "address:name;" entry a leaf sends.
        if(!master.isRoot()){
            if(pseudorootmaster){
                log("Converting ACTED_AS_MASTER to ADD_UPDATE signal");
                master.masterendpt.putString(SIGNAL_ADD_UPDATE,reachableSlaves());
            }
            else{
                log("Sending ACTED_AS_MASTER to "+master.btaddr + "with name" + master.mastname);
                master.masterendpt.putString(SIGNAL_ACTED_AS_MASTER,reachableSlaves());
            }
        }
        else if(master.isRoot()){
            log("Sending Full "+master.btaddr + "with name" + master.mastname+ reachableSlaves());
            // Only the root stores the full list in nodes and sends it to its slaves.
            nodes.addUpdate(reachableSlaves());
            broadcast(reachableSlaves());
        }

    }


    public void broadcast(String st){
        EndPoint tmpendpt;
        log("Involve Broadcast");
        for(int i=0;i<slave_endpoints.size();i++){
            tmpendpt=(EndPoint)slave_endpoints.elementAt(i);
            log("Involve Sending to:"+tmpendpt.remoteName);
            // Only direct slaves are sent to here.
            tmpendpt.putString(SIGNAL_SCATTERNET_BROADCAST_ADD,st);
        }
    }



    // for debugging purpose
    public void listSlaveAndMaster(){
        EndPoint tmpendpt;
        for(int i=0;i<slave_endpoints.size();i++){
            tmpendpt=(EndPoint)slave_endpoints.elementAt(i);

            log(tmpendpt.remotebtaddr+"is a slave");
        }

        log("Master is "+master.btaddr);

    }


    public void exclusionExtractor(String s){
        // Each call replaces the previous exclusion list.
        exclusionendpt.removeAllElements();
        String temp;
        int i;
        while(true){
            i=s.indexOf(";");
            temp=s.substring(0,i);
            exclusionendpt.addElement(temp);
            // Trace "A;B;C;": adds A, then B, then C; the loop stops once the first ";" is the
            // last character, so the input must end with ";".
            if(s.length()-1 == s.indexOf(";"))
                break;
            s=s.substring(i+1);
        }
    }


    //Logs all the devices in the scatternet
    public void listAllDevices(){
        String []des=nodes.allNodes();
        for(int i=0;i<nodes.getCount();i++){
            log(des[i]);
        }
    }

    // Function for checking the exclusion List of the discovered devices
    public boolean checkExclusionList(String btaddr){
        // Vector.indexOf compares with equals, so only an exact address string matches.
        if (exclusionendpt.indexOf(btaddr) != -1 ) return true;
        else return false;
    }



//This is the callback that receives the result get from discoverying devices
//and services

    class Listener implements DiscoveryListener {

        public void deviceDiscovered(RemoteDevice remoteDevice, DeviceClass deviceClass) {
            try{
                log("invoke deviceDiscovered name="+remoteDevice.getFriendlyName(false));
            }catch(IOException ex){
                ex.printStackTrace();

            }

            try{
                // Non-excluded devices become pending end points with no connection yet;
                // serviceSearchCompleted supplies the connection later.
                if(!checkExclusionList(remoteDevice.getBluetoothAddress())){
                    EndPoint endpt = new EndPoint(NetLayer.this, remoteDevice, null);
                    pendingEndPoints.addElement(endpt);
                }
                else{
                    log("Excluded name="+remoteDevice.getFriendlyName(false));
                }


            } catch (Exception e) {
                e.printStackTrace();
                log(e.getClass().getName()+" "+e.getMessage());
            }
        }


        public void inquiryCompleted(int i) {
			log("invoke inqueryCompleted");

            // device discovery is done, so start service discovery
            // for each of the found devices in a separate thread.
            DoServiceDiscovery serdiscovery = new DoServiceDiscovery();
            Thread servicediscovery = new Thread(serdiscovery);
            servicediscovery.start();
        }

        class DoServiceDiscovery implements Runnable {
            public void run() {
                // Searches run strictly one after another, because each iteration waits for its
                // completion before the next search starts.
                for (int i = 0; i<pendingEndPoints.size(); i++) {
                    EndPoint endpt = (EndPoint) pendingEndPoints.elementAt(i);
                    try {
                        log("search service on device " + endpt.remoteName);

                        //the lock is held from before the search, so its completion finds endpt and waits for wait()
                        synchronized (lock) {
                        endpointserRcd.addElement(endpt);
						 endpt.transID =
                                agent.searchServices(null,new UUID[] { uuid},endpt.remoteDev,new Listener());
                        log("Transaction id"+endpt.transID);
                            try {
                                // Released by notifyAll in serviceSearchCompleted; an interrupt is
                                // ignored and the loop moves on.
                                lock.wait();
								//Wait till a notify is recieved after ServiceSearchCompleted.
                            } catch (InterruptedException ex) {
                            }
                        }

                    } catch (BluetoothStateException e) {
                        // If the search cannot start, the end point is dropped from the pairing
                        // vector and no wait happens.
                        endpointserRcd.removeElement(endpt);
                        e.printStackTrace();
                        log(e.getClass().getName()+" "+e.getMessage());
                    }
                }
                //When all the service discovery completed do a master request.
                Scattercom.gui_log("","Master Request Sending...");
                // Runs on this discovery thread once every pending device has been tried.
                canIBeMaster();
            }
        }
        //This is called when services are found on a remote device.
        public void servicesDiscovered(int transId, ServiceRecord[] svcRec) {
			log("invoke servicesDiscovered:" + transId + "," + svcRec.length);
            try {
                // Only the first record of each callback is kept; an exception such as one from an
                // empty array is logged and ignored.
                serviceRecord.addElement(svcRec[0]);
            } catch (Exception e) {
                e.printStackTrace();
                log(e.getClass().getName());
                log(e.getMessage());
            }
        }

        //This is called when the service search on a device has finished
        public void serviceSearchCompleted(int transID, int respCode) {
            log("invoke serviceSearchCompleted: "+transID);
            // Every unsuccessful outcome discards the pending record and end point; all outcomes
            // then wake the waiting thread below.
            if (respCode==DiscoveryListener.SERVICE_SEARCH_TERMINATED) {
                log("SERVICE_SEARCH_TERMINATED");
                serviceRecord.removeAllElements();
                endpointserRcd.removeAllElements();
            }
            else if (respCode==DiscoveryListener.SERVICE_SEARCH_ERROR) {
                log("SERVICE_SEARCH_ERROR");
                serviceRecord.removeAllElements();
                endpointserRcd.removeAllElements();
            }
            else if (respCode==DiscoveryListener.SERVICE_SEARCH_NO_RECORDS) {
                //No records on the remote end
                log("SERVICE_SEARCH_NO_RECORDS");
                serviceRecord.removeAllElements();
                endpointserRcd.removeAllElements();
            }
            else if (respCode==DiscoveryListener.SERVICE_SEARCH_DEVICE_NOT_REACHABLE) {
                log("SERVICE_SEARCH_DEVICE_NOT_REACHABLE");
                serviceRecord.removeAllElements();
                endpointserRcd.removeAllElements();
            }
            else if (respCode==DiscoveryListener.SERVICE_SEARCH_COMPLETED) {
                //here is the discovered service
                //try to establish connection by reading the service record
                log("SERVICE_SEARCH_COMPLETED");

                try {
                    // Pairs record 0 with end point 0, the end point the waiting thread added
                    // before starting the search.
                    ServiceRecord rec = (ServiceRecord)serviceRecord.elementAt(0);
                    // Opens without authentication or encryption, and without requiring this
                    // device to be master of the link.
                    String url=rec.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
                    log("Service url="+url);
                    StreamConnection con = (StreamConnection)Connector.open(url);
                    EndPoint endpt = (EndPoint)endpointserRcd.elementAt(0);
                    if (endpt != null) {
                        // The pending end point gets its connection only here, and its threads
                        // start after that.
                        endpt.con = con;
                        Thread t1 = new Thread(endpt.sender);
                        t1.start();
                        Thread t2 = new Thread(endpt.reader);
                        t2.start();
                        // Added to master_request_endpoints so the coming canIBeMaster round asks
                        // this peer.
                        master_request_endpoints.addElement(endpt);
                        endpoints.addElement(endpt);

                        log("a new active EndPoint is established. name="+endpt.remoteName);
                    } else {
                        log("cannot find pending EndPoint when a service is discovered. ignore this service...");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    log(e.getClass().getName()+" "+e.getMessage());
                }
               
                // Cleared even when connecting failed, so the next search starts with empty
                // pairing vectors.
                serviceRecord.removeAllElements();
                endpointserRcd.removeAllElements();
            }

            //wake up the service discovery thread
             serviceRecordToEndPoint.clear();
            // notifyAll must hold the lock; because the waiting thread keeps it from before
            // searchServices until wait, this notify cannot run before that thread is waiting.
            synchronized (lock) {
                lock.notifyAll();
            }

        }

        public EndPoint findEndPointByTransId(int id) {
            for(int i=0;i<pendingEndPoints.size();i++){
                EndPoint endpt= (EndPoint)pendingEndPoints.elementAt(i);
                // Matches the transaction id recorded in DoServiceDiscovery; returns the first
                // match or null.
                if (endpt.transID == id) return endpt;
            }
            return null;
        }
    };

    public static void log(String s)
    {
        // Each entry goes both to standard output and to the on-screen log tagged "N".
        System.out.println("NetLayer: "+s);
        Scattercom.gui_log("N",s);
    }

}
