/*
 * Builds the plugin archive in two passes. First it zips every regular file under the plugin
 * package of the compiled classes into an in-memory jar. Then it writes the output zip with that
 * jar as entry dex, the raw res file, a generated config.properties and every file under libs. The
 * MD5 values are computed from the same byte arrays that are written, so each digest matches its
 * stored entry. Sorted file lists and a zero entry time keep entry order and timestamps fixed from
 * one build to the next.
 */
import java.io.*;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build helper, run by Maven (antrun) after compile:
 *   java build-tools/PluginDat.java <classes dir> <stubs/plugin dir> <assets/plugin.dat>
 * Makes the SDK plugin archive that SDKCore unpacks: entries dex (a jar of the stand-in's
 * com/lordalia/stvgamesdk/plugin classes), res, config.properties (sdk_version of the plugin
 * dir's config.properties, plus dex_md5 and res_md5 of the two entries) and libs/.
 */
public class PluginDat {
    public static void main(String[] args) throws Exception {
        Path classes = Paths.get(args[0]);
        Path plugin = Paths.get(args[1]);
        Path out = Paths.get(args[2]);
        // Only classes under this package go into dex; if the directory is absent, list returns an
        // empty list and dex becomes an empty jar.
        Path pkg = classes.resolve("com/lordalia/stvgamesdk/plugin");

        ByteArrayOutputStream dex = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(dex)) {
            // Entry names are relative to the classes root, so they keep the package path;
            // backslashes become slashes so a build on Windows writes the same names.
            for (Path p : list(pkg)) put(zip, classes.relativize(p).toString().replace('\\', '/'), Files.readAllBytes(p));
        }
        byte[] res = Files.readAllBytes(plugin.resolve("res"));
        Properties cfg = new Properties();
        try (InputStream in = Files.newInputStream(plugin.resolve("config.properties"))) {
            cfg.load(in);
        }
        // dex.toByteArray() is read only after its zip stream has closed, which writes the jar's
        // central directory, so the digest covers the complete jar. A missing sdk_version is
        // written as the text null.
        String config = "sdk_version=" + cfg.getProperty("sdk_version") + "\n"
                + "dex_md5=" + md5(dex.toByteArray()) + "\n"
                + "res_md5=" + md5(res) + "\n";

        Files.createDirectories(out.getParent());
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(out))) {
            put(zip, "dex", dex.toByteArray());
            put(zip, "res", res);
            put(zip, "config.properties", config.getBytes("UTF-8"));
            Path libs = plugin.resolve("libs");
            // libs is optional; each file keeps its path below libs, with libs/ put in front of
            // it.
            for (Path p : list(libs)) put(zip, "libs/" + libs.relativize(p).toString().replace('\\', '/'), Files.readAllBytes(p));
        }
        System.out.println("[plugin.dat] " + out + " " + config.replace('\n', ' '));
    }

    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return Collections.emptyList();
        try (Stream<Path> s = Files.walk(dir)) {
            // Sorting fixes the entry order, so the jar bytes, and with them dex_md5, depend only
            // on file names and contents.
            return s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
    }

    static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        ZipEntry e = new ZipEntry(name);
        // A fixed time of zero keeps file modification times out of the archive, so recompiling
        // unchanged classes gives the same dex_md5.
        e.setTime(0);
        zip.putNextEntry(e);
        zip.write(data);
        zip.closeEntry();
    }

    static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Each digest byte becomes two lowercase hex digits, giving 32 characters; %02x prints a
        // negative byte as its unsigned value, so -1 becomes ff.
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
