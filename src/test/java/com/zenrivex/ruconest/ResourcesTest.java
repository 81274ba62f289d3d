/*
 * Robolectric tests walk the resources part of the app: the hub tiles, the Living with HAE and
 * Understanding HAE pages, the video library, the inspiration bank, the programs link, the call
 * request and a training PDF. Tests check navigation destinations, started intents and dialogs,
 * and what the achievement progress aggregator has counted. The drawer helper finds entries by
 * navigation target, not by label, and back presses the dispatcher and idles so the next
 * destination wait sees the new screen. content and videos read the aggregator's page-view and
 * watched-video lists, and badgeDialogShows looks for an achievement dialog showing given texts.
 */
package com.zenrivex.ruconest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.zenrivex.ruconest.ui.NavDrawerItem;
import com.zenrivex.ruconest.ui.shared.AchievementFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ResourcesTest extends AppTestBase {

    @Test
    public void hubTilesLivingMenuAndUnderstandingPagesOpen() {
        launch();
        registerAndLogin("ann@example.com", "Secret123", true);

        drawer(R.id.resource_graph);
        waitForDestination(R.id.resourcesFragment);
        // Each pair is a hub tile and the destination it opens; going back after each returns to
        // the hub so the next tile is on screen.
        int[][] tiles = {{R.id.viewLiving, R.id.livingWithHAEFragment}, {R.id.viewTraining, R.id.ruconestTrainingFragment},
                {R.id.viewSolutions, R.id.solutionsFragment}, {R.id.viewInspirationBank, R.id.inspirationBankFragment},
                {R.id.viewVideoLibrary, R.id.videoLibraryFragment}, {R.id.viewEvents, R.id.programsAndEventsFragment}};
        for (int[] tile : tiles) {
            click(tile[0]);
            waitForDestination(tile[1]);
            back();
            waitForDestination(R.id.resourcesFragment);
        }

        click(R.id.viewLiving);
        waitForDestination(R.id.livingWithHAEFragment);
        int[][] pages = {{R.id.btnTips, R.id.keyTipsFragment}, {R.id.btnStress, R.id.stressFragment},
                {R.id.btnFamilies, R.id.familiesFragment}, {R.id.btnTeenagers, R.id.teenagersFragment},
                {R.id.btnIntimacy, R.id.intimacyFragment}, {R.id.btnWomen, R.id.womenFragment},
                {R.id.btnOrganizations, R.id.organizationsFragment}};
        for (int[] page : pages) {
            click(page[0]);
            waitForDestination(page[1]);
            back();
            waitForDestination(R.id.livingWithHAEFragment);
        }

        drawer(R.id.understandinghae_graph);
        waitForDestination(R.id.understandingHAE);
        int[][] topics = {{R.id.btnWhatIs, R.id.whatIsHaeFragment}, {R.id.btnWhatCauses, R.id.whatCausesHaeFragment},
                {R.id.btnWhatSigns, R.id.whatAreSignsFragment}, {R.id.btnWhatTriggers, R.id.whatAreTriggersFragment}};
        for (int[] topic : topics) {
            click(topic[0]);
            waitForDestination(topic[1]);
            back();
            waitForDestination(R.id.understandingHAE);
        }
        // Every page that logs a view fits this screen, so opening each counts it: all eight earn Scholar gold.
        assertEquals(8, content().size());
        assertTrue(services().achievementService().getProgressAggregator().getEarnedBadges().contains("scholar_gold"));
    }

    /** A short screen, so that a page's text runs past the bottom. */
    @Test
    @Config(qualifiers = "+h320dp")
    public void scrollingALivingPageToItsEndCountsAPageView() {
        launch();
        registerAndLogin("ann@example.com", "Secret123", true);
        drawer(R.id.resource_graph);
        waitForDestination(R.id.resourcesFragment);
        click(R.id.viewLiving);
        waitForDestination(R.id.livingWithHAEFragment);
        click(R.id.btnTips);
        waitForDestination(R.id.keyTipsFragment);

        ScrollView scroll = view(R.id.keyTipsScrollView);
        idle();
        // On this short screen the page must be able to scroll down, or the scroll below could not
        // be what counts the view.
        assertTrue(scroll.canScrollVertically(1));
        assertFalse(content().contains("page_view_tips_for_managing_hae"));
        // Scrolling by the full height of the content child reaches the end of the page, which is
        // what logs the view.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        idle();
        assertTrue(content().contains("page_view_tips_for_managing_hae"));
    }

    @Test
    public void videoLibraryListsTheAssetAndThreeWatchedVideosEarnSilverBingeWatcher() throws Exception {
        launch();
        registerAndLogin("ann@example.com", "Secret123", true);
        // The YouTube app that plays the standalone player's intent.
        ResolveInfo player = new ResolveInfo();
        player.activityInfo = new ActivityInfo();
        player.activityInfo.packageName = "com.google.android.youtube";
        player.activityInfo.name = "StandalonePlayerActivity";
        // The intent is built like the app's video intents, so a package manager query for them
        // finds this activity.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                YouTubeStandalonePlayer.createVideoIntent(activity, "key", "id", 0, true, true), player);

        drawer(R.id.resource_graph);
        waitForDestination(R.id.resourcesFragment);
        click(R.id.viewVideoLibrary);
        waitForDestination(R.id.videoLibraryFragment);

        List<String> expected = new ArrayList<>();
        // Flattens the asset into the order the list must show: each section's name, then its
        // video titles.
        JSONArray sections = new JSONArray(asset(activity.getString(R.string.video_library_path)));
        for (int i = 0; i < sections.length(); i++) {
            JSONObject section = sections.getJSONObject(i);
            expected.add(section.getString("name"));
            JSONArray videos = section.getJSONArray("videos");
            for (int j = 0; j < videos.length(); j++) {
                expected.add(videos.getJSONObject(j).getString("title"));
            }
        }
        RecyclerView list = view(R.id.videos);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position is scrolled into view and bound before its view holder is read; rows
            // off screen have no holder.
            list.scrollToPosition(i);
            idle();
            shown.addAll(texts(list.findViewHolderForAdapterPosition(i).itemView));
        }
        assertEquals(expected, shown);

        // first video, then again (counted once), a failed start (not counted), then two more
        play(list, 1, "SUCCESS");
        assertEquals(1, videos().size());
        play(list, 1, "SUCCESS");
        // A start that returns SERVICE_MISSING does not count, so the count stays at 1.
        play(list, 2, "SERVICE_MISSING");
        assertEquals(1, videos().size());
        play(list, 2, "SUCCESS");
        play(list, 4, "SUCCESS");
        // Three different videos played successfully earn Binge Watcher Silver.
        assertEquals(3, videos().size());
        assertTrue(services().achievementService().getProgressAggregator().getEarnedBadges().contains("bingeWatcher_silver"));
        waitFor("the Binge Watcher Silver dialog", () -> badgeDialogShows("Binge Watcher", "Silver"));
    }

    @Test
    public void inspirationBankShowsAQuoteForEachWeekSinceRegistration() {
        launch();
        register("ann@example.com", "Secret123", false);
        // Registration is moved 17 days into the past, which is two whole weeks plus three days.
        server.backdateRegistration("ann@example.com", 17);
        login("ann@example.com", "Secret123");
        acceptTerms();
        waitForDestination(R.id.profileFragment);

        drawer(R.id.resource_graph);
        waitForDestination(R.id.resourcesFragment);
        click(R.id.viewInspirationBank);
        waitForDestination(R.id.inspirationBankFragment);
        ViewPager pager = view(R.id.quotePager);
        waitFor("the quotes", () -> pager.getAdapter() != null);
        // A sorted set removes duplicates, since the pager keeps neighbouring pages as children
        // and the same quote is read from several positions.
        Set<String> shown = new TreeSet<>();
        for (int p = 0; p < pager.getAdapter().getCount(); p++) {
            pager.setCurrentItem(p, false);
            idle();
            for (int c = 0; c < pager.getChildCount(); c++) {
                ImageView image = pager.getChildAt(c).findViewById(R.id.imageView);
                // Each quote is identified by the resource entry name of the drawable shown in its
                // image view.
                shown.add(activity.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId()));
            }
        }
        // two whole weeks: the first quote and one for each week
        assertEquals(new TreeSet<>(Arrays.asList("quote0", "quote1", "quote2")), shown);

        // the call request is for Ruconest patients only
        back();
        waitForDestination(R.id.resourcesFragment);
        click(R.id.viewSolutions);
        waitForDestination(R.id.solutionsFragment);
        // Polled, since the button is hidden only after the screen has settled.
        waitFor("the call button hidden", () -> view(R.id.btnTalkToRPA).getVisibility() == View.GONE);
    }

    @Test
    public void programsLinkSolutionsCallRequestAndTrainingPdf() {
        launch();
        registerAndLogin("ann@example.com", "Secret123", true);

        drawer(R.id.programsAndEventsFragment);
        waitForDestination(R.id.programsAndEventsFragment);
        click(R.id.btnLink1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The disclaimer text is a string with HTML markup, so it is compared in its rendered
        // form.
        assertEquals(Html.fromHtml(activity.getString(R.string.leaving_disclaimer), Html.FROM_HTML_MODE_LEGACY).toString(),
                shadowOf(dialog).getMessage().toString());
        // Clears earlier intents so the next one read is the view intent started by the dialog's
        // positive button.
        shadowOf(activity).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.haea.org", opened.getDataString());

        drawer(R.id.resource_graph);
        waitForDestination(R.id.resourcesFragment);
        click(R.id.viewSolutions);
        waitForDestination(R.id.solutionsFragment);
        click(R.id.btnTalkToRPA);
        // The disclaimer dialog from above is still the latest until a new one opens, so the wait
        // needs a different dialog that is showing.
        waitFor("the sent message", () -> ShadowAlertDialog.getLatestAlertDialog() != dialog
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(activity.getString(R.string.rpa_request_sent),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, server.rpaCallRequestCount());
        // After the request completes, the button shows its normal label again and the progress
        // bar is invisible.
        assertEquals(activity.getString(R.string.solution_link1), ((Button) view(R.id.btnTalkToRPA)).getText().toString());
        assertEquals(View.INVISIBLE, view(R.id.rpaProgressBar).getVisibility());

        // a training PDF opens in the chooser, once
        back();
        waitForDestination(R.id.resourcesFragment);
        click(R.id.viewTraining);
        waitForDestination(R.id.ruconestTrainingFragment);
        click(R.id.txtAdminister);
        // Cleared before confirming, so the chooser is the first intent read and the null check
        // below proves no second start.
        shadowOf(activity).clearNextStartedActivities();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real intent, which must view the PDF with the application/pdf
        // type.
        Intent pdf = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("https://www.brochures.example/uploads/administer-guide.pdf", pdf.getDataString());
        assertEquals("application/pdf", pdf.getType());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // helpers

    private void drawer(int target) {
        ListView list = view(R.id.navigationView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches entries by navigation target id, so label text and item order do not matter.
            if (((NavDrawerItem) list.getAdapter().getItem(i)).getNavTarget() == target) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no drawer item for " + target);
    }

    private void back() {
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
    }

    private List<String> content() {
        return services().achievementService().getProgressAggregator().getContent();
    }

    private List<String> videos() {
        return services().achievementService().getProgressAggregator().getVideos();
    }

    private String asset(String path) throws Exception {
        try (InputStream in = activity.getAssets().open(path)) {
            // try-with-resources closes the asset stream; the bytes are decoded as UTF-8 JSON
            // text.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Taps a video row's title and returns from the player with the given initialization result. */
    private void play(RecyclerView list, int position, String result) {
        list.scrollToPosition(position);
        idle();
        // Tapping the row's title starts the player for a result; receiveResult then returns the
        // initialization result as if the player had closed.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.textView).performClick();
        idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra(YouTubeStandalonePlayer.EXTRA_INITIALIZATION_RESULT, result));
        idle();
    }

    private boolean badgeDialogShows(String name, String level) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Only achievement fragments whose view has been created are checked, and a dialog
            // matches only if its texts include both the name and the level.
            if (f instanceof AchievementFragment && f.getView() != null) {
                List<String> t = texts(f.getView());
                if (t.contains(name) && t.contains(level)) {
                    return true;
                }
            }
        }
        return false;
    }
}
