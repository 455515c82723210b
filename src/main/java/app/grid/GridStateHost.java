/*
 * Contract for views that hold grid layout settings, namely offset, indent, fold-page margin,
 * split-screen and card style. It also exposes their responsive state, its holder and an optional
 * custom override.
 */
package app.grid;

public interface GridStateHost {
  int getOffset();

  void setOffset(int offset);

  int getGridIndent();

  void setGridIndent(boolean enabled);

  int getIndentType();

  void setIndentType(int indentType);

  int getFoldPageMargin();

  void setFoldPageMargin(int margin);

  int getCustomDefaultIndent();

  void setCustomDefaultIndent(int margin);

  void setSplitScreen(boolean leftScreen);

  void setLeftSplitScreen(boolean leftScreen);

  void setCardStyle(boolean cardStyle);

  void setGridIndentListener(GridIndentListener gridIndentListener);

  ResponsiveState getResponsiveState();

  ResponsiveStateHolder getBaseStateManager();

  void setCustomResponsiveState(ResponsiveState customResponsiveState);
}
