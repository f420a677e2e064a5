/*
 * Lists every row behind ActivityProvider.CONTENT_URI. onActivityCreated starts a cursor loader
 * and installs an adapter that has no cursor yet. The loader callbacks swap each delivered cursor
 * into the adapter, and swap it out again on reset. Each bound row shows a relative time, a
 * comma-separated list of the report flags set to 1, the street and city, and an image sized to
 * the screen width. A fragment-level position field makes rows animate in only while the list
 * moves towards higher positions.
 */
package sk.obdevik.pad.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

import sk.lantemex.ImageConfig;
import sk.obdevik.pad.R;
import sk.obdevik.pad.app.App;
import sk.obdevik.pad.dao.ReportDao;
import sk.obdevik.pad.providers.ActivityProvider;
import sk.obdevik.pad.utils.TimeUtility;

public class ActivitiesFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Cursor position of the last row bound, shared across all rows. Starting at -1 means the
     * first row bound (position 0) counts as moving forward and is animated.
     */
    private int lastPosition = -1;

    private static final int ACTIVITIES_LOADER = 1;

    private ActivitiesAdapter adapter;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The id ties this request to onCreateLoader, whose loader is reused across calls that use
        // the same id.
        getLoaderManager().initLoader(ACTIVITIES_LOADER, null, this);

        // The adapter starts empty and shows rows only once onLoadFinished swaps in a cursor. The
        // flag makes it register a content observer on whichever cursor it holds.
        adapter = new ActivitiesAdapter(App.getContext(), null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        setListAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_activities, container, false);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // A null projection, selection and sort order request all columns and all rows in the
        // provider's default order. The getColumnIndex lookups in the adapter rely on those
        // columns being present.
        return new CursorLoader(getActivity(), ActivityProvider.CONTENT_URI, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // swapCursor does not close the old cursor, which is left to the loader that owns it.
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Drops the adapter's reference so it stops reading a cursor the loader is about to
        // release.
        adapter.swapCursor(null);
    }

    /**
     * Reads the current display width in pixels. It needs the fragment to be attached, because it
     * goes through getActivity().
     */
    private int getScreenWidth() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }


    private final class ActivitiesAdapter extends CursorAdapter {

        public ActivitiesAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }


        /**
         * Looks up the twelve flag columns on every call and turns each one equal to 1 into its
         * string resource, and every other flag into an empty string. For example, if only ZEBRA
         * and BLOKER are 1, the result is the zebra text, then ", ", then the bloker text. Any
         * read failure surfaces in bindView's try block.
         */
        private String diagnosisToString(Cursor cursor) {
            int ciaroslepecIndex = cursor.getColumnIndex(ReportDao.Properties.CIAROSLEPEC.columnName);
            int zahradkarIndex = cursor.getColumnIndex(ReportDao.Properties.ZAHRADKAR.columnName);
            int simulantIndex = cursor.getColumnIndex(ReportDao.Properties.SIMULANT.columnName);
            int zebraIndex = cursor.getColumnIndex(ReportDao.Properties.ZEBRA.columnName);
            int chodecIndex = cursor.getColumnIndex(ReportDao.Properties.CHODEC.columnName);
            int ignorantIndex = cursor.getColumnIndex(ReportDao.Properties.IGNORANT.columnName);
            int parkovacIndex = cursor.getColumnIndex(ReportDao.Properties.PARKOVAC.columnName);
            int brankarIndex = cursor.getColumnIndex(ReportDao.Properties.BRANKAR.columnName);
            int blokerIndex = cursor.getColumnIndex(ReportDao.Properties.BLOKER.columnName);
            int cestarIndex = cursor.getColumnIndex(ReportDao.Properties.CESTAR.columnName);
            int krivakIndex = cursor.getColumnIndex(ReportDao.Properties.KRIVAK.columnName);
            int zastavovacIndex = cursor.getColumnIndex(ReportDao.Properties.ZASTAVOVAC.columnName);

             // The order of these adds fixes the order of the labels in the output.
             List<String> diagnosis = new ArrayList<String>(12);
            diagnosis.add(cursor.getInt(ciaroslepecIndex) == 1 ? getString(R.string.ciaroslepec) : "");
            diagnosis.add(cursor.getInt(zahradkarIndex) == 1 ? getString(R.string.zahradkar) : "");
            diagnosis.add(cursor.getInt(simulantIndex) == 1 ? getString(R.string.simulant) : "");
            diagnosis.add(cursor.getInt(zebraIndex) == 1 ? getString(R.string.zebra) : "");
            diagnosis.add(cursor.getInt(chodecIndex) == 1 ? getString(R.string.chodec) : "");
            diagnosis.add(cursor.getInt(ignorantIndex) == 1 ? getString(R.string.ignorant) : "");
            diagnosis.add(cursor.getInt(parkovacIndex) == 1 ? getString(R.string.parkovac) : "");
            diagnosis.add(cursor.getInt(brankarIndex) == 1 ? getString(R.string.brankar) : "");
            diagnosis.add(cursor.getInt(blokerIndex) == 1 ? getString(R.string.bloker) : "");
            diagnosis.add(cursor.getInt(cestarIndex) == 1 ? getString(R.string.cestar) : "");
            diagnosis.add(cursor.getInt(krivakIndex) == 1 ? getString(R.string.krivak) : "");
            diagnosis.add(cursor.getInt(zastavovacIndex) == 1 ? getString(R.string.zastavovac) : "");

            return join(diagnosis, ", ");
        }


        /**
         * Skips null and empty items and writes the delimiter only before the second and later
         * kept items. For example, ["a", "", "b"] gives "a, b", and a list of only empty items
         * gives "".
         */
        public String join(List<String> list, String delim) {
            StringBuilder sb = new StringBuilder();
            String loopDelim = "";

            for (String s : list) {
                if (!TextUtils.isEmpty(s)) {
                    sb.append(loopDelim);
                    sb.append(s);
                    loopDelim = delim;
                }
            }

            return sb.toString();
        }



        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The holder is cached in the view's tag, so the column indices are computed once per
            // view from the first cursor it was bound to. Later cursors must have the same column
            // layout.
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.tvStreet = view.findViewById(R.id.tvAddress);
                holder.tvDiagnosis = view.findViewById(R.id.tv_diagnosis);
                holder.tvDate = view.findViewById(R.id.tvDate);
                holder.ivImage = view.findViewById(R.id.ivImage);
                holder.dateIndex = cursor.getColumnIndex(ReportDao.Properties.Time.columnName);
                holder.streetIndex = cursor.getColumnIndex(ReportDao.Properties.Street.columnName);
                holder.cityIndex = cursor.getColumnIndex(ReportDao.Properties.City.columnName);
                holder.imageIndex = cursor.getColumnIndex(ReportDao.Properties.Picture1.columnName);
                view.setTag(holder);
            }
            // Formats the Time column in epoch milliseconds against the current time, for example
            // "5 minutes ago", at a resolution no finer than one second.
            holder.tvDate.setText(DateUtils.getRelativeTimeSpanString(cursor.getLong(holder.dateIndex), TimeUtility.now(), DateUtils.SECOND_IN_MILLIS));
            // An exception while building the diagnosis is only logged, so the rest of the row
            // still binds.
            try {
                holder.tvDiagnosis.setText(diagnosisToString(cursor));
            }catch (Exception e){
                e.printStackTrace();
            }
            holder.tvStreet.setText(cursor.getString(holder.streetIndex) + ", " + cursor.getString(holder.cityIndex));



        // Builds the image request from the Picture1 value with the screen width, a loading
        // drawable, a fade-in animation and both cache flags, targeting this row's ImageView, then
        // hands it to the app's image provider.
        ImageConfig config = ImageConfig.fromGallery(cursor.getString(holder.imageIndex), getActivity()).setWidth(getScreenWidth()).setLoadingResource(R.drawable.old_car_white).setAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in)).setMemCache(true).setDiskCache(true).to(holder.ivImage);
        App.getImageProvider().load(config);

        // animate only rows appearing while scrolling down
        int position = cursor.getPosition();
        // Binding position 5 right after 4 animates, while binding 3 right after 8 does not.
        // lastPosition is not reset when the cursor changes, so after a swap the lower positions
        // stay still until a bind exceeds the previous one.
        if (lastPosition < position){
            // Tilts the row 7 degrees about the X axis back to 0 over 500 ms, alongside a slide up
            // from 250 pixels below.
            ObjectAnimator.ofFloat(view, "rotationX", 7, 0).setDuration(500).start();
            TranslateAnimation translateAnim = new TranslateAnimation(0, 0, 250, 0);
            // Cancels any unfinished slide left on a recycled view before the new one starts.
            view.clearAnimation();
            translateAnim.setDuration(500);
            // Applies the 250-pixel offset before the animation starts, so the row does not flash
            // at its final place first.
            translateAnim.setFillBefore(true);
            view.startAnimation(translateAnim);
        }

        // Updated on every bind, so the direction is always judged against the row bound just
        // before.
        lastPosition = position;
    }



        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            // Inflates with no parent, so the root layout parameters of item_activity are not
            // resolved against the list.
            return getActivity().getLayoutInflater().inflate(R.layout.item_activity, null);
        }

        /**
         * Holds the row's views and the cursor column indices, so bindView skips findViewById and
         * getColumnIndex after the first bind of a view.
         */
        private final class ViewHolder {
            TextView tvStreet;
            TextView tvDiagnosis;
            TextView tvDate;
            ImageView ivImage;
            int dateIndex;
            int streetIndex;
            int cityIndex;
            int imageIndex;
        }
    }



}
