#!/usr/bin/env bash
# 本机回环上的 SSH 服务器(Debian 的 openssh-server), 给 SSHTool 和 DirCopy 用:
# 127.0.0.1:22, 测试用户 sshtest/sshtest; 打开 j2ssh 0.2.9 能用的旧算法; 把主机公钥写进 known_hosts。
set -eu
if [ ! -x /usr/sbin/sshd ] || ! command -v scp >/dev/null; then
	apt-get update && apt-get install -y openssh-server openssh-client
fi
id sshtest >/dev/null 2>&1 || useradd -m -s /bin/bash sshtest
echo 'sshtest:sshtest' | chpasswd
mkdir -p /run/sshd
[ -f /etc/ssh/ssh_host_rsa_key ] || ssh-keygen -q -t rsa -N '' -f /etc/ssh/ssh_host_rsa_key
conf=/etc/ssh/sshd_monitor_config
cat > $conf <<CONF
ListenAddress 127.0.0.1
Port 22
HostKey /etc/ssh/ssh_host_rsa_key
PasswordAuthentication yes
KexAlgorithms +diffie-hellman-group1-sha1
HostKeyAlgorithms +ssh-rsa
Ciphers +3des-cbc
Subsystem sftp /usr/lib/openssh/sftp-server
PidFile /run/sshd_monitor.pid
CONF
if ! { [ -f /run/sshd_monitor.pid ] && kill -0 "$(cat /run/sshd_monitor.pid)" 2>/dev/null; }; then
	/usr/sbin/sshd -f $conf
fi
# j2ssh 读 ${user.home}/.ssh/known_hosts: "主机 ssh-rsa BASE64", 没有空行和 # 行
home=$(getent passwd "$(id -un)" | cut -d: -f6)
mkdir -p "$home/.ssh"
touch "$home/.ssh/known_hosts"
grep -q '^localhost,127.0.0.1 ' "$home/.ssh/known_hosts" ||
	echo "localhost,127.0.0.1 $(cut -d' ' -f1,2 /etc/ssh/ssh_host_rsa_key.pub)" >> "$home/.ssh/known_hosts"
