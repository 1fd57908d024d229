/*
 * Reads a .torrent's file list. fromUri gathers the bytes, either through the ContentResolver or
 * with TorrentiumUtils.readFileBytes. The constructor decodes the whole file at once and keeps
 * only the info dictionary, which getFiles then walks. decode recurses through nested values and
 * shares one cursor with peek, indexOf and parseLong, and each of these throws IOException if the
 * data ends early.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the file list of a .torrent (bencode): one entry for a single-file torrent, or one per
 * "files" entry of a multi-file torrent. A file that cannot be read or decoded gives IOException.
 */
public class TorrentFileListReader {
    public final Map<String, Object> info;

    @SuppressWarnings("unchecked")
    public TorrentFileListReader(byte[] data) throws IOException {
        // A one-element array lets every recursive decode call advance the same cursor. Bytes
        // after the root value are not looked at.
        int[] position = {0};
        Object root = decode(data, position);
        // Both the root and its "info" entry must be dictionaries; otherwise the reader is never
        // built.
        if (!(root instanceof Map) || !(((Map<?, ?>) root).get("info") instanceof Map)) {
            throw new IOException("not a torrent: no info dictionary");
        }
        this.info = (Map<String, Object>) ((Map<?, ?>) root).get("info");
    }

    /**
     * Takes a content:// or file:// URI, or a plain file path.
     */
    public static TorrentFileListReader fromUri(Context context, String source) throws IOException {
        InputStream in;
        // Only these two prefixes go through the ContentResolver; anything else is read as a file
        // path.
        if (source.startsWith("content://") || source.startsWith("file://")) {
            in = context.getContentResolver().openInputStream(Uri.parse(source));
        } else {
            return new TorrentFileListReader(TorrentiumUtils.readFileBytes(source));
        }
        // ContentResolver.openInputStream may return null, and this turns that case into an
        // IOException.
        if (in == null) {
            throw new IOException("cannot open " + source);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int length;
            // The file is copied in 8192-byte chunks until read returns -1, so the whole torrent
            // is in memory before decoding starts.
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return new TorrentFileListReader(out.toByteArray());
        } finally {
            // The stream is closed even when decoding throws.
            in.close();
        }
    }

    /**
     * Paths are relative to the torrent's folder; a single-file torrent gives its name alone.
     */
    public List<TorrentFileEntry> getFiles() throws IOException {
        List<TorrentFileEntry> files = new ArrayList<>();
        Object list = info.get("files");
        // A "files" list selects the multi-file form; without one, the info dictionary itself
        // describes the single file.
        if (list instanceof List) {
            for (Object item : (List<?>) list) {
                if (!(item instanceof Map)) throw new IOException("bad files entry");
                Map<?, ?> file = (Map<?, ?>) item;
                Object path = file.containsKey("path.utf-8") ? file.get("path.utf-8") : file.get("path");
                // The length must be a Long because decode returns integers as Long. A path
                // segment that is not a byte string fails later, in text.
                if (!(path instanceof List) || !(file.get("length") instanceof Long)) {
                    throw new IOException("bad files entry");
                }
                List<String> segments = new ArrayList<>();
                for (Object segment : (List<?>) path) {
                    segments.add(text(segment));
                }
                // Path ["Season 1", "e01.mkv"] with length 1000 gives segments "Season 1" and
                // "e01.mkv" and size 1000.
                files.add(new TorrentFileEntry(segments, (Long) file.get("length")));
            }
        } else {
            Object name = info.containsKey("name.utf-8") ? info.get("name.utf-8") : info.get("name");
            if (!(info.get("length") instanceof Long)) throw new IOException("no length");
            // A missing name reaches text as null and fails with "string expected".
            files.add(new TorrentFileEntry(Collections.singletonList(text(name)), (Long) info.get("length")));
        }
        return files;
    }

    public static String text(Object value) throws IOException {
        // Bencode strings are decoded to byte[], so anything else, null included, is rejected
        // here.
        if (!(value instanceof byte[])) throw new IOException("string expected");
        return new String((byte[]) value, StandardCharsets.UTF_8);
    }

    /**
     * Decodes one bencode value at position[0]: integers as Long, strings as byte[], lists as List
     * and dictionaries as Map with String keys.
     */
    public static Object decode(byte[] data, int[] position) throws IOException {
        if (position[0] >= data.length) throw new IOException("unexpected end of torrent");
        byte type = data[position[0]];
        if (type == 'i') {
            // For "i42e" at position 0, the 'e' is found at 3, "42" is parsed from bytes 1 to 2,
            // and the cursor moves to 4.
            int end = indexOf(data, (byte) 'e', position[0] + 1);
            long value = parseLong(data, position[0] + 1, end);
            position[0] = end + 1;
            return value;
        }
        if (type == 'l') {
            position[0]++;
            List<Object> list = new ArrayList<>();
            // peek throws at the end of data, so a list missing its closing 'e' fails instead of
            // running past the array.
            while (peek(data, position) != 'e') {
                list.add(decode(data, position));
            }
            position[0]++;
            return list;
        }
        if (type == 'd') {
            position[0]++;
            Map<String, Object> map = new LinkedHashMap<>();
            while (peek(data, position) != 'e') {
                // Keys must be byte strings. The LinkedHashMap keeps them in file order, and a
                // repeated key keeps its last value.
                String key = text(decode(data, position));
                map.put(key, decode(data, position));
            }
            position[0]++;
            return map;
        }
        if (type >= '0' && type <= '9') {
            // For "4:spam" at 0, the colon is at 1, the length is 4, the bytes copied are 2 to 5,
            // and the cursor moves to 6.
            int colon = indexOf(data, (byte) ':', position[0]);
            long length = parseLong(data, position[0], colon);
            // The sum is computed as a long, so a huge length cannot wrap around. For "10:abc", 3
            // + 10 = 13 is past the 6 bytes and is rejected before any array is allocated.
            if (length < 0 || colon + 1 + length > data.length) throw new IOException("bad string length");
            byte[] value = new byte[(int) length];
            System.arraycopy(data, colon + 1, value, 0, (int) length);
            position[0] = colon + 1 + (int) length;
            return value;
        }
        // Any other leading byte lands here, including an 'e' where a value was expected.
        throw new IOException("bad bencode at " + position[0]);
    }

    public static byte peek(byte[] data, int[] position) throws IOException {
        if (position[0] >= data.length) throw new IOException("unexpected end of torrent");
        return data[position[0]];
    }

    public static int indexOf(byte[] data, byte value, int from) throws IOException {
        for (int i = from; i < data.length; i++) {
            if (data[i] == value) return i;
        }
        throw new IOException("unexpected end of torrent");
    }

    public static long parseLong(byte[] data, int from, int to) throws IOException {
        try {
            // The bytes between from and to are read as ASCII. "i-3e" gives -3, while "ie" leaves
            // an empty string, which fails to parse and becomes an IOException.
            return Long.parseLong(new String(data, from, to - from, StandardCharsets.US_ASCII));
        } catch (NumberFormatException e) {
            throw new IOException("bad number in torrent", e);
        }
    }
}
