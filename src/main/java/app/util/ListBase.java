/*
 * Abstract base that adds nothing to k_2; subclasses supply all behavior.
 */
package app.util;

import kotlin.collections.k_2;

public abstract class ListBase extends k_2 {
}
