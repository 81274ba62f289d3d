/*
 * Tests for the documents section: the bold parts of the explaining text, the doctor text and
 * image, and the letter and lab image grids, each checked against the replacement server through
 * the app's own web API client. PickedImages makes a picked image decode to its real pixels, and
 * PrintRecorder records print job names. Images are added through the tile's bottom sheet and an
 * answered photo picker request, and images are told apart by their width and height. Documents
 * from another install are sent by calling the web API directly; freshInstall wipes local data and
 * launches again.
 */
package com.zenrivex.ruconest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.util.Base64;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivex.ruconest.data.persistence.AppDatabase;
import com.zenrivex.ruconest.data.persistence.entities.TrackerImageEntity;
import com.zenrivex.ruconest.remote.model.RemotePatientDocumentDoctorImagePut;
import com.zenrivex.ruconest.remote.model.RemotePatientDocumentDoctorPatch;
import com.zenrivex.ruconest.remote.model.RemotePhotosMetadata;
import com.zenrivex.ruconest.remote.model.RemoteUidlessPhoto;
import com.zenrivex.ruconest.remote.model.response.RemotePatientDocumentResponse;
import com.zenrivex.ruconest.ui.CustomTypefaceSpan;
import com.zenrivex.ruconest.ui.NavDrawerItem;
import com.zenrivex.ruconest.util.DateTimeConverter;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.threeten.bp.LocalDateTime;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

/**
 * Native graphics make bitmaps encode and decode at their real sizes, which the width and height
 * checks rely on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {DocumentsTest.PrintRecorder.class, DocumentsTest.PickedImages.class})
public class DocumentsTest extends AppTestBase {

    /**
     * Robolectric's MediaStore.Images.Media.getBitmap hands back a blank 100x100 bitmap whatever the
     * Uri holds; Android decodes the picked image, as this does.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class PickedImages {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // The resolver also opens the file Uris that png() returns.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /** Records the print jobs PrintHelper hands to Android's PrintManager (no print service runs here). */
    @Implements(PrintManager.class)
    public static class PrintRecorder {
        /**
         * Static, so it grows across tests; the tests read only its last entry.
         */
        static final List<String> jobs = new ArrayList<>();

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            // Returning null is enough here, since the app's code shown does not use the returned
            // job.
            assertNotNull(documentAdapter);
            jobs.add(printJobName);
            return null;
        }
    }

    /** How often the doctor screen's text was set (each documents arrival sets it). */
    private final int[] _documentsShown = {0};

    // Every test registers and logs in with this pair.
    private static final String EMAIL = "doc@example.com";
    private static final String PASSWORD = "Secret123";

    /** FileProvider keeps its paths per authority for the process; each test here has its own cache dir. */
    @Before
    public void forgetFileProviderPaths() throws Exception {
        // sCache is FileProvider's private static map; it is emptied so paths are rebuilt from the
        // current test's app directories.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void documentsMenuOpensExplainingHaeWithItsBoldParts() {
        launch();
        registerAndLogin(EMAIL, PASSWORD, true);
        openDocuments();
        openSection(R.id.txtExplain, R.id.explainingHAEFragment);

        // The first list must start with its lead text and hold the life-threatening part in bold.
        TextView list1 = view(R.id.txtList1);
        assertBold(list1, activity.getString(R.string.life_threatening));
        assertTrue(list1.getText().toString().startsWith(activity.getString(R.string.emt_list_first)));
        assertBold(view(R.id.txtNotAllergyList), activity.getString(R.string.emt_notallery_bullet_item_not));
        assertBold(view(R.id.txtTreatWithList), activity.getString(R.string.emt_treatwith_2_bold));
    }

    @Test
    public void doctorTextTypedAndLeftIsOnServerAndBackAfterReloadAndAnotherInstallsTextArrives() {
        launch();
        registerAndLogin(EMAIL, PASSWORD, true);
        openDoctor();
        // A new account starts with no doctor text.
        assertEquals("", doctorText());
        openDrawerItem(R.id.homeFragment);

        // Another install of the app saves the doctor text, as its sync sends it.
        RemotePatientDocumentDoctorPatch patch = new RemotePatientDocumentDoctorPatch();
        patch.contact_my_doctor = "Dr. Osei";
        patch.updated_at = DateTimeConverter.toIsoString(LocalDateTime.now());
        // The PATCH is sent through the same logged-in client, so it lands in this account's
        // documents.
        assertEquals(200, services().webApiClient().patchPatientDocumentDoctor(patch).blockingGet().code());
        openDoctor();
        // Reopening the screen syncs, so the other install's text shows up.
        waitFor("the other install's text", () -> "Dr. Osei".equals(doctorText()));

        // Typing before arrivals stop could be overwritten, since each arrival sets the text.
        settle(() -> _documentsShown[0]);
        type(R.id.editTxtDoctorInfo, "Dr. Rao, 617-555-0199");
        // Leaving the screen sends the typed text, so the test polls the server for it.
        back(R.id.documentsFragment);
        waitFor("the doctor text on the server", () -> "Dr. Rao, 617-555-0199".equals(serverDocuments().contact_my_doctor));
        openDrawerItem(R.id.homeFragment);
        openDoctor();
        assertEquals("Dr. Rao, 617-555-0199", doctorText());

        // The other install saves newer text; an untouched visit here sends nothing and takes it.
        openDrawerItem(R.id.homeFragment);
        patch.contact_my_doctor = "Dr. Reyes, 555-0199";
        patch.updated_at = DateTimeConverter.toIsoString(LocalDateTime.now());
        assertEquals(200, services().webApiClient().patchPatientDocumentDoctor(patch).blockingGet().code());
        // The server's timestamp after the other install's save; if this visit sent anything it
        // would change.
        String stamp = serverDocuments().updated_at;
        openDoctor();
        back(R.id.documentsFragment);
        // The newer text must reach the local documents row in the database, not just the screen.
        waitFor("the newer text here", () -> "Dr. Reyes, 555-0199".equals(
                services().database().DocumentsDao().get().blockingFirst().get(0).doctorInfo));
        // Waits until the stored updated_at stops changing, so no sync is still pending when the
        // server is checked.
        settle(() -> services().database().DocumentsDao().get().blockingFirst().get(0).updated_at);
        assertEquals("Dr. Reyes, 555-0199", serverDocuments().contact_my_doctor);
        assertEquals(stamp, serverDocuments().updated_at);
    }

    @Test
    public void doctorImageAddedViewedPrintedEmailedAndDeleted() throws Exception {
        launch();
        registerAndLogin(EMAIL, PASSWORD, true);
        openDoctor();
        // A 40x30 red PNG; the size is what identifies it later.
        addDoctorImage(png("doctor.png", 40, 30, Color.RED), 40, 30);
        // The doctor-image request answers 200 once an image is stored and 204 after a delete.
        waitFor("the doctor image on the server", () -> serverDoctorImageCode() == 200);

        tapDoctorImage();
        sheetButton(R.id.btnPrint);
        // Print hands the image to PrintManager under the job name Doctor.
        assertEquals("Doctor", PrintRecorder.jobs.get(PrintRecorder.jobs.size() - 1));
        sheetButton(R.id.btnEmail);
        // The email is started for a result, with the image shared through the FileProvider as
        // doctor.jpeg at 40x30.
        ShadowActivity.IntentForResult email = shadowOf(activity).getNextStartedActivityForResult();
        assertAttachment(email.intent, "doctor.jpeg", 40, 30);

        sheetButton(R.id.btnView);
        waitForDestination(R.id.imageViewFragment);
        assertImage(view(R.id.photoview), 40, 30);
        back(R.id.doctorInformationFragment);

        tapDoctorImage();
        sheetButton(R.id.btnDelete);
        confirmDelete();
        waitFor("the doctor image gone from the server", () -> serverDoctorImageCode() == 204);
        // After the delete the view shows the placeholder drawable.
        assertPlaceholder(view(R.id.doctorInformationImageView));

        openDrawerItem(R.id.homeFragment);
        openDoctor();
        // A later visit keeps the placeholder and the server keeps answering 204, so the deleted
        // image is not uploaded again.
        settle(() -> _documentsShown[0]);
        assertPlaceholder(view(R.id.doctorInformationImageView));
        assertEquals(204, serverDoctorImageCode());

        // Another install then saves a doctor image: the delete is not sent again, and the image shows here.
        openDrawerItem(R.id.homeFragment);
        // A 20x50 JPEG built in memory and sent Base64 without line breaks as the photo body.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(20, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        RemotePatientDocumentDoctorImagePut put = new RemotePatientDocumentDoctorImagePut();
        put.my_doctor_information_image = new RemoteUidlessPhoto();
        put.my_doctor_information_image.name = "other.jpeg";
        put.my_doctor_information_image.content_type = "image/jpeg";
        put.my_doctor_information_image.body = Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP);
        put.updated_at = DateTimeConverter.toIsoString(LocalDateTime.now());
        assertEquals(200, services().webApiClient().putPatientDoctorImage(put).blockingGet().code());
        openDoctor();
        waitFor("the other install's image", () -> shows(view(R.id.doctorInformationImageView), 20, 50));
        // The image from the other install stays on the server, so this install did not send its
        // earlier delete again.
        assertEquals(200, serverDoctorImageCode());
    }

    @Test
    public void twoLettersAddedOneDeletedTheOtherStaysShownAndOnServer() throws Exception {
        launch();
        registerAndLogin(EMAIL, PASSWORD, true);
        openDocuments();
        openSection(R.id.txtLetter, R.id.letterFragment);
        RecyclerView grid = view(R.id.recylerLetter);
        // Both images come back in one picker result, as ClipData.
        addGridImages(grid, png("a.png", 40, 30, Color.RED), png("b.png", 20, 50, Color.BLUE));
        waitFor("two letters on the server", () -> serverImageNames("DIAGNOSIS").size() == 2);
        // Two distinct names show that each image was stored on its own.
        assertEquals(2, new HashSet<>(serverImageNames("DIAGNOSIS")).size());

        tapTile(grid, 40, 30);
        sheetButton(R.id.btnDelete);
        confirmDelete();
        waitFor("one letter left on the server", () -> serverImageNames("DIAGNOSIS").size() == 1);
        // Position 0 holds the tile that opens the add sheet, so one kept image plus it makes 2.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertImage(tile(grid, 1), 20, 50);
        // Room rejects queries on the main thread, so the read is moved to the io scheduler.
        List<TrackerImageEntity> local = services().database().imageDao().getImages("DIAGNOSIS")
                .subscribeOn(Schedulers.io()).blockingGet();
        assertEquals(1, local.size());
        String kept = local.get(0).getName();
        // The server keeps exactly the image the local database kept.
        assertEquals(List.of(kept), serverImageNames("DIAGNOSIS"));

        tapTile(grid, 20, 50);
        sheetButton(R.id.btnPrint);
        // In the letter section the print job is named Labs.
        assertEquals("Labs", PrintRecorder.jobs.get(PrintRecorder.jobs.size() - 1));
        sheetButton(R.id.btnEmail);
        // Unlike the doctor email, this one is a plain start, and the file is letter.jpeg.
        assertAttachment(shadowOf(activity).getNextStartedActivity(), "letter.jpeg", 20, 50);
        sheetButton(R.id.btnView);
        waitForDestination(R.id.imageViewFragment);
        assertImage(view(R.id.photoview), 20, 50);
    }

    @Test
    public void labImageAddedIsShownOnServerAndViewed() throws Exception {
        launch();
        registerAndLogin(EMAIL, PASSWORD, true);
        openDocuments();
        openSection(R.id.txtLab, R.id.labFragment);
        RecyclerView grid = view(R.id.recyclerLab);
        addGridImages(grid, png("lab.png", 30, 40, Color.GREEN));
        // A single image makes the lab collection's list hold one name.
        waitFor("the lab image on the server", () -> serverImageNames("LABS").size() == 1);

        tapTile(grid, 30, 40);
        sheetButton(R.id.btnView);
        waitForDestination(R.id.imageViewFragment);
        assertImage(view(R.id.photoview), 30, 40);
    }

    @Test
    public void documentsMadeByOneLoginAreShownAfterAFreshInstallLogsIn() throws Exception {
        launch();
        registerAndLogin(EMAIL, PASSWORD, true);
        openDoctor();
        addDoctorImage(png("doctor.png", 40, 30, Color.RED), 40, 30);
        waitFor("the doctor image on the server", () -> serverDoctorImageCode() == 200);
        // The text is sent when the screen is left by the back that follows.
        type(R.id.editTxtDoctorInfo, "Dr. Kim");
        back(R.id.documentsFragment);
        openSection(R.id.txtLetter, R.id.letterFragment);
        addGridImages(view(R.id.recylerLetter), png("a.png", 20, 50, Color.BLUE));
        back(R.id.documentsFragment);
        openSection(R.id.txtLab, R.id.labFragment);
        addGridImages(view(R.id.recyclerLab), png("lab.png", 30, 40, Color.GREEN));
        // Waits until the text, the doctor image and one image in each collection are all on the
        // server before wiping local data.
        waitFor("everything on the server", () -> "Dr. Kim".equals(serverDocuments().contact_my_doctor)
                && serverDoctorImageCode() == 200 && serverImageNames("DIAGNOSIS").size() == 1
                && serverImageNames("LABS").size() == 1);

        freshInstall();
        // The terms were accepted by the first login, so this login lands on Home.
        login(EMAIL, PASSWORD);
        waitForDestination(R.id.homeFragment);
        // Two overlapping syncs (a save during the screen's own sync) store each image once.
        Completable.mergeArray(services().documentService().syncDocuments().subscribeOn(Schedulers.io()),
                services().documentService().syncDocuments().subscribeOn(Schedulers.io())).blockingAwait();
        openDoctor();
        waitFor("the doctor text", () -> "Dr. Kim".equals(doctorText()));
        waitFor("the doctor image", () -> shows(view(R.id.doctorInformationImageView), 40, 30));
        back(R.id.documentsFragment);
        openSection(R.id.txtLetter, R.id.letterFragment);
        RecyclerView letters = view(R.id.recylerLetter);
        // Two items: the add tile plus the one letter from the server.
        waitFor("the letter", () -> letters.getAdapter() != null && letters.getAdapter().getItemCount() == 2);
        assertImage(tile(letters, 1), 20, 50);
        back(R.id.documentsFragment);
        openSection(R.id.txtLab, R.id.labFragment);
        RecyclerView labs = view(R.id.recyclerLab);
        waitFor("the lab image", () -> labs.getAdapter() != null && labs.getAdapter().getItemCount() == 2);
        assertImage(tile(labs, 1), 30, 40);
    }

    // ---------------------------------------------------------------------------------------------

    private void openDrawerItem(int target) {
        // Finds the drawer item whose navigation target matches and clicks it with a freshly built
        // row; fails if no item matches.
        ListView drawer = view(R.id.navigationView);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (((NavDrawerItem) drawer.getAdapter().getItem(i)).getNavTarget() == target) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no drawer item for " + target);
    }

    private void openDocuments() {
        // The documents item targets the nested graph, which opens on documentsFragment.
        openDrawerItem(R.id.myDocuments_graph);
        waitForDestination(R.id.documentsFragment);
    }

    private void openSection(int heading, int destination) {
        click(heading);
        waitForDestination(destination);
    }

    /** Opens the doctor screen and waits for its documents (and their first sync) to arrive. */
    private void openDoctor() {
        openDocuments();
        openSection(R.id.txtDoctor, R.id.doctorInformationFragment);
        // Ready once the root view is visible and the documents table holds at least one row from
        // the first sync.
        waitFor("the documents", () -> view(R.id.rootConstraintView).getVisibility() == View.VISIBLE
                && !services().database().DocumentsDao().get().blockingFirst().isEmpty());
        // The counter restarts for this screen, and only text set after this point is counted,
        // typing included.
        _documentsShown[0] = 0;
        ((EditText) view(R.id.editTxtDoctorInfo)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                _documentsShown[0]++;
            }
        });
    }

    private String doctorText() {
        return ((EditText) view(R.id.editTxtDoctorInfo)).getText().toString();
    }

    private void back(int destination) {
        // Goes back the way the system back button would.
        activity.getOnBackPressedDispatcher().onBackPressed();
        waitForDestination(destination);
    }

    private void sheetButton(int id) {
        // Idling first lets the sheet show; it is then the latest dialog, and its button is found
        // by id.
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(id).performClick();
        idle();
    }

    private void confirmDelete() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation must show the delete question before its positive button is pressed.
        assertEquals(activity.getString(R.string.documents_verify_delete), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Writes a PNG as the photo picker's provider would serve it. */
    private Uri png(String name, int width, int height, int color) throws Exception {
        // A bitmap of one color at the given size, saved losslessly in the files directory and
        // returned as a file Uri.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(activity.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Answers the photo picker request the screen started, as Android delivers the picked images. */
    private void pick(Uri... uris) {
        // Consumes the recorded request, which must be an ACTION_PICK_IMAGES picker.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_PICK_IMAGES, request.intent.getAction());
        Intent data = new Intent();
        // One image is returned as the data Uri. More are returned as ClipData: for two Uris the
        // clip holds both, with no data Uri set.
        if (uris.length == 1) {
            data.setData(uris[0]);
        } else {
            ClipData clip = ClipData.newRawUri(null, uris[0]);
            for (int i = 1; i < uris.length; i++) {
                clip.addItem(new ClipData.Item(uris[i]));
            }
            data.setClipData(clip);
        }
        // The result is delivered against the same request intent, so it reaches the screen's
        // handler for that request.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        idle();
    }

    private void tapDoctorImage() {
        // Waits for arrivals to stop first, since one arriving after the tap would close the
        // sheet.
        settle(() -> _documentsShown[0]);
        click(R.id.doctorInformationImageView);
    }

    /**
     * Waits until the screen's documents stop arriving, as a person would before tapping: each
     * arrival closes an open sheet.
     */
    private void settle(Supplier<Object> shown) {
        // last starts as a new Object, so the first read always counts as a change and sets since.
        // Example: the counter moves to 4 at 300 ms and stays there, so the wait ends once 400 ms
        // have passed since then, at about 700 ms; it is still bounded by waitFor's 20 seconds.
        Object[] last = {new Object()};
        long[] since = {0};
        waitFor("the documents to settle", () -> {
            // For an adapter, equals compares identity, so a new adapter counts as an arrival.
            if (!Objects.equals(shown.get(), last[0])) {
                last[0] = shown.get();
                since[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - since[0] > 400;
        });
    }

    private void addDoctorImage(Uri uri, int width, int height) {
        tapDoctorImage();
        sheetButton(R.id.btnAdd);
        pick(uri);
        // Done once the image view shows a bitmap of the picked size.
        waitFor("the doctor image shown", () -> shows(view(R.id.doctorInformationImageView), width, height));
    }

    private void addGridImages(RecyclerView grid, Uri... uris) {
        waitFor("the grid", () -> grid.getAdapter() != null && tile(grid, 0) != null);
        // Waits for the grid's adapter to stop being replaced, then notes the count so growth by
        // the picked number can be checked.
        settle(grid::getAdapter);
        int before = grid.getAdapter().getItemCount();
        // Tile 0 is the add tile; it opens the sheet with the add button.
        tile(grid, 0).performClick();
        idle();
        sheetButton(R.id.btnAdd);
        pick(uris);
        waitFor("the images in the grid", () -> grid.getAdapter().getItemCount() == before + uris.length);
    }

    private ImageView tile(RecyclerView grid, int position) {
        // A layout at a fixed 800x2000 makes the RecyclerView bind view holders; a position
        // outside that area has no holder and gives null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 800, 2000);
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        // Grid tiles reuse the doctor screen's image view id.
        return holder == null ? null : holder.itemView.findViewById(R.id.doctorInformationImageView);
    }

    private void tapTile(RecyclerView grid, int width, int height) {
        settle(grid::getAdapter);
        // Starts at 1 to skip the add tile, and clicks the first tile whose bitmap has the given
        // size.
        for (int i = 1; i < grid.getAdapter().getItemCount(); i++) {
            if (shows(tile(grid, i), width, height)) {
                tile(grid, i).performClick();
                idle();
                return;
            }
        }
        fail("no tile of " + width + "x" + height);
    }

    private static boolean shows(ImageView view, int width, int height) {
        Drawable d = view.getDrawable();
        // Only a bitmap drawable can match; the size is what tells images apart.
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == width
                && ((BitmapDrawable) d).getBitmap().getHeight() == height;
    }

    private static void assertImage(ImageView view, int width, int height) {
        assertTrue("not a " + width + "x" + height + " image: " + view.getDrawable(), shows(view, width, height));
    }

    private void assertPlaceholder(ImageView view) {
        // Compared by pixels with sameAs, so any drawable holding the same placeholder bitmap
        // passes.
        Bitmap placeholder = ((BitmapDrawable) ResourcesCompat.getDrawable(activity.getResources(),
                R.drawable.addprofilephoto_icon, null)).getBitmap();
        assertTrue(((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(placeholder));
    }

    private void assertAttachment(Intent intent, String fileName, int width, int height) throws Exception {
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The Uri must point under the app's fileprovider authority in the shared path; the file
        // itself is read from the shared folder in the cache directory.
        assertEquals("content://" + activity.getPackageName() + ".fileprovider/shared/" + fileName, uri.toString());
        Bitmap b;
        try (InputStream in = new FileInputStream(new File(activity.getCacheDir(), "shared/" + fileName))) {
            b = BitmapFactory.decodeStream(in);
        }
        // Width and height are compared as one string, so a failure shows both.
        assertEquals(width + "x" + height, b.getWidth() + "x" + b.getHeight());
    }

    private static void assertBold(TextView view, String part) {
        Spanned text = (Spanned) view.getText();
        int start = text.toString().indexOf(part);
        assertTrue(part + " not in " + text, start >= 0);
        // Exactly one typeface span may overlap the part, and it must cover it exactly: with the
        // part found at index 10 and 5 characters long, the span runs from 10 to 15.
        CustomTypefaceSpan[] spans = text.getSpans(start, start + part.length(), CustomTypefaceSpan.class);
        assertEquals(1, spans.length);
        assertEquals(start, text.getSpanStart(spans[0]));
        assertEquals(start + part.length(), text.getSpanEnd(spans[0]));
    }

    private static RemotePatientDocumentResponse serverDocuments() {
        RemotePatientDocumentResponse body = services().webApiClient().getPatientDocuments().blockingGet().body();
        // An empty body gives an empty response, so its fields read as null instead of failing.
        return body != null ? body : new RemotePatientDocumentResponse();
    }

    private static int serverDoctorImageCode() {
        // Only the HTTP code is used, which tells whether a doctor image is stored.
        return services().webApiClient().getMyDoctorInformationImage().blockingGet().code();
    }

    private static List<String> serverImageNames(String collection) {
        List<String> names = new ArrayList<>();
        List<RemotePhotosMetadata> body = services().webApiClient().getImagesMetadataCollection(collection).blockingGet().body();
        if (body != null) {
            // An empty body gives an empty list.
            body.forEach(m -> names.add(m.name));
        }
        return names;
    }

    /** As a new install: the app's data wiped the way the code allows, then the app started again. */
    private void freshInstall() throws Exception {
        // Destroys the activity first, then resets the stored preferences.
        controller.pause().stop().destroy();
        services().localStorageService().resetPreferences();
        // The database reset runs on a separate thread and is joined, so it is done before the
        // relaunch.
        Thread reset = new Thread(AppDatabase::resetDatabase);
        reset.start();
        reset.join();
        // The tracker service and the HTTP client's retrofit and token statics are nulled, so they
        // are built again with no session.
        for (String[] f : new String[][]{{"com.zenrivex.ruconest.data.TrackerService", "INSTANCE"},
                {"com.zenrivex.ruconest.remote.RemoteHttpApiClient", "_retrofit"},
                {"com.zenrivex.ruconest.remote.RemoteHttpApiClient", "_token"}}) {
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // With preferences wiped, the relaunch shows the login screen.
        launch();
    }
}
