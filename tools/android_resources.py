#!/usr/bin/env python3
"""Android build steps that Maven has no plugin for; run by exec-maven-plugin in generate-sources.

1. Copies src/main/java into target/compiled-sources, leaving out the files listed in
   tools/excluded-sources.txt (first-commit files that don't compile yet).
2. Unpacks each AAR that pom.xml names (`<type>aar</type>`, resolved by Maven into the local
   repository) into target/aars/<artifactId> and its classes into target/classes, or
   target/test-aar-classes (on surefire's class path) for test scope: Maven puts no AAR on a
   class path.
3. Prepares the unpacked AARs' resources for aapt 1 (`<id name="x"/>` becomes `<item type="id" .../>`).
4. Links src/main/res with the AARs' res/ folders by Debian's aapt against framework-res.apk:
   R.java for the app package, the packages the code reads R from and each library package,
   and the resource package that Robolectric loads.
5. Writes com/android/tools/test_config.properties, which tells Robolectric where those are.

Usage: android_resources.py <project dir> <build dir> <local Maven repository>
"""
import os
import re
import shutil
import subprocess
import sys
import xml.etree.ElementTree as ElementTree
import zipfile

APP_PACKAGE = "com.zendelix.zugspitzregion"
EXTRA_PACKAGES = ["com.zendelix.navigation", "com.zendelix.skyline"]
FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk"


def sync_sources(project, build):
    source_root = os.path.join(project, "src", "main", "java")
    target_root = os.path.join(build, "compiled-sources")
    with open(os.path.join(project, "tools", "excluded-sources.txt")) as f:
        excluded = {line.strip() for line in f if line.strip() and not line.startswith("#")}
    wanted = set()
    for folder, _, files in os.walk(source_root):
        for name in files:
            relative = os.path.relpath(os.path.join(folder, name), source_root)
            if relative not in excluded:
                wanted.add(relative)
    for folder, _, files in os.walk(target_root):
        for name in files:
            path = os.path.join(folder, name)
            if os.path.relpath(path, target_root) not in wanted:
                os.remove(path)
    for relative in wanted:
        source = os.path.join(source_root, relative)
        target = os.path.join(target_root, relative)
        if not os.path.exists(target) or os.path.getmtime(target) != os.path.getmtime(source):
            os.makedirs(os.path.dirname(target), exist_ok=True)
            shutil.copy2(source, target)


def unpack_aars(project, build, repository):
    ns = {"m": "http://maven.apache.org/POM/4.0.0"}
    pom = ElementTree.parse(os.path.join(project, "pom.xml"))
    for dependency in pom.getroot().iterfind("m:dependencies/m:dependency", ns):
        if dependency.findtext("m:type", "", ns) != "aar":
            continue
        group, name, version = (dependency.findtext("m:" + tag, "", ns) for tag in ("groupId", "artifactId", "version"))
        aar = os.path.join(repository, *group.split("."), name, version, f"{name}-{version}.aar")
        folder = os.path.join(build, "aars", name)
        stamp = os.path.join(folder, ".unpacked")
        if os.path.exists(stamp) and os.path.getmtime(stamp) >= os.path.getmtime(aar):
            continue
        shutil.rmtree(folder, ignore_errors=True)
        with zipfile.ZipFile(aar) as archive:
            archive.extractall(folder)
        classes = os.path.join(build, "test-aar-classes" if dependency.findtext("m:scope", "", ns) == "test" else "classes")
        libs = os.path.join(folder, "libs")
        jars = [os.path.join(libs, n) for n in os.listdir(libs)] if os.path.isdir(libs) else []
        for jar in [os.path.join(folder, "classes.jar")] + jars:
            if os.path.isfile(jar):
                with zipfile.ZipFile(jar) as archive:
                    archive.extractall(classes, [n for n in archive.namelist() if n.endswith((".class", ".kotlin_module"))])
        open(stamp, "w").close()


def library_packages(aars):
    packages = []
    for name in sorted(os.listdir(aars)):
        manifest = os.path.join(aars, name, "AndroidManifest.xml")
        res = os.path.join(aars, name, "res")
        if os.path.isfile(manifest) and os.path.isdir(res):
            with open(manifest, encoding="utf-8") as f:
                package = re.search(r'package="([^"]+)"', f.read()).group(1)
            packages.append((package, res))
    return packages


def prepare_for_aapt1(res):
    for folder in os.listdir(res):
        if not folder.startswith("values"):
            continue
        for name in os.listdir(os.path.join(res, folder)):
            path = os.path.join(res, folder, name)
            with open(path, encoding="utf-8") as f:
                text = f.read()
            fixed = re.sub(r"<id\s+name=", '<item type="id" name=', text)
            if fixed != text:
                with open(path, "w", encoding="utf-8") as f:
                    f.write(fixed)


def link_resources(project, build):
    aars = os.path.join(build, "aars")
    libraries = library_packages(aars)
    for _, res in libraries:
        prepare_for_aapt1(res)
    r_dir = os.path.join(build, "generated-sources", "r")
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    assets = os.path.join(project, "src", "main", "assets")
    if not os.path.isdir(assets):
        assets = os.path.join(build, "empty-assets")
        os.makedirs(assets, exist_ok=True)
    apk = os.path.join(build, "resources.ap_")
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
               "-M", os.path.join(project, "src", "main", "AndroidManifest.xml"),
               "-I", FRAMEWORK_RES, "-J", r_dir, "-F", apk, "-A", assets,
               "-S", os.path.join(project, "src", "main", "res")]
    for _, res in libraries:
        command += ["-S", res]
    packages = EXTRA_PACKAGES + sorted({package for package, _ in libraries} - {APP_PACKAGE})
    command += ["--extra-packages", ":".join(packages)]
    subprocess.run(command, check=True)
    return apk, assets


def write_test_config(project, build, apk, assets):
    folder = os.path.join(build, "generated-test-resources", "robolectric", "com", "android", "tools")
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "test_config.properties"), "w") as f:
        f.write(f"android_resource_apk={apk}\n")
        f.write(f"android_merged_manifest={os.path.join(project, 'src', 'main', 'AndroidManifest.xml')}\n")
        f.write(f"android_merged_assets={assets}\n")
        f.write(f"android_custom_package={APP_PACKAGE}\n")


def main():
    project, build, repository = (os.path.abspath(a) for a in sys.argv[1:4])
    sync_sources(project, build)
    unpack_aars(project, build, repository)
    apk, assets = link_resources(project, build)
    write_test_config(project, build, apk, assets)


if __name__ == "__main__":
    main()
