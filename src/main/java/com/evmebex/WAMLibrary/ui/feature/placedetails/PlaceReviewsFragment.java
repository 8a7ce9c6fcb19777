/*
 * Shows a place's reviews in one list. Google reviews come first under a header row, then
 * Foursquare tips under their own header, or a single no-reviews row when neither source gives
 * anything. The host activity must implement TagHandler, which onAttach checks, and it is told the
 * fragment's tag each time the view is created. showGoogleReviews builds a fresh ReviewAdapter and
 * must run before showFoursquareTips, which appends to that adapter. Both inputs are kept in
 * fields and saved in onSaveInstanceState, so onCreateView can replay the two calls in the same
 * order after recreation.
 */
package com.EvmeBex.WAMLibrary.ui.feature.placedetails;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.EvmeBex.WorldAroundMe.R;

import com.EvmeBex.WAMLibrary.data.api.model.placedetails.Review;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.parceler.Parcels;

import unnamed.StringIdentity;

public class PlaceReviewsFragment extends ListFragment {

    /**
     * Set by the first Google review that passes the length filter and never reset, so a second
     * showGoogleReviews call adds no second header. showFoursquareTips reads it to know whether
     * any Google review was shown.
     */
    private boolean headerAdded = false;
    /**
     * These three lists run in parallel: index i in each belongs to the same tip. They are saved
     * and restored as string array lists.
     */
    private ArrayList<String> foursquareUserNames = new ArrayList<>();
    private ArrayList<String> foursquareTips = new ArrayList<>();
    private ArrayList<String> foursquareTipDates = new ArrayList<>();
    /**
     * Taken from the activity in onCreateView and used by ReviewAdapter.getView to inflate rows,
     * so rows can only be built after the view exists.
     */
    private LayoutInflater inflater;
    private ListView listView;
    /**
     * Created only by showGoogleReviews, and only while an activity is attached.
     * showFoursquareTips adds to it but never creates it.
     */
    private ReviewAdapter adapter;
    /**
     * The last Google reviews passed in, kept for onSaveInstanceState. It is null until
     * showGoogleReviews runs, so a null list can be saved and later restored.
     */
    private List<Review> reviews;
    private TagHandler tagHandler;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails fast with a message naming the activity, rather than surfacing later
            // when onCreateView calls handleTag.
            tagHandler = (TagHandler) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement TagHandler");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with the parameter inflater, but the field holds the activity's
        // inflater, and list rows are built with that one.
        this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.place_details_review_fragment, container, false);
        listView = (ListView) view.findViewById(android.R.id.list);

        tagHandler.handleTag(this.getTag());

        if (savedInstanceState != null) {
            reviews = Parcels.unwrap(savedInstanceState.getParcelable("googleReviews"));
            foursquareUserNames = savedInstanceState.getStringArrayList("foursquareUserNames");
            foursquareTips = savedInstanceState.getStringArrayList("foursquareTips");
            foursquareTipDates = savedInstanceState.getStringArrayList("foursquareTipDates");

            // Display is only replayed when Google reviews were saved, because showFoursquareTips
            // appends to the adapter that showGoogleReviews creates.
            if (reviews != null) {
                showGoogleReviews(reviews);
                showFoursquareTips(foursquareUserNames, foursquareTips, foursquareTipDates);
            }
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The review list goes through Parceler so it can be stored in the Bundle. onCreateView
        // unwraps it under the same key.
        outState.putParcelable("googleReviews", Parcels.wrap(reviews));
        outState.putStringArrayList("foursquareUserNames", foursquareUserNames);
        outState.putStringArrayList("foursquareTips", foursquareTips);
        outState.putStringArrayList("foursquareTipDates", foursquareTipDates);
    }

    /**
     * Stores the list, then builds rows only if an activity is attached: a header before the first
     * kept review, then one row per review whose text is longer than 5 characters. For example,
     * texts "Good" (4 characters) and "Great food" (10) give two rows: the header and "Great
     * food". The header reuses the FSQTips marker so it renders as a source-header row.
     */
    public void showGoogleReviews(List<Review> reviews) {
        this.reviews = reviews;

        if (getActivity() != null) {
            Vector<ReviewItem> authors = new Vector<>();

            // The medium date format follows the device's locale settings.
            DateFormat df = android.text.format.DateFormat.getMediumDateFormat(getActivity());
            for (int i = 0; i < reviews.size(); i++) {
                Review review = reviews.get(i);
                // Texts of 5 characters or fewer are dropped. If every review is dropped, no
                // header is added and headerAdded stays false.
                if (review.getText().length() > 5) {
                    if (!headerAdded) {
                        authors.add(new ReviewItem("FSQTips", this.getResources().getString(R.string.googleReviews), ""));
                        headerAdded = true;
                    }

                    String text = StringIdentity.identity(review.getText());
                    // review time is in seconds
                    String date = df.format(new Date(review.getTime() * 1000L));
                    authors.add(new ReviewItem(review.getAuthorName(), text, date));
                }
            }

            adapter = new ReviewAdapter(getActivity(), R.layout.reviews_listitem,
                    R.id.description_review_author, authors);
            listView.setAdapter(adapter);
            listView.setTextFilterEnabled(true);
        }
    }

    /**
     * Appends to the existing adapter. When no Google review was kept and there are no tips, it
     * adds only the no-reviews row. Otherwise a tips header comes first, then one row per user
     * name, reading the same index from the tips and dates lists, so the three lists must be the
     * same length.
     */
    public void showFoursquareTips(ArrayList<String> foursquareUserNames, ArrayList<String> foursquareTips, ArrayList<String> foursquareTipDates) {
        this.foursquareUserNames = foursquareUserNames;
        this.foursquareTips = foursquareTips;
        this.foursquareTipDates = foursquareTipDates;

        if (!headerAdded && foursquareTips.size() == 0) {
            adapter.add(new ReviewItem("NOREVIEWS", "", ""));
        }

        if (foursquareTips.size() != 0) {
            adapter.add(new ReviewItem("FSQTips", this.getResources().getString(R.string.foursquareTips), ""));
        }
        for (int i = 0; i < foursquareUserNames.size(); i++) {
            adapter.add(new ReviewItem(foursquareUserNames.get(i), foursquareTips.get(i),
                    this.foursquareTipDates.get(i)));
        }

        adapter.notifyDataSetChanged();


    }

    /**
     * One list row. author doubles as the row-kind marker: NOREVIEWS selects the placeholder
     * layout and FSQTips the header layout, and for a header the title is held in text.
     */
    private class ReviewItem {
        protected String author;
        protected String text;
        protected String date;

        ReviewItem(String author, String text, String date) {
            this.author = author;
            this.text = text;
            this.date = date;
        }
    }

    private class ReviewAdapter extends ArrayAdapter<ReviewItem> {

        public ReviewAdapter(Context context, int resource, int textViewResourceId, List<ReviewItem> objects) {
            super(context, resource, textViewResourceId, objects);
        }

        // 3: no reviews placeholder, 2: source header, 0: single review
        @Override
        public int getItemViewType(int position) {
            return (this.getItem(position).author.contentEquals("NOREVIEWS") ? 3 :
                    this.getItem(position).author.contentEquals("FSQTips") ? 2 : 0);
        }

        @Override
        public int getViewTypeCount() {
            // The count must be larger than the biggest type returned (3), because ListView uses
            // each type as an index into its pool of recycled views.
            return 4;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            ReviewItem item = this.getItem(position);

            // The placeholder layout binds no text, so a recycled view is returned unchanged.
            if (this.getItemViewType(position) == 3) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.reviews_noreviews, parent, false);
                    holder = new ViewHolder();
                    convertView.setTag(holder);
                }
            } else if (this.getItemViewType(position) == 2) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.reviews_source_name, parent, false);
                    holder = new ViewHolder();
                    holder.textView = (TextView) convertView.findViewById(R.id.reviewSourceName);
                    convertView.setTag(holder);
                } else {
                    // ListView only passes back a view of the same type, so its tag is the holder
                    // set up for this layout.
                    holder = (ViewHolder) convertView.getTag();
                }

                holder.textView.setText(item.text);
            } else {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.reviews_listitem, parent, false);
                    holder = new ViewHolder();
                    holder.authorView = (TextView) convertView.findViewById(R.id.description_review_author);
                    holder.textView = (TextView) convertView.findViewById(R.id.description_review_content);
                    holder.dateView = (TextView) convertView.findViewById(R.id.description_review_date);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                holder.authorView.setText(item.author);
                holder.textView.setText(item.text);
                holder.dateView.setText(item.date);
            }

            return convertView;
        }

        /**
         * Caches the looked-up TextViews so recycled rows skip findViewById. A header uses only
         * textView, and the placeholder's holder stays empty.
         */
        private class ViewHolder {
            private TextView authorView = null;
            private TextView textView = null;
            private TextView dateView = null;
        }
    }

    /**
     * Implemented by the host activity, which receives this fragment's tag from onCreateView each
     * time the view is created.
     */
    public interface TagHandler {
        void handleTag(String tag);
    }
}
