/*
 * Shows the personal-service entries as item_more_server rows. Each row loads the entry's logo
 * from its address into the image with Glide and shows the entry's title below it.
 */
package com.welvobex.manypaper.person;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welvobex.manypaper.R;

import java.util.List;

public class MoreServerAdapter extends BaseQuickAdapter<PersonalInfo.PersonalServiceVosBean, BaseViewHolder> {
    public MoreServerAdapter(@Nullable List<PersonalInfo.PersonalServiceVosBean> data) {
        super(R.layout.item_more_server, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PersonalInfo.PersonalServiceVosBean item) {
        ImageView ivIcon = helper.getView(R.id.iv_image);
        Glide.with(mContext).load(item.getLogo()).into(ivIcon);
        // Concatenating with an empty string turns a null title into the text "null" instead of
        // throwing.
        helper.setText(R.id.tv_title, item.getTitle() + "");
    }
}
