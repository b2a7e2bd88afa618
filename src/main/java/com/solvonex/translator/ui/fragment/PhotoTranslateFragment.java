/*
 * Camera page that captures a photo or takes one from the album, uploads a compressed JPEG to a
 * face-detection web service asking for age, gender and emotion, and opens
 * EmotionTranslateResultFragment with the JSON reply. A capture arrives in cameraCallback, is
 * written to pictureFile on a background HandlerThread created on first use, and then goes to
 * detectFace; an album pick goes from onActivityResult straight to detectFace. detectFace
 * compresses into compressedFile, posts the bytes with OkGo, and on an empty reply retries once at
 * a larger width, with detectAttempts carrying the attempt count between calls. The camera runs
 * from onResume to onPause, and the background thread is quit in onDestroy.
 */
package com.solvonex.translator.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatImageButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.google.android.cameraview.CameraView;
import com.solvonex.translator.EventTracker;
import com.solvonex.translator.R;
import com.solvonex.translator.util.BitmapUtils;
import com.solvonex.translator.util.IoUtils;
import com.solvonex.translator.util.NetworkUtils;
import com.solvonex.translator.util.ToastUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PhotoTranslateFragment extends Fragment {

    /**
     * Parallel to flashIcons: flashIndex indexes both, so the two arrays must list the same modes
     * in the same order (auto, off, on).
     */
    private static final int[] flashModeValues = {CameraView.FLASH_AUTO, CameraView.FLASH_OFF, CameraView.FLASH_ON};
    private static final int[] flashIcons = {R.drawable.ic_flash_auto,
            R.drawable.ic_flash_off, R.drawable.ic_flash_on};
    private CameraView cameraView;
    private FragmentManager fragmentManager;
    private AppCompatImageButton flashButton;
    /**
     * Starts at 0, so the first icon shown is the auto one.
     */
    private int flashIndex;
    /**
     * Both files stay null unless external storage is mounted writable.
     */
    private File pictureFile;
    private ImageButton albumButton;
    private Context context;
    private File compressedFile;
    private ProgressBar progressBar;
    private Handler backgroundHandler;

    /**
     * Selects the size of the next upload: 0 sends the small image (width 100), 1 the large one
     * (width 320). It is set back to 0 after a found face, after the second empty reply, on a
     * request error and when offline.
     */
    private int detectAttempts = 0;


    public PhotoTranslateFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getActivity().getSupportFragmentManager();

        // Both files sit at the root of external storage; when storage is read-only or in any
        // other state, they stay null.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            pictureFile = new File(Environment.getExternalStorageDirectory().getPath(),
                    "picture.jpg");
            compressedFile = new File(Environment.getExternalStorageDirectory().getPath(),
                    "compressPicture.jpg");
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {

        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo_translate, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    private void bindViews(View rootView) {

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar_photo);

        cameraView = (CameraView) rootView.findViewById(R.id.camera_view_photo_translate);
        if (cameraView != null) {
            // The camera always opens front-facing, and switchCamera toggles it from there.
            cameraView.setFacing(CameraView.FACING_FRONT);
            cameraView.addCallback(cameraCallback);
            // Also started in every onResume, after being stopped in onPause.
            cameraView.start();

        }


        ImageButton switchButton = (ImageButton) rootView.findViewById(R.id.ib_photo_translate_switch);
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCamera();
            }
        });

        flashButton = (AppCompatImageButton) rootView.findViewById(R.id.ib_photo_translate_flash);
        flashButton.setImageResource(flashIcons[flashIndex]);
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFlash();

            }
        });
        ImageButton captureButton = (ImageButton) rootView.findViewById(R.id.ib_photo_translate_capture);
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while the camera is closed are ignored; a failing takePicture is logged to
                // Crashlytics instead of crashing.
                if (cameraView != null && cameraView.isCameraOpened()) {
                    try {
                        cameraView.takePicture();
                        EventTracker.getInstance(context).logEvent("MainAcivity_Camera",
                                "Camera_Translate", "拍照");
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
            }
        });

        albumButton = (ImageButton) rootView.findViewById(R.id.ib_photo_translate_choose_photo);
        // Shows the last compressed upload as the album button's thumbnail, or the placeholder
        // when there is none.
        Glide.with(context).load(compressedFile).placeholder(R.drawable.camera_album).centerCrop().crossFade().into(albumButton);
        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlbum();
            }
        });
    }

    /**
     * Camera callback: saves the captured picture in the background and sends it for face detection
     */
    private CameraView.Callback cameraCallback = new CameraView.Callback() {

        @Override
        public void onCameraOpened(CameraView cameraView) {

        }

        @Override
        public void onCameraClosed(CameraView cameraView) {

        }

        @Override
        public void onPictureTaken(CameraView cameraView, final byte[] data) {

            // Shown on the main thread before the background work starts; each outcome of
            // detectFace hides it again.
            progressBar.setVisibility(View.VISIBLE);

            // The file write, compression and request setup run on the background thread rather
            // than the main one.
            getBackgroundHandler().post(new Runnable() {
                @Override
                public void run() {
                    BufferedOutputStream out = null;
                    try {
                        // With no storage, pictureFile is null and opening the stream throws; this
                        // is caught, and the length check below then shows the cannot-save toast.
                        out = new BufferedOutputStream(new FileOutputStream(pictureFile));
                        out.write(data);
                        out.flush();
                        out.close();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        // Closes the stream on the failure path as well, where the close inside
                        // the try was skipped.
                        IoUtils.closeQuietly(out);
                    }

                    if (pictureFile != null && pictureFile.length() > 0) {
                        detectFace(pictureFile);
                    } else {
                        // Not saved: the bar is hidden and the user told, on the main thread.
                        progressBar.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                ToastUtils.showToast(context, context.getResources().getString(R.string.can_not_save_photo));
                            }
                        });
                    }

                }
            });


        }
    };

    @Override
    public void onResume() {
        super.onResume();
        cameraView.start();
    }

    @Override
    public void onPause() {
        // Stopped before super.onPause so that the camera is released while the page is not in
        // front.
        cameraView.stop();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Queued writes still run; the thread then ends. A later capture makes a new one.
        if (backgroundHandler != null) {
            backgroundHandler.getLooper().quitSafely();
            backgroundHandler = null;
        }
    }

    public void openAlbum() {

        Intent intent = new Intent(Intent.ACTION_PICK);
        // Asks for a pick from the images in external media; request code 1111 is matched again in
        // onActivityResult.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(intent, 1111);
        } else {
            ToastUtils.showToast(context, getResources().getString(R.string.can_not_open_album));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks and other request codes are ignored.
        if (requestCode == 1111 && resultCode == Activity.RESULT_OK) {
            try {
                Uri uri = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // Asks only for the DATA column, which holds the picture's file path.
                Cursor cursor = getActivity().getContentResolver().query(uri, filePathColumn, null, null, null);
                if (cursor != null) {
                    // An empty cursor gives no path.
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String imagePath = cursor.moveToFirst() ? cursor.getString(columnIndex) : null;

                    cursor.close();

                    /**
                     * compress and send to microsoft
                     */
                    if (imagePath != null) {

                        // Album pictures go straight to detectFace on the main thread and, unlike
                        // captures, do not show the progress bar first.
                        detectFace(new File(imagePath));

                    } else {
                        ToastUtils.showToast(context, getResources().getString(R.string.can_not_read_photo));
                    }

                    // The album button then shows the picked image as its thumbnail.
                    Glide.with(context)
                            .load(imagePath)
                            .crossFade()
                            .into(albumButton);
                }

            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showToast(context, getResources().getString(R.string.can_not_read_photo));
            }

        }

    }


    /**
     * Creates one HandlerThread on first use and reuses it until onDestroy quits it and clears the
     * field.
     */
    private Handler getBackgroundHandler() {
        if (backgroundHandler == null) {
            HandlerThread thread = new HandlerThread("background");
            thread.start();
            backgroundHandler = new Handler(thread.getLooper());
        }
        return backgroundHandler;
    }


    /**
     * Decodes the file scaled down to compressWidth, encodes it as JPEG and also writes a copy to
     * compressedFile, which becomes the next album thumbnail. If only that write fails, the
     * encoded bytes are still returned; if decoding or encoding fails, null is returned.
     */
    private byte[] compressImage(File file, int compressWidth) {
        byte[] bytes = null;
        BufferedOutputStream out = null;
        try {
            Bitmap bitmap = BitmapUtils.decodeSampledBitmap(file.getAbsolutePath(), compressWidth);

            bytes = BitmapUtils.toJpegBytes(bitmap, true);

            out = new BufferedOutputStream(new FileOutputStream(compressedFile));
            out.write(bytes);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(out);
        }
        return bytes;
    }

    private void toggleFlash() {
        if (cameraView != null) {

            // Cycles 0 to 1 to 2 and back to 0, which is auto, off, on, auto.
            flashIndex = (flashIndex + 1) % flashModeValues.length;
            flashButton.setImageResource(flashIcons[flashIndex]);
            cameraView.setFlash(flashModeValues[flashIndex]);

        }
    }

    private void detectFace(final File imageFile) {

        // Offline, a toast is shown, the progress bar is hidden (on the main thread, as this may
        // run on the background one) and the next photo starts again at the small size.
        if (!NetworkUtils.isNetworkConnected(context)) {
            ToastUtils.showToast(context, context.getResources().getString(R.string.no_network_connection));
            detectAttempts = 0;
            progressBar.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            byte[] imageBytes = null;

            // The first attempt sends the small image and the retry the large one; the event
            // labels record which size was sent.
            if (detectAttempts == 0) {
                imageBytes = compressImage(imageFile, 100);//100
                EventTracker.getInstance(context).logEvent("MainAcivity_Camera",
                        "Camera_Translate", "发送小图片");
            } else if (detectAttempts == 1) {
                imageBytes = compressImage(imageFile, 320);//320
                EventTracker.getInstance(context).logEvent("MainAcivity_Camera",
                        "Camera_Translate", "发送大图片");
            }

            String requestUrl = "https://westus.api.cognitive.microsoft.com/face/v1.0";
            String requestMethod = "detect";


            // Becomes the query string through buildUrl: a face id, no landmarks, and the age,
            // gender and emotion attributes.
            Map<String, Object> params = new HashMap<>();
            params.put("returnFaceId", true);
            params.put("returnFaceLandmarks", false);

            params.put("returnFaceAttributes", "age,gender,emotion");


            // The request is tagged with this fragment and sends the raw JPEG bytes as its body.
            OkGo.post(buildUrl(String.format("%s/%s", requestUrl, requestMethod),
                    params))
                    .tag(this)
                    .headers("Ocp-Apim-Subscription-Key", "YOUR_FACE_API_SUBSCRIPTION_KEY")
                    .upBytes(imageBytes)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            // Counting from the attempt just made: the first empty reply takes it
                            // to 1 and retries with the large image; a second empty reply takes it
                            // to 2 and shows the no-detect result.
                            detectAttempts++;

                            try {
                                String result = response.body();
                                // "[]" is an empty list, meaning no face was found.
                                if (result != null && !result.equals("[]")) {
                                    detectAttempts = 0;
                                    if (progressBar.isShown()) {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                    showResult(imageFile.getAbsolutePath(), result);
                                } else {
                                    if (detectAttempts < 2) {
                                        detectFace(imageFile);
                                        EventTracker.getInstance(context).logEvent("MainAcivity_Camera",
                                                "Camera_Translate", "小图片识别失败");
                                    } else {
                                        detectAttempts = 0;
                                        if (progressBar.isShown()) {
                                            progressBar.setVisibility(View.GONE);
                                        }
                                        // The result screen still opens, with the no-detect string
                                        // in place of the face JSON.
                                        showResult(imageFile.getAbsolutePath(), getResources().getString(R.string.no_detect));
                                        EventTracker.getInstance(context).logEvent("MainAcivity_Camera",
                                                "Camera_Translate", "大图片识别失败");
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            // Logs which size failed, using the count before any reset.
                            if (detectAttempts == 0) {
                                EventTracker.getInstance(context).logEvent("MainAcivity_Camera",
                                        "Camera_Translate", "发送小图片失败");
                            } else if (detectAttempts == 1) {
                                EventTracker.getInstance(context).logEvent("MainAcivity_Camera",
                                        "Camera_Translate", "发送大图片失败");
                            }
                            // The next photo starts again at the small size.
                            detectAttempts = 0;
                            progressBar.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * The result fragment gets true only for a capture (pictureFile) with the front camera, and false
     * for the back camera or a picture from the album, which is left as it is.
     */
    private void showResult(String imagePath, String faceJson) {
        Fragment fragment = null;
        // If the facing is neither front nor back, fragment stays null.
        if (cameraView.getFacing() == CameraView.FACING_FRONT)
            fragment = EmotionTranslateResultFragment.newInstance(imagePath, faceJson, new File(imagePath).equals(pictureFile));
        else if (cameraView.getFacing() == CameraView.FACING_BACK) {
            fragment = EmotionTranslateResultFragment.newInstance(imagePath, faceJson, false);
        }

        // Added to the activity's fragment_main container, on top of the main screen, and
        // reversible with back.
        fragmentManager.beginTransaction()
                .add(R.id.fragment_main, fragment, "photoTranslateResult")
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Appends each entry as key=value, with "?" before the first and "&" before the rest; only
     * values are URL-encoded. An empty map returns url unchanged, and entry order follows the
     * map's iteration, so a HashMap gives no fixed order.
     */
    public String buildUrl(String url, Map<String, Object> params) {
        StringBuffer sb = new StringBuffer(url);
        boolean isFirst = true;
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (isFirst) {
                sb.append("?");
                isFirst = false;
            } else {
                sb.append("&");
            }
            try {
                sb.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }


    private void switchCamera() {
        if (cameraView != null) {
            int facing = cameraView.getFacing();
            // Toggles between front and back; any other value becomes front.
            cameraView.setFacing(facing == CameraView.FACING_FRONT ? CameraView.FACING_BACK : CameraView.FACING_FRONT);


        }
    }

}
