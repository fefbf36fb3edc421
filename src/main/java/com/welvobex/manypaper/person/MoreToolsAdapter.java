/*
 * Shows a fixed list of local tools, reusing the item_more_server row layout also used by the
 * service list. Each MoreToolsItem carries a title, a drawable resource id and a red-dot flag.
 * convert copies these straight into the row.
 */
package com.welvobex.manypaper.person;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welvobex.manypaper.R;

import java.util.List;

public class MoreToolsAdapter extends BaseQuickAdapter<MoreToolsAdapter.MoreToolsItem, BaseViewHolder> {
    public MoreToolsAdapter( @Nullable List<MoreToolsItem> data) {
        super(R.layout.item_more_server, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MoreToolsItem item) {
        helper.setText(R.id.tv_title, item.title + "");
        // Unlike the service list, the icon is a bundled drawable id, so no image loading library
        // is needed.
        helper.setImageResource(R.id.iv_image, item.imageResource);
        // setVisible hides the dot without removing it, so the row layout stays the same whether
        // or not the dot shows.
        helper.setVisible(R.id.v_red, item.showRedPoint);
    }

    /**
     * A plain holder; a change made through its setters only appears after the adapter is told to
     * refresh that row.
     */
    public static class MoreToolsItem {
        private String title;
        private int imageResource;
        private boolean showRedPoint;

        public MoreToolsItem(String title, int imageResource, boolean showRedPoint) {
            this.title = title;
            this.imageResource = imageResource;
            this.showRedPoint = showRedPoint;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getImageResource() {
            return imageResource;
        }

        public void setImageResource(int imageResource) {
            this.imageResource = imageResource;
        }

        public boolean isShowRedPoint() {
            return showRedPoint;
        }

        public void setShowRedPoint(boolean showRedPoint) {
            this.showRedPoint = showRedPoint;
        }
    }
}
