#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: pins each resource defined under src/main/res to the id
that the app's id classes (ViewIds, LayoutIds, ...) give it, so that R and the code agree. It also
writes values/ids.xml, defining the view ids the layouts use, since aapt wants each pinned id defined
in values. Run from the project root after adding or removing resources."""
import os, re

UI = "src/main/java/com/midario/zztong/ui/"
CLASSES = {"id": "ViewIds", "layout": "LayoutIds", "string": "StringResourceIds", "drawable": "DrawableResources",
           "color": "ColorResources", "dimen": "DimenResources", "array": "IntegerResources"}
RES = "src/main/res/"


def ids(cls):
    text = open(UI + cls + ".java", encoding="utf-8").read()
    return {m.group(1): int(m.group(2)) for m in re.finditer(r"\b(\w+)\s*=\s*(\d{6,})\s*;", text)}


def defined():
    found = {t: set() for t in CLASSES}
    for d in os.listdir(RES):
        kind = d.split("-")[0]
        for f in os.listdir(RES + d):
            name = f.split(".")[0]
            text = "" if f.endswith(".png") else open(RES + d + "/" + f, encoding="utf-8").read()
            if kind in ("layout", "drawable"):
                found[kind].add(name)
            if kind == "values" and f not in ("public.xml", "ids.xml"):
                for t, n in re.findall(r'<(string|color|dimen|drawable|string-array|integer-array|array)\s+name="(\w+)"', text):
                    found["array" if "array" in t else t].add(n)
                for t, n in re.findall(r'<item\s+type="(\w+)"\s+name="(\w+)"', text):
                    found.setdefault(t, set()).add(n)
            found["id"].update(re.findall(r'@\+id/(\w+)', text))
    return found


found = defined()
with open(RES + "values/ids.xml", "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s\n</resources>\n'
              % "\n".join('    <item type="id" name="%s" />' % n for n in sorted(found["id"])))
lines = []
for kind, names in sorted(found.items()):
    table = ids(CLASSES[kind]) if kind in CLASSES else {}
    for n in sorted(names):
        if n in table:
            lines.append('    <public type="%s" name="%s" id="0x%08x" />' % (kind, n, table[n]))
with open(RES + "values/public.xml", "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s\n</resources>\n' % "\n".join(lines))
