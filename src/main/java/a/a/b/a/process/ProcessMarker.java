package a.a.b.a.process;

/**
 * Holds no state; LauncherStub creates one alongside a ComponentMarker.
 */
public final class ProcessMarker {
}
