package com.telvenia.radioxdevel.utils;

import android.graphics.Bitmap;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Serializable;

/**
 * Serializable holder of a downloaded Bitmap. The bitmap itself is kept in memory only:
 * the config saved with Gson stores no holder, so its images are downloaded again when first asked for.
 */
@JsonAdapter(BitmapDataObject.NotSaved.class)
public class BitmapDataObject implements Serializable {

    private transient Bitmap bitmap;

    public BitmapDataObject(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    static class NotSaved extends TypeAdapter<BitmapDataObject> {
        @Override
        public void write(JsonWriter out, BitmapDataObject value) throws IOException {
            out.nullValue();
        }

        @Override
        public BitmapDataObject read(JsonReader in) throws IOException {
            in.skipValue();
            return null;
        }
    }
}
