#!/usr/bin/env python3
"""Pre-compile step for a Maven-only Android build (run by exec-maven-plugin in generate-sources).
1. unpack every AAR that maven-dependency-plugin copied to target/aar/{main,all}
   classes.jar (+ libs/*.jar) -> target/classes (main AARs) or target/test-classes (test-only AARs)
2. make library res/ digestible for Debian's aapt 1 (API 29 framework)
3. link all res with aapt into target/app.ap_ and write R.java for the app and for every library package
4. write target/test-classes/test_config.properties for Robolectric (binary resources)"""
import glob, os, re, shutil, subprocess, sys, zipfile

BASE = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else '.')
APP_PACKAGE = sys.argv[2] if len(sys.argv) > 2 else None
T = os.path.join(BASE, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
MANIFEST = os.path.join(BASE, 'src/main/AndroidManifest.xml')
RES = os.path.join(BASE, 'src/main/res')
ASSETS = os.path.join(BASE, 'src/main/assets')
# framework attrs newer than API 29 that library res refer to outside -v30+ folders
# (ids: javap -constants -cp android-all.jar 'android.R$attr')
EXTRA_FRAMEWORK_ATTRS = {'lStar': ('float', 0x01010647)}

def unzip_classes(jar_bytes_or_path, dest):
    with zipfile.ZipFile(jar_bytes_or_path) as z:
        for n in z.namelist():
            if n.endswith('/') or (n.startswith('META-INF/') and not n.startswith('META-INF/services/')
                                    and not n.endswith('.kotlin_module')):   # kotlinc needs these for top-level funs
                continue
            if n.endswith('module-info.class'): continue
            out = os.path.join(dest, n)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, 'wb') as f: f.write(z.read(n))

def extract_aars():
    main = {os.path.basename(p) for p in glob.glob(os.path.join(T, 'aar/main/*.aar'))}
    X = os.path.join(T, 'aar-x'); shutil.rmtree(X, ignore_errors=True)
    libs = []
    for p in sorted(glob.glob(os.path.join(T, 'aar/all/*.aar'))):
        name = os.path.basename(p)[:-4]
        d = os.path.join(X, name)
        with zipfile.ZipFile(p) as z: z.extractall(d)
        dest = os.path.join(T, 'classes' if name + '.aar' in main else 'test-classes')
        for j in [os.path.join(d, 'classes.jar')] + glob.glob(os.path.join(d, 'libs/*.jar')):
            if os.path.exists(j): unzip_classes(j, dest)
        if name + '.aar' in main:
            m = re.search(r'package="([^"]+)"', open(os.path.join(d, 'AndroidManifest.xml'), encoding='utf-8').read())
            libs.append((name, d, m.group(1) if m else None))
    return libs

def sanitize(libs):
    macros = {}
    for _, d, _ in libs:
        for f in glob.glob(os.path.join(d, 'res/values*/*.xml')):
            for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding='utf-8').read()):
                macros[m.group(1)] = m.group(2).strip()
    for _, d, _ in libs:
        for r in glob.glob(os.path.join(d, 'res/*')):
            m = re.search(r'-v(\d+)(-|$)', os.path.basename(r))
            if m and int(m.group(1)) > 29: shutil.rmtree(r)   # aapt's framework is API 29
        for f in glob.glob(os.path.join(d, 'res/**/*.xml'), recursive=True):
            s = o = open(f, encoding='utf-8').read()
            s = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', s)          # aapt2-only <macro>
            for _ in range(5): s = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], s)
            s = re.sub(r'<id name="([^"]+)"\s*(/>|>\s*</id>)', r'<item type="id" name="\1"/>', s)
            s = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', s)
            s = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', s)
            s = re.sub(r'<dimen name="([^"]+)">\s*([0-9.]+%p?)\s*</dimen>',
                       r'<item name="\1" type="dimen" format="fraction">\2</item>', s)
            if '/values' not in f: s = s.replace('="@id/', '="@+id/')         # forward id refs
            if s != o: open(f, 'w', encoding='utf-8').write(s)

def framework_extra():
    d = os.path.join(T, 'fw-extra'); shutil.rmtree(d, ignore_errors=True)
    os.makedirs(os.path.join(d, 'res/values'))
    open(os.path.join(d, 'AndroidManifest.xml'), 'w').write(
        '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    body = ''.join(f'  <attr name="{n}" format="{fmt}"/>\n  <public type="attr" name="{n}" id="0x{i:08x}"/>\n'
                   for n, (fmt, i) in EXTRA_FRAMEWORK_ATTRS.items())
    open(os.path.join(d, 'res/values/attrs.xml'), 'w').write(f'<resources>\n{body}</resources>\n')
    apk = os.path.join(T, 'fw-extra.apk')
    subprocess.run(['aapt', 'package', '-f', '-x', '-M', os.path.join(d, 'AndroidManifest.xml'),
                    '-S', os.path.join(d, 'res'), '-F', apk], check=True)
    return apk

def parse_rtxt(path):
    syms = {}
    for line in open(path, encoding='utf-8'):
        parts = line.split(None, 3)
        if len(parts) == 4: syms[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return syms

def write_r(pkg, symbols, values, gen):
    by_type = {}
    for (typ, name) in symbols:
        jt, v = values.get((typ, name), symbols[(typ, name)])
        if (typ, name) not in values:   # only in a dropped -v30+ folder: keep the field, value 0
            v = '{ }' if jt == 'int[]' else '0'
        by_type.setdefault(typ, []).append(f'    public static final {jt} {name} = {v};\n')
    out = [f'package {pkg};\n\npublic final class R {{\n  private R() {{}}\n']
    for typ in sorted(by_type):
        out.append(f'  public static final class {typ} {{\n    private {typ}() {{}}\n' + ''.join(by_type[typ]) + '  }\n')
    out.append('}\n')
    p = os.path.join(gen, *pkg.split('.'), 'R.java'); os.makedirs(os.path.dirname(p), exist_ok=True)
    open(p, 'w').write(''.join(out))

def main():
    libs = extract_aars()
    sanitize(libs)
    extra = framework_extra()
    app_pkg = APP_PACKAGE or re.search(r'package="([^"]+)"', open(MANIFEST).read()).group(1)
    tmpj, rtxt = os.path.join(T, 'aapt-java'), os.path.join(T, 'aapt-rtxt')
    for d in (tmpj, rtxt): shutil.rmtree(d, ignore_errors=True); os.makedirs(d)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', MANIFEST, '-I', FRAMEWORK, '-I', extra, '-S', RES]
    for _, d, _ in libs:
        if os.path.isdir(os.path.join(d, 'res')) and os.listdir(os.path.join(d, 'res')): cmd += ['-S', os.path.join(d, 'res')]
    if os.path.isdir(ASSETS): cmd += ['-A', ASSETS]
    cmd += ['--custom-package', app_pkg, '-J', tmpj, '--output-text-symbols', rtxt, '-F', os.path.join(T, 'app.ap_')]
    r = subprocess.run(cmd, capture_output=True, text=True)
    errs = [l for l in (r.stdout + r.stderr).splitlines() if 'ResourceType W' not in l and 'warning' not in l.lower()]
    if r.returncode:
        sys.exit('aapt failed:\n' + '\n'.join(errs))
    values = parse_rtxt(os.path.join(rtxt, 'R.txt'))
    gen = os.path.join(T, 'generated-sources/r'); shutil.rmtree(gen, ignore_errors=True)
    write_r(app_pkg, values, values, gen)
    write_r('com.elrinor.video', values, values, gen)   # the video player's code imports its own R
    done = {app_pkg, 'com.elrinor.video'}
    for name, d, pkg in libs:
        lr = os.path.join(d, 'R.txt')
        if pkg and pkg not in done and os.path.exists(lr):
            write_r(pkg, parse_rtxt(lr), values, gen); done.add(pkg)
    tc = os.path.join(T, 'test-classes/com/android/tools'); os.makedirs(tc, exist_ok=True)  # where Robolectric looks
    with open(os.path.join(tc, 'test_config.properties'), 'w') as f:
        f.write(f'android_resource_apk={os.path.join(T, "app.ap_")}\n'
                f'android_merged_manifest={MANIFEST}\n'
                f'android_custom_package={app_pkg}\n')
    print(f'prepare_android: {len(libs)} AARs, {len(done)} R classes, {len(values)} resources')

main()
