#!/bin/bash
# Builds the plug-in and starts it in an Eclipse 4.26 IDE assembled from Debian's packages and a
# few Maven Central bundles.
#   ./run-eclipse.sh [workspace-folder]        (default: target/workspace)
# Needs DISPLAY (e.g. `Xvfb :99 & export DISPLAY=:99`). JUMP_USER_PERMISSIONS overrides the
# user's permissions (comma-separated; set it empty for a user with none).
set -euo pipefail
ROOT=$(cd "$(dirname "$0")" && pwd)
WORKSPACE=$(realpath -m "${1:-$ROOT/target/workspace}")
cd "$ROOT"
CONFIG=$ROOT/target/eclipse-config
HOST=$ROOT/target/host
PERMISSIONS=${JUMP_USER_PERMISSIONS-USER_PERMISSION_PERFORM_CASCADA_PUBLISH,USER_PERMISSION_PERFORM_CASCADA_RECOMMEND,USER_PERMISSION_VIEW_CASCADA_USER}
: "${DISPLAY:?set DISPLAY, e.g. Xvfb :99 & export DISPLAY=:99}"

mvn -B -q package -DskipTests

if [ ! -d /usr/lib/eclipse/plugins ]; then
    SUDO=; [ "$(id -u)" = 0 ] || SUDO=sudo
    $SUDO apt-get update
    $SUDO apt-get install -y libeclipse-ui-ide-application-java libeclipse-ui-navigator-resources-java \
        libeclipse-ui-editors-java libeclipse-team-ui-java libeclipse-compare-java \
        libeclipse-emf-ecore-change-java libequinox-event-java libfelix-scr-java libbatik-java \
        libcommons-jxpath-java libservlet-api-java libgtk-3-0 xvfb
fi

ARCH=$(uname -m)
mkdir -p "$HOST"
for artifact in \
    org.eclipse.platform:org.eclipse.swt:3.122.0 \
    org.eclipse.platform:org.eclipse.swt.gtk.linux.$ARCH:3.122.0 \
    org.osgi:org.osgi.service.prefs:1.1.2 \
    org.osgi:org.osgi.service.cm:1.6.1 \
    org.osgi:org.osgi.service.component:1.5.1 \
    org.osgi:org.osgi.service.event:1.4.1 \
    org.osgi:org.osgi.util.promise:1.3.0 \
    org.osgi:org.osgi.util.function:1.2.0 \
    org.bouncycastle:bcprov-jdk18on:1.77 \
    org.bouncycastle:bcpg-jdk18on:1.77 \
    org.tukaani:xz:1.9 \
    commons-lang:commons-lang:2.6 \
    commons-net:commons-net:3.11.1; do
    IFS=: read -r _ id version <<< "$artifact"
    [ -f "$HOST/$id-$version.jar" ] ||
        mvn -B -q dependency:copy -Dartifact="$artifact" -DoutputDirectory="$HOST"
done

bundles=()
for jar in /usr/lib/eclipse/plugins/*.jar; do
    case "$(basename "$jar")" in
        org.eclipse.osgi_*|org.eclipse.equinox.launcher*|org.eclipse.osgi.services_*|org.eclipse.swt*) ;;
        *) bundles+=("$jar") ;;
    esac
done
for name in org.apache.felix.scr batik-css batik-util batik-gui-util batik-i18n batik-constants \
    batik-shared-resources xml-apis-ext atinject-jsr330-api icu4j jna jna-platform commons-io \
    geronimo-annotation-1.3-spec jakarta-annotation-api commons-jxpath servlet-api; do
    # jakarta-annotation-api is not shipped by every Debian release, and no 4.26 bundle needs it.
    if [ -e "/usr/share/java/$name.jar" ]; then bundles+=("/usr/share/java/$name.jar"); fi
done
bundles+=("$HOST"/*.jar "$ROOT"/target/*.jar)

entries=()
for jar in "${bundles[@]}"; do
    case "$(basename "$jar")" in
        org.apache.felix.scr.jar|org.eclipse.equinox.common_*|org.eclipse.equinox.event_*) level=@2:start ;;
        org.eclipse.core.runtime_*) level=@start ;;
        *) level= ;;
    esac
    entries+=("reference\\:file\\:$jar$level")
done

# A fresh configuration each start, so the OSGi cache never holds an older plug-in jar.
rm -rf "$CONFIG"
mkdir -p "$CONFIG" "$WORKSPACE"
{
    echo "osgi.bundles=$(IFS=,; echo "${entries[*]}")"
    echo "osgi.bundles.defaultStartLevel=4"
    echo "eclipse.application=org.eclipse.ui.ide.workbench"
} > "$CONFIG/config.ini"

exec java -Djump.user.permissions="$PERMISSIONS" -jar /usr/share/java/eclipse-osgi.jar \
    -configuration "$CONFIG" -data "$WORKSPACE" -clean -consoleLog
