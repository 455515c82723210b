package widget;

/** Told when the edit bar's centre title changes (VEditLayout; VToolbar implements it). */
public interface TitleCallback {
    void onTitleTextChanged();

    void onTitleColorChanged();

    void onTitleAlphaChanged();
}
