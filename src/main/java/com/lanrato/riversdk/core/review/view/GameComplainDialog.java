/*
 * Shows a complaint form where the user types feedback, can toggle predefined tags, and then
 * submits. A tag click appends or strips that tag's text in the input box and records its position
 * in tagsRecorder. On submit, onClick turns those records into semicolon-joined analytics fields.
 * If the text is non-empty, submitting tracks the event, shows a thank-you dialog, posts the text
 * to the appScore/complain endpoint, clears the locally stored review config and dismisses. If the
 * text is empty, it opens an empty-content dialog and leaves this one open. afterTextChanged keeps
 * an "n/200" counter label colored as the text grows.
 */
package com.lanrato.riversdk.core.review.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.ResponseCallback;
import com.lanrato.riversdk.core.constant.Constants;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.HttpRequestManager;
import com.lanrato.riversdk.core.review.GameReviewManager;
import com.lanrato.riversdk.core.view.BaseDialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GameComplainDialog extends BaseDialog
        implements TextWatcher,View.OnClickListener,TagView.OnTagClickListener {
    public static final String TAG = GameComplainDialog.class.getSimpleName();
    /**
     * Upper bound shown in the counter label and the length at which its digits turn red; this
     * class itself never cuts the typed text.
     */
    private static final int MAX_NUM = 200;

    private Button complainBtn;
    private TextView limitView;
    private EditText complainContent;
    private ImageView imageClose;
    private TextView complainHeadView;
    private Activity activity;
    private DialogParams dialogParams;
    private TagContainerLayout customTagsLayout;
    /**
     * Selected tags keyed by their position in customTagsLayout; being a HashMap, its iteration
     * order in onClick is not guaranteed to follow the click order.
     */
    private Map<Integer,String> tagsRecorder = new HashMap <>();


    /**
     * 构造函数
     * */
    public GameComplainDialog(Activity activity, DialogParams dialogParams) {
        super(activity);

        this.activity = activity;
        setCanceledOnTouchOutside(false);
        this.dialogParams = dialogParams;
        // Must run after dialogParams is assigned, because initView reads it for the texts and the
        // tag list.
        initView();
    }


    private void initView() {
        Context context = getContext();
        final View dialogView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "r1_sdk_complain_layout"), null);

        complainBtn = (Button) dialogView.findViewById(ResourceUtils.getResourceId(context, "btn_submit_complain"));
        imageClose = (ImageView) dialogView.findViewById(ResourceUtils.getResourceId(context, "review_close"));
        complainContent = (EditText) dialogView.findViewById(ResourceUtils.getResourceId(context, "et_complain_content"));
        limitView = (TextView) dialogView.findViewById(ResourceUtils.getResourceId(context, "limit_num_view"));
        complainHeadView = (TextView) dialogView.findViewById(ResourceUtils.getResourceId(context, "tv_complain_text"));
        customTagsLayout = (TagContainerLayout) dialogView.findViewById(ResourceUtils.getResourceId(context, "complain_tag_group"));

        // Without show info the hint, button and header keep whatever text the layout defines.
        if(dialogParams !=null && dialogParams.getShowInfo()!=null){
            complainContent.setHint(dialogParams.getShowInfo().getInput_suggest());
            complainContent.setHintTextColor(context.getResources().getColor(ResourceUtils.getColorId(context,"C999999")));
            complainBtn.setText(dialogParams.getShowInfo().getSmbmit());
            complainHeadView.setText(dialogParams.getShowInfo().getSuggest_grow());
        }


        // The tags come from the content's bad-word list; a null list sets no tags here.
        List<String> badWord = dialogParams.getContent().getBadWord();
        if (badWord != null) {
            customTagsLayout.setTags(badWord);
        }
        customTagsLayout.setOnTagClickListener(this);

        // setText in onTagClick also fires this watcher, so the counter follows tag edits as well
        // as typing.
        complainContent.addTextChangedListener(this);
        complainBtn.setOnClickListener(this);
        imageClose.setOnClickListener(this);
        setContentView(dialogView);
    }

    @Override
    public void show() {
        // The display event is tracked before the window is actually shown.
        trackEvent("display");
        super.show();
    }

    @Override
    public void onClick(View v) {
        // Every click is first reported to the monitor, whichever view it came from.
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        if (v.equals(complainBtn)) {
            String sugess = complainContent.getText().toString();
            // Selecting a tag appends its text to the box, so a submission with only tags chosen
            // is not treated as empty.
            if (TextUtils.isEmpty(sugess)) {
                String emptyMsg = dialogParams.getShowInfo().getNot_yet();
                trackEvent("text_empty");
                new GameReviewEmptyDialog(activity,emptyMsg).show();
            } else {
                String msg = dialogParams.getShowInfo().getThanks();

                Map<String, Object> params = new HashMap<>();
                params.put("button", "submit");
                params.put("msg", sugess);

                // Both builders are filled from the same entries, so their items line up. For
                // example, tags at positions 0 and 3 with texts "Lag" and "Ads" give "0;3;" and
                // "Lag;Ads;" in whatever order the map yields them. With no tags, both fields are
                // empty strings.
                Iterator<Map.Entry<Integer, String>> iterator = tagsRecorder.entrySet().iterator();

                StringBuilder tagValue = new StringBuilder();
                StringBuilder tagStr = new StringBuilder();

                while (iterator.hasNext()) {
                    Map.Entry<Integer, String> item = iterator.next();
                    tagValue.append(item.getKey()).append(";");
                    tagStr.append(item.getValue()).append(";");
                }

                params.put("tag", tagValue.toString());
                params.put("badWord", tagStr.toString());

                // This overload adds eventName and eventValue to the map that already holds
                // button, msg, tag and badWord.
                trackEvent(params);

                // The thank-you dialog opens before the asynchronous report, and the report's
                // outcome is only logged, so the user sees the same message whatever the server
                // returns.
                new GameReviewResultDialog(activity,msg).show();
                reportComplainData(activity,sugess);
                //移除本地存储的评价数据
                GameReviewManager.getInstance().removeLocalConfig(activity);
                dismiss();
            }
        } else if(v.equals(imageClose)){
            trackEvent("close");
            //移除本地存储的评价数据
            GameReviewManager.getInstance().removeLocalConfig(activity);
            dismiss();
        }
    }

    /**
     * Packs user, game, device and event identifiers plus the complaint text into a Bundle, wraps
     * it in a RequestEntity and posts it asynchronously. It uses the application context rather
     * than the activity passed in. Both callbacks only write to the log.
     */
    private void reportComplainData(Context activity , String suggess){
        Bundle bundle = new Bundle();
        bundle.putString("userId", UserInformation.getInstance().getUserId());
        bundle.putString("gameId", SdkInformation.getInstance().getConfigMap().getStringData("PRODUCTID"));
        bundle.putString("devicePlate", "android");
        bundle.putString("loginAccount", UserInformation.getInstance().getLoginAccount());
        bundle.putString("eventName", dialogParams.getEventName());
        bundle.putString("eventValue", dialogParams.getEventValue());
        bundle.putString("content", suggess);
        HttpRequestManager.getInstance().postAsync(activity.getApplicationContext(), Constants.baseUrl + "appScore/complain",
                new RequestEntity(bundle), false, new ResponseCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject result) {
                        LogHelper.i(TAG, "reportComplainData result:" + result);
                    }

                    @Override
                    public void callbackError(String error) {
                        LogHelper.e(TAG, "reportComplainData error:" + error);
                    }
                });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        LogHelper.i(TAG , s.toString());

        // colorEnd is how many leading characters of the label get the color. At 0 characters the
        // label reads "0/200" with its "0" transparent. At 200 it reads "200/200" with "200" in
        // red.
        int currentSize = s.length();
        int currentTextColor;
        int colorEnd = 1;
        if (currentSize >= MAX_NUM) {
            currentTextColor = Color.RED;
            colorEnd = 3;
        } else if (s.length() > 0) {
            currentTextColor = Color.BLACK;
            // MAX_NUM / 2 is 100, so, for example, 50 characters give "50/200" with a black span
            // over "50".
            if (MAX_NUM / 2 > currentSize) {
                colorEnd = 2;
            }
        } else {
            currentTextColor = Color.TRANSPARENT;
        }

        StringBuilder builder = new StringBuilder().append(currentSize).append("/").append(MAX_NUM);
        SpannableString spannableString = new SpannableString(builder.toString());
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(currentTextColor);
        spannableString.setSpan(foregroundColorSpan, 0, colorEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        limitView.setText(spannableString);
    }

    @Override
    public void onTagClick(int position, String text) {
        LogHelper.i(TAG, "onTagClick:position" + position + " -text:" + text);
        // The tag's selection state is toggled first, so getIsViewSelected below reports the state
        // after this click.
        customTagsLayout.toggleSelectTagView(position);
        try {
            TagView tagView = customTagsLayout.getTagView(position);
            Editable etContent = complainContent.getText();
            StringBuilder builder = new StringBuilder(etContent);
            if (tagView.getIsViewSelected()) {
                // The tag text is appended at the very end of the current input, not at the
                // cursor.
                builder.append(text);
                tagsRecorder.put(position, text);
            } else {
                LogHelper.i(TAG, "tagText:" + text);
                // replace removes every occurrence of the tag text, so matching words the user
                // typed disappear too.
                String replaceAll = builder.toString().replace(text, "");
                builder = new StringBuilder(replaceAll);

                tagsRecorder.remove(position);
            }

            complainContent.setText(builder);
            // Puts the cursor after the last character of the rebuilt text.
            complainContent.setSelection(builder.length());
        } catch (Exception e) {
            // Any exception stops the update part-way, so the toggle may already have happened
            // while the text and tagsRecorder were not updated.
            e.printStackTrace();
        }

    }

    @Override
    public void onTagLongClick(int position, String text) {

    }

    @Override
    public void onSelectedTagDrag(int position, String text) {

    }

    @Override
    public void onTagCrossClick(int position) {

    }

    /**
     * Records a single button action, such as display, close or text_empty, under the
     * complain_dialog event.
     */
    private void trackEvent(String button){
        Map<String, Object> mapParams = new HashMap<>();
        mapParams.put("button", button);
        mapParams.put("eventName", dialogParams.getEventName());
        mapParams.put("eventValue", dialogParams.getEventValue());
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "complain_dialog", mapParams);
    }

    /**
     * Mutates the caller's map by adding the event identifiers before sending it.
     */
    private void trackEvent(Map<String, Object> mapParams){
        mapParams.put("eventName", dialogParams.getEventName());
        mapParams.put("eventValue", dialogParams.getEventValue());
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "complain_dialog", mapParams);
    }
}
