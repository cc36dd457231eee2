/* Stand-in for a cash register (Bluetooth LE device and its memory), on Robolectric's shadows: see the class comment below. */
package stub.register;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stands in for a cash register reached over Bluetooth LE, on Robolectric's Bluetooth shadows.
 * It is a bonded device named with its serial; when the app connects, it offers service
 * 0179bbd0-… with characteristic 0179bbd1-…, takes the app's writes from that characteristic and
 * answers each frame ({@code LL ML TYPE SEQ TEXT payload LRC}) with one notification through the
 * app's BluetoothGattCallback. Its memory is a {@link RegisterMemory}. Several may be installed.
 * <p>The model is the serial's first five characters (EY240, EY220, …).
 * <p>Or it is not paired yet: the phone's scan finds it, and the app pairs it.
 */
public final class RegisterStandIn {
    static final UUID SERVICE = UUID.fromString("0179bbd0-5351-48b5-bf6d-2167639bc867");
    static final UUID CHARACTERISTIC = UUID.fromString("0179bbd1-5351-48b5-bf6d-2167639bc867");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final byte START = 0x06, END = 0x03, CTS = 0x07, EOT = 0x08, ACK = (byte) 0xF0, NAK = (byte) 0xF1, DATA = 0x02;
    /** Pause before each answer, and before frames the register sends unprompted. */
    static final int REPLY_MS = 40, UNPROMPTED_MS = 1500, BLOCK = 128;
    private static int devices;

    public final String serial, address;
    public final boolean japanese;
    /** 0 multilingual, 5 Arabic, 11 Thai, 13 Shift-JIS. */
    public final int charset;
    public final Path settingsFile, totalsFile;
    /** The register clock, as last set (0001). */
    public volatile LocalDateTime clock = LocalDateTime.now();
    /** Each command received, in order (e.g. 0010, 9001, 0013). */
    public final List<String> jobs = new CopyOnWriteArrayList<>();
    /** The file numbers the app last asked for with 9001 (0092: all). */
    public volatile List<Integer> asked = List.of();

    private final Charset table;
    private final RegisterMemory memory;
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "register");
        t.setDaemon(true);
        return t;
    });
    // Everything below is used on the worker thread only.
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private int session;
    private long lastSend;
    private final ByteArrayOutputStream in = new ByteArrayOutputStream();
    private String job;
    private char report;
    private int reportFile;
    private ByteArrayOutputStream received;
    // File transfer from the register: blocks, next block, header of an unprompted transfer, phase.
    private List<byte[]> blocks;
    private int next, phase;
    private byte[] header;
    private Runnable done;
    private byte[] lastSent;
    private int bond = BluetoothDevice.BOND_NONE;

    public static RegisterStandIn install(String serial, boolean japanese) {
        return install(serial, japanese, true);
    }

    /**
     * A register paired with the phone, or (paired false) one near it that it has not paired
     * with: the phone's BLE scan finds it, and it takes the pairing the app asks for (createBond).
     */
    public static RegisterStandIn install(String serial, boolean japanese, boolean paired) {
        return install(serial, japanese, japanese ? 13 : 0,
                Paths.get(System.getProperty("register.seed",
                        System.getProperty("basedir", ".") + "/stubs/register/register-seed.txt")), paired);
    }

    /** Call inside a Robolectric test (or start) before the app looks for bonded devices. */
    public static synchronized RegisterStandIn install(String serial, boolean japanese, int charset, Path seed, boolean paired) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        RegisterStandIn r = new RegisterStandIn(serial, String.format("00:11:22:33:44:%02X", ++devices), japanese, charset, seed);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(r.address);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(serial);
        // a bonded device reports its class (the app logs it); 0x1F00 = uncategorized
        shadow.setBluetoothClass(org.robolectric.util.ReflectionHelpers.callConstructor(android.bluetooth.BluetoothClass.class,
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 0x1F00)));
        shadow.setGattConnectionInterceptor(r::connect);
        shadow.setBondState(paired ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE);
        if (paired) {
            bonded(device, true);
        } else {
            // the shadow bonds (and unbonds) it when the app asks; the phone's side follows
            shadow.setCreatedBond(true);
            shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -60, 0));
            r.worker.scheduleWithFixedDelay(() -> r.followBond(device), 100, 100, TimeUnit.MILLISECONDS);
        }
        return r;
    }

    /** Puts the device on the phone's list of bonded devices, or takes it off. */
    private static void bonded(BluetoothDevice device, boolean bonded) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> devices = new HashSet<>();
        if (adapter.getBondedDevices() != null) devices.addAll(adapter.getBondedDevices());
        if (bonded) devices.add(device);
        else devices.remove(device);
        shadowOf(adapter).setBondedDevices(devices);
    }

    /**
     * The phone's side of a bond the app made or removed (Robolectric's shadows leave it out): its
     * list of bonded devices follows the device, and it tells the app of the change.
     */
    private void followBond(BluetoothDevice device) {
        int state = device.getBondState(), before = bond;
        if (state == before) return;
        bond = state;
        new Handler(Looper.getMainLooper()).post(() -> {
            bonded(device, state == BluetoothDevice.BOND_BONDED);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                    .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state)
                    .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, before));
        });
    }

    private RegisterStandIn(String serial, String address, boolean japanese, int charset, Path seed) {
        this.serial = serial;
        this.address = address;
        this.japanese = japanese;
        this.charset = charset;
        table = Charset.forName(charset == 13 ? "Shift-JIS" : charset == 11 ? "Windows-874" : charset == 5 ? "IBM864" : "IBM00858");
        memory = new RegisterMemory(seed, table, clock);
        settingsFile = memory.settings;
        totalsFile = memory.totals;
    }

    /** A totals field of today's sales (e.g. fno 1, record 1 GROSS, fid 2 amount). */
    public long total(int fno, int rec, int fid) {
        return RegisterMemory.number(totalsFile, fno, rec, fid);
    }

    /** A text field (fid 13) of the register's settings, trailing blanks dropped. */
    public String text(int fno, int rec) {
        byte[] b = RegisterMemory.field(settingsFile, fno, rec, 13);
        return b == null ? null : new String(b, table).stripTrailing();
    }

    public int unsentCount() {
        return memory.unsent.size();
    }

    /** A new GATT client: offer the service, watch the app's writes, then report the link up. */
    private void connect(BluetoothGatt g) {
        ShadowBluetoothGatt sg = shadowOf(g);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(c);
        sg.addDiscoverableService(service);
        sg.allowCharacteristicNotification(c);
        BluetoothGattCallback appCallback = sg.getGattCallback();
        sg.setGattCallback(new Link(appCallback));
        worker.schedule(() -> {
            gatt = g;
            app = appCallback;
            session++;
            in.reset();
            job = null;
            blocks = null;
            sg.notifyConnection(address);
        }, 50, TimeUnit.MILLISECONDS);
    }

    /** Passes the shadow's callbacks on to the app, handing each written chunk to the register first. */
    private final class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Link(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            if (state == BluetoothProfile.STATE_DISCONNECTED) worker.execute(() -> {
                if (g == gatt) {
                    gatt = null;
                    session++;
                }
            });
            app.onConnectionStateChange(g, status, state);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] chunk = c.getValue().clone();
            worker.execute(() -> receive(g, chunk));
            app.onCharacteristicWrite(g, c, status);
        }
    }

    /** Collects chunks (≤ 57 bytes from the app) into frames. */
    private void receive(BluetoothGatt g, byte[] chunk) {
        if (g != gatt) return;
        in.write(chunk, 0, chunk.length);
        byte[] b = in.toByteArray();
        int len = b.length < 2 ? Integer.MAX_VALUE : (b[0] & 0xFF) | (b[1] & 0xFF) << 8;
        if (b.length < len + 2) return;
        in.reset();
        if (len < 4 || lrc(b, len + 1) != b[len + 1]) {
            send(frame(NAK, null));
            return;
        }
        try {
            handle(b[2], Arrays.copyOfRange(b, 5, len + 1));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void handle(byte type, byte[] p) throws IOException {
        switch (type) {
            case START -> {
                job = null;
                blocks = null;
                send(frame(ACK, null));
            }
            case 0x01 -> command(p);
            case DATA -> {
                received.write(p);
                send(frame(ACK, null));
            }
            case EOT -> send(frame(CTS, null));
            case CTS -> {
                if (blocks == null) return;
                if (phase == 0) {
                    send(frame(DATA, header));
                    phase = 1;
                } else if (phase == 3 || phase == 4) {
                    sendBlock();
                } else if (phase == 6) {
                    send(frame(END, null));
                    phase = 7;
                }
            }
            case ACK -> {
                if (blocks == null) return;
                if (phase == 1) {
                    send(frame(EOT, null));
                    phase = 2;
                } else if (phase == 2) {
                    phase = 3;
                } else if (phase == 4 && next < blocks.size()) {
                    sendBlock();
                } else if (phase == 4) {
                    send(frame(EOT, null));
                    phase = 5;
                } else if (phase == 5 && header == null) {
                    send(frame(END, null));
                    blocks = null;
                } else if (phase == 5) {
                    phase = 6;
                } else if (phase == 7) {
                    blocks = null;
                    done.run();
                }
            }
            case END -> {
                send(frame(ACK, null));
                finish();
            }
            case NAK -> send(lastSent);
            default -> { }
        }
    }

    /** {@code n:J<cmd>:<data>} answers at once; {@code <comp>:<P|S|X><no:…>} starts a file transfer. */
    private void command(byte[] p) throws IOException {
        if (p.length >= 8 && p[2] == 'J') {
            job = new String(p, 3, 4, StandardCharsets.US_ASCII);
            jobs.add(job);
            byte[] data = Arrays.copyOfRange(p, 8, p.length);
            byte[] reply = switch (job) {
                case "0001" -> {
                    clock = LocalDateTime.parse("20" + new String(data, 0, 6, StandardCharsets.US_ASCII)
                            + new String(data, 7, 6, StandardCharsets.US_ASCII), DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
                    yield null;
                }
                case "0008" -> info();
                case "0009" -> new byte[] {(byte) unsentCount(), 0, 0, 0};
                case "0010" -> data;
                case "0013" -> {
                    report = (char) data[0];
                    reportFile = data[2];
                    yield new byte[] {0};
                }
                case "0014" -> memory.confirm();
                default -> null;
            };
            send(frame(reply == null ? ACK : DATA, reply));
            return;
        }
        String list = new String(p, 3, p.length - 3, StandardCharsets.US_ASCII);
        int[] fnos = Arrays.stream(list.split(":")).filter(s -> !s.isEmpty()).mapToInt(Integer::parseInt).toArray();
        job = p[2] == 'P' ? "9001" : p[2] == 'S' ? "9002" : "9003";
        if (p[2] == 'P') asked = Arrays.stream(fnos).boxed().toList();
        jobs.add(job);
        if (p[2] == 'S') received = new ByteArrayOutputStream();
        else transfer(p[2] == 'P' ? memory.settings(fnos) : memory.sales(totalsFile, clock, false, memory.report(1)), null, null);
        send(frame(ACK, null));
    }

    /** 0008: serial, terminal no. (BCD), versions, unsent flag, character set, target, language. */
    private byte[] info() {
        byte[] b = new byte[40];
        System.arraycopy(serial.getBytes(StandardCharsets.US_ASCII), 0, b, 0, 14);
        b[15] = 0x01;
        System.arraycopy("V01.00.00 V01.00.00 ".getBytes(StandardCharsets.US_ASCII), 0, b, 16, 20);
        b[36] = (byte) (unsentCount() > 0 ? 1 : 0);
        b[37] = (byte) charset;
        b[38] = (byte) (japanese ? 0 : 1);
        b[39] = (byte) charset;
        return b;
    }

    /**
     * The app's EndTrans closes a job; some jobs go on with an unprompted transfer. A report sends
     * its files, headed with the number of the first (0001 daily, 0019 time card); its Z clears them.
     */
    private void finish() throws IOException {
        if ("9002".equals(job)) memory.replaceSettings(received.toByteArray());
        if ("0013".equals(job)) {
            boolean z = report == 'Z';
            int[] fnos = memory.report(reportFile);
            transfer(memory.sales(totalsFile, clock, true, fnos), String.format("c:%c%04d:", report, fnos[0]), () -> {
                if (z) memory.clearTotals(fnos);
            });
        }
        if ("0009".equals(job) && unsentCount() > 0) sendUnsent();
        job = null;
    }

    /** 9007: the oldest unsent file, with its date and time in the header; the next follows on the app's ACK. */
    private void sendUnsent() throws IOException {
        Path file = memory.unsent.peek();
        String stamp = clock.minusDays(memory.unsent.size()).format(DateTimeFormatter.ofPattern("yyMMdd:HHmmss"));
        transfer(memory.sales(file, clock, true, memory.report(1)), "c:Z0001:" + stamp + ":", () -> {
            memory.unsent.poll();
            try {
                if (unsentCount() > 0) sendUnsent();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    /**
     * A file for the app in blocks. Prompted (9001/9003): the app asks with CTS. Unprompted
     * (header given: 9004-9006, 9007): the register opens with StartTrans, answers CTS with the
     * header, then sends the blocks, EOT and EndTrans as the app acknowledges.
     */
    private void transfer(byte[] data, String head, Runnable then) {
        blocks = new ArrayList<>();
        for (int at = 0; at < data.length; at += BLOCK)
            blocks.add(Arrays.copyOfRange(data, at, Math.min(data.length, at + BLOCK)));
        next = 0;
        header = head == null ? null : head.getBytes(StandardCharsets.US_ASCII);
        phase = head == null ? 3 : 0;
        done = then;
        if (head != null) sendAfter(frame(START, null), UNPROMPTED_MS);
    }

    private void sendBlock() {
        int i = next++, n = blocks.size();
        byte[] f = frame(DATA, blocks.get(i));
        f[3] = (byte) i;
        f[4] = (byte) (n == 1 ? 0x81 : i == 0 ? 0x01 : i == n - 1 ? 0x80 : 0x00);
        f[f.length - 1] = lrc(f, f.length - 1);
        send(f);
        phase = 4;
    }

    /** {@code LL ML TYPE SEQ TEXT payload LRC}, as one block (TEXT 0x81); LRC is the XOR of all before it. */
    private static byte[] frame(byte type, byte[] payload) {
        int n = payload == null ? 0 : payload.length;
        byte[] f = new byte[n + 6];
        f[0] = (byte) (n + 4);
        f[1] = (byte) ((n + 4) >> 8);
        f[2] = type;
        f[4] = (byte) 0x81;
        if (n > 0) System.arraycopy(payload, 0, f, 5, n);
        f[n + 5] = lrc(f, n + 5);
        return f;
    }

    private static byte lrc(byte[] b, int n) {
        byte x = 0;
        for (int i = 0; i < n; i++) x ^= b[i];
        return x;
    }

    private void send(byte[] f) {
        sendAfter(f, REPLY_MS);
    }

    /** One frame a notification, in order, at least REPLY_MS apart; dropped if the link went down. */
    private void sendAfter(byte[] f, long ms) {
        lastSent = f;
        int s = session;
        BluetoothGatt g = gatt;
        BluetoothGattCallback cb = app;
        long now = System.currentTimeMillis(), at = Math.max(now + ms, lastSend + REPLY_MS);
        lastSend = at;
        worker.schedule(() -> {
            if (s != session || g == null) return;
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(CHARACTERISTIC,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            c.setValue(f);
            cb.onCharacteristicChanged(g, c);
        }, at - now, TimeUnit.MILLISECONDS);
    }
}
