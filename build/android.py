#!/usr/bin/env python3
"""Android side of the Maven build (run by exec-maven-plugin in generate-sources).

1. Unpacks each AAR that maven-dependency-plugin copied into target/aar: its classes.jar and
   libs/*.jar go into target/classes (test-only AARs into target/test-classes), its res/ is
   normalised for aapt v1 into target/aar-res/<name>.
2. Runs Debian's aapt once over src/main/res and every library's res: R for the app and for each
   library package, and target/resources.ap_ for Robolectric. R is compiled here, only when it
   changed, into target/classes.
3. Stages the app's sources: src/main/java less the files named in build/excluded.txt, into
   target/staged/java, which the compilers read.
"""
import hashlib
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(BASE, "target")
AAR_DIR = os.path.join(T, "aar")
UNPACK = os.path.join(T, "aar-unpacked")
RES = os.path.join(T, "aar-res")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "com.dranovan.classifieds"
# R packages the code imports besides the app's own
EXTRA_APP_PACKAGES = ["com.dranovan.android.classifieds", "zendesk.messaging"]
# test-only AARs (robolectric's), unpacked into target/test-classes
TEST_AARS = ("androidx.test.monitor",)
# old support library: classes only; its R names match the AndroidX resources
CLASSES_ONLY = ("com.android.support.", "android.arch.")
# bump when what is unpacked changes, so existing target folders unpack again
UNPACK_VERSION = "2"


def aar_packages_and_unpack():
    os.makedirs(UNPACK, exist_ok=True)
    packages, res_dirs = [], []
    for name in sorted(os.listdir(AAR_DIR)):
        if not name.endswith(".aar"):
            continue
        stem = name[:-4]
        src = os.path.join(AAR_DIR, name)
        dest = os.path.join(UNPACK, stem)
        stamp = os.path.join(dest, ".stamp")
        test = stem.startswith(TEST_AARS)
        classes_out = os.path.join(T, "test-classes" if test else "classes")
        if not os.path.exists(stamp) or os.path.getmtime(stamp) < os.path.getmtime(src) \
                or not os.path.isdir(classes_out) or open(stamp).read() != UNPACK_VERSION:
            shutil.rmtree(dest, ignore_errors=True)
            with zipfile.ZipFile(src) as z:
                z.extractall(dest)
            jars = [os.path.join(dest, "classes.jar")]
            libs = os.path.join(dest, "libs")
            if os.path.isdir(libs):
                jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
            for jar in jars:
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        for m in z.namelist():
                            if m.endswith((".class", ".kotlin_module")) or (not m.endswith("/") and not m.startswith("META-INF/")):
                                z.extract(m, classes_out)
            open(stamp, "w").write(UNPACK_VERSION)
        manifest = os.path.join(dest, "AndroidManifest.xml")
        if os.path.exists(manifest):
            m = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read())
            if m and not test:
                packages.append(m.group(1))
        res = os.path.join(dest, "res")
        if not test and not stem.startswith(CLASSES_ONLY) and os.path.isdir(res) and os.listdir(res):
            res_dirs.append((stem, res))
    return packages, res_dirs


def qualifier_too_new(folder):
    for q in folder.split("-")[1:]:
        m = re.fullmatch(r"v(\d+)", q)
        if m and int(m.group(1)) >= 30:
            return True
    return False


# framework attributes newer than the API 29 framework aapt links against: aapt can't place them in
# a styleable, so R gets them back afterwards (the library code reads the index fields)
NEW_FRAMEWORK_ATTRS = {"ColorStateListItem": [("android_lStar", 0x01010647)]}


def normalise_values(text):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
    text = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', text)
    text = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", text)
    text = re.sub(r'<dimen name="([^"]+)">(-?[\d.]+%)</dimen>',
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    text = re.sub(r'<dimen name="([^"]+)">(-?[\d.]+)</dimen>',
                  r'<item type="dimen" format="float" name="\1">\2</item>', text)

    def dedupe(m):
        seen, out = set(), []
        for line in m.group(0).split("\n"):
            a = re.search(r'<attr name="([^"]+)"\s*/>', line)
            if a:
                if a.group(1) in seen:
                    continue
                seen.add(a.group(1))
            out.append(line)
        return "\n".join(out)

    text = re.sub(r"<declare-styleable[^>]*>.*?</declare-styleable>", dedupe, text, flags=re.S)
    return text


def normalise_res(stem, res):
    out = os.path.join(RES, stem)
    stamp = out + ".stamp"
    if os.path.exists(stamp) and os.path.isdir(out):
        return out
    shutil.rmtree(out, ignore_errors=True)
    for folder in sorted(os.listdir(res)):
        if qualifier_too_new(folder):
            continue
        src_dir = os.path.join(res, folder)
        dst_dir = os.path.join(out, folder)
        os.makedirs(dst_dir, exist_ok=True)
        for f in os.listdir(src_dir):
            src = os.path.join(src_dir, f)
            dst = os.path.join(dst_dir, f)
            if not f.endswith(".xml"):
                shutil.copyfile(src, dst)
                continue
            text = open(src, encoding="utf-8").read()
            if folder.startswith("values"):
                text = normalise_values(text)
            else:
                text = text.replace('"@id/', '"@+id/')
                text = re.sub(r'\s+android:lStar="[^"]*"', "", text)
            open(dst, "w", encoding="utf-8").write(text)
    open(stamp, "w").close()
    return out


def digest(folder):
    h = hashlib.sha1()
    for root, _, files in sorted(os.walk(folder)):
        for f in sorted(files):
            p = os.path.join(root, f)
            h.update(p.encode())
            h.update(open(p, "rb").read())
    return h.hexdigest()


def run_aapt(packages, res_dirs):
    gen = os.path.join(T, "generated-r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    extra = [p for p in dict.fromkeys(EXTRA_APP_PACKAGES + packages) if p != APP_PACKAGE]
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(BASE, "src/main/AndroidManifest.xml"),
           "-S", os.path.join(BASE, "src/main/res")]
    for stem, res in res_dirs:
        cmd += ["-S", normalise_res(stem, res)]
    assets = os.path.join(BASE, "src/main/assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-I", FRAMEWORK, "-J", gen, "--extra-packages", ":".join(extra),
            "-F", os.path.join(T, "resources.ap_")]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit("aapt failed")
    for root_, _, files in os.walk(gen):
        for f in files:
            if f == "R.java":
                add_framework_attrs(os.path.join(root_, f))
    # compile R only when it changed
    new = digest(gen)
    stamp = os.path.join(T, "r.sha1")
    classes = os.path.join(T, "classes")
    marker = os.path.join(classes, *APP_PACKAGE.split("."), "R.class")
    if os.path.exists(stamp) and open(stamp).read() == new and os.path.exists(marker):
        return
    out = os.path.join(T, "r-classes")
    shutil.rmtree(out, ignore_errors=True)
    os.makedirs(out)
    sources = [os.path.join(r_, f) for r_, _, fs in os.walk(gen) for f in fs if f.endswith(".java")]
    r = subprocess.run(["javac", "-nowarn", "-J-Xmx3g", "--release", "17", "-implicit:none",
                        "-d", out] + sources, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stdout[-5000:] + r.stderr[-5000:])
        sys.exit("javac R failed")
    shutil.copytree(out, classes, dirs_exist_ok=True)
    open(stamp, "w").write(new)


def add_framework_attrs(path):
    text = open(path, encoding="utf-8").read()
    changed = False
    for styleable, attrs in NEW_FRAMEWORK_ATTRS.items():
        m = re.search(r"(public static final int\[\] %s = \{)([^}]*)(\};)" % styleable, text)
        if not m:
            continue
        ids = [int(x, 16) for x in re.findall(r"0x[0-9a-fA-F]+", m.group(2))]
        for name, attr_id in attrs:
            if "%s_%s " % (styleable, name) in text:
                continue
            new_ids = sorted(ids + [attr_id])
            moved = {old: new_ids.index(v) for old, v in enumerate(ids)}
            text = text[:m.start(2)] + "\n            " + ", ".join("0x%08x" % v for v in new_ids) \
                + "\n        " + text[m.end(2):]
            text = re.sub(r"(public static final int %s_\w+ = )(\d+);" % styleable,
                          lambda x: x.group(1) + str(moved[int(x.group(2))]) + ";", text)
            text = text.replace("public static final int[] %s = {" % styleable,
                                "public static final int %s_%s = %d;\n        public static final int[] %s = {"
                                % (styleable, name, new_ids.index(attr_id), styleable), 1)
            ids = new_ids
            changed = True
    if changed:
        open(path, "w", encoding="utf-8").write(text)


def stage_sources():
    src = os.path.join(BASE, "src/main/java")
    out = os.path.join(T, "staged", "java")
    excluded = set()
    lst = os.path.join(BASE, "build/excluded.txt")
    if os.path.exists(lst):
        for line in open(lst, encoding="utf-8"):
            line = line.split("#", 1)[0].strip()
            if line:
                excluded.add(line)
    wanted = {}
    for root, _, files in os.walk(src):
        for f in files:
            rel = os.path.relpath(os.path.join(root, f), BASE)
            if rel not in excluded:
                wanted[os.path.relpath(os.path.join(root, f), src)] = os.path.join(root, f)
    # keep unchanged files untouched so incremental compilers see no change
    for root, _, files in os.walk(out):
        for f in files:
            rel = os.path.relpath(os.path.join(root, f), out)
            if rel not in wanted:
                os.remove(os.path.join(root, f))
    for rel, path in wanted.items():
        dst = os.path.join(out, rel)
        if os.path.exists(dst) and os.path.getmtime(dst) >= os.path.getmtime(path) \
                and os.path.getsize(dst) == os.path.getsize(path):
            continue
        os.makedirs(os.path.dirname(dst), exist_ok=True)
        shutil.copy2(path, dst)


def main():
    os.makedirs(T, exist_ok=True)
    packages, res_dirs = aar_packages_and_unpack()
    run_aapt(packages, res_dirs)
    stage_sources()


if __name__ == "__main__":
    main()
