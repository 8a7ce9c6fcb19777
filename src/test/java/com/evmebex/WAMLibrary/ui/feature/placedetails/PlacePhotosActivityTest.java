/*
 * Drives the details screen for one place until its photo caption reports five photos, then taps
 * the photo and checks the intent it starts: it targets PlacePhotosActivity and carries a list of
 * photo reference strings under "mPhotoReferences". The gallery is then built from that same
 * intent and paged from the first to the second photo. On each page the test checks the action bar
 * counter, waits for the page's progress bar to go away, and checks the source badge and
 * attribution. The open, text, texts and waitFor helpers are shared with PlaceDetailsActivityTest.
 */
package com.EvmeBex.WAMLibrary.ui.feature.placedetails;

import static com.EvmeBex.WAMLibrary.ui.feature.placedetails.PlaceDetailsActivityTest.open;
import static com.EvmeBex.WAMLibrary.ui.feature.placedetails.PlaceDetailsActivityTest.text;
import static com.EvmeBex.WAMLibrary.ui.feature.placedetails.PlaceDetailsActivityTest.texts;
import static com.EvmeBex.WAMLibrary.ui.feature.placedetails.PlaceDetailsActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import app.EvmeBex.WorldAroundMe.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The photo gallery, opened from the details screen's photo.
 */
@RunWith(RobolectricTestRunner.class)
public class PlacePhotosActivityTest {

    @Test
    public void thePhotoOpensTheGalleryWhichPagesThroughGoogleAndFoursquarePhotos() throws Exception {
        final Activity details = open("Acquario di Genova", "ChIJuLXPeZiZoYVp_wgztEJSdim", 44.4102, 8.9267);
        // Polls until the caption view exists and reads "5 photos". The null check comes first
        // because the view may not be in the layout yet when polling starts, and calling text on a
        // missing view would fail.
        waitFor(() -> details.findViewById(R.id.descriptionPhotoText) != null
                && text(details, R.id.descriptionPhotoText).equals("5 photos"));
        details.findViewById(R.id.descriptionPhoto).performClick();
        // The click does not really launch the gallery; Robolectric records the started intent,
        // and this takes it so its extras can be inspected.
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(PlacePhotosActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Arrays.asList("CmRaIs9T4CU6UKLG54_SpAazm1Zoeet0DlMcQhSKsczNnp33",
                "CmRaFgjNgBkrTI7o2EcVgBlRDSmHk2mcj_X77cnfC6Tiv65G", "CmRa7gVuiIiXv--ip1Nu8DWgmWmM522b2rTYAxoa0pIV-vc7"),
                intent.getStringArrayListExtra("mPhotoReferences"));

        // The gallery is built from the captured intent so it gets exactly the extras asserted
        // above; setup runs it through create, start and resume.
        final AppCompatActivity gallery = Robolectric.buildActivity(PlacePhotosActivity.class, intent).setup().get();
        final ViewPager pager = gallery.findViewById(R.id.pager);
        // The counter is a custom action bar view; texts collects the strings inside it as a list,
        // hence the bracketed form "[1 of 5]".
        View title = gallery.getSupportActionBar().getCustomView();
        assertEquals("[1 of 5]", texts(title).toString());
        // Each page's image loads asynchronously, and the progress bar turning GONE marks that
        // page as done, so the badge is only checked after it.
        waitFor(() -> pager.getChildAt(0).findViewById(R.id.progressBarPhoto).getVisibility() == View.GONE);
        // getCreatedFromResId tells which drawable resource the badge was made from: google_white
        // for the first page.
        assertEquals(R.drawable.google_white, shadowOf(((ImageView) pager.getChildAt(0)
                .findViewById(R.id.imageSource)).getDrawable()).getCreatedFromResId());

        pager.setCurrentItem(1);
        // Child index 1 is taken as the view of the page just selected.
        final View second = pager.getChildAt(1);
        assertEquals("[2 of 5]", texts(title).toString());
        waitFor(() -> second.findViewById(R.id.progressBarPhoto).getVisibility() == View.GONE);
        // The second photo carries an author attribution and the foursquare_white badge, so the
        // pager mixes photos from two sources.
        assertEquals("[Luca Ferrando]", texts(second.findViewById(R.id.placeAttributes)).toString());
        assertEquals(R.drawable.foursquare_white, shadowOf(((ImageView) second
                .findViewById(R.id.imageSource)).getDrawable()).getCreatedFromResId());
    }
}
