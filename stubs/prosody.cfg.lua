-- 测试用聊天服务器的配置；Smack 3.2.1 只会 SASL PLAIN，所以不加密
data_path = ENV_IM_DATA
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
modules_enabled = { "roster", "saslauth", "disco" }
modules_disabled = { "s2s" }
log = { info = ENV_IM_DATA .. "/prosody.log" }

VirtualHost "im.shop.example"
