#!/usr/bin/env python3
"""Writes src/main/res/values/ids.xml (every R.id) and public.xml (every resource that res/ defines,
pinned to its id in the first commit's R.java). Run after adding or removing a resource."""
import os
import re
import sys
import xml.etree.ElementTree as ET

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
RES = os.path.join(ROOT, 'src/main/res')
R_JAVA = os.path.join(ROOT, 'src/main/java/com/example/pelronex/R.java')

r = {}
kind = None
for line in open(R_JAVA, encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        kind = m.group(1)
    m = re.match(r'\s*public static final int (\w+) = (0x[0-9a-f]{8});', line)
    if m and kind != 'styleable':
        r.setdefault(kind, {})[m.group(1)] = m.group(2)

with open(os.path.join(RES, 'values/ids.xml'), 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for name in sorted(r['id']):
        f.write('    <item type="id" name="%s"/>\n' % name)
    f.write('</resources>\n')

defined = set()
for d in sorted(os.listdir(RES)):
    kind = d.split('-')[0]
    for fn in sorted(os.listdir(os.path.join(RES, d))):
        if kind != 'values':
            defined.add((kind, fn.split('.')[0]))
            continue
        if fn == 'public.xml':
            continue
        for e in ET.parse(os.path.join(RES, d, fn)).getroot():
            if e.tag == 'declare-styleable':
                defined.update(('attr', a.get('name')) for a in e if ':' not in a.get('name'))
            elif e.tag == 'item':
                defined.add((e.get('type'), e.get('name')))
            elif e.tag in ('string-array', 'integer-array'):
                defined.add(('array', e.get('name')))
            else:
                defined.add((e.tag, e.get('name')))

missing = []
with open(os.path.join(RES, 'values/public.xml'), 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for kind, name in sorted(defined):
        rid = r.get(kind, {}).get(name.replace('.', '_'))
        if rid is None:
            missing.append('%s/%s' % (kind, name))
            continue
        f.write('    <public type="%s" name="%s" id="%s"/>\n' % (kind, name, rid))
    f.write('</resources>\n')
if missing:
    sys.exit('not in R.java, so it can not be pinned: ' + ', '.join(missing))
