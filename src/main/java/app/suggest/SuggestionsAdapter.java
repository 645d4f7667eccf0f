package app.suggest;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

/**
 * Search suggestions adapter: asks the searchable's suggestion provider for rows matching the
 * typed text while the search view shows, and lists their first text column.
 */
public class SuggestionsAdapter extends ResourceCursorAdapter implements SuggestionFilter.CursorOwner {
    /** The search view the suggestions drop down from. */
    public final View searchView;
    /** Where the suggestions come from. */
    public final SearchableInfo searchable;
    public final Context context;

    public SuggestionsAdapter(Context context, View searchView, SearchableInfo searchable) {
        super(context, android.R.layout.simple_list_item_1);
        this.context = context;
        this.searchView = searchView;
        this.searchable = searchable;
    }

    /** Rows of the searchable's suggestion provider for the query; null without a provider. */
    public Cursor querySuggestions(SearchableInfo searchable, String query) {
        if (searchable == null || searchable.getSuggestAuthority() == null) {
            return null;
        }
        Uri.Builder builder = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(searchable.getSuggestAuthority()).query("").fragment("");
        if (searchable.getSuggestPath() != null) {
            builder.appendEncodedPath(searchable.getSuggestPath());
        }
        builder.appendPath(SearchManager.SUGGEST_URI_PATH_QUERY);
        String selection = searchable.getSuggestSelection();
        String[] selectionArgs = null;
        if (selection != null) {
            selectionArgs = new String[]{query};
        } else {
            builder.appendPath(query);
        }
        return context.getContentResolver().query(builder.build(), null, selection, selectionArgs, null);
    }

    /** Shows the new rows (closing the old cursor). */
    public void showSuggestions(Cursor cursor) {
        changeCursor(cursor);
    }

    /** The text a picked row puts into the search box: its query column, else its first text. */
    public CharSequence rowQueryText(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        String text = column(cursor, SearchManager.SUGGEST_COLUMN_QUERY);
        return text != null ? text : column(cursor, SearchManager.SUGGEST_COLUMN_TEXT_1);
    }

    private static String column(Cursor cursor, String name) {
        int index = cursor.getColumnIndex(name);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    @Override
    public Filter getFilter() {
        return new SuggestionFilter(this);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(layout, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView text = view.findViewById(android.R.id.text1);
        if (text != null) {
            text.setText(column(cursor, SearchManager.SUGGEST_COLUMN_TEXT_1));
        }
    }
}
