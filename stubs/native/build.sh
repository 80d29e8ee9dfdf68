#!/usr/bin/env bash
# Builds the stand-in native libraries of this folder (tests only), a step of `mvn test-compile`:
# bash stubs/native/build.sh <JDK home> <build folder>
set -e
echo '#include <openssl/evp.h>' | gcc -E -x c - >/dev/null 2>&1 ||
  { echo "gcc or OpenSSL's headers (libssl-dev) missing: stubs/native not built"; exit 0; }
cc="gcc -shared -fPIC -O2 -Wall -I$1/include -I$1/include/linux"
out=$2; sjk=$out/test-classes/koal/common/emengine/jni/sjk1014
mkdir -p $out/native $sjk
for n in OpenSSLUtil SimpleEngine ShjEccEngine; do $cc -o $out/native/lib$n.so stubs/native/$n.c -lcrypto; done
$cc -o $sjk/libSJK1014JniNativeImpl.so stubs/native/SJK1014JniNativeImpl.c -lcrypto
