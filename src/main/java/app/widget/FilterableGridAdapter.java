/*
 * Abstract BaseAdapter that must also provide a Filter; it declares no members of its own.
 */
package app.widget;

import android.widget.BaseAdapter;
import android.widget.Filterable;

public abstract class FilterableGridAdapter extends BaseAdapter implements Filterable {

}
