/*
 * Builds an explore screen as a GridView with one row per place group: each row shows a scaled
 * header image, a group title and up to six round buttons that report a place-type constant to the
 * host activity. onCreateView measures the screen, loads names, text sizes and the shake
 * animation, and fills a CategoryAdapter with nine rows. showGenovaCategories and
 * showDefaultCategories swap the grid between that adapter and a GenovaAdapter, which puts an
 * extra events row first, and genovaShown records which adapter is installed. Both adapters bind a
 * row the same way: reset the label sizes, fill the slots for that position, hide the unused
 * slots, then shrink any label word wider than 90 percent of a fifth of the screen. Button clicks
 * go to the host captured in onAttach, and tapping a row outside its buttons shakes the visible
 * buttons.
 */
package com.EvmeBex.WAMLibrary.ui.feature.explore;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.os.Build;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.EvmeBex.WorldAroundMe.R;

import com.EvmeBex.WAMLibrary.ui.base.BaseFragment;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import unnamed.LastLocation;
import unnamed.Log;

/**
 * Fragment holding the grid, both adapters and the helpers they share. Every adapter binding reads
 * fields set in onCreateView (screenWidth, categoryNames, the text sizes, inflater), so no row can
 * be bound before that method has run.
 */
public class ExploreHomeFragment extends BaseFragment {
    //the final category names to be shown(can be either default or genova)
    private String[] categoryNames = new String[9];

    //widths
    private int screenWidth;
    /**
     * Width that each header bitmap is scaled down to. It equals screenWidth, except on a tablet
     * in landscape, where it is half of screenWidth.
     */
    private int itemWidth;

    //icons, startup icons will be the default categories
    private Integer[] categoryIcons = {R.drawable.image_explore_eatdrink,
            R.drawable.image_explore_money,
            R.drawable.image_explore_enjoy,
            R.drawable.image_explore_fuel,
            R.drawable.image_explore_move,
            R.drawable.image_explore_health,
            R.drawable.image_explore_stay,
            R.drawable.image_explore_shop,
            R.drawable.image_explore_pray};

    //icons for the genova categories, genova item first
    private Integer[] genovaIcons = {R.drawable.image_explore_genova,
            R.drawable.image_explore_eatdrink,
            R.drawable.image_explore_money,
            R.drawable.image_explore_enjoy,
            R.drawable.image_explore_fuel,
            R.drawable.image_explore_move,
            R.drawable.image_explore_health,
            R.drawable.image_explore_stay,
            R.drawable.image_explore_shop,
            R.drawable.image_explore_pray};

    /**
     * Inflater for row layouts, fetched from the activity's LAYOUT_INFLATER_SERVICE in
     * onCreateView and used by both adapters when no recycled row is offered.
     */
    private LayoutInflater inflater;
    /**
     * The single grid whose adapter is replaced when the screen switches between the default and
     * Genova sets. It is assigned only in onCreateView, so both show methods depend on that having
     * run first.
     */
    private GridView gridView;
    /**
     * Activity that receives every button click through onCategoryClicked. It is set in onAttach;
     * if the activity is not a ResultListener, the cast fails and the field keeps its earlier
     * value, which is null on a first attach.
     */
    private ResultListener host;
    /**
     * True while a GenovaAdapter is installed on the grid. onCreateView resets it to false, and
     * each show method acts only when the flag says the other set is showing, so repeated calls do
     * nothing.
     */
    private boolean genovaShown = false;
    /**
     * Place-type constant from the most recent button click. Each click handler writes it just
     * before passing the same value to the host.
     */
    private String selectedCategory;

    //textSize
    private float categoryTextSize;
    /**
     * Smallest label size, in pixels, at which fitTextSize stops shrinking. Because the check runs
     * after a step down has been applied, the returned size can end up slightly under this value.
     */
    private float categoryTextSizeMin;

    // animation
    private Animation shakeAnimation;

    //holds views for gridView
    static class ViewHolder {
        /**
         * The six optional button slots of a row, in layout order. Each adapter's switch decides
         * which slots are visible for a position, and the later label-fitting code checks only the
         * slots that are visible.
         */
        private RelativeLayout categoryLayout1, categoryLayout2, categoryLayout3, categoryLayout4, categoryLayout5, categoryLayout6;
        /**
         * categoryName is the row's group title. categoryName1 to categoryName6 are the labels
         * under the six buttons, and each one's maximum width is capped when its row is inflated.
         */
        private TextView categoryName,  categoryName1, categoryName2, categoryName3, categoryName4, categoryName5, categoryName6;
        private ImageButton button1, button2, button3, button4, button5, button6;
        /**
         * Header image of the row; it receives the pre-scaled bitmap stored in the row's Item.
         */
        private ImageView photo;
        /**
         * Crest image near the header. Only GenovaAdapter looks it up and shows it, and only on
         * its first row; CategoryAdapter never touches it, so there it keeps the visibility set in
         * the layout.
         */
        private ImageView crest;
        /**
         * Separator below the row. Each adapter shows it on every row except its last (position 8
         * for the default set, 9 for Genova), where it is GONE.
         */
        private View divider;
    }

    /**
     * Casts the attached activity to ResultListener after the superclass has attached it, since
     * getActivity only returns the activity once super.onAttach has run. A ClassCastException is
     * logged and does not propagate.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            host = (ResultListener) getActivity();
        } catch (ClassCastException e) {
            Log.error(e, "onAttach");
        }
    }

    /**
     * Builds the view for the default set. It measures the screen, loads the category names and
     * both text-size limits, creates the shake animation and the inflater, installs an empty
     * CategoryAdapter, and then adds one scaled Item per entry in categoryIcons. The elapsed time
     * of all this work is logged and tracked before the view is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        long startTime = System.currentTimeMillis();
        View view = inflater.inflate(R.layout.home_fragment, container, false); //Layout

        // Kept in a field because showDefaultCategories and showGenovaCategories later install new
        // adapters on this same grid.
        gridView = (GridView) view.findViewById(R.id.homeGrid); //Instantiates gridView

        Activity activity = getActivity();

        // device width
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // Example: a phone 1080 px wide gets itemWidth 1080; a tablet 1600 px wide in landscape
        // gets 800, so its header images are scaled down to half the screen width.
        itemWidth = screenWidth;

        // The tablet check reads a boolean resource and the orientation is read from the current
        // configuration. After a rotation, onCreateView runs again and recomputes this value.
        if(getResources().getBoolean(R.bool.isTablet) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            itemWidth = screenWidth/2;
        }

        // set default categoryNames
        categoryNames = getResources().getStringArray(R.array.categoryNames);
        // getDimension returns pixels, so both sizes are later applied with COMPLEX_UNIT_PX rather
        // than as sp.
        categoryTextSize = getResources().getDimension(R.dimen.explore_item_category_name_text_size);
        categoryTextSizeMin = getResources().getDimension(R.dimen.explore_item_category_name_text_size_minimum);

        Log.debug("categoryNamestextSize: " + categoryTextSize);
        Log.debug("categoryNamestextSizeMinimum: " + categoryTextSizeMin);

        //explore_buttons_shake animation
        shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.explore_buttons_shake);

        //grab inflater service (layout for each entry)
        this.inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //creates an adapter for our dynamic content (the categories)
        Vector<Item> items = new Vector<Item>();

        // ArrayAdapter is given a layout and a text view id, but both adapters override getView
        // and inflate item_explore_group themselves, so those ids only satisfy the constructor.
        CategoryAdapter adapter = new CategoryAdapter(getActivity(), R.layout.item_explore_group, R.id.categoryName, items);
        gridView.setAdapter(adapter);
        // Marks the default set as showing, so a later showGenovaCategories call performs the swap
        // and showDefaultCategories does nothing.
        genovaShown = false;

        //GridView OnItemClickListener (shake the visible buttons when an item is clicked)
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Runs when a row is tapped outside its buttons. It looks up the six slots inside the
            // tapped row and starts the shared shake animation on each slot that is VISIBLE, so
            // slots hidden as INVISIBLE for this position do not move.
            @Override
            public void onItemClick(AdapterView<?> parent, View view1, int position, long id) {

                RelativeLayout categoryLayout1;
                RelativeLayout categoryLayout2;
                RelativeLayout categoryLayout3;
                RelativeLayout categoryLayout4;
                RelativeLayout categoryLayout5;
                RelativeLayout categoryLayout6;

                // These lookups use view1, the tapped row, not the fragment's root view, so only
                // that row's buttons shake.
                categoryLayout1 = (RelativeLayout) view1.findViewById(R.id.category1);
                categoryLayout2 = (RelativeLayout) view1.findViewById(R.id.category2);
                categoryLayout3 = (RelativeLayout) view1.findViewById(R.id.category3);
                categoryLayout4 = (RelativeLayout) view1.findViewById(R.id.category4);
                categoryLayout5 = (RelativeLayout) view1.findViewById(R.id.category5);
                categoryLayout6 = (RelativeLayout) view1.findViewById(R.id.category6);
                // The same Animation object is started on several views at once; each visible slot
                // therefore shakes in step with the others.
                if (categoryLayout1.getVisibility() == View.VISIBLE) {
                    categoryLayout1.startAnimation(shakeAnimation);
                }
                if (categoryLayout2.getVisibility() == View.VISIBLE) {
                    categoryLayout2.startAnimation(shakeAnimation);
                }
                if (categoryLayout3.getVisibility() == View.VISIBLE) {
                    categoryLayout3.startAnimation(shakeAnimation);
                }
                if (categoryLayout4.getVisibility() == View.VISIBLE) {
                    categoryLayout4.startAnimation(shakeAnimation);
                }
                if (categoryLayout5.getVisibility() == View.VISIBLE) {
                    categoryLayout5.startAnimation(shakeAnimation);
                }
                if (categoryLayout6.getVisibility() == View.VISIBLE) {
                    categoryLayout6.startAnimation(shakeAnimation);
                }
            } //end of onItemCLick
        });

        // Produces exactly nine rows, one per icon in categoryIcons. Each resource is decoded at
        // full size and then passed through scaleBitmap, so every header is at most itemWidth
        // wide. The Item keeps index 0 and an empty label, because CategoryAdapter takes the row
        // title from categoryNames by position instead.
        for (int icon : categoryIcons) {
            // The whole decode and scale runs on the calling thread inside onCreateView, which is
            // part of what the tracked timing measures.
            Bitmap stubbitmap = scaleBitmap(BitmapFactory.decodeResource(getResources(), icon), itemWidth);
            Item entry = new Item(0, "", stubbitmap);
            adapter.add(entry);
        }

        //informs the adapter changes have been made, time to update views
        adapter.notifyDataSetChanged();

        // The measured time covers inflating the layout plus decoding and scaling every category
        // icon. All of this runs before the view is returned, and the result is logged and sent
        // with trackTiming under "Home".
        long endTime = System.currentTimeMillis();
        // Difference of two wall-clock readings in milliseconds, e.g. a start of 1000 and an end
        // of 1180 gives 180.
        long elapsedTime = endTime-startTime;
        Log.debug("Start time: " + startTime);
        Log.debug("onCreateView end time: " + endTime);
        Log.debug("onCreateView time: " + elapsedTime);
        trackTiming("Home", "Fragment OnCreateView", "", elapsedTime);
        return view;
    }

    //custom ArrayAdapter
    private class CategoryAdapter extends ArrayAdapter<Item> {
        /**
         * Holder for the row currently being bound. It lives in a field but is reset to null at
         * the start of every getView, so nothing carries over from one call to the next.
         */
        private ViewHolder holder;

        //constructor
        public CategoryAdapter(Context context, int resource, int textViewResourceId, List<Item> items) {
            // super(Context, resource(xml is the resource), view(individual items will be rendered to), object list)
            super(context, resource, textViewResourceId, items);
        }

        /**
         * Binds one of the nine default rows. A fresh row is inflated and its child views are
         * cached in a ViewHolder stored as the row's tag; a recycled row reuses the tag. The
         * method then sets the header bitmap and title, resets all six label sizes, fills the
         * slots for this position, and shrinks labels that are too wide. The position must be 0 to
         * 8, since categoryNames is read by index.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            View v = convertView;
            final Item item = getItem(position);
            holder = null;

            // Only a newly inflated row gets the width cap and outline provider, because these do
            // not depend on position; everything that does depend on position is reapplied on
            // every call below.
            if(v==null){
                /*attach the XML view to the Convert View
                first parameter of our layout that will be associated
                second parameter is the parent view to attach the inflated hierarchy to
                (LayoutParameters will be ditched if false (third parameter)*/
                v = inflater.inflate(R.layout.item_explore_group, parent, false);
                holder = new ViewHolder();
                holder.photo = (ImageView) v.findViewById(R.id.categoryPhoto);
                holder.categoryName = (TextView)v.findViewById(R.id.categoryName);
                holder.divider = v.findViewById(R.id.divider_view);
                holder.categoryLayout1 = (RelativeLayout)v.findViewById(R.id.category1);
                holder.categoryLayout2 = (RelativeLayout)v.findViewById(R.id.category2);
                holder.categoryLayout3 = (RelativeLayout)v.findViewById(R.id.category3);
                holder.categoryLayout4 = (RelativeLayout)v.findViewById(R.id.category4);
                holder.categoryLayout5 = (RelativeLayout)v.findViewById(R.id.category5);
                holder.categoryLayout6 = (RelativeLayout)v.findViewById(R.id.category6);
                holder.button1 = (ImageButton)v.findViewById(R.id.image_button1);
                holder.button2 = (ImageButton)v.findViewById(R.id.image_button2);
                holder.button3 = (ImageButton)v.findViewById(R.id.image_button3);
                holder.button4 = (ImageButton)v.findViewById(R.id.image_button4);
                holder.button5 = (ImageButton)v.findViewById(R.id.image_button5);
                holder.button6 = (ImageButton)v.findViewById(R.id.image_button6);
                holder.categoryName1 = (TextView)v.findViewById(R.id.category_name1);
                holder.categoryName2 = (TextView)v.findViewById(R.id.category_name2);
                holder.categoryName3 = (TextView)v.findViewById(R.id.category_name3);
                holder.categoryName4 = (TextView)v.findViewById(R.id.category_name4);
                holder.categoryName5 = (TextView)v.findViewById(R.id.category_name5);
                holder.categoryName6 = (TextView)v.findViewById(R.id.category_name6);

                // Maximum label width is 90 percent of a fifth of the screen. Example: a screen
                // 1080 px wide gives (int)(0.9*1080/5) = (int)194.4 = 194 px. fitTextSize uses the
                // same formula as a float, 194.4.
                int textViewWidth = (int)(0.9*screenWidth/5);

                holder.categoryName1.setMaxWidth(textViewWidth);
                holder.categoryName2.setMaxWidth(textViewWidth);
                holder.categoryName3.setMaxWidth(textViewWidth);
                holder.categoryName4.setMaxWidth(textViewWidth);
                holder.categoryName5.setMaxWidth(textViewWidth);
                holder.categoryName6.setMaxWidth(textViewWidth);

                //circular buttons for lollipop
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    // One provider is shared by all six buttons of the row. It describes an oval
                    // from (0,0) to the button-size dimension.
                    ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
                        @TargetApi(21)
                        @Override
                        public void getOutline(View view, Outline outline) {
                            // Fragment.getResources needs an attached fragment, so a request for
                            // an outline that arrives after the fragment has left its activity
                            // leaves the outline unset instead of throwing.
                            if(isAdded()) {
                                int diameter = getResources().getDimensionPixelSize(R.dimen.explore_item_category_button_width_height);
                                outline.setOval(0, 0, diameter, diameter);
                            }
                        }
                    };
                    holder.button1.setOutlineProvider(viewOutlineProvider);
                    holder.button2.setOutlineProvider(viewOutlineProvider);
                    holder.button3.setOutlineProvider(viewOutlineProvider);
                    holder.button4.setOutlineProvider(viewOutlineProvider);
                    holder.button5.setOutlineProvider(viewOutlineProvider);
                    holder.button6.setOutlineProvider(viewOutlineProvider);
                }

                //store the holder in the tag so recycled views can reuse their looked-up children
                v.setTag(holder);

            }
            else {
                // Recycled row: the cached holder avoids six sets of findViewById lookups. Every
                // view in it still shows the previous position's content until the code below
                // overwrites it.
                holder = (ViewHolder) v.getTag();
            }


                holder.photo.setImageBitmap(item.icon);
                // categoryNames comes from a string array resource, so that array must hold at
                // least nine entries, or positions past its end throw
                // ArrayIndexOutOfBoundsException.
                holder.categoryName.setText(categoryNames[position]);

                // Sizes are reset to the default before fitting because a recycled row may still
                // carry a size that fitTextSize shrank for another position's labels; without this
                // reset, labels would keep getting smaller as rows scroll.
                holder.categoryName1.setTextSize(TypedValue.COMPLEX_UNIT_PX, categoryTextSize);
                holder.categoryName2.setTextSize(TypedValue.COMPLEX_UNIT_PX, categoryTextSize);
                holder.categoryName3.setTextSize(TypedValue.COMPLEX_UNIT_PX,categoryTextSize);
                holder.categoryName4.setTextSize(TypedValue.COMPLEX_UNIT_PX,categoryTextSize);
                holder.categoryName5.setTextSize(TypedValue.COMPLEX_UNIT_PX,categoryTextSize);
                holder.categoryName6.setTextSize(TypedValue.COMPLEX_UNIT_PX,categoryTextSize);

                //sets the names, images, descriptions and onClickListeners of the buttons
                switch (position){
                    // First row: three slots (restaurant, bar, cafe); slots 4 to 6 are hidden.
                    case 0:
                        holder.divider.setVisibility(View.VISIBLE);
                        holder.categoryLayout1.setVisibility(View.VISIBLE);
                        holder.categoryLayout2.setVisibility(View.VISIBLE);
                        holder.categoryLayout3.setVisibility(View.VISIBLE);
                        holder.categoryName1.setText(getString(R.string.explore_category_restaurant));
                        holder.categoryName2.setText(getString(R.string.explore_category_bar));
                        holder.categoryName3.setText(getString(R.string.explore_category_cafe));
                        holder.button1.setImageResource(R.drawable.home_restaurant);
                        holder.button2.setImageResource(R.drawable.home_bar);
                        holder.button3.setImageResource(R.drawable.home_cafe);
                        holder.button1.setContentDescription(getString(R.string.restaurant));
                        holder.button2.setContentDescription(getString(R.string.bar));
                        holder.button3.setContentDescription(getString(R.string.cafe));

                        // Each listener records its constant in selectedCategory and passes it to
                        // the host with -1 as the first argument. New listeners are created on
                        // every bind, replacing the ones a recycled row carried.
                        holder.categoryLayout1.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                selectedCategory = LastLocation.RESTAURANT;
                                host.onCategoryClicked(-1, selectedCategory);
                            }
                        });
                        holder.categoryLayout2.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                selectedCategory = LastLocation.BAR;
                                host.onCategoryClicked(-1, selectedCategory);
                            }
                        });
                        holder.categoryLayout3.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                selectedCategory = LastLocation.CAFE;
                                host.onCategoryClicked(-1, selectedCategory);
                            }
                        });
                        holder.categoryLayout4.setVisibility(View.INVISIBLE);
                        holder.categoryLayout5.setVisibility(View.INVISIBLE);
                        holder.categoryLayout6.setVisibility(View.INVISIBLE);
                        break;
                    // Second row: two slots (bank, ATM).
                    case 1:
                        holder.divider.setVisibility(View.VISIBLE);
                        holder.categoryLayout1.setVisibility(View.VISIBLE);
                        holder.categoryLayout2.setVisibility(View.VISIBLE);
                        holder.categoryName1.setText(getString(R.string.explore_category_bank));
                        holder.categoryName2.setText(getString(R.string.explore_category_atm));
                        holder.button1.setImageResource(R.drawable.home_bank);
                        holder.button2.setImageResource(R.drawable.home_atm);
                        holder.button1.setContentDescription(getString(R.string.bank));
                        holder.button2.setContentDescription(getString(R.string.atm));
                        holder.categoryLayout1.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                selectedCategory = LastLocation.BANK;
                                host.onCategoryClicked(-1, selectedCategory);
                            }
                        });
                        holder.categoryLayout2.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                selectedCategory = LastLocation.ATM;
                                host.onCategoryClicked(-1, selectedCategory);
                            }
                        });
                        holder.categoryLayout3.setVisibility(View.INVISIBLE);
                        holder.categoryLayout4.setVisibility(View.INVISIBLE);
                        holder.categoryLayout5.setVisibility(View.INVISIBLE);
                        holder.categoryLayout6.setVisibility(View.INVISIBLE);
                        break;
                    // Third row: four slots (park, museum, movie, art gallery).
                    case 2:
                        holder.divider.setVisibility(View.VISIBLE);
                        holder.categoryLayout1.setVisibility(View.VISIBLE);
                        holder.categoryLayout2.setVisibility(View.VISIBLE);
                        holder.categoryLayout3.setVisibility(View.VISIBLE);
                        holder.categoryLayout4.setVisibility(View.VISIBLE);
                        holder.categoryName1.setText(getString(R.string.explore_category_park));
                        holder.categoryName2.setText(getString(R.string.explore_category_museum));
                        holder.categoryName3.setText(getString(R.string.explore_category_movie));
                        holder.categoryName4.setText(getString(R.string.explore_category_art_gallery));
                        holder.button1.setImageResource(R.drawable.home_park);
                        holder.button2.setImageResource(R.drawable.home_museum);
                        holder.button3.setImageResource(R.drawable.home_movie);
                        holder.button4.setImageResource(R.drawable.home_art);
                        holder.button1.setContentDescription(getString(R.string.park));
                        holder.button2.setContentDescription(getString(R.string.museum));
                        holder.button3.setContentDescription(getString(R.string.movie_theater));
                        holder.button4.setContentDescription(getString(R.string.artGalleries));
                        holder.categoryLayout1.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                selectedCategory = LastLocation.PARK;
                                host.onCategoryClicked(-1, selectedCategory);
                            }
                        });
                        holder.categoryLayout2.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                selectedCategory = LastLocation.MUSEUM;
                                host.onCategoryClicked(-1, selectedCategory);
                            }
                        });
                        holder.categoryLayout3.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                selectedCategory = LastLocation.MOVIE;
                                host.onCategoryClicked(-1, selectedCategory);
                            }
                        });
                        holder.categoryLayout4.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                selectedCategory = LastLocation.ART_GALLERY;
                                host.onCategoryClicked(-1, selectedCategory);
                            }
                        });
                        holder.categoryLayout5.setVisibility(View.INVISIBLE);
                        holder.categoryLayout6.setVisibility(View.INVISIBLE);
                        break;
                    // Fourth row: a single slot (gas); slots 2 to 6 are hidden.
                    case 3:
                        holder.divider.setVisibility(View.VISIBLE);
                        holder.categoryLayout1.setVisibility(View.VISIBLE);
                        holder.categoryName1.setText(getString(R.string.explore_category_gas));
                        holder.button1.setImageResource(R.drawable.home_gas);
                        holder.button1.setContentDescription(getString(R.string.gas));
                        holder.categoryLayout1.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                selectedCategory = LastLocation.GAS;
                                host.onCategoryClicked(-1, selectedCategory);
                            }
                        });
                        holder.categoryLayout2.setVisibility(View.INVISIBLE);
                        holder.categoryLayout3.setVisibility(View.INVISIBLE);
                        holder.categoryLayout4.setVisibility(View.INVISIBLE);
                        holder.categoryLayout5.setVisibility(View.INVISIBLE);
                        holder.categoryLayout6.setVisibility(View.INVISIBLE);
                        break;
                    // Fifth row: five slots (subway, bus stop, taxi stand, train station,
                    // airport).
                    case 4:
                        holder.divider.setVisibility(View.VISIBLE);
                        holder.categoryLayout1.setVisibility(View.VISIBLE);
                        holder.categoryLayout2.setVisibility(View.VISIBLE);
                        holder.categoryLayout3.setVisibility(View.VISIBLE);
                        holder.categoryLayout4.setVisibility(View.VISIBLE);
                        holder.categoryLayout5.setVisibility(View.VISIBLE);
                        holder.categoryName1.setText(getString(R.string.explore_category_subway));
                        holder.categoryName2.setText(getString(R.string.explore_category_bus_stop));
                        holder.categoryName3.setText(getString(R.string.explore_category_taxi_stand));
                        holder.categoryName4.setText(getString(R.string.explore_category_train_station));
                        holder.categoryName5.setText(getString(R.string.explore_category_airport));
                        holder.button1.setImageResource(R.drawable.home_subway);
                        holder.button2.setImageResource(R.drawable.home_bus);
                        holder.button3.setImageResource(R.drawable.home_taxi);
                        holder.button4.setImageResource(R.drawable.home_train);
                        holder.button5.setImageResource(R.drawable.home_airport);
                        holder.button1.setContentDescription(getString(R.string.subway));
                        holder.button2.setContentDescription(getString(R.string.busStops));
                        holder.button3.setContentDescription(getString(R.string.taxiStands));
                        holder.button4.setContentDescription(getString(R.string.trainStations));
                        holder.button5.setContentDescription(getString(R.string.airports));
                        holder.categoryLayout1.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                selectedCategory = LastLocation.SUBWAY;
                                host.onCategoryClicked(-1, selectedCategory);
                            }
                        });
                        holder.categoryLayout2.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                selectedCategory = LastLocation.BUS_STOP;
                                host.onCategoryClicked(-1, selectedCategory);
                            }
                        });
                        holder.categoryLayout3.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                selectedCategory = LastLocation.TAXI_STAND;
                                host.onCategoryClicked(-1, selectedCategory);
                            }
                        });
                        holder.categoryLayout4.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                selectedCategory = LastLocation.TRAIN_STATION;
                                host.onCategoryClicked(-1, selectedCategory);
                            }
                        });
                        holder.categoryLayout5.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                selectedCategory = LastLocation.AIRPORT;
                                host.onCategoryClicked(-1, selectedCategory);
                            }
                        });
                        holder.categoryLayout6.setVisibility(View.INVISIBLE);
                        break;
                    // Sixth row: the only row using all six slots (doctor, dentist, hospital,
                    // pharmacy, gym, spa), so nothing is hidden.
                    case 5:
                        holder.divider.setVisibility(View.VISIBLE);
                        holder.categoryLayout1.setVisibility(View.VISIBLE);
                        holder.categoryLayout2.setVisibility(View.VISIBLE);
                        holder.categoryLayout3.setVisibility(View.VISIBLE);
                        holder.categoryLayout4.setVisibility(View.VISIBLE);
                        holder.categoryLayout5.setVisibility(View.VISIBLE);
                        holder.categoryLayout6.setVisibility(View.VISIBLE);
                        holder.categoryName1.setText(getString(R.string.explore_category_doctor));
                        holder.categoryName2.setText(getString(R.string.explore_category_dentist));
                        holder.categoryName3.setText(getString(R.string.explore_category_hospital));
                        holder.categoryName4.setText(getString(R.string.explore_category_pharmacy));
                        holder.categoryName5.setText(getString(R.string.explore_category_gym));
                        holder.categoryName6.setText(getString(R.string.explore_category_spa));
                        holder.button1.setImageResource(R.drawable.home_doctor);
                        holder.button2.setImageResource(R.drawable.home_dentist);
                        holder.button3.setImageResource(R.drawable.home_hospital);
                        holder.button4.setImageResource(R.drawable.home_pharmacy);
                        holder.button5.setImageResource(R.drawable.home_gym);
                        holder.button6.setImageResource(R.drawable.home_spa);
                        holder.button1.setContentDescription(getString(R.string.doctor));
                        holder.button2.setContentDescription(getString(R.string.dentists));
                        holder.button3.setContentDescription(getString(R.string.hospitals));
                        holder.button4.setContentDescription(getString(R.string.pharmacy));
                        holder.button5.setContentDescription(getString(R.string.gym));
                        holder.button6.setContentDescription(getString(R.string.spa));
                        holder.categoryLayout1.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                selectedCategory = LastLocation.DOCTOR;
                                host.onCategoryClicked(-1, selectedCategory);
                            }
                        });
                        holder.categoryLayout2.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                selectedCategory = LastLocation.DENTIST;
                                host.onCategoryClicked(-1, selectedCategory);
                            }
                        });
                        holder.categoryLayout3.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                selectedCategory = LastLocation.HOSPITAL;
                                host.onCategoryClicked(-1, selectedCategory);
                            }
                        });
                        holder.categoryLayout4.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                selectedCategory = LastLocation.PHARMACY;
                                host.onCategoryClicked(-1, selectedCategory);
                            }
                        });
                        holder.categoryLayout5.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                selectedCategory = LastLocation.GYM;
                                host.onCategoryClicked(-1, selectedCategory);
                            }
                        });
                        holder.categoryLayout6.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                selectedCategory = LastLocation.SPA;
                                host.onCategoryClicked(-1, selectedCategory);
                            }
                        });
                        break;
                    // Seventh row: one slot (lodging).
                    case 6:
                        holder.divider.setVisibility(View.VISIBLE);
                        holder.categoryLayout1.setVisibility(View.VISIBLE);
                        holder.categoryName1.setText(getString(R.string.explore_category_lodging));
                        holder.button1.setImageResource(R.drawable.home_lodging);
                        holder.button1.setContentDescription(getString(R.string.lodging));
                        holder.categoryLayout1.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                selectedCategory = LastLocation.LODGING;
                                host.onCategoryClicked(-1, selectedCategory);
                            }
                        });
                        holder.categoryLayout2.setVisibility(View.INVISIBLE);
                        holder.categoryLayout3.setVisibility(View.INVISIBLE);
                        holder.categoryLayout4.setVisibility(View.INVISIBLE);
                        holder.categoryLayout5.setVisibility(View.INVISIBLE);
                        holder.categoryLayout6.setVisibility(View.INVISIBLE);
                        break;
                    // Eighth row: five slots (shopping mall, convenience store, clothing store,
                    // shoe, book).
                    case 7:
                        holder.divider.setVisibility(View.VISIBLE);
                        holder.categoryLayout1.setVisibility(View.VISIBLE);
                        holder.categoryLayout2.setVisibility(View.VISIBLE);
                        holder.categoryLayout3.setVisibility(View.VISIBLE);
                        holder.categoryLayout4.setVisibility(View.VISIBLE);
                        holder.categoryLayout5.setVisibility(View.VISIBLE);
                        holder.categoryName1.setText(getString(R.string.explore_category_shopping_mall));
                        holder.categoryName2.setText(getString(R.string.explore_category_convenience_store));
                        holder.categoryName3.setText(getString(R.string.explore_category_clothing_store));
                        holder.categoryName4.setText(getString(R.string.explore_category_shoe));
                        holder.categoryName5.setText(getString(R.string.explore_category_book));
                        holder.button1.setImageResource(R.drawable.home_mall);
                        holder.button2.setImageResource(R.drawable.home_grocery);
                        holder.button3.setImageResource(R.drawable.home_clothing);
                        holder.button4.setImageResource(R.drawable.home_shoe);
                        holder.button5.setImageResource(R.drawable.home_book);
                        holder.button1.setContentDescription(getString(R.string.shoppingMalls));
                        holder.button2.setContentDescription(getString(R.string.convenienceStores));
                        holder.button3.setContentDescription(getString(R.string.clothing_store));
                        holder.button4.setContentDescription(getString(R.string.shoes));
                        holder.button5.setContentDescription(getString(R.string.books));
                        holder.categoryLayout1.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                selectedCategory = LastLocation.SHOPPING_MALL;
                                host.onCategoryClicked(-1, selectedCategory);
                            }
                        });
                        holder.categoryLayout2.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                selectedCategory = LastLocation.CONVENIENCE_STORE;
                                host.onCategoryClicked(-1, selectedCategory);
                            }
                        });
                        holder.categoryLayout3.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                selectedCategory = LastLocation.CLOTHING_STORE;
                                host.onCategoryClicked(-1, selectedCategory);
                            }
                        });
                        holder.categoryLayout4.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                selectedCategory = LastLocation.SHOE;
                                host.onCategoryClicked(-1, selectedCategory);
                            }
                        });
                        holder.categoryLayout5.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                selectedCategory = LastLocation.BOOK;
                                host.onCategoryClicked(-1, selectedCategory);
                            }
                        });
                        holder.categoryLayout6.setVisibility(View.INVISIBLE);
                        break;
                    // Last row: four slots (church, mosque, synagogue, temple). The divider is
                    // GONE here instead of VISIBLE, so no separator follows the final row.
                    case 8:
                        holder.divider.setVisibility(View.GONE);
                        holder.categoryLayout1.setVisibility(View.VISIBLE);
                        holder.categoryLayout2.setVisibility(View.VISIBLE);
                        holder.categoryLayout3.setVisibility(View.VISIBLE);
                        holder.categoryLayout4.setVisibility(View.VISIBLE);
                        holder.categoryName1.setText(getString(R.string.explore_category_church));
                        holder.categoryName2.setText(getString(R.string.explore_category_mosque));
                        holder.categoryName3.setText(getString(R.string.explore_category_synagogue));
                        holder.categoryName4.setText(getString(R.string.explore_category_temple));
                        holder.button1.setImageResource(R.drawable.home_church);
                        holder.button2.setImageResource(R.drawable.home_mosque);
                        holder.button3.setImageResource(R.drawable.home_synagogue);
                        holder.button4.setImageResource(R.drawable.home_temple);
                        holder.button1.setContentDescription(getString(R.string.church));
                        holder.button2.setContentDescription(getString(R.string.mosque));
                        holder.button3.setContentDescription(getString(R.string.synagogue));
                        holder.button4.setContentDescription(getString(R.string.temple));
                        holder.categoryLayout1.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                selectedCategory = LastLocation.CHURCH;
                                host.onCategoryClicked(-1, selectedCategory);
                            }
                        });
                        holder.categoryLayout2.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                selectedCategory = LastLocation.MOSQUE;
                                host.onCategoryClicked(-1, selectedCategory);
                            }
                        });
                        holder.categoryLayout3.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                selectedCategory = LastLocation.SYNAGOGUE;
                                host.onCategoryClicked(-1, selectedCategory);
                            }
                        });
                        holder.categoryLayout4.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                selectedCategory = LastLocation.TEMPLE;
                                host.onCategoryClicked(-1, selectedCategory);
                            }
                        });
                        holder.categoryLayout5.setVisibility(View.INVISIBLE);
                        holder.categoryLayout6.setVisibility(View.INVISIBLE);
                        break;
                }

                // shrink the category names so that each word fits the button width
                String wordsAfterSpace;
                // Label 1 is always processed, because every case makes slot 1 visible. Fitting
                // measures single words, not whole labels. For a label such as "Train Station",
                // the first word "Train" is fitted first, and the size is then applied to the
                // TextView.
                String type = holder.categoryName1.getText().toString();
                String wordsBeforeSpace = firstWord(type);
                if(isSingleWord(wordsBeforeSpace)) {
                    // fitTextSize changes the size of the paint it is given, so a copy is made;
                    // this keeps the TextView's own paint from being changed behind setTextSize.
                    TextPaint paint = new TextPaint(holder.categoryName1.getPaint());
                    float targetTextSize = fitTextSize(wordsBeforeSpace, paint);
                    holder.categoryName1.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
                }
                // remainingWords returns everything after the first space, or the whole label when
                // there is none. In the second case the same word is measured again and the size
                // does not change.
                wordsAfterSpace = remainingWords(type);
                if (isSingleWord(wordsAfterSpace)) {
                    Log.debug("wordsAfterSpace1: " + wordsAfterSpace);
                    // This copy is taken from the TextView after the first setTextSize, so
                    // measuring starts at the size already fitted for the first word. The final
                    // size is therefore the smaller of the two fits. Example: if "Train" fits at
                    // 30 px and "Station" needs 26 px, the label ends at 26 px.
                    TextPaint paint = new TextPaint(holder.categoryName1.getPaint());
                    float targetTextSize = fitTextSize(wordsAfterSpace, paint);
                    holder.categoryName1.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
                }

                // Slot 2 also fits the rest of its label, but tests it with isLineSafe instead of
                // isSingleWord, so a remainder that still contains spaces is measured as one line.
                // A remainder holding a newline or slash is left alone.
                if (holder.categoryLayout2.getVisibility() == View.VISIBLE) {
                    String type2 = holder.categoryName2.getText().toString();
                    String beforeSpace2 = firstWord(type2);
                    if (isSingleWord(beforeSpace2)) {
                        TextPaint paint = new TextPaint(holder.categoryName2.getPaint());
                        float targetTextSize = fitTextSize(beforeSpace2, paint);
                        holder.categoryName2.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
                    }
                    String afterSpace2 = remainingWords(type2);
                    if (isLineSafe(afterSpace2)) {
                        Log.debug("wordsAfterSpace2: " + afterSpace2);
                        TextPaint paint = new TextPaint(holder.categoryName2.getPaint());
                        float targetTextSize = fitTextSize(afterSpace2, paint);
                        holder.categoryName2.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
                    }
                }

                // Slots 3 to 6 fit only their first word; any later words keep whatever size that
                // produces. Hidden slots are skipped because their labels may still hold text from
                // another row.
                if (holder.categoryLayout3.getVisibility() == View.VISIBLE) {
                    String type3 = holder.categoryName3.getText().toString();
                    String beforeSpace3 = firstWord(type3);
                    if (isSingleWord(beforeSpace3)) {
                        TextPaint paint = new TextPaint(holder.categoryName3.getPaint());
                        float targetTextSize = fitTextSize(beforeSpace3, paint);
                        holder.categoryName3.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
                    }
                }

                if (holder.categoryLayout4.getVisibility() == View.VISIBLE) {
                    String type4 = holder.categoryName4.getText().toString();
                    String beforeSpace4 = firstWord(type4);
                    if (isSingleWord(beforeSpace4)) {
                        TextPaint paint = new TextPaint(holder.categoryName4.getPaint());
                        float targetTextSize = fitTextSize(beforeSpace4, paint);
                        holder.categoryName4.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
                    }
                }

                if (holder.categoryLayout5.getVisibility() == View.VISIBLE) {
                    String type5 = holder.categoryName5.getText().toString();
                    String beforeSpace5 = firstWord(type5);
                    if (isSingleWord(beforeSpace5)) {
                        TextPaint paint = new TextPaint(holder.categoryName5.getPaint());
                        float targetTextSize = fitTextSize(beforeSpace5, paint);
                        holder.categoryName5.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
                    }
                }

                if (holder.categoryLayout6.getVisibility() == View.VISIBLE) {
                    String type6 = holder.categoryName6.getText().toString();
                    String beforeSpace6 = firstWord(type6);
                    if (isSingleWord(beforeSpace6)) {
                        TextPaint paint = new TextPaint(holder.categoryName6.getPaint());
                        float targetTextSize = fitTextSize(beforeSpace6, paint);
                        holder.categoryName6.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
                    }
                }

            return v;
        }//end of getView

    }


    // adapter for Genova activities
    private class GenovaAdapter extends ArrayAdapter<Item> {
        /**
         * Same holder handling as CategoryAdapter: a field reset to null on each getView.
         */
        private ViewHolder holder;
        //constructor
        public GenovaAdapter(Context context, int resource, int textViewResourceId, List<Item> items) {
            // super(Context, resource(xml is the resource), view(individual items will be rendered to), object list)
            super(context, resource, textViewResourceId, items);
        }

        /**
         * Binds one of the ten Genova rows. It works like CategoryAdapter.getView, with three
         * differences: the header title comes from the Item's label, the crest is looked up and
         * hidden before every bind, and each place group sits one position later than in the
         * default set because position 0 holds the events row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            View v = convertView;
            final Item item = getItem(position);
            holder = null;

            if(v==null){
                /*attach the XML view to the Convert View
                first parameter of our layout that will be associated
                second parameter is the parent view to attach the inflated hierarchy to
                (LayoutParameters will be ditched if false (third parameter)*/
                v = inflater.inflate(R.layout.item_explore_group, parent, false);
                holder = new ViewHolder();
                holder.photo = (ImageView) v.findViewById(R.id.categoryPhoto);
                holder.categoryName = (TextView)v.findViewById(R.id.categoryName);
                // The crest is cached only in this adapter's holders. If a row inflated by
                // CategoryAdapter ever reached this method, its crest field would be null.
                holder.crest = (ImageView)v.findViewById(R.id.categoryCrest);
                holder.divider = v.findViewById(R.id.divider_view);
                holder.categoryLayout1 = (RelativeLayout)v.findViewById(R.id.category1);
                holder.categoryLayout2 = (RelativeLayout)v.findViewById(R.id.category2);
                holder.categoryLayout3 = (RelativeLayout)v.findViewById(R.id.category3);
                holder.categoryLayout4 = (RelativeLayout)v.findViewById(R.id.category4);
                holder.categoryLayout5 = (RelativeLayout)v.findViewById(R.id.category5);
                holder.categoryLayout6 = (RelativeLayout)v.findViewById(R.id.category6);
                holder.button1 = (ImageButton)v.findViewById(R.id.image_button1);
                holder.button2 = (ImageButton)v.findViewById(R.id.image_button2);
                holder.button3 = (ImageButton)v.findViewById(R.id.image_button3);
                holder.button4 = (ImageButton)v.findViewById(R.id.image_button4);
                holder.button5 = (ImageButton)v.findViewById(R.id.image_button5);
                holder.button6 = (ImageButton)v.findViewById(R.id.image_button6);
                holder.categoryName1 = (TextView)v.findViewById(R.id.category_name1);
                holder.categoryName2 = (TextView)v.findViewById(R.id.category_name2);
                holder.categoryName3 = (TextView)v.findViewById(R.id.category_name3);
                holder.categoryName4 = (TextView)v.findViewById(R.id.category_name4);
                holder.categoryName5 = (TextView)v.findViewById(R.id.category_name5);
                holder.categoryName6 = (TextView)v.findViewById(R.id.category_name6);

                // Same width cap as the default adapter: 90 percent of a fifth of screenWidth, in
                // whole pixels.
                int textViewWidth = (int)(0.9*screenWidth/5);
                holder.categoryName1.setMaxWidth(textViewWidth);
                holder.categoryName2.setMaxWidth(textViewWidth);
                holder.categoryName3.setMaxWidth(textViewWidth);
                holder.categoryName4.setMaxWidth(textViewWidth);
                holder.categoryName5.setMaxWidth(textViewWidth);
                holder.categoryName6.setMaxWidth(textViewWidth);

                // circular buttons for lollipop
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
                        @TargetApi(21)
                        @Override
                        public void getOutline(View view, Outline outline) {
                            // Same attachment guard as in CategoryAdapter's outline provider:
                            // getResources is called only while the fragment is added.
                            if(isAdded()) {
                                int diameter = getResources().getDimensionPixelSize(R.dimen.explore_item_category_button_width_height);
                                outline.setOval(0, 0, diameter, diameter);
                            }
                        }
                    };
                    holder.button1.setOutlineProvider(viewOutlineProvider);
                    holder.button2.setOutlineProvider(viewOutlineProvider);
                    holder.button3.setOutlineProvider(viewOutlineProvider);
                    holder.button4.setOutlineProvider(viewOutlineProvider);
                    holder.button5.setOutlineProvider(viewOutlineProvider);
                    holder.button6.setOutlineProvider(viewOutlineProvider);
                }

                //store the holder in the tag so recycled views can reuse their looked-up children
                v.setTag(holder);

            }
            else {
                holder = (ViewHolder) v.getTag();
            }

            holder.photo.setImageBitmap(item.icon);
            // Uses item.label, which showGenovaCategories filled with the discover string for row
            // 0 and with categoryNames[i-1] for the other rows.
            holder.categoryName.setText(item.label);
            // Hidden on every bind and shown again only in case 0, so a recycled row that once
            // showed the crest does not keep it at another position.
            holder.crest.setVisibility(View.INVISIBLE);

            // Reset to the default size before fitting, for the same reason as in CategoryAdapter:
            // recycled rows may carry shrunk sizes.
            holder.categoryName1.setTextSize(TypedValue.COMPLEX_UNIT_PX, categoryTextSize);
            holder.categoryName2.setTextSize(TypedValue.COMPLEX_UNIT_PX, categoryTextSize);
            holder.categoryName3.setTextSize(TypedValue.COMPLEX_UNIT_PX,categoryTextSize);
            holder.categoryName4.setTextSize(TypedValue.COMPLEX_UNIT_PX,categoryTextSize);
            holder.categoryName5.setTextSize(TypedValue.COMPLEX_UNIT_PX,categoryTextSize);
            holder.categoryName6.setTextSize(TypedValue.COMPLEX_UNIT_PX,categoryTextSize);

            //sets the names, images, descriptions and onClickListeners of the buttons
            switch (position){
                // Restaurant, bar and cafe row, moved from position 0 to 1.
                case 1:
                    holder.divider.setVisibility(View.VISIBLE);
                    holder.categoryLayout1.setVisibility(View.VISIBLE);
                    holder.categoryLayout2.setVisibility(View.VISIBLE);
                    holder.categoryLayout3.setVisibility(View.VISIBLE);
                    holder.categoryName1.setText(getString(R.string.explore_category_restaurant));
                    holder.categoryName2.setText(getString(R.string.explore_category_bar));
                    holder.categoryName3.setText(getString(R.string.explore_category_cafe));
                    holder.button1.setImageResource(R.drawable.home_restaurant);
                    holder.button2.setImageResource(R.drawable.home_bar);
                    holder.button3.setImageResource(R.drawable.home_cafe);
                    holder.button1.setContentDescription(getString(R.string.restaurant));
                    holder.button2.setContentDescription(getString(R.string.bar));
                    holder.button3.setContentDescription(getString(R.string.cafe));
                    holder.categoryLayout1.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            selectedCategory = LastLocation.RESTAURANT;
                            host.onCategoryClicked(-1, selectedCategory);
                        }
                    });
                    holder.categoryLayout2.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            selectedCategory = LastLocation.BAR;
                            host.onCategoryClicked(-1, selectedCategory);
                        }
                    });
                    holder.categoryLayout3.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            selectedCategory = LastLocation.CAFE;
                            host.onCategoryClicked(-1, selectedCategory);
                        }
                    });
                    holder.categoryLayout4.setVisibility(View.INVISIBLE);
                    holder.categoryLayout5.setVisibility(View.INVISIBLE);
                    holder.categoryLayout6.setVisibility(View.INVISIBLE);
                    break;
                // Bank and ATM row.
                case 2:
                    holder.divider.setVisibility(View.VISIBLE);
                    holder.categoryLayout1.setVisibility(View.VISIBLE);
                    holder.categoryLayout2.setVisibility(View.VISIBLE);
                    holder.categoryName1.setText(getString(R.string.explore_category_bank));
                    holder.categoryName2.setText(getString(R.string.explore_category_atm));
                    holder.button1.setImageResource(R.drawable.home_bank);
                    holder.button2.setImageResource(R.drawable.home_atm);
                    holder.button1.setContentDescription(getString(R.string.bank));
                    holder.button2.setContentDescription(getString(R.string.atm));
                    holder.categoryLayout1.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            selectedCategory = LastLocation.BANK;
                            host.onCategoryClicked(-1, selectedCategory);
                        }
                    });
                    holder.categoryLayout2.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            selectedCategory = LastLocation.ATM;
                            host.onCategoryClicked(-1, selectedCategory);
                        }
                    });
                    holder.categoryLayout3.setVisibility(View.INVISIBLE);
                    holder.categoryLayout4.setVisibility(View.INVISIBLE);
                    holder.categoryLayout5.setVisibility(View.INVISIBLE);
                    holder.categoryLayout6.setVisibility(View.INVISIBLE);
                    break;
                // Park, museum, movie and art gallery row.
                case 3:
                    holder.divider.setVisibility(View.VISIBLE);
                    holder.categoryLayout1.setVisibility(View.VISIBLE);
                    holder.categoryLayout2.setVisibility(View.VISIBLE);
                    holder.categoryLayout3.setVisibility(View.VISIBLE);
                    holder.categoryLayout4.setVisibility(View.VISIBLE);
                    holder.categoryName1.setText(getString(R.string.explore_category_park));
                    holder.categoryName2.setText(getString(R.string.explore_category_museum));
                    holder.categoryName3.setText(getString(R.string.explore_category_movie));
                    holder.categoryName4.setText(getString(R.string.explore_category_art_gallery));
                    holder.button1.setImageResource(R.drawable.home_park);
                    holder.button2.setImageResource(R.drawable.home_museum);
                    holder.button3.setImageResource(R.drawable.home_movie);
                    holder.button4.setImageResource(R.drawable.home_art);
                    holder.button1.setContentDescription(getString(R.string.park));
                    holder.button2.setContentDescription(getString(R.string.museum));
                    holder.button3.setContentDescription(getString(R.string.movie_theater));
                    holder.button4.setContentDescription(getString(R.string.artGalleries));
                    holder.categoryLayout1.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            selectedCategory = LastLocation.PARK;
                            host.onCategoryClicked(-1, selectedCategory);
                        }
                    });
                    holder.categoryLayout2.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            selectedCategory = LastLocation.MUSEUM;
                            host.onCategoryClicked(-1, selectedCategory);
                        }
                    });
                    holder.categoryLayout3.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            selectedCategory = LastLocation.MOVIE;
                            host.onCategoryClicked(-1, selectedCategory);
                        }
                    });
                    holder.categoryLayout4.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            selectedCategory = LastLocation.ART_GALLERY;
                            host.onCategoryClicked(-1, selectedCategory);
                        }
                    });
                    holder.categoryLayout5.setVisibility(View.INVISIBLE);
                    holder.categoryLayout6.setVisibility(View.INVISIBLE);
                    break;
                // Single gas slot.
                case 4:
                    holder.divider.setVisibility(View.VISIBLE);
                    holder.categoryLayout1.setVisibility(View.VISIBLE);
                    holder.categoryName1.setText(getString(R.string.explore_category_gas));
                    holder.button1.setImageResource(R.drawable.home_gas);
                    holder.button1.setContentDescription(getString(R.string.gas));
                    holder.categoryLayout1.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            selectedCategory = LastLocation.GAS;
                            host.onCategoryClicked(-1, selectedCategory);
                        }
                    });
                    holder.categoryLayout2.setVisibility(View.INVISIBLE);
                    holder.categoryLayout3.setVisibility(View.INVISIBLE);
                    holder.categoryLayout4.setVisibility(View.INVISIBLE);
                    holder.categoryLayout5.setVisibility(View.INVISIBLE);
                    holder.categoryLayout6.setVisibility(View.INVISIBLE);
                    break;
                // Five transit slots, from subway to airport.
                case 5:
                    holder.divider.setVisibility(View.VISIBLE);
                    holder.categoryLayout1.setVisibility(View.VISIBLE);
                    holder.categoryLayout2.setVisibility(View.VISIBLE);
                    holder.categoryLayout3.setVisibility(View.VISIBLE);
                    holder.categoryLayout4.setVisibility(View.VISIBLE);
                    holder.categoryLayout5.setVisibility(View.VISIBLE);
                    holder.categoryName1.setText(getString(R.string.explore_category_subway));
                    holder.categoryName2.setText(getString(R.string.explore_category_bus_stop));
                    holder.categoryName3.setText(getString(R.string.explore_category_taxi_stand));
                    holder.categoryName4.setText(getString(R.string.explore_category_train_station));
                    holder.categoryName5.setText(getString(R.string.explore_category_airport));
                    holder.button1.setImageResource(R.drawable.home_subway);
                    holder.button2.setImageResource(R.drawable.home_bus);
                    holder.button3.setImageResource(R.drawable.home_taxi);
                    holder.button4.setImageResource(R.drawable.home_train);
                    holder.button5.setImageResource(R.drawable.home_airport);
                    holder.button1.setContentDescription(getString(R.string.subway));
                    holder.button2.setContentDescription(getString(R.string.busStops));
                    holder.button3.setContentDescription(getString(R.string.taxiStands));
                    holder.button4.setContentDescription(getString(R.string.trainStations));
                    holder.button5.setContentDescription(getString(R.string.airports));
                    holder.categoryLayout1.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            selectedCategory = LastLocation.SUBWAY;
                            host.onCategoryClicked(-1, selectedCategory);
                        }
                    });
                    holder.categoryLayout2.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            selectedCategory = LastLocation.BUS_STOP;
                            host.onCategoryClicked(-1, selectedCategory);
                        }
                    });
                    holder.categoryLayout3.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            selectedCategory = LastLocation.TAXI_STAND;
                            host.onCategoryClicked(-1, selectedCategory);
                        }
                    });
                    holder.categoryLayout4.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            selectedCategory = LastLocation.TRAIN_STATION;
                            host.onCategoryClicked(-1, selectedCategory);
                        }
                    });
                    holder.categoryLayout5.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            selectedCategory = LastLocation.AIRPORT;
                            host.onCategoryClicked(-1, selectedCategory);
                        }
                    });
                    holder.categoryLayout6.setVisibility(View.INVISIBLE);
                    break;
                // All six health slots are used here, so no slot is hidden.
                case 6:
                    holder.divider.setVisibility(View.VISIBLE);
                    holder.categoryLayout1.setVisibility(View.VISIBLE);
                    holder.categoryLayout2.setVisibility(View.VISIBLE);
                    holder.categoryLayout3.setVisibility(View.VISIBLE);
                    holder.categoryLayout4.setVisibility(View.VISIBLE);
                    holder.categoryLayout5.setVisibility(View.VISIBLE);
                    holder.categoryLayout6.setVisibility(View.VISIBLE);
                    holder.categoryName1.setText(getString(R.string.explore_category_doctor));
                    holder.categoryName2.setText(getString(R.string.explore_category_dentist));
                    holder.categoryName3.setText(getString(R.string.explore_category_hospital));
                    holder.categoryName4.setText(getString(R.string.explore_category_pharmacy));
                    holder.categoryName5.setText(getString(R.string.explore_category_gym));
                    holder.categoryName6.setText(getString(R.string.explore_category_spa));
                    holder.button1.setImageResource(R.drawable.home_doctor);
                    holder.button2.setImageResource(R.drawable.home_dentist);
                    holder.button3.setImageResource(R.drawable.home_hospital);
                    holder.button4.setImageResource(R.drawable.home_pharmacy);
                    holder.button5.setImageResource(R.drawable.home_gym);
                    holder.button6.setImageResource(R.drawable.home_spa);
                    holder.button1.setContentDescription(getString(R.string.doctor));
                    holder.button2.setContentDescription(getString(R.string.dentists));
                    holder.button3.setContentDescription(getString(R.string.hospitals));
                    holder.button4.setContentDescription(getString(R.string.pharmacy));
                    holder.button5.setContentDescription(getString(R.string.gym));
                    holder.button6.setContentDescription(getString(R.string.spa));
                    holder.categoryLayout1.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            selectedCategory = LastLocation.DOCTOR;
                            host.onCategoryClicked(-1, selectedCategory);
                        }
                    });
                    holder.categoryLayout2.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            selectedCategory = LastLocation.DENTIST;
                            host.onCategoryClicked(-1, selectedCategory);
                        }
                    });
                    holder.categoryLayout3.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            selectedCategory = LastLocation.HOSPITAL;
                            host.onCategoryClicked(-1, selectedCategory);
                        }
                    });
                    holder.categoryLayout4.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            selectedCategory = LastLocation.PHARMACY;
                            host.onCategoryClicked(-1, selectedCategory);
                        }
                    });
                    holder.categoryLayout5.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            selectedCategory = LastLocation.GYM;
                            host.onCategoryClicked(-1, selectedCategory);
                        }
                    });
                    holder.categoryLayout6.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            selectedCategory = LastLocation.SPA;
                            host.onCategoryClicked(-1, selectedCategory);
                        }
                    });
                    break;
                // Single lodging slot.
                case 7:
                    holder.divider.setVisibility(View.VISIBLE);
                    holder.categoryLayout1.setVisibility(View.VISIBLE);
                    holder.categoryName1.setText(getString(R.string.explore_category_lodging));
                    holder.button1.setImageResource(R.drawable.home_lodging);
                    holder.button1.setContentDescription(getString(R.string.lodging));
                    holder.categoryLayout1.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            selectedCategory = LastLocation.LODGING;
                            host.onCategoryClicked(-1, selectedCategory);
                        }
                    });
                    holder.categoryLayout2.setVisibility(View.INVISIBLE);
                    holder.categoryLayout3.setVisibility(View.INVISIBLE);
                    holder.categoryLayout4.setVisibility(View.INVISIBLE);
                    holder.categoryLayout5.setVisibility(View.INVISIBLE);
                    holder.categoryLayout6.setVisibility(View.INVISIBLE);
                    break;
                // Five shopping slots; slot 6 is hidden.
                case 8:
                    holder.divider.setVisibility(View.VISIBLE);
                    holder.categoryLayout1.setVisibility(View.VISIBLE);
                    holder.categoryLayout2.setVisibility(View.VISIBLE);
                    holder.categoryLayout3.setVisibility(View.VISIBLE);
                    holder.categoryLayout4.setVisibility(View.VISIBLE);
                    holder.categoryLayout5.setVisibility(View.VISIBLE);
                    holder.categoryName1.setText(getString(R.string.explore_category_shopping_mall));
                    holder.categoryName2.setText(getString(R.string.explore_category_convenience_store));
                    holder.categoryName3.setText(getString(R.string.explore_category_clothing_store));
                    holder.categoryName4.setText(getString(R.string.explore_category_shoe));
                    holder.categoryName5.setText(getString(R.string.explore_category_book));
                    holder.button1.setImageResource(R.drawable.home_mall);
                    holder.button2.setImageResource(R.drawable.home_grocery);
                    holder.button3.setImageResource(R.drawable.home_clothing);
                    holder.button4.setImageResource(R.drawable.home_shoe);
                    holder.button5.setImageResource(R.drawable.home_book);
                    holder.button1.setContentDescription(getString(R.string.shoppingMalls));
                    holder.button2.setContentDescription(getString(R.string.convenienceStores));
                    holder.button3.setContentDescription(getString(R.string.clothing_store));
                    holder.button4.setContentDescription(getString(R.string.shoes));
                    holder.button5.setContentDescription(getString(R.string.books));
                    holder.categoryLayout1.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            selectedCategory = LastLocation.SHOPPING_MALL;
                            host.onCategoryClicked(-1, selectedCategory);
                        }
                    });
                    holder.categoryLayout2.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            selectedCategory = LastLocation.CONVENIENCE_STORE;
                            host.onCategoryClicked(-1, selectedCategory);
                        }
                    });
                    holder.categoryLayout3.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            selectedCategory = LastLocation.CLOTHING_STORE;
                            host.onCategoryClicked(-1, selectedCategory);
                        }
                    });
                    holder.categoryLayout4.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            selectedCategory = LastLocation.SHOE;
                            host.onCategoryClicked(-1, selectedCategory);
                        }
                    });
                    holder.categoryLayout5.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            selectedCategory = LastLocation.BOOK;
                            host.onCategoryClicked(-1, selectedCategory);
                        }
                    });
                    holder.categoryLayout6.setVisibility(View.INVISIBLE);
                    break;
                // Last of the ten rows: places of worship, with the divider GONE so no separator
                // follows it.
                case 9:
                    holder.divider.setVisibility(View.GONE);
                    holder.categoryLayout1.setVisibility(View.VISIBLE);
                    holder.categoryLayout2.setVisibility(View.VISIBLE);
                    holder.categoryLayout3.setVisibility(View.VISIBLE);
                    holder.categoryLayout4.setVisibility(View.VISIBLE);
                    holder.categoryName1.setText(getString(R.string.explore_category_church));
                    holder.categoryName2.setText(getString(R.string.explore_category_mosque));
                    holder.categoryName3.setText(getString(R.string.explore_category_synagogue));
                    holder.categoryName4.setText(getString(R.string.explore_category_temple));
                    holder.button1.setImageResource(R.drawable.home_church);
                    holder.button2.setImageResource(R.drawable.home_mosque);
                    holder.button3.setImageResource(R.drawable.home_synagogue);
                    holder.button4.setImageResource(R.drawable.home_temple);
                    holder.button1.setContentDescription(getString(R.string.church));
                    holder.button2.setContentDescription(getString(R.string.mosque));
                    holder.button3.setContentDescription(getString(R.string.synagogue));
                    holder.button4.setContentDescription(getString(R.string.temple));
                    holder.categoryLayout1.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            selectedCategory = LastLocation.CHURCH;
                            host.onCategoryClicked(-1, selectedCategory);
                        }
                    });
                    holder.categoryLayout2.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            selectedCategory = LastLocation.MOSQUE;
                            host.onCategoryClicked(-1, selectedCategory);
                        }
                    });
                    holder.categoryLayout3.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            selectedCategory = LastLocation.SYNAGOGUE;
                            host.onCategoryClicked(-1, selectedCategory);
                        }
                    });
                    holder.categoryLayout4.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            selectedCategory = LastLocation.TEMPLE;
                            host.onCategoryClicked(-1, selectedCategory);
                        }
                    });
                    holder.categoryLayout5.setVisibility(View.INVISIBLE);
                    holder.categoryLayout6.setVisibility(View.INVISIBLE);
                    break;
                // Events row at the top: shows the crest and one button reporting
                // LastLocation.EVENTS, and hides the other five slots.
                case 0:
                    holder.crest.setVisibility(View.VISIBLE);
                    holder.divider.setVisibility(View.VISIBLE);
                    holder.categoryLayout1.setVisibility(View.VISIBLE);
                    holder.categoryName1.setText(getString(R.string.events));
                    holder.button1.setImageResource(R.drawable.ic_event_explore);
                    holder.button1.setContentDescription(getString(R.string.events));
                    holder.categoryLayout1.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            selectedCategory = LastLocation.EVENTS;
                            host.onCategoryClicked(-1, selectedCategory);
                        }
                    });
                    holder.categoryLayout2.setVisibility(View.INVISIBLE);
                    holder.categoryLayout3.setVisibility(View.INVISIBLE);
                    holder.categoryLayout4.setVisibility(View.INVISIBLE);
                    holder.categoryLayout5.setVisibility(View.INVISIBLE);
                    holder.categoryLayout6.setVisibility(View.INVISIBLE);
                default:
                    break;
            }

            // shrink the category names so that each word fits the button width
            String wordsAfterSpace;
            // Same label fitting as in CategoryAdapter: shrink each visible label so its first
            // word, and for slots 1 and 2 its remaining text, fits the capped width.
            String type = holder.categoryName1.getText().toString();
            String wordsBeforeSpace = firstWord(type);
            if(isSingleWord(wordsBeforeSpace)) {
                TextPaint paint = new TextPaint(holder.categoryName1.getPaint());
                float targetTextSize = fitTextSize(wordsBeforeSpace, paint);
                holder.categoryName1.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
            }
            wordsAfterSpace = remainingWords(type);
            if (isSingleWord(wordsAfterSpace)) {
                Log.debug("wordsAfterSpace1: " + wordsAfterSpace);
                TextPaint paint = new TextPaint(holder.categoryName1.getPaint());
                float targetTextSize = fitTextSize(wordsAfterSpace, paint);
                holder.categoryName1.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
            }

            // Only slot 2 checks its remaining words with isLineSafe, which allows spaces; slots 3
            // to 6 below fit only their first word.
            if (holder.categoryLayout2.getVisibility() == View.VISIBLE) {
                String type2 = holder.categoryName2.getText().toString();
                String beforeSpace2 = firstWord(type2);
                if (isSingleWord(beforeSpace2)) {
                    TextPaint paint = new TextPaint(holder.categoryName2.getPaint());
                    float targetTextSize = fitTextSize(beforeSpace2, paint);
                    holder.categoryName2.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
                }
                String afterSpace2 = remainingWords(type2);
                if (isLineSafe(afterSpace2)) {
                    Log.debug("wordsAfterSpace2: " + afterSpace2);
                    TextPaint paint = new TextPaint(holder.categoryName2.getPaint());
                    float targetTextSize = fitTextSize(afterSpace2, paint);
                    holder.categoryName2.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
                }
            }

            if (holder.categoryLayout3.getVisibility() == View.VISIBLE) {
                String type3 = holder.categoryName3.getText().toString();
                String beforeSpace3 = firstWord(type3);
                if (isSingleWord(beforeSpace3)) {
                    TextPaint paint = new TextPaint(holder.categoryName3.getPaint());
                    float targetTextSize = fitTextSize(beforeSpace3, paint);
                    holder.categoryName3.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
                }
            }

            if (holder.categoryLayout4.getVisibility() == View.VISIBLE) {
                String type4 = holder.categoryName4.getText().toString();
                String beforeSpace4 = firstWord(type4);
                if (isSingleWord(beforeSpace4)) {
                    TextPaint paint = new TextPaint(holder.categoryName4.getPaint());
                    float targetTextSize = fitTextSize(beforeSpace4, paint);
                    holder.categoryName4.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
                }
            }

            if (holder.categoryLayout5.getVisibility() == View.VISIBLE) {
                String type5 = holder.categoryName5.getText().toString();
                String beforeSpace5 = firstWord(type5);
                if (isSingleWord(beforeSpace5)) {
                    TextPaint paint = new TextPaint(holder.categoryName5.getPaint());
                    float targetTextSize = fitTextSize(beforeSpace5, paint);
                    holder.categoryName5.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
                }
            }

            if (holder.categoryLayout6.getVisibility() == View.VISIBLE) {
                String type6 = holder.categoryName6.getText().toString();
                String beforeSpace6 = firstWord(type6);
                if (isSingleWord(beforeSpace6)) {
                    TextPaint paint = new TextPaint(holder.categoryName6.getPaint());
                    float targetTextSize = fitTextSize(beforeSpace6, paint);
                    holder.categoryName6.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
                }
            }

            return v;
        }//end of getView
    }

    /**
     * One grid row's data: the pre-scaled header bitmap, a title and an index. The default set
     * leaves index 0 and the label empty; the Genova set stores the loop index and a real title.
     */
    private class Item {
        protected String label;
        protected Bitmap icon;
        protected int index;

        Item(int index, String label, Bitmap icon){
            this.index = index;
            this.label = label;
            this.icon = icon;
        }

        /**
         * Renders as the index, a space and the label, e.g. "3 " followed by the label for the
         * fourth Genova row.
         */
        public String toString(){
            return index + " " + label;
        }
    }


    // show default categories
    public void showDefaultCategories() {
        // Only rebuilds when the Genova set is showing; otherwise the call does nothing. The
        // rebuild decodes and scales all nine icons again instead of reusing earlier bitmaps. It
        // reads gridView and itemWidth, so it must run after onCreateView.
        if(genovaShown) {
            Vector<Item> items = new Vector<Item>();

            /*create adapter here*/
            CategoryAdapter adapter = new CategoryAdapter(getActivity(), R.layout.item_explore_group, R.id.categoryName, items);
            // The new adapter is installed while empty and filled afterwards; notifyDataSetChanged
            // below makes the grid draw the added rows.
            gridView.setAdapter(adapter);

            for (int icon : categoryIcons) {
                Bitmap stubBitmap = scaleBitmap(BitmapFactory.decodeResource(getResources(), icon), itemWidth);
                Item entry = new Item(0, "", stubBitmap);
                adapter.add(entry);
            }

            adapter.notifyDataSetChanged();

            // Flag is updated last, after the grid is refilled, so the next showGenovaCategories
            // call will swap back.
            genovaShown = false;
        }
    }

    // show Genova categories
    public void showGenovaCategories() {
        // Only builds the Genova set when the default set is showing, so repeated calls neither
        // rebuild the grid nor track the event again. Like showDefaultCategories, it needs
        // gridView and itemWidth from onCreateView.
        if(!genovaShown) {
            Vector<Item> items = new Vector<Item>();

            //create adapter here
            GenovaAdapter adapter = new GenovaAdapter(getActivity(), R.layout.item_explore_group, R.id.categoryName, items);
            gridView.setAdapter(adapter);

            // Read-only list view over categoryNames; index i-1 pairs each Genova row after the
            // first with the default title of the same group.
            final List<String> list = Arrays.asList(categoryNames);

            // Ten passes, one per genovaIcons entry. Example: i=0 gets the genova image and the
            // discover title; i=1 gets the eat-and-drink image with categoryNames[0]; i=9 gets the
            // pray image with categoryNames[8]. This is why categoryNames must hold at least nine
            // entries here too.
            for (int i = 0; i < genovaIcons.length; i++) {
                Bitmap stubBitmap = scaleBitmap(BitmapFactory.decodeResource(getResources(), genovaIcons[i]), itemWidth);
                if (i == 0) {
                    Item entry = new Item(i, getString(R.string.explore_discover_genova), stubBitmap);
                    adapter.add(entry);
                } else {
                    Item entry = new Item(i, list.get(i - 1), stubBitmap);
                    adapter.add(entry);
                }
            }

            adapter.notifyDataSetChanged();

            genovaShown = true;
            // Tracked once per switch into the Genova set, after the flag is set.
            trackEvent("genoa_session", "", "");
        }
    }

    // preload Genova category icon
    public void preloadGenovaIcon(CategoryAdapter adapter) {
        Bitmap stubBitmap = scaleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.image_explore_genova), itemWidth);
    }

    /**
     * True only when the text holds no newline, space or slash. Example: "Cafe" passes, while "Bus
     * Stop", "Bar/Pub" and text with a line break fail, so none of those are fitted by the callers
     * that use this check.
     */
    private boolean isSingleWord(String type2) {
        return !(type2.contains("\n") || type2.contains(" ") || type2.contains("/"));
    }

    /**
     * Returns the text before the first space, or the whole text when it holds no space. Example:
     * "Train Station" gives "Train" and "Gym" gives "Gym". An empty string comes back empty. A
     * slash is not a separator here, so "Bar/Pub" is returned whole and then rejected by
     * isSingleWord.
     */
    private String firstWord(String beforeSpace2) {
        String wordsBeforeSpace;
        if(beforeSpace2.contains(" ")) {
            wordsBeforeSpace = beforeSpace2.substring(0, beforeSpace2.indexOf(' '));
        } else {
            wordsBeforeSpace = beforeSpace2;
        }

        return wordsBeforeSpace;
    }

    /**
     * Like isSingleWord but allows spaces: false only when the text holds a newline or a slash. It
     * lets slot 2 fit a multi-word remainder as one line.
     */
    private boolean isLineSafe(String type2) {
        return !(type2.contains("\n") || type2.contains("/"));
    }

    /**
     * Returns everything after the first space, or the whole text when there is no space. Example:
     * "Train Station" gives "Station", and "Convenience Store Open" gives "Store Open". Text
     * ending in a space gives an empty string.
     */
    private String remainingWords(String beforeSpace2) {
        String wordsAfterSpace;
        if(beforeSpace2.contains(" ")) {
            wordsAfterSpace = beforeSpace2.substring(beforeSpace2.indexOf(' ') + 1, beforeSpace2.length());
        } else {
            wordsAfterSpace = beforeSpace2;
        }

        return wordsAfterSpace;
    }

    /**
     * Shrinks the given paint one pixel at a time until the measured width of the text fits 90
     * percent of a fifth of the screen, then returns the paint's final size. The paint is changed
     * in place, which is why callers pass a copy. Example: at 1080 px wide the limit is 194.4; a
     * word measuring 210 px at 32 px may reach about 194 at 29 or 30 px, depending on the font.
     */
    private float fitTextSize(String type, TextPaint paint) {
        float paintWidth = paint.measureText(type);

        // manually calculate target text size
        float textViewWidth = (float)(0.9*screenWidth/5);
        float textSize;
        // textViewWidth > 0 stops the loop when screenWidth is 0, where no positive size could
        // fit. Text that already fits returns the starting size unchanged.
        while(textViewWidth > 0 && paintWidth > textViewWidth) {
            textSize = paint.getTextSize();
            paint.setTextSize(textSize - 1);
            paintWidth = paint.measureText(type);

            Log.verbose("type: " + type + "\nTextViewWidth: " + textViewWidth + "\nPaintWidth: " + paintWidth + "\nTextSize: " + textSize);

            // The limit is tested against the size read before this step's decrement, so the loop
            // can run one or two steps past the minimum. Example: with a minimum of 10 and a start
            // of 10.5, sizes go 9.5 and then 8.5 before the test on 9.5 breaks the loop, returning
            // 8.5.
            if(textSize < categoryTextSizeMin) {
                break;
            }
        }
        // get target text size
        textSize = paint.getTextSize();
        return textSize;
    }

    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.ydpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    /**
     * Scales a bitmap so its width is at most desiredWidth, never enlarging it. Both factors come
     * from the width, so they are equal and the aspect ratio is kept. Example: a 1440x720 image
     * with desiredWidth 1080 gets a factor of 0.75 and becomes 1080x540; an 800-wide image gets
     * 1.35, clamped to 1, and keeps its size. A zero-width bitmap would divide by zero.
     */
    public Bitmap scaleBitmap(Bitmap b, int desiredWidth) {
        // get image size
        int width = b.getWidth();
        int height = b.getHeight();

        // calculate the scale, never enlarging the image
        float scaleWidth = (float) desiredWidth / width;
        float scaleHeight = (float) desiredWidth / width;

        if(scaleWidth > 1) {
            scaleWidth = 1;
        }
        if(scaleHeight > 1) {
            scaleHeight = 1;
        }

        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        // create the new Bitmap object
        Bitmap resizedBitmap = Bitmap.createBitmap(b, 0, 0, width, height, matrix, true);
        return resizedBitmap;
    }
}
