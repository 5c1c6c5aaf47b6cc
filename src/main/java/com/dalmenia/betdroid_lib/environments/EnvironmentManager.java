/*
 * Parses the env file on the first request into a Config held in a static field, and every later
 * call returns that same object. The method is synchronized so that concurrent first calls parse
 * the file once. EnvironmentConfigManager reads the environment section through here.
 */
package com.dalmenia.betdroid_lib.environments;

import android.content.Context;
import android.util.Log;

import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.environments.config.EnvironmentConfigManager;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads the env file the app ships (assets/env.json: the environment's server URLs and the brand config) once, and
 * stores the environment name under "env_prefs"/"envName", where WebContainer reads it.
 */
public class EnvironmentManager {
    private static final String TAG = "EnvironmentManager";
    private static final String ENV_FILE = "env.json";
    private static Config current;

    public static synchronized Config getCurrentConfig(Context context) {
        if (current == null) {
            try (Reader reader = new InputStreamReader(context.getAssets().open(ENV_FILE), "UTF-8")) {
                current = new Gson().fromJson(reader, Config.class);
            } catch (IOException e) {
                // On failure, current stays null, so the next call tries to open the asset again.
                throw new IllegalStateException("env file " + ENV_FILE + " missing", e);
            }
            Log.i(TAG, "environment " + current.environmentConfig.getName());
            // Only the first successful parse writes the name, and apply stores it asynchronously.
            context.getSharedPreferences("env_prefs", Context.MODE_PRIVATE).edit()
                    .putString("envName", current.environmentConfig.getName()).apply();
        }
        return current;
    }

    /**
     * Gson fills both fields by name from the env file's environmentConfig and brandConfig
     * objects.
     */
    public static class Config {
        private EnvironmentConfigManager.EnvironmentConfig environmentConfig;
        private BetdroidApplication.BrandConfig brandConfig;

        public EnvironmentConfigManager.EnvironmentConfig getEnvironmentConfig() {
            return environmentConfig;
        }

        public BetdroidApplication.BrandConfig getBrandConfig() {
            return brandConfig;
        }
    }
}
