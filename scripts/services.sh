#!/usr/bin/env bash
# Installs (when missing) and starts MariaDB, Mosquitto and InfluxDB on this machine, without
# systemd, and creates the lordara database and user; then starts the control-service stand-in. Safe to run again: running servers are kept.
set -euo pipefail

missing=()
command -v mariadbd >/dev/null || missing+=(mariadb-server mariadb-client)
command -v mosquitto >/dev/null || missing+=(mosquitto)
command -v mosquitto_pub >/dev/null || missing+=(mosquitto-clients)
command -v influxd >/dev/null || missing+=(influxdb)
if [ ${#missing[@]} -gt 0 ]; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q "${missing[@]}"
fi

wait_port() {
    for _ in $(seq 1 60); do
        (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null && return 0
        sleep 1
    done
    echo "port $1 did not open" >&2
    return 1
}

if ! (exec 3<>/dev/tcp/127.0.0.1/3306) 2>/dev/null; then
    mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
    [ -d /var/lib/mysql/mysql ] || mariadb-install-db --user=mysql --datadir=/var/lib/mysql >/dev/null
    nohup mariadbd --user=mysql --datadir=/var/lib/mysql --bind-address=127.0.0.1 >/tmp/mariadb.log 2>&1 &
    wait_port 3306
fi
mariadb -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS lordara DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'lordara'@'localhost' IDENTIFIED BY 'lordara';
CREATE USER IF NOT EXISTS 'lordara'@'127.0.0.1' IDENTIFIED BY 'lordara';
GRANT ALL PRIVILEGES ON `lordara%`.* TO 'lordara'@'localhost';
GRANT ALL PRIVILEGES ON `lordara%`.* TO 'lordara'@'127.0.0.1';
FLUSH PRIVILEGES;
SQL

if ! (exec 3<>/dev/tcp/127.0.0.1/1883) 2>/dev/null; then
    nohup mosquitto -p 1883 >/tmp/mosquitto.log 2>&1 &
    wait_port 1883
fi

if ! (exec 3<>/dev/tcp/127.0.0.1/8086) 2>/dev/null; then
    nohup influxd -config /etc/influxdb/influxdb.conf >/tmp/influxd.log 2>&1 &
    wait_port 8086
fi
# Stand-in for the control service that switches loops (stubs/CtrlServiceStub.java).
if ! (exec 3<>/dev/tcp/127.0.0.1/28080) 2>/dev/null; then
    nohup java "$(dirname "$0")/../stubs/CtrlServiceStub.java" >/tmp/ctrl-stub.log 2>&1 &
    wait_port 28080
fi
echo "MariaDB :3306, Mosquitto :1883, InfluxDB :8086, control stand-in :28080 running"
