"""Links the app's resources with Debian's aapt (v1) and lays out the AARs for javac and Robolectric.

Run by Maven (generate-sources) from the project root: unpacks the AARs copied to target/aars, puts their classes on
the class path, merges their manifests into the app's, adapts what aapt v1 cannot read, links resources.ap_, writes the
app's R and each library's R, and the test config Robolectric reads.
"""
import glob
import os
import re
import shutil
import subprocess
import zipfile
import xml.etree.ElementTree as ET

T = 'target'
PKG = 'com.dalmenia.betdroid_lib'
ANDROID = 'http://schemas.android.com/apk/res/android'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
GEN = os.path.join(T, 'generated-sources', 'r')
ET.register_namespace('android', ANDROID)
ET.register_namespace('tools', 'http://schemas.android.com/tools')


def unpack(scope, classes_dir):
    libs = []
    for aar in sorted(glob.glob(os.path.join(T, 'aars', scope, '*.aar'))):
        name = os.path.basename(aar)[:-4]
        dest = os.path.join(T, 'aar-x', name)
        if not os.path.isdir(dest):
            zipfile.ZipFile(aar).extractall(dest)
            fix_library_res(os.path.join(dest, 'res'))
        for jar in [os.path.join(dest, 'classes.jar')] + glob.glob(os.path.join(dest, 'libs', '*.jar')):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    for entry in z.namelist():
                        if entry.endswith('.class') and not entry.startswith('META-INF'):
                            z.extract(entry, classes_dir)
        libs.append(dest)
    return libs


def fix_library_res(res):
    """aapt v1 rejects <id name=../>, android: attrs re-declared with a format, and forward @id/ references."""
    for path in glob.glob(os.path.join(res, '*', '*.xml')):
        text = open(path, encoding='utf-8').read()
        new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        new = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', new)
        new = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', new)
        if '/layout' in path or '/xml' in path or '/navigation' in path:
            new = re.sub(r'"@id/', '"@+id/', new)
        if new != text:
            open(path, 'w', encoding='utf-8').write(new)


def app_res():
    """Copies src/main/res: navigation graphs become xml resources, data-binding <layout> wrappers are stripped."""
    dest = os.path.join(T, 'res-app')
    shutil.rmtree(dest, ignore_errors=True)
    for src in glob.glob('src/main/res/*/*'):
        kind = os.path.basename(os.path.dirname(src))
        out_dir = os.path.join(dest, 'xml' if kind == 'navigation' else kind)
        os.makedirs(out_dir, exist_ok=True)
        out = os.path.join(out_dir, os.path.basename(src))
        if src.endswith('.xml'):
            text = open(src, encoding='utf-8').read().replace('@navigation/', '@xml/')
            if kind.startswith('layout') and '<layout' in text:
                text = strip_binding(text)
            open(out, 'w', encoding='utf-8').write(text)
        else:
            shutil.copy(src, out)
    return dest


def strip_binding(text):
    body = re.search(r'<layout[^>]*>(.*)</layout>', text, re.S).group(1)
    body = re.sub(r'<data>.*?</data>|<data\s*/>', '', body, flags=re.S)
    body = re.sub(r'\s+[\w:]+="@\{[^"]*\}"', '', body)
    namespaces = ' '.join(sorted(set(re.findall(r'xmlns:\w+="[^"]+"', text))))
    body = re.sub(r'<([\w.]+)', lambda m: '<%s %s' % (m.group(1), namespaces), body.strip(), count=1)
    return '<?xml version="1.0" encoding="utf-8"?>\n' + body + '\n'


def merge_manifests(libs):
    tree = ET.parse('src/main/AndroidManifest.xml')
    root = tree.getroot()
    app = root.find('application')
    have = {(e.tag, e.get('{%s}name' % ANDROID)) for e in list(root) + list(app)}
    for lib in libs:
        path = os.path.join(lib, 'AndroidManifest.xml')
        if not os.path.exists(path):
            continue
        text = open(path, encoding='utf-8').read().replace('${applicationId}', PKG)
        lib_root = ET.fromstring(text)
        lib_pkg = lib_root.get('package')
        for e in lib_root.findall('uses-permission'):
            key = (e.tag, e.get('{%s}name' % ANDROID))
            if key not in have:
                have.add(key)
                root.insert(0, e)
        lib_app = lib_root.find('application')
        for e in list(lib_app) if lib_app is not None else []:
            name = e.get('{%s}name' % ANDROID)
            if name and name.startswith('.'):
                e.set('{%s}name' % ANDROID, lib_pkg + name)
                name = lib_pkg + name
            if (e.tag, name) not in have:
                have.add((e.tag, name))
                app.append(e)
            else:
                # the same component from several libraries (Firebase's discovery service): join their meta-data
                for known in app.findall(e.tag):
                    if known.get('{%s}name' % ANDROID) == name:
                        names = {c.get('{%s}name' % ANDROID) for c in known}
                        known.extend(c for c in e if c.tag == 'meta-data' and c.get('{%s}name' % ANDROID) not in names)
    for e in root.iter():
        for attr in [a for a in e.attrib if a.startswith('{http://schemas.android.com/tools}')]:
            del e.attrib[attr]
    os.makedirs(os.path.join(T, 'merged'), exist_ok=True)
    out = os.path.join(T, 'merged', 'AndroidManifest.xml')
    tree.write(out, encoding='utf-8', xml_declaration=True)
    return out


def read_symbols(path):
    symbols = {}
    for line in open(path, encoding='utf-8'):
        parts = line.split(None, 3)
        if len(parts) == 4:
            symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols


def write_library_r(libs, merged):
    for lib in libs:
        r_txt = os.path.join(lib, 'R.txt')
        if not os.path.exists(r_txt) or os.path.getsize(r_txt) == 0:
            continue
        pkg = ET.parse(os.path.join(lib, 'AndroidManifest.xml')).getroot().get('package')
        if pkg == PKG:
            continue
        by_type = {}
        for (kind, name) in read_symbols(r_txt):
            if (kind, name) in merged:
                by_type.setdefault(kind, []).append((name,) + merged[(kind, name)])
        lines = ['package %s;' % pkg, '', 'public final class R {']
        for kind, fields in sorted(by_type.items()):
            lines.append('    public static final class %s {' % kind)
            for name, java_type, value in sorted(fields):
                lines.append('        public static %s %s = %s;' % (java_type, name, value))
            lines.append('    }')
        lines.append('}')
        out_dir = os.path.join(GEN, *pkg.split('.'))
        os.makedirs(out_dir, exist_ok=True)
        open(os.path.join(out_dir, 'R.java'), 'w', encoding='utf-8').write('\n'.join(lines) + '\n')


def add_navigation_alias():
    r_java = os.path.join(GEN, *PKG.split('.'), 'R.java')
    text = open(r_java, encoding='utf-8').read()
    graphs = [os.path.basename(p)[:-4] for p in glob.glob('src/main/res/navigation/*.xml')]
    if graphs and 'class navigation' not in text:
        alias = '    public static final class navigation {\n%s    }\n' % ''.join(
            '        public static final int %s = xml.%s;\n' % (g, g) for g in graphs)
        text = text[:text.rstrip().rfind('}')] + alias + '}\n'
        open(r_java, 'w', encoding='utf-8').write(text)


def main():
    os.makedirs(os.path.join(T, 'classes'), exist_ok=True)
    os.makedirs(os.path.join(T, 'test-classes'), exist_ok=True)
    libs = unpack('main', os.path.join(T, 'classes'))
    unpack('test', os.path.join(T, 'test-classes'))
    manifest = merge_manifests(libs)
    os.makedirs(GEN, exist_ok=True)
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-crunch', '-M', manifest, '-S', app_res()]
    for lib in libs:
        if os.path.isdir(os.path.join(lib, 'res')):
            command += ['-S', os.path.join(lib, 'res')]
    assets = ['-A', 'src/main/assets'] if os.path.isdir('src/main/assets') else []
    command += ['-I', FRAMEWORK] + assets + ['-J', GEN, '--output-text-symbols', T, '-F',
                                             os.path.join(T, 'resources.ap_')]
    subprocess.run(command, check=True)
    write_library_r(libs, read_symbols(os.path.join(T, 'R.txt')))
    add_navigation_alias()
    config_dir = os.path.join(T, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config_dir, exist_ok=True)
    with open(os.path.join(config_dir, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\n' % os.path.abspath(manifest))
        f.write('android_resource_apk=%s\n' % os.path.abspath(os.path.join(T, 'resources.ap_')))
        f.write('android_custom_package=%s\n' % PKG)
    with open(os.path.join(T, 'classpath.txt'), 'w') as f:
        f.write(open(os.path.join(T, 'dep-classpath.txt')).read().strip() + ':' + os.path.abspath(
            os.path.join(T, 'classes')))


if __name__ == '__main__':
    main()
