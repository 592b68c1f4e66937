#!/bin/bash
# Starts the cloud stand-ins of stubs/java/standin for stubs/start.sh (which runs every executable
# stubs/servers/*.sh after building, from the tree's root, and ends it at exit):
#   standin.account.AccountServer  account/licence server and states file  127.0.0.1:47801
#   standin.backup.BackupServer    user backups                            127.0.0.1:47802
#   standin.sync.SyncServer        hand-history sync and chat (WebSocket)  127.0.0.1:47803
#   standin.xsync.XSyncServer      XSync file sync site                    127.0.0.1:47804
#   standin.support.SupportServer  support uploads                         127.0.0.1:47805
#   standin.rates.RatesServer      exchange-rates feed (rates.json)        127.0.0.1:47806
# They share one folder ($SELNOLIN_STANDINS, default $HOME/Documents/Selnolin-standins) whose
# accounts.properties gets the demo account demo / demo-password when it has none, and the
# install folder's params.properties gets the server.* keys pointing at them when it lacks them.
# Usage: stubs/servers/cloud.sh   (environment: HOME, SELNOLIN_STANDINS)
ROOT=$(cd "$(dirname "$0")/../.." && pwd)
DIR=${SELNOLIN_STANDINS:-$HOME/Documents/Selnolin-standins}
INSTALL=$HOME/Documents/Selnolin
mkdir -p "$DIR" "$INSTALL"
[ -f "$DIR/accounts.properties" ] || printf 'demo.id=1\ndemo.password=demo-password\n' > "$DIR/accounts.properties"
F=$INSTALL/params.properties
[ -s "$F" ] && [ -n "$(tail -c1 "$F")" ] && echo >> "$F"
H=http://127.0.0.1
for kv in server.main=$H:47801 server.states=$H:47801/ server.backup=$H:47802 server.sync=ws://127.0.0.1:47803 \
		server.xsync=$H:47804/sync.php server.support=$H:47805/social/support.php server.rates=$H:47806; do
	grep -q "^${kv%%=*}=" "$F" 2>/dev/null || echo "$kv" >> "$F"
done

CP="$ROOT/target/classes:$(cat "$ROOT/target/classpath.txt")"
trap 'kill $(jobs -p) 2>/dev/null' EXIT
trap 'exit 0' TERM INT
java -cp "$CP" standin.account.AccountServer 47801 "$DIR" &
java -cp "$CP" standin.backup.BackupServer 47802 "$DIR" &
java -cp "$CP" standin.sync.SyncServer 47803 "$DIR" &
java -cp "$CP" standin.xsync.XSyncServer 47804 "$DIR" &
java -cp "$CP" standin.support.SupportServer 47805 "$DIR" &
java -cp "$CP" standin.rates.RatesServer 47806 "$DIR" &
wait
