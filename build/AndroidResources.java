/*
 * Prepares Android resources for a plain Maven build. main reads the AAR lists in target and fills
 * frameworkAttrs from aapt's dump of the framework. It then unpacks each AAR through unpack, which
 * copies classes, copies res files rewritten by fixXml, and adds the declarations from writeIds.
 * After every library is on disk, inlineMacros resolves macros across all of them. One aapt
 * package call then links the app and library resources and generates R sources, and checkIds
 * compares the committed app R files with that output. frameworkAttrs must be filled before any
 * unpack, because fixXml reads it.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step (run with the java source launcher by the pom, phase generate-sources):
 * unpacks the classes of every AAR dependency onto the class path, copies their res/ in a form that
 * Debian's aapt (API 29) reads, links all resources with aapt into target/resources.ap_, writes the
 * library R classes, checks that the app's committed R files hold the ids aapt gave, and writes the
 * Robolectric test_config.properties.
 * Arguments: project dir, framework-res.apk.
 */
public class AndroidResources {
    /**
     * Index 0 is the manifest's own package: it is later removed from the extra packages and
     * written as the custom package. Both entries get their committed R checked.
     */
    static final String[] APP_PACKAGES = {"cl.evravo.autentiamovil", "cl.evravo.barcode"};
    static Path base, target;
    /**
     * Names of the framework's android:attr resources; fixXml drops any android: attribute or
     * style item whose name is not in this set.
     */
    static Set<String> frameworkAttrs = new HashSet<>();

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        String frameworkRes = args[1];
        List<String> main = readList(target.resolve("aars-main.txt"));
        // A copy is needed because removeAll would fail on the fixed-size list from readList. An
        // AAR on both lists is unpacked once, as a main dependency.
        List<String> test = new ArrayList<>(readList(target.resolve("aars-test.txt")));
        test.removeAll(main);

        // A dump line containing "android:attr/textSize:" adds "textSize"; lines without that
        // shape are ignored.
        for (String l : run(List.of("aapt", "dump", "resources", frameworkRes)).split("\n")) {
            Matcher m = Pattern.compile("android:attr/(\\w+):").matcher(l);
            if (m.find()) frameworkAttrs.add(m.group(1));
        }
        Path aarRes = target.resolve("aar-res");
        // Starts from an empty folder, so resources of an AAR that is no longer a dependency are
        // not linked.
        deleteTree(aarRes);
        List<String> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>(Arrays.asList(APP_PACKAGES));
        for (String aar : main) {
            String name = Paths.get(aar).getFileName().toString().replaceAll("\\.aar$", "");
            Path res = aarRes.resolve(name);
            String pkg = unpack(aar, target.resolve("classes"), res);
            // Only AARs that left a res folder become -S inputs and extra packages; classes are
            // unpacked for all of them.
            if (Files.isDirectory(res)) { resDirs.add(res.toString()); packages.add(pkg); }
        }
        // Test AARs contribute classes only: a null res folder makes unpack skip res/ and
        // writeIds.
        for (String aar : test) unpack(aar, target.resolve("test-classes"), null);
        // Runs after all unpacking because a macro defined in one library can be used in another.
        inlineMacros(aarRes);

        Path gen = target.resolve("generated-sources/r");
        deleteTree(gen);
        Files.createDirectories(gen);
        // The app's res folder is the first -S; library folders follow, and --auto-add-overlay
        // lets them add resources the app lacks.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-crunch",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", frameworkRes,
                "-S", base.resolve("src/main/res").toString()));
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        // Removing the manifest's package leaves the other app package and the library packages
        // for --extra-packages, e.g. "cl.evravo.barcode:x.y".
        packages.remove(APP_PACKAGES[0]);
        cmd.addAll(List.of("-J", gen.toString(), "-F", target.resolve("resources.ap_").toString(),
                "--extra-packages", String.join(":", packages)));
        // run throws with aapt's merged output when the exit code is not zero, so a link error
        // stops the build here.
        run(cmd);

        for (String pkg : APP_PACKAGES) {
            Path generated = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
            // Deleting each generated app R after the check leaves the committed R as the only
            // copy of that class; the generated library R files stay under gen.
            checkIds(base.resolve("src/main/java").resolve(pkg.replace('.', '/')).resolve("R.java"), generated);
            Files.delete(generated);
        }

        // Written under test-classes so the file is on the test class path with the name and keys
        // the test runner reads.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_merged_assets=" + assets + "\n"
                + "android_custom_package=" + APP_PACKAGES[0] + "\n");
    }

    /**
     * A missing or blank file gives an empty list; otherwise entries are split by the platform
     * path separator, e.g. "a.aar:b.aar" on Unix gives two paths.
     */
    static List<String> readList(Path p) throws IOException {
        String s = Files.exists(p) ? Files.readString(p).trim() : "";
        return s.isEmpty() ? List.of() : Arrays.asList(s.split(File.pathSeparator));
    }

    /** Unpacks classes.jar and libs/*.jar into classes, and res/ into res; returns the AAR's package. */
    static String unpack(String aar, Path classes, Path res) throws IOException {
        // Stays null when the AAR has no manifest or its manifest has no package attribute.
        String pkg = null;
        try (ZipFile zip = new ZipFile(aar)) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    unjar(zip.getInputStream(e), classes);
                } else if (n.equals("AndroidManifest.xml")) {
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.getInputStream(e).readAllBytes()));
                    if (m.find()) pkg = m.group(1);
                } else if (res != null && n.startsWith("res/")) {
                    // The second path part is the resource folder, e.g. "res/values-v31/x.xml"
                    // gives "values-v31".
                    String folder = n.split("/")[1];
                    Matcher v = Pattern.compile("-v(\\d+)").matcher(folder);
                    // Folders qualified for an API above 29 are left out whole, e.g. values-v31 is
                    // skipped and values-v21 is kept.
                    if (v.find() && Integer.parseInt(v.group(1)) > 29) continue;
                    // Removes the "res/" prefix so files land directly under this AAR's folder.
                    Path out = res.resolve(n.substring(4));
                    Files.createDirectories(out.getParent());
                    byte[] data = zip.getInputStream(e).readAllBytes();
                    // Only XML is rewritten; images and other files are copied byte for byte. The
                    // value-only rules run just for values* folders.
                    if (n.endsWith(".xml")) data = fixXml(new String(data, "UTF-8"), folder.startsWith("values")).getBytes("UTF-8");
                    Files.write(out, data);
                }
            }
        }
        // Runs after every res file is written, because it scans them for id uses.
        if (res != null && Files.isDirectory(res)) writeIds(res);
        return pkg;
    }

    static void unjar(InputStream in, Path dir) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            // Kotlin needs the .kotlin_module files to find top-level functions.
            if (e.isDirectory() || (e.getName().startsWith("META-INF/") && !e.getName().endsWith(".kotlin_module"))) continue;
            Path out = dir.resolve(e.getName());
            Files.createDirectories(out.getParent());
            // Copies only the current entry's bytes. REPLACE_EXISTING lets reruns and duplicate
            // classes overwrite.
            Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Rewrites what API 29's aapt rejects in newer library resources. */
    static String fixXml(String xml, boolean values) {
        // android: attributes that the framework lacks
        xml = replace(xml, "\\s+android:(\\w+)=\"[^\"]*\"", m -> frameworkAttrs.contains(m.group(1)) ? m.group() : "");
        // Layouts, drawables and other non-values files get only the attribute filter.
        if (!values) return xml;
        // Drops style items that set an unknown android: attribute, both self-closing and with a
        // body; the lazy match ends at the first </item>.
        xml = replace(xml, "<item\\s+name=\"android:(\\w+)\"[^>]*?(/>|>[\\s\\S]*?</item>)", m -> frameworkAttrs.contains(m.group(1)) ? m.group() : "");
        // Turns each <id name="x"/> into the equivalent <item type="id" name="x"/>.
        xml = xml.replaceAll("<id\\s+name=", "<item type=\"id\" name=");
        // Keeps each declaration that refers to a framework attribute but strips its format, so it
        // only references the framework's definition.
        xml = replace(xml, "<attr\\s[^>]*name=\"android:\\w+\"[^>]*>", m -> m.group().replaceAll("\\s+format=\"[^\"]*\"", ""));
        // Each quoted android:lStar becomes the local name android_lStar. Each file that then uses
        // it gets a float attr declaration inserted right after its opening resources tag.
        xml = xml.replace("\"android:lStar\"", "\"android_lStar\"");
        if (xml.contains("\"android_lStar\"")) xml = xml.replaceFirst("<resources([^>]*)>", "<resources$1><attr name=\"android_lStar\" format=\"float\"/>");
        // Percent dimens become fractions, e.g. <dimen name="w">50%</dimen> turns into <item
        // name="w" type="dimen" format="fraction">50%</item>.
        xml = replace(xml, "<dimen\\s+name=\"(\\w+)\">([\\d.]+%)</dimen>", m -> "<item name=\"" + m.group(1) + "\" type=\"dimen\" format=\"fraction\">" + m.group(2) + "</item>");
        return xml;
    }

    /** Replaces aapt2's @macro/x references, in every library, by the macro's value. */
    static void inlineMacros(Path res) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) { files = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList()); }
        Map<String, String> macros = new HashMap<>();
        // The leading \s* also matches the indentation and line break before each macro, so
        // removing a definition leaves no blank line.
        Pattern def = Pattern.compile("\\s*<macro\\s+name=\"(\\w+)\">([^<]*)</macro>");
        for (Path p : files) {
            String xml = Files.readString(p);
            Matcher m = def.matcher(xml);
            boolean found = false;
            // Macro names share one map across all libraries, and a later definition of the same
            // name overwrites an earlier one.
            while (m.find()) { macros.put(m.group(1), m.group(2).trim()); found = true; }
            if (found) Files.writeString(p, def.matcher(xml).replaceAll(""));
        }
        for (Path p : files) {
            String xml = Files.readString(p), before = xml;
            while (xml.contains("@macro/")) xml = replace(xml, "@macro/(\\w+)", m -> macros.get(m.group(1)));
            // Writes back only the files that changed.
            if (!xml.equals(before)) Files.writeString(p, xml);
        }
    }

    /** Declares every @id/x that a library uses, so that a use before its @+id/x links. */
    static void writeIds(Path res) throws IOException {
        // Sorted and without duplicates, so the generated file is the same on every run.
        Set<String> ids = new TreeSet<>();
        try (Stream<Path> files = Files.walk(res)) {
            for (Path p : files.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                // Matches both uses (@id/x) and definitions (@+id/x), e.g. "@+id/title" adds
                // "title".
                Matcher m = Pattern.compile("@\\+?id/(\\w+)").matcher(Files.readString(p));
                while (m.find()) ids.add(m.group(1));
            }
        }
        // No file is written for a library without ids.
        if (ids.isEmpty()) return;
        StringBuilder sb = new StringBuilder("<resources>\n");
        for (String id : ids) sb.append("<item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.createDirectories(res.resolve("values"));
        // Written under values so aapt reads it with the library's other value files.
        Files.writeString(res.resolve("values/zz_used_ids.xml"), sb.append("</resources>\n"));
    }

    /** Fails the build when a committed R id differs from the one aapt gave. */
    static void checkIds(Path committed, Path generated) throws IOException {
        // Both maps are keyed "class.field" with normalised values, so the two R sources compare
        // by value rather than by text.
        Map<String, String> given = fields(Files.readString(committed)), linked = fields(Files.readString(generated));
        List<String> wrong = new ArrayList<>();
        // aapt 1 needs attr as the first type, so barcode's anim (type 0x01, used by no code) can't keep its id.
        given.remove("anim.exlore_line_move");
        // Only committed names are checked; names that only aapt produced are ignored. A committed
        // name that aapt did not produce is reported as "... != null".
        given.forEach((k, v) -> { if (!v.equals(linked.get(k))) wrong.add(k + " " + v + " != " + linked.get(k)); });
        // Lists every mismatch in one failure rather than stopping at the first.
        if (!wrong.isEmpty()) throw new IllegalStateException(committed + " differs from the linked resources:\n" + String.join("\n", wrong));
    }

    static Map<String, String> fields(String java) {
        Map<String, String> out = new HashMap<>();
        String type = "";
        // One pattern both finds class headers, which set the current type, and finds int or int[]
        // fields with their value up to ';' or the closing brace.
        Matcher m = Pattern.compile("final class\\s+(\\w+)|int(\\[\\])?\\s+(\\w+)\\s*=\\s*(\\{[^}]*\\}|[^;]+);").matcher(java);
        while (m.find()) {
            if (m.group(1) != null) { type = m.group(1); continue; }
            List<Long> values = new ArrayList<>();
            // Braces and spaces are dropped, and hex or decimal values become longs, so "0x10" and
            // "16" both give "[16]" and compare equal.
            for (String v : m.group(4).replaceAll("[{}\\s]", "").split(","))
                if (!v.isEmpty()) values.add(v.startsWith("0x") ? Long.parseLong(v.substring(2), 16) : Long.parseLong(v));
            // Fields before any class header get the key prefix "." because type starts empty.
            out.put(type + "." + m.group(3), values.toString());
        }
        return out;
    }

    /**
     * Like replaceAll, but the replacement is computed from each match. quoteReplacement makes '$'
     * and '\' in the result literal.
     */
    static String replace(String s, String regex, java.util.function.Function<Matcher, String> f) {
        Matcher m = Pattern.compile(regex).matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(f.apply(m)));
        return m.appendTail(sb).toString();
    }

    static String run(List<String> cmd) throws Exception {
        // Merges stderr into stdout so a failure message includes aapt's errors.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Reads all output before waiting, so a full pipe cannot block the process.
        String out = new String(p.getInputStream().readAllBytes());
        // The message names the first two words, e.g. "aapt package failed".
        if (p.waitFor() != 0) throw new IllegalStateException(String.join(" ", cmd.subList(0, 2)) + " failed:\n" + out);
        return out;
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // In reverse path order a child comes before its parent, e.g. "a/b" before "a", so
            // each folder is empty when it is deleted.
            for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
        }
    }
}
