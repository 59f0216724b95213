#!/usr/bin/env python3
"""Lists the source files the build compiles: src/main/java and stubs/src/main/java less the pom's excludes.
Used by .ci/excludes.py, which shrinks the pom's exclude list to what still does not compile."""
import os, re, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))


def excludes():
    pom = open(os.path.join(ROOT, 'pom.xml'), encoding='utf-8').read()
    pom = pom[:pom.index('maven-surefire-plugin')]  # the compiler's excludes, not the tests'
    return re.findall(r'<exclude>([^<]+)</exclude>', pom)


def excluded(rel, pats):
    for p in pats:
        if p.endswith('/**'):
            if rel.startswith(p[:-2]):
                return True
        elif rel == p:
            return True
    return False


def sources(pats=None):
    pats = excludes() if pats is None else pats
    out = []
    for root in ('src/main/java', 'stubs/src/main/java'):
        base = os.path.join(ROOT, root)
        for d, _, files in os.walk(base):
            for f in files:
                if f.endswith('.java'):
                    full = os.path.join(d, f)
                    rel = os.path.relpath(full, base)
                    if root != 'src/main/java' or not excluded(rel, pats):
                        out.append(full)
    return sorted(out)


if __name__ == '__main__':
    print('\n'.join(sources()))
