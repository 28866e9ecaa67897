// Stand-in for the sign-in SDK's configuration: the builder takes the app's settings, which the
// stand-in SDK has no use for.
package com.baidu.sapi2;

import android.content.Context;

import com.baidu.sapi2.utils.enums.Switch;

public class SapiConfiguration {

    public static class SmsLoginConfig {
        public SmsLoginConfig(Switch a, Switch b, Switch c, Switch d, Switch e) {
        }
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder skin(String url) {
            return this;
        }

        public Builder setProductLineInfo(String tpl, String appId, String appSignKey) {
            return this;
        }

        public Builder sofireSdkConfig(String appKey, String secKey, int hostId) {
            return this;
        }

        public Builder smsLoginConfig(SmsLoginConfig config) {
            return this;
        }

        public SapiConfiguration build() {
            return new SapiConfiguration();
        }
    }
}
