/*
 * Shows the donation screen: a toolbar, a three-page image pager with a circle indicator, and a
 * list of gifts, all driven by a BillingProcessor built in onCreate. The gift list starts with an
 * empty adapter, and the handler's b() callback calls loadGifts, which replaces it with one
 * holding the sorted details returned for SKUS. updateView checks SKUS for an owned product,
 * stores the result through AppPreferences and swaps the message text and the list's visibility.
 * It runs on resume, from the handler callbacks and after each gift click, so the views must be
 * looked up before the processor is built.
 */
package ru.lorvelia.shurikus.pomodorotimer.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import ru.lorvelia.shurikus.pomodorotimer.R;
import ru.lorvelia.shurikus.pomodorotimer.ui.utils.AppPreferences;

public class BillingActivity extends AppCompatActivity {

    private TextView billingText;

    private BillingProcessor billing;

    /**
     * Product ids, queried together by loadGifts and checked one by one, in this order, by
     * hasPurchasedAny.
     */
    private static final String[] SKUS = {
            "donate_bronze",
            "donate_silver",
            "donate_gold",
            "donate_platinum",
            "donate_californium",
    };

    private Activity activity;

    private RecyclerView giftRecyclerView;

    private ViewPager viewPager;

    private CircleIndicator indicator;

    private Toolbar toolbar;

    /**
     * Holds the adapter built by loadGifts; until then the list shows the empty adapter from
     * setupGiftList, which is not stored here.
     */
    private RecyclerView.Adapter giftAdapter;

    private boolean billingReady = false;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);

        // These must run after setContentView, and setupGiftList must run before the processor is
        // created, because loadGifts and updateView in its callbacks use giftRecyclerView.
        setupToolbar();
        setupViewPager();
        setupGiftList();

        // Assigned before the processor is built because every handler callback ends in
        // updateView, which writes to this view.
        billingText = (TextView) findViewById(R.id.billing_text_view);

        // Kept so the click listeners inside GiftAdapter can pass the activity to billing.a.
        activity = this;
        billing = new BillingProcessor(this,
                "YOUR_LICENSE_KEY", new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                //Success, check
                updateView();
            }

            @Override
            public void a() {
                // Shows one long toast per id returned by billing.e(), then refreshes the view
                // once after the loop.
                for (String sku : billing.e()) {
                    String purchaseLog = "Owned Managed Product: " + sku;
                    showToast(purchaseLog);
                }
                updateView();
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
                // Only the numeric code is shown; the Throwable is not reported.
                showToast("Billing Error: " + Integer.toString(errorCode));
            }

            @Override
            public void b() {
                //Called when billing is Ready
                billingReady = true;
                // Fills the list first and then calls updateView, which hides that same list again
                // when any id is already owned.
                loadGifts();
                updateView();
            }
        });
        billing.f();

    }

    private void setupViewPager() {
        BillingActivity.GiftPagerAdapter pagerAdapter = new GiftPagerAdapter(this);
        viewPager = (ViewPager) findViewById(R.id.billing_view_pager);
        indicator = (CircleIndicator) findViewById(R.id.billing_indicator);
        // The adapter is set before indicator.setViewPager so the indicator can see the three
        // pages.
        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);
    }

    /**
     * Update view state depending on current purchase
     */
    private void updateView() {
        // Persists the ad-free flag on both branches, so a refresh with no owned id also stores
        // false.
        if (hasPurchasedAny()) {
            setAdFree(true);
            billingText.setText(R.string.msg_thanks_for_gift);
            // GONE takes the list out of the layout, so it leaves no empty space under the
            // thank-you text.
            setGiftVisibility(View.GONE);
        } else {
            setAdFree(false);
            billingText.setText(R.string.text_billing);
            setGiftVisibility(View.VISIBLE);
        }
    }

    private void setGiftVisibility(int visibility) {
        giftRecyclerView.setVisibility(visibility);
    }

    /**
     * Returns true at the first SKU that passes billing.a; if none of the five ids passes, it
     * returns false.
     */
    private boolean hasPurchasedAny() {
        boolean purchased = false;
        for (String sku : SKUS) {
            if (billing.a(sku)) {
                purchased = true;
                break;
            }
        }
        return purchased;
    }

    private void setupGiftList() {
        giftRecyclerView = (RecyclerView) findViewById(R.id.gift_recycler_view);
        // Lets RecyclerView skip re-measuring itself when the adapter's contents change.
        giftRecyclerView.setHasFixedSize(true);
        // An empty adapter keeps the list valid until product details arrive through loadGifts.
        giftRecyclerView.setAdapter(new GiftAdapter(new ArrayList<SkuDetails>(0)));
        giftRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void loadGifts() {
        List<SkuDetails> skuList = billing.a(new ArrayList<>(Arrays.asList(SKUS)));
        // A null or empty result keeps the current adapter, so the list stays as it was, and a
        // toast is shown instead.
        if (skuList != null && skuList.size() > 0) {
            // The GiftAdapter constructor sorts skuList in place.
            giftAdapter = new GiftAdapter(skuList);
            giftRecyclerView.setAdapter(giftAdapter);
        } else {
            showToast(getString(R.string.msg_no_data_google));
        }
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.gift_tool_bar);
        // getSupportActionBar below relies on this toolbar having been installed as the action
        // bar.
        setSupportActionBar(toolbar);
        setTitle(R.string.title_billing);
        toolbar.setTitleTextColor(ContextCompat.getColor(getBaseContext(), android.R.color.white));
        toolbar.setSubtitleTextColor(ContextCompat.getColor(getBaseContext(), android.R.color.white));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up arrow behaves like the back button and closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void setAdFree(boolean adFree) {
        AppPreferences.setPurchased(this, adFree);
    }

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // handleActivityResult reports whether the billing processor consumed the result; only
        // results it did not consume go on to the default handling.
        if (!billing.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputes the owned state each time the screen returns to the foreground.
        updateView();
    }

    @Override
    protected void onDestroy() {
        // The null check guards billing.c() in case onCreate never reached the assignment.
        if (billing != null) {
            billing.c();
        }
        super.onDestroy();
    }

    /**
     * Shows one clickable row per SkuDetails; it keeps the list that was passed in and sorts it in
     * place rather than sorting a copy.
     */
    public class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.GiftViewHolder> {

        private List<SkuDetails> items;

        public GiftAdapter(List<SkuDetails> items) {
            this.items = items;

            // Raw Comparator, so both arguments are cast to SkuDetails; items end up in ascending
            // order of compareTo on their f field.
            Collections.sort(items, new Comparator() {

                @Override
                public int compare(Object o1, Object o2) {
                    return compareSkus((SkuDetails) o1, (SkuDetails) o2);
                }

                public int compareSkus(SkuDetails sku1, SkuDetails sku2) {
                    return sku1.f.compareTo(sku2.f);
                }
            });
        }

        @Override
        public GiftViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gift_text_view, parent, false);
            return new GiftViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final GiftViewHolder giftViewHolder, final int position) {
            giftViewHolder.titleView.setText(items.get(position).h);
            // A new listener is set on every bind; on click it passes the activity and the bound
            // item's a field to billing.a, then refreshes the view.
            giftViewHolder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    billing.a(activity, items.get(position).a);
                    updateView();
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Holder for gift
         */
        public class GiftViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;

            public GiftViewHolder(final View itemView) {
                super(itemView);
                this.titleView = (TextView) itemView.findViewById(R.id.gift_text_view);
            }
        }
    }


    /**
     * Static intro pages: images and texts are parallel arrays indexed by position, and the page
     * count follows images.length, so texts needs at least as many entries.
     */
    public class GiftPagerAdapter extends PagerAdapter {

        Context context;

        LayoutInflater inflater;

        int[] images = {
                R.mipmap.remove_ads,
                R.mipmap.gift_widget,
                R.mipmap.ic_gift,
        };

        int[] texts = {
                R.string.text_remove_ads,
                R.string.text_widget,
                R.string.text_thanks_from_dev,
        };

        public GiftPagerAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches by identity because instantiateItem returns the page view itself as its key;
            // the cast requires the page layout's root to be a LinearLayout.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching and then added to the container explicitly below, since
            // instantiateItem must add its own page.
            View itemView = inflater.inflate(R.layout.image_page, container,
                    false);

            // Locate the ImageView in the page layout
            ImageView imgView = (ImageView) itemView.findViewById(R.id.page_image_view);
            // Set the image into ImageView
            imgView.setImageResource(images[position]);

            TextView textView = (TextView) itemView.findViewById(R.id.page_text_view);
            textView.setText(texts[position]);

            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem returned as the key; the cast again
            // assumes a LinearLayout root.
            container.removeView((LinearLayout) object);
        }

    }


}
