package com.quatalor.browsersdk.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The form fields the autofill widget reported for a page: for each the element's id, the profile
 * field it takes ("" when none, so not fillable) and whether it is visible. The profile values set
 * for a fill go back into the page by element id.
 */
public class FillrMapping {

    private final List<Field> fields = new ArrayList<>();
    private HashMap<String, String> profileData = new HashMap<>();

    public FillrMapping(JSONObject widgetFields) {
        JSONArray reported = widgetFields.optJSONArray("fields");
        for (int i = 0; reported != null && i < reported.length(); i++) {
            JSONObject field = reported.optJSONObject(i);
            if (field != null) {
                fields.add(new Field(field.optString("id"), field.optString("field"), field.optBoolean("visible", true)));
            }
        }
    }

    public void setProfileData(HashMap<String, String> profileData) {
        this.profileData = profileData;
    }

    /**
     * The profile fields the form takes, each once, in page order.
     */
    public List<String> getFields() {
        List<String> names = new ArrayList<>();
        for (Field field : fields) {
            if (field.isFillable() && !names.contains(field.name)) {
                names.add(field.name);
            }
        }
        return names;
    }

    public boolean isFieldFillable(String elementId) {
        for (Field field : fields) {
            if (field.id.equals(elementId)) {
                return field.isFillable();
            }
        }
        return false;
    }

    public boolean hasFillableFields() {
        return !getFields().isEmpty();
    }

    public int countVisibleFields(boolean fillableOnly) {
        int count = 0;
        for (Field field : fields) {
            if (field.visible && (!fillableOnly || field.isFillable())) {
                count++;
            }
        }
        return count;
    }

    /**
     * The profile's values by element id, for the fields the profile has a value for.
     */
    public JSONObject getFillValues() throws JSONException {
        JSONObject values = new JSONObject();
        for (Field field : fields) {
            if (field.isFillable() && profileData.containsKey(field.name)) {
                values.put(field.id, profileData.get(field.name));
            }
        }
        return values;
    }

    /**
     * The same elements taking the same profile fields; visibility is left out, it changes on the
     * same form.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof FillrMapping && fields.equals(((FillrMapping) o).fields);
    }

    @Override
    public int hashCode() {
        return fields.hashCode();
    }

    private static class Field {
        final String id;
        final String name;
        final boolean visible;

        Field(String id, String name, boolean visible) {
            this.id = id;
            this.name = name;
            this.visible = visible;
        }

        boolean isFillable() {
            return !name.isEmpty();
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Field && id.equals(((Field) o).id) && name.equals(((Field) o).name);
        }

        @Override
        public int hashCode() {
            return id.hashCode() * 31 + name.hashCode();
        }
    }
}
