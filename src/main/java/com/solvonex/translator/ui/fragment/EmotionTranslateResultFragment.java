/*
 * Shows a captured photo together with the emotion scores of the first face in a JSON face list,
 * and lets the user share the photo, add it to the gallery or close the screen. newInstance packs
 * the image path, the JSON text and a mirror flag into the arguments. onViewCreated reads them,
 * mirrors the file on disk first when asked, loads the image with Glide and then parses the JSON
 * with Gson into Face objects. The largest of the eight scores picks the expression drawable and
 * the highlighted label; text without a face rectangle opens a retry dialog instead. The close
 * actions remove the fragment registered as "photoTranslateResult".
 */
package com.solvonex.translator.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvonex.translator.EventTracker;
import com.solvonex.translator.R;
import com.solvonex.translator.util.BitmapUtils;
import com.solvonex.translator.util.IoUtils;
import com.solvonex.translator.microsoft.contract.Face;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class EmotionTranslateResultFragment extends Fragment {
    /**
     * Taken from the activity in onCreate; closeFragment depends on it, so it must be set before
     * any close action runs.
     */
    private FragmentManager fragmentManager;
    private Context context;
    /**
     * Set from the arguments in onViewCreated. The click handlers are created before that
     * assignment but read the field only when clicked, by which time it is set.
     */
    private String imagePath;
    private ImageView resultImage;
    private RelativeLayout resultLayout;

    /**
     * imageResult is the JSON list of faces. When direction is true, the image file is rewritten
     * mirrored before it is first shown.
     */
    public static EmotionTranslateResultFragment newInstance(String imagePath, String imageResult, boolean direction) {
        EmotionTranslateResultFragment fragment = new EmotionTranslateResultFragment();
        Bundle args = new Bundle();
        args.putString("path", imagePath);
        args.putString("result", imageResult);
        args.putBoolean("direction", direction);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is non-null here because the fragment is attached before onCreate.
        fragmentManager = getActivity().getSupportFragmentManager();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_emotion_translate_result, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_emotion_result);
        toolbar.setNavigationIcon(R.drawable.return_selector);
        toolbar.setTitle(R.string.camera);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });

        TextView shareView = (TextView) view.findViewById(R.id.tv_emotion_share);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage(imagePath);
                EventTracker.getInstance(context).logEvent("MainAcivity_Camera", "Camera_Translate", "点击分享");
            }
        });
        TextView cancelView = (TextView) view.findViewById(R.id.tv_emotion_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFragment();
            }
        });
        TextView saveView = (TextView) view.findViewById(R.id.tv_emotion_save);
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveToGallery(imagePath);
            }
        });
        resultImage = (ImageView) view.findViewById(R.id.iv_emotion_result);
        resultLayout = (RelativeLayout) view.findViewById(R.id.rl_emotion_translate_result);


        imagePath = getArguments().getString("path");
        boolean direction = getArguments().getBoolean("direction");
        //rotate image
        if (direction) {
            // Must run before the Glide load below so that the mirrored file is what gets shown.
            compressAndSaveImage();
            // The file is mirrored once; a view built again (rotation, back stack) shows it as is.
            getArguments().putBoolean("direction", false);
        }

        // Both the memory cache and the disk cache are skipped, so Glide reads the file as it is
        // now on disk. A cache keyed on the same path could show the image from before it was
        // rewritten.
        Glide.with(context).load(imagePath).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop().crossFade().into(resultImage);

        String result = getArguments().getString("result");
        // The substring check keeps text with no face rectangle, such as "[]", away from the
        // parser; a null result also goes to the tip dialog.
        if (result != null && result.contains("faceRectangle")) {
            try {
                Gson gson = new Gson();
                List<Face> faceList = gson.fromJson(result, new TypeToken<List<Face>>() {
                }.getType());

                // Made visible before the reads below; if any of them throws, the catch hides it
                // again.
                resultLayout.setVisibility(View.VISIBLE);
                // Only the first face is shown. An empty list throws here and ends in the catch.
                Face face = faceList.get(0);

                double anger = face.faceAttributes.emotion.anger;
                TextView angerText = (TextView) resultLayout.findViewById(R.id.tv_emotion_translate_result_anger);
                // The score is appended with Java's default double formatting, so 0.25 reads as
                // 0.25 but 0.0004 reads as 4.0E-4.
                angerText.setText(getResources().getString(R.string.anger) + ":" + anger);
                double sadness = face.faceAttributes.emotion.sadness;
                TextView sadnessText = (TextView) resultLayout.findViewById(R.id.tv_emotion_translate_result_sadness);
                sadnessText.setText(getResources().getString(R.string.sadness) + ":" + sadness);
                double happiness = face.faceAttributes.emotion.happiness;
                TextView happinessText = (TextView) resultLayout.findViewById(R.id.tv_emotion_translate_result_happiness);
                happinessText.setText(getResources().getString(R.string.happiness) + ":" + happiness);
                double surprise = face.faceAttributes.emotion.surprise;
                TextView surpriseText = (TextView) resultLayout.findViewById(R.id.tv_emotion_translate_result_surprise);
                surpriseText.setText(getResources().getString(R.string.surprise) + ":" + surprise);
                double neutral = face.faceAttributes.emotion.neutral;
                TextView neutralText = (TextView) resultLayout.findViewById(R.id.tv_emotion_translate_result_neutral);
                neutralText.setText(getResources().getString(R.string.neutral) + ":" + neutral);
                double fear = face.faceAttributes.emotion.fear;
                TextView fearText = (TextView) resultLayout.findViewById(R.id.tv_emotion_translate_result_fear);
                fearText.setText(getResources().getString(R.string.fear) + ":" + fear);
                double disgust = face.faceAttributes.emotion.disgust;
                TextView disgustText = (TextView) resultLayout.findViewById(R.id.tv_emotion_translate_result_disgust);
                disgustText.setText(getResources().getString(R.string.disgust) + ":" + disgust);
                double contempt = face.faceAttributes.emotion.contempt;
                TextView contemptText = (TextView) resultLayout.findViewById(R.id.tv_emotion_translate_result_contempt);
                contemptText.setText(getResources().getString(R.string.contempt) + ":" + contempt);

                // scores and expressionIds are parallel. Reordering one without the other shows the
                // wrong face.
                double[] scores = {anger, contempt, neutral, fear, surprise, happiness, disgust, sadness};
                int[] expressionIds = {R.drawable.anger, R.drawable.contempt, R.drawable.neutral, R.drawable.fear, R.drawable.surprise, R.drawable.happiness, R.drawable.disgust, R.drawable.sadness};
                // max starts at 0.0 and the test is strictly greater-than, so ties keep the
                // earlier entry and all-zero scores pick index 0, the anger drawable. Example:
                // anger 0.1, contempt 0.1, happiness 0.8 gives index 5 and the happiness drawable;
                // anger 0.4 with contempt 0.4 gives index 0.
                double max = 0.0;
                int index = 0;
                for (int i = 0; i < scores.length; i++) {
                    if (scores[i] > max) {
                        max = scores[i];
                        index = i;
                    }
                }
                ImageView expressionView = (ImageView) resultLayout.findViewById(R.id.iv_emotion_translate_result_expression);
                expressionView.setImageResource(expressionIds[index]);

                // Checked in the same order as scores, so the highlighted text matches the chosen
                // drawable, including ties and the all-zero case.
                if (max == anger) {
                    angerText.setTextColor(getResources().getColor(R.color.yellow));
                } else if (max == contempt) {
                    contemptText.setTextColor(getResources().getColor(R.color.yellow));
                } else if (max == neutral) {
                    neutralText.setTextColor(getResources().getColor(R.color.yellow));
                } else if (max == fear) {
                    fearText.setTextColor(getResources().getColor(R.color.yellow));
                } else if (max == surprise) {
                    surpriseText.setTextColor(getResources().getColor(R.color.yellow));
                } else if (max == happiness) {
                    happinessText.setTextColor(getResources().getColor(R.color.yellow));
                } else if (max == disgust) {
                    disgustText.setTextColor(getResources().getColor(R.color.yellow));
                } else if (max == sadness) {
                    sadnessText.setTextColor(getResources().getColor(R.color.yellow));
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
                resultLayout.setVisibility(View.GONE);
            }
        } else {
            resultLayout.setVisibility(View.GONE);
            showUnknownTip();
        }
    }

    /**
     * Overwrites the file at imagePath with a JPEG at quality 100; a file that does not decode is
     * left as it is. Errors are only printed, and the display then uses whatever is on disk. The
     * stream is closed and the final bitmap recycled in every case.
     */
    private void compressAndSaveImage() {
        Bitmap bitmap = null;
        FileOutputStream stream = null;
        try {
            bitmap = BitmapUtils.decodeSampledBitmap(imagePath, 1280);
            //rotate bitmap
            bitmap = rotateBitmap(bitmap, 180);
            if (bitmap == null) {
                return;
            }

            // Opening the stream truncates the file at imagePath, so the compress call below is
            // what puts its content back.
            stream = new FileOutputStream(imagePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.flush();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(stream);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Returns a new bitmap that is first flipped top to bottom and then rotated by degrees;
     * createBitmap shifts the result back into view. With 180, the value compressAndSaveImage
     * passes, the flip and the turn together give a left-right mirror of the same size. A null
     * input returns null, and the original bitmap is not recycled here.
     */
    public Bitmap rotateBitmap(Bitmap original, int degrees) {
        if (original == null) {
            return null;
        }

        int width = original.getWidth();
        int height = original.getHeight();

        Matrix matrix = new Matrix();
        matrix.setScale(1, -1);
        matrix.postRotate(degrees);

        return Bitmap.createBitmap(original, 0, 0, width, height, matrix, true);
    }

    private void showUnknownTip() {
        // Back or a touch outside only dismisses the dialog and leaves this fragment open; the
        // retry button dismisses the dialog and also closes the fragment.
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_emotion_unknown_tip);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        Button retryBtn = (Button) dialog.findViewById(R.id.btn_emotion_unknown_tip);
        retryBtn.setText(getResources().getString(R.string.retry).toUpperCase());
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                closeFragment();
            }
        });
        dialog.show();
    }

    private void shareImage(String path) {
        // The image goes out as a file Uri in EXTRA_STREAM, and the chooser lets the user pick the
        // receiving app.
        Uri uri = Uri.fromFile(new File(path));
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/*");
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_to)));
    }

    /**
     * Asks the media scanner to index the file where it already is; nothing is copied. The toast
     * shows right away, without waiting for the scan.
     */
    private void saveToGallery(String path) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(path));
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
        Toast.makeText(context, getResources().getString(R.string.save_to_gallery), Toast.LENGTH_SHORT).show();
    }

    /**
     * The null check skips the removal once the fragment is detached. commitAllowingStateLoss lets
     * the removal go ahead even after the activity has saved its state.
     */
    private void closeFragment() {
        if (getActivity() != null) {
            EmotionTranslateResultFragment resultFragment = (EmotionTranslateResultFragment) fragmentManager.findFragmentByTag("photoTranslateResult");
            fragmentManager.beginTransaction().remove(resultFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels any pending Glide load into the image view and frees its resources before the
        // view goes away.
        Glide.clear(resultImage);
    }
}
