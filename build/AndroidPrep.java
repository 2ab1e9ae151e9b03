// Build step run by the pom (JEP 330: `java build/AndroidPrep.java OUT MAIN_AARS TEST_AARS EXCLUDED`).
// Maven can't take AARs apart and there is no Android Gradle plugin here, so this step:
//  1. extracts classes.jar and libs/*.jar of every AAR into OUT/classes-main (test-only AARs: OUT/classes-test),
//     merging META-INF/services, and keeps each AAR's R.txt, manifest and res/;
//  2. lays the app's sources, less the pom's exclude list, into OUT/app-src;
//  3. links src/main/res and the AARs' resources with Debian's aapt into OUT/resources.ap_, with a public.xml made
//     from R.java so that every resource keeps R.java's id;
//  4. writes the AARs' R classes (their names, the linked ids) and compiles them into OUT/r-classes;
//  5. merges the AARs' activities into the manifest and writes Robolectric's test_config.properties.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidPrep {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final Path ROOT = Paths.get("").toAbsolutePath();

    public static void main(String[] args) throws Exception {
        Path out = Paths.get(args[0]);
        List<String> mainAars = split(args[1]);
        List<String> testAars = new ArrayList<>(split(args[2]));
        testAars.removeAll(mainAars);
        Set<String> excluded = args.length > 3 ? new HashSet<>(splitLines(args[3])) : Set.of();
        Files.createDirectories(out);

        extractAll(out, "classes-main", mainAars);
        extractAll(out, "classes-test", testAars);
        copySources(ROOT.resolve("src/main/java"), out.resolve("app-src"), excluded);

        Path appR = ROOT.resolve("src/main/java/com/velmevio/mobile/R.java");
        Path publicRes = out.resolve("res-public");
        writePublicXml(appR, publicRes.resolve("values/public.xml"));
        List<Path> aarDirs = new ArrayList<>();
        for (String a : split(args[2])) aarDirs.add(out.resolve("aars").resolve(name(a)));
        Path merged = writeMergedManifest(out, aarDirs);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay", "--non-constant-id",
                "-M", merged.toString(), "-S", ROOT.resolve("src/main/res").toString(), "-S", publicRes.toString()));
        for (Path d : aarDirs) if (Files.isDirectory(d.resolve("res-fixed"))) { cmd.add("-S"); cmd.add(d.resolve("res-fixed").toString()); }
        Path gen = out.resolve("r-gen");
        Files.createDirectories(gen);
        cmd.addAll(List.of("-I", FRAMEWORK, "-F", out.resolve("resources.ap_").toString(), "-J", gen.toString(),
                "--output-text-symbols", gen.toString()));
        run(cmd);

        Map<String, String> linked = readSymbols(gen.resolve("R.txt"));
        checkAppIds(appR, linked);
        writeLibraryRs(out, aarDirs, linked);
        writeTestConfig(out, merged);
    }

    static List<String> split(String s) {
        return Arrays.stream(s.split(File.pathSeparator)).map(String::trim).filter(x -> !x.isEmpty()).collect(Collectors.toList());
    }

    static List<String> splitLines(String s) {
        return Arrays.stream(s.split("\\s+")).filter(x -> !x.isEmpty()).collect(Collectors.toList());
    }

    static String name(String aar) {
        return Paths.get(aar).getFileName().toString().replaceAll("\\.aar$", "");
    }

    // 1. AAR classes, services and resources; done again only when the list of AARs changes.
    static void extractAll(Path out, String classesDir, List<String> aars) throws IOException {
        Path classes = out.resolve(classesDir);
        Path stamp = out.resolve(classesDir + ".stamp");
        String list = String.join("\n", aars);
        if (Files.exists(stamp) && Files.readString(stamp).equals(list)) return;
        deleteTree(classes);
        Files.createDirectories(classes);
        Map<String, StringBuilder> services = new TreeMap<>();
        for (String aar : aars) {
            Path keep = out.resolve("aars").resolve(name(aar));
            deleteTree(keep);
            Files.createDirectories(keep);
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        try (InputStream in = zip.getInputStream(e)) { unpackJar(in, classes, services); }
                    } else if (n.equals("R.txt") || n.equals("AndroidManifest.xml")) {
                        try (InputStream in = zip.getInputStream(e)) { Files.copy(in, keep.resolve(n)); }
                    } else if (n.startsWith("res/")) {
                        String[] parts = n.split("/");
                        if (parts.length != 3 || tooNew(parts[1])) continue;
                        Path target = keep.resolve("res-fixed").resolve(parts[1]).resolve(parts[2]);
                        Files.createDirectories(target.getParent());
                        byte[] data = zip.getInputStream(e).readAllBytes();
                        if (n.endsWith(".xml")) data = fixXml(new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                        Files.write(target, data);
                    }
                }
            }
        }
        for (Map.Entry<String, StringBuilder> s : services.entrySet()) {
            Path p = classes.resolve(s.getKey());
            Files.createDirectories(p.getParent());
            Files.writeString(p, s.getValue());
        }
        Files.writeString(stamp, list);
    }

    static void unpackJar(InputStream in, Path classes, Map<String, StringBuilder> services) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String n = e.getName();
            if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF")) continue;
            byte[] data = jar.readAllBytes();
            if (n.startsWith("META-INF/services/")) {
                services.computeIfAbsent(n, k -> new StringBuilder()).append(new String(data, StandardCharsets.UTF_8)).append('\n');
                continue;
            }
            Path target = classes.resolve(n);
            Files.createDirectories(target.getParent());
            Files.write(target, data);
        }
    }

    // aapt v1 with the API 29 framework rejects qualifiers of API 30 and newer.
    static boolean tooNew(String folder) {
        Matcher m = Pattern.compile("-v(\\d+)").matcher(folder);
        return m.find() && Integer.parseInt(m.group(1)) >= 30;
    }

    static String fixXml(String xml) {
        xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        return xml.replaceAll("<attr name=\"android:lStar\"\\s*/>", "");
    }

    // 2. The app's sources less the pom's exclude list.
    static void copySources(Path src, Path dst, Set<String> excluded) throws IOException {
        deleteTree(dst);
        try (Stream<Path> files = Files.walk(src)) {
            for (Path p : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                String rel = src.relativize(p).toString().replace(File.separatorChar, '/');
                if (excluded.contains(rel)) continue;
                Path t = dst.resolve(rel);
                Files.createDirectories(t.getParent());
                Files.copy(p, t);
            }
        }
    }

    // 3. public.xml from R.java: aapt then gives each resource R.java's id.
    static void writePublicXml(Path rJava, Path publicXml) throws IOException {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        String type = null;
        for (String line : Files.readAllLines(rJava)) {
            Matcher c = Pattern.compile("class (\\w+) \\{").matcher(line);
            Matcher f = Pattern.compile("int (\\w+) = (0x[0-9a-fA-F]+);").matcher(line);
            if (c.find() && !c.group(1).equals("R")) type = c.group(1);
            else if (f.find() && type != null) {
                String n = type.equals("style") ? f.group(1).replace('_', '.') : f.group(1);
                sb.append("  <public type=\"").append(type).append("\" name=\"").append(n).append("\" id=\"").append(f.group(2)).append("\"/>\n");
            }
        }
        Files.createDirectories(publicXml.getParent());
        Files.writeString(publicXml, sb.append("</resources>\n"));
    }

    static void run(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd.subList(0, 2)));
    }

    // "type name" -> value, from an R.txt.
    static Map<String, String> readSymbols(Path rTxt) throws IOException {
        Map<String, String> m = new HashMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            String[] p = line.split(" ", 4);
            if (p.length == 4) m.put(p[1] + " " + p[2], p[3]);
        }
        return m;
    }

    static void checkAppIds(Path rJava, Map<String, String> linked) throws IOException {
        String type = null;
        List<String> wrong = new ArrayList<>();
        for (String line : Files.readAllLines(rJava)) {
            Matcher c = Pattern.compile("class (\\w+) \\{").matcher(line);
            Matcher f = Pattern.compile("int (\\w+) = (0x[0-9a-fA-F]+);").matcher(line);
            if (c.find() && !c.group(1).equals("R")) type = c.group(1);
            else if (f.find() && type != null && !f.group(2).equalsIgnoreCase(String.valueOf(linked.get(type + " " + f.group(1)))))
                wrong.add(type + "." + f.group(1));
        }
        if (!wrong.isEmpty()) throw new IllegalStateException("resources missing or with another id than R.java's: " + wrong);
    }

    // 4. The AARs' R classes: their names, the linked ids, not final (as in a library).
    static void writeLibraryRs(Path out, List<Path> aarDirs, Map<String, String> linked) throws Exception {
        Path src = out.resolve("r-src");
        Path stamp = out.resolve("r-src.stamp");
        String key = Files.readString(out.resolve("r-gen/R.txt")) + aarDirs;
        if (Files.exists(stamp) && Files.readString(stamp).equals(String.valueOf(key.hashCode()))) return;
        deleteTree(src);
        Set<String> done = new HashSet<>();
        List<String> files = new ArrayList<>();
        for (Path d : aarDirs) {
            Path rTxt = d.resolve("R.txt");
            Path manifest = d.resolve("AndroidManifest.xml");
            if (!Files.exists(rTxt) || !Files.exists(manifest)) continue;
            Matcher pm = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
            if (!pm.find() || !done.add(pm.group(1))) continue;
            String pkg = pm.group(1);
            Map<String, List<String>> byType = new TreeMap<>();
            for (String line : Files.readAllLines(rTxt)) {
                String[] p = line.split(" ", 4);
                if (p.length < 4) continue;
                String value = linked.getOrDefault(p[1] + " " + p[2], p[0].equals("int[]") ? "{ }" : "0");
                byType.computeIfAbsent(p[1], k -> new ArrayList<>())
                        .add("    public static " + p[0] + " " + p[2] + " = " + value + ";");
            }
            StringBuilder sb = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
            for (Map.Entry<String, List<String>> t : byType.entrySet())
                sb.append("  public static final class ").append(t.getKey()).append(" {\n")
                        .append(String.join("\n", t.getValue())).append("\n  }\n");
            Path f = src.resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, sb.append("}\n"));
            files.add(f.toString());
        }
        List<String> cmd = new ArrayList<>(List.of("javac", "-nowarn", "-d", out.resolve("r-classes").toString()));
        cmd.addAll(files);
        run(cmd);
        Files.writeString(stamp, String.valueOf(key.hashCode()));
    }

    // 5. The app's manifest with the AARs' activities (aapt links it into the APK that Robolectric reads), and
    // Robolectric's test_config.properties.
    static Path writeMergedManifest(Path out, List<Path> aarDirs) throws IOException {
        String manifest = Files.readString(ROOT.resolve("src/main/AndroidManifest.xml"));
        StringBuilder extra = new StringBuilder();
        for (Path d : aarDirs) {
            Path m = d.resolve("AndroidManifest.xml");
            if (!Files.exists(m)) continue;
            Matcher a = Pattern.compile("<activity\\b[^>]*?(/>|>.*?</activity>)", Pattern.DOTALL).matcher(Files.readString(m));
            while (a.find()) extra.append(a.group()).append('\n');
        }
        Path merged = out.resolve("AndroidManifest.xml");
        Files.writeString(merged, manifest.replace("</application>", extra + "</application>"));
        return merged;
    }

    static void writeTestConfig(Path out, Path merged) throws IOException {
        Path props = out.resolve("test-config/com/android/tools/test_config.properties");
        Files.createDirectories(props.getParent());
        Files.writeString(props, "android_resource_apk=" + out.resolve("resources.ap_").toAbsolutePath() + "\n"
                + "android_merged_manifest=" + merged.toAbsolutePath() + "\n"
                + "android_custom_package=com.velmevio.mobile\n");
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
        }
    }
}
