// Members of GridMetrics (src/main/java/app/grid/GridMetrics.java) moved out of the build, unchanged: nothing in the build calls them, and they need what this class path cannot name: emoji2's EmojiSpan (not a dependency), the obfuscated androidx.core.view.w_2 and androidx.profileinstaller.e, and the missing callback.EventCallback, input.TextInputConnection, ui.shape.LegacyViewController and widget.StateListener.
// This file is outside every source root; the README names it.
import android.os.Build;
import android.text.Editable;
import android.text.Selection;
import android.view.View;

import androidx.core.view.w_2;
import androidx.emoji2.text.EmojiSpan;

import callback.EventCallback;

import input.TextInputConnection;

import ui.shape.LegacyViewController;

import widget.StateListener;

import java.io.Serializable;

public final class GridMetrics
    implements androidx.profileinstaller.e, StateListener, EventCallback {
  /**
   * Picks the controller by API level: on Android 11 (R, API 30) and above it constructs w_2 with
   * the view, and below that LegacyViewController.
   */
  public GridMetrics(View view) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      new w_2(view);
    } else {
      new LegacyViewController(view);
    }
  }

  /**
   * Deletes whole emoji spans next to a collapsed cursor. It widens the cursor by the requested
   * lengths, stretches that range to cover every EmojiSpan it touches, and deletes the result in
   * one batch edit. Returns true only when something was deleted.
   */
  public static boolean deleteSpanAroundSelection(
      TextInputConnection connection,
      Editable content,
      int beforeLength,
      int afterLength,
      boolean inCodePoints) {
    // A null text or a negative length leaves the text untouched and returns false.
    if (content == null || beforeLength < 0 || afterLength < 0) return false;

    int selectionStart = Selection.getSelectionStart(content);
    int selectionEnd = Selection.getSelectionEnd(content);

    // Text without a cursor, where Selection reports -1, has nothing to delete around.
    if (selectionStart == -1 || selectionEnd == -1) {
      return false;
    }

    // Only a collapsed cursor is handled; a real selection returns false.
    if (selectionStart != selectionEnd) {
      return false;
    } else {
      if (inCodePoints) {
        // Widen the range by whole code points; an unpaired surrogate gives up.
        final int codePointBeforeLength = Math.max(beforeLength, 0);
        final int origLength = content.length();
        // A cursor beyond the text's end marks the start as failed (-1).
        if (selectionStart < 0 || origLength < selectionStart || codePointBeforeLength < 0) {
          selectionStart = -1;
        } else {
          // Walks backward one code unit at a time and counts a surrogate pair as one code point.
          // Example: text a, 😀, b with the cursor at 3 and beforeLength 1: index 2 is a low
          // surrogate, index 1 the high one, so count becomes 1 and the start moves to 1.
          int count = 0;
          int currentIndex = selectionStart;
          boolean lastCodeUnitIsSurrogateFirst = false;
          while (count < codePointBeforeLength) {
            // Running out of text before the count is reached clamps the start to 0, unless the
            // walk stopped in the middle of a pair.
            if (currentIndex <= 0) {
              selectionStart =
                  lastCodeUnitIsSurrogateFirst ? -1 : 0; // skip unpaired surrogate
              break;
            }
            final char c = content.charAt(--currentIndex);
            if (lastCodeUnitIsSurrogateFirst) {
              if (Character.isHighSurrogate(c)) {
                ++count;
                lastCodeUnitIsSurrogateFirst = false;
                selectionStart = currentIndex;
              } else {
                selectionStart = -1;
                break;
              }
            } else {
              if (Character.isSurrogate(c)) {
                lastCodeUnitIsSurrogateFirst = true;
                // A high surrogate met first while walking backward has no low surrogate after it,
                // so the range fails.
                if (Character.isHighSurrogate(c)) {
                  selectionStart = -1;
                  break;
                }
              } else {
                ++count;
                selectionStart = currentIndex;
              }
            }
          }
        }

        final int codePointAfterLength = Math.max(afterLength, 0);
        final int currentLength = content.length();
        if (selectionEnd < 0 || currentLength < selectionEnd || codePointAfterLength < 0) {
          selectionEnd = -1;
        } else {
          // The forward walk mirrors the backward one: a high surrogate must be followed by a low
          // one, and the end moves only after a whole code point, so a pair advances it by 2.
          int currentIndex = selectionEnd;
          int count = 0;
          boolean lastCodeUnitIsSurrogateEnd = false;
          while (count < codePointAfterLength) {
            // At the text's end, the end stays at the last whole code point reached; a dangling
            // high surrogate fails it instead.
            if (currentIndex >= currentLength) {
              selectionEnd = lastCodeUnitIsSurrogateEnd ? -1 : selectionEnd;
              break;
            }
            final char c = content.charAt(currentIndex);
            if (lastCodeUnitIsSurrogateEnd) {
              if (Character.isLowSurrogate(c)) {
                ++count;
                ++currentIndex;
                lastCodeUnitIsSurrogateEnd = false;
                selectionEnd = currentIndex;
              } else {
                selectionEnd = -1;
                break;
              }
            } else {
              if (Character.isSurrogate(c)) {
                lastCodeUnitIsSurrogateEnd = true;
                if (Character.isLowSurrogate(c)) {
                  selectionEnd = -1;
                  break;
                } else {
                  ++currentIndex;
                }
              } else {
                ++count;
                ++currentIndex;
                selectionEnd = currentIndex;
              }
            }
          }
        }
        // If either walk failed, nothing is deleted.
        if (selectionStart == -1 || selectionEnd == -1) {
          return false;
        }
      } else {
        // Counts here are code units, clamped to the text: cursor 2 with beforeLength 5 gives
        // start 0.
        selectionStart = Math.max(selectionStart - beforeLength, 0);
        selectionEnd = Math.min(selectionEnd + afterLength, content.length());
      }
    }
    // Only EmojiSpans overlapping the widened range matter; if there are none, the method returns
    // false and the text stays as it is.
    EmojiSpan[] spans =
        content.getSpans(selectionStart, selectionEnd, EmojiSpan.class);
    if (spans != null && spans.length > 0) {
      int deleteStart = selectionStart;
      int deleteEnd = selectionEnd;
      // The delete range grows to the union of the range and every span found, so a partly covered
      // emoji is removed whole: range 3..4 and a span at 2..6 delete 2..6.
      for (EmojiSpan span : spans) {
        final int spanStart = content.getSpanStart(span);
        final int spanEnd = content.getSpanEnd(span);
        deleteStart = Math.min(spanStart, deleteStart);
        deleteEnd = Math.max(spanEnd, deleteEnd);
      }
      deleteStart = Math.max(deleteStart, 0);
      deleteEnd = Math.min(deleteEnd, content.length());
      // The delete runs between beginBatchEdit and endBatchEdit on the connection.
      connection.beginBatchEdit();
      content.delete(deleteStart, deleteEnd);
      connection.endBatchEdit();
      return true;
    }
    return false;
  }

  /**
   * Both callbacks have empty bodies, so state changes and events have no effect here.
   */
  @Override
  public void onStateChanged() {}

  @Override
  public void onEvent(int eventType, Serializable eventArgs) {}
}
