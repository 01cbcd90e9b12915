import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

/**
* The class to perform search.
*/
public class FileSearch implements CommandListener, ItemStateListener {

    private Display display;
    private static Form form;
    private TextField msgTF;
    private static final String ROOT = "/";
    private String currDirName;
    private Hashtable hash;
    private Command back, clear, subSearchNet;
    private FileSearchDisplayCanvas canvas;
    private Command subsearch;
    private boolean containsMatching;
    private boolean network = false;

    /**
     * Constructor creates Canvas and adds all the items
     * and their listeners to the form
     */
    public FileSearch(Display d) {
        display = d;
        hash = new Hashtable();
        form = new Form("File Search");
        subsearch = new Command("Substring starts with", Command.OK, 2);
        subSearchNet = new Command("Substring Search Net", Command.OK, 4);
        back = new Command("Back", Command.OK, 1);
        clear = new Command("Clear and default", Command.OK, 5);
        currDirName = FileSearch.ROOT;
        msgTF = new TextField("Enter:", null, 256, TextField.ANY);
        containsMatching = true;
        canvas = new FileSearchDisplayCanvas("File Search", form.getWidth(), form.getHeight() + 50);
        form.append(msgTF);
        form.append(canvas);
        form.addCommand(back);
        form.addCommand(clear);
        form.addCommand(subsearch);
        form.addCommand(subSearchNet);
        form.setItemStateListener(this);
        form.setCommandListener(this);
    }

    /**
     * Shows the search form if the file connection API is available.
     */
    public void startFileSearch() {
        // The form is shown only when the file connection API reports a version; on devices
        // without it this method does nothing.
        if (System.getProperty("microedition.io.file.FileConnection.version") != null) {
            display.setCurrent(form);
        }
    }

    /**
     * Retrieves files from the root directory
     * and stores in hashtable
     * Indexes are the file names.
     */
    public void addHash() {
        new Thread(new Runnable() {

            public void run() {
                try {
                    for (Enumeration roots = FileSystemRegistry.listRoots(); roots.hasMoreElements();) {
                        String fileDirName = (String) roots.nextElement();
                        // Only roots ending in '/' are directories that can be listed. Each one is
                        // scanned on its own thread, so addHash returns before indexing ends.
                        if (fileDirName.charAt(fileDirName.length() - 1) == '/') {
                            detectFile(fileDirName);
                        }

                    }
                } catch (Exception bgEx) {
                }
            }
        }).start();
    }

    /**
     * @param path
     * This functions does the actual searching
     * Adds to hashtable recursively
     */
    public void detectFile(final String path) {
        // Every call starts a new thread, and directories call back into this method for each
        // entry. Indexing is therefore spread over many threads that finish in no fixed order, and
        // searches made meanwhile see a partial table.
        new Thread(new Runnable() {

            public void run() {
                String fileDirName = path;
                FileConnection currDir = null;
                try {
                    if (fileDirName.charAt(fileDirName.length() - 1) == '/') {
                        currDir = (FileConnection) Connector.open("file://localhost/" + fileDirName);
                        for (Enumeration fileList = currDir.list(); fileList.hasMoreElements();) {
                            String name = (String) fileList.nextElement();
                            // Entry names are joined to the parent path. Names ending in '/' come
                            // back into the directory branch on the next call.
                            detectFile(fileDirName + name);
                        }
                        currDir.close();
                    } else {
                        // The search starts before the last character so a trailing '/' is not
                        // taken as the separator. For "r/docs/a.txt", i is 6 and the key is
                        // "a.txt".
                        int i = fileDirName.lastIndexOf('/', fileDirName.length() - 2);
                        String coll = null;
                        if (i != -1) {
                            String s = fileDirName.substring(i + 1, fileDirName.length());
                            // same file name in several folders: paths are joined with '#'
                            synchronized (hash) {
                                if (hash.get(s.toLowerCase()) == null) {
                                    // Keys are stored lower-case, so every search lower-cases its
                                    // query before matching.
                                    hash.put(s.toLowerCase(), fileDirName);
                                } else {
                                    coll = hash.get(s.toLowerCase()) + "#" + fileDirName;
                                    hash.put(s.toLowerCase(), coll);
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }).start();
    }

    /**
     * @param name
     * @param sender
     * @param receiver
     * Searches the hashtable for file names containing the given
     * name and sends the matches back to the requesting node.
     */
    public void netFileRetrieve(final String name, final String sender, final String receiver) {
        new Thread(new Runnable() {

            public void run() {
                Enumeration keys = hash.keys();
                // The reply starts as "*" + local name + "%". Each match then adds "key$paths#*".
                // For example, "*bob%a.txt$r/a.txt#*" reports one file.
                String result = "*" + Scattercom.instance.btnet.localName + "%";
                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    if ((key.indexOf(name.toLowerCase())) != -1) {
                        System.out.println(key);
                        result = result + key + "$" + hash.get(key) + "#*";
                    } else {
                        System.out.println("No match");
                    }

                }
                Scattercom.instance.btnet.sendString(NetLayer.SIGNAL_FILE_SEARCH_RESPONSE, result, receiver, sender);
            }
        }).start();
    }

    /**
     * @param result
     * Parses a network search result and shows the user name,
     * files and paths on the canvas.
     */
    public void netDisplay(final String result) {

        new Thread(new Runnable() {
            int i, j;

            public void run() {
                // The user name lies between the leading '*' and the first '%'. After that, each
                // '*'-delimited segment holds a file name ended by '$' and paths ended by '#'.
                i = result.indexOf("%");
                canvas.addResult("user name : " + result.substring(1, i++));
                while (i < result.length()) {
                    // j is the next '*'. The segment [i, j) is scanned, and i moves past each '$'
                    // or '#' so the next substring starts after the delimiter.
                    j = result.indexOf("*", i + 1);
                    for (int k = i; k < j; k++) {
                        if (result.charAt(k) == '$') {
                            canvas.addResult("File :" + result.substring(i, k));
                            i = k + 1;
                        }
                        if (result.charAt(k) == '#') {
                            canvas.addResult("Path :" + result.substring(i, k));
                            i = k + 1;
                        }

                    }
                    i = j;
                    i++;
                }

            }
        }).start();



    }

    /**
     * command listener function
     * @param c
     * @param d
     */
    public void commandAction(Command c, Displayable d) {

        if (c == back) {

            display.setCurrent(Scattercom.instance.profile);
        } else if (c == clear) {

            canvas.clearResults();
            // Clearing also returns local search to "contains" matching.
            containsMatching = true;
        } else if (c == subSearchNet) {

            // In network mode, typing no longer triggers a local search; results arrive through
            // netDisplay instead.
            network = true;
            canvas.clearResults();
            canvas.addResult("Network Search Results");
            Scattercom.instance.btnet.sendUI(NetLayer.SIGNAL_FILE_SEARCH_REQUEST);
        } else if (c == subsearch) {
            network = false;
            // Local search switches to prefix matching.
            containsMatching = false;
        }
    }

    /**
     * @param source
     * @param destination
     * Sends search request to a particular Node
     */
    public synchronized void sendNetworkRequest(String source, String destination) {
        // The current contents of the text field are sent as the query.
        Scattercom.instance.btnet.sendString(NetLayer.SIGNAL_FILE_SEARCH_REQUEST, msgTF.getString(), source, destination);
    }

    /**
     * @param i
     * Item State listener function
     */
    public void itemStateChanged(Item i) {
        // Local results are recomputed on every edit, but only outside network mode.
        if (!network) {
            canvas.clearResults();
            if (i == msgTF) {
                new Thread(new Runnable() {

                    public void run() {
                        // one search at a time, each showing only its own results
                        synchronized (FileSearch.this) {
                            canvas.clearResults();
                            // An empty query shows a prompt instead of listing every key.
                            if ((msgTF.getString()).compareTo("") != 0) {
                                String query = msgTF.getString();
                                boolean found = false;
                                Enumeration keys = hash.keys();
                                System.out.println(" subsearch");
                                //to display all the files that contains a
                                //particular substring
                                if (containsMatching) {
                                    while (keys.hasMoreElements()) {
                                        String key = (String) keys.nextElement();
                                        if ((key.indexOf(query.toLowerCase())) != -1) {
                                            canvas.addResult("File: " + key);
                                            canvas.addResult("Path: " + hash.get(key));
                                            found = true;
                                        } else {
                                            System.out.println("No match");
                                        }
                                    }
                                    if (!found) {
                                        canvas.addResult("No Match Found");
                                    }
                                } else {

                                    while (keys.hasMoreElements()) {
                                        String key = (String) keys.nextElement();
                                        //to display all the files that contains a
                                        //particular substring starting from begining
                                        if (key.startsWith(query.toLowerCase())) {
                                            canvas.addResult("File: " + key);
                                            canvas.addResult("Path: " + hash.get(key));
                                            found = true;
                                        } else {
                                            System.out.println("No match");
                                        }
                                    }
                                    if (!found) {
                                        canvas.addResult("No Match Found");
                                    }
                                }
                            } else {
                                canvas.clearResults();
                                canvas.addResult("Enter Search String");
                            }
                        }
                    }
                }).start();
            }
        }
    }
}
