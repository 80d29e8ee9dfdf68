#!/usr/bin/env bash
# Builds the stand-in native libraries of this folder (tests only), a step of `mvn test-compile`:
# bash stubs/native/build.sh <JDK home> <build folder>
set -e
echo '#include <openssl/evp.h>' | gcc -E -x c - >/dev/null 2>&1 ||
  { echo "gcc or OpenSSL's headers (libssl-dev) missing: stubs/native not built"; exit 0; }
cc="gcc -shared -fPIC -O2 -Wall -I$1/include -I$1/include/linux"
out=$2; jni=$out/test-classes/koal/common/emengine/jni
mkdir -p $out/native $jni/sjk1014 $jni/sjk1219
for n in OpenSSLUtil SimpleEngine ShjEccEngine; do $cc -o $out/native/lib$n.so stubs/native/$n.c -lcrypto; done
# the SJK1014 and SJK1219 engines load theirs from the class path, under the names they give
$cc -o $jni/sjk1014/libSJK1014JniNativeImpl.so stubs/native/SJK1014JniNativeImpl.c -lcrypto
$cc -o $jni/sjk1219/SJK1219JniNativeImpl.so stubs/native/SJK1219JniNativeImpl.c -lcrypto
