/*
 * A FrameLayout row for one selectable entry, built from a SocialItemParams. It inflates its
 * layout and finds its child views by resource name, then sets the icon, the title, the selection
 * marker and the red dot from the params. After construction, changeDisplayItemView and
 * setRedPointState change that state.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.facebook.social.model.SocialItemParams;

public class SocialItemView extends FrameLayout {

    private SocialItemParams mParams;

    private ImageView mIvItemIcon;
    private TextView mtvItemName;

    private ImageView mIvItemSelectedIcon;

    private ImageView mIvRedPoint;

    public SocialItemView(Context context, SocialItemParams params) {
        super(context);
        this.mParams = params;
        // This runs only after mParams is assigned, because initViewElement reads it. Every view
        // field is resolved here, so the later setters rely on the constructor having finished.
        initViewElement(context);
    }

    private void initViewElement(Context context) {
        // Passing this as the root attaches the inflated children directly to this FrameLayout.
        // That is why the findViewById calls below find them. The layout must contain views with
        // the looked-up names.
        LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "i1_sdk_fb_social_item_view"),
            this);
        mIvItemIcon = (ImageView) findViewById(ResourceUtils.getResourceId(context, "iv_social_item"));
        mtvItemName = (RadioButton) findViewById(ResourceUtils.getResourceId(context, "tv_item_text"));

        mIvItemSelectedIcon = (ImageView) findViewById(ResourceUtils.getResourceId(context, "iv_item_selector"));

        mIvRedPoint = (ImageView) findViewById(ResourceUtils.getResourceId(context, "iv_red_point"));

        // The icon drawable and the title string are both resolved by name from the params, not by
        // compile-time resource ids.
        mIvItemIcon.setImageResource(ResourceUtils.getDrawableId(context, mParams.getIconName()));
        mtvItemName.setText(ResourceUtils.getString(context, mParams.getTitleResName()));

        // The marker is hidden with INVISIBLE rather than GONE, so it keeps its space and the row
        // does not reflow when the selection changes.
        if (mParams.isSelected()) {
            mIvItemSelectedIcon.setVisibility(View.VISIBLE);
        } else {
            mIvItemSelectedIcon.setVisibility(View.INVISIBLE);
        }

        if (mParams.isShowRedPoint()) {
            mIvRedPoint.setVisibility(View.VISIBLE);
        } else {
            mIvRedPoint.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Marks the item as current or not, and switches the title color between two named color
     * resources. The constructor only sets visibility, so the text color is set here and nowhere
     * else in this class.
     */
    public void changeDisplayItemView(boolean displayCurrent) {
        if (displayCurrent) {
            mtvItemName.setTextColor(getResources().getColor(ResourceUtils.getColorId(getContext(), "i1_sdk_fb_social_item_text_checked")));
            mIvItemSelectedIcon.setVisibility(View.VISIBLE);
        } else {
            mtvItemName.setTextColor(getResources().getColor(ResourceUtils.getColorId(getContext(), "i1_sdk_fb_social_item_text_normal")));
            mIvItemSelectedIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns silently if no red-dot view was found in the inflated layout.
     */
    public void setRedPointState(boolean bRedState) {
        if (mIvRedPoint == null) {
            return;
        }

        if (bRedState) {
            mIvRedPoint.setVisibility(View.VISIBLE);
        } else {
            mIvRedPoint.setVisibility(View.INVISIBLE);
        }
    }

}
