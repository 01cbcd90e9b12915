/*
 * The emulated Bluetooth radio that the phones share: BlueCove's EmuServer (bluecove-emu 2.1.0,
 * the only version served), started with one of its faults mended. When a device opens a link,
 * the server looks for an open link to the same service, and when it finds none it clears the
 * device's whole table of links: a phone would lose every link but its newest, so no master could
 * hold two slaves. Here each device's table of links ignores that clear().
 * Usage, as EmuServer: java Radio --port P
 */
import java.lang.reflect.Field;
import java.util.Hashtable;

public class Radio {

    public static void main(String[] args) throws Exception {
        final Field links = Class.forName("com.intel.bluetooth.emu.Device").getDeclaredField("connections");
        links.setAccessible(true);
        Field devices = Class.forName("com.intel.bluetooth.emu.DeviceManagerServiceImpl").getDeclaredField("devices");
        devices.setAccessible(true);
        devices.set(null, new Hashtable() {
            public synchronized Object put(Object address, Object device) {
                try {
                    links.set(device, new Hashtable() {
                        // clear() keeps every link here, unlike Hashtable, which empties the
                        // table.
                        public synchronized void clear() {
                        }
                    });
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e.toString());
                }
                return super.put(address, device);
            }
        });
        com.intel.bluetooth.emu.EmuServer.main(args);
    }
}
