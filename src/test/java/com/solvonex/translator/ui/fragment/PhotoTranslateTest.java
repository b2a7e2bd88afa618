/*
 * Opens MainActivity's photo page and takes a picture with the capture button or from the album.
 * The app writes it as compressPicture.jpg on external storage, sends it for face detection and
 * shows eight emotion scores on the "photoTranslateResult" fragment. assertScores posts the same
 * file to the server's detect endpoint and compares each shown score, colour and face picture with
 * that answer, so the check follows whatever the server returns for those bytes. Other tests cover
 * sharing and saving picture.jpg and recreation, which leaves that file untouched. They also cover
 * failed or offline uploads, which hide the progress bar, and a picture with no face, which is
 * sent again larger before the unknown tip opens. Native graphics mode makes bitmaps really encode
 * and decode, so sizes and bytes can be compared.
 */
package com.solvonex.translator.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solvonex.translator.R;
import com.solvonex.translator.TestSupport;
import com.solvonex.translator.microsoft.contract.Face;
import com.solvonex.translator.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/** A photo from the camera or the album goes to face detection and its emotions show. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTranslateTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The compressed file the app uploads; assertScores reads it back to get the expected scores.
     */
    private File sent;

    @Before
    public void openPhotoPage() {
        TestSupport.server();
        // External storage must report as mounted for the files under its directory to be used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        sent = new File(Environment.getExternalStorageDirectory(), "compressPicture.jpg");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ((ViewPager) activity.findViewById(R.id.vp_main)).setCurrentItem(2);
        // The condition is met at once; the wait is used for whatever TestSupport.waitUntil runs
        // before checking it.
        TestSupport.waitUntil(() -> true);
    }

    @Test
    public void captureShowsScoresThenSharesAndSaves() throws Exception {
        // The first visit to the photo page opens a guide dialog; leaving the page and coming back
        // must not open a second one, so one dialog is counted.
        Dialog guide = ShadowDialog.getLatestDialog();
        guide.findViewById(R.id.btn_emotion_unknown_tip).performClick();
        assertFalse(guide.isShowing());
        ViewPager pager = activity.findViewById(R.id.vp_main);
        pager.setCurrentItem(0);
        pager.setCurrentItem(2);
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // The flash is toggled before capturing; the capture must still reach the result screen.
        activity.findViewById(R.id.ib_photo_translate_flash).performClick();
        activity.findViewById(R.id.ib_photo_translate_capture).performClick();
        assertScores();
        TestSupport.waitUntil(() -> ((ImageView) activity.findViewById(R.id.iv_emotion_result)).getDrawable() != null);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sent.getPath(), bounds);
        // Reading only the bounds shows that the uploaded picture was scaled to 100 pixels wide.
        assertEquals(100, bounds.outWidth);

        File picture = new File(Environment.getExternalStorageDirectory(), "picture.jpg");
        activity.findViewById(R.id.tv_emotion_share).performClick();
        // Sharing starts a chooser whose EXTRA_INTENT holds the share intent, with picture.jpg as
        // its stream.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(picture), share.getParcelableExtra(Intent.EXTRA_STREAM));
        activity.findViewById(R.id.tv_emotion_save).performClick();
        assertEquals("Saved to the gallery", ShadowToast.getTextOfLatestToast());
        // Saving confirms with a toast and sends a broadcast whose data is picture.jpg's file URI.
        assertEquals(Uri.fromFile(picture), shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getData());
    }

    /** A rotation builds the result screen again; the capture, mirrored once, is not written again. */
    @Test
    public void rotationLeavesTheMirroredCaptureAsItIs() throws Exception {
        activity.findViewById(R.id.ib_photo_translate_capture).performClick();
        assertScores();
        File picture = new File(Environment.getExternalStorageDirectory(), "picture.jpg");
        // Setting the modification time to a marked value of 1000 ms shows afterwards whether
        // recreation wrote the file again.
        assertTrue(picture.setLastModified(1000));
        activity = controller.recreate().get();
        TestSupport.waitUntil(() -> activity.findViewById(R.id.rl_emotion_translate_result) != null);
        assertEquals(1000, picture.lastModified());
    }

    @Test
    public void failedUploadHidesTheProgress() throws Exception {
        // The wait needs both the logged failure event and the hidden progress bar inside the
        // block passed to TestSupport.offline.
        TestSupport.offline(() -> {
            activity.findViewById(R.id.ib_photo_translate_capture).performClick();
            TestSupport.waitUntil(() -> ShadowLog.getLogsForTag("EventTracker").toString().contains("发送小图片失败")
                    && activity.findViewById(R.id.progress_bar_photo).getVisibility() == View.GONE);
            return null;
        });
    }

    @Test
    public void offlineCaptureHidesTheProgress() {
        // With no active network, the capture stops at the no-network toast and hides the progress
        // bar.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.ib_photo_translate_capture).performClick();
        TestSupport.waitUntil(() -> "No network connection".equals(ShadowToast.getTextOfLatestToast())
                && activity.findViewById(R.id.progress_bar_photo).getVisibility() == View.GONE);
    }

    @Test
    public void albumPictureShowsScores() throws Exception {
        // Switching to the back camera first gives a result fragment whose "direction" argument is
        // false.
        activity.findViewById(R.id.ib_photo_translate_switch).performClick();
        pickFromAlbum(albumJpeg());
        assertScores();
        // Switched to the back camera: the result is not mirrored.
        assertFalse(activity.getSupportFragmentManager().findFragmentByTag("photoTranslateResult")
                .getArguments().getBoolean("direction"));
    }

    /** With the front camera on, a picked picture is shown and left in the album as it was. */
    @Test
    public void albumPictureStaysAsPicked() throws Exception {
        // The front camera is the default here, and the album row must still hold exactly the
        // bytes written, so nothing was written back to it.
        byte[] jpeg = albumJpeg();
        Uri row = pickFromAlbum(jpeg);
        assertScores();
        try (InputStream kept = activity.getContentResolver().openInputStream(row)) {
            assertArrayEquals(jpeg, kept.readAllBytes());
        }
    }

    @Test
    public void noFaceIsRetriedLargerThenShowsUnknownTip() throws Exception {
        // Bytes that are not a picture give no face: the log must show the small upload, then the
        // large upload and its failure.
        pickFromAlbum("not a picture".getBytes());
        TestSupport.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("photoTranslateResult") != null);
        String log = ShadowLog.getLogsForTag("EventTracker").toString();
        assertTrue(log.contains("发送小图片") && log.contains("发送大图片") && log.contains("大图片识别失败"));
        assertEquals(View.GONE, activity.findViewById(R.id.rl_emotion_translate_result).getVisibility());
        Dialog tip = ShadowDialog.getLatestDialog();
        // The tip is the second dialog shown, after the guide; dismissing it removes the result
        // layout.
        assertTrue(tip.isShowing() && ShadowDialog.getShownDialogs().size() == 2);
        tip.findViewById(R.id.btn_emotion_unknown_tip).performClick();
        assertFalse(tip.isShowing());
        TestSupport.waitUntil(() -> activity.findViewById(R.id.rl_emotion_translate_result) == null);
    }

    /** A plain picture for the album. */
    private static byte[] albumJpeg() {
        // A 400 by 300 picture of one solid colour, encoded as JPEG at quality 90.
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(60, 90, 200));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }

    /** Stands in for the gallery app: the picture is in the user's media store, and its row is picked. */
    private Uri pickFromAlbum(byte[] picture) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "album.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The row goes into the media store first and its bytes are written through the content
        // resolver, as an album picture would be.
        Uri row = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = activity.getContentResolver().openOutputStream(row)) {
            out.write(picture);
        }
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "gallery.Pick";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK)
                .setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), gallery);

        activity.findViewById(R.id.ib_photo_translate_choose_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // Handing the row back as the pick result makes the app load the picture from the media
        // store.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(row));
        return row;
    }

    /** The eight scores are the stand-in's for the picture sent; the highest is yellow, its face shown. */
    private void assertScores() throws Exception {
        TestSupport.waitUntil(() -> activity.findViewById(R.id.rl_emotion_translate_result) != null
                && activity.findViewById(R.id.rl_emotion_translate_result).getVisibility() == View.VISIBLE);
        // Posting the uploaded file again gives the answer the app got, and the first face's
        // emotions are compared.
        HttpURLConnection post = (HttpURLConnection) new URL(System.getProperty("stubs.server")
                + "/face/v1.0/detect").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(Files.readAllBytes(sent.toPath()));
        Face.Emotion e = new Gson().fromJson(new InputStreamReader(post.getInputStream()),
                Face[].class)[0].faceAttributes.emotion;
        // The scores, texts and faces arrays share one order, so index i refers to the same
        // emotion in all three.
        double[] scores = {e.anger, e.contempt, e.neutral, e.fear, e.surprise, e.happiness, e.disgust, e.sadness};
        int[] texts = {R.id.tv_emotion_translate_result_anger, R.id.tv_emotion_translate_result_contempt,
                R.id.tv_emotion_translate_result_neutral, R.id.tv_emotion_translate_result_fear,
                R.id.tv_emotion_translate_result_surprise, R.id.tv_emotion_translate_result_happiness,
                R.id.tv_emotion_translate_result_disgust, R.id.tv_emotion_translate_result_sadness};
        int[] faces = {R.drawable.anger, R.drawable.contempt, R.drawable.neutral, R.drawable.fear,
                R.drawable.surprise, R.drawable.happiness, R.drawable.disgust, R.drawable.sadness};
        int top = 0;
        // The strict comparison keeps the first index on a tie; for scores 0.1, 0.5, 0.5 and the
        // rest lower, top is 1.
        for (int i = 1; i < scores.length; i++) top = scores[i] > scores[top] ? i : top;
        for (int i = 0; i < scores.length; i++) {
            TextView text = activity.findViewById(texts[i]);
            // Each text ends with a colon and the score as Java prints a double, so 0.25 must show
            // as ":0.25".
            assertTrue(text.getText().toString().endsWith(":" + scores[i]));
            assertEquals(i == top ? 0xFFFFEB3B : Color.WHITE, text.getCurrentTextColor());
        }
        ImageView face = activity.findViewById(R.id.iv_emotion_translate_result_expression);
        // The face image must come from the drawable of the top emotion, for example
        // R.drawable.happiness when happiness scores highest.
        assertEquals(faces[top], shadowOf(face.getDrawable()).getCreatedFromResId());
    }
}
