/*
 * Loads the profile field names from a raw JSON resource once, after the context is injected into
 * the singleton. Callers read the names or their count, and ProfileStore counts stored values
 * against them.
 */
package net.nordedex.schema;

import android.content.Context;

import com.quatalor.core.R;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The profile schema shipped in res/raw/fillr_profile_schema.json: a JSON array of field names.
 */
@EBean(scope = EBean.Scope.Singleton)
public class Schema {

    @RootContext
    Context context;

    private final List<String> fieldNames = new ArrayList<>();

    @AfterInject
    void loadSchema() {
        // Try-with-resources closes the stream whether parsing succeeds or fails.
        try (InputStream in = context.getResources().openRawResource(R.raw.fillr_profile_schema)) {
            JSONArray fields = new JSONArray(IOUtils.toString(in, StandardCharsets.UTF_8));
            for (int i = 0; i < fields.length(); i++) {
                fieldNames.add(fields.getString(i));
            }
        } catch (IOException | JSONException e) {
            // A resource that can't be read or isn't a JSON array fails the injection, rather than
            // leaving an empty schema.
            throw new IllegalStateException("Unreadable profile schema", e);
        }
    }

    /**
     * Returns the internal list itself, so a caller's changes alter the schema for every user of
     * the singleton.
     */
    public List<String> getFieldNames() {
        return fieldNames;
    }

    public int getTotalCountFields() {
        return fieldNames.size();
    }
}
