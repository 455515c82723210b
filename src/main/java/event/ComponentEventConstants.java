package event;

/** Version of the launcher's component-event protocol that this SDK speaks. */
public final class ComponentEventConstants {
    public static final int EVENT_VERSION = 1;
}
