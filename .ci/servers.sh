#!/usr/bin/env bash
# Installs PostgreSQL and slapd from Debian when missing and starts one of each on loopback with the
# settings in .ci/servers.properties. A server already running is left as it is; one not running is
# set up afresh under $SERVERS_DIR (default /tmp/security-test-servers). The tests load the LDAP tree.
set -euo pipefail
cd "$(dirname "$0")"
export PATH=$PATH:/usr/sbin:/sbin
. ./servers.properties
dir=${SERVERS_DIR:-/tmp/security-test-servers}
root() { [ "$(id -u)" = 0 ]; }

need=()
ls /usr/lib/postgresql/*/bin/initdb >/dev/null 2>&1 || need+=(postgresql)
[ -x /usr/sbin/slapd ] || need+=(slapd)
if [ ${#need[@]} -gt 0 ]; then
  export DEBIAN_FRONTEND=noninteractive
  sudo=(); root || sudo=(sudo -E)
  echo "slapd slapd/no_configuration boolean true" | "${sudo[@]}" debconf-set-selections
  "${sudo[@]}" apt-get update -qq
  "${sudo[@]}" apt-get install -y -qq "${need[@]}" >/dev/null
fi
mkdir -p "$dir" && chmod 755 "$dir"

# PostgreSQL: its own cluster, DB_USER its superuser; password logins over TCP
pgbin=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)
pg=$dir/pg port=${DB_URL##*:} && port=${port%%/*}
as_pg() { if root; then runuser -u postgres -- "$@"; else "$@"; fi; }
if ! as_pg "$pgbin/pg_ctl" status -D "$pg" >/dev/null 2>&1; then
  rm -rf "$pg" && mkdir "$pg" && echo "$DB_PASSWORD" > "$dir/pgpw"
  if root; then chown postgres: "$pg" "$dir/pgpw"; fi
  as_pg "$pgbin/initdb" -D "$pg" -U "$DB_USER" --pwfile="$dir/pgpw" -E UTF8 \
    --auth-local=trust --auth-host=scram-sha-256 >/dev/null
  rm -f "$dir/pgpw"
  as_pg "$pgbin/pg_ctl" start -w -D "$pg" -l "$pg/server.log" -o "-h 127.0.0.1 -p $port -k $pg" >/dev/null
  as_pg "$pgbin/createdb" -h "$pg" -p "$port" -U "$DB_USER" "${DB_URL##*/}"
fi

# slapd: an empty mdb database for LDAP_BASE, LDAP_BINDDN its root
sl=$dir/slapd
if ! { [ -f "$sl/slapd.pid" ] && kill -0 "$(cat "$sl/slapd.pid")" 2>/dev/null; }; then
  rm -rf "$sl" && mkdir -p "$sl/data"
  cat > "$sl/slapd.conf" <<CONF
include /etc/ldap/schema/core.schema
include /etc/ldap/schema/cosine.schema
include /etc/ldap/schema/inetorgperson.schema
modulepath /usr/lib/ldap
moduleload back_mdb
pidfile $sl/slapd.pid
database mdb
suffix "$LDAP_BASE"
rootdn "$LDAP_BINDDN"
rootpw $LDAP_PASSWORD
directory $sl/data
CONF
  user=()
  if root; then chown -R openldap: "$sl"; user=(-u openldap -g openldap); fi
  /usr/sbin/slapd -f "$sl/slapd.conf" -h "ldap://$LDAP_HOST:$LDAP_PORT/" "${user[@]}"
  for _ in $(seq 50); do [ -s "$sl/slapd.pid" ] && break; sleep 0.1; done
fi
echo "test servers: PostgreSQL on 127.0.0.1:$port, slapd on $LDAP_HOST:$LDAP_PORT"
