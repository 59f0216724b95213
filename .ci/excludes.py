#!/usr/bin/env python3
"""Shrinks the pom's exclude list to the first-commit files that still do not compile.

Compiles everything with the excluded files brought back in, drops each file javac reports an error in,
and repeats until the rest compiles; then writes what had to be dropped back as the exclude list.
A new file (not of the first commit) that fails only because it uses a first-commit file that is still
excluded is left out with it and named; a first-commit file outside the old list that fails stops the run.
Needs the classpath: mvn -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt"""
import os, re, subprocess, sys, tempfile
sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
from sources import ROOT, excludes, sources

MAIN = os.path.join(ROOT, 'src/main/java') + '/'


def compile_errors(files, cp):
    out = tempfile.mkdtemp()
    lst = os.path.join(out, 'files.txt')
    open(lst, 'w').write('\n'.join(files))
    proc = subprocess.run(['javac', '-J-Xmx6g', '-d', out, '-cp', cp, '-encoding', 'UTF-8', '-nowarn', '-proc:none',
                           '-Xmaxerrs', '1000000', '-XDshould-stop.ifError=FLOW', '@' + lst],
                          capture_output=True, text=True)
    return {m for m in re.findall(r'^(/\S+\.java):\d+: error', proc.stdout + proc.stderr, re.M)}


def main():
    cp = open(os.path.join(ROOT, 'target/cp.txt')).read().strip()
    old = excludes()
    first = set(subprocess.run(['git', 'ls-tree', '-r', '--name-only', subprocess.run(
        ['git', 'rev-list', '--max-parents=0', 'HEAD'], capture_output=True, text=True, cwd=ROOT).stdout.split()[-1],
        'src/main/java/'], capture_output=True, text=True, cwd=ROOT).stdout.replace('src/main/java/', '').split())
    current = set(sources([]))
    dropped = set()
    while True:
        bad = compile_errors(sorted(current), cp)
        if not bad:
            break
        foreign = [f for f in bad if f.startswith(MAIN) and f[len(MAIN):] in first and f[len(MAIN):] not in old]
        if foreign:
            print('does not compile (not on the exclude list):\n' + '\n'.join(sorted(foreign)))
            sys.exit(1)
        dropped |= bad
        current -= bad
        print('round: %d more excluded, %d in all' % (len(bad), len(dropped)), flush=True)
    added = sorted(f for f in dropped if not f.startswith(MAIN) or f[len(MAIN):] not in first)
    if added:
        print('new files left out with the first-commit files they use:\n' + '\n'.join(added))
    new = sorted(f[len(MAIN):] for f in dropped if f.startswith(MAIN))
    pom = open(os.path.join(ROOT, 'pom.xml'), encoding='utf-8').read()
    body = ''.join('            <exclude>%s</exclude>\n' % e for e in new)
    pom = re.sub(r'(<excludes>\n)(?:\s*<exclude>[^<]*</exclude>\n)*', lambda m: m.group(1) + body, pom, count=1)
    open(os.path.join(ROOT, 'pom.xml'), 'w', encoding='utf-8').write(pom)
    print('excluded: %d (was %d)' % (len(new), len(old)))


if __name__ == '__main__':
    main()
