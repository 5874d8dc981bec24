package com.duapps.ad.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.MetricAffectingSpan;
import android.widget.TextView;

import com.duapps.ad.DuNativeAd;
import com.duapps.ad.R;
import com.duapps.ad.entity.AdData;
import com.duapps.ad.entity.NativeAdDLWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerLoadingDialogTest {

    @Test
    public void dialogShowsTheAdWithJumpingDots() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdData data = new AdData();
        data.title = "Quick Notes";
        data.description = "Write things down in a tap";
        BannerLoadingDialog dialog = new BannerLoadingDialog(activity,
                new DuNativeAd(new NativeAdDLWrapper(activity, data)));
        dialog.show();
        assertTrue(dialog.isShowing());
        assertEquals("Quick Notes", ((TextView) dialog.findViewById(R.id.banner_loading_title)).getText().toString());
        assertEquals("Write things down in a tap",
                ((TextView) dialog.findViewById(R.id.banner_loading_desc)).getText().toString());
        CharSequence loading = ((TextView) dialog.findViewById(R.id.banner_loading)).getText();
        assertEquals("Loading...", loading.toString());


        // one jumping span on each dot
        Spanned spanned = (Spanned) loading;
        for (int i = 7; i < 10; i++) {
            assertEquals(1, spanned.getSpans(i, i + 1, MetricAffectingSpan.class).length);
        }
        assertEquals(0, spanned.getSpans(0, 7, MetricAffectingSpan.class).length);
    }
}
