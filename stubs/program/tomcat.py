# tomcat.py 的替代: 真正的是服务器自己的重启脚本, 不属于本项目。
# WebSrvCheck 执行 "python $HOME/program/tomcat.py quietRestart"; 这里只把这次请求记进 $HOME/tomcat_restart.log。
import os
import sys
import time

with open(os.path.join(os.environ.get("HOME", "."), "tomcat_restart.log"), "a") as f:
    f.write("%s %s\n" % (time.strftime("%Y-%m-%d %H:%M:%S"), " ".join(sys.argv[1:])))
print("restart requested: " + " ".join(sys.argv[1:]))
