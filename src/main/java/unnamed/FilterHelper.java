package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

/**
 * Builds the library's filter panel: one drop-down per filter, filled from the string arrays
 * "<filter>_value" (the stored values) and "<filter>_name" (the labels). Choosing another entry reports the filter name and its value to the FilterListener.
 */
public class FilterHelper {

    public interface FilterListener {
        void onFilterChanged(String prefName, String value);
    }

    /** Filters of the "trending" and "torrent" panels, in the order setup receives their values. */
    public static final String[] TRENDING_FILTERS = {"filter_media_type", "networks", "genres"};
    public static final String[] TORRENT_FILTERS = {"networks", "genres", "filter_years", "filter_abc"};

    public Activity activity;
    public FilterListener listener;

    public FilterHelper(Activity activity, FilterListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public String getValue(String prefName, String defaultValue) {
        return TorrentiumUtils.getStringPreference(prefName, defaultValue, activity);
    }

    /**
     * Replaces the content of layout with the drop-downs of panel ("trending" or "torrent"), each
     * showing its selected value (the first entry when the value is not listed).
     */
    public void setup(String panel, LinearLayout layout, String... selectedValues) {
        layout.removeAllViews();
        String[] filters = panel.equals("trending") ? TRENDING_FILTERS : TORRENT_FILTERS;
        for (int index = 0; index < filters.length && index < selectedValues.length; index++)
            layout.addView(createSpinner(filters[index], selectedValues[index]));
    }

    private Spinner createSpinner(final String filter, String selectedValue) {
        final String[] values = getArray(filter + "_value");
        String[] labels = getArray(filter + "_name");
        Spinner spinner = new Spinner(activity);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity,
                android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        int selected = 0;
        for (int index = 0; index < values.length; index++)
            if (values[index].equals(selectedValue)) selected = index;
        spinner.setSelection(selected);
        final String[] current = {values.length > 0 ? values[selected] : ""};
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner also reports its first selection; only a change is passed on.
                if (values[position].equals(current[0])) return;
                current[0] = values[position];
                listener.onFilterChanged(filter, values[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
        return spinner;
    }

    private String[] getArray(String name) {
        int id = activity.getResources().getIdentifier(name, "array", activity.getPackageName());
        return activity.getResources().getStringArray(id);
    }
}
