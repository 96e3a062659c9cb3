/*
 * A TextView that loads one of several Open Sans faces from the app assets and can append a run of
 * bold text after its ordinary text. The XML constructors read both attributes once in initFont,
 * which applies the face and appends the bold text. The one-argument constructor skips this, so
 * that view keeps the default typeface until setFontType is called.
 */
package com.jalbedor.utils.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalbedor.R;

public class CustomTextView extends TextView {

    private int font;
    private String textWithBold;

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFont(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFont(context, attrs);
    }

    private void initFont(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        // customFont picks the face; absent or unknown values fall back to regular in the switch
        // below.
        font = ta.getInt(R.styleable.CustomTextView_customFont, 0);
        textWithBold = ta.getString(R.styleable.CustomTextView_textWithBold);
        ta.recycle();

        // Layout previews skip asset loading and the bold run, so in edit mode the view shows the
        // platform face with no appended text.
        if (!isInEditMode()) {
            String fontType;
            switch (font) {
                case 1:
                    fontType = "opensans_bold.ttf";
                    break;
                case 2:
                    fontType = "opensans_light.ttf";
                    break;
                case 3:
                    fontType = "opensans_regular.ttf";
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
                default:
                    fontType = "opensans_regular.ttf";
                    break;
            }

            setTypeface(Typeface.createFromAsset(context.getResources().getAssets(), fontType));
            setTextWithBold(textWithBold);
        }
    }

    /**
     * Loads the face from assets again on each call; invalidate and requestLayout follow because a
     * new face can change the measured text size.
     */
    public void setFontType(int fontType) {
        this.font = fontType;
        // The faces of initFont's switch, by the same numbers; others take regular.
        String[] faces = {"regular", "bold", "light", "regular", "semibold", "condbold", "extrabold"};
        setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                "opensans_" + faces[fontType >= 1 && fontType <= 6 ? fontType : 0] + ".ttf"));
        invalidate();
        requestLayout();
    }

    /**
     * Adds to the current text instead of replacing it, so each call appends another bold run. The
     * StyleSpan covers the whole new string, and null adds nothing.
     */
    public void setTextWithBold(String boldText) {
        if (boldText != null) {
            SpannableString boldString = new SpannableString(boldText);
            boldString.setSpan(new StyleSpan(Typeface.BOLD), 0, boldString.length(), 0);
            this.append(boldString);
        }
    }
}
