/*
 * Reads view attributes by name. The attribute ids present in an AttributeSet are collected,
 * sorted and resolved into one TypedArray. Each getter maps a name to its id, binary-searches the
 * sorted ids for the matching TypedArray index, and falls back to the caller's default when the
 * attribute is absent. obtain returns null when the set carries no attributes, and recycle should
 * be the last call on an instance.
 */
package com.basic.utils.system;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import java.util.Arrays;

public class BasicResourcesUtils {

    /**
     * Resolves an attribute name declared in the app's own package to its resource id;
     * Resources.getIdentifier returns 0 when no such attribute exists.
     */
    public static int getAttrId(@NonNull Context context, String name) {
        return context.getResources().getIdentifier(name, "attr", context.getPackageName());
    }

    public static class AttrStyleable {

        private int[] attrIds = null;
        private TypedArray typedArray;
        private Context context;

        /**
         * The TypedArray is obtained with the sorted id array, so its index i holds the value for
         * attrIds[i]. With null or empty attrs, typedArray stays null and every getter returns its
         * default.
         */
        public AttrStyleable(@NonNull Context context, AttributeSet attrs, @AttrRes int defStyleRes) {
            this.context = context;
            if (attrs != null) {
                attrIds = new int[attrs.getAttributeCount()];
                for (int i = 0; i < attrs.getAttributeCount(); i++) {
                    attrIds[i] = attrs.getAttributeNameResource(i);
                }
                // binarySearch in findIndex needs the ids in ascending order
                Arrays.sort(attrIds);
            }
            if (attrIds != null && attrIds.length > 0) {
                typedArray = context.obtainStyledAttributes(attrs, attrIds, defStyleRes, 0);
            }
        }

        /**
         * Callers must null-check the result, since null means the AttributeSet was null or empty.
         */
        public static AttrStyleable obtain(@NonNull Context context, AttributeSet attrs, @AttrRes int defStyleRes) {
            AttrStyleable attrStyleable = new AttrStyleable(context, attrs, defStyleRes);
            if (attrStyleable.typedArray == null) {
                return null;
            }
            return attrStyleable;
        }

        public int getInt(String attrName, int def) {
            int index = findIndex(attrName);
            if (index < 0) {
                return def;
            }
            return typedArray.getInt(index, def);
        }

        public String getString(String attrName) {
            int index = findIndex(attrName);
            if (index < 0) {
                return "";
            }
            return typedArray.getString(index);
        }

        /**
         * Example: ids 30, 10 and 20 are sorted to 10, 20, 30, so a name resolving to 20 yields
         * index 1. An id not in the array yields a negative value, which the getters treat as
         * absent.
         */
        public int findIndex(String attrName) {
            if (typedArray == null) {
                return -1;
            }
            return Arrays.binarySearch(attrIds, BasicResourcesUtils.getAttrId(context, attrName));
        }

        public Drawable getDrawable(String attrName) {
            int index = findIndex(attrName);
            if (index < 0) {
                return null;
            }
            return typedArray.getDrawable(index);
        }

        @ColorInt
        public int getColor(String attrName, @ColorInt int color) {
            int index = findIndex(attrName);
            if (index < 0) {
                return color;
            }
            return typedArray.getColor(index, color);
        }

        public float getDimension(String attrName, float defaultValue) {
            int index = findIndex(attrName);
            if (index < 0) {
                return defaultValue;
            }
            return typedArray.getDimension(index, defaultValue);
        }

        public boolean getBoolean(String attrName, boolean defaultValue) {
            int index = findIndex(attrName);
            if (index < 0) {
                return defaultValue;
            }
            return typedArray.getBoolean(index, defaultValue);
        }

        /**
         * The field is not cleared, so no getter may be called after this.
         */
        public void recycle() {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
    }
}
