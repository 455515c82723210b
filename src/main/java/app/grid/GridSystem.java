/*
 * Computes per-column widths for one grid tier from a window width. Margins on both sides and 8 dp
 * gaps between columns are subtracted, then the rest is split evenly. Plain and card widths differ
 * only in the margin used.
 */
package app.grid;

import reflect.w_2;

public final class GridSystem {

    public final int layout;
    public final int width;
    public final int columnCount;
    public final int margins;
    public final int cardMargins;
    public final int itemWidth;
    public final int cardItemWidth;

    public int availableWidth;

    public GridSystem(int windowWidth, int layout, int width, int sum, int margins, int cardMargins) {
        this.layout = layout;
        this.width = width;
        this.columnCount = sum;
        this.margins = margins;
        this.cardMargins = cardMargins;
        this.availableWidth = windowWidth;
        float gapWidth = 8;
        // Integer division floors the result; at 3 px per dp, 1080 px with 24 dp margins and 4
        // columns gives (1080-144-72)/4 = 216.
        this.itemWidth = (availableWidth - (GridMetrics.dpToPx(margins) * 2) - (GridMetrics.dpToPx(gapWidth) * (sum - 1))) / sum;
        w_2.logResponsiveDebug("calculateGridItemWidth " + toString());
        this.availableWidth = windowWidth;
        cardItemWidth = (availableWidth - (GridMetrics.dpToPx(cardMargins) * 2) - (GridMetrics.dpToPx(gapWidth) * (sum - 1))) / sum;
        w_2.logResponsiveDebug("calculateGridCardItemWidth " + toString());
    }

    @Override
    public String toString() {
        // The space and card entries are fixed text here, not fields.
        return "GridLayout{" +
                "layout=" + layout +
                ", width=" + width +
                ", sum=" + columnCount +
                ", space=8" +
                ", margins=" + margins +
                ", cardMargins=" + cardMargins +
                ", itemWidth=" + itemWidth +
                ", cardItemWidth=" + cardItemWidth +
                ", card=" + false +
                '}';
    }
}
