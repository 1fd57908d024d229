/*
 * Static helpers for an Android app: logging behind a global switch, toasts, reading whole files
 * into memory, default shared preferences, names and query values pulled from magnet and torrent
 * links, swipe detection, and small string, number, storage and duration routines grouped in
 * nested classes. Most methods stand alone and take a Context when they need platform services.
 * The class keeps mutable static state shared by every caller, namely the logging flags, the swipe
 * thresholds and the last touch coordinates, so getSwipeDirection depends on the ACTION_DOWN it
 * saw before an ACTION_UP. getTorrentName relies on parseQueryParams after rewriting a magnet
 * prefix into URL form.
 */
package unnamed;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import com.evvonia.torrentium.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

public class TorrentiumUtils {

    public static String TAG = "AMYD";
    public static boolean logEnabled = true;
    /**
     * Set by the first printDisabledLogBanner call and never cleared here, so the banner appears
     * once per process.
     */
    public static boolean logDisabledBannerShown = false;
    /** Ad requests ask for test ads while this is set. */
    public static boolean testAdsEnabled = true;
    /**
     * Swipe limits compared with absolute distances in MotionEvent coordinates: a horizontal swipe
     * must travel between minSwipeX and maxSwipeX while drifting less than minSwipeY vertically,
     * and the vertical test mirrors it.
     */
    public static int minSwipeX = 100;
    public static int minSwipeY = 100;
    public static int maxSwipeX = 1000;
    public static int maxSwipeY = 1000;
    /**
     * Coordinates of the last down and up events seen by getSwipeDirection, shared by all callers,
     * so interleaved touch streams overwrite each other.
     */
    public static float downX;
    public static float upX;
    public static float downY;
    public static float upY;

    /**
     * Writes the three-line banner to the error log the first time it runs; later calls produce no
     * output, and the msg text is never printed.
     */
    public static void printDisabledLogBanner(String msg) {
        if (!logDisabledBannerShown) {
            Log.e(TAG, "##################################");
            Log.e(TAG, "######### LOG DISABLED ###########");
            Log.e(TAG, "##################################");
            logDisabledBannerShown = true;
        }
    }

    /** Logs msg while logEnabled is set; otherwise only the disabled-log banner shows, once. */
    public static void log(String msg) {
        if (logEnabled) Log.d(TAG, msg);
        else printDisabledLogBanner(msg);
    }

    public static void showCustomToast(Context context, String message) {
        // Inflates the app's own toast layout with no parent and sets it as the toast view, so the
        // message shows in that layout for Toast.LENGTH_LONG.
        View view = LayoutInflater.from(context).inflate(R.layout.toast, null);
        TextView textView = view.findViewById(R.id.toastMessage);
        textView.setText(message);
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
    }

    /**
     * Opens the path as a file Uri through the ContentResolver and copies it in 1024-byte chunks
     * into memory; it returns null when the resolver gives no stream and throws IOException when
     * the file cannot be opened.
     */
    public static byte[] readBytesViaResolver(Context ctx, String path) throws IOException {
        ByteArrayOutputStream channel = new ByteArrayOutputStream();
        Uri fUri = Uri.fromFile(new File(path));
        InputStream in = ctx.getContentResolver().openInputStream(fUri);

        if (in == null) return null;

        byte[] bytes = new byte[1024];
        int length;
        while ((length = in.read(bytes)) != -1) {
            channel.write(bytes, 0, length);
        }

        in.close();
        channel.close();
        return channel.toByteArray();
    }

    /**
     * Copies the whole file into one array in 1024-byte chunks; a missing file makes
     * FileInputStream throw FileNotFoundException.
     */
    public static byte[] readFileBytes(String path) throws IOException {
        File file = new File(path);
        ByteArrayOutputStream channel = new ByteArrayOutputStream();

        InputStream in = new FileInputStream(file);

        byte[] bytes = new byte[1024];
        int length;
        while ((length = in.read(bytes)) != -1) {
            channel.write(bytes, 0, length);
        }

        in.close();
        channel.close();
        return channel.toByteArray();
    }

    public static String getUiModeName(Context context) {
        UiModeManager uiModeManager =
                (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // Mode types other than undefined, normal, television and watch, such as car or desk, give
        // an empty string.
        switch (uiModeManager.getCurrentModeType()) {
            case Configuration.UI_MODE_TYPE_UNDEFINED:
                return "UNKOWN";
            case Configuration.UI_MODE_TYPE_NORMAL:
                return "NORMAL";
            case Configuration.UI_MODE_TYPE_TELEVISION:
                return "TV";
            case Configuration.UI_MODE_TYPE_WATCH:
                return "WATCH";
            default:
                return "";
        }
    }

    /**
     * Get the extension of a file.
     *
     * @param file The name of the file to get the extension from.
     * @return The extension of the file.
     */
    public static String getFileExtension(String file) {
        if (file == null) return "";
        // With no dot, lastIndexOf gives -1 and the whole string comes back; "a.b.mkv" gives
        // "mkv", and a name ending in a dot gives "".
        int i = file.lastIndexOf('.');
        return file.substring(i + 1);
    }

    /**
     * Return the torrent name
     *
     */
    public static String getTorrentName(String uri) {
        String name = "Unknown";
        if (uri == null) return name;
        if (uri.contains(".torrent")) name = uri.substring(uri.lastIndexOf("/") + 1);
        if (uri.contains("magnet:?")) {
            Map<String, String> queryParams =
                    parseQueryParams(uri.replace("magnet:?xt=urn:btih:", "http://magnet?hash="));
            if (queryParams.size() > 0) name = queryParams.get("dn");
        }
        try {
            // Decoding turns "%20" and '+' into spaces; a malformed escape throws and the
            // undecoded name is kept.
            name = URLDecoder.decode(name, "UTF-8");
        } catch (Exception ignored) {
        }
        return name;
    }

    /**
     * Return the URL-decoded part of a URL after its last '/' or '=' <br>
     * e.g. : <u>magnet:?xt=urn:btih:123456789&dn=My_Test</u> returns <u>My_Test</u>
     */
    public static String getUrlLastSegment(String url) {
        if (url == null) return "";
        int lastSlash = url.lastIndexOf('/') + 1;
        int lastHash = url.length();
        int lastEqual = url.lastIndexOf("=") + 1;
        // Both indexes are one past their separator, so with neither present lastIndex is 0 and
        // the whole URL is decoded; otherwise whichever of '/' and '=' comes later wins.
        int lastIndex = Math.max(lastEqual, lastSlash);
        String segment = url.substring(lastIndex, lastHash);
        try {
            segment = URLDecoder.decode(segment, "UTF-8");
        } catch (Exception ignored) {
        }
        return segment;
    }

    /**
     * Return the MimeType of a file given its path.
     *
     */
    public static String getMimeType(String url) {
        String type = null;
        // MimeTypeMap takes the extension from the URL text alone, so the result is null when
        // there is no extension or the map does not know it.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Retrieve a boolean value for the preference key param. The default parameter will be returned
     * if no preference is found.
     *
     */
    public static boolean getBooleanPreference(String key, boolean d, Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // A value stored under key with another type makes getBoolean throw ClassCastException
        // rather than fall back to d.
        boolean pref = prefs.getBoolean(key, d);
        printDisabledLogBanner("Preference " + key + " : " + pref);
        return pref;
    }

    /**
     * Retrieve a string value for the preference key param. The default parameter will be returned
     * if no preference is found.
     *
     */
    public static String getStringPreference(String key, String d, Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // As with the boolean reader, a non-string value under key makes getString throw
        // ClassCastException.
        String pref = prefs.getString(key, d);
        printDisabledLogBanner("Preference " + key + " : " + pref);
        return pref;
    }

    /**
     * Retrieve an integer value for the preference key param. The default parameter will be
     * returned if no preference is found.
     *
     */
    public static int getIntPreference(String key, int d, Context ctx) {
        // The int is kept as text, so the default is turned into a string and the stored text
        // parsed: "42" gives 42, while an empty or non-numeric value makes Integer.parseInt throw
        // NumberFormatException.
        return Integer.parseInt(getStringPreference(key, "" + d, ctx));
    }

    public static String getSwipeDirection(MotionEvent event) {
        // The up case measures from the stored down point, so the gesture's ACTION_DOWN must have
        // passed through first; every other action returns "".
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                /*  react to initial down event */
                downX = event.getX();
                downY = event.getY();
                break;

            case MotionEvent.ACTION_UP:
                /*  react to the up event  */
                upX = event.getX();
                upY = event.getY();
                float dX = downX - upX;
                float dY = downY - upY;
                float aX = Math.abs(dX);
                float aY = Math.abs(dY);
                // With down at x=500 and up at x=300, dX is 200, inside 100..1000, and with
                // vertical drift under 100 the result is "left". A diagonal move past both
                // minimums matches neither test and gives "".
                if (aX >= minSwipeX && aX <= maxSwipeX && aY < minSwipeY) {
                    return (dX > 0) ? "left" : "right";
                }
                if (aY >= minSwipeY && aY <= maxSwipeY && aX < minSwipeX) {
                    return (dY > 0) ? "up" : "down";
                }
        }
        return "";
    }

    public static Map<String, String> parseQueryParams(String url) {
        Map<String, String> queryParams = new HashMap<>();

        // An empty string gives an empty map.
        if (url.isEmpty()) return queryParams;

        // Turning '?' into '&' makes the text before the query its own piece, which has no '=' and
        // is skipped below.
        url = url.replace("?", "&");
        String[] arrParams = url.split("&");
        if (arrParams.length > 0) {
            for (int i = 0; i < arrParams.length; i++) {
                String[] params = arrParams[i].split("=");
                // Pieces without '=' are skipped and the first value of a repeated key wins;
                // "a=b=c" stores "b" under "a", and values are not URL-decoded.
                if (params.length > 1 && !queryParams.containsKey(params[0]))
                    queryParams.put(params[0], params[1]);
            }
        }
        return queryParams;
    }

    public static void openUri(String uri, Context ctx) {
        Intent propIntent = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity Context start the viewer; startActivity
        // throws ActivityNotFoundException when nothing handles the Uri.
        propIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        propIntent.setData(Uri.parse(uri));
        ctx.startActivity(propIntent);
    }

    public static String formatFileSize(long l) {
        double d = l;
        String[] units = {" o", " Ko", " Mo", " Go", " To"};
        int i = 0;
        // Divides while the value is above 1024 and picks the unit by the number of divisions,
        // then rounds to one decimal: 1536 gives "1.5 Ko", 1024 stays "1024.0 o", 5,000,000 gives
        // "4.8 Mo".
        while (d > 1024) {
            d = d / 1024;
            i++;
        }
        d = Math.round(d * 10.0) / 10.0;
        return d + units[i];
    }

    /**
     * Set a boolean value for the preference key param.
     *
     */
    public static void setBooleanPreference(String key, boolean value, Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        // commit stores the value synchronously before the method returns.
        editor.commit();
        editor.apply();
        printDisabledLogBanner("Preference " + key + " : " + value);
    }

    /**
     * Set a string value for the preference key param.
     *
     */
    public static void setStringPreference(String key, String value, Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
        editor.apply();
        printDisabledLogBanner("Preference " + key + " : " + value);
    }

    public static class AppSignature {

        public static String getSignatureHash(Context ctx) {
            return getSignatureHashForPackage(ctx, ctx.getPackageName());
        }

        public static String getSignatureHashForPackage(Context ctx, String packageName) {
            String sig = null;
            try {
                // Only the first signing certificate is hashed, with the "SHA" digest, which is
                // SHA-1, and Base64 DEFAULT flags end the text with a newline; any failure,
                // including an unknown package, is printed and gives null.
                PackageInfo info =
                        ctx.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                Signature myData = info.signatures[0];

                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(myData.toByteArray());
                sig = Base64.encodeToString(md.digest(), Base64.DEFAULT);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return sig;
        }
    }

    public static class ViewUtils {

        /**
         * Passing true disables the matching views, false enables them.
         */
        public static void setViewsEnabledByText(String text, View view, boolean disabled) {
            ArrayList<View> arrayList = new ArrayList<>();
            // findViewsWithText searches view and its descendants for a content description
            // containing text, ignoring case; each match gets the opposite of disabled.
            view.findViewsWithText(arrayList, text, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            if (arrayList.size() > 0) {
                for (View label : arrayList) {
                    label.setEnabled(!disabled);
                }
            }
        }
    }

    public static class StorageUtils {

        public static String readAssetText(Context ctx, String name) {
            String json = "";
            try {
                InputStream is = ctx.getAssets().open(name);
                // The asset is read in one call sized by available() and decoded with the platform
                // default charset; any IOException leaves the result "".
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                json = new String(buffer);
            } catch (IOException e) {
            }
            return json;
        }

        /**
         * Free bytes the app can use on the filesystem holding path, as block size times available
         * blocks (4096-byte blocks with 1000 free give 4096000), or -1 when the path does not
         * exist.
         */
        public static long getAvailableSpace(String path) {
            File stat = new File(path);
            // Check if the file exists in device
            if (stat.exists()) {
                StatFs fs = new StatFs(stat.getPath());
                // Find total block size
                long blockSize = fs.getBlockSizeLong();
                // Find total available blocks
                long availableBlocks = fs.getAvailableBlocksLong();
                // Calculate the available space
                return blockSize * availableBlocks;
            } else {
                return -1;
            }
        }

        public static boolean isWritableDirectory(String path, boolean useRoot) {
            // The name is the current time in milliseconds plus "test", so repeated checks rarely
            // hit an existing file.
            String testFileName = new Date().getTime() + "test";
            RootShell shell = new RootShell(useRoot);
            File f = new File(path);
            if (f.isDirectory()) {
                // first make the directory writable
                f.setWritable(true);
                // The result is true only when RootShell reports success for both creating and
                // then deleting the test file; a path that is not a directory gives false.
                if (shell.createFile(path + "/" + testFileName)) {
                    return shell.delete(path + "/" + testFileName, false);
                } else return false;
            } else return false;
        }
    }

    public static class RandomUtils {

        public static int randomInt(int from, int to) {
            try {
                // nextInt(to - from) yields from up to to minus one; when to is not above from,
                // nextInt throws, the exception is printed and -1 is returned.
                return from + new Random().nextInt(to - from);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return -1;
        }
    }

    public static class BooleanUtils {

        public static String booleanToString(boolean value) {
            return value ? "true" : "false";
        }
    }

    public static class StringUtils {

        /**
         * Sums the lengths first so the result is allocated once, then copies the arrays in
         * argument order; a null array throws NullPointerException.
         */
        public static String[] concatArrays(String[]... arrays) {
            int length = 0;
            for (String[] array : arrays) {
                length += array.length;
            }
            String[] result = new String[length];
            int pos = 0;
            for (String[] array : arrays) {
                for (String element : array) {
                    result[pos] = element;
                    pos++;
                }
            }
            return result;
        }

        public static boolean containsAny(String s, String[] terms) {
            // Case-sensitive substring test that stops at the first term found; an empty terms
            // array gives false.
            boolean has = false;
            for (String term : terms) {
                if (s.contains(term)) {
                    has = true;
                    break;
                }
            }
            return has;
        }

        public static String join(String[] elements, String seperator) {
            StringBuilder sb = new StringBuilder();
            // The separator follows every element, the last one too: {"a","b"} with "," gives
            // "a,b,", and an empty array gives "".
            for (String element : elements) {
                sb.append(element).append(seperator);
            }
            return sb.toString();
        }

        public static boolean isContentOrFileUri(String uri) {
            return uri.startsWith("content") || uri.startsWith("file");
        }

        public static String removeExtension(String filename) {
            // Only the last dot is cut: "movie.part.mkv" gives "movie.part", and ".hidden" gives
            // "".
            int index = filename.lastIndexOf(".");
            if (index == -1) {
                return filename;
            }
            return filename.substring(0, index);
        }

        public static String getBaseName(String filename) {
            String name = filename;
            // Uses the system file separator, "/" on Android, so "dir/sub/name.txt" gives
            // "name.txt".
            int lastSeparator = filename.lastIndexOf(System.getProperty("file.separator"));
            if (lastSeparator != -1) name = filename.substring(lastSeparator + 1);
            return name;
        }

        public static String sha1(String stringToEncode) {
            try {
                MessageDigest digest = java.security.MessageDigest.getInstance("SHA-1");
                digest.update(stringToEncode.getBytes("UTF-8"));
                byte messageDigest[] = digest.digest();

                // Create Hex String
                StringBuilder hexString = new StringBuilder();
                for (byte b : messageDigest) {
                    // Adding 0x100 to the unsigned byte always yields three hex digits, and
                    // dropping the first keeps two with any leading zero: 0x0A becomes "10a", then
                    // "0a".
                    hexString.append(Integer.toString((b & 0xFF) + 0x100, 16).substring(1));
                }
                return hexString.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only when the digest or the UTF-8 lookup throws.
            return null;
        }

        public static String removeDiacritics(String input) {
            // NFD splits an accented letter into its base letter plus a combining mark, and the
            // pattern deletes those marks, so "é" becomes "e"; letters with no decomposition, such
            // as "ø", stay.
            String nrmlzd = Normalizer.normalize(input, Normalizer.Form.NFD);
            Pattern pattern = Pattern.compile("[\\p{InCombiningDiacriticalMarks}]");
            return pattern.matcher(nrmlzd).replaceAll("");
        }

        /** Remove all ' and " from a string */
        public static String removeQuotes(String str) {
            return str.replaceAll("'", "").replaceAll("\"", "");
        }
    }

    public static class DurationFormatter {
        public static String HOURS_MINUTES_SECONDS_FORMAT = "%02dh%02dm%02ds";
        public static String CLOCK_FORMAT = "%02d:%02d:%02d";

        /* Format seconds to HH:MM:SS or HHhMMmSSs. The third param is to remove zero hours or zero minutes*/
        public static String formatDuration(long totalSeconds, String format, boolean removeZeroUnit) {
            // 3725 seconds gives 1 hour, 2 minutes and 5 seconds, so "01h02m05s" or "01:02:05";
            // hours are not wrapped at 24.
            long hours = totalSeconds / 3600;
            long minutes = totalSeconds % 3600 / 60;
            long seconds = totalSeconds % 60;
            String durationLeft = String.format(format, hours, minutes, seconds);
            // Removes a leading "00h", every "00m" and the leading "00:" units: "00h00m05s" gives
            // "05s", "00:00:05" gives "05", "01h00m00s" gives "01h00s", while "01:00:00" and
            // "100h00m05s" keep their hours.
            if (removeZeroUnit)
                durationLeft =
                        durationLeft
                                .replaceAll("^00h", "")
                                .replaceAll("00m", "")
                                .replaceAll("^(00:)+", "");
            return durationLeft;
        }
    }
}
