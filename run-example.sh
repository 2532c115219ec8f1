#!/bin/sh
# Starts the README's example: the stand-in back end on 127.0.0.1 and the host screen under
# Robolectric, run by a plain `java` outside surefire.
set -e
cd "$(dirname "$0")"
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt -Dmdep.excludeTypes=aar
exec java -Drobolectric.usePreinstrumentedJars=false -Djava.library.path=target/native --add-opens java.base/java.io=ALL-UNNAMED \
  -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" \
  com.example.host.ExampleHost
