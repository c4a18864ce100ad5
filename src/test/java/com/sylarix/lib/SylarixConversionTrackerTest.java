/*
 * Tests how SylarixConversionTracker routes calls to registered IEventTracker listeners, using
 * dynamic proxies that log every call except getTrackerName into a per-test list. Broadcast calls
 * reach every listener, and calls tagged with a tracker name reach only that tracker. The game
 * activity and the launcher activity are checked for the tracker calls they make.
 */
package com.sylarix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.sylarix.township.cyledor.CyleDorActivity;
import com.sylarix.township.cyledor.CyledorBilling;
import com.sylarix.township.cyledor.CyleDorLuancher;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SylarixConversionTrackerTest {
    /**
     * Static so tracker names stay unique across all tests in the JVM: addListener is called
     * statically, and nothing here removes listeners.
     */
    private static int trackers;
    private final List<String> seen = new ArrayList<String>();

    /** A tracker that notes each call it gets as "label.method[args]"; its name is unique in the JVM. */
    private IEventTracker tracker(String label, String name) {
        return (IEventTracker) Proxy.newProxyInstance(IEventTracker.class.getClassLoader(), new Class<?>[] {IEventTracker.class},
                (proxy, m, args) -> {
                    if (m.getName().equals("getTrackerName")) return name;
                    seen.add(label + "." + m.getName() + Arrays.toString(args));
                    return null;
                });
    }

    private IEventTracker tracker(String label) {
        // For example, the first call gives "a1" and a later one "b2".
        return tracker(label, label + ++trackers);
    }

    @Test
    public void trackersGetBroadcastsAndTheCallsTaggedForThem() {
        IEventTracker a = tracker("a");
        SylarixConversionTracker.addListener(a);
        SylarixConversionTracker.addListener(tracker("b"));
        // Registered under a's name; the final checks expect it to get no calls at all, not even
        // the broadcasts.
        SylarixConversionTracker.addListener(tracker("twin", a.getTrackerName()));
        SylarixConversionTracker.trackLevel(a.getTrackerName(), 5);
        // Calls tagged with an unknown name or with null reach no tracker.
        SylarixConversionTracker.trackLevel("nobody", 6);
        SylarixConversionTracker.trackLevel(null, 7);
        SylarixConversionTracker.setUserId("u1");
        SylarixBilling.PurchaseDetails gems = new SylarixBilling.PurchaseDetails("gems", "payload", "order1").addReceipt("r").addStore("store");
        SylarixConversionTracker.trackIap(gems, "sig", "content");
        assertTrue(seen.toString(), seen.remove("a.trackLevel[5]") && seen.remove("a.setUserId[u1]") && seen.remove("b.setUserId[u1]"));
        assertTrue(seen.remove("a.trackIap[" + gems + ", sig, content]") && seen.remove("b.trackIap[" + gems + ", sig, content]"));
        assertEquals("[]", seen.toString());
    }

    @Test
    public void theGameScreenSetsBillingAndGivesItsDeepLinksToTrackers() {
        SylarixConversionTracker.addListener(tracker("t"));
        ReflectionHelpers.setStaticField(Sylarix.class, "mFbDeeplinkUriPresent", false); // an earlier fblaunch link in this JVM
        Uri link = Uri.parse("township://go/invite?ref=friend7");
        Robolectric.buildActivity(CyleDorActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
        // The view intent's URI reaches the tracker as a referral URL, and the activity installs
        // CyledorBilling as the billing impl.
        assertEquals("[t.setReferralUrl[" + link + "]]", seen.toString());
        assertTrue(ReflectionHelpers.getStaticField(SylarixBilling.class, "impl") instanceof CyledorBilling);

        Sylarix.getPreferences().edit().putBoolean("_DisableHandelDeeplinkUri_", true).commit();
        try {
            Robolectric.buildActivity(CyleDorActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
            // With the disable preference set, the second launch adds nothing, so seen keeps its
            // one entry; the finally block removes the key so later tests see the default.
            assertEquals(1, seen.size());
        } finally {
            Sylarix.getPreferences().edit().remove("_DisableHandelDeeplinkUri_").commit();
        }
    }

    @Test
    public void theLauncherTellsTrackersOfItsCreateDeepLinkAndResume() {
        SylarixConversionTracker.addListener(tracker("l"));
        CyleDorLuancher launcher = Robolectric.buildActivity(CyleDorLuancher.class).setup().get();
        String at = "[" + launcher + "]";
        // Each call gets the launcher itself, in the order create, deeplink, resume.
        assertEquals("[l.onLauncherCreate" + at + ", l.retrieveDeeplink" + at + ", l.onLauncherResume" + at + "]", seen.toString());
    }
}
