package blur;

/** Told of a blur layout's blur results (VBlurLinearLayout.setBlurResultCallback). */
public interface BlurCallback {
}
