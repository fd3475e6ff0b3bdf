package com.quanorio.hero.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An EditText with a small label above it. The label is the android:hint of the layout and shows
 * once the field holds text (while it is empty, the hint shows inside the field).
 * android:inputType of the layout is passed on to the field.
 */
public class FloatLabeledEditText extends LinearLayout {

    private final TextView label;
    private final EditText editText;

    public FloatLabeledEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        // Sorted by attribute id, as obtainStyledAttributes requires.
        TypedArray a = context.obtainStyledAttributes(attrs,
                new int[]{android.R.attr.hint, android.R.attr.inputType});
        CharSequence hint = a.getText(0);
        int inputType = a.getInt(1, InputType.TYPE_CLASS_TEXT);
        a.recycle();

        label = new TextView(context);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        label.setText(hint);
        label.setVisibility(INVISIBLE);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        editText = new EditText(context);
        editText.setHint(hint);
        editText.setInputType(inputType);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                label.setVisibility(s.length() > 0 ? VISIBLE : INVISIBLE);
            }
        });
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }
}
