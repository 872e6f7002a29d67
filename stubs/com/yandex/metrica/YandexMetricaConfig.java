// Stand-in for Yandex AppMetrica's YandexMetricaConfig. The served SDK (mobmetricalib) rejects the
// app's placeholder API key in newConfigBuilder, so App.onCreate could not run; this config only
// keeps the key it is given.
package com.yandex.metrica;

public class YandexMetricaConfig {

    public final String apiKey;

    private YandexMetricaConfig(String apiKey) {
        this.apiKey = apiKey;
    }

    public static Builder newConfigBuilder(String apiKey) {
        return new Builder(apiKey);
    }

    public static class Builder {
        private final String apiKey;

        Builder(String apiKey) {
            this.apiKey = apiKey;
        }

        public YandexMetricaConfig build() {
            return new YandexMetricaConfig(apiKey);
        }
    }
}
