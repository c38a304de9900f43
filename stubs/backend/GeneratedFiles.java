/* Stand-in for the app's backend server: the files it serves, made in memory at start (no binary
 * is shipped): PNG pictures for banners, notices and heads, and the upgrade APK (a small zip with a
 * compiled manifest, so the package manager can read it as an archive). */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class GeneratedFiles {
    private GeneratedFiles() {
    }

    /** A diagonal two-colour gradient, its colours taken from the name; banners are wide. */
    static byte[] picture(String name) {
        int w = name.startsWith("banner") || name.startsWith("center") ? 720 : 300;
        int h = name.startsWith("banner") ? 300 : name.startsWith("center") ? 240 : 300;
        int hash = name.hashCode();
        int[] c1 = {64 + (hash & 0x7f), 64 + ((hash >> 7) & 0x7f), 64 + ((hash >> 14) & 0x7f)};
        int[] c2 = {255 - c1[1] / 2, 255 - c1[2] / 2, 255 - c1[0] / 2};
        byte[] raw = new byte[h * (1 + w * 3)];
        int i = 0;
        for (int y = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                float t = (x + y) / (float) (w + h);
                for (int k = 0; k < 3; k++) {
                    raw[i++] = (byte) Math.round(c1[k] + (c2[k] - c1[k]) * t);
                }
            }
        }
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[]{8, 2, 0, 0, 0});
            chunk(png, "IHDR", ihdr.toByteArray());
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(idat, new Deflater(Deflater.BEST_COMPRESSION));
            z.write(raw);
            z.close();
            chunk(png, "IDAT", idat.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    /** The upgrade package: a zip holding the compiled manifest (package and version), the release notes and the icon. */
    static byte[] apk(String packageName, int versionCode, String versionName, String description) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(manifest(packageName, versionCode, versionName));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("assets/release_notes.txt"));
            zip.write(description.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("res/mipmap-xhdpi-v4/ic_launcher.png"));
            zip.write(picture("ic_launcher_" + versionName));
            zip.closeEntry();
            zip.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /**
     * {@code <manifest package=… android:versionCode=… android:versionName=… />} in Android's binary
     * XML: string pool, resource map of the two android attributes, then the namespace and element chunks.
     */
    static byte[] manifest(String packageName, int versionCode, String versionName) throws IOException {
        // The attribute names with resource ids come first in the pool, in the map's order.
        String[] strings = {"versionCode", "versionName", "android", ANDROID_NS, "package", "manifest", packageName, versionName};
        ByteArrayOutputStream chunks = new ByteArrayOutputStream();
        chunks.write(stringPool(strings));
        chunks.write(chunk(0x0180, 8, ints(0x0101021b, 0x0101021c)));
        chunks.write(chunk(0x0100, 16, ints(1, -1, 2, 3)));
        // Attributes in resource id order: package (none), versionCode, versionName; each value is
        // size 8, type (0x03 string, 0x10 decimal int) and data.
        chunks.write(chunk(0x0102, 16, ints(1, -1, -1, 5, 0x00140014, 3, 0,
                -1, 4, 6, 0x03000008, 6,
                3, 0, -1, 0x10000008, versionCode,
                3, 1, 7, 0x03000008, 7)));
        chunks.write(chunk(0x0103, 16, ints(1, -1, -1, 5)));
        chunks.write(chunk(0x0101, 16, ints(1, -1, 2, 3)));
        return chunk(0x0003, 8, chunks.toByteArray());
    }

    /** A UTF-16 string pool chunk. */
    private static byte[] stringPool(String[] strings) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int[] offsets = new int[strings.length];
        for (int i = 0; i < strings.length; i++) {
            offsets[i] = data.size();
            byte[] chars = strings[i].getBytes(StandardCharsets.UTF_16LE);
            data.write(le(chars.length / 2, 2));
            data.write(chars);
            data.write(le(0, 2));
        }
        while (data.size() % 4 != 0) {
            data.write(0);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(ints(strings.length, 0, 0, 28 + 4 * strings.length, 0));
        body.write(ints(offsets));
        body.write(data.toByteArray());
        return chunk(0x0001, 28, body.toByteArray());
    }

    /** A chunk: type and header size (16 bits each), total size, then the rest of the header and the body. */
    private static byte[] chunk(int type, int headerSize, byte[] rest) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(le(type, 2));
        out.write(le(headerSize, 2));
        out.write(le(8 + rest.length, 4));
        out.write(rest);
        return out.toByteArray();
    }

    private static byte[] ints(int... values) {
        byte[] out = new byte[values.length * 4];
        for (int i = 0; i < values.length; i++) {
            System.arraycopy(le(values[i], 4), 0, out, i * 4, 4);
        }
        return out;
    }

    private static byte[] le(int value, int size) {
        byte[] out = new byte[size];
        for (int i = 0; i < size; i++) {
            out[i] = (byte) (value >> (8 * i));
        }
        return out;
    }
}
