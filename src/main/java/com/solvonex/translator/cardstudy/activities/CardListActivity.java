/*
 * Shows one deck's lessons in a grid and opens the study screen for unlocked ones. onCreate reads
 * the deck id, may show a full-screen ad and binds an adapter to the shared lessons list. onStart
 * fetches the deck each time the activity becomes visible. The HTTP callback drives three view
 * states: its onStart shows the loading layer, success fills the header and the lesson list, and a
 * failure or parse error leaves a retry text whose click runs the fetch again.
 */
package com.solvonex.translator.cardstudy.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bestgo.adsplugin.ads.AdHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvonex.translator.EventTracker;
import com.solvonex.translator.R;
import com.solvonex.translator.cardstudy.apater.LessonsAdapter;
import com.solvonex.translator.cardstudy.bean.CardGroupBean;
import com.solvonex.translator.cardstudy.bean.HttpResponseBean;
import com.solvonex.translator.cardstudy.bean.LessonsBean;
import com.solvonex.translator.cardstudy.http.CardHttpClient;
import com.solvonex.translator.cardstudy.http.HttpCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡包页面
 */
public class CardListActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Set to this activity in onCreate. It is used for logging, the adapter, Glide and intents,
     * and is checked for null in the network callbacks.
     */
    private Context context;
    private ImageView backButton;
    private ImageView coverImage;
    private TextView titleView;
    private TextView descView;
    private GridView gridView;

    private LinearLayout loadingLayout;
    private ProgressBar loadingBar;
    private TextView failureView;
    private View divider;
    private LinearLayout titleLayout;
    /**
     * Loaded once in initViews and applied only to the title, when deck data arrives.
     */
    private Typeface typeface;
    /**
     * Taken from the intent with a default of 1. It becomes the URL suffix of the fetch and is
     * passed on to the study screen.
     */
    private int deckId;
    private LessonsAdapter adapter;
    /**
     * Handed to the adapter in initViews and changed only in place, followed by
     * notifyDataSetChanged. Grid positions index straight into it in the click listener.
     */
    private List<LessonsBean> lessons = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_list);
        context = this;

        // Runs before the views are bound, so the ad request does not wait for the layout wiring.
        showFullScreenAd();

        // A missing extra quietly loads deck 1.
        deckId = getIntent().getIntExtra("deck_id", 1);
        initViews();

        EventTracker.getInstance(this).logEvent("CardListActivity","进入页面");

    }

    private void showFullScreenAd() {
            // The ad shows only when the remote value is exactly "1". The default "0" covers a
            // missing key, and putting the literal first keeps a null value from throwing.
            String ads_control = AdHelper.getInstance(this).getConfigValue("card_list_ad_ctrl", "0");
            if ("1".equals(ads_control)) {
                AdHelper.getInstance(this).showFullAd();
                EventTracker.getInstance(context).logEvent("CardListActivity","展示全屏" );
            }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetching in onStart rather than onCreate means that coming back from the study screen
        // loads the deck again.
        loadCards();
    }

    /**
     *  初始化界面元素
     */
    private void initViews()
    {

        loadTypeface();

        loadingLayout = findViewById(R.id.ll_loading);
        loadingBar = findViewById(R.id.pb_loading);
        failureView = findViewById(R.id.tv_load_failure);

        // The failure text doubles as the retry button, handled in onClick.
        failureView.setOnClickListener(this);

        divider = findViewById(R.id.view_line);
        titleLayout = findViewById(R.id.ll_title_view);
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        coverImage = findViewById(R.id.iv_total);
        titleView = findViewById(R.id.tv_total_title);
        descView = findViewById(R.id.tv_total_describe);
        gridView = findViewById(R.id.gv_cards);


        adapter = new LessonsAdapter(context, lessons);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a locked value of 0 opens the lesson. Any other value ignores the tap
                // without feedback.
                int lock = lessons.get(position).getLocked();
                if(lock == 0)
                {
                    EventTracker.getInstance(context).logEvent("CardListActivity", "item点击", "id = " + lessons.get(position).getId());
                    Intent intent = new Intent(context, CardStudyActivity.class);
                    // The study screen gets both ids: the deck id from this activity and the
                    // lesson id from the tapped item.
                    intent.putExtra("deck_id", deckId);
                    intent.putExtra("lesson_id", lessons.get(position).getId());
                    startActivity(intent);
                }
            }
        });


    }

    /**
     *  网络请求失败时，显示错误界面
     */
    private void showLoadFailure(){
        // Only swaps the spinner for the retry text inside the loading layer and never makes that
        // layer visible itself. Callers must make sure showLoading has already shown it.
        loadingBar.setVisibility(View.GONE);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.base_white));
        failureView.setVisibility(View.VISIBLE);
    }

    /**
     *  显示正常内容
     */
    private void showContent(){
        loadingLayout.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        titleLayout.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.VISIBLE);
    }

    /**
     *  显示加载中界面
     */
    private void showLoading(){
        // Hides the back button and all content. It also hides the retry text so that a new
        // attempt starts from a clean spinner.
        backButton.setVisibility(View.GONE);
        titleLayout.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.black_b0b0b3));
        loadingBar.setVisibility(View.VISIBLE);
        failureView.setVisibility(View.GONE);
    }

    private void loadTypeface(){
        typeface = Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf");
    }

    /**
     *  获取卡包下的卡片信息
     */
    private void loadCards(){


        // The id is appended with no separator, so deck 5 becomes the base URL followed directly
        // by 5. Passing the activity as tag labels the request with this screen.
        CardHttpClient.getWithSuffix("https://api.translator.example/v1/decks/id/", "" + deckId, this, new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                // The response can arrive after the user has left, so view updates are skipped
                // once the activity is finishing.
                if(!CardListActivity.this.isFinishing() && CardListActivity.this.context != null)
                {
                    // Content is revealed before parsing. An empty body therefore leaves the
                    // header and grid showing whatever they held before.
                    showContent();
                    Log.e("网络请求", "cards:" + response);
                    EventTracker.getInstance(context).logEvent("CardListActivity", "获取数据", "获取数据成功");
                    if (!TextUtils.isEmpty(response)) {
                        // A body that fails to parse, or lacks its data, shows the retry text.
                        try {
                            // The anonymous TypeToken subclass keeps the generic type
                            // HttpResponseBean<CardGroupBean> at runtime, which a plain class
                            // literal would lose, so Gson can build the nested data bean.
                            HttpResponseBean<CardGroupBean> cardGroupBeanHttpResponseBean = new Gson().fromJson(response, new TypeToken<HttpResponseBean<CardGroupBean>>() {
                            }.getType());

                            titleView.setTypeface(typeface);
                            titleView.setText(cardGroupBeanHttpResponseBean.getData().getTitle());
                            descView.setText(cardGroupBeanHttpResponseBean.getData().getDesc_small());
                            // Glide delivers the bitmap later and asynchronously, so the finishing
                            // check is repeated before touching the view.
                            Glide.with(context).load(cardGroupBeanHttpResponseBean.getData().getPicture()).asBitmap().into(new SimpleTarget<Bitmap>() {

                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                                                if(!CardListActivity.this.isFinishing() && CardListActivity.this.context != null)
                                                {
                                                    coverImage.setImageBitmap(bitmap);
                                                }
                                }
                            });

                            // Clearing first makes a refetch in onStart or a retry replace the
                            // previous lessons instead of appending duplicates.
                            lessons.clear();
                            lessons.addAll(cardGroupBeanHttpResponseBean.getData().getLessons());
                            adapter.notifyDataSetChanged();
                        } catch (Exception parseException) {
                            Log.e("exception", "gson parse exception");
                            // showContent has already hidden the loading layer. showLoading brings
                            // it back and hides the content, and showLoadFailure then turns it
                            // into the retry text.
                            showLoading();
                            showLoadFailure();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                EventTracker.getInstance(context).logEvent("CardListActivity", "获取数据", "获取数据失败");
                showLoadFailure();
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onStart() {
                // Called through CardHttpClient when OkGo starts the request, so each fetch,
                // including a retry, begins from the loading state.
                showLoading();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // The back button logs and closes the screen. The retry text logs and fetches again. Other
        // ids are ignored.
        switch (view.getId())
        {
            case R.id.iv_back:
                EventTracker.getInstance(context).logEvent("CardListActivity", "点击","退出页面");
                finish();
                break;
            case R.id.tv_load_failure:

                EventTracker.getInstance(context).logEvent("CardListActivity", "点击","重新获取数据");
                loadCards();
                break;
            default:
                break;
        }
    }
}
