/*
 * Builds a general-purpose Android dialog from an inflated layout that holds a title, a message,
 * an optional custom view and up to three buttons. The outer class wraps the inflated views, turns
 * section visibility on as content is set, and wraps each button listener so that clicks arrive
 * only while the dialog is showing and a successful click dismisses it. Callers fill a Builder,
 * which stores every value in a Params object and then builds a centre or bottom dialog. The build
 * always runs in the same order: construct the dialog, have Params.apply copy the content and
 * listeners, and then have applyParams configure the buttons and check which button combinations
 * are allowed. Button setters must run after the constructor, because it caches the views they
 * rely on.
 */
package com.baidu.universe.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.duUniverse.R;

public class CommonDialog extends Dialog implements DialogInterface {
    /**
     * Kept separately from the theme context given to the superclass; used for inflation and for
     * loading every colour resource.
     */
    private Context context;
    private LinearLayout buttonPanel;
    private View midLineH;
    private View midLayout;
    private TextView negativeButton;
    private TextView positiveButton;
    private TextView neutralButton;
    private View midLineV;
    private TextView titleView;
    private TextView selectedView;

    public CommonDialog(Context context, Context themeContext, int dialogStyle, int layoutResId, int gravity) {
        // The window theme comes from themeContext when one is given, otherwise from the plain
        // context; inflation below always uses the plain context.
        super(themeContext == null ? context : themeContext, dialogStyle);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(layoutResId, null);
        super.setContentView(view);

        // These lookups only succeed after setContentView, so the cached fields stay null if this
        // order changes.
        this.buttonPanel = this.findViewById(R.id.libui_buttonPanel);
        this.midLayout = this.findViewById(R.id.mid_layout);
        this.negativeButton = this.findViewById(R.id.libui_ok);
        this.positiveButton = this.findViewById(R.id.libui_cancel);
        this.neutralButton = this.findViewById(R.id.libui_mid);
        this.titleView = this.findViewById(R.id.libui_title);
        this.midLineV = this.findViewById(R.id.mid_line_v);
        this.midLineH = this.findViewById(R.id.mid_line_h);

        this.getWindow().setGravity(gravity);
        // Dimming is tied to the presence of a theme context, so a bottom dialog built without one
        // gets no dim setting here.
        this.applyWindowLayout(gravity == Gravity.BOTTOM, themeContext != null);
    }

    /**
     * Sizes the window from the default display: full screen width at the bottom, 95% of the
     * shorter screen side otherwise.
     */
    private void applyWindowLayout(boolean isBottom, boolean inputDimFlag) {
        Display display = this.getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics metric = new DisplayMetrics();
        display.getMetrics(metric);

        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        if(isBottom) {
            // Full display width, so a bottom dialog spans the screen edge to edge.
            params.width = display.getWidth();
            if(inputDimFlag) {
                params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                params.dimAmount = 0.5F;
            }
        } else {
            // Take 95% of the shorter display side
            int shortSide = metric.heightPixels < metric.widthPixels ? display.getHeight() : display.getWidth();
            params.width = (int)(shortSide * 0.95);
        }

        this.getWindow().setAttributes(params);
    }

    /**
     * Hides both the top panel and the title view; a later setTitle makes both visible again.
     */
    public void hideTopPanel() {
        View topPanel = this.findViewById(R.id.libui_topPanel);
        topPanel.setVisibility(View.GONE);
        this.titleView.setVisibility(View.GONE);
    }

    public void setPanelBackground(int resId) {
        this.findViewById(R.id.libui_parentPanel).setBackgroundResource(resId);
    }

    /**
     * The wrapper calls the given listener and then dismisses the dialog, but only while it is
     * showing; if the listener throws, the exception is printed and the dialog stays open.
     */
    public void setMessageClickListener(final View.OnClickListener listener) {
        this.findViewById(R.id.libui_message).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(CommonDialog.this.isShowing()) {
                    try {
                        listener.onClick(v);
                        CommonDialog.this.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * A null view hides the custom panel. Each non-null call adds another child to libui_custom
     * and does not remove the earlier ones.
     */
    public void setCustomView(View view, boolean noPadding) {
        if (view != null) {
            FrameLayout parent = this.findViewById(R.id.libui_customPanel);
            // True removes the panel's margins and padding so the view fills it edge to edge.
            if (noPadding) {
                // The cast assumes the custom panel sits inside a LinearLayout in the inflated
                // layout; any other parent throws ClassCastException.
                LinearLayout.LayoutParams customPanelParams = (LinearLayout.LayoutParams)parent.getLayoutParams();
                customPanelParams.setMargins(0, 0, 0, 0);
                parent.setPadding(0, 0, 0, 0);
            }

            parent.setVisibility(View.VISIBLE);
            FrameLayout custom = this.findViewById(R.id.libui_custom);
            custom.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            View customPanelView = this.findViewById(R.id.libui_customPanel);
            customPanelView.setVisibility(View.GONE);
        }

    }

    /**
     * The text is converted with toString and parsed as HTML, so spans already present on the
     * CharSequence are dropped and markup in the string is rendered. A null message throws
     * NullPointerException.
     */
    public void setMessage(CharSequence message) {
        this.findViewById(R.id.libui_contentPanel).setVisibility(View.VISIBLE);
        TextView messageView = this.findViewById(R.id.libui_message);
        messageView.setText(Html.fromHtml(message.toString()));
    }

    /**
     * A null text keeps the label from the layout. A null listener makes the button cancel the
     * dialog, which fires the OnCancelListener, instead of wrapping a click callback.
     */
    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.buttonPanel.setVisibility(View.VISIBLE);
        this.positiveButton.setVisibility(View.VISIBLE);
        if(text != null) {
            this.positiveButton.setText(text);
        }

        if(listener != null) {
            this.positiveButton.setOnClickListener(new ButtonClickListener(listener, this, DialogInterface.BUTTON_POSITIVE));
        } else {
            this.positiveButton.setOnClickListener(new CancelClickListener());
        }

    }

    public void setPositiveEnabled(boolean enable) {
        this.positiveButton.setEnabled(enable);
    }

    /**
     * Returns the nested last_layout inside the button panel, not the panel itself; applyParams
     * changes its orientation for the three-button layout.
     */
    public LinearLayout getButtonPanel() {
        return this.buttonPanel.findViewById(R.id.last_layout);
    }

    /**
     * 0 selects the normal colour, 1 warning and 2 info; any other value leaves the current text
     * colour unchanged.
     */
    public void setPositiveColorMode(int type) {
        if (type == 1) {
            this.positiveButton.setTextColor(this.context.getResources().getColorStateList(R.color.libui_color_dialog_btn_warning));
        } else if (type == 2) {
            this.positiveButton.setTextColor(this.context.getResources().getColorStateList(R.color.libui_color_dialog_btn_info));
        } else if (type == 0) {
            this.positiveButton.setTextColor(this.context.getResources().getColorStateList(R.color.libui_color_dialog_btn_normal));
        }

    }

    /**
     * Works like setPositiveButton, but reports BUTTON_NEGATIVE to the listener.
     */
    public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.buttonPanel.setVisibility(View.VISIBLE);
        this.negativeButton.setVisibility(View.VISIBLE);
        if(text != null) {
            this.negativeButton.setText(text);
        }

        if(listener != null) {
            this.negativeButton.setOnClickListener(new ButtonClickListener(listener, this, DialogInterface.BUTTON_NEGATIVE));
        } else {
            this.negativeButton.setOnClickListener(new CancelClickListener());
        }

    }

    public void setNegativeEnabled(boolean enable) {
        this.negativeButton.setEnabled(enable);
    }

    public void setNegativeColorMode(int type) {
        if (type == 1) {
            this.negativeButton.setTextColor(this.context.getResources().getColorStateList(R.color.libui_color_dialog_btn_warning));
        } else if (type == 2) {
            this.negativeButton.setTextColor(this.context.getResources().getColorStateList(R.color.libui_color_dialog_btn_info));
        } else if (type == 0) {
            this.negativeButton.setTextColor(this.context.getResources().getColorStateList(R.color.libui_color_dialog_btn_normal));
        }

    }

    /**
     * Works like the other button setters, but also shows the middle layout that holds the neutral
     * button, and reports BUTTON_NEUTRAL.
     */
    public void setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.midLayout.setVisibility(View.VISIBLE);
        this.neutralButton.setVisibility(View.VISIBLE);
        if(text != null) {
            this.neutralButton.setText(text);
        }

        if(listener != null) {
            this.neutralButton.setOnClickListener(new ButtonClickListener(listener, this, DialogInterface.BUTTON_NEUTRAL));
        } else {
            this.neutralButton.setOnClickListener(new CancelClickListener());
        }

    }

    public void setNeutralEnabled(boolean enable) {
        this.neutralButton.setEnabled(enable);
    }

    public void setNeutralColorMode(int type) {
        if (type == 1) {
            this.neutralButton.setTextColor(this.context.getResources().getColorStateList(R.color.libui_color_dialog_btn_warning));
        } else if (type == 2) {
            this.neutralButton.setTextColor(this.context.getResources().getColorStateList(R.color.libui_color_dialog_btn_info));
        } else if (type == 0) {
            this.neutralButton.setTextColor(this.context.getResources().getColorStateList(R.color.libui_color_dialog_btn_normal));
        }

    }

    /**
     * The vertical divider used between two side-by-side buttons; applyParams switches it on for
     * two buttons and off for one or three.
     */
    public void setMidLineVisible(boolean visible) {
        this.midLineV.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // The search key is swallowed while the dialog is shown
    public boolean dispatchKeyEvent(KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_SEARCH ? true : super.dispatchKeyEvent(event);
    }

    /**
     * Any touch clears the selected state of selectedView before normal dispatch. An exception
     * during dispatch is swallowed, and the method returns false so the event counts as not
     * consumed.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            if (this.selectedView != null) {
                this.selectedView.setSelected(false);
                this.selectedView = null;
            }

            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The horizontal divider, which applyParams shows only in the stacked three-button layout.
     */
    public void setSecondMidLineVisible(boolean visible) {
        this.midLineH.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Warning mode applies a fixed ARGB colour int. Normal mode loads the title colour resource;
     * if that resource is missing, the exception is ignored and the previous colour is kept.
     */
    public void setTitleWarning(boolean warning) {
        if(warning) {
            this.titleView.setTextColor(-3785668);
        } else {
            try {
                int color = this.context.getResources().getColor(R.color.libui_dialog_title_normal_color);
                this.titleView.setTextColor(color);
            }catch (Resources.NotFoundException e) {
            }
        }

        this.titleView.setText(this.titleView.getText());
    }

    /**
     * Both overloads make the top panel visible again, undoing hideTopPanel.
     */
    public void setTitle(int resId) {
        View topPanel = this.findViewById(R.id.libui_topPanel);
        topPanel.setVisibility(View.VISIBLE);
        this.titleView.setVisibility(View.VISIBLE);
        this.titleView.setText(resId);
    }

    public void setTitle(CharSequence title) {
        View topPanel = this.findViewById(R.id.libui_topPanel);
        topPanel.setVisibility(View.VISIBLE);
        this.titleView.setVisibility(View.VISIBLE);
        this.titleView.setText(title);
    }

    /**
     * Exceptions raised while the window is shown are printed and swallowed, so callers cannot
     * tell from this call whether the dialog appeared; isShowing can check that.
     */
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Installed when a button has no listener; it cancels the dialog rather than dismissing it.
     */
    private class CancelClickListener implements View.OnClickListener {
        private CancelClickListener() {
        }

        public void onClick(View v) {
            CommonDialog.this.cancel();
        }
    }

    /**
     * Passes the dialog and the button constant given at construction to the DialogInterface
     * listener, so one listener can serve several buttons.
     */
    private class ButtonClickListener implements View.OnClickListener {
        private DialogInterface.OnClickListener listener;
        private DialogInterface dialog;
        private int which;

        public ButtonClickListener(DialogInterface.OnClickListener listener, DialogInterface dialog, int which) {
            this.listener = listener;
            this.dialog = dialog;
            this.which = which;
        }

        public void onClick(View v) {
            // Clicks that arrive after the dialog has closed are ignored. If the listener throws,
            // the exception is printed and the dialog stays open because dismiss is skipped.
            if(CommonDialog.this.isShowing()) {
                try {
                    this.listener.onClick(this.dialog, this.which);
                    CommonDialog.this.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Each setter only writes into the shared Params instance and returns the builder for
     * chaining. Nothing reaches a dialog until one of the create methods runs.
     */
    public static class Builder {
        private final Params params;

        public Builder(Context context) {
            this.params = new Params(context);
        }

        public Builder setTitle(int resId) {
            // Resource ids are resolved to text right away through the builder's context.
            this.params.title = this.params.context.getText(resId);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.params.title = title;
            return this;
        }

        public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
            this.params.positiveText = this.params.context.getText(resId);
            this.params.positiveListener = listener;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            this.params.cancelListener = listener;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.params.positiveText = text;
            this.params.positiveListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.params.cancelable = cancelable;
            return this;
        }

        /**
         * Always builds the bottom variant; createCenterDialog must be called directly to get a
         * centred dialog.
         */
        public CommonDialog create() {
            return this.createBottomDialog();
        }

        public Builder setMessage(int resId) {
            this.params.message = this.params.context.getText(resId);
            return this;
        }

        public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
            this.params.negativeText = this.params.context.getText(resId);
            this.params.negativeListener = listener;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.params.message = message;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.params.negativeText = text;
            this.params.negativeListener = listener;
            return this;
        }

        public CommonDialog createCenterDialog() {
            // A present theme context switches to the platform input-method theme; otherwise the
            // library's centre-dialog style is used.
            int themeStyle = this.params.themeContext != null ? android.R.style.Theme_InputMethod : R.style.libui_BDTheme_Dialog_CenterDialog;
            CommonDialog dialog = new CommonDialog(this.params.context, this.params.themeContext, themeStyle, R.layout.libui_custom_dialog, Gravity.CENTER);
            this.params.apply(dialog);
            // Cancelable is set again after Params.apply. Outside-touch cancelling is enabled only
            // when cancelable; otherwise it keeps its default.
            dialog.setCancelable(this.params.cancelable);
            if(this.params.cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            // Runs after Params.apply, so the button rules are checked only once content and
            // listeners are in place; a RuntimeException from here leaves the half-built dialog
            // unreturned.
            this.applyParams(dialog, Gravity.CENTER);
            return dialog;
        }

        public Builder setPositiveStyle(int style) {
            this.params.positiveStyle = style;
            return this;
        }

        public CommonDialog createBottomDialog() {
            int themeStyle = this.params.themeContext != null ? android.R.style.Theme_InputMethod : R.style.libui_BDTheme_Dialog_BottomDialog;
            // The constructor compares the gravity against Gravity.BOTTOM to choose the full-width
            // layout.
            CommonDialog dialog = new CommonDialog(this.params.context, this.params.themeContext, themeStyle, R.layout.libui_custom_dialog, Gravity.BOTTOM);
            // Params.apply may set a title, but applyParams hides the top panel for bottom gravity
            // afterwards, so a builder title does not show on this variant.
            this.params.apply(dialog);
            dialog.setCancelable(this.params.cancelable);
            if(this.params.cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            this.applyParams(dialog, Gravity.BOTTOM);
            return dialog;
        }

        /**
         * Returns null when building fails, for example when applyParams rejects the button
         * combination, so callers must check the result. Failures inside dialog.show are already
         * swallowed there.
         */
        public CommonDialog show() {
            try {
                CommonDialog dialog = this.create();
                dialog.show();
                return dialog;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        // Applies the buttons and checks that the configured button combination is allowed
        private void applyParams(CommonDialog dialog, int gravity) {
            if(gravity == Gravity.BOTTOM) {
                dialog.hideTopPanel();
            }

            if(this.params.messageClickListener != null) {
                dialog.setMessageClickListener(this.params.messageClickListener);
            }

            if(this.params.positiveText != null) {
                dialog.setPositiveButton(this.params.positiveText, this.params.positiveListener);
                dialog.setPositiveColorMode(this.params.positiveStyle);
            }

            if(this.params.negativeText != null) {
                dialog.setNegativeButton(this.params.negativeText, this.params.negativeListener);
                dialog.setNegativeColorMode(this.params.negativeStyle);
            }

            if(this.params.neutralText != null) {
                dialog.setNeutralButton(this.params.neutralText, this.params.neutralListener);
                dialog.setNeutralColorMode(this.params.neutralStyle);
            }

            // The enabled flags are applied to all three buttons, including ones that stay hidden;
            // Params makes each true by default.
            dialog.setPositiveEnabled(this.params.positiveEnabled);
            dialog.setNegativeEnabled(this.params.negativeEnabled);
            dialog.setNeutralEnabled(this.params.neutralEnabled);
            // Example: positive and negative text set and neutral null gives a count of 2, so the
            // vertical divider is shown and the method returns before the divider is hidden at the
            // end.
            int buttonCount = 0;
            buttonCount += TextUtils.isEmpty(this.params.negativeText)?0:1;
            buttonCount += TextUtils.isEmpty(this.params.positiveText)?0:1;
            buttonCount += TextUtils.isEmpty(this.params.neutralText)?0:1;
            switch(buttonCount) {
                // A single button must be positive or negative; a lone neutral button throws. A
                // valid single button falls through to hide the vertical divider.
                case 1:
                    if(TextUtils.isEmpty(this.params.positiveText) && TextUtils.isEmpty(this.params.negativeText)) {
                        throw new RuntimeException("设置了一个按钮，应该给Positive或Negative设置");
                    }
                    break;
                case 2:
                    if(TextUtils.isEmpty(this.params.positiveText) || TextUtils.isEmpty(this.params.negativeText)) {
                        throw new RuntimeException("设置了两个按钮，应该给Positive和Negative都设置");
                    }

                    dialog.setMidLineVisible(true);
                    return;
                // Three buttons are refused on a centre dialog. On the bottom dialog they are
                // stacked vertically with the horizontal divider shown and the vertical one
                // hidden.
                case 3:
                    if(gravity == Gravity.CENTER) {
                        throw new RuntimeException("中间弹框样式不允许使用3按钮");
                    }

                    if(TextUtils.isEmpty(this.params.positiveText) || TextUtils.isEmpty(this.params.negativeText) || TextUtils.isEmpty(this.params.neutralText)) {
                        throw new RuntimeException("设置了三个按钮，应该给Positive,Negative,MidButton都赋值；其中任何一个不能为空");
                    }

                    dialog.getButtonPanel().setOrientation(LinearLayout.VERTICAL);
                    dialog.setSecondMidLineVisible(true);
                    break;
                // With no buttons, the method returns without changing either divider, so both
                // keep their layout defaults.
                default:
                    return;
            }

            dialog.setMidLineVisible(false);
        }
    }

    /**
     * Holds every configurable value until a dialog is built; Params.apply consumes the content
     * fields and Builder.applyParams consumes the button fields.
     */
    public static class Params {
        public final Context context;
        /**
         * Final and set to null by the only constructor, so no code shown here gives it another
         * value.
         */
        public final Context themeContext;
        public View.OnClickListener messageClickListener;
        public CharSequence positiveText;
        public int positiveStyle;
        public boolean positiveEnabled;
        public CharSequence negativeText;
        public int negativeStyle;
        public boolean negativeEnabled;
        public CharSequence neutralText;
        public int neutralStyle;
        public boolean neutralEnabled;
        public int reserved;
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;
        public DialogInterface.OnClickListener neutralListener;
        public CharSequence title;
        public boolean titleWarning;
        public CharSequence message;
        public boolean cancelable;
        public DialogInterface.OnCancelListener cancelListener;
        public DialogInterface.OnKeyListener keyListener;
        public DialogInterface.OnDismissListener dismissListener;
        public int backgroundResId;
        public View customView;
        public boolean customViewNoPadding;

        /**
         * All three buttons start enabled and the dialog starts cancelable; style ints default to
         * 0, which selects the normal button colour.
         */
        public Params(Context context) {
            this.positiveEnabled = true;
            this.negativeEnabled = true;
            this.neutralEnabled = true;
            this.reserved = 0;
            this.context = context;
            this.themeContext = null;
            this.cancelable = true;
        }

        /**
         * Null or zero fields are skipped, so anything left unset keeps the layout's defaults.
         */
        public void apply(CommonDialog dialog) {
            if(this.title != null) {
                dialog.setTitle(this.title);
            }

            // Only true is applied; false leaves the title colour as inflated instead of loading
            // the normal colour resource.
            if(this.titleWarning) {
                dialog.setTitleWarning(this.titleWarning);
            }

            if(this.message != null) {
                dialog.setMessage(this.message);
            }

            // 0 means no background override, since the panel background is changed only for a
            // non-zero resource id.
            if(this.backgroundResId != 0) {
                dialog.setPanelBackground(this.backgroundResId);
            }

            if (this.customView != null) {
                dialog.setCustomView(this.customView, this.customViewNoPadding);
            }

            dialog.setCancelable(this.cancelable);
            // Called even when cancelListener is null, which replaces any cancel listener set
            // earlier on this dialog.
            dialog.setOnCancelListener(this.cancelListener);
            // Builder.applyParams installs this listener again later, and each call replaces the
            // click listener on the message view.
            if(this.messageClickListener != null) {
                dialog.setMessageClickListener(this.messageClickListener);
            }

            if(this.keyListener != null) {
                dialog.setOnKeyListener(this.keyListener);
            }

            if(this.dismissListener != null) {
                dialog.setOnDismissListener(this.dismissListener);
            }

        }
    }
}
