/*
 * Mutable material type and alpha settings, both starting at -1.
 */
package app.blur;

public final class BlurOptions {
  public int materialType = -1;
  public float materialAlpha = -1f;
}
