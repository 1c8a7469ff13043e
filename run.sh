#!/usr/bin/env bash
# Builds the game and opens it in MicroEmulator's window, on the 240x320 phone of
# src/main/resources/device/device.xml. Keys: F1 and F2 are the left and right soft keys, then
# arrows, Enter and digits. The emulator closes when the game quits.
#   ./run.sh              window
#   ./run.sh --headless   no window, record store in memory (as the tests run it)
set -euo pipefail
cd "$(dirname "$0")"

mvn -q -B -Dstyle.color=never compile dependency:build-classpath -DincludeScope=runtime -Dmdep.outputFile=target/run.classpath
CP="target/classes:$(cat target/run.classpath)"

if [ "${1:-}" = "--headless" ]; then
	exec java -cp "$CP" org.microemu.app.Headless --rms memory --appclassloader system \
		--device device/device.xml --quit st.STA
fi
exec java -cp "$CP" org.microemu.app.Main --device device/device.xml --quit st.STA
