package ui.shape;

import androidx.annotation.NonNull;

/** A CornerSizeUnaryOperator which adds a fixed amount to the Corner. */
public final class CornerSizeAdder implements CornerSizeUnaryOperator {
  public final float offset;

  public CornerSizeAdder(float offset) {
    this.offset = offset;
  }

  @NonNull
  @Override
  public CornerSize apply(@NonNull CornerSize cornerSize) {
    // Rounded sizes pass through unchanged. Any other size gets the offset through
    // AddedCornerSize, which merges nested offsets.
    if (cornerSize instanceof RoundedCornerSize) {
      return cornerSize;
    }
    return new AddedCornerSize(offset, cornerSize);
  }
}
