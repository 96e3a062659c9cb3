/*
 * When inflated from XML, reads the customFont number from the CustomTextView attributes and sets
 * the matching Open Sans face loaded from the assets. The one-argument constructor reads no
 * attributes and keeps the default face.
 */
package com.jalbedor.utils.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.jalbedor.R;

/**
 * Edit text that sets an Open Sans face from the app's assets, picked like CustomTextView's: the
 * int at index 0 of the CustomTextView styleable (1 bold, 2 light, 3 regular, 4 semibold,
 * 5 condensed bold, 6 extra bold; anything else regular).
 */
public class CustomEditText extends EditText {

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFont(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFont(context, attrs);
    }

    private void initFont(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        // A missing attribute reads as 0, which falls through to the regular face.
        int font = ta.getInt(R.styleable.CustomTextView_customFont, 0);
        // The TypedArray is recycled straight after the single read, because it is a pooled object
        // that must be returned.
        ta.recycle();

        // The layout editor keeps the default face.
        if (!isInEditMode()) {
            String fontType;
            switch (font) {
                case 1:
                    fontType = "opensans_bold.ttf";
                    break;
                case 2:
                    fontType = "opensans_light.ttf";
                    break;
                case 4:
                    fontType = "opensans_semibold.ttf";
                    break;
                case 5:
                    fontType = "opensans_condbold.ttf";
                    break;
                case 6:
                    fontType = "opensans_extrabold.ttf";
                    break;
                // Reached for 3, for 0 and for any other value not listed above.
                default:
                    fontType = "opensans_regular.ttf";
                    break;
            }
            // Each instance loads its own Typeface from the assets. None is cached between views.
            setTypeface(Typeface.createFromAsset(context.getResources().getAssets(), fontType));
        }
    }
}
