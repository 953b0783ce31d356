#!/usr/bin/env python3
"""Build step that stands in for Android's Gradle plugin (run by pom.xml at initialize).

Maven puts no AAR on a class path, so this unpacks the classes.jar of each AAR (copied by the
dependency plugin to target/aar) into target/classes, generates and compiles an R class for each
AAR package from its R.txt (one unique id per resource name, as a merged app has), packages the
app's manifest and resources with Debian's aapt, and writes the test_config.properties through
which Robolectric finds them."""
import glob, os, re, subprocess, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
CLASSES = os.path.join(TARGET, "classes")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
MANIFEST = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
RES = os.path.join(ROOT, "src", "main", "res")


def library_r_sources(out):
    ids, packages = {}, {}
    for path in sorted(glob.glob(os.path.join(TARGET, "aar", "*.aar"))):
        aar = zipfile.ZipFile(path)
        names = aar.namelist()
        if "classes.jar" in names:
            zipfile.ZipFile(aar.open("classes.jar")).extractall(CLASSES)
        r_txt = aar.read("R.txt").decode() if "R.txt" in names else ""
        if not r_txt.strip():
            continue
        package = re.search(r'package="([^"]+)"', aar.read("AndroidManifest.xml").decode()).group(1)
        fields = packages.setdefault(package, {})
        for line in r_txt.splitlines():
            kind, rtype, name, value = line.strip().split(" ", 3)
            if kind == "int" and rtype != "styleable":
                # Ids start at 0x7e000000: unique across libraries, valid as View tag keys.
                value = "0x%08x" % ids.setdefault((rtype, name), 0x7e000000 + len(ids))
            elif kind == "int[]":
                value = "{" + value.strip("{} ") + "}"
            fields.setdefault(rtype, {})[name] = (kind, value)
    sources = []
    for package, types in packages.items():
        folder = os.path.join(out, *package.split("."))
        os.makedirs(folder, exist_ok=True)
        body = "".join("  public static final class %s {\n%s  }\n" % (rtype, "".join(
            "    public static %s %s = %s;\n" % (kind, name, value) for name, (kind, value) in sorted(entries.items())))
            for rtype, entries in sorted(types.items()))
        with open(os.path.join(folder, "R.java"), "w") as f:
            f.write("package %s;\n\npublic final class R {\n%s}\n" % (package, body))
        sources.append(os.path.join(folder, "R.java"))
    return sources


def main():
    os.makedirs(CLASSES, exist_ok=True)
    out = os.path.join(TARGET, "generated-sources", "r")
    sources = library_r_sources(out)
    apk = os.path.join(TARGET, "echonet.apk")
    command = ["aapt", "package", "-f", "-M", MANIFEST, "-I", FRAMEWORK, "-F", apk]
    if os.path.isdir(RES):
        command += ["-S", RES, "-J", out]
    subprocess.run(command, check=True)
    sources += glob.glob(os.path.join(out, "com", "example", "echonet", "R.java"))
    subprocess.run(["javac", "-nowarn", "-d", CLASSES] + sources, check=True)
    config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.example.echonet\n"
                % (MANIFEST, apk))


if __name__ == "__main__":
    main()
