#!/bin/sh
# The restart that 重新登录 runs in the single-user installation (auth.client.login.RestartnfnThread runs
# <working directory>/tfn.bat): the client start again, from app/, as README's "Starting" shows.
cd "$(dirname "$0")" && exec java @jvm.options -Dfile.encoding=UTF-8 -cp "../target/classes:$(cat ../target/cp.txt)" com.callebex.auth.client.login.single.TpStarter >/dev/null 2>&1
