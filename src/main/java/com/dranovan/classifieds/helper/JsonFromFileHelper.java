package com.dranovan.classifieds.helper;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/** Reads JSON that ships in the app's assets, such as the bundled base options of each vertical. */
public final class JsonFromFileHelper {

    private JsonFromFileHelper() {
    }

    /** The parsed file, or null when it is missing or not JSON. */
    public static JsonElement loadJsonFromAssetsFile(Context context, String path) {
        try (Reader reader = new InputStreamReader(context.getAssets().open(path), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        } catch (IOException | RuntimeException e) {
            Log.w("JsonFromFileHelper", "Could not read asset " + path, e);
            return null;
        }
    }
}
