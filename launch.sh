#!/bin/sh
# Starts the dictionary in the Equinox runtime that "mvn package" assembles in target/runtime.
# "launch.sh test" starts the test application instead, which runs the tests inside the same
# runtime and exits 1 when one fails. Needs an X display (xvfb-run -a where there is none).
cd "$(dirname "$0")/target/runtime" || exit 1
JAVA="${JAVA_HOME:+$JAVA_HOME/bin/}java"
app=jalleZo.ui.application
guard=
bundles=$(ls -d "$PWD"/plugins/*)
if [ "$1" = test ]; then
	app=jalleZo.ui.tests.application
	guard="timeout 600"
	bundles="$bundles $(ls -d "$PWD"/test-plugins/*) $(dirname "$PWD")/test-classes"
	rm -rf workspace
fi
list=
for bundle in $bundles; do
	case "$(basename "$bundle")" in
		org.eclipse.osgi-*) continue ;;
		org.apache.felix.scr-*|org.eclipse.equinox.event-*|org.eclipse.equinox.common-*) start=@2:start ;;
		org.eclipse.core.runtime-*) start=@start ;;
		*) start= ;;
	esac
	list="$list${list:+,}reference:file:$bundle$start"
done
mkdir -p configuration home
cat > configuration/config.ini <<END
osgi.bundles=$list
osgi.bundles.defaultStartLevel=4
eclipse.application=$app
org.osgi.framework.system.capabilities.extra=osgi.extender;osgi.extender="osgi.serviceloader.processor";version:Version="1.0"
END
HOME="$PWD/home" exec $guard "$JAVA" --enable-native-access=ALL-UNNAMED -Duser.home="$PWD/home" \
	-Dosgi.framework="file:$(ls "$PWD"/plugins/org.eclipse.osgi-*.jar)" \
	-jar org.eclipse.equinox.launcher-1.8.0.jar -install "$PWD" -configuration "$PWD/configuration" \
	-data "$PWD/workspace" -consoleLog -clean
