#!/bin/sh
# Stand-in for the bridge engine's launcher (a host program that cannot be had here).
# Runs the stand-in engine (stubs/java/stubs/StandInLauncher.java) from the classes that
# `mvn -B verify` (or `mvn -B test-compile`) builds in this checkout's target/ folder.
ROOT="$(cd "$(dirname "$0")/../../.." && pwd)"
exec "${JAVA_HOME:+$JAVA_HOME/bin/}java" -cp "$ROOT/target/classes:$ROOT/target/test-classes" stubs.StandInLauncher "$@"
