#!/usr/bin/env python3
"""Build step that stands in for Android's Gradle plugin (run by pom.xml at initialize).

Maven puts no AAR on a class path, so this unpacks the classes.jar of each AAR (copied by the
dependency plugin to target/aar) into target/classes, packages the app's manifest and resources with
the AARs' strings using Debian's aapt, generates and compiles an R class for each AAR package from
its R.txt, and writes the test_config.properties through which Robolectric finds them."""
import glob, os, re, subprocess, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
CLASSES = os.path.join(TARGET, "classes")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
MANIFEST = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
RES = os.path.join(ROOT, "src", "main", "res")


def unpack_libraries(strings):
    """Unpacks each AAR's classes and returns its R symbols by package; gathers its strings."""
    packages = {}
    for path in sorted(glob.glob(os.path.join(TARGET, "aar", "*.aar"))):
        aar = zipfile.ZipFile(path)
        names = aar.namelist()
        if "classes.jar" in names:
            zipfile.ZipFile(aar.open("classes.jar")).extractall(CLASSES)
        if "res/values/values.xml" in names:
            for match in re.finditer(r'<string name="([^"]+)".*?(?:/>|</string>)', aar.read("res/values/values.xml").decode(), re.S):
                # Drops the tools attributes and xliff tags, whose namespaces stay in the AAR.
                strings.setdefault(match.group(1), re.sub(r' ns\d+:\w+="[^"]*"|</?ns\d+:\w+[^>]*>', "", match.group(0)))
        r_txt = aar.read("R.txt").decode() if "R.txt" in names else ""
        if r_txt.strip():
            package = re.search(r'package="([^"]+)"', aar.read("AndroidManifest.xml").decode()).group(1)
            packages.setdefault(package, []).extend(r_txt.splitlines())
    return packages


def library_r_sources(packages, app_ids, out):
    """Writes an R class for each library package. Strings take the ids aapt gave them in the app;
    every other name gets one id of its own from 0x7e000000 up, unique across libraries and valid
    as a View tag key."""
    ids, sources = {}, []
    for package, lines in packages.items():
        types = {}
        for line in lines:
            kind, rtype, name, value = line.strip().split(" ", 3)
            if kind == "int" and rtype != "styleable":
                value = app_ids.get((rtype, name)) or "0x%08x" % ids.setdefault((rtype, name), 0x7e000000 + len(ids))
            elif kind == "int[]":
                value = "{" + value.strip("{} ") + "}"
            types.setdefault(rtype, {})[name] = (kind, value)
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
    out = os.path.join(TARGET, "generated-sources", "r")
    os.makedirs(out, exist_ok=True)
    strings = {}
    packages = unpack_libraries(strings)
    # The libraries' strings are packaged with the app, since their code looks them up at run time.
    library_res = os.path.join(TARGET, "library-res")
    os.makedirs(os.path.join(library_res, "values"), exist_ok=True)
    with open(os.path.join(library_res, "values", "strings.xml"), "w") as f:
        f.write("<resources>\n%s\n</resources>\n" % "\n".join(strings.values()))
    apk = os.path.join(TARGET, "echonet.apk")
    command = ["aapt", "package", "-f", "--auto-add-overlay", "-M", MANIFEST, "-I", FRAMEWORK, "-F", apk,
               "-J", out, "-m", "--output-text-symbols", TARGET]
    for res in (RES, library_res):
        if os.path.isdir(res):
            command += ["-S", res]
    subprocess.run(command, check=True)
    app_ids = {}
    for line in open(os.path.join(TARGET, "R.txt")):
        kind, rtype, name, value = line.split(" ", 3)
        app_ids[(rtype, name)] = value.strip()
    sources = library_r_sources(packages, app_ids, out)
    sources.append(os.path.join(out, "com", "example", "echonet", "R.java"))
    subprocess.run(["javac", "-nowarn", "-d", CLASSES] + sources, check=True)
    config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.example.echonet\n"
                % (MANIFEST, apk))


if __name__ == "__main__":
    main()
