/*
 * Checks, under Robolectric, how the gift screen and the main screen's ad box react to the
 * purchase state. Each gift-screen test builds BillingActivity through openGifts, which flushes
 * the main looper so that work posted during setup has run before any view is read. The ad test
 * flips the purchased flag in AppPreferences while MainActivity is paused and checks the ad box on
 * resume. The ownership set up with ownForTest is reset through clearForTest after every test, so
 * one test's owned gift is not seen by the next.
 */
package ru.lorvelia.shurikus.pomodorotimer.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ru.lorvelia.shurikus.pomodorotimer.R;
import ru.lorvelia.shurikus.pomodorotimer.TestHost;
import ru.lorvelia.shurikus.pomodorotimer.ui.utils.AppPreferences;

/** The gift screen over the billing stand-in, and the ad box that a purchase removes. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseGateTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void forgetPurchases() {
        BillingProcessor.clearForTest();
    }

    /**
     * setup() runs create, start and resume; idling the main looper afterwards runs callbacks
     * queued during those steps, so the returned screen shows their outcome rather than its first
     * layout.
     */
    private BillingActivity openGifts() {
        BillingActivity gifts = Robolectric.buildActivity(BillingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return gifts;
    }

    private String text(BillingActivity gifts) {
        return ((TextView) gifts.findViewById(R.id.billing_text_view)).getText().toString();
    }

    @Test
    public void theGiftScreenOffersTheGiftsUnpaid() {
        BillingActivity gifts = openGifts();
        ViewPager pages = (ViewPager) gifts.findViewById(R.id.billing_view_pager);
        // The pager and the indicator row must agree, so both are checked at three, one indicator
        // child per page.
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) gifts.findViewById(R.id.billing_indicator)).getChildCount());
        TextView firstPage = (TextView) pages.getChildAt(0).findViewById(R.id.page_text_view);
        assertEquals("No ads", firstPage.getText().toString());

        RecyclerView list = (RecyclerView) gifts.findViewById(R.id.gift_recycler_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Five gift entries are listed while nothing is owned, with "donate_bronze" as the first.
        assertEquals(5, list.getAdapter().getItemCount());
        TextView first = (TextView) list.getChildAt(0);
        assertEquals("donate_bronze", first.getText().toString());
        assertEquals(app.getString(R.string.text_billing), text(gifts));
        assertFalse(AppPreferences.isPurchased(app));

        // A failed purchase shows the billing error code in a toast and must leave the purchased
        // flag false.
        first.performClick();
        assertEquals("Billing Error: 1", ShadowToast.getTextOfLatestToast());
        assertFalse(AppPreferences.isPurchased(app));
    }

    @Test
    public void anOwnedGiftThanksAndMarksThePurchase() {
        // Ownership is set before the screen opens, so the screen must read it during creation and
        // then hide the list, thank the user and set the purchased flag.
        BillingProcessor.ownForTest("donate_gold");
        BillingActivity gifts = openGifts();
        assertEquals("Thank you for your gift!", text(gifts));
        assertEquals(View.GONE, gifts.findViewById(R.id.gift_recycler_view).getVisibility());
        assertTrue(AppPreferences.isPurchased(app));
    }

    @Test
    public void theAdBoxShowsOnlyUnpaid() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AdView ad = (AdView) main.get().findViewById(R.id.adView);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertTrue(ad.getLoadedAds() > 0);
        // The ad pauses with the activity, and the purchased flag is changed only while it is
        // paused, so the ad box must be hidden on resume and not only at creation.
        main.pause();
        assertTrue(ad.isPaused());
        AppPreferences.setPurchased(app, true);
        main.resume();
        assertFalse(ad.isPaused());
        assertEquals(View.GONE, ad.getVisibility());
        TestHost.close(main);
    }
}
