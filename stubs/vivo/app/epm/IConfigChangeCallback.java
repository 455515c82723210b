package vivo.app.epm;

/**
 * Stand-in for the vendor framework's switch-change callback (not on a stock phone); the tree's
 * ExceptionPolicyManager stand-in only names it.
 */
public interface IConfigChangeCallback {
}
