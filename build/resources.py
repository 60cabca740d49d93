#!/usr/bin/env python3
"""The project's build step, run by Maven before javac (pom.xml, exec-maven-plugin).

It unpacks the AARs that maven-dependency-plugin copied into target/aar (their classes go into
target/classes), rewrites the aapt2-only syntax of their resources that Debian's aapt (v1) rejects,
compiles src/main/res with every AAR's res/ in one aapt call into target/resources.ap_, compiles the
R classes that aapt writes (the app's three packages and the libraries') into target/classes, and
writes Robolectric's test_config.properties onto the test class path.
"""
import glob
import os
import re
import shutil
import subprocess
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, 'target')
CLASSES = os.path.join(TARGET, 'classes')
UNPACKED = os.path.join(TARGET, 'aar-unpacked')
GEN = os.path.join(TARGET, 'generated-sources', 'r')
APK = os.path.join(TARGET, 'resources.ap_')
MANIFEST = os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
# Packages of the app whose code reads an R class of its own.
APP_PACKAGES = ['com.ixralio.ringtonemaker', 'com.dranorex.boomjunkie']


def unpack(aar):
    out = os.path.join(UNPACKED, os.path.basename(aar)[:-4])
    shutil.rmtree(out, ignore_errors=True)
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    for jar in [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar')):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(CLASSES, [n for n in z.namelist() if not n.endswith('/')])
    return out


def rewrite_values(text):
    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)

    def styleable(m):
        seen, lines = set(), []
        body = re.sub(r'<!--.*?-->', '', m.group(2), flags=re.S)
        for attr in re.finditer(r'<attr\b[^>]*?(/>|>.*?</attr>)', body, re.S):
            a = attr.group(0)
            name = re.search(r'name="([^"]+)"', a).group(1)
            if name in seen:
                continue
            seen.add(name)
            if name.startswith('android:'):
                a = re.sub(r'\s+format="[^"]*"', '', a)
            lines.append(a)
        return m.group(1) + '\n'.join(lines) + '</declare-styleable>'
    return re.sub(r'(<declare-styleable\b[^>]*[^/]>)(.*?)</declare-styleable>', styleable, text, flags=re.S)


def rewrite_res(res):
    for path in glob.glob(os.path.join(res, 'values*', '*.xml')):
        with open(path, encoding='utf-8') as f:
            text = f.read()
        new = rewrite_values(text)
        if new != text:
            with open(path, 'w', encoding='utf-8') as f:
                f.write(new)
    for path in glob.glob(os.path.join(res, 'layout*', '*.xml')):
        with open(path, encoding='utf-8') as f:
            text = f.read()
        new = text.replace('"@id/', '"@+id/')
        if new != text:
            with open(path, 'w', encoding='utf-8') as f:
                f.write(new)


def package_of(manifest):
    with open(manifest, encoding='utf-8') as f:
        return re.search(r'package="([^"]+)"', f.read()).group(1)


def main():
    os.makedirs(CLASSES, exist_ok=True)
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    res_dirs, packages = [os.path.join(ROOT, 'src', 'main', 'res')], list(APP_PACKAGES)
    for aar in sorted(glob.glob(os.path.join(TARGET, 'aar', '*.aar'))):
        out = unpack(aar)
        res = os.path.join(out, 'res')
        if os.path.isdir(res) and os.listdir(res):
            rewrite_res(res)
            res_dirs.append(res)
        r_txt = os.path.join(out, 'R.txt')
        if os.path.exists(r_txt) and os.path.getsize(r_txt) > 0:
            packages.append(package_of(os.path.join(out, 'AndroidManifest.xml')))
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id',
               '-M', MANIFEST, '-I', FRAMEWORK, '-J', GEN, '-F', APK,
               '--extra-packages', ':'.join(sorted(set(packages)))]
    for res in res_dirs:
        command += ['-S', res]
    assets = os.path.join(ROOT, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        command += ['-A', assets]
    subprocess.run(command, check=True)
    # The app's own R classes get constant ids, as an app module's R has (its code switches on
    # them); the libraries' R classes stay non-final, as their compiled code expects.
    for package in [package_of(MANIFEST)] + APP_PACKAGES:
        r_java = os.path.join(GEN, *package.split('.'), 'R.java')
        with open(r_java, encoding='utf-8') as f:
            text = f.read()
        with open(r_java, 'w', encoding='utf-8') as f:
            f.write(text.replace('public static int', 'public static final int'))
    sources = glob.glob(os.path.join(GEN, '**', '*.java'), recursive=True)
    # Classes compiled against other ids hold them inlined: when the ids change, they are removed
    # so that javac compiles them again.
    stamp = os.path.join(TARGET, 'r-ids.txt')
    ids = ''.join(open(r, encoding='utf-8').read() for r in sorted(sources))
    if not os.path.exists(stamp) or open(stamp, encoding='utf-8').read() != ids:
        for top in ['com/belnoro', 'com/ixralio', 'com/dranorex']:
            shutil.rmtree(os.path.join(CLASSES, top), ignore_errors=True)
            shutil.rmtree(os.path.join(TARGET, 'test-classes', top), ignore_errors=True)
        with open(stamp, 'w', encoding='utf-8') as f:
            f.write(ids)
    subprocess.run(['javac', '-nowarn', '-encoding', 'UTF-8', '-d', CLASSES] + sources, check=True)
    config = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n'
                % (APK, MANIFEST, package_of(MANIFEST)))


if __name__ == '__main__':
    main()
