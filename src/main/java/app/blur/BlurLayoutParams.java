/*
 * RelativeLayout params read from XML attributes, plus a public blurEffect integer for each child
 * view.
 */
package app.blur;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public final class BlurLayoutParams extends RelativeLayout.LayoutParams {
  public int blurEffect;

  public BlurLayoutParams(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
