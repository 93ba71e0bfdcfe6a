#!/bin/bash
# 起动替身服务器，运行参数里的命令，再关掉
set -e
cd "$(dirname "$0")/.."
run=$PWD/stubs/run
rm -rf $run
mkdir -p $run/uploads
echo "127.0.0.1 localhost api.shop.example im.shop.example $(hostname)" > $run/hosts
keytool -genkeypair -keyalg RSA -keystore $run/shop.p12 -storepass changeit -dname CN=api.shop.example \
	-ext SAN=dns:api.shop.example

export IM_DATA=$(mktemp -d)
cp stubs/prosody.cfg.lua $IM_DATA
chown -R prosody:prosody $IM_DATA
cfg=$IM_DATA/prosody.cfg.lua
while read name password im_name im_password mobile; do
	prosodyctl --config $cfg register $im_name im.shop.example $im_password
done < stubs/users.txt
setpriv --reuid=prosody --regid=prosody --init-groups prosody -F --config $cfg &
im=$!
java stubs/ShopServer.java stubs/users.txt $run/shop.p12 changeit $run/uploads > $run/shop.log 2>&1 &
shop=$!
trap 'kill $im $shop; rm -rf $IM_DATA' EXIT
for i in $(seq 60); do
	(echo > /dev/tcp/127.0.0.1/5222 && echo > /dev/tcp/127.0.0.1/443) 2> /dev/null && break
	sleep 1
done
"$@"
