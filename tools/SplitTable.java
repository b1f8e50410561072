// Run by android-prepare.sh (java tools/SplitTable.java <split.ap_>): drops the library chunk that aapt2
// writes into a package of id 0x80 (naming the package itself), since Robolectric's table reader indexes
// its package ids as signed bytes; the rest of the split is copied unchanged.
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Rewrites a zip archive in place: every entry is copied through unchanged except resources.arsc,
 * whose resource table is rebuilt without any chunk of type 0x203 found directly inside a package
 * chunk. main streams the entries into a sibling .tmp file and then moves it over the input.
 * withoutLibrary walks the table's top-level chunks by their size fields, rebuilds each package
 * chunk from its header and its kept children, and patches both size fields.
 */
public class SplitTable {
    private static final int PACKAGE = 0x200;
    private static final int LIBRARY = 0x203;

    public static void main(String[] args) throws Exception {
        Path apk = Path.of(args[0]);
        // The copy goes to a separate file that replaces the input only after every entry is
        // written, so an exception before the move leaves the input file as it was.
        Path tmp = Path.of(args[0] + ".tmp");
        try (ZipFile in = new ZipFile(apk.toFile());
                ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(tmp))) {
            for (ZipEntry entry : Collections.list(in.entries())) {
                byte[] data = in.getInputStream(entry).readAllBytes();
                if (entry.getName().equals("resources.arsc")) {
                    data = withoutLibrary(data);
                }
                // A fresh entry is built instead of reusing the source one, whose recorded sizes
                // and CRC would not match a shortened resources.arsc.
                ZipEntry copy = new ZipEntry(entry.getName());
                copy.setMethod(entry.getMethod());
                // ZipOutputStream needs the size and CRC of a STORED entry before putNextEntry;
                // for DEFLATED entries it computes them while writing.
                if (entry.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    copy.setSize(data.length);
                    copy.setCrc(crc.getValue());
                }
                out.putNextEntry(copy);
                out.write(data);
                out.closeEntry();
            }
        }
        Files.move(tmp, apk, StandardCopyOption.REPLACE_EXISTING);
    }

    /** The table with each package's library chunk left out, and the sizes set to match. */
    private static byte[] withoutLibrary(byte[] table) {
        ByteBuffer in = ByteBuffer.wrap(table).order(ByteOrder.LITTLE_ENDIAN);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each chunk starts with a little-endian header: a uint16 type at 0, a uint16 header size
        // at 2 and a uint32 total size at 4.
        int header = in.getShort(2) & 0xffff;
        out.write(table, 0, header);
        for (int offset = header; offset < table.length; offset += in.getInt(offset + 4)) {
            int type = in.getShort(offset) & 0xffff;
            int size = in.getInt(offset + 4);
            if (type != PACKAGE) {
                out.write(table, offset, size);
                continue;
            }
            // Example: a package chunk of 1000 bytes with a 288-byte header and children of 400,
            // 24 (the library chunk) and 288 bytes is rebuilt as 288 + 400 + 288 = 976 bytes.
            int packageHeader = in.getShort(offset + 2) & 0xffff;
            ByteArrayOutputStream pkg = new ByteArrayOutputStream();
            pkg.write(table, offset, packageHeader);
            for (int child = offset + packageHeader; child < offset + size; child += in.getInt(child + 4)) {
                if ((in.getShort(child) & 0xffff) != LIBRARY) {
                    pkg.write(table, child, in.getInt(child + 4));
                }
            }
            byte[] bytes = pkg.toByteArray();
            // Only the package's total size at offset 4 changes; its header size and the other
            // header fields stay as read.
            ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).putInt(4, bytes.length);
            out.write(bytes, 0, bytes.length);
        }
        byte[] result = out.toByteArray();
        // The table's own total size must also shrink by every removed chunk, or a reader would
        // expect bytes past the end.
        ByteBuffer.wrap(result).order(ByteOrder.LITTLE_ENDIAN).putInt(4, result.length);
        return result;
    }
}
