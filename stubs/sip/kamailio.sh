#!/bin/sh
# Stand-in SIP server for runs and tests: starts/stops kamailio (registrar + proxy on 127.0.0.1 UDP) with kamailio.cfg.
# usage: stubs/sip/kamailio.sh start|stop|status [PORT]     (PORT default: $SIP_PORT or 5070)
cmd=${1:-start}
port=${2:-${SIP_PORT:-5070}}
dir=$(cd "$(dirname "$0")" && pwd)
pid=/tmp/kamailio-$port.pid
log=/tmp/kamailio-$port.log
running() { [ -s "$pid" ] && kill -0 "$(cat "$pid")" 2>/dev/null; }
bound() { grep -q "0100007F:$(printf %04X "$port") " /proc/net/udp; }
case $cmd in
start)
  if running; then echo "kamailio already running on $port (pid $(cat "$pid"))"; exit 0; fi
  command -v kamailio >/dev/null || { echo "kamailio is not installed" >&2; exit 1; }
  mkdir -p "/tmp/kamailio-run-$port"
  kamailio -f "$dir/kamailio.cfg" -A "SIP_PORT=$port" -P "$pid" -Y "/tmp/kamailio-run-$port" \
    -w /tmp -m 32 -M 8 -E >>"$log" 2>&1 || { cat "$log" >&2; exit 1; }
  i=0
  until running && bound; do
    i=$((i + 1)); [ $i -gt 100 ] && { echo "kamailio did not start, see $log" >&2; exit 1; }
    sleep 0.05
  done
  echo "kamailio listening on udp:127.0.0.1:$port (pid $(cat "$pid"), log $log)" ;;
stop)
  running || { rm -f "$pid"; exit 0; }
  p=$(cat "$pid"); kill "$p"
  i=0; while kill -0 "$p" 2>/dev/null && [ $i -lt 100 ]; do i=$((i + 1)); sleep 0.05; done
  kill -0 "$p" 2>/dev/null && kill -9 "$p"
  rm -f "$pid" ;;
status)
  if running; then echo "running (pid $(cat "$pid"))"; else echo "stopped"; exit 1; fi ;;
*) echo "usage: $0 start|stop|status [PORT]" >&2; exit 2 ;;
esac
