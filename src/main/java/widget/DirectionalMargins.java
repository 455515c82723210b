/*
 * Stores relative start and end margins and resolves them to left and right for the current
 * direction.
 */
package widget;

public final class DirectionalMargins {
    public boolean hasRelative;
    public boolean isRtl;
    public int explicitLeft;
    public int explicitRight;
    public int resolvedRight;
    public int resolvedLeft;
    public int rawEnd;
    public int rawStart;

    /**
     * Integer.MIN_VALUE means unset and leaves that side's resolved value as it was. Example: with
     * isRtl true, start 8 and end MIN_VALUE set resolvedRight to 8 and keep resolvedLeft.
     */
    public final void setRelative(int start, int end) {
        this.rawStart = start;
        this.rawEnd = end;
        this.hasRelative = true;
        if (this.isRtl) {
            if (end != Integer.MIN_VALUE) {
                this.resolvedLeft = end;
            }
            if (start != Integer.MIN_VALUE) {
                this.resolvedRight = start;
                return;
            }
            return;
        }
        if (start != Integer.MIN_VALUE) {
            this.resolvedLeft = start;
        }
        if (end != Integer.MIN_VALUE) {
            this.resolvedRight = end;
        }
    }
}
