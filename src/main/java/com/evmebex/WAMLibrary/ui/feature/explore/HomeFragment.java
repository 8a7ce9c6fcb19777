/*
 * Builds a home screen grid of nine category tiles, each with a picture, a category title and a
 * horizontally scrolling row of sub-category labels. onCreateView reads the string arrays and
 * attaches a CategoryAdapter backed by an initially empty list. It then fills that list with one
 * bitmap per entry of categoryIcons: on API 17 and later an ImageLoadTask decodes, scales and
 * blurs the bottom strip of each bitmap with RenderScript, while older devices decode and scale on
 * the main thread without blur. getView uses the row position to pick a category, and its switch
 * binds labels, icons and click handlers, so every click reaches the hosting activity through
 * ResultListener.onCategoryClicked. The RenderScript context is shared between background blurs
 * and onDestroy, which take the same lock so it is not destroyed while a blur is using it.
 */
package com.EvmeBex.WAMLibrary.ui.feature.explore;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import app.EvmeBex.WorldAroundMe.R;

import java.util.List;
import java.util.Vector;

import unnamed.LastLocation;
import unnamed.Log;

import com.EvmeBex.WAMLibrary.ui.base.BaseFragment;

/**
 * Lifecycle order matters here: onAttach sets listener before any click can happen, and
 * onCreateView creates the RenderScript objects before it starts the tasks that use them.
 */
public class HomeFragment extends BaseFragment {

    /**
     * Hosting activity, cast in onAttach. A tile click passes it a grid position with a null type,
     * and a sub-category click passes -1 with a place type.
     */
    private ResultListener listener;
    /**
     * Inflater taken from the activity's system service and used by CategoryAdapter.getView to
     * inflate rows. It is set in onCreateView before the adapter is attached, so it exists before
     * any row is requested.
     */
    private LayoutInflater inflater;
    /**
     * Created in onCreateView only on API 17 and later, and null otherwise. Reads and writes are
     * guarded by the fragment's monitor in blurBottomPart and onDestroy. It is set back to null
     * after destroy, so a later blur returns its input unblurred.
     */
    private RenderScript renderScript;
    private ScriptIntrinsicBlur blurScript;

    /**
     * Backed by a Vector that starts empty. Items are appended as images become ready, so the grid
     * grows one tile at a time.
     */
    private CategoryAdapter adapter;
    /**
     * Captured once in onCreateView. Only its layout direction is read, in getView, to decide
     * which end each sub-category row starts scrolled to.
     */
    private Configuration configuration;

    /**
     * Written by each sub-category click handler just before the same value is passed to the
     * listener.
     */
    private String selectedPlaceType;

    /**
     * The order here defines category positions 0 to 8, which must line up with categoryNames and
     * with the cases of the switch in getView. Each icon produces exactly one adapter item.
     */
    private int[] categoryIcons = new int[]{R.drawable.image_explore_eatdrink, R.drawable.image_explore_money, R.drawable.image_explore_enjoy,
            R.drawable.image_explore_fuel, R.drawable.image_explore_move, R.drawable.image_explore_health, R.drawable.image_explore_stay,
            R.drawable.image_explore_shop, R.drawable.image_explore_pray};
    /**
     * One task per entry of categoryIcons, kept so onDestroy can cancel them. Below API 17 no task
     * is created and every slot stays null, which onDestroy skips.
     */
    private ImageLoadTask[] loadTasks = new ImageLoadTask[9];
    /**
     * Target width in pixels passed to scaleBitmap. It comes from the screen width and is halved
     * on landscape tablets.
     */
    private int imageWidth;

    /**
     * Replaced in onCreateView by the categoryNames resource. getView indexes it by row position,
     * so it needs at least one entry for each of the nine icons.
     */
    private String[] categoryNames = new String[9];

    /**
     * Sub-category labels for positions 0 to 8. The sized initializers are discarded in
     * onCreateView. getView reads a fixed number of entries per category (3, 2, 4, 1, 5, 6, 1, 5
     * and 4 in array order), so each resource array must hold at least that many or binding
     * throws.
     */
    private String[] eatAndDrinkNames = new String[3];
    private String[] moneyNames = new String[2];
    private String[] enjoyNames = new String[4];
    private String[] fuelNames = new String[1];
    private String[] moveNames = new String[5];
    private String[] healthNames = new String[6];
    private String[] stayNames = new String[1];
    private String[] shopNames = new String[5];
    private String[] prayNames = new String[4];

    /**
     * Set at the start of onCreateView and read twice: at the end of onCreateView for the layout
     * timing, and by the task for category index 8 for the image loading timing.
     */
    private long startTime;
    private int loadedCount = 0;

    public HomeFragment() {}

    /**
     * Runs before onCreateView, so listener is in place before any click handler created in
     * getView can fire.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try{
            listener = (ResultListener) getActivity();
        }
        catch(ClassCastException e){
            // If the activity does not implement ResultListener, the cast fails and the exception
            // is ignored. listener then keeps its previous value, which is null on a first attach.
            return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Taken before inflation so the measured time covers the whole view setup, including the
        // synchronous decoding on older devices.
        startTime = System.currentTimeMillis();
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        GridView grid = (GridView) view.findViewById(R.id.homeGrid);

        Activity activity = getActivity();
        // Kept in a field so getView can read the layout direction without looking up resources
        // for each row.
        configuration = activity.getResources().getConfiguration();

        // Full screen width in pixels, for example 1080 on a 1080-pixel-wide phone. scaleBitmap
        // never enlarges a picture, so this value only caps the width.
        imageWidth = getActivity().getResources().getDisplayMetrics().widthPixels;

        // On tablets in landscape the target width is halved, so 2560 becomes 1280 and each
        // decoded picture is limited to half the screen width.
        if(getResources().getBoolean(R.bool.isTablet) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            imageWidth /= 2;
        }

        // All label arrays are loaded before the adapter is attached, because getView indexes them
        // as soon as a row is bound.
        categoryNames = getResources().getStringArray(R.array.categoryNames);

        eatAndDrinkNames = getResources().getStringArray(R.array.arrEatAndDrink);
        moneyNames = getResources().getStringArray(R.array.arrMoney);
        enjoyNames = getResources().getStringArray(R.array.arrEnjoy);
        fuelNames = getResources().getStringArray(R.array.arrFuel);
        moveNames = getResources().getStringArray(R.array.arrMove);
        healthNames = getResources().getStringArray(R.array.arrHealth);
        stayNames = getResources().getStringArray(R.array.arrStay);
        shopNames = getResources().getStringArray(R.array.arrShop);
        prayNames = getResources().getStringArray(R.array.arrPray);

        // Stored in a field because the adapter's getView inflates rows with this inflater rather
        // than with the one passed to onCreateView.
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Starts empty. On API 17 and later items arrive only later, from
        // ImageLoadTask.onPostExecute, so the grid has no tiles right after onCreateView returns.
        Vector<CategoryItem> list = new Vector<CategoryItem>();
        // The layout and text view ids given to ArrayAdapter are not used by the overridden
        // getView, which inflates and binds its own rows.
        adapter = new CategoryAdapter(getActivity(), R.layout.home_item_blur, R.id.categoryName, list);
        grid.setAdapter(adapter);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position equals the category index. The null second argument is what
                // separates a tile click from a sub-category click, which passes -1 and a type.
                listener.onCategoryClicked(position, null);
            }
        });

        // ScriptIntrinsicBlur and the relative compound drawable setters need API 17
        // (JELLY_BEAN_MR1). Below that, pictures are shown unblurred.
        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            // Both objects are created once and reused by every blur. U8_4 describes four 8-bit
            // channels per pixel, the layout of ARGB_8888 bitmaps.
            renderScript = RenderScript.create(getActivity());
            blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));

            // Each task gets a drawable id and its category index. On these API levels
            // AsyncTask.execute runs tasks one after another on its serial executor, so results
            // are posted in submission order and each image's adapter index equals its category
            // index.
            for (int i=0; i<categoryIcons.length; i++) {

                loadTasks[i] = new ImageLoadTask();
                // The Integer[] is passed as the varargs array itself, so doInBackground receives
                // this same array and can cast it back to Integer[].
                loadTasks[i].execute(new Integer[]{categoryIcons[i], i});
            }

            // The list is still empty at this point, so this only refreshes the grid. Tiles appear
            // as each task adds its bitmap.
            adapter.notifyDataSetChanged();

        } else {

            // Below API 17 every picture is decoded and scaled synchronously in icon order, so
            // item positions match category positions directly, and no blur is applied.
            for (int icon : categoryIcons) {

                // Decoded at the resource's full size and then shrunk to imageWidth. Only the
                // scaled result is stored in the item.
                Bitmap bmp = scaleBitmap(BitmapFactory.decodeResource(getResources(), icon), imageWidth);
                // getView reads only the image from the item and takes the title from
                // categoryNames by position, so rowType and label are never displayed.
                adapter.add(new CategoryItem(0,"",bmp));

            }

            adapter.notifyDataSetChanged();
        }

        // Measures only the synchronous part. On API 17 and later image loading continues after
        // this and is timed separately in showImage.
        long endTime = System.currentTimeMillis();
        long layoutTime = endTime - startTime;
        Log.debug("Start time: " + startTime);
        Log.debug("onCreateView end time: " + endTime);
        Log.debug("onCreateView time: " + layoutTime);
        // trackTiming is inherited from BaseFragment and receives the elapsed milliseconds of view
        // creation.
        trackTiming("Home", "Fragment OnCreateView", "", layoutTime);

        return view;
    }

    /**
     * Converts dp to pixels using the vertical physical dpi divided by the 160-dpi baseline. For
     * example, 48 dp at ydpi 320 gives round(48 × 2) = 96 px.
     */
    private int dpToPx(int dp)
    {
        float density = getActivity().getResources().getDisplayMetrics().ydpi;
        return Math.round((float) dp * (density / 160));
    }

    /**
     * Blurs the whole bitmap in place: both allocations start as copies of the same bitmap, the
     * blur writes into rsOut, and copyTo writes the result back, so the returned object is the
     * argument itself. It needs renderScript and blurScript from onCreateView, and radius must be
     * within ScriptIntrinsicBlur's accepted range of above 0 up to 25.
     */
    @TargetApi(17)
    public Bitmap blurBitmap(Bitmap bitmap, int radius){
        // Input and output are separate allocations so the intrinsic reads unblurred neighbouring
        // pixels while it writes the output.
        Allocation rsTmp = Allocation.createFromBitmap(renderScript, bitmap);
        Allocation rsOut = Allocation.createFromBitmap(renderScript, bitmap);

        // The radius is set on every call because blurScript is shared. blurBottomPart calls this
        // while holding the fragment's lock, so its calls do not interleave.
        blurScript.setRadius(radius);
        blurScript.setInput(rsTmp);
        blurScript.forEach(rsOut);

        rsOut.copyTo(bitmap);
        return bitmap;
    }

    /**
     * Returns a new bitmap of the same size whose top part is copied unchanged and whose bottom
     * strip, one action-bar height tall, is tinted white and blurred. It is called from
     * ImageLoadTask on a worker thread. The input must be taller than R.dimen.ab_height, otherwise
     * srcHeight is not positive and the subset bitmaps cannot be created. Below API 17, or after
     * onDestroy has released RenderScript, the input is returned unchanged.
     */
    public Bitmap blurBottomPart(Bitmap bmp) {

        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            // ARGB_8888 target keeps the alpha channel. The unblurred top and the blurred strip
            // are drawn into it further down.
            Bitmap blurred = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(blurred);

            // Worked example: a 1080 x 600 bitmap with a 168-px action bar gives srcHeight 432, so
            // src1 covers rows 0 to 431 and src2 covers the last 168 rows.
            int actionbarSize = getResources().getDimensionPixelSize(R.dimen.ab_height);

            int srcHeight = bmp.getHeight() - actionbarSize;

            Bitmap src1 = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), srcHeight);
            Bitmap src2 = Bitmap.createBitmap(bmp, 0, srcHeight, bmp.getWidth(), (bmp.getHeight() - srcHeight));


            // The white overlay is drawn onto the strip before blurring, so the blur blends the
            // tint into the picture.
            Canvas blurCanvas = new Canvas(src2);
            // 0x65 is 101 out of 255, which is about 40% opacity.
            blurCanvas.drawARGB(0x65, 0xFF, 0xFF, 0xFF); //65 = 40%

            Bitmap temp;
            // Uses the same monitor as onDestroy. Either the blur runs entirely before
            // RenderScript is destroyed, or it finds null here and skips the blur.
            synchronized (this) {
                if (renderScript == null) {
                    return bmp;
                }
                // Two passes at radius 25, the largest a single pass accepts, give a stronger blur
                // than one pass. Both passes overwrite src2 itself, so temp refers to src2.
                temp = blurBitmap(src2, 25);
                temp = blurBitmap(temp, 25);
            }

            // The top part is drawn at the origin and the blurred strip at srcHeight, so the
            // output keeps the original dimensions.
            canvas.drawBitmap(src1, 0, 0, null);
            canvas.drawBitmap(temp, 0, srcHeight, null);

            return blurred;

        }
        else
        {
            // No RenderScript exists below API 17, so the scaled bitmap is used as it is.
            return bmp;
        }
    }

    /**
     * Scales proportionally so the width does not exceed the given width, and never enlarges.
     * Example: 1440 x 960 with width 720 gives factor 0.5 and a 720 x 480 result. With width 2000
     * the factor is capped at 1.0 and the size stays 1440 x 960.
     */
    public Bitmap scaleBitmap(Bitmap bmp, int width){

        int originalWidth = bmp.getWidth();
        int originalHeight = bmp.getHeight();

        // Float division avoids integer truncation: 720 / 1440 gives 0.5 rather than 0.
        float scaleOne = (float) width / (float) originalWidth;

        // Capping the factor at 1 keeps a narrow picture at its own size instead of stretching it.
        if (scaleOne>1.0f) {
            scaleOne = 1.0f;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(scaleOne, scaleOne);

        // The last argument turns on filtering, which gives smoother results when shrinking.
        Bitmap scaledBitmap = Bitmap.createBitmap(bmp, 0, 0, originalWidth, originalHeight, matrix, true);

        return scaledBitmap;
    }

    /**
     * One grid entry. getView reads only image, while rowType and label appear only in toString.
     */
    private class CategoryItem
    {
        protected int rowType;
        protected String label;
        protected Bitmap image;

        CategoryItem(int rowType, String label, Bitmap image){
            this.rowType = rowType;
            this.label = label;
            this.image = image;
        }

        public String toString(){
            return(rowType+" "+label);
        }
    }

    /**
     * Binds the nine category rows. The row position selects both the title from categoryNames and
     * the set of sub-categories in the switch.
     */
    private class CategoryAdapter extends ArrayAdapter<CategoryItem>{

        /**
         * Reassigned on every getView call. It holds only the current row's views, and nothing
         * reads it between calls.
         */
        private ViewHolder holder;

        public CategoryAdapter(Context context, int resource, int textViewResourceId, List<CategoryItem> objects) {
            super(context, resource, textViewResourceId, objects);
        }

        /**
         * Reuses convertView when one is given and then rebinds everything that varies by
         * position. A recycled row still carries the text, listeners, scroll offset and
         * visibilities of the row it showed before.
         */
        public View getView(final int position, View convertView, ViewGroup parent){

            // Cleared first so a holder left over from the previous call is never used for this
            // row.
            holder = null;

            View row = null;

            CategoryItem item = getItem(position);

            // A new row looks up all its child views once and stores them in a ViewHolder tag, so
            // recycled rows skip findViewById.
            if (convertView == null) {
                row = inflater.inflate(R.layout.home_item_blur, parent, false);

                holder = new ViewHolder();

                holder.categoryPhoto = (ImageView) row.findViewById(R.id.categoryPhoto);
                holder.categoryName = (TextView) row.findViewById(R.id.categoryName);
                holder.scroll = (HorizontalScrollView) row.findViewById(R.id.scroll1);
                holder.subCategoryName1 = (TextView) row.findViewById(R.id.subCategoryName1);
                holder.subCategoryName2 = (TextView) row.findViewById(R.id.subCategoryName2);
                holder.subCategoryName3 = (TextView) row.findViewById(R.id.subCategoryName3);
                holder.subCategoryName4 = (TextView) row.findViewById(R.id.subCategoryName4);
                holder.subCategoryName5 = (TextView) row.findViewById(R.id.subCategoryName5);
                holder.subCategoryName6 = (TextView) row.findViewById(R.id.subCategoryName6);
                holder.divider1 = (View) row.findViewById(R.id.divider1);
                holder.divider2 = (View) row.findViewById(R.id.divider2);
                holder.divider3 = (View) row.findViewById(R.id.divider3);
                holder.divider4 = (View) row.findViewById(R.id.divider4);
                holder.divider5 = (View) row.findViewById(R.id.divider5);

                row.setTag(holder);
            }
            else{
                // Recycled row: its ViewHolder was stored as the tag when the row was first
                // inflated.
                row = convertView;
                holder = (ViewHolder) row.getTag();
            }

            // The picture comes from the adapter item at this position and the title from
            // categoryNames at the same index.
            holder.categoryPhoto.setImageBitmap(item.image);
            holder.categoryName.setText(categoryNames[position]);
            // Bottom padding of 48 dp, converted with dpToPx; for example 96 px at ydpi 320. It is
            // applied on every bind.
            holder.categoryName.setPadding(0, 0, 0, dpToPx(48));

            if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

                // In right-to-left layouts the row is scrolled to its right end. post delays this
                // until after the row is laid out, when the content width is known.
                if (configuration.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                    final HorizontalScrollView scroll = holder.scroll;
                    scroll.post(new Runnable() {
                        @Override
                        public void run() {
                            scroll.fullScroll(View.FOCUS_RIGHT);
                        }
                    });
                } else {
                    // Left-to-right: reset to the start, because a recycled row may still be
                    // scrolled from its previous position.
                    holder.scroll.scrollTo(0,0);
                }

            } else {
                holder.scroll.scrollTo(0,0);
            }

            // Each case sets the visibility of all six labels and all five dividers, showing one
            // divider fewer than visible labels. This way nothing from a recycled row's previous
            // category stays visible.
            switch (position) {

                // Eat and drink: three labels. Each handler stores its place type in
                // selectedPlaceType and reports it with position -1, meaning no grid position.
                case 0:

                    holder.scroll.setVisibility(View.VISIBLE);

                    holder.subCategoryName1.setText(eatAndDrinkNames[0]);
                    // A new listener replaces the one left on a recycled row, so a click always
                    // reports the type of the category bound to this row.
                    holder.subCategoryName1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedPlaceType = LastLocation.TYPE_RESTAURANT;
                            listener.onCategoryClicked(-1, selectedPlaceType);
                        }
                    });

                    holder.subCategoryName2.setText(eatAndDrinkNames[1]);
                    holder.subCategoryName2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedPlaceType = LastLocation.TYPE_BAR;
                            listener.onCategoryClicked(-1, selectedPlaceType);
                        }
                    });

                    holder.subCategoryName3.setText(eatAndDrinkNames[2]);
                    holder.subCategoryName3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedPlaceType = LastLocation.TYPE_CAFE;
                            listener.onCategoryClicked(-1, selectedPlaceType);
                        }
                    });


                    // Visibility is set explicitly because a recycled row may have had these
                    // labels hidden by a category with fewer entries.
                    holder.subCategoryName1.setVisibility(View.VISIBLE);
                    holder.subCategoryName2.setVisibility(View.VISIBLE);
                    holder.subCategoryName3.setVisibility(View.VISIBLE);

                    // The relative setter puts the icon at the start edge, which becomes the right
                    // side in RTL. Before API 17 only the left-side setter exists.
                    if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        holder.subCategoryName1.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.home_restaurant, 0, 0, 0);
                        holder.subCategoryName2.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.home_bar, 0, 0, 0);
                        holder.subCategoryName3.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.home_cafe, 0, 0, 0);
                    } else {
                        holder.subCategoryName1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_restaurant, 0, 0, 0);
                        holder.subCategoryName2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_bar, 0, 0, 0);
                        holder.subCategoryName3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_cafe, 0, 0, 0);
                    }

                    // Three labels need two dividers, so dividers three to five are hidden.
                    holder.divider1.setVisibility(View.VISIBLE);
                    holder.divider2.setVisibility(View.VISIBLE);
                    holder.divider3.setVisibility(View.GONE);
                    holder.divider4.setVisibility(View.GONE);
                    holder.divider5.setVisibility(View.GONE);

                    // Labels four to six are hidden; otherwise a row recycled from a larger
                    // category would keep showing them.
                    holder.subCategoryName4.setVisibility(View.GONE);
                    holder.subCategoryName5.setVisibility(View.GONE);
                    holder.subCategoryName6.setVisibility(View.GONE);


                    break;


                // Money: two labels and one divider.
                case 1:

                    holder.scroll.setVisibility(View.VISIBLE);
                    holder.subCategoryName1.setText(moneyNames[0]);
                    holder.subCategoryName1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedPlaceType = LastLocation.TYPE_BANK;
                            listener.onCategoryClicked(-1, selectedPlaceType);
                        }
                    });

                    holder.subCategoryName2.setText(moneyNames[1]);
                    holder.subCategoryName2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedPlaceType = LastLocation.TYPE_ATM;
                            listener.onCategoryClicked(-1, selectedPlaceType);
                        }
                    });

                    holder.subCategoryName1.setVisibility(View.VISIBLE);
                    holder.subCategoryName2.setVisibility(View.VISIBLE);

                    if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        holder.subCategoryName1.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.home_bank, 0, 0, 0);
                        holder.subCategoryName2.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.home_atm, 0, 0, 0);
                    } else {
                        holder.subCategoryName1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_bank, 0, 0, 0);
                        holder.subCategoryName2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_atm, 0, 0, 0);
                    }

                    holder.divider1.setVisibility(View.VISIBLE);
                    holder.divider2.setVisibility(View.GONE);
                    holder.divider3.setVisibility(View.GONE);
                    holder.divider4.setVisibility(View.GONE);
                    holder.divider5.setVisibility(View.GONE);

                    holder.subCategoryName3.setVisibility(View.GONE);
                    holder.subCategoryName4.setVisibility(View.GONE);
                    holder.subCategoryName5.setVisibility(View.GONE);
                    holder.subCategoryName6.setVisibility(View.GONE);


                    break;


                // Enjoy: four labels and three dividers.
                case 2:

                    holder.scroll.setVisibility(View.VISIBLE);

                    holder.subCategoryName1.setText(enjoyNames[0]);
                    holder.subCategoryName1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedPlaceType = LastLocation.TYPE_PARK;
                            listener.onCategoryClicked(-1, selectedPlaceType);
                        }
                    });

                    holder.subCategoryName2.setText(enjoyNames[1]);
                    holder.subCategoryName2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedPlaceType = LastLocation.TYPE_MUSEUM;
                            listener.onCategoryClicked(-1, selectedPlaceType);
                        }
                    });

                    holder.subCategoryName3.setText(enjoyNames[2]);
                    holder.subCategoryName3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedPlaceType = LastLocation.TYPE_MOVIE;
                            listener.onCategoryClicked(-1, selectedPlaceType);
                        }
                    });

                    holder.subCategoryName4.setText(enjoyNames[3]);
                    holder.subCategoryName4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedPlaceType = LastLocation.TYPE_ART;
                            listener.onCategoryClicked(-1, selectedPlaceType);
                        }
                    });

                    holder.subCategoryName1.setVisibility(View.VISIBLE);
                    holder.subCategoryName2.setVisibility(View.VISIBLE);
                    holder.subCategoryName3.setVisibility(View.VISIBLE);
                    holder.subCategoryName4.setVisibility(View.VISIBLE);

                    if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        holder.subCategoryName1.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.home_park, 0, 0, 0);
                        holder.subCategoryName2.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.home_museum, 0, 0, 0);
                        holder.subCategoryName3.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.home_movie, 0, 0, 0);
                        holder.subCategoryName4.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.home_art, 0, 0, 0);
                    } else {
                        holder.subCategoryName1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_park, 0, 0, 0);
                        holder.subCategoryName2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_museum, 0, 0, 0);
                        holder.subCategoryName3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_movie, 0, 0, 0);
                        holder.subCategoryName4.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_art, 0, 0, 0);
                    }

                    holder.divider1.setVisibility(View.VISIBLE);
                    holder.divider2.setVisibility(View.VISIBLE);
                    holder.divider3.setVisibility(View.VISIBLE);
                    holder.divider4.setVisibility(View.GONE);
                    holder.divider5.setVisibility(View.GONE);

                    holder.subCategoryName5.setVisibility(View.GONE);
                    holder.subCategoryName6.setVisibility(View.GONE);

                    break;


                // Fuel: a single label, so every divider is hidden.
                case 3:

                    holder.scroll.setVisibility(View.VISIBLE);
                    holder.subCategoryName1.setText(fuelNames[0]);

                    holder.subCategoryName1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedPlaceType = LastLocation.TYPE_GAS;
                            listener.onCategoryClicked(-1, selectedPlaceType);
                        }
                    });

                    holder.subCategoryName1.setVisibility(View.VISIBLE);

                    if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        holder.subCategoryName1.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.home_gas, 0, 0, 0);
                    } else {
                        holder.subCategoryName1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_gas, 0, 0, 0);
                    }

                    holder.divider1.setVisibility(View.GONE);
                    holder.divider2.setVisibility(View.GONE);
                    holder.divider3.setVisibility(View.GONE);
                    holder.divider4.setVisibility(View.GONE);
                    holder.divider5.setVisibility(View.GONE);

                    holder.subCategoryName2.setVisibility(View.GONE);
                    holder.subCategoryName3.setVisibility(View.GONE);
                    holder.subCategoryName4.setVisibility(View.GONE);
                    holder.subCategoryName5.setVisibility(View.GONE);
                    holder.subCategoryName6.setVisibility(View.GONE);


                    break;


                // Move: five labels and four dividers.
                case 4:

                    holder.scroll.setVisibility(View.VISIBLE);

                    holder.subCategoryName1.setText(moveNames[0]);
                    holder.subCategoryName1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedPlaceType = LastLocation.TYPE_SUBWAY;
                            listener.onCategoryClicked(-1, selectedPlaceType);
                        }
                    });

                    holder.subCategoryName2.setText(moveNames[1]);
                    holder.subCategoryName2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedPlaceType = LastLocation.TYPE_BUS;
                            listener.onCategoryClicked(-1, selectedPlaceType);
                        }
                    });

                    holder.subCategoryName3.setText(moveNames[2]);
                    holder.subCategoryName3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedPlaceType = LastLocation.TYPE_TAXI;
                            listener.onCategoryClicked(-1, selectedPlaceType);
                        }
                    });

                    holder.subCategoryName4.setText(moveNames[3]);
                    holder.subCategoryName4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedPlaceType = LastLocation.TYPE_TRAIN;
                            listener.onCategoryClicked(-1, selectedPlaceType);
                        }
                    });

                    holder.subCategoryName5.setText(moveNames[4]);
                    holder.subCategoryName5.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedPlaceType = LastLocation.TYPE_AIRPORT;
                            listener.onCategoryClicked(-1, selectedPlaceType);
                        }
                    });

                    holder.subCategoryName1.setVisibility(View.VISIBLE);
                    holder.subCategoryName2.setVisibility(View.VISIBLE);
                    holder.subCategoryName3.setVisibility(View.VISIBLE);
                    holder.subCategoryName4.setVisibility(View.VISIBLE);
                    holder.subCategoryName5.setVisibility(View.VISIBLE);

                    if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        holder.subCategoryName1.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.home_subway, 0, 0, 0);
                        holder.subCategoryName2.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.home_bus, 0, 0, 0);
                        holder.subCategoryName3.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.home_taxi, 0, 0, 0);
                        holder.subCategoryName4.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.home_train, 0, 0, 0);
                        holder.subCategoryName5.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.home_airport, 0, 0, 0);
                    } else {
                        holder.subCategoryName1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_subway, 0, 0, 0);
                        holder.subCategoryName2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_bus, 0, 0, 0);
                        holder.subCategoryName3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_taxi, 0, 0, 0);
                        holder.subCategoryName4.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_train, 0, 0, 0);
                        holder.subCategoryName5.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_airport, 0, 0, 0);
                    }

                    holder.divider1.setVisibility(View.VISIBLE);
                    holder.divider2.setVisibility(View.VISIBLE);
                    holder.divider3.setVisibility(View.VISIBLE);
                    holder.divider4.setVisibility(View.VISIBLE);
                    holder.divider5.setVisibility(View.GONE);

                    holder.subCategoryName6.setVisibility(View.GONE);


                    break;


                // Health: all six labels and all five dividers, so nothing is hidden.
                case 5:

                    holder.scroll.setVisibility(View.VISIBLE);

                    holder.subCategoryName1.setText(healthNames[0]);
                    holder.subCategoryName1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedPlaceType = LastLocation.TYPE_DOCTOR;
                            listener.onCategoryClicked(-1, selectedPlaceType);
                        }
                    });

                    holder.subCategoryName2.setText(healthNames[1]);
                    holder.subCategoryName2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedPlaceType = LastLocation.TYPE_DENTIST;
                            listener.onCategoryClicked(-1, selectedPlaceType);
                        }
                    });

                    holder.subCategoryName3.setText(healthNames[2]);
                    holder.subCategoryName3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedPlaceType = LastLocation.TYPE_HOSPITAL;
                            listener.onCategoryClicked(-1, selectedPlaceType);
                        }
                    });

                    holder.subCategoryName4.setText(healthNames[3]);
                    holder.subCategoryName4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedPlaceType = LastLocation.TYPE_PHARMACY;
                            listener.onCategoryClicked(-1, selectedPlaceType);
                        }
                    });

                    holder.subCategoryName5.setText(healthNames[4]);
                    holder.subCategoryName5.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedPlaceType = LastLocation.TYPE_GYM;
                            listener.onCategoryClicked(-1, selectedPlaceType);
                        }
                    });

                    holder.subCategoryName6.setText(healthNames[5]);
                    holder.subCategoryName6.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedPlaceType = LastLocation.TYPE_SPA;
                            listener.onCategoryClicked(-1, selectedPlaceType);
                        }
                    });

                    holder.subCategoryName1.setVisibility(View.VISIBLE);
                    holder.subCategoryName2.setVisibility(View.VISIBLE);
                    holder.subCategoryName3.setVisibility(View.VISIBLE);
                    holder.subCategoryName4.setVisibility(View.VISIBLE);
                    holder.subCategoryName5.setVisibility(View.VISIBLE);
                    holder.subCategoryName6.setVisibility(View.VISIBLE);

                    if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        holder.subCategoryName1.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.home_doctor, 0, 0, 0);
                        holder.subCategoryName2.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.home_dentist, 0, 0, 0);
                        holder.subCategoryName3.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.home_hospital, 0, 0, 0);
                        holder.subCategoryName4.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.home_pharmacy, 0, 0, 0);
                        holder.subCategoryName5.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.home_gym, 0, 0, 0);
                        holder.subCategoryName6.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.home_spa, 0, 0, 0);
                    } else {
                        holder.subCategoryName1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_doctor, 0, 0, 0);
                        holder.subCategoryName2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_dentist, 0, 0, 0);
                        holder.subCategoryName3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_hospital, 0, 0, 0);
                        holder.subCategoryName4.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_pharmacy, 0, 0, 0);
                        holder.subCategoryName5.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_gym, 0, 0, 0);
                        holder.subCategoryName6.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_spa, 0, 0, 0);
                    }

                    holder.divider1.setVisibility(View.VISIBLE);
                    holder.divider2.setVisibility(View.VISIBLE);
                    holder.divider3.setVisibility(View.VISIBLE);
                    holder.divider4.setVisibility(View.VISIBLE);
                    holder.divider5.setVisibility(View.VISIBLE);


                    break;


                // Stay: a single label with no dividers.
                case 6:

                    holder.scroll.setVisibility(View.VISIBLE);
                    holder.subCategoryName1.setText(stayNames[0]);

                    holder.subCategoryName1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedPlaceType = LastLocation.TYPE_LODGING;
                            listener.onCategoryClicked(-1, selectedPlaceType);
                        }
                    });

                    holder.subCategoryName1.setVisibility(View.VISIBLE);

                    if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        holder.subCategoryName1.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.home_lodging, 0, 0, 0);
                    } else {
                        holder.subCategoryName1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_lodging, 0, 0, 0);
                    }

                    holder.divider1.setVisibility(View.GONE);
                    holder.divider2.setVisibility(View.GONE);
                    holder.divider3.setVisibility(View.GONE);
                    holder.divider4.setVisibility(View.GONE);
                    holder.divider5.setVisibility(View.GONE);

                    holder.subCategoryName2.setVisibility(View.GONE);
                    holder.subCategoryName3.setVisibility(View.GONE);
                    holder.subCategoryName4.setVisibility(View.GONE);
                    holder.subCategoryName5.setVisibility(View.GONE);
                    holder.subCategoryName6.setVisibility(View.GONE);


                    break;


                // Shop: five labels and four dividers.
                case 7:

                    holder.scroll.setVisibility(View.VISIBLE);

                    holder.subCategoryName1.setText(shopNames[0]);
                    holder.subCategoryName1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedPlaceType = LastLocation.TYPE_MALL;
                            listener.onCategoryClicked(-1, selectedPlaceType);
                        }
                    });

                    holder.subCategoryName2.setText(shopNames[1]);
                    holder.subCategoryName2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedPlaceType = LastLocation.TYPE_GROCERY;
                            listener.onCategoryClicked(-1, selectedPlaceType);
                        }
                    });

                    holder.subCategoryName3.setText(shopNames[2]);
                    holder.subCategoryName3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedPlaceType = LastLocation.TYPE_CLOTHING;
                            listener.onCategoryClicked(-1, selectedPlaceType);
                        }
                    });

                    holder.subCategoryName4.setText(shopNames[3]);
                    holder.subCategoryName4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedPlaceType = LastLocation.TYPE_BOOK;
                            listener.onCategoryClicked(-1, selectedPlaceType);
                        }
                    });


                    holder.subCategoryName5.setText(shopNames[4]);
                    holder.subCategoryName5.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedPlaceType = LastLocation.TYPE_SHOE;
                            listener.onCategoryClicked(-1, selectedPlaceType);
                        }
                    });

                    holder.subCategoryName1.setVisibility(View.VISIBLE);
                    holder.subCategoryName2.setVisibility(View.VISIBLE);
                    holder.subCategoryName3.setVisibility(View.VISIBLE);
                    holder.subCategoryName4.setVisibility(View.VISIBLE);
                    holder.subCategoryName5.setVisibility(View.VISIBLE);

                    if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        holder.subCategoryName1.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.home_mall, 0, 0, 0);
                        holder.subCategoryName2.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.home_grocery, 0, 0, 0);
                        holder.subCategoryName3.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.home_clothing, 0, 0, 0);
                        holder.subCategoryName4.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.home_book, 0, 0, 0);
                        holder.subCategoryName5.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.home_shoe, 0, 0, 0);
                    } else {
                        holder.subCategoryName1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_mall, 0, 0, 0);
                        holder.subCategoryName2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_grocery, 0, 0, 0);
                        holder.subCategoryName3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_clothing, 0, 0, 0);
                        holder.subCategoryName4.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_book, 0, 0, 0);
                        holder.subCategoryName5.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_shoe, 0, 0, 0);
                    }

                    holder.divider1.setVisibility(View.VISIBLE);
                    holder.divider2.setVisibility(View.VISIBLE);
                    holder.divider3.setVisibility(View.VISIBLE);
                    holder.divider4.setVisibility(View.VISIBLE);
                    holder.divider5.setVisibility(View.GONE);

                    holder.subCategoryName6.setVisibility(View.GONE);


                    break;


                // Pray: four labels and three dividers.
                case 8:

                    holder.scroll.setVisibility(View.VISIBLE);

                    holder.subCategoryName1.setText(prayNames[0]);
                    holder.subCategoryName1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedPlaceType = LastLocation.TYPE_CHURCH;
                            listener.onCategoryClicked(-1, selectedPlaceType);
                        }
                    });

                    holder.subCategoryName2.setText(prayNames[1]);
                    holder.subCategoryName2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedPlaceType = LastLocation.TYPE_MOSQUE;
                            listener.onCategoryClicked(-1, selectedPlaceType);
                        }
                    });

                    holder.subCategoryName3.setText(prayNames[2]);
                    holder.subCategoryName3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedPlaceType = LastLocation.TYPE_SYNAGOGUE;
                            listener.onCategoryClicked(-1, selectedPlaceType);
                        }
                    });

                    holder.subCategoryName4.setText(prayNames[3]);
                    holder.subCategoryName4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedPlaceType = LastLocation.TYPE_TEMPLE;
                            listener.onCategoryClicked(-1, selectedPlaceType);
                        }
                    });

                    holder.subCategoryName1.setVisibility(View.VISIBLE);
                    holder.subCategoryName2.setVisibility(View.VISIBLE);
                    holder.subCategoryName3.setVisibility(View.VISIBLE);
                    holder.subCategoryName4.setVisibility(View.VISIBLE);

                    if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        holder.subCategoryName1.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.home_church, 0, 0, 0);
                        holder.subCategoryName2.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.home_mosque, 0, 0, 0);
                        holder.subCategoryName3.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.home_synagogue, 0, 0, 0);
                        holder.subCategoryName4.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.home_temple, 0, 0, 0);
                    } else {
                        holder.subCategoryName1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_church, 0, 0, 0);
                        holder.subCategoryName2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_mosque, 0, 0, 0);
                        holder.subCategoryName3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_synagogue, 0, 0, 0);
                        holder.subCategoryName4.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_temple, 0, 0, 0);
                    }

                    holder.divider1.setVisibility(View.VISIBLE);
                    holder.divider2.setVisibility(View.VISIBLE);
                    holder.divider3.setVisibility(View.VISIBLE);
                    holder.divider4.setVisibility(View.GONE);
                    holder.divider5.setVisibility(View.GONE);

                    holder.subCategoryName5.setVisibility(View.GONE);
                    holder.subCategoryName6.setVisibility(View.GONE);


                    break;


            }
            // Either the newly inflated row or the recycled one, fully rebound above.
            return row;
        }

    }

    /**
     * Caches one row's child views. getView stores it as the row's tag and reads it back when the
     * row is recycled.
     */
    static class ViewHolder{

        private ImageView categoryPhoto = null;

        private TextView categoryName = null;
        private HorizontalScrollView scroll = null;

        private TextView subCategoryName1 = null;
        private TextView subCategoryName2 = null;
        private TextView subCategoryName3 = null;
        private TextView subCategoryName4 = null;
        private TextView subCategoryName5 = null;
        private TextView subCategoryName6 = null;

        private View divider1 = null;
        private View divider2 = null;
        private View divider3 = null;
        private View divider4 = null;
        private View divider5 = null;

    }

    /**
     * Raw AsyncTask: doInBackground decodes, scales and blurs one category picture on a worker
     * thread, and onPostExecute appends it to the adapter on the main thread. A task cancelled by
     * onDestroy does not reach onPostExecute, so it adds nothing after destruction.
     */
    private class ImageLoadTask extends AsyncTask {

        /**
         * Written on the worker thread in loadImage and read on the main thread in showImage.
         * AsyncTask orders doInBackground before onPostExecute, so showImage sees the value
         * written for this task.
         */
        private int categoryIndex;

        @Override
        protected Object doInBackground(Object[] params) {

            // params is the Integer[] built in onCreateView, so the cast holds. Index 0 is the
            // drawable id and index 1 is the category index.
            return loadImage((Integer[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showImage((Bitmap) result);
        }

        // params: drawable resource id, category index
        protected Bitmap loadImage(Integer... id) {

            // Stored for showImage, which uses it to recognise the last category.
            categoryIndex = id[1];

            // getResources() needs the fragment to still be attached while this runs in the
            // background.
            Bitmap bmp1 = BitmapFactory.decodeResource(getResources(), id[0]);
            Bitmap bmp2 = scaleBitmap(bmp1, imageWidth);
            // Takes the fragment's lock for the RenderScript work. It returns the scaled,
            // unblurred bitmap if onDestroy has already released RenderScript.
            Bitmap bmp3 = blurBottomPart(bmp2);

            loadedCount++;

            return bmp3;
        }

        /**
         * Runs on the main thread through onPostExecute, where the adapter may be changed.
         */
        protected void showImage(Bitmap img){

            super.onPostExecute(img);

            // Appended at the end of the list. With tasks running serially, this is index
            // categoryIndex.
            adapter.add(new CategoryItem(0,"",img));
            adapter.notifyDataSetChanged();


            // Index 8 is the last icon submitted, so this marks when all pictures have been added.
            // The time is measured from the start of onCreateView.
            if (categoryIndex==8) {

                long endTime = System.currentTimeMillis();
                Log.debug("End time: " + endTime);

                long layoutTime = endTime - startTime;
                Log.debug("Layout Time: " + layoutTime);

                trackTiming("Home", "Images Load", "", layoutTime);
            }
        }
    }

    /**
     * Cancels pending tasks before releasing RenderScript. A task that is already blurring holds
     * the lock, so destroy waits until that blur ends.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();

        for (ImageLoadTask task : loadTasks) {
            if (task != null) {
                // true interrupts a running worker. A task cancelled before its onPostExecute
                // never adds its bitmap.
                task.cancel(true);
            }
        }

        // Setting the field to null under the lock makes blurBottomPart fall back to the unblurred
        // picture afterwards, and makes a second pass through here harmless.
        synchronized (this) {
            if (renderScript != null) {
                renderScript.destroy();
                renderScript = null;
            }
        }

    }


}
