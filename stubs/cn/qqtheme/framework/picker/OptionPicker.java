/*
 * Shows the options as a single-choice AlertDialog. Tapping a row selects it, dismisses the dialog
 * and reports the pick at once, with no separate confirm button. While the dialog is up, show does
 * nothing. Every styling setter only stores its value and none reaches the dialog, unlike the
 * library, whose setters style its wheel.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;

import cn.qqtheme.framework.widget.WheelView;

/**
 * Stand-in for the picker library's option picker: a dialog listing the options, the selected one
 * checked. Picking an option dismisses it and calls onOptionPicked(index, item). The look setters
 * keep their values; the title shows on the dialog.
 */
public class OptionPicker {
    public interface OnOptionPickListener {
        void onOptionPicked(int index, String item);
    }

    private final Activity activity;
    private final String[] items;
    private OnOptionPickListener listener;
    private AlertDialog dialog;
    private int selectedIndex;
    private boolean canceledOnTouchOutside = true;
    private boolean cycleDisable;
    private float dividerRatio;
    private int shadowColor, shadowAlpha, textSize, topHeight, topLineColor, topLineHeight;
    private int titleTextColor, titleTextSize, cancelTextColor, cancelTextSize, submitTextColor, submitTextSize;
    private int textColorFocus, textColorNormal, backgroundColor;
    private String titleText;
    private WheelView.LineConfig lineConfig;

    public OptionPicker(Activity activity, String[] items) {
        this.activity = activity;
        this.items = items;
    }

    public void setOnOptionPickListener(OnOptionPickListener listener) {
        this.listener = listener;
    }

    /** An index outside the options selects the nearest end. */
    public void setSelectedIndex(int index) {
        selectedIndex = Math.max(0, Math.min(index, items.length - 1));
    }

    public void show() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new AlertDialog.Builder(activity)
                .setTitle(titleText)
                .setSingleChoiceItems(items, selectedIndex, (d, which) -> {
                    selectedIndex = which;
                    d.dismiss();
                    if (listener != null) {
                        listener.onOptionPicked(which, items[which]);
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
        if (dialog != null) {
            dialog.setTitle(titleText);
        }
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
    }

    public void setDividerRatio(float ratio) {
        dividerRatio = ratio;
    }

    public void setShadowColor(int color, int alpha) {
        shadowColor = color;
        shadowAlpha = alpha;
    }

    public void setCycleDisable(boolean disable) {
        cycleDisable = disable;
    }

    public void setTextSize(int size) {
        textSize = size;
    }

    public void setTopHeight(int height) {
        topHeight = height;
    }

    public void setTopLineColor(int color) {
        topLineColor = color;
    }

    public void setTopLineHeight(int height) {
        topLineHeight = height;
    }

    public void setTitleTextColor(int color) {
        titleTextColor = color;
    }

    public void setTitleTextSize(int size) {
        titleTextSize = size;
    }

    public void setCancelTextColor(int color) {
        cancelTextColor = color;
    }

    public void setCancelTextSize(int size) {
        cancelTextSize = size;
    }

    public void setSubmitTextColor(int color) {
        submitTextColor = color;
    }

    public void setSubmitTextSize(int size) {
        submitTextSize = size;
    }

    public void setTextColor(int focusColor, int normalColor) {
        textColorFocus = focusColor;
        textColorNormal = normalColor;
    }

    public void setLineConfig(WheelView.LineConfig config) {
        lineConfig = config;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }
}
