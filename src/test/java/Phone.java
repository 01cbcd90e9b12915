import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;

/**
 * A phone of the tests: MicroEmulator's Headless runs Scattercom as the README starts it, in a
 * class loader of its own (Scattercom, MicroEmulator and BlueCove keep statics), on a radio of
 * the test's own. The phone is read and driven through its own fields and listeners.
 */
class Phone {

    static Process radio;

    final Object app;

    /**
     * Starts the emulated radio on a free port of this machine, for the phones of this JVM
     * (surefire gives each test class its own); it ends with the JVM.
     */
    private static void startRadio() throws Exception {
        ServerSocket free = new ServerSocket(0);
        final int port = free.getLocalPort();
        free.close();
        radio = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                jar("Radio").getPath() + File.pathSeparator + jar("com.intel.bluetooth.emu.EmuServer").getPath()
                        + File.pathSeparator + jar("com.intel.bluetooth.BlueCoveImpl").getPath(), "Radio", "--port", "" + port)
                .redirectErrorStream(true).redirectOutput(new File("target/radio-" + port + ".log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                radio.destroy();
            }
        });
        System.setProperty("bluecove.stack", "emulator");
        System.setProperty("bluecove.emu.rmiRegistryHost", "localhost");
        System.setProperty("bluecove.emu.rmiRegistryPort", "" + port);
        waitFor("the radio", new Callable<Boolean>() {
            public Boolean call() {
                try {
                    new Socket("localhost", port).close();
                    return true;
                } catch (IOException e) {
                    return false;
                }
            }
        });
    }

    /**
     * Starts a phone whose folder holds the given files under its c/ root and a contacts file,
     * and waits until its profile shows and its file index holds every file.
     */
    Phone(String name, String[] files, String contacts) throws Exception {
        if (radio == null) {
            startRadio();
        }
        File home = new File("target/phones/" + name + "-" + System.getProperty("bluecove.emu.rmiRegistryPort"));
        File root = new File(home, ".microemulator/filesystem/c");
        root.mkdirs();
        for (int i = 0; i < files.length; i++) {
            write(new File(root, files[i]), files[i]);
        }
        write(new File(home, "contacts.txt"), contacts);
        // the phone's files and contacts are where user.home points while it starts
        System.setProperty("user.home", home.getAbsolutePath());
        final ClassLoader loader = new URLClassLoader(new URL[] {
                jar("Scattercom"), jar("org.microemu.app.Headless"), jar("org.microemu.cldc.file.FileSystem"),
                jar("com.intel.bluetooth.BlueCoveImpl"), jar("com.intel.bluetooth.emu.EmuServer")}, null);
        Thread start = new Thread() {
            public void run() {
                try {
                    loader.loadClass("org.microemu.app.Headless").getMethod("main", String[].class).invoke(null,
                            (Object) new String[] {"--usesystemclassloader", "--impl", "org.microemu.cldc.file.FileSystem", "Scattercom"});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        start.setContextClassLoader(loader);
        start.start();
        final Field instance = loader.loadClass("Scattercom").getDeclaredField("instance");
        instance.setAccessible(true);
        waitFor("the profile of " + name, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                Object app = instance.get(null);
                return app != null && get(app, "profile") != null && get(app, "profile") == current(app);
            }
        });
        app = instance.get(null);
        for (int i = 0; i < files.length; i++) {
            final String file = files[i];
            waitFor(file + " in the index of " + name, new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    Object paths = ((java.util.Hashtable) get("fsi.hash")).get(file.substring(file.lastIndexOf('/') + 1));
                    return paths != null && ((String) paths).contains("c/" + file);
                }
            });
        }
    }

    /** the jar or folder of a class on the test's class path */
    private static URL jar(String className) throws Exception {
        return Class.forName(className, false, Phone.class.getClassLoader()).getProtectionDomain().getCodeSource().getLocation();
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        FileWriter out = new FileWriter(file);
        out.write(text);
        out.close();
    }

    /** the value at a path of fields from this phone's Scattercom, such as "btnet.nodes" */
    Object get(String path) throws Exception {
        return get(app, path);
    }

    static Object get(Object o, String path) throws Exception {
        String[] names = path.split("\\.");
        for (int i = 0; i < names.length; i++) {
            Field f = null;
            for (Class c = o.getClass(); f == null; c = c.getSuperclass()) {
                try {
                    f = c.getDeclaredField(names[i]);
                } catch (NoSuchFieldException e) {
                    if (c.getSuperclass() == null) {
                        throw e;
                    }
                }
            }
            f.setAccessible(true);
            o = f.get(o);
        }
        return o;
    }

    /** calls the method of that name that takes as many arguments */
    static Object call(Object o, String name, Object... args) throws Exception {
        for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
            Method[] methods = c.getDeclaredMethods();
            for (int i = 0; i < methods.length; i++) {
                if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args.length) {
                    methods[i].setAccessible(true);
                    return methods[i].invoke(o, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    String address() throws Exception {
        return (String) get("btnet.bluetoothaddress");
    }

    /** what the phone shows */
    Object current() throws Exception {
        return current(app);
    }

    private static Object current(Object app) throws Exception {
        return call(get(app, "display"), "getCurrent");
    }

    String title() throws Exception {
        return (String) call(current(), "getTitle");
    }

    /** waits until the phone shows the screen of that title */
    void shows(final String title) throws Exception {
        waitFor(title, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return title.equals(title());
            }
        });
    }

    /** the user picks the command of that label, once the screen shown offers it */
    void press(final String label) throws Exception {
        final Object[] pressed = new Object[2];
        waitFor("a command " + label, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                pressed[0] = current();
                Vector commands = (Vector) Phone.call(pressed[0], "getCommands");
                for (int i = 0; i < commands.size(); i++) {
                    if (Phone.call(commands.elementAt(i), "getLabel").equals(label)) {
                        pressed[1] = commands.elementAt(i);
                        return true;
                    }
                }
                return false;
            }
        });
        call(call(pressed[0], "getCommandListener"), "commandAction", pressed[1], pressed[0]);
    }

    /** the user picks an entry of the list shown, then OK */
    void choose(String entry) throws Exception {
        shows("Destinations");
        Object list = current();
        for (int i = 0; i < (Integer) call(list, "size"); i++) {
            if (call(list, "getString", i).equals(entry)) {
                call(list, "setSelectedIndex", i, true);
                press("OK");
                return;
            }
        }
        fail("no " + entry + " on " + title());
    }

    /** the user types into a text field: the form's listener hears of it as from the keypad */
    void type(String field, String text) throws Exception {
        Object textField = get(field);
        call(textField, "setString", text);
        call(textField, "notifyStateChanged");
    }

    /** the message screen, a line a message */
    String log() throws Exception {
        Vector msgs = (Vector) get("messageui.msgs");
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < msgs.size(); i++) {
            s.append(get(msgs.elementAt(i), "sender")).append(": ").append(get(msgs.elementAt(i), "msg")).append("\n");
        }
        return s.toString();
    }

    /** the user of this phone forms the scatternet; then each phone given holds all their addresses */
    static void form(Phone phone, Phone... all) throws Exception {
        phone.press("Messages");
        phone.press("Form Scatternet");
        final Set<String> addresses = new HashSet<String>();
        for (int i = 0; i < all.length; i++) {
            addresses.add(all[i].address());
        }
        for (int i = 0; i < all.length; i++) {
            final Object nodes = all[i].get("btnet.nodes");
            waitFor(addresses + " on " + all[i].address(), new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return new HashSet<Object>(Arrays.asList((Object[]) Phone.call(nodes, "allNodes"))).equals(addresses);
                }
            });
        }
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 120000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            if (condition.call()) {
                return;
            }
        }
        fail("waited in vain for " + what);
    }
}
