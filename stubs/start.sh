#!/bin/bash
# Starts Selnolin on this machine (Linux): builds the classes if needed, lays out the install folder
# $HOME/Documents/Selnolin with the stand-in installer (stubs/install.sh), starts the stand-in servers,
# and runs com.selnolin.gui.Launcher, under Xvfb when no DISPLAY is set.
# stubs/bin comes first on the program's PATH: its pkill ends only this start's own processes.
# Usage: stubs/start.sh   (environment: HOME, DISPLAY, JAVA_OPTS)
set -e
ROOT=$(cd "$(dirname "$0")/.." && pwd)
cd "$ROOT"

if [ ! -f target/classpath.txt ] || [ -n "$(find src/main stubs/java pom.xml -newer target/classpath.txt -print -quit)" ]; then
	mvn -B -q -o compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=runtime
	touch target/classpath.txt  # the plugin leaves an unchanged class path file as it was
fi

INSTALL="$HOME/Documents/Selnolin"
bash stubs/install.sh "$INSTALL"

# At exit the started servers and Xvfb end, and so does a database server the program left running
# (its kill -9 skips the program's own shutdown), by the pid file in the data folder.
PIDS=()
trap 'for p in "${PIDS[@]}"; do kill $p 2>/dev/null || true; done
	for f in "$INSTALL"/data/*.pid; do p=$(cat "$f" 2>/dev/null)
		[ -n "$p" ] && grep -qa "$INSTALL/data" /proc/$p/cmdline 2>/dev/null && kill $p; done' EXIT

# Hook for stand-in servers: every executable stubs/servers/*.sh is started here and ended at exit.
for s in stubs/servers/*.sh; do
	[ -x "$s" ] || continue
	"$s" & PIDS+=($!)
done

if [ -z "$DISPLAY" ]; then
	n=90; while [ -e /tmp/.X11-unix/X$n ] || [ -e /tmp/.X$n-lock ]; do n=$((n+1)); done
	Xvfb :$n -screen 0 1600x1000x24 -nolisten tcp >/dev/null 2>&1 & PIDS+=($!)
	for i in $(seq 50); do [ -e /tmp/.X11-unix/X$n ] && break; sleep 0.1; done
	export DISPLAY=:$n
	# a window manager: Java offers translucent windows (the HUD's) only under one
	if command -v openbox >/dev/null; then openbox >/dev/null 2>&1 & PIDS+=($!); fi
fi

# Stand-ins of the macOS window helper (SelnolinServer.app, ports 6619/6620) and, when asked, of a
# poker room's table window (STANDIN_TABLE=<title>) and of the Winamax client (STANDIN_WINAMAX=<tables file>)
CP="target/classes:$(cat target/classpath.txt)"
java -cp "$CP" standin.windows.WindowHelper & PIDS+=($!)
if [ -n "$STANDIN_TABLE" ]; then java -cp "$CP" standin.tables.PokerStars "$STANDIN_TABLE" & PIDS+=($!); fi
if [ -n "$STANDIN_WINAMAX" ]; then java -cp "$CP" standin.winamax.Winamax "$STANDIN_WINAMAX" & PIDS+=($!); fi

export PATH="$ROOT/stubs/bin:$PATH" SELNOLIN_ROOT_PID=$$
set +e
java --add-exports java.base/sun.security.util=ALL-UNNAMED -Duser.home="$HOME" -Dsecurity.command="$ROOT/stubs/bin/security" $JAVA_OPTS -cp "target/classes:$(cat target/classpath.txt)" com.selnolin.gui.Launcher "$@"
