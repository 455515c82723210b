/*
 * Empty final class with no members; each LauncherStub creates one instance of it.
 */
package a.a.b.a.component;

public final class ComponentMarker {
}
