/*
 * Checks the first screen after launch: the app opens on login, the drawer lists every main menu
 * entry, the bottom panel opens and closes, and the social link warns before leaving the app.
 */
package com.zenrivex.ruconest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.text.Html;
import android.widget.ListView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class AppStartTest extends AppTestBase {

    @Test
    public void startShowsLoginDrawerPanelAndDisclaimer() {
        launch();
        assertEquals(R.id.loginFragment, destination());

        ListView drawer = view(R.id.navigationView);
        List<String> items = new ArrayList<>();
        // Each drawer row is built by the adapter with no recycled view, and all texts under it
        // are collected.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            items.addAll(texts(drawer.getAdapter().getView(i, null, drawer)));
        }
        for (int id : new int[]{R.string.menu_home, R.string.menu_understanding, R.string.menu_tracker,
                R.string.menu_documents, R.string.menu_programs_and_events, R.string.menu_resources,
                R.string.menu_profile, R.string.menu_safety, R.string.menu_info}) {
            // The menu labels are checked only for being present, not for their order.
            assertTrue(items + " lacks " + activity.getString(id), items.contains(activity.getString(id)));
        }

        SlidingUpPanelLayout panel = view(R.id.sliding_panel);
        // Each tap on the top frame toggles the panel, first to expanded and then back to
        // collapsed.
        click(R.id.panel_topframe);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        click(R.id.panel_topframe);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());

        click(R.id.instagram);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The expected text is the HTML resource rendered the same way, so markup in the string
        // does not break the comparison.
        assertEquals(Html.fromHtml(activity.getString(R.string.leaving_disclaimer_short), Html.FROM_HTML_MODE_LEGACY).toString(),
                shadowOf(dialog).getMessage().toString());
    }
}
