/*
 * Wraps a TypedArray obtained from a context so view code can read styled attributes.
 * Colour-state-list, drawable and font references are resolved through the AppCompat and
 * ResourcesCompat loaders rather than read raw. One of the static factories obtains the array and
 * the getters read it by index. recycle() must be the last call, since it returns the TypedArray
 * to the system and later reads are not valid.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;

public class StyledAttributes {
    public final TypedArray attributes;
    public final Context context;
    /**
     * Scratch TypedValue for font lookups, created on the first getFont call and reused by later
     * calls on this instance.
     */
    public TypedValue cachedValue;

    public StyledAttributes(Context context, TypedArray styledAttrs) {
        this.context = context;
        this.attributes = styledAttrs;
    }

    /**
     * Each factory passes the attribute ids through unchanged, so getter indices are positions in
     * attributeIds, not the attribute ids themselves.
     */
    public static StyledAttributes obtainFromStyle(Context context, int style, int[] attributeIds) {
        return new StyledAttributes(context, context.obtainStyledAttributes(style, attributeIds));
    }

    public static StyledAttributes obtainFromSet(Context context, AttributeSet set, int[] attributeIds) {
        return new StyledAttributes(context, context.obtainStyledAttributes(set, attributeIds));
    }

    public static StyledAttributes obtainFromSetWithStyle(Context context, AttributeSet set, int[] attributeIds, int defStyleAttr, int defStyleRes) {
        return new StyledAttributes(context, context.obtainStyledAttributes(set, attributeIds, defStyleAttr, defStyleRes));
    }

    public boolean getBoolean(int index, boolean defValue)
    {
        return this.attributes.getBoolean(index, defValue);
    }

    public int getColor(int index, int defValue)
    {
        return this.attributes.getColor(index, defValue);
    }

    /**
     * A resource reference is resolved through AppCompatResources first. Inline colours, a missing
     * attribute, or a null from that lookup fall back to the TypedArray.
     */
    public ColorStateList getColorStateList(int index)
    {
        if (this.attributes.hasValue(index)) {
            int resourceId = this.attributes.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList value = AppCompatResources.getColorStateList(context, resourceId);
                if (value != null) {
                    return value;
                }
            }
        }

        return this.attributes.getColorStateList(index);
    }

    public float getDimension(int index, float defValue)
    {
        return this.attributes.getDimension(index, defValue);
    }

    /**
     * Reads a dimension as whole pixels, dropping any fraction.
     */
    public int getDimensionPixelOffset(int index, int defValue)
    {
        return this.attributes.getDimensionPixelOffset(index, defValue);
    }

    /**
     * Reads a dimension as whole pixels, rounded and at least one pixel for any non-zero value, as
     * TypedArray defines.
     */
    public int getDimensionPixelSize(int index, int defValue)
    {
        return this.attributes.getDimensionPixelSize(index, defValue);
    }

    /**
     * A resource reference is resolved through AppCompatResources. Unlike getColorStateList, a null
     * from that lookup is returned as is, without falling back.
     */
    public Drawable getDrawable(int index)
    {
        if (this.attributes.hasValue(index)) {
            int resourceId = this.attributes.getResourceId(index, 0);
            if (resourceId != 0) {
                return AppCompatResources.getDrawable(context, resourceId);
            }
        }

        return this.attributes.getDrawable(index);
    }

    /**
     * Unlike getDrawable, an absent attribute or an inline value that is not a resource reference
     * yields null instead of falling back to the TypedArray.
     */
    public Drawable getDrawableOrNull(int index) {
        if (this.attributes.hasValue(index)) {
            int resourceId = this.attributes.getResourceId(index, 0);
            if (resourceId != 0) {
                return AppCompatResources.getDrawable(this.context, resourceId);
            }
        }

        return null;
    }

    public float getFloat(int index, float defValue)
    {
        return this.attributes.getFloat(index, defValue);
    }

    public Typeface getFont(int index, int style, ResourcesCompat.FontCallback callback) {
        final int resourceId = this.attributes.getResourceId(index, 0);
        // An attribute with no font resource reference returns null without creating the cached
        // value.
        if (resourceId == 0) {
            return null;
        }

        if (this.cachedValue == null) {
            this.cachedValue = new TypedValue();
        }

        return ResourcesCompat.getFont(this.context, resourceId, this.cachedValue, style, callback);
    }

    public int getInt(int index, int defValue)
    {
        return this.attributes.getInt(index, defValue);
    }

    public int getInteger(int index, int defValue)
    {
        return this.attributes.getInteger(index, defValue);
    }

    /**
     * Also accepts the layout keywords match_parent and wrap_content, returning their negative
     * constants.
     */
    public int getLayoutDimension(int index, int defValue)
    {
        return this.attributes.getLayoutDimension(index, defValue);
    }

    public int getResourceId(int index, int defValue)
    {
        return this.attributes.getResourceId(index, defValue);
    }

    public String getString(int index)
    {
        return this.attributes.getString(index);
    }

    public CharSequence getText(int index)
    {
        return this.attributes.getText(index);
    }

    public CharSequence[] getTextArray(int index)
    {
        return this.attributes.getTextArray(index);
    }

    /**
     * Exposes the wrapped array itself, so a caller that recycles it directly also ends this
     * wrapper's use.
     */
    public TypedArray getTypedArray()
    {
        return this.attributes;
    }

    public boolean hasValue(int index)
    {
        return this.attributes.hasValue(index);
    }

    /**
     * After this, no getter on this wrapper and no read on the array from getTypedArray may be
     * used.
     */
    public void recycle()
    {
        this.attributes.recycle();
    }
}
