// Stand-in for Google Analytics HitBuilders (no analytics service here): builds the field maps a Tracker sends.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    protected static class HitBuilder {
        protected final Map<String, String> fields = new HashMap<>();

        HitBuilder(String hitType) {
            // Keys are plain names such as hitType and category, unlike the library, whose maps
            // use Measurement Protocol keys such as &t and &ec.
            fields.put("hitType", hitType);
        }

        public Map<String, String> build() {
            return new HashMap<>(fields);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder {
        public ScreenViewBuilder() {
            super("screenview");
        }
    }

    public static class EventBuilder extends HitBuilder {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            fields.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            fields.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            fields.put("label", label);
            return this;
        }
    }

    public static class SocialBuilder extends HitBuilder {
        public SocialBuilder() {
            super("social");
        }

        public SocialBuilder setNetwork(String network) {
            fields.put("network", network);
            return this;
        }

        public SocialBuilder setAction(String action) {
            fields.put("action", action);
            return this;
        }

        public SocialBuilder setTarget(String target) {
            fields.put("target", target);
            return this;
        }
    }
}
