/*
 * Pastes clip content into an editable TextView as an OnReceiveContentListener. The first non-null
 * item replaces the selection, and later ones go after a newline at the cursor. Returning null
 * reports that everything was consumed.
 */
package app.content;

import android.content.ClipData;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.OnReceiveContentListener;

public final class ContentReceiver implements OnReceiveContentListener {
  @Override
  public ContentInfoCompat onReceiveContent(View view, ContentInfoCompat payload) {
    if (Log.isLoggable("ReceiveContent", Log.DEBUG)) {
      Log.d(
          "ReceiveContent",
          "onReceive: " + payload);
    }
    ContentInfoCompat r = payload;
    // A payload whose t() value is 2 is returned unconsumed.
    if (r.a.t() == 2) {
      return r;
    }
    androidx.core.view.g_2 e = r.a;
    ClipData clip = e.e();
    int flags = e.k();
    // The view must be a TextView with Editable text, or these casts throw.
    TextView target = (TextView) view;
    Editable editable = (Editable) target.getText();
    Context context = target.getContext();
    boolean didFirst = false;
    for (int i = 0; i < clip.getItemCount(); i++) {
      ClipData.Item item = clip.getItemAt(i);
      CharSequence text;
      // When flag bit 1 is set, the text is taken as plain text and Spanned results become a
      // String; otherwise styled text is kept.
      if ((flags & 1) != 0) {
        text = item.coerceToText(context);
        text = text instanceof Spanned ? text.toString() : text;
      } else {
        text = item.coerceToStyledText(context);
      }
      if (text != null) {
        if (didFirst) {
          editable.insert(Selection.getSelectionEnd(editable), "\n");
          editable.insert(Selection.getSelectionEnd(editable), text);
        } else {
          didFirst = true;
          int selStart = Selection.getSelectionStart(editable);
          int selEnd = Selection.getSelectionEnd(editable);
          // Order and clamp the bounds: a selection of 5..2 gives 2..5, and -1 becomes 0.
          int start = Math.max(0, Math.min(selStart, selEnd));
          int end = Math.max(0, Math.max(selStart, selEnd));
          // Moving the cursor to end first lets it follow the replacement, so later items are
          // inserted after it.
          Selection.setSelection(editable, end);
          editable.replace(start, end, text);
        }
      }
    }
    return null;
  }
}
