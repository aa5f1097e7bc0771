package com.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.baidu.location.LocationClient;
import com.basic.permission.PermissionHelper;
import com.basic.tools.album.ui.BasicAlbumActivity;
import com.basic.tools.basic.BasicActivity;
import com.basic.utils.map.LocationInfo;
import com.basic.utils.map.MapUtils;
import com.basic.widget.BasicEditPicture;
import com.basic.widget.itself.CommonDialog;
import com.basic.widget.preview.BasicPicturePreview;
import com.lorrera.basic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Own sandbox (native graphics): LocationService is a process singleton, not to be shared with the app's tests. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BasicLibraryTest {

    /** A screen of the hosting app: the library's tools need a BasicActivity. */
    public static class HostActivity extends BasicActivity {
        /**
         * Holds the last location passed to onBusEvent and stays null for a screen that never
         * receives one.
         */
        LocationInfo updated;

        @Override
        public void onBusEvent(LocationInfo info) {
            updated = info;
        }
    }

    /** The device's image store: three pictures in the camera folder. */
    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Each row has four values in a fixed order, so the album's projection must ask for
            // four columns; MatrixCursor rejects a row of any other length. Ids run from 1 to 3,
            // so grid position p maps to id p+1.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int id = 1; id <= 3; id++) cursor.addRow(new Object[]{id, 1000L * id, "Camera", "img" + id + ".jpg"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Every URI opens the same 40 by 40 picture, written fresh to the cache on each call.
            // A newly created ARGB_8888 bitmap is fully transparent.
            File picture = new File(getContext().getCacheDir(), "picture.png");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                // openFile may only throw FileNotFoundException, so a failed write is rethrown as
                // one.
                throw new FileNotFoundException(e.getMessage());
            }
            return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        // Runs the tasks already due on the main looper without moving its clock, such as
        // callbacks that a click or a permission result posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The album over the device's images, its grid laid out. */
    private BasicAlbumActivity openAlbum() {
        // Registering under MediaStore.AUTHORITY sends the album's media queries and image opens
        // to MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // Storage is granted up front so the album's permission check passes without a prompt.
        shadowOf(app).grantPermissions(PermissionHelper.getStoragePermissions());
        BasicAlbumActivity album = Robolectric.buildActivity(BasicAlbumActivity.class).setup().get();
        RecyclerView list = album.findViewById(R.id.recyclerView);
        // Robolectric does not lay out these views by itself. Measuring and laying out the grid at
        // 720 by 1280 creates the view holders that the tests look up by adapter position.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        return album;
    }

    @Test
    public void albumListsDeviceImagesAndReturnsThePickedUri() {
        BasicAlbumActivity album = openAlbum();
        RecyclerView list = album.findViewById(R.id.recyclerView);
        // MediaProvider's three rows give three grid items.
        assertEquals(3, list.getAdapter().getItemCount());

        // Position 1 holds id 2, so tapping its select toggle and then submit returns
        // EXTERNAL_CONTENT_URI/2 as selectedImageUri with RESULT_OK.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_select).performClick();
        album.findViewById(R.id.tv_submit).performClick();

        ShadowActivity shadow = shadowOf(album);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Uri picked = shadow.getResultIntent().getParcelableExtra("selectedImageUri");
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "2"), picked);
    }

    @Test
    public void previewPagesThroughImagesAndReturnsTheSelectedOne() throws Exception {
        BasicAlbumActivity album = openAlbum();
        RecyclerView list = album.findViewById(R.id.recyclerView);
        // Tapping the cell itself, not its toggle, starts the preview for a result. The intent it
        // started is reused to build the preview screen.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent previewIntent = shadowOf(album).getNextStartedActivityForResult().intent;

        ActivityController<BasicPicturePreview> screen = Robolectric.buildActivity(BasicPicturePreview.class, previewIntent).setup();
        BasicPicturePreview preview = screen.get();
        TextView index = preview.findViewById(R.id.tv_index);
        // The index text is the page plus one over the count: page 0 of 3 shows 1/3, and page 2
        // shows 3/3 once the page change has been idled through.
        assertEquals("1/3", index.getText().toString());
        ((ViewPager) preview.findViewById(R.id.viewPager)).setCurrentItem(2);
        idle();
        assertEquals("3/3", index.getText().toString());
        // The page survives the recreate, so the index still reads 3/3 on the rebuilt screen.
        preview = screen.recreate().get(); // the device turns: the pages are rebuilt
        idle();
        assertEquals("3/3", ((TextView) preview.findViewById(R.id.tv_index)).getText().toString());
        ViewPager pages = preview.findViewById(R.id.viewPager);
        ImageView picture = pages.getChildAt(pages.getChildCount() - 1).findViewById(R.id.iv_image); // the page on screen
        // Polls up to 150 times at 20 ms each, about three seconds, idling each time so a drawable
        // decoded off the main thread gets set.
        for (int i = 0; i < 150 && picture.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNotNull(picture.getDrawable()); // shows its picture again
        // Selecting on page 2 and submitting should return index 2 and the URI of id 3, the third
        // row.
        preview.findViewById(R.id.iv_selectButton).performClick();
        preview.findViewById(R.id.tv_submit).performClick();

        Intent result = shadowOf(preview).getResultIntent();
        // The default of -2 makes a missing extra fail rather than pass by accident.
        assertEquals(2, result.getIntExtra("imageSelectedUriIndex", -2));
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "3"), result.getParcelableExtra("imageSelectedUri"));
    }

    @Test
    public void cropPageReturnsTheImageUnderItsFrame() throws Exception {
        // A fresh host whose tools drive the album step, the crop screen and the callback.
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        String[] cropped = new String[1];
        // The album is launched but never built. Its request is answered directly with a file URI,
        // after which the host has started BasicEditPicture. The callback stores the saved crop's
        // path in cropped[0].
        host.getTools().getAlbumHandle().setPreview(BasicEditPicture.class, "imageUri", "imagePath")
                .setSimpleCallback((success, path) -> cropped[0] = path).launchAlbum();
        // the album hands back the picked photo, a red square
        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The image is red all over, so any area the frame cuts out must be red.
            Bitmap red = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
            red.eraseColor(Color.RED);
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result goes back under the album request's own code, so the host passes it on to the
        // tools.
        shadowOf(host).callOnActivityResult(shadowOf(host).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK,
                new Intent().putExtra("selectedImageUri", Uri.fromFile(photo)));
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        BasicEditPicture crop = Robolectric.buildActivity(BasicEditPicture.class, started.intent).setup().get();
        ImageView image = crop.findViewById(R.id.iv_image);
        // Waits, as in the preview test, for the photo to decode onto the image view before
        // cropping.
        for (int i = 0; i < 150 && image.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        crop.findViewById(R.id.tv_submit).performClick();
        // The crop screen's result code and intent are returned under the crop request's code,
        // which is what fires the simple callback.
        shadowOf(host).callOnActivityResult(started.requestCode, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        View frame = crop.findViewById(R.id.cutHeadImageView);
        Bitmap saved = BitmapFactory.decodeFile(cropped[0]);
        // The saved bitmap must match the frame view in pixels; for example, a 300 by 300 frame
        // gives a 300 by 300 file.
        assertEquals(frame.getWidth() + "x" + frame.getHeight(), saved.getWidth() + "x" + saved.getHeight());
        // Thresholds instead of exact values allow for scaling and PNG rounding, but the top-left
        // pixel must still be nearly pure red.
        assertTrue(Color.red(saved.getPixel(0, 0)) > 240 && Color.green(saved.getPixel(0, 0)) < 16);
    }

    @Test
    public void permissionRequestGrantsAndDenialShowsTheSettingsDialog() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        List<Boolean> results = new ArrayList<>();
        // Each request's callback appends its granted flag, so the list records both the order and
        // the outcome of the two requests.
        host.getTools().createRequest().setPermissions(Manifest.permission.CAMERA).request((granted, list) -> results.add(granted));
        idle();
        // the system prompt is up; the user grants
        ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // The grant is also set in the shadow, so any later permission check agrees with the
        // result delivered next.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // 0 is PERMISSION_GRANTED. It is returned under the request code the tools used, so their
        // callback receives it.
        host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        idle();
        assertEquals(List.of(true), results);

        host.getTools().createRequest().setPermissions(Manifest.permission.RECORD_AUDIO).request((granted, list) -> results.add(granted));
        idle();
        asked = shadowOf(host).getLastRequestedPermission();
        // -1 is PERMISSION_DENIED. The denial must leave a CommonDialog showing, and tapping its
        // cancel view must end with false recorded after the earlier true.
        host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1});
        idle();
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertEquals(List.of(true, false), results);
    }

    @Test
    public void locationRequestAnswersFromTheLocationManager() {
        // Location access is granted and GPS enabled before the host starts, so the request can
        // read the simulated fix.
        shadowOf(app).grantPermissions(PermissionHelper.getLocationPermissions());
        LocationManager manager = (LocationManager) app.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(29.56);
        fix.setLongitude(106.55);
        fix.setTime(System.currentTimeMillis());
        // The shadow manager now reports this GPS fix at 29.56, 106.55.
        shadowOf(manager).simulateLocation(fix);
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "重庆市渝中区");
        address.setAdminArea("重庆市");
        address.setLocality("重庆市");
        address.setSubLocality("渝中区");
        // The geocoder that LocationClient uses for the app answers any coordinates with this
        // single address.
        shadowOf(LocationClient.geocoder(app)).setFromLocation(List.of(address));
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        LocationInfo[] answer = new LocationInfo[1];
        // The callback keeps whatever info arrives. Idling lets the request's posted work finish
        // on the main looper before the checks.
        MapUtils.createRequest(host).setCallback((success, info) -> answer[0] = info);
        idle();
        assertNotNull(answer[0]);
        // A tolerance of 1e-6 degrees allows for floating-point conversion while still pinning the
        // exact coordinates.
        assertEquals(29.56, answer[0].getLatitude(), 1e-6);
        assertEquals(106.55, answer[0].getLongitude(), 1e-6);
        // the library keeps its crossed fields: getCity() carries the full address line
        assertEquals("重庆市渝中区", answer[0].getCity());
    }

    @Test
    public void aBackgroundLocationUpdateReachesOpenScreensOnly() {
        ActivityController<HostActivity> open = Robolectric.buildActivity(HostActivity.class).setup();
        ActivityController<HostActivity> closed = Robolectric.buildActivity(HostActivity.class).setup();
        // Both screens fetch their tools before one of them is destroyed.
        open.get().getTools();
        closed.get().getTools();
        closed.pause().stop().destroy();
        LocationInfo update = new LocationInfo();
        // assertSame checks that the very object is handed on. The destroyed screen's field must
        // stay null.
        BasicTools.updateLocation(update); // as LocationService does after a background fix
        assertSame(update, open.get().updated);
        assertNull(closed.get().updated);
    }
}
