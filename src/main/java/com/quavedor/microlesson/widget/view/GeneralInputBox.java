/*
 * Wraps an EditText and a clear button in a layout whose background, text color and clear icon
 * follow three states: EMPTY, EDITING and DONE. Focus changes pick the state, and text edits
 * refresh only the clear button. Every state change ends in updateClearButton, which shows the
 * button only when clearing is enabled and the text is non-empty. Focus given to the layout itself
 * is passed on to the EditText, and most setters forward straight to it.
 */
package com.quavedor.microlesson.widget.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavedor.microlesson.R;

/**
 * {@link EditText}及其背景组成的组件
 */
public class GeneralInputBox extends RelativeLayout implements View.OnClickListener {
    /**
     * Evaluated once, when the class loads.
     */
    private static final boolean NEWER_THAN_HONEYCOMB = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    /**
     * Read from the clear-enabled attribute, true by default; when false the clear button stays
     * hidden whatever the text.
     */
    private boolean enableCLear;
    private EditText inputBox;
    private View clearButton;

    public GeneralInputBox(Context context) {
        this(context, null);
    }

    public GeneralInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.general_input_layout, this);

        inputBox = (EditText) findViewById(R.id.input_box);
        clearButton = findViewById(R.id.clear_button);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GeneralInputBox);
        // Attribute index 1 is the hint and index 0 is the clear switch.
        inputBox.setHint(typedArray.getString(1));
        enableCLear = typedArray.getBoolean(0, true);
        typedArray.recycle();

        // 焦点变化时更新状态
        inputBox.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                boolean isEmpty = inputBox.getText().toString().isEmpty();
                // Gaining focus always gives EDITING; on losing focus, "abc" gives DONE and empty
                // text gives EMPTY.
                InputState newState = hasFocus ? InputState.EDITING : (isEmpty ? InputState.EMPTY : InputState.DONE);
                changeState(newState);
            }
        });

        // 输入内容变化时更新''清空''按钮的可见性
        inputBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Always passes EDITING, so non-empty text set while the box is unfocused still
                // gets the editing clear icon.
                updateClearButton(InputState.EDITING);
            }
        });

        // 点击该布局后自动获取布局内EditText的输入焦点
        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Hands focus straight to the EditText so that a tap on the box starts input.
                inputBox.requestFocus();
            }
        });

        clearButton.setOnClickListener(this);
        // Starting in EMPTY makes the first style and the hidden clear button match an empty box.
        changeState(InputState.EMPTY);
    }

    /**
     * 根据指定{@link GeneralInputBox.InputState}更新此控件样式
     */
    private void changeState(InputState inputState) {
        switch (inputState) {
            case DONE:
                inputBox.setTextColor(this.getResources().getColor(R.color.font_color_white));
                setBackgroundResource(R.drawable.input_background_done);
                break;
            case EDITING:
                inputBox.setTextColor(this.getResources().getColor(R.color.font_color_blue));
                setBackgroundResource(R.drawable.input_background_focused);
                break;
            case EMPTY:
                inputBox.setTextColor(this.getResources().getColor(R.color.font_color_blue));
                setBackgroundResource(R.drawable.input_background_normal);
                break;
            default:
                break;
        }

        // Runs after the style change so the clear icon matches the new state.
        updateClearButton(inputState);
    }

    /**
     * 根据{@link GeneralInputBox.InputState}更新''清空''按钮的状态
     */
    private void updateClearButton(InputState inputState) {
        String inputString = inputBox.getText().toString();
        // Empty text hides the button in every state, which is why EMPTY needs no icon case below.
        if (!enableCLear || inputString.isEmpty()) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
            switch (inputState) {
                case DONE:
                    clearButton.setBackgroundResource(R.drawable.icon_clear_done);
                    break;
                case EDITING:
                    clearButton.setBackgroundResource(R.drawable.icon_clear);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 获取输入的文字信息(去除首尾空格后)
     */
    public String getInputText() {
        // Trims leading and trailing whitespace: "  ab " returns "ab".
        return inputBox.getText().toString().trim();
    }

    /**
     * 点击''清空''按钮后,清空输入框
     */
    @Override
    public void onClick(View v) {
        if (R.id.clear_button == v.getId()) {
            // Focus is requested first so the box is editing; clearing the text then hides the
            // button through afterTextChanged.
            inputBox.requestFocus();
            inputBox.setText("");
            changeState(InputState.EDITING);
        }
    }

    public void reset() {
        // Unlike the clear button, reset requests no focus and forces the EMPTY style even if the
        // box is focused.
        inputBox.setText("");
        changeState(InputState.EMPTY);
    }

    public final void setHint(int idHint) {
        inputBox.setHint(idHint);
    }

    public void setImeOptions(int imeOptions) {
        inputBox.setImeOptions(imeOptions);
    }

    public void setInputType(int inputType) {
        inputBox.setInputType(inputType);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void setNextFocusDownId(int idClose) {
        // On Honeycomb and later this sets the EditText's forward focus target instead of its down
        // target; the layout's own target is left unchanged.
        if (NEWER_THAN_HONEYCOMB) {
            inputBox.setNextFocusForwardId(idClose);
        } else {
            inputBox.setNextFocusDownId(idClose);
        }
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        inputBox.setOnEditorActionListener(listener);
    }

    enum InputState {
        /**
         * 尚未输入内容
         */
        EMPTY,
        /**
         * 输入中
         */
        EDITING,
        /**
         * 输入完成
         */
        DONE
    }
}
