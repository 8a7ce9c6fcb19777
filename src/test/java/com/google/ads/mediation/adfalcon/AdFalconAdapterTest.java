/*
 * Runs the AdFalcon mediation adapter inside a Robolectric activity and checks its answers through
 * the mediation listeners. A banner request builds a view sized from dp to pixels and reports
 * NO_FILL only once the main looper runs. An unserved size fails with no view. An interstitial
 * reports NO_FILL, then shows nothing, and a destroyed adapter reports nothing. JUnit builds a new
 * instance for each test method, so these fields and answers start fresh every time.
 */
package com.google.ads.mediation.adfalcon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdFalconAdapterTest {

    private final AdFalconAdapter adapter = new AdFalconAdapter();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AdFalconServerParameters site = new AdFalconServerParameters();
    private final MediationAdRequest request = new MediationAdRequest(Collections.singleton("cafe"), true);
    /**
     * Gathers the error codes from both adapters in a test, so its size counts the listener calls
     * made so far.
     */
    private final List<ErrorCode> answers = new ArrayList<>();

    @Test
    public void bannerRequestBuildsAViewOfTheSizeAndPassesOnNoFill() {
        site.siteID = "site";
        // The listener checks that the adapter reports itself, not another instance, before
        // recording the error.
        adapter.requestBannerAd((ad, error) -> {
            assertSame(adapter, ad);
            answers.add(error);
        }, activity, site, new AdSize(300, 250), request, new AdFalconNetworkExtras());

        View banner = adapter.getBannerView();
        float density = activity.getResources().getDisplayMetrics().density;
        // The requested size is in dp, so the minimum size is that times the screen density,
        // rounded: at density 1.5, 300 x 250 gives 450 x 375.
        assertEquals(Math.round(300 * density), banner.getMinimumWidth());
        assertEquals(Math.round(250 * density), banner.getMinimumHeight());
        // Nothing is reported while requestBannerAd runs; the answer waits on the main looper.
        assertTrue(answers.isEmpty());
        // Runs the tasks waiting on the main looper, which delivers the queued answer.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(ErrorCode.NO_FILL), answers);

        // A size AdFalcon does not serve fails the request at once, with no view.
        AdFalconAdapter other = new AdFalconAdapter();
        other.requestBannerAd((ad, error) -> answers.add(error), activity, site, new AdSize(100, 10), request, null);
        assertNull(other.getBannerView());
        // The count goes from 1 to 2 without idling the looper, so the failure was reported during
        // the call itself.
        assertEquals(2, answers.size());
    }

    @Test
    public void interstitialRequestPassesOnNoFillShowsNothingAndNothingAfterDestroy() {
        site.siteID = "site";
        adapter.requestInterstitialAd((ad, error) -> {
            assertSame(adapter, ad);
            answers.add(error);
        }, activity, site, request, new AdFalconNetworkExtras());
        assertTrue(answers.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(ErrorCode.NO_FILL), answers);

        // Called after the no-fill answer, so there is no ad to show.
        adapter.showInterstitial();
        // Null means no activity was started from this one.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Destroyed before its answer comes, an adapter passes nothing on.
        AdFalconAdapter destroyed = new AdFalconAdapter();
        destroyed.requestInterstitialAd((ad, error) -> answers.add(error), activity, site, request, null);
        // Destroyed while its answer is still waiting on the main looper.
        destroyed.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Still only the first adapter's NO_FILL: the destroyed adapter added nothing when the
        // looper ran.
        assertEquals(1, answers.size());
    }
}
