/*
 * Stand-in for the one-key sign-in SDK's page look (com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig):
 * sign-in services are not rebuilt here, and no sign-in page is drawn, so the settings are taken
 * and dropped.
 */
package com.chuanglan.shanyan_sdk.tool;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;

/**
 * Every Builder setter returns the same builder without storing its argument, so calls chain as
 * they do with the SDK, but nothing set reaches the built config.
 */
public class ShanYanUIConfig {

    public static class Builder {
        public Builder setNavText(String text) {
            return this;
        }

        public Builder setLogoImgPath(Drawable logo) {
            return this;
        }

        public Builder setLogoWidth(int width) {
            return this;
        }

        public Builder setLogoHeight(int height) {
            return this;
        }

        public Builder setLogoOffsetY(int offsetY) {
            return this;
        }

        public Builder setNumberColor(int color) {
            return this;
        }

        public Builder setNumberSize(int size) {
            return this;
        }

        public Builder setNumberBold(boolean bold) {
            return this;
        }

        public Builder setNumFieldOffsetY(int offsetY) {
            return this;
        }

        public Builder setLogBtnText(String text) {
            return this;
        }

        public Builder setSloganHidden(boolean hidden) {
            return this;
        }

        public Builder setLogBtnImgPath(Drawable image) {
            return this;
        }

        public Builder setLogBtnHeight(int height) {
            return this;
        }

        public Builder setLogBtnWidth(int width) {
            return this;
        }

        public Builder setLogBtnOffsetY(int offsetY) {
            return this;
        }

        public Builder setAppPrivacyOne(String name, String url) {
            return this;
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            return this;
        }

        public Builder setPrivacyState(boolean state) {
            return this;
        }

        public Builder setCheckBoxHidden(boolean hidden) {
            return this;
        }

        public Builder setOperatorPrivacyAtLast(boolean last) {
            return this;
        }

        public Builder setPrivacyGravityHorizontalCenter(boolean center) {
            return this;
        }

        public Builder setPrivacyTextSize(int size) {
            return this;
        }

        public Builder setPrivacyNameUnderline(boolean underline) {
            return this;
        }

        public Builder setPrivacyText(String one, String two, String three, String four, String five) {
            return this;
        }

        public Builder setRelativeCustomView(View view, boolean finish, int left, int top, int right, int bottom, ShanYanCustomInterface listener) {
            return this;
        }

        /**
         * Each call gives a new, empty config that holds none of the builder's settings, unlike
         * the SDK's builder, whose config carries them.
         */
        public ShanYanUIConfig build() {
            return new ShanYanUIConfig();
        }
    }
}
