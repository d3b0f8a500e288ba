/*
 * Drives the photo module end to end under Robolectric. LuaInterface.cropImg opens the album
 * picker or the camera, the picked or captured image goes to the uCrop screen, and the crop result
 * reaches Lua with its file and type. Helpers answer the started activity with a result, build the
 * real crop screen from the app's intent and press its crop action, idling the main thread while
 * the image decodes in the background. Further tests cover the aspect rule, picks without a file
 * path, a lost camera Uri, a denied permission and saving a copy to the album.
 */
package com.sdk.photo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.yalantis.ucrop.R;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.view.UCropView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.AppTestBase;
import org.cocos2dx.lib.LuaInterface;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

public class PhotoTest extends AppTestBase {
    /**
     * The output path for every crop; the crop screen writes here, and Lua receives this path.
     */
    private final String cropFile = new File(Environment.getExternalStorageDirectory(), "head.jpg").getPath();

    private File image(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 4x4 PNG, so the crop screen has an image to decode.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The picker's or camera's answer, then the crop screen that it leads to. */
    private IntentForResult answer(IntentForResult started, Intent data) {
        // Delivers the result to the activity, whose module must answer by starting uCrop under
        // REQUEST_CROP.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.intent.getComponent().getClassName());
        return crop;
    }

    /** Runs the main thread's tasks while the screen's background work goes on, until done (at most 5 s). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 100 rounds of 50 ms give the 5 s limit; the loop ends early once done holds, and it does
        // not fail on timeout, which is left to the caller's assertions.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** uCrop's screen opened on the app's intent; the user taps its crop action. */
    private static Intent cropScreen(IntentForResult crop) throws Exception {
        // Built with the very intent the module started, so the options under test are the ones
        // uCrop reads.
        UCropActivity screen = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        UCropView view = (UCropView) screen.findViewById(R.id.ucrop);
        // The bitmap is decoded off the main thread, so the test waits for it before pressing
        // crop.
        waitFor(() -> view.getCropImageView().getViewBitmap() != null);
        shadowOf(screen).clickMenuItem(R.id.menu_crop);
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent();
    }

    private IntentForResult cropFromAlbum(int width, int height) throws Exception {
        // Source 0 with an explicit size takes the album path, as the picker checks below confirm.
        LuaInterface.cropImg(cropFile, 0, width, height);
        idle();
        IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals(SDKConstant.MESSAGE_HANDLER_PHOTO, picker.requestCode);
        return answer(picker, new Intent().setData(Uri.fromFile(image("picked.png"))));
    }

    private static void assertAspect(IntentForResult crop, float x, float y, int maxWidth) {
        // Exact float comparison: the ratio extras must hold the chosen values with no tolerance.
        assertEquals(x, crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, -1), 0f);
        assertEquals(y, crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, -1), 0f);
        assertEquals(maxWidth, crop.intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, -1));
    }

    @Test
    public void albumCropReachesLuaWithFileAndType() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // With no size given, the crop comes out square with a 600 px maximum width, as checked
        // below.
        LuaInterface.cropImg(cropFile, 0);
        idle();
        IntentForResult crop = answer(shadowOf(activity).getNextStartedActivityForResult(),
                new Intent().setData(Uri.fromFile(image("picked.png"))));
        assertAspect(crop, 1, 1, 600);
        Uri input = crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        // The picked file reaches uCrop through the app's file provider, while the output stays a
        // plain file Uri.
        assertEquals("org.cocos2dx.qp.fileProvider", input.getAuthority());
        assertEquals(Uri.fromFile(new File(cropFile)), crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI));

        Intent cropped = cropScreen(crop);
        // Handing the crop screen's own result back to the activity is what sends the Lua answer.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, cropped);
        assertEquals(Uri.fromFile(new File(cropFile)), UCrop.getOutput(cropped));
        // The crop wrote a non-empty file at the output path.
        assertTrue(new File(cropFile).length() > 0);
        List<JSONObject> lua = lua(SDKConstant.SDK_RESULT_PHOTO_CROP);
        assertEquals(1, lua.size());
        assertEquals(0, lua.get(0).getInt("ret"));
        assertEquals(cropFile, lua.get(0).getString("file"));
        assertEquals(0, lua.get(0).getInt("type"));
    }

    @Test
    public void aspectRuleOfTheCropScreen() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The three sizes give 16:9, 100:70 and 0:0, and each time the maximum width is the
        // requested width.
        assertAspect(cropFromAlbum(1600, 900), 16, 9, 1600);
        assertAspect(cropFromAlbum(500, 350), 100, 70, 500);
        assertAspect(cropFromAlbum(1300, 1000), 0, 0, 1300);
    }

    @Test
    public void cameraPhotoGoesToTheCropScreen() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // A camera activity registered for ACTION_IMAGE_CAPTURE, so the module finds something to
        // start.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(camera, filter);

        // External storage is reported as mounted before the camera branch runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LuaInterface.cropImg(cropFile, 1, 600, 600);
        idle();
        IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes into a new row of the external image store, not into a file path.
        assertTrue(output.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));

        // The camera returns no data, so the module must crop from the Uri it saved before
        // starting the capture.
        IntentForResult crop = answer(capture, null);
        assertEquals(output, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        // Gives that content Uri real image bytes so the crop screen can decode it.
        shadowOf(activity.getContentResolver()).registerInputStream(output, new FileInputStream(image("camera.png")));
        assertEquals(Uri.fromFile(new File(cropFile)), UCrop.getOutput(cropScreen(crop)));

        // The process was started again since the camera opened: no camera Uri, no crop screen.
        Field cameraUri = CameraUtils.class.getDeclaredField("gCameraUri");
        cameraUri.setAccessible(true);
        // gCameraUri is static; setting it to null leaves the module no Uri to crop from.
        cameraUri.set(null, null);
        // The result goes straight to onActivityResult with the camera request code and no data.
        shadowOf(activity).callOnActivityResult(SDKConstant.MESSAGE_HANDLER_CAMERA, Activity.RESULT_OK, null);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void pickWithNoFilePathIsCroppedFromItsUri() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ComponentName downloads = new ComponentName("com.android.providers.downloads", "com.android.providers.downloads.DownloadStorageProvider");
        ProviderInfo provider = shadowOf(activity.getPackageManager()).addProviderIfNotPresent(downloads);
        provider.authority = "com.android.providers.downloads.documents";
        shadowOf(activity.getPackageManager()).addOrUpdateProvider(provider);
        // Registers a documents provider under that authority so the document Uri below resolves
        // to a known provider.
        shadowOf(activity.getPackageManager()).addIntentFilterForProvider(downloads, new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        // A gallery app's own provider, and a Downloads document whose id is not a row number.
        for (Uri picked : new Uri[]{Uri.parse("content://com.example.gallery/images/7"),
                DocumentsContract.buildDocumentUri(provider.authority, "msf:42")}) {
            LuaInterface.cropImg(cropFile, 0);
            idle();
            IntentForResult crop = answer(shadowOf(activity).getNextStartedActivityForResult(), new Intent().setData(picked));
            // For both Uris no file path is available, and the module passes the picked Uri itself
            // to uCrop.
            assertEquals(picked, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        }
    }

    @Test
    public void deniedPermissionStartsNothing() throws Exception {
        LuaInterface.cropImg(cropFile, 1, 600, 600);
        // A denied permission must start neither the picker nor the camera, and must send Lua
        // nothing.
        answerPermissions(activity, false);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(0, lua(SDKConstant.SDK_RESULT_PHOTO_CROP).size());
    }

    @Test
    public void saveImgToAlbumWritesTheCopy() throws Exception {
        File source = image("share.png");
        LuaInterface.saveImgToAlbum(source.getPath());
        // Saving waits for the permission answer before it writes.
        answerPermissions(activity, true);

        // The scan broadcast names the copy that was written.
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        File copy = new File(scan.getData().getPath());
        assertTrue(copy.getName().endsWith(".jpg"));
        // The copy has a .jpg name, yet its bytes equal the PNG source, so it is copied byte for
        // byte rather than re-encoded.
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(copy.toPath()));
        ShadowContentResolver media = shadowOf(activity.getContentResolver());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media.getInsertStatements().get(0).getUri());
        // The image store gets one insert with the copy's display name and no deletes.
        assertEquals(copy.getName(), media.getInsertStatements().get(0).getContentValues().get(MediaStore.Images.Media.DISPLAY_NAME));
        assertEquals(0, media.getDeleteStatements().size());
    }
}
