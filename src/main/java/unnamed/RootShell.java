/*
 * Runs shell commands and file operations, either directly or through su -c when the instance is
 * built with root set to true. With root, the copy, delete, createFile and chmod helpers go
 * through runAsRoot, which passes the whole command as one argument with each path single-quoted.
 * Without root, they use java.io or a command split on spaces. runCommand and exec start processes
 * and record them in a static map shared by all instances, keyed by the caller's id. Most
 * operations catch and print their exceptions, so callers learn of failure only from the return
 * value.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RootShell {
    /**
     * An id that is used again replaces the earlier process in the map.
     */
    public static Map<String, Process> runningProcesses = new HashMap<>();
    public boolean useRoot;
    public boolean verbose = true;
    public final String suPrefix = "su -c ";
    public final String[] suCommand = {"su", "-c"};
    /**
     * The id is checked against these names with containsAny before a process is recorded.
     */
    public String[] keepAliveNames = {"killall"};

    public RootShell(boolean root) {
        useRoot = root;
    }

    /**
     * Without root, execute splits the command on spaces, so a path that contains a space becomes
     * several arguments.
     */
    public void chmod(String mask, String toSet, boolean recursive) {
        if (useRoot) {
            runAsRoot("chmod", "chmod " + (recursive ? "-R " : "") + shellQuote(mask) + " " + shellQuote(toSet));
        } else {
            execute("chmod", "chmod " + (recursive ? "-R " : "") + mask + " " + toSet);
        }
    }

    /**
     * Builds su, -c and the command, so su receives the full command line as a single argument for
     * its shell to parse.
     */
    private String runAsRoot(String id, String command) {
        return runCommand(id, new String[]{suCommand[0], suCommand[1], command});
    }

    /**
     * Wraps s in single quotes and turns each embedded quote into '\'', so a b's becomes 'a
     * b'\''s' and the shell sees one literal word.
     */
    private static String shellQuote(String s) {
        return "'" + s.replace("'", "'\\''") + "'";
    }

    public String runCommand(String id, String[] cmd) {
        if (cmd[0] != "su" && useRoot) {
            cmd = TorrentiumUtils.StringUtils.concatArrays(suCommand, cmd);
        }

        StringBuilder sb = new StringBuilder();
        if (verbose) TorrentiumUtils.printDisabledLogBanner("CMD " + TorrentiumUtils.StringUtils.join(cmd, " "));
        try {
            ProcessBuilder pb = new ProcessBuilder(cmd);
            Process p = pb.start();
            // Output is read while the process runs, so a full pipe can't block it, and the
            // process is then waited for.
            InputStream is = p.getInputStream();
            int c;
            // Only stdout is read, and each byte is appended as one char, so multibyte output is
            // not decoded.
            while ((c = is.read()) != -1) {
                sb.append((char) c);
            }
            p.waitFor();
            if (!TorrentiumUtils.StringUtils.containsAny(id, keepAliveNames)) {
                runningProcesses.put(id, p);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    public boolean copy(String source, String target) {
        if (useRoot) {
            runAsRoot("cp", "cp -R " + shellQuote(source) + " " + shellQuote(target));
        } else {
            // If the source cannot be opened, the outer catch handles it and control falls through
            // to the existence check.
            try (InputStream is = new FileInputStream(source)) {
                try (OutputStream os = new FileOutputStream(target)) {
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = is.read(buffer)) > 0) {
                        os.write(buffer, 0, length);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // A failed write gives false above. Otherwise the result only reflects whether target
        // exists afterwards, which includes a target that existed before.
        return new File(target).exists();
    }

    public final void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory() && fileOrDirectory.listFiles() != null)
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        // Children are removed first because File.delete fails on a non-empty directory, and its
        // result is ignored.
        fileOrDirectory.delete();
    }

    public String execute(String id, String cmdstr) {
        // Splitting on single spaces keeps no quoted argument together, and two spaces in a row
        // yield an empty argument.
        String[] cmd = cmdstr.split(" ");
        return runCommand(id, cmd);
    }

    public boolean isWritable(String path) {
        // The current time in milliseconds gives a probe name such as 12345test.
        String fileName = new Date().getTime()+"test";
        File checkFile = new File(path);
        // A path that is not a directory, or a failed create, gives false, and the probe file must
        // also be deleted for the result to be true.
        if (checkFile.isDirectory()) {
            checkFile.setWritable(true);
            boolean isWritable = createFile(path+"/"+fileName);
            if (isWritable) {
                return delete(path+"/"+fileName, false);
            }
        }
        return false;
    }

    public boolean delete(String path, boolean recursive) {
        File file = new File(path);
        try {
            String options = "";
            if (recursive) {
                options = "-r ";
            }
            if (useRoot) {
                runAsRoot("rm", "rm " + options + " " + shellQuote(path));
            }else if (recursive) {
                deleteRecursive(file);
            }else{
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The result only checks whether the path exists afterwards, so a path that never existed
        // yields true.
        return (!(new File(path)).exists());
    }

    public String execAndWait(String id, String cmdstr) {
        return exec(id, cmdstr, true);
    }

    /**
     * Unlike runCommand, no output is read, and the return value is always an empty string.
     */
    public String exec(String id, String cmdstr, boolean wait) {
        String cmd = cmdstr;
        // Only a command that already starts with "su -c " runs without the prefix.
        if (useRoot && !cmd.startsWith(suPrefix)) {
            cmd = suPrefix + cmd;
        }
        if (verbose) TorrentiumUtils.printDisabledLogBanner(cmd);
        try {
            // su -c takes the whole command as one argument. Runtime.exec splits any other string
            // on whitespace. With wait false the process is recorded without waiting for it.
            Process p = cmd.startsWith(suPrefix)
                    ? Runtime.getRuntime().exec(new String[]{suCommand[0], suCommand[1], cmd.substring(suPrefix.length())})
                    : Runtime.getRuntime().exec(cmd);
            if (wait) {
                p.waitFor();
            }
            if (!TorrentiumUtils.StringUtils.containsAny(id, keepAliveNames)) {
                runningProcesses.put(id, p);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public boolean createFile(String path) {
        try {
            if (useRoot) {
                // The file is written by shell redirection and then set to mode 777 through chmod,
                // which also runs as root.
                runAsRoot("touch", "echo \"test\" > " + shellQuote(path));
                chmod("777", path, false);
            }else{
                // A false result from createNewFile for an existing file is ignored, and the final
                // existence check then gives true.
                new File(path).createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new File(path).exists();
    }
}
