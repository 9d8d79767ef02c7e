// Stand-in for BlurLockView (com.nightonke:blurlockview), which no package registry serves: a
// number pad with a title, dots for the typed digits and left/right buttons; nothing is blurred.
package com.nightonke.blurlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nightonke.blurlockview.Directions.HideType;
import com.nightonke.blurlockview.Eases.EaseType;

public class BlurLockView extends FrameLayout {
    private final TextView title;
    private final TextView indicator;
    private final Button leftButton;
    private final Button rightButton;
    private final StringBuilder typed = new StringBuilder();
    private String correctPassword = "";
    private OnLeftButtonClickListener onLeftButtonClickListener;
    private OnPasswordInputListener onPasswordInputListener;

    public BlurLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        title = new TextView(context);
        indicator = new TextView(context);
        column.addView(title);
        column.addView(indicator);
        leftButton = new Button(context);
        rightButton = new Button(context);
        LinearLayout row = null;
        // rows 1 2 3 / 4 5 6 / 7 8 9 / left 0 right
        for (int key = 1; key <= 12; key++) {
            if (key % 3 == 1) {
                row = new LinearLayout(context);
                column.addView(row);
            }
            if (key == 10 || key == 12) {
                row.addView(key == 10 ? leftButton : rightButton);
                continue;
            }
            Button digit = new Button(context);
            digit.setText(key == 11 ? "0" : String.valueOf(key));
            digit.setOnClickListener(v -> onPress(((Button) v).getText().toString()));
            row.addView(digit);
        }
        leftButton.setOnClickListener(v -> {
            if (onLeftButtonClickListener != null) onLeftButtonClickListener.onClick();
        });
        // the right button deletes the last digit
        rightButton.setOnClickListener(v -> {
            if (typed.length() > 0) typed.setLength(typed.length() - 1);
            showIndicator();
        });
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showIndicator();
    }

    /** A digit typed: input() while short, then correct() or incorrect() at the password's length. */
    private void onPress(String digit) {
        if (typed.length() >= correctPassword.length()) return;
        typed.append(digit);
        String now = typed.toString();
        if (now.equals(correctPassword)) {
            if (onPasswordInputListener != null) onPasswordInputListener.correct(now);
        } else if (now.length() < correctPassword.length()) {
            if (onPasswordInputListener != null) onPasswordInputListener.input(now);
        } else {
            if (onPasswordInputListener != null) onPasswordInputListener.incorrect(now);
            typed.setLength(0);
        }
        showIndicator();
    }

    private void showIndicator() {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < correctPassword.length(); i++) dots.append(i < typed.length() ? '●' : '○');
        indicator.setText(dots);
    }

    /** Nothing is blurred here. */
    public void setBlurredView(View blurredView) {
    }

    /**
     * The radius is ignored in this stub. In the library it sets how strongly the view behind is
     * blurred.
     */
    public void setBlurRadius(int blurRadius) {
    }

    /** Its length is the number of digits to type. */
    public void setCorrectPassword(String correctPassword) {
        this.correctPassword = correctPassword;
        typed.setLength(0);
        showIndicator();
    }

    public void setTitle(String string) {
        title.setText(string);
    }

    public void setLeftButton(String string) {
        leftButton.setText(string);
    }

    public void setRightButton(String string) {
        rightButton.setText(string);
    }

    /** The number pad is the only type. */
    public void setType(Password type, boolean smoothly) {
        // Both arguments are ignored in this stub: the call only clears the typed digits and
        // redraws the dots. In the library the type switches the keyboard it shows.
        typed.setLength(0);
        showIndicator();
    }

    /** Hides at once; no animation. */
    public void hide(int duration, HideType hideType, EaseType easeType) {
        setVisibility(INVISIBLE);
    }

    public void setOnLeftButtonClickListener(OnLeftButtonClickListener onLeftButtonClickListener) {
        this.onLeftButtonClickListener = onLeftButtonClickListener;
    }

    public void setOnPasswordInputListener(OnPasswordInputListener onPasswordInputListener) {
        this.onPasswordInputListener = onPasswordInputListener;
    }

    public interface OnPasswordInputListener {
        void correct(String inputPassword);
        void incorrect(String inputPassword);
        void input(String inputPassword);
    }

    public interface OnLeftButtonClickListener {
        void onClick();
    }
}
