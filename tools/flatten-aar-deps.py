#!/usr/bin/env python3
"""Flatten the dependency graph of Android libraries (AARs) for Maven.

Maven reads a POM dependency without <type> as a jar, but Gradle-published
POMs (material, glide, ...) list AARs that way, and Maven picks the *nearest*
version while Gradle picks the *highest*. This walks the POMs of the given
roots (through `mvn dependency:get`, so only Maven's own client is used),
picks the highest version of each group:artifact (or the one forced on the
command line), tells aar from jar by the POM's <packaging>, and prints
<dependency> elements: every aar with all of its transitive deps excluded
(they are all listed flat), every jar as a plain dependency (Maven resolves
its jar-only subtree).

usage: M2=<local repo, default ~/.m2/repository> \
       python3 flatten-aar-deps.py [-f g:a:v ...] g:a:v ...  > deps.xml
  -f g:a:v  force that version (e.g. one the registry serves instead of a missing one)
  -x g:a    leave that artifact out (a = * for the whole group)
It exits 1 and names the artifact when a selected version is not served.
A developer tool: the build itself does not run it; paste its output into pom.xml.
"""
import os, re, subprocess, sys, xml.etree.ElementTree as ET
from concurrent.futures import ThreadPoolExecutor

REPO = os.environ.get('M2', os.path.expanduser('~/.m2/repository'))
NS = '{http://maven.apache.org/POM/4.0.0}'

def vkey(v):
    return [(0, int(p)) if p.isdigit() else (-1, p) for p in re.split(r'[.\-]', v)]

def pom_path(g, a, v):
    return os.path.join(REPO, *g.split('.'), a, v, f'{a}-{v}.pom')

def fetch(gav):
    g, a, v = gav
    p = pom_path(g, a, v)
    if not os.path.exists(p):
        subprocess.run(['mvn', '-q', '-B', f'-Dmaven.repo.local={REPO}', 'dependency:get',
                        f'-Dartifact={g}:{a}:{v}:pom', '-Dtransitive=false'],
                       stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
    return os.path.exists(p)

def parse(gav):
    g, a, v = gav
    root = ET.parse(pom_path(g, a, v)).getroot()
    t = lambda e, n: (e.findtext(NS + n) or '').strip()
    props = {'project.version': v, 'project.groupId': g}
    pe = root.find(NS + 'properties')
    if pe is not None:
        for c in pe:
            props[c.tag.replace(NS, '')] = (c.text or '').strip()
    sub = lambda s: re.sub(r'\$\{([^}]+)\}', lambda m: props.get(m.group(1), m.group(0)), s)
    packaging = t(root, 'packaging') or 'jar'
    deps = []
    ds = root.find(NS + 'dependencies')
    for d in (ds if ds is not None else []):
        scope = t(d, 'scope') or 'compile'
        if scope not in ('compile', 'runtime') or t(d, 'optional') == 'true':
            continue
        dv = sub(t(d, 'version'))
        dv = re.sub(r'^\[([^,\]]+)\]$', r'\1', dv)          # [1.0.0] -> 1.0.0
        deps.append((sub(t(d, 'groupId')), t(d, 'artifactId'), dv))
    return packaging, deps

def main(argv):
    forced, roots, excluded = {}, [], set()
    it = iter(argv)
    for x in it:
        if x == '-f':
            g, a, v = next(it).split(':'); forced[(g, a)] = v
        elif x == '-x':
            excluded.add(tuple(next(it).split(':')))
        else:
            roots.append(tuple(x.split(':')))
    packaging, depsof, missing = {}, {}, []
    todo = list(roots)
    seen = set()
    while todo:                                   # fetch every POM that any version asks for
        batch = []
        for g, a, v in todo:
            v = forced.get((g, a), v)
            if (g, a, v) not in seen:
                seen.add((g, a, v)); batch.append((g, a, v))
        todo = []
        with ThreadPoolExecutor(6) as ex:
            ok = list(ex.map(fetch, batch))
        for gav, good in zip(batch, ok):
            if not good:
                missing.append(gav); continue
            pk, deps = parse(gav)
            packaging[gav] = pk
            depsof[gav] = [(g, a, forced.get((g, a), v)) for g, a, v in deps
                           if (g, a) not in excluded and (g, '*') not in excluded] if pk == 'aar' else []
            todo += depsof[gav]                     # jars: Maven resolves their subtree
    best = {}
    while True:                                   # Gradle-like: highest requested version wins,
        req = {}                                  # edges of evicted versions do not count
        stack = [(g, a, forced.get((g, a), v)) for g, a, v in roots]
        reached = set()
        while stack:
            gav = stack.pop()
            if vkey(gav[2]) > vkey(req.get(gav[:2], '')) if gav[:2] in req else True:
                req[gav[:2]] = gav[2]
            sel = (gav[0], gav[1], best.get(gav[:2], gav[2]))
            if sel in reached:
                continue
            reached.add(sel)
            stack += depsof.get(sel, [])
        if req == best:
            break
        best = req
    bad = [gav for gav in missing if best.get(gav[:2]) == gav[2]]
    for gav in bad:
        print(f'MISSING on the registry: {":".join(gav)}; force a served version with -f', file=sys.stderr)
    if bad:
        sys.exit(1)
    out = []
    for (g, a), v in sorted(best.items()):
        pk = packaging[(g, a, v)]
        if pk == 'aar':
            out.append(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version><type>aar</type>'
                       f'<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>')
        else:
            out.append(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version></dependency>')
    print('\n'.join(out))

main(sys.argv[1:])
