package devicesim;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for what lies in front of a terminal's readers: the UHF tags within reach of the RFID
 * antenna and the label in front of the barcode scanner, and the reader module's temperature (℃) and
 * the handle's battery level (%). Every reader and scanner stand-in in stubs/ works on this one
 * model; a try or a test puts tags, a label and those readings here.
 */
public final class InReach {
    public static final List<Tag> tags = new CopyOnWriteArrayList<>();
    public static volatile String barcode;
    public static volatile int temperature = 36;
    public static volatile int handleBattery = 80;

    private InReach() {
    }

    public static Tag addTag(String epcHex, String tidHex, int rssi) {
        Tag tag = new Tag(hex(epcHex), hex(tidHex), rssi);
        tags.add(tag);
        return tag;
    }

    public static void clear() {
        tags.clear();
        barcode = null;
        temperature = 36;
        handleBattery = 80;
    }

    public static Tag find(byte[] epc) {
        for (Tag tag : tags) {
            if (Arrays.equals(tag.epc(), epc)) {
                return tag;
            }
        }
        return null;
    }

    public static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    public static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x));
        }
        return sb.toString();
    }

    /**
     * One Gen2 tag: banks 0 (kill and access password, then the light tag's words), 1 (CRC, PC,
     * EPC), 2 (TID) and 3 (user), addressed in 16-bit words. A locked bank takes writes (and, for
     * bank 0, reads) only with the access password; lock and unlock need it too. Reading bank 0
     * from word 4 on lights the tag's LED.
     */
    public static final class Tag {
        private final byte[][] banks = new byte[4][];
        private final boolean[] locked = new boolean[4];
        public volatile int rssi;
        public volatile boolean lit;

        Tag(byte[] epc, byte[] tid, int rssi) {
            banks[0] = new byte[16];
            banks[1] = new byte[36];
            banks[2] = tid;
            banks[3] = new byte[64];
            banks[1][2] = (byte) ((epc.length / 2) << 3);
            System.arraycopy(epc, 0, banks[1], 4, epc.length);
            this.rssi = rssi;
        }

        /** The EPC, as long as the PC word's length field says. */
        public byte[] epc() {
            int words = (banks[1][2] & 0xFF) >> 3;
            return Arrays.copyOfRange(banks[1], 4, 4 + Math.min(words * 2, 32));
        }

        public byte[] pc() {
            return Arrays.copyOfRange(banks[1], 2, 4);
        }

        public byte[] tid() {
            return banks[2].clone();
        }

        public boolean passwordOk(byte[] password) {
            byte[] given = password == null ? new byte[4] : Arrays.copyOf(password, 4);
            return Arrays.equals(given, Arrays.copyOfRange(banks[0], 4, 8));
        }

        /** Null when the range is outside the bank or the password is needed and wrong. */
        public byte[] read(int bank, int wordAddress, int words, byte[] password) {
            if (bank < 0 || bank > 3 || wordAddress < 0 || words <= 0 || (wordAddress + words) * 2 > banks[bank].length) {
                return null;
            }
            if (bank == 0 && locked[0] && !passwordOk(password)) {
                return null;
            }
            if (bank == 0 && wordAddress + words > 4) {
                lit = true;
            }
            return Arrays.copyOfRange(banks[bank], wordAddress * 2, (wordAddress + words) * 2);
        }

        public boolean write(int bank, int wordAddress, byte[] data, byte[] password) {
            if (bank < 0 || bank > 3 || bank == 2 || data == null || data.length == 0 || data.length % 2 != 0
                    || wordAddress < 0 || wordAddress * 2 + data.length > banks[bank].length) {
                return false;
            }
            if (locked[bank] && !passwordOk(password)) {
                return false;
            }
            System.arraycopy(data, 0, banks[bank], wordAddress * 2, data.length);
            return true;
        }

        public boolean lock(int bank, boolean lock, byte[] password) {
            if (bank < 0 || bank > 3 || !passwordOk(password)) {
                return false;
            }
            locked[bank] = lock;
            return true;
        }

        /** Hex text of the bank from a byte offset, for selectors that match a tag by its data. */
        public String hexFrom(int bank, int byteOffset) {
            byte[] data = bank == 1 ? epc() : banks[bank];
            return byteOffset >= data.length ? "" : hex(Arrays.copyOfRange(data, byteOffset, data.length));
        }
    }
}
