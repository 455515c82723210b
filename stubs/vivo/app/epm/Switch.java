package vivo.app.epm;

/**
 * Stand-in for the vendor framework's exception-policy switch (not on a stock phone); the tree's
 * ExceptionPolicyManager stand-in only names it, and never hands one out.
 */
public class Switch {
}
