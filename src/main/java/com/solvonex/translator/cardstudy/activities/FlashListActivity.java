/*
 * Lists the top-level decks in a RecyclerView, fetched on every resume. When the launching or
 * re-delivered intent has entry_type 1, it reports a message_click for the carried message id and
 * channel before anything else. The fetch callback moves the screen between the loading layer, the
 * list and a retry text, and tapping that text runs the fetch again. A full-screen ad may show
 * once in onCreate, depending on a remote flag.
 */
package com.solvonex.translator.cardstudy.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bestgo.adsplugin.ads.AdHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvonex.translator.EventTracker;
import com.solvonex.translator.R;
import com.solvonex.translator.cardstudy.apater.FlashListAdatper;
import com.solvonex.translator.cardstudy.bean.FlashListBean;
import com.solvonex.translator.cardstudy.bean.HttpResponseBean;
import com.solvonex.translator.cardstudy.bean.UploadMessageInfoBean;
import com.solvonex.translator.cardstudy.http.CardHttpClient;
import com.solvonex.translator.cardstudy.http.HttpCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 一级目录
 */
public class FlashListActivity extends AppCompatActivity implements View.OnClickListener
{
    private RecyclerView recyclerView;
    /**
     * Created in initViews and shared with the adapter. Responses are copied into it in place and
     * followed by notifyDataSetChanged.
     */
    private List<FlashListBean> flashList;
    private FlashListAdatper adapter;

    private LinearLayout loadingLayout;
    private ProgressBar loadingBar;
    private TextView failureView;
    private Context context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash_list);

        // entry_type and message_id default to 0, and channel_name is null when absent. Only
        // entry_type 1 triggers a report.
        int entryType = getIntent().getIntExtra("entry_type", 0);
        int messageId = getIntent().getIntExtra("message_id", 0);
        String channelName = getIntent().getStringExtra("channel_name");
        if(entryType == 1)
        {
            reportNotificationClick(messageId, channelName);
        }
        EventTracker.getInstance(this).logEvent("FlashActivity","进入页面");

        context = this;
        showAd();

        initViews();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        int entryType = intent.getIntExtra("entry_type", 0);
        int messageId = intent.getIntExtra("message_id", 0);
        String channelName = intent.getStringExtra("channel_name");
        if(entryType == 1)
        {
            reportNotificationClick(messageId, channelName);
        }
    }

    /**
     * postMessages takes a list, so the single click record is wrapped in a one-element list.
     * Success or failure only logs and never changes the screen.
     */
    private void reportNotificationClick(int messageId, String channelName)
    {
        EventTracker.getInstance(this).logEvent("FlashActivity","通知栏点击进入");

        UploadMessageInfoBean infoBean = new UploadMessageInfoBean();
        infoBean.setType("message_click");
        infoBean.setMessage_id(messageId);
        infoBean.setChannel_name(channelName);

        ArrayList<UploadMessageInfoBean> messagesList = new ArrayList<>();
        messagesList.add(infoBean);

        CardHttpClient.postMessages("https://api.translator.example/v1/messages/upload", messagesList, new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                EventTracker.getInstance(context).logEvent("FlashListActivity", "点击","通知栏点击数据提交成功");
                Log.e("网络请求","upload success message_click");
            }

            @Override
            public void onFailure(int code, String message) {
                EventTracker.getInstance(context).logEvent("FlashListActivity", "点击","通知栏点击数据提交失败");
                Log.e("网络请求","upload onFailure message_click");
            }

            @Override
            public void onFinish() {
                Log.e("网络请求","upload onFinish message_click");
            }

            @Override
            public void onStart() {

            }
        });
    }

    private void showAd() {
        // The ad shows only when the remote value equals "1". It defaults to "0" when the key is
        // missing.
        String ads_control = AdHelper.getInstance(this).getConfigValue("flash_list_ad_ctrl", "0");
        if ("1".equals(ads_control)) {
            AdHelper.getInstance(this).showFullAd();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching in onResume reloads the list every time the screen returns to the foreground.
        loadFlashList();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     *  网络请求，获取一级目录信息数据
     */
    private void loadFlashList()
    {
        // Only the first page is requested, and its items replace the whole list.
        CardHttpClient.get("https://api.translator.example/v1/decks/page/1", this, new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("网络请求","onSuccess" + response);
                EventTracker.getInstance(context).logEvent("FlashListActivity", "获取数据", "获取数据成功");
                // An empty body changes nothing, so the screen stays in the loading state that
                // onStart set.
                if(!TextUtils.isEmpty(response)) {

                    // A parse failure, a missing data field included, is caught and shows the
                    // retry text.
                    try  {
                        // The TypeToken subclass keeps the generic List<FlashListBean> inside
                        // HttpResponseBean at runtime for Gson.
                        HttpResponseBean<List<FlashListBean>> httpResponseBean =
                                new Gson().fromJson(response, new TypeToken<HttpResponseBean<List<FlashListBean>>>() {
                                }.getType());
                        // Clearing before adding keeps each resume or retry from duplicating
                        // entries.
                        flashList.clear();
                        flashList.addAll(httpResponseBean.getData());
                        adapter.notifyDataSetChanged();

                        // Reached only after the list is updated. A parse failure jumps past it,
                        // so the loading layer is still visible for showLoadFailure.
                        showList();
                    }

                    catch (Exception parseException)
                    {
                        Log.e("exception", "gson parse exception");
                        showLoadFailure();
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // Relies on showLoading from the callback's onStart having shown the loading layer
                // that this method fills with the retry text.
                showLoadFailure();
                EventTracker.getInstance(context).logEvent("FlashListActivity", "获取数据", "获取数据失败");
                Log.e("网络请求","onFailure");
            }

            @Override
            public void onFinish() {
                Log.e("网络请求","onFinish");
            }

            @Override
            public void onStart() {
                showLoading();
                Log.e("网络请求","onStart");
            }
        });
    }

    /**
     * 网络请求失败时，显示错误界面
     */
    private void showLoadFailure(){
        // Keeps the loading layer, replaces the spinner with the retry text and switches the
        // background from gray to white.
        loadingBar.setVisibility(View.GONE);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.base_white));
        failureView.setVisibility(View.VISIBLE);
    }

    /**
     *  显示正常界面
     */
    private void showList(){
        loadingLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     *  显示加载动画
     */
    private void showLoading(){
        // Also hides the retry text, so that a retry starts from a plain spinner.
        loadingLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.black_b0b0b3));
        loadingBar.setVisibility(View.VISIBLE);
        failureView.setVisibility(View.GONE);
    }

    /**
     *  初始化页面元素
     */
    private void initViews()
    {
        // Must exist before the adapter below and before the first onResume fetch fills it.
        flashList = new ArrayList<>();

        ImageView backButton = (ImageView) findViewById(R.id.iv_back);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
        failureView = (TextView) findViewById(R.id.tv_load_failure);

        failureView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        recyclerView = findViewById(R.id.rv_flash_list);
        // A LinearLayoutManager with no orientation argument gives a vertical list.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FlashListAdatper(this, flashList);
        recyclerView.setAdapter(adapter);



    }



    @Override
    public void onClick(View view) {
        // There is no default branch. Clicks from any other view fall through with no effect.
        switch (view.getId())
        {
            case R.id.iv_back:

                EventTracker.getInstance(this).logEvent("FlashListActivity", "点击", "页面关闭");
                finish();
                break;

            case R.id.tv_load_failure:

                EventTracker.getInstance(this).logEvent("FlashListActivity", "点击", "失败重新获取数据");
                loadFlashList();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
