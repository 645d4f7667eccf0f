/*
 * Filtering runs in two steps: performFiltering queries suggestions on the filter thread only
 * while the search view and its window are visible, and publishResults hands a new cursor to the
 * adapter on the UI thread. A hidden view or a failed query yields zero results with no cursor.
 */
package app.suggest;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.Filter;

import androidx.cursoradapter.widget.CursorAdapter;

/**
 * Runs suggestion queries for the owner, which must also be a SuggestionsAdapter and a
 * CursorAdapter; any other owner fails with ClassCastException.
 */
public final class SuggestionFilter extends Filter {
    public final CursorOwner owner;

    public SuggestionFilter(CursorOwner owner) {
        this.owner = owner;
    }

    @Override
    public final Filter.FilterResults performFiltering(CharSequence charSequence) {
        SuggestionsAdapter adapter = (SuggestionsAdapter) this.owner;
        String query;
        // A null constraint is queried as the empty string.
        if (charSequence == null) {
            query = "";
        } else {
            query = charSequence.toString();
        }
        View view = adapter.searchView;
        Cursor cursor;
        // Skips the query when the view or its window is hidden, returning zero results.
        if (view.getVisibility() == View.VISIBLE && view.getWindowVisibility() == View.VISIBLE) {
            try {
                cursor = adapter.querySuggestions(adapter.searchable, query);
                if (cursor != null) {
                    // Forces the query to run on the filter thread
                    cursor.getCount();
                }
            } catch (RuntimeException e) {
                // Query exceptions are logged and treated as no cursor rather than passed on.
                Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.", e);
                cursor = null;
            }
        } else {
            cursor = null;
        }
        Filter.FilterResults filterResults = new Filter.FilterResults();
        if (cursor != null) {
            filterResults.count = cursor.getCount();
            filterResults.values = cursor;
        } else {
            filterResults.count = 0;
            filterResults.values = null;
        }
        return filterResults;
    }

    @Override
    public final void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
        CursorOwner cursorOwner = this.owner;
        Cursor cursor = ((CursorAdapter) cursorOwner).getCursor();
        Object obj = filterResults.values;
        // Nothing happens when there is no result or the cursor is already the adapter's current
        // one, so the same cursor is not shown twice.
        if (obj == null || obj == cursor) {
            return;
        }
        Cursor cursor2 = (Cursor) obj;
        ((SuggestionsAdapter) cursorOwner).showSuggestions(cursor2);
    }

    @Override
    public final CharSequence convertResultToString(Object obj) {
        Cursor cursor = (Cursor) obj;
        // A row's text comes from the adapter's rowQueryText for that cursor position.
        return ((SuggestionsAdapter) this.owner).rowQueryText(cursor);
    }

    public interface CursorOwner {
    }
}
