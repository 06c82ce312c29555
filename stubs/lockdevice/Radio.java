// Stand-in for the air between the phone and Bluetooth LE devices; see the class comment.
package lockdevice;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the air between the phone and Bluetooth LE devices (no device is rebuilt here): the
 * BluetoothKit replacement (stubs/com/inuker) finds, connects to and writes to the peripherals in
 * range here. In range is the lock stand-in {@link LockDevice}, plus any peripheral added.
 */
public class Radio {

    /** The phone's side of a connection: where a peripheral sends its notifications. */
    public interface Central {
        void notify(UUID service, UUID character, byte[] value);
    }

    /** A device that advertises a name and address and takes writes once connected. */
    public interface Peripheral {
        String getName();

        String getAddress();

        void connect(Central central);

        void write(UUID service, UUID character, byte[] value);

        void disconnect();
    }

    private static LockDevice sLock;
    private static final List<Peripheral> sOthers = new CopyOnWriteArrayList<>();

    public static synchronized List<Peripheral> inRange() {
        if (sLock == null) {
            sLock = new LockDevice();
        }
        List<Peripheral> peripherals = new ArrayList<>();
        peripherals.add(sLock);
        peripherals.addAll(sOthers);
        return peripherals;
    }

    public static Peripheral find(String address) {
        for (Peripheral peripheral : inRange()) {
            if (peripheral.getAddress().equalsIgnoreCase(address)) {
                return peripheral;
            }
        }
        return null;
    }

    public static void add(Peripheral peripheral) {
        sOthers.add(peripheral);
    }

    public static void remove(Peripheral peripheral) {
        sOthers.remove(peripheral);
    }
}
