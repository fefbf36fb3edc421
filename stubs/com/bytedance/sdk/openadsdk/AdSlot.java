/* Stand-in for the ad SDK's AdSlot (ad services are not rebuilt here): what the ad request asks for. */
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    final String codeId;
    final float width;
    final float height;

    private AdSlot(Builder builder) {
        codeId = builder.codeId;
        width = builder.width;
        height = builder.height;
    }

    public static class Builder {
        private String codeId;
        private float width = 300;
        private float height = 200;

        public Builder setCodeId(String id) {
            codeId = id;
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float w, float h) {
            width = w;
            height = h;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
