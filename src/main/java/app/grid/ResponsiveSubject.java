/*
 * Supplies an Activity through a single getter.
 */
package app.grid;

import android.app.Activity;

public interface ResponsiveSubject {
  Activity getResponsiveSubject();
}
