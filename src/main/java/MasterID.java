/**
 * This phone's master: the end point to another phone, or this phone itself as the root.
 */
public class MasterID {

    EndPoint masterendpt;
    String btaddr;
    String mastname;
    boolean root = false;

    public void setAsRoot(String address, String name) {
        root = true;
        btaddr = address;
        mastname = name;
    }

    public void setMasterID(EndPoint endpt) {
        masterendpt = endpt;
        btaddr = endpt.remotebtaddr;
        mastname = endpt.remoteName;
    }

    public boolean isRoot() {
        return root;
    }

    public boolean isMasterIDSet() {
        return root || masterendpt != null;
    }
}
